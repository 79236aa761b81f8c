/*
 * Holds the Uri of the image being edited. The export decodes this Uri as its source, and a null
 * Uri makes FORMAT_AS_SOURCE resolve to JPEG.
 */
package ly.img.android.pesdk.backend.model.state;

import android.net.Uri;

import ly.img.android.pesdk.backend.model.state.manager.StateModel;

public class EditorLoadSettings extends StateModel {

    private Uri imageSource;

    public void setImageSource(Uri imageSource) {
        this.imageSource = imageSource;
    }

    public Uri getImageSource() {
        return imageSource;
    }
}
