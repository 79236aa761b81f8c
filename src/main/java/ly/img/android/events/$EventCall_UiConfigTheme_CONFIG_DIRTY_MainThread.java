/*
 * Bundles a typed callback with a shared EventCall that casts the set to this interface and hands
 * each element over; this code switches no thread.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

public interface $EventCall_UiConfigTheme_CONFIG_DIRTY_MainThread<T> {
    EventCall CALL_INTERFACE = new EventCall() {
        @Override
        public void call(Iterable<Object> eventSet) {
            for (Object element: eventSet) {
                (($EventCall_UiConfigTheme_CONFIG_DIRTY_MainThread) eventSet).$callEvent_UiConfigTheme_CONFIG_DIRTY_MainThread(element);
            }
        }};
    void $callEvent_UiConfigTheme_CONFIG_DIRTY_MainThread(T item);
}
