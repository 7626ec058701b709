package com.alletix.icouse.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alletix.icouse.IcString;

/**
 * A row of page dots, centred; the current page's dot is drawn in the theme colour.
 */
public class SpotView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int index;
    /** Dot radius and the distance between dot centres, in px. */
    private int r = 10;
    private int d = 40;

    public SpotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setR(int r) {
        this.r = r;
        invalidate();
    }

    public void setD(int d) {
        this.d = d;
        invalidate();
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float first = getWidth() / 2f - (count - 1) * d / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == index ? IcString.themeColor : Color.LTGRAY);
            canvas.drawCircle(first + i * d, getHeight() / 2f, r, paint);
        }
    }
}
