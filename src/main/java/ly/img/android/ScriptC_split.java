/*
 * Forwards the RenderScript context to ScriptC_split_v6_5_0 and adds nothing else.
 */
package ly.img.android;

import android.support.v8.renderscript.RenderScript;

public class ScriptC_split extends ScriptC_split_v6_5_0 {
    public ScriptC_split(RenderScript rs) {
        super(rs);
    }
}
