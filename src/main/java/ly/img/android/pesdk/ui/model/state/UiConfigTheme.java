/*
 * A state model that adds no fields or methods of its own.
 */
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.model.state.manager.StateModel;

public class UiConfigTheme extends StateModel {
}
