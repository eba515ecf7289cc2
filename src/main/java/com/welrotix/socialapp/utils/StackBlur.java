/*
 * Blurs a bitmap by shrinking it to a quarter of each side and running three rounds of a
 * horizontal then vertical box blur of radius 4. It then scales the result back to the source
 * size, and the smoothing scale-up adds to the blur.
 */
package com.welrotix.socialapp.utils;

import android.graphics.Bitmap;

/** Blurs a bitmap for a photo backdrop: a few box-blur passes over a scaled-down copy. */
public class StackBlur {

    private static final int RADIUS = 4;

    public static Bitmap blur(Bitmap source) {
        // Math.max keeps each side at least 1, so a source under 4 pixels wide still gives a valid
        // bitmap.
        int w = Math.max(1, source.getWidth() / 4);
        int h = Math.max(1, source.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            pixels = boxBlur(pixels, w, h, true);
            pixels = boxBlur(pixels, w, h, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return Bitmap.createScaledBitmap(out, source.getWidth(), source.getHeight(), true);
    }

    private static int[] boxBlur(int[] in, int w, int h, boolean horizontal) {
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = -RADIUS; k <= RADIUS; k++) {
                    int xx = horizontal ? x + k : x;
                    int yy = horizontal ? y : y + k;
                    // Taps outside the image are skipped and n counts only the ones used, so edge
                    // pixels average fewer neighbours. n is never 0 because k = 0 always lands
                    // inside; at x = 0 with w of 5 or more, n is 5.
                    if (xx < 0 || yy < 0 || xx >= w || yy >= h) continue;
                    int p = in[yy * w + xx];
                    // Alpha is shifted with >>> so the top byte comes out as 0 to 255 instead of a
                    // negative number.
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    n++;
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
