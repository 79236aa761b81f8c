package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

/**
 * Dispatch hook for the LayerListSettings LAYER_LIST event; listeners implement the method below.
 */
public interface $EventCall_LayerListSettings_LAYER_LIST<T> {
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
                (($EventCall_LayerListSettings_LAYER_LIST) eventSet).$callEvent_LayerListSettings_LAYER_LIST(element);
            }
        }};
    void $callEvent_LayerListSettings_LAYER_LIST(T item);
}
