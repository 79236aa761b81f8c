package ly.img.android.pesdk.backend.operator.export;

import android.graphics.Rect;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;

import ly.img.android.pesdk.backend.model.chunk.RequestI;
import ly.img.android.pesdk.backend.model.chunk.RequestResultI;
import ly.img.android.pesdk.backend.model.chunk.ResultRegionI;
import ly.img.android.pesdk.backend.model.chunk.SourceRequestAnswerI;
import ly.img.android.pesdk.backend.model.state.manager.StateModel;

/**
 * One step of an export, run by an {@link Operator} with the settings model of type T.
 */
public abstract class Operation<T extends StateModel> {

    /**
     * Sixteen significant digits with half-even rounding, for memory factor arithmetic.
     */
    protected static final MathContext MEMORY_MATH_CONTEXT = MathContext.DECIMAL64;

    private final Class<T> settingsClass;

    protected Operation(Class<T> settingsClass) {
        this.settingsClass = settingsClass;
    }

    /**
     * Package-private so Operator can look up the settings model to pass in.
     */
    Class<T> getSettingsClass() {
        return settingsClass;
    }

    protected abstract String getIdentifier();

    public abstract boolean isReady(T settings);

    /**
     * @return the memory the operation needs, as a factor of the ARGB bitmap it works on.
     */
    protected abstract BigDecimal getEstimatedMemoryConsumptionFactor(Operator operator, T settings);

    public abstract RequestResultI doOperation(Operator operator, T settings, ResultRegionI request);

    public abstract Rect getResultRect(Operator operator, float scale);

    protected Rect getPreviousResultRect(Operator operator, float scale) {
        // The source image at the given scale: 4000 by 3000 at 0.5 gives (0, 0, 2000, 1500).
        return operator.getSourceRect(scale);
    }

    /**
     * Reports that step of steps is done on a level of this operation.
     */
    protected void setLevelProgress(Operator operator, int level, int steps, int step) {
        // steps must be above zero. Step 3 of 4 reports 0.75 of this operation's share.
        operator.setOperationProgress(this, (float) step / steps);
    }

    /**
     * @return the source pixels of the request, or null while there is no memory for them.
     */
    protected SourceRequestAnswerI requestSourceAnswer(Operator operator, RequestI request) throws IOException {
        // Also null when the rect lies wholly outside the image.
        return operator.requestSourceAnswer(request);
    }

    protected BigDecimal getNecessaryMemory(Operator operator) {
        // The sum over all of the operator's operations, not this one alone.
        return operator.getMemoryFactor();
    }
}
