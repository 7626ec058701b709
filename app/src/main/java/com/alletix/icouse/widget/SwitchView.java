/*
 * Draws a pill-shaped on/off switch and toggles it on each click. The click listener set in the
 * constructor flips the state through setOpen, which redraws, and only then tells the registered
 * listener, so the listener always sees the new state. Calling setOpen directly redraws but
 * notifies no one.
 */
package com.alletix.icouse.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track, in the on colour when open and grey when closed, with its
 * knob at the right or the left. A tap toggles it and tells the listener.
 */
public class SwitchView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private int openColor = Color.GREEN;
    private boolean open;
    private IOnSwitchStateChangeListener listener;

    public interface IOnSwitchStateChangeListener {
        void OnSwitchStateChange(boolean isOpen, SwitchView view);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setOpen(!open);
                if (listener != null) {
                    listener.OnSwitchStateChange(open, SwitchView.this);
                }
            }
        });
    }

    public void setOpen_backgroundColor(int color) {
        openColor = color;
        invalidate();
    }

    public void setOpen(boolean open) {
        this.open = open;
        invalidate();
    }

    public void setOnSwitchStateChangeListener(IOnSwitchStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // The track fills the whole view, and a corner radius of h/2 turns its ends into
        // semicircles; a 40 px tall view gets 20 px corners.
        track.set(0, 0, getWidth(), h);
        paint.setColor(open ? openColor : Color.LTGRAY);
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob's centre sits h/2 in from the chosen end, and its radius is 3 px under the
        // half-height, which leaves a rim of track around it. For h = 40 it has radius 17, centred
        // at x = 20 when closed or width − 20 when open.
        canvas.drawCircle(open ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
    }
}
