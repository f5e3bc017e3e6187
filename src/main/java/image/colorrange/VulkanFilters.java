package image.colorrange;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.Arrays;

/**
 * The filters that VulkanImageFilter runs, done on the CPU. Each returns a new ARGB_8888 bitmap of
 * its input's size and leaves the input as it was. Channels are unpremultiplied 0..255, and each
 * result is rounded and clamped to 0..255.
 */
public class VulkanFilters {
    
    /**
     * Bit positions of R, G, B and A in a colour int, in the order of the vectors' entries.
     */
    private static final int[] SHIFTS = {16, 8, 0, 24};
    
    /**
     * Reduces the values of one channel in a window, row by row, to the output value.
     */
    private interface WindowReducer {
        float reduce(int[] window);
    }
    
    /**
     * Maps the (R, G, B, A) channels of one pixel to the output channels.
     */
    private interface PixelMapper {
        float[] map(float[] channels);
    }
    
    /**
     * Adds brightness × 255 to R, G and B. Alpha is unchanged.
     */
    public static Bitmap adjustBrightness(Bitmap bitmap, float brightness) {
        // Example: brightness 0.2 adds 51, so (10, 20, 30) becomes (61, 71, 81). Results above 255
        // clamp.
        float offset = brightness * 255;
        return colourMatrix(bitmap, new float[] {1, 0, 0, 0}, new float[] {0, 1, 0, 0}, new float[] {0, 0, 1, 0},
                new float[] {0, 0, 0, 1}, new float[] {offset, offset, offset, 0});
    }
    
    /**
     * Each channel becomes the mean of its window. A radius below 1 gives an unchanged copy.
     */
    public static Bitmap boxBlur(Bitmap bitmap, int radius) {
        // A negative radius is raised to 0, a 1 × 1 window, so each pixel keeps its value.
        return window(bitmap, Math.max(radius, 0), values -> {
            float sum = 0;
            for (int value : values) {
                sum += value;
            }
            // The count includes repeated edge pixels. Radius 1 on a one-row image still divides
            // by 9.
            return sum / values.length;
        });
    }
    
    /**
     * Each channel becomes the Gaussian-weighted mean of its window, sigma = 0.4 × radius + 0.6.
     */
    public static Bitmap gaussian(Bitmap bitmap, int radius) {
        int size = 2 * radius + 1;
        double sigma = 0.4 * radius + 0.6;
        float[] weights = new float[size * size];
        float total = 0;
        for (int i = 0; i < weights.length; ++i) {
            // Weights run row by row, matching the order in which window fills values, so
            // weights[i] pairs with values[i].
            int dx = i % size - radius, dy = i / size - radius;
            weights[i] = (float) Math.exp(-(dx * dx + dy * dy) / (2 * sigma * sigma));
            total += weights[i];
        }
        // Dividing by the total makes the weights sum to 1. Radius 0 gives one weight and an
        // unchanged copy.
        float weightTotal = total;
        return window(bitmap, radius, values -> {
            float sum = 0;
            for (int i = 0; i < values.length; ++i) {
                sum += weights[i] * values[i];
            }
            return sum / weightTotal;
        });
    }
    
    public static Bitmap dilate(Bitmap bitmap, int radius) {
        // For radius 0 and up the window holds at least one value, so getAsInt has one to return.
        return window(bitmap, radius, values -> Arrays.stream(values).max().getAsInt());
    }
    
    public static Bitmap erode(Bitmap bitmap, int radius) {
        return window(bitmap, radius, values -> Arrays.stream(values).min().getAsInt());
    }
    
    public static Bitmap median(Bitmap bitmap, int radius) {
        // The window count (2 × radius + 1)² is always odd, so this is the middle value. For 9
        // values it is index 4.
        return window(bitmap, radius, values -> Arrays.stream(values).sorted().toArray()[values.length / 2]);
    }
    
