/*
 * Binds an implementer to a StateHandler and its shared init-state flags.
 */
package ly.img.android.pesdk.backend.model;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public interface EventSetInterface {
    void setHandler(StateHandler handler, boolean[] initStates);
}
