package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

/**
 * Dispatch hook for the EditorShowState CANVAS_MODE event; listeners implement the method below.
 */
public interface $EventCall_EditorShowState_CANVAS_MODE<T> {
    /**
     * One stateless instance shared by every dispatch; the raw cast passes each element as a plain
     * Object, so T is not checked here.
     */
    EventCall CALL_INTERFACE = new EventCall() {
        @Override
        public void call(Iterable<Object> eventSet) {
            // Calls the method once per element; the iterable must implement this interface or the
            // cast throws.
            for (Object element: eventSet) {
                (($EventCall_EditorShowState_CANVAS_MODE) eventSet).$callEvent_EditorShowState_CANVAS_MODE(element);
            }
        }};
    void $callEvent_EditorShowState_CANVAS_MODE(T item);
}