    /**
     * Each output channel is its row times (R, G, B, A), plus its bias in 0..255.
     */
    public static Bitmap colourMatrix(Bitmap bitmap, float[] r, float[] g, float[] b, float[] a, float[] bias) {
        float[][] rows = {r, g, b, a};
        return map(bitmap, channels -> {
            // Cloned because bias is shared by every pixel. Adding into it directly would carry
            // sums from one pixel to the next.
            float[] result = bias.clone();
            for (int row = 0; row < 4; ++row) {
                for (int i = 0; i < 4; ++i) {
                    result[row] += rows[row][i] * channels[i];
                }
            }
            return result;
        });
    }
    
    /**
     * Channel i of (R, G, B, A) is clamped into [min[i], max[i]], in 0..255 units.
     */
    public static Bitmap colourClamp(Bitmap bitmap, float[] min, float[] max) {
        return map(bitmap, channels -> {
            float[] result = new float[4];
            for (int i = 0; i < 4; ++i) {
                // Max is applied before min, so where min[i] > max[i] the channel becomes max[i].
                result[i] = Math.min(Math.max(channels[i], min[i]), max[i]);
            }
            return result;
        });
    }
    
    /**
     * Draws input on a copy of background through the mode: background is the destination and input
     * the source. The output has the background's size.
     */
    public static Bitmap blend(Bitmap background, Bitmap input, PorterDuff.Mode mode) {
        // The copy is mutable ARGB_8888 so a Canvas can draw on it, and background itself is left
        // as it was.
        Bitmap resultImage = background.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(mode));
        new Canvas(resultImage).drawBitmap(input, 0, 0, paint);
        return resultImage;
    }
    
    /**
     * Reduces each channel's (2 × radius + 1)² window around every pixel, edge pixels repeated.
     */
    private static Bitmap window(Bitmap bitmap, int radius, WindowReducer reducer) {
        int width = bitmap.getWidth(), height = bitmap.getHeight(), size = 2 * radius + 1;
        // Every entry of result starts at 0, which the |= below relies on.
        int[] pixels = getPixels(bitmap), result = new int[pixels.length], values = new int[size * size];
        for (int p = 0; p < pixels.length; ++p) {
            for (int shift : SHIFTS) {
                for (int i = 0; i < values.length; ++i) {
                    // Coordinates outside the image are clamped to the nearest edge. With radius 1
                    // at x = 0, x = -1 reads column 0.
                    int x = Math.min(Math.max(p % width + i % size - radius, 0), width - 1);
                    int y = Math.min(Math.max(p / width + i / size - radius, 0), height - 1);
                    values[i] = (pixels[y * width + x] >>> shift) & 0xFF;
                }
                // toChannel keeps the value in 0..255, so it cannot spill into the neighbouring
                // channel's byte.
                result[p] |= toChannel(reducer.reduce(values)) << shift;
            }
        }
        return createBitmap(result, width, height);
    }
    
    private static Bitmap map(Bitmap bitmap, PixelMapper mapper) {
        int[] pixels = getPixels(bitmap);
        for (int p = 0; p < pixels.length; ++p) {
            float[] channels = new float[4];
            for (int i = 0; i < 4; ++i) {
                channels[i] = (pixels[p] >>> SHIFTS[i]) & 0xFF;
            }
            float[] result = mapper.map(channels);
            // The input array is reused for the output, so the old colour is cleared before the
            // channels are ORed in.
            pixels[p] = 0;
            for (int i = 0; i < 4; ++i) {
                pixels[p] |= toChannel(result[i]) << SHIFTS[i];
            }
        }
        return createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight());
    }
    
    private static int toChannel(float value) {
        // Rounds half up and clamps, e.g. 85.5 → 86, -3 → 0, 300 → 255.
        return Math.min(Math.max(Math.round(value), 0), 255);
    }
    
    private static int[] getPixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The stride equals the width, so rows are packed and pixel (x, y) is at y × width + x.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }
    
    private static Bitmap createBitmap(int[] pixels, int width, int height) {
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
