package ly.img.android.pesdk.backend.model;

/**
 * Delivers one event to every item of an event set; each $EventCall_ interface holds one.
 */
public interface EventCall {
    /**
     * StateHandler passes each $EventSet whose class implements this event's interface.
     */
    void call(Iterable<Object> eventSet);
}
