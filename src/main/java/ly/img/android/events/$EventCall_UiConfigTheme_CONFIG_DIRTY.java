/*
 * Bundles a typed callback with a shared EventCall whose call casts the set to this interface and
 * hands each element to the callback.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

public interface $EventCall_UiConfigTheme_CONFIG_DIRTY<T> {
    EventCall CALL_INTERFACE = new EventCall() {
        @Override
        public void call(Iterable<Object> eventSet) {
            for (Object element: eventSet) {
                (($EventCall_UiConfigTheme_CONFIG_DIRTY) eventSet).$callEvent_UiConfigTheme_CONFIG_DIRTY(element);
            }
        }};
    void $callEvent_UiConfigTheme_CONFIG_DIRTY(T item);
}
