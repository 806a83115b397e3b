// Stand-in for FancyCoverFlow (the library is not served on Maven Central): a Gallery whose items
// fade, lose saturation, shrink and turn as they move away from the centre. The full effect is
// reached at the action distance from the centre; Integer.MAX_VALUE means half this view's width.
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class FancyCoverFlow extends Gallery {
    private float unselectedAlpha = 1f;
    private float unselectedSaturation = 1f;
    private float unselectedScale = 1f;
    private float scaleDownGravity = 0.5f;
    private int maxRotation;
    private int actionDistance = Integer.MAX_VALUE;

    private final Camera camera = new Camera();
    private final ColorMatrix colorMatrix = new ColorMatrix();
    private final Paint saturationPaint = new Paint();

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        super.setUnselectedAlpha(unselectedAlpha);
        this.unselectedAlpha = unselectedAlpha;
    }

    public void setUnselectedSaturation(float unselectedSaturation) {
        this.unselectedSaturation = unselectedSaturation;
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

    /** Where shrunk items sit vertically: 0 at the top, 1 at the bottom. */
    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    /** Degrees an item at the action distance is turned about its vertical axis. */
    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance;
    }

    /** The child's distance from the centre in action distances, from -1 (left) to 1 (right). */
    private float effect(View child) {
        float distance = actionDistance == Integer.MAX_VALUE ? getWidth() / 2f : actionDistance;
        if (distance <= 0) {
            return 0;
        }
        float offset = child.getLeft() + child.getWidth() / 2f - getWidth() / 2f;
        return Math.max(-1f, Math.min(1f, offset / distance));
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float effect = effect(child);
        float amount = Math.abs(effect);
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - amount * (1f - unselectedAlpha));

        Matrix matrix = t.getMatrix();
        float centreX = child.getWidth() / 2f;
        float centreY = child.getHeight() / 2f;
        if (maxRotation != 0) {
            camera.save();
            camera.rotateY(-effect * maxRotation);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-centreX, -centreY);
            matrix.postTranslate(centreX, centreY);
        }
        float scale = 1f - amount * (1f - unselectedScale);
        matrix.postScale(scale, scale, centreX, child.getHeight() * scaleDownGravity);
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        float saturation = 1f - Math.abs(effect(child)) * (1f - unselectedSaturation);
        if (saturation >= 1f) {
            return super.drawChild(canvas, child, drawingTime);
        }
        colorMatrix.setSaturation(saturation);
        saturationPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        int saved = canvas.saveLayer(new RectF(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()),
                saturationPaint);
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(saved);
        return more;
    }
}
