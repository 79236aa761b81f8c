/*
 * An empty state model; it adds nothing to StateModel.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.state.manager.StateModel;

public class HistoryState extends StateModel {
}
