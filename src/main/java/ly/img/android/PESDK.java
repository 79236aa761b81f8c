package ly.img.android;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Method;

/**
 * Entry point of the SDK: the app calls {@link #init(Context)} once, before any editor class is
 * used, and the SDK keeps the application context from then on.
 */
public class PESDK {

    private static Context appContext;
    private static int savedEditCount = 0;

    public static void init(Context context) {
        // The application context lives as long as the process, so keeping it in a static field
        // holds no activity alive.
        appContext = context.getApplicationContext();
        try {
            // PESDKInit keeps its start private and reachable only by name.
            Method init = PESDKInit.class.getDeclaredMethod("init");
            init.setAccessible(true);
            init.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("PESDKInit.init failed", e);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Resources getAppResource() {
        // appContext is null until init has run, so this and getAppContext only work after it.
        return appContext.getResources();
    }

    /**
     * Counts one saved edit.
     */
    public static synchronized void saveEdit() {
        // Synchronized together with the getter, so concurrent increments are not lost and the
        // getter sees the latest count.
        savedEditCount++;
    }

    public static synchronized int getSavedEditCount() {
        return savedEditCount;
    }
}
