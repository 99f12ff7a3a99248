/*
 * Robolectric tests, with native graphics so bitmaps are really decoded and scaled, of the
 * ScalingHelper sample-size, decode and fit routines and of RingtoneItem's title and size texts.
 */
package com.app.ringtonesnew;

import static com.app.ringtonesnew.helpers.ScalingHelper.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {

    /** The 64x64 pattern sampled by 4 (3 rounded up), squared to the width, fitted; item texts. */
    @Test
    public void scaledBitmapsAndItemTexts() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(16, decodeSampledBitmapFromRes(c, R.drawable.pattern_bg, 30, 30, 0).getWidth());
        Bitmap read = readImage(c, R.drawable.pattern_bg, 100, 200);
        assertEquals(100, read.getWidth());
        assertEquals(100, read.getHeight());
        // Fitting 100x100 into 50 by 80 is limited by the height, 50, and the source bitmap is
        // recycled along the way.
        Bitmap fit = scaleBitmapToDimension(c, read, 50, 80);
        assertEquals(50, fit.getHeight());
        assertTrue(read.isRecycled());
        // The title loses its first character ("007" becomes "07"), and the size gets " KB"
        // appended.
        RingtoneItem item = new RingtoneItem("007 Bells", "120", "", RingtoneItem.State.UNLOCKED);
        assertEquals("07 Bells", item.title);
        assertEquals("120 KB", item.getSize());
    }

    /**
     * Options carries only outWidth and outHeight, as a bounds-only decode would leave them.
     */
    private static int sample(int width, int height, int maxWidth, int maxHeight, float angle) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.outWidth = width;
        o.outHeight = height;
        return calculateInSampleSize(o, maxWidth, maxHeight, angle);
    }

    /** 1 within bounds, else the larger ratio, swapped at 90 and 270 degrees; powers of two. */
    @Test
    public void sampleSizeRules() {
        assertEquals(1, sample(64, 64, 64, 100, 0));
        // 400/100 is 4 and 100/50 is 2, so the larger, 4, wins; at 90 and 270 degrees the width
        // meets maxHeight instead, and 400/50 gives 8.
        assertEquals(4, sample(400, 100, 100, 50, 0));
        assertEquals(8, sample(400, 100, 100, 50, 90));
        assertEquals(8, sample(400, 100, 100, 50, 270));
        // Results are not rounded to powers of two: 300/100 gives 3, and 90/10 gives 9, beating
        // 100/50's 2.
        assertEquals(3, sample(100, 300, 50, 100, 0));
        assertEquals(9, sample(90, 100, 10, 50, 0));
        assertTrue(isPowerOfTwo(1) && isPowerOfTwo(8));
        assertFalse(isPowerOfTwo(6) || isPowerOfTwo(0));
    }
}
