package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

/**
 * Dispatch hook for the HistoryState HISTORY_CREATED event; listeners implement the method below.
 */
public interface $EventCall_HistoryState_HISTORY_CREATED<T> {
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
                (($EventCall_HistoryState_HISTORY_CREATED) eventSet).$callEvent_HistoryState_HISTORY_CREATED(element);
            }
        }};
    void $callEvent_HistoryState_HISTORY_CREATED(T item);
}
