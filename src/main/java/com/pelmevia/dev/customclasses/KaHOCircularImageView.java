package com.pelmevia.dev.customclasses;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/*
    The custom control class for a round image
    Whatever image is set is drawn clipped to the largest circle that fits the view.
 */
public class KaHOCircularImageView extends AppCompatImageView {

    private final Path mClipPath = new Path();

    public KaHOCircularImageView(Context context) {
        super(context);
    }

    public KaHOCircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KaHOCircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mClipPath.reset();
        mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
