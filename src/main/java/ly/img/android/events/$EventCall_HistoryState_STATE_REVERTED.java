package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

/**
 * Dispatch hook for the HistoryState STATE_REVERTED event; listeners implement the method below.
 */
public interface $EventCall_HistoryState_STATE_REVERTED<T> {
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
                (($EventCall_HistoryState_STATE_REVERTED) eventSet).$callEvent_HistoryState_STATE_REVERTED(element);
            }
        }};
    void $callEvent_HistoryState_STATE_REVERTED(T item);
}
