package ly.img.android.pesdk.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A set of call targets held weakly, so that registering an object never keeps it alive.
 */
public class WeakCallSet<T> implements Iterable<T> {

    private final ArrayList<WeakReference<T>> items = new ArrayList<WeakReference<T>>();

    public synchronized void add(T item) {
        items.add(new WeakReference<T>(item));
    }

    /**
     * Iterates a snapshot of the items still alive; collected ones are dropped.
     */
    @Override
    public synchronized Iterator<T> iterator() {
        // Strong copies keep the items alive while the caller iterates. Adding during iteration
        // cannot disturb the snapshot.
        ArrayList<T> alive = new ArrayList<T>();
        Iterator<WeakReference<T>> references = items.iterator();
        while (references.hasNext()) {
            T item = references.next().get();
            if (item == null) {
                // Collected references are pruned only here, during iteration.
                references.remove();
            } else {
                alive.add(item);
            }
        }
        return alive.iterator();
    }
}
