/*
 * Image view that clips everything it draws to a rounded rectangle covering its whole bounds, with
 * both corner radii set to 25 pixels. onDraw builds the path anew each frame, clips the canvas and
 * then lets the parent draw inside that clip.
 */
package com.evmetix.voice.changer.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedImageView extends AppCompatImageView {
    public RoundedImageView(Context context) {
        super(context);

    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is set before super.onDraw; a clip set after it would not affect the image.
        // Example: a 200 by 100 view clips to the rectangle 0,0 to 200,100 with 25-pixel corners,
        // which are raw pixels rather than dp.
        Path clipPath = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        clipPath.addRoundRect(rect, 25.0f, 25.0f, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);


    }
}
