/*
 * Holds one export progress value. Operator writes it while operations run; volatile makes each
 * write visible to readers on other threads without locking.
 */
package ly.img.android.pesdk.backend.model.state;

import ly.img.android.pesdk.backend.model.state.manager.StateModel;

/**
 * The progress of a running export, from 0 to 1.
 */
public class ProgressState extends StateModel {

    private volatile float exportProgress = 0;

    public void setExportProgress(float exportProgress) {
        this.exportProgress = exportProgress;
    }

    public float getExportProgress() {
        return exportProgress;
    }
}
