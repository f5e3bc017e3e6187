/*
 * Checks each filter code against hand-worked pixels of the three-pixel row A, B, C, and checks
 * the error codes thrown. run builds the table a script would pass, calls applyFilter and reads
 * back the result row. assertCode expects a LuaError with the given code. One filter instance
 * serves every call in a test, so clearResult and failed calls are checked against the state an
 * earlier call left.
 */
package image.colorrange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.konylabs.vm.LuaError;
import com.konylabs.vm.LuaTable;
import com.konylabs.vmintf.KonyJSVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VulkanImageFilterTest {
    private static final int A = 0xFF0A141E, B = 0xFFC8C8C8, C = 0xFF643C28; // (10,20,30) (200,200,200) (100,60,40)

    private final VulkanImageFilter filter = new VulkanImageFilter(0);

    @Before
    public void bindImage() {
        KonyJSVM.bind("voltmx.image.Image", KonyImage.class);
    }

    private static KonyImage image(int... pixels) {
        return new KonyImage(Bitmap.createBitmap(pixels, pixels.length, 1, Bitmap.Config.ARGB_8888));
    }

    private static LuaTable vector(double... values) {
        LuaTable table = new LuaTable();
        for (double value : values) {
            table.list.add(value);
        }
        return table;
    }

    /** Runs filterName on the image A, B, C with the other parameters given as name, value pairs. */
    private int[] run(double filterName, Object... parameters) {
        Map<String, Object> table = new HashMap<>();
        table.put("filterName", filterName);
        table.put("inputImage", image(A, B, C));
        for (int i = 0; i < parameters.length; i += 2) {
            table.put((String) parameters[i], parameters[i + 1]);
        }
        filter.applyFilter(table);
        Bitmap result = filter.getResultImage().getBitmap();
        int[] pixels = new int[result.getWidth()];
        result.getPixels(pixels, 0, pixels.length, 0, 0, pixels.length, 1);
        return pixels;
    }

    private void assertCode(int code, double filterName, Object... parameters) {
        try {
            run(filterName, parameters);
            fail("no LuaError");
        } catch (LuaError e) {
            assertEquals(code, e.code);
        }
    }

    @Test
    public void brightnessAddsToColourChannels() {
        // Brightness 0.2 adds 0.2 × 255 = 51, so A's (10, 20, 30) becomes (61, 71, 81), which is
        // 0x3D4751.
        assertArrayEquals(new int[] {0xFF3D4751, 0xFFFBFBFB, 0xFF976F5B}, run(1000, "inputBrightness", 0.2));
    }

    @Test
    public void boxBlurTakesWindowMeans() {
        // With edges repeated, the first pixel's window columns are A, A, B. Its red is (10 + 10 +
        // 200) / 3 = 73.3, rounded to 73 (0x49).
        assertArrayEquals(new int[] {0xFF495057, 0xFF675D5A, 0xFF856B5D}, run(1001, "inputRadius", 1.0));
    }

    @Test
    public void gaussianWeighsTheCentre() {
        // Radius 1 gives sigma 1.0, so the centre column weighs about 0.452 and each side column
        // 0.274. The first pixel's red is 10 × 0.726 + 200 × 0.274 ≈ 62 (0x3E).
        assertArrayEquals(new int[] {0xFF3E454D, 0xFF79706E, 0xFF7F6254}, run(1002, "inputRadius", 1.0));
    }

    @Test
    public void dilateErodeAndMedianTakeWindowMaxMinAndMedian() {
        assertArrayEquals(new int[] {B, B, B}, run(1003, "inputRadius", 1.0));
        assertArrayEquals(new int[] {A, A, C}, run(1004, "inputRadius", 1.0));
        // The middle window holds three each of A, B and C per channel. The fifth of nine sorted
        // values is C's 100, 60, 40.
        assertArrayEquals(new int[] {A, C, C}, run(1005, "inputRadius", 1.0));
    }

    @Test
    public void colourMatrixUsesRowsBiasAndClamps() {
        // The rows swap red and blue and double green. For B, green is 200 × 2 = 400, clamped to
        // 255, and red is 200 + 5 = 205 (0xCD).
        assertArrayEquals(new int[] {0xFF23280A, 0xFFCDFFC8, 0xFF2D7864}, run(1006,
                "inputRVector", vector(0, 0, 1, 0), "inputGVector", vector(0, 2, 0, 0),
                "inputBVector", vector(1, 0, 0, 0), "inputAVector", vector(0, 0, 0, 1),
                "inputBiasVector", vector(5, 0, 0, 0)));
    }

    @Test
    public void colourClampBoundsEachChannel() {
        assertArrayEquals(new int[] {0xFF323232, 0xFF969696, 0xFF643C32}, run(1007,
                "inputMinComponents", vector(50, 50, 50, 0), "inputMaxComponents", vector(150, 150, 150, 255)));
    }

    @Test
    public void invertAndGrayscale() {
        assertArrayEquals(new int[] {0xFFF5EBE1, 0xFF373737, 0xFF9BC3D7}, run(1008));
        // Grayscale matches the mean of R, G and B: C gives (100 + 60 + 40) / 3 = 66.7, rounded to
        // 67 (0x43).
        assertArrayEquals(new int[] {0xFF141414, B, 0xFF434343}, run(1021));
    }

    @Test
    public void blendDrawsInputOverBackground() {
        // The transparent middle background pixel stays transparent under the opaque input pixel.
        assertArrayEquals(new int[] {A, 0, C}, run(1017, "inputBackgroundImage", image(C, 0, C)));
    }

    @Test
    public void clearResultDropsTheResult() {
        run(1008);
        filter.clearResult();
        assertNull(filter.getResultImage());
    }

    @Test
    public void badParametersThrowTheirCodes() {
        // Expected codes: 100 for a missing value or a three-entry vector, 101 for a wrong type or
        // an out-of-range radius, and 102 for an unknown filterName.
        assertCode(100, 1008, "inputImage", null);
        assertCode(101, 1008, "inputImage", "x");
        assertCode(102, 999);
        assertCode(101, 1002, "inputRadius", 0.0);
        assertCode(101, 1002, "inputRadius", 26.0);
        assertCode(101, 1003, "inputRadius", 3.0);
        assertCode(100, 1007, "inputMinComponents", vector(0, 0, 0), "inputMaxComponents", vector(255, 255, 255, 255));
    }

    @Test
    public void failedCallLeavesNoEarlierResult() {
        run(1008);
        assertCode(102, 999);
        // A failed call must also drop the result of the successful call before it.
        assertNull(filter.getResultImage());
    }
}
