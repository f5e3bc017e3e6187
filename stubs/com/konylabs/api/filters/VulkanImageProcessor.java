// Stands in for the host's GPU image processor, which no registry serves: it blurs on the CPU.
package com.konylabs.api.filters;

import android.content.Context;
import android.graphics.Bitmap;

import image.colorrange.VulkanFilters;

public class VulkanImageProcessor {
    private Bitmap input;

    public VulkanImageProcessor(Context context) {
    }

    public void configureInputAndOutput(Bitmap input, int numberOfOutputImages) {
        this.input = input;
    }

    /** Box-blurs the input with the plug-in's own box blur, radius rounded. */
    public Bitmap blur(float radius, int outputIndex) {
        return VulkanFilters.boxBlur(input, Math.round(radius));
    }

    public void cleanup() {
        input = null;
    }
}
