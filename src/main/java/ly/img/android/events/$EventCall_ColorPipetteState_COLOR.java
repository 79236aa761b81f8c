/*
 * Pairs a typed callback with a shared EventCall whose call casts the given set to this interface
 * and invokes the callback once per element.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

public interface $EventCall_ColorPipetteState_COLOR<T> {
    EventCall CALL_INTERFACE = new EventCall() {
        @Override
        public void call(Iterable<Object> eventSet) {
            for (Object element: eventSet) {
                (($EventCall_ColorPipetteState_COLOR) eventSet).$callEvent_ColorPipetteState_COLOR(element);
            }
        }};
    void $callEvent_ColorPipetteState_COLOR(T item);
}
