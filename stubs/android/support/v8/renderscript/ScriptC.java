/*
 * Stand-in for the support library's ScriptC, the base of a generated script binding: it is made on
 * a RenderScript context and runs no kernel.
 */
package android.support.v8.renderscript;

public class ScriptC {

    protected ScriptC(RenderScript rs) {
    }
}
