/*
 * Couples a typed callback with a shared EventCall that iterates the set, casting it to this
 * interface per element; this body itself does no thread switching.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;

public interface $EventCall_ColorPipetteState_SMOOTH_COLOR_MainThread<T> {
    EventCall CALL_INTERFACE = new EventCall() {
        @Override
        public void call(Iterable<Object> eventSet) {
            for (Object element: eventSet) {
                (($EventCall_ColorPipetteState_SMOOTH_COLOR_MainThread) eventSet).$callEvent_ColorPipetteState_SMOOTH_COLOR_MainThread(element);
            }
        }};
    void $callEvent_ColorPipetteState_SMOOTH_COLOR_MainThread(T item);
}
