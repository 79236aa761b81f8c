package ly.img.android.pesdk.backend.model.state;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.layer.base.LayerI;
import ly.img.android.pesdk.backend.model.state.manager.StateModel;

/**
 * The layers drawn over the image, from the bottom up.
 */
public class LayerListSettings extends StateModel {

    public static class LayerSettings {
        private final LayerI layer;

        public LayerSettings(LayerI layer) {
            this.layer = layer;
        }

        public LayerI getLayer() {
            return layer;
        }
    }

    private final List<LayerSettings> layerSettingsList = new ArrayList<LayerSettings>();

    /**
     * Adds a layer on top and fires LAYER_LIST.
     */
    public void addLayer(LayerSettings layerSettings) {
        // No check for null or for a layer already listed; a duplicate is added again.
        layerSettingsList.add(layerSettings);
        notifyPropertyChanged("LAYER_LIST");
    }

    public List<LayerSettings> getLayerSettingsList() {
        // The live list: changes made through it fire no LAYER_LIST event.
        return layerSettingsList;
    }
}
