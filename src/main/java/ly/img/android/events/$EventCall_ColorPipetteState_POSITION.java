/*
 * Declares one typed callback and a shared EventCall that walks the given set, casting the set
 * itself to this interface for each element's call.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

public interface $EventCall_ColorPipetteState_POSITION<T> {
    EventCall CALL_INTERFACE = new EventCall() {
        @Override
        public void call(Iterable<Object> eventSet) {
            for (Object element: eventSet) {
                (($EventCall_ColorPipetteState_POSITION) eventSet).$callEvent_ColorPipetteState_POSITION(element);
            }
        }};
    void $callEvent_ColorPipetteState_POSITION(T item);
}
