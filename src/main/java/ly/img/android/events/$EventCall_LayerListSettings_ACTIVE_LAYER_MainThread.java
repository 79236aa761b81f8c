/*
 * Defines a typed callback and a shared EventCall that loops over the set, casting it to this
 * interface for each element; no thread handoff happens here.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

public interface $EventCall_LayerListSettings_ACTIVE_LAYER_MainThread<T> {
    EventCall CALL_INTERFACE = new EventCall() {
        @Override
        public void call(Iterable<Object> eventSet) {
            for (Object element: eventSet) {
                (($EventCall_LayerListSettings_ACTIVE_LAYER_MainThread) eventSet).$callEvent_LayerListSettings_ACTIVE_LAYER_MainThread(element);
            }
        }};
    void $callEvent_LayerListSettings_ACTIVE_LAYER_MainThread(T item);
}
