package ly.img.android.pesdk.backend.model.state.manager;

import java.util.ArrayList;
import java.util.HashMap;

import ly.img.android.events.$EventSet;
import ly.img.android.pesdk.backend.model.EventCall;

/**
 * Holds one instance of each state model and delivers the models' events to the registered event
 * sets.
 */
public class StateHandler {

    /**
     * The initStates array is handed to every event set and kept by them, so it cannot grow: it has
     * room for this many event names.
     */
    private static final int MAX_EVENT_COUNT = 256;

    /**
     * Keyed by the exact class asked for; a subclass and its parent get separate instances.
     */
    private final HashMap<Class<?>, StateModel> models = new HashMap<Class<?>, StateModel>();
    private final HashMap<String, Integer> eventIds = new HashMap<String, Integer>();
    private final boolean[] initStates = new boolean[MAX_EVENT_COUNT];
    private final ArrayList<$EventSet> eventSets = new ArrayList<$EventSet>();

    public synchronized <T extends StateModel> T getStateModel(Class<T> type) {
        StateModel model = models.get(type);
        if (model == null) {
            try {
                // A missing or inaccessible no-argument constructor ends up as
                // IllegalArgumentException.
                model = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot make state model " + type.getName(), e);
            }
            // Bound before it is stored and returned, all under the lock, so no caller sees an
            // unbound model. The constructor itself still runs unbound.
            model.bindStateHandler(this);
            models.put(type, model);
        }
        return type.cast(model);
    }

    public <T extends StateModel> T getSettingsModel(Class<T> type) {
        return getStateModel(type);
    }

    /**
     * @return the fixed index of the event name inside initStates.
     */
    public synchronized int findId(String name) {
        Integer id = eventIds.get(name);
        if (id == null) {
            // Ids count up from 0 in order of first use and are never freed. An id of 256 or more
            // lies past initStates, and notifyEvent then throws.
            id = eventIds.size();
            eventIds.put(name, id);
        }
        return id;
    }

    /**
     * Registers an object for its events through its generated accessor,
     * {@code $<SimpleName>_EventAccessor} in the object's package.
     */
    public void registerEvents(Object object) {
        Class<?> type = object.getClass();
        $EventSet eventSet;
        try {
            // Class a.b.Foo looks up a.b.$Foo_EventAccessor; a nested class uses only its own
            // simple name.
            eventSet = ($EventSet) Class.forName(type.getPackage().getName() + ".$" + type.getSimpleName() + "_EventAccessor").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No event accessor for " + type.getName(), e);
        }
        eventSet.setHandler(this, initStates);
        eventSet.add(object);
        synchronized (this) {
            // Registering the same object again adds a second set, and each event then reaches it
            // twice.
            eventSets.add(eventSet);
        }
    }

    /**
     * Marks the event as fired and calls it on every event set that implements
     * {@code $EventCall_<name>}.
     */
    public void notifyEvent(String name) {
        ArrayList<$EventSet> receivers;
        synchronized (this) {
            // Marked before the lookup, so even an event with no subscriber interface is recorded
            // as fired.
            initStates[findId(name)] = true;
            // Delivered from a copy and outside the lock, so calls can register or fire events
            // without changing the list being walked. A set registered during delivery misses this
            // event.
            receivers = new ArrayList<$EventSet>(eventSets);
        }
        Class<?> callType;
        EventCall call;
        try {
            callType = Class.forName("ly.img.android.events.$EventCall_" + name);
            // A static field, so get takes null.
            call = (EventCall) callType.getField("CALL_INTERFACE").get(null);
        } catch (ClassNotFoundException e) {
            // No event set can subscribe to an event without its interface.
            return;
        } catch (ReflectiveOperationException e) {
            // Covers, for example, a class that exists but lacks a public CALL_INTERFACE field.
            throw new IllegalStateException(e);
        }
        for ($EventSet eventSet : receivers) {
            // Only sets whose class implements $EventCall_<name> receive the event.
            if (callType.isInstance(eventSet)) {
                call.call(eventSet);
            }
        }
    }
}
