// Stands in for the host's GPU image processor, which no registry serves: it blurs on the CPU.
package com.konylabs.api.filters;

import android.content.Context;
import android.graphics.Bitmap;

public class VulkanImageProcessor {
    private Bitmap input;
    private Bitmap[] outputs;

    public VulkanImageProcessor(Context context) {
    }

    public void configureInputAndOutput(Bitmap input, int numberOfOutputImages) {
        this.input = input;
        outputs = new Bitmap[numberOfOutputImages];
    }

    /** Box-blurs the input, radius rounded and edge pixels repeated, into output image outputIndex. */
    public Bitmap blur(float radius, int outputIndex) {
        int r = Math.round(radius), w = input.getWidth(), h = input.getHeight();
        int[] pixels = new int[w * h];
        input.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = pass(pass(pixels, w, h, r, 1, 0), w, h, r, 0, 1);
        outputs[outputIndex] = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        return outputs[outputIndex];
    }

    /** One pass of the separable box blur along (dx, dy). */
    private static int[] pass(int[] in, int w, int h, int r, int dx, int dy) {
        int[] out = new int[in.length];
        for (int i = 0; i < in.length; i++) {
            int x = i % w, y = i / w;
            int[] sums = new int[4];
            for (int d = -r; d <= r; d++) {
                int p = in[Math.min(Math.max(y + d * dy, 0), h - 1) * w + Math.min(Math.max(x + d * dx, 0), w - 1)];
                for (int c = 0; c < 4; c++) {
                    sums[c] += (p >>> (8 * c)) & 0xFF;
                }
            }
            for (int c = 0; c < 4; c++) {
                out[i] |= Math.round(sums[c] / (2f * r + 1)) << (8 * c);
            }
        }
        return out;
    }

    public void cleanup() {
        input = null;
        outputs = null;
    }
}
