/*
 * Inflates each of the three sound-row layouts, checks that its sound_img view is a
 * RoundedImageView, then draws a solid red drawable stretched over a 100×100 view into a bitmap
 * and samples pixels. The centre and the middle of the top edge must stay red, while points near
 * the top-left and bottom-right corners must be transparent, which holds only if the view clips
 * its corners.
 */
package com.evmetix.voice.changer.effect;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Every saved-sound and effect row shows its image through RoundedImageView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedImageViewTest {

    @Test
    public void rowImagesAreDrawnWithRoundedCorners() {
        Context context = RuntimeEnvironment.getApplication();
        for (int layout : new int[]{R.layout.rv_item_sound, R.layout.rv_file_item_sound, R.layout.rv_select_file_item_sound}) {
            // The LinearLayout only supplies layout params for inflation; passing false keeps the
            // row unattached.
            View row = LayoutInflater.from(context).inflate(layout, new LinearLayout(context), false);
            ImageView image = row.findViewById(R.id.sound_img);
            assertEquals(RoundedImageView.class, image.getClass());

            image.setImageDrawable(new ColorDrawable(Color.RED));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // An exact 100 px measure and layout fix the view's bounds so each sampled coordinate
            // maps to a known spot; without them the view has zero size and draws nothing.
            image.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            image.layout(0, 0, 100, 100);
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            // The bitmap receives real pixels only because the class runs in Robolectric's native
            // graphics mode.
            image.draw(new Canvas(bitmap));

            assertEquals(Color.RED, bitmap.getPixel(50, 50));
            assertEquals(Color.RED, bitmap.getPixel(50, 0));
            // (1,1) and (98,98) lie in the corner areas that rounding removes, while (50,0) is on
            // the straight top edge and stays red.
            assertEquals(Color.TRANSPARENT, bitmap.getPixel(1, 1));
            assertEquals(Color.TRANSPARENT, bitmap.getPixel(98, 98));
        }
    }
}
