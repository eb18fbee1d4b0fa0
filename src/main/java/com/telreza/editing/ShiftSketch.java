package com.telreza.editing;

import android.graphics.Bitmap;

/**
 * Turns a photo into a pencil sketch: grey, then the grey image "colour dodged" with a Gaussian
 * blur of its negative. Flat shading fades to white while strokes and edges stay dark.
 */
public class ShiftSketch {

    /**
     * @param radius kernel radius of the blur, in pixels
     * @param sigma  standard deviation of the blur
     * @return a new bitmap with the sketch (null when src is null)
     */
    public static Bitmap testGaussBlur(Bitmap src, int radius, int sigma) {
        if (src == null) return null;
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int[] gray = new int[px.length];
        float[] inv = new float[px.length];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            gray[i] = (((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114) / 1000;
            inv[i] = 255 - gray[i];
        }
        float[] kernel = new float[2 * radius + 1];
        float sum = 0;
        for (int i = -radius; i <= radius; i++) {
            kernel[i + radius] = (float) Math.exp(-(i * i) / (2.0 * sigma * sigma));
            sum += kernel[i + radius];
        }
        for (int i = 0; i < kernel.length; i++) kernel[i] /= sum;
        float[] tmp = new float[px.length];
        // The blur is done along rows, then along columns; edges repeat the border pixel.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float v = 0;
                for (int k = -radius; k <= radius; k++) {
                    v += inv[y * w + Math.min(w - 1, Math.max(0, x + k))] * kernel[k + radius];
                }
                tmp[y * w + x] = v;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float b = 0;
                for (int k = -radius; k <= radius; k++) {
                    b += tmp[Math.min(h - 1, Math.max(0, y + k)) * w + x] * kernel[k + radius];
                }
                int g = gray[y * w + x];
                int v = b >= 255 ? 255 : Math.min(255, (int) (g * 255 / (255 - b)));
                px[y * w + x] = 0xFF000000 | (v << 16) | (v << 8) | v;
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }
}
