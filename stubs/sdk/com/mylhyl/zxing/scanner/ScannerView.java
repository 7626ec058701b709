// Stand-in for the mylhyl zxing scanner (not served). The camera is a device and is not rebuilt:
// this View draws the scan frame, laser line and tip of its options over a dark field, and its
// listener hears a code only when one is handed to it, as the camera's decoder would.
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class ScannerView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScannerOptions options = new ScannerOptions.Builder().build();
    private OnScannerCompletionListener listener;
    private boolean previewing;

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0x30, 0x30, 0x30));
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        this.listener = listener;
    }

    public void setScannerOptions(ScannerOptions options) {
        this.options = options;
        invalidate();
    }

    /** Starts the preview; there is no camera, so nothing is read. */
    public void onResume() {
        previewing = true;
    }

    public void onPause() {
        previewing = false;
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = dp(options.frameWidth), height = dp(options.frameHeight);
        float left = (getWidth() - width) / 2, top = dp(options.frameTopMargin);
        float corner = dp(options.frameCornerLength), stroke = dp(options.frameCornerWidth);
        paint.setColor(options.frameCornerColor);
        float[][] corners = {{left, top, 1, 1}, {left + width, top, -1, 1}, {left, top + height, 1, -1}, {left + width, top + height, -1, -1}};
        for (float[] c : corners) {
            canvas.drawRect(Math.min(c[0], c[0] + c[2] * corner), Math.min(c[1], c[1] + c[3] * stroke),
                    Math.max(c[0], c[0] + c[2] * corner), Math.max(c[1], c[1] + c[3] * stroke), paint);
            canvas.drawRect(Math.min(c[0], c[0] + c[2] * stroke), Math.min(c[1], c[1] + c[3] * corner),
                    Math.max(c[0], c[0] + c[2] * stroke), Math.max(c[1], c[1] + c[3] * corner), paint);
        }
        if (options.laserStyle == ScannerOptions.LaserStyle.COLOR_LINE && previewing) {
            paint.setColor(options.laserColor);
            canvas.drawRect(left + stroke, top + height / 2 - stroke, left + width - stroke, top + height / 2 + stroke, paint);
        }
        paint.setColor(options.tipTextColor);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.tipTextSize, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(options.tipText, getWidth() / 2f, top + height + dp(30), paint);
    }
}
