package ly.img.android.pesdk.ui.utils;

public class MemoryUtility {

    /**
     * @return the bytes the heap can still give: its limit less what is in use.
     */
    public static long getMaxFreeMemory() {
        Runtime runtime = Runtime.getRuntime();
        // totalMemory less freeMemory is the heap in use, and maxMemory is its cap.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }
}
