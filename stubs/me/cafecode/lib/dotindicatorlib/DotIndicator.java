// Stand-in for DotIndicator (the library is not served on Maven Central): a centred row of dots,
// one per item, with the active one drawn solid and the others faint.
package me.cafecode.lib.dotindicatorlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotIndicator extends View {
    private static final int ACTIVE_COLOR = Color.WHITE;
    private static final int INACTIVE_COLOR = 0x80FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private int totalDots;
    private int activePosition;

    public DotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 8 * density;
    }

    public void setTotalDots(int totalDots) {
        this.totalDots = totalDots;
        requestLayout();
        invalidate();
    }

    public void setActivedPosition(int position) {
        activePosition = position;
        invalidate();
    }

    private float rowWidth() {
        return totalDots * 2 * radius + Math.max(0, totalDots - 1) * gap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(rowWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = (getWidth() - rowWidth()) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < totalDots; i++) {
            paint.setColor(i == activePosition ? ACTIVE_COLOR : INACTIVE_COLOR);
            canvas.drawCircle(x + i * (2 * radius + gap), y, radius, paint);
        }
    }
}
