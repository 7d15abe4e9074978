/*
 * LinearLayout that records the largest bitmap size the hardware-accelerated canvas accepts into
 * TextureLimits during its first draw, then stops calling onDraw.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attr) {
        super(context, attr);
        // ViewGroups skip onDraw by default, so drawing is turned on here to make sure the first
        // pass reaches onDraw.
        setWillNotDraw(false);
    }

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The limits are read only on API 14 and above with a hardware canvas. With a software
        // canvas TextureLimits is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated()) {
            TextureLimits.maxWidth = canvas.getMaximumBitmapWidth();
            TextureLimits.maxHeight = canvas.getMaximumBitmapHeight();
        }

        // This turns drawing back off, so the limits are read once rather than on every frame.
        setWillNotDraw(true);
    }
}
