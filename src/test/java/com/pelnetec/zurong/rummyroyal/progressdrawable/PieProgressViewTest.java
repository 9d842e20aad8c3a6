package com.pelnetec.zurong.rummyroyal.progressdrawable;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes drawing into a Bitmap paint real pixels, which the assertions read
 * back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PieProgressViewTest {

    @Test
    public void progressSweepsClockwiseFromTwelveOClock() {
        PieProgressView view = new PieProgressView(RuntimeEnvironment.getApplication());
        view.setProgress(25);
        Bitmap bitmap = Bitmap.createBitmap(550, 550, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // a quarter: the pie (centre 275,275) is black from 12 to 3 o'clock, red elsewhere, on cyan
        assertEquals(Color.BLACK, bitmap.getPixel(400, 150));
        // (400,400) lies towards half past four from the centre, outside the first quarter, so it
        // is red.
        assertEquals(Color.RED, bitmap.getPixel(400, 400));
        assertEquals(Color.RED, bitmap.getPixel(150, 150));
        // The corner is outside the pie's circle, so it shows the cyan background.
        assertEquals(Color.CYAN, bitmap.getPixel(10, 10));
    }
}
