/*
 * Builds App_MainActivity through Robolectric's launch lifecycle after the Application exists,
 * then makes two passes over the same decor view: print walks its tree depth-first to list visible
 * text, and draw renders it into a bitmap at the size layout gave it.
 */
package com.evmetix.voice.changer.effect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): Robolectric, the host here, loads the app from its manifest as a phone
 * does (the Application, then the launcher activity), prints what the home screen shows and saves
 * a picture of it as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // setup() runs create, start, postCreate, resume and visible, so the decor view is
        // attached and measured before its size is read below.
        Activity home = Robolectric.buildActivity(App_MainActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        System.out.println("Launcher activity: " + home.getClass().getName());
        print(root);

        // Bitmap.createBitmap throws IllegalArgumentException if layout left the width or height
        // at 0.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and opening fails if no target
        // folder exists there.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/home.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void print(View view) {
        // Returning before the recursion skips a hidden or gone view together with its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text falls through to its content description, which is printed in
        // parentheses.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        } else if (view.getContentDescription() != null) {
            System.out.println("  (" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
