/*
 * Stand-in for the support library's RenderScript context, a compute engine that is not rebuilt
 * here: it can be made from a context so that scripts can be constructed on it, and runs nothing.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    /**
     * The context is ignored here, unlike the support library, which sets up a native context.
     */
    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
