package ly.img.android;

import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Binding of the split script; nothing in the library runs its kernel, so it only binds the script
 * to its RenderScript context.
 */
public class ScriptC_split_v6_5_0 extends ScriptC {
    /**
     * Does nothing beyond the ScriptC constructor, so no global or kernel of the script is set up.
     */
    public ScriptC_split_v6_5_0(RenderScript rs) {
        super(rs);
    }
}
