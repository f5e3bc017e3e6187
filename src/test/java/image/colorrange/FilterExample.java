/*
 * Drives one filter job from -D system properties and saves the result as a PNG. scriptValue turns
 * each property's text into the value a script would pass. filter gathers filterName and every
 * input* property into one table for VulkanImageFilter.applyFilter. asyncBlur hands a decoded
 * image to VulkanFactoryWrapper and waits on a queue for its callback. Both tests save through
 * write, which uses the out property.
 */
package image.colorrange;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.konylabs.vm.LuaError;
import com.konylabs.vm.LuaTable;
import com.konylabs.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: does the host's part for one job, under Robolectric as the Android host. Run it as
 * mvn -q test -Dtest=FilterExample#filter -DfilterName=1001 -DinputImage=in.png -DinputRadius=2 -Dout=out.png
 * or mvn -q test -Dtest=FilterExample#asyncBlur -DinputImage=in.png -DinputRadius=3 -Dout=out.png
 */
@RunWith(RobolectricTestRunner.class)
public class FilterExample {

    /** Converts a -D property's text to the script value that the host would pass. */
    private static Object scriptValue(String text) throws IOException {
        // A path ending in .png is decoded into a KonyImage, so inputImage=in.png reaches the
        // filter as an image object.
        if (text.endsWith(".png")) {
            try (FileInputStream stream = new FileInputStream(text)) {
                return new KonyImage(BitmapFactory.decodeStream(stream));
            }
        }
        // Comma-separated text becomes a table of Doubles in order: 1,0,0,0 gives four entries,
        // and a non-numeric entry throws NumberFormatException.
        if (text.contains(",")) {
            LuaTable table = new LuaTable();
            for (String entry : text.split(",")) {
                table.list.add(Double.valueOf(entry.trim()));
            }
            return table;
        }
        // Other text becomes a Double if it parses, so filterName=1001 arrives as 1001.0;
        // otherwise it stays a String.
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    private static void write(Bitmap bitmap) throws IOException {
        String out = System.getProperty("out", "result.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("wrote " + out);
    }

    @Test
    public void filter() throws IOException {
        // Binds the script name to KonyImage so that KonyJSVM.createJSObject can build objects
        // under it.
        KonyJSVM.bind("voltmx.image.Image", KonyImage.class);
        Map<String, Object> table = new HashMap<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            // Only filterName and names starting with input become parameters, keyed by their
            // property names.
            if (name.equals("filterName") || name.startsWith("input")) {
                table.put(name, scriptValue(System.getProperty(name)));
            }
        }
        VulkanImageFilter filter = new VulkanImageFilter(0);
        try {
            filter.applyFilter(table);
            write(filter.getResultImage().getBitmap());
        } catch (LuaError e) {
            System.out.println("LuaError " + e.code + ": " + e.getMessage());
        }
    }

    @Test
    public void asyncBlur() throws IOException, InterruptedException {
        // inputImage must name a .png file, or this cast fails.
        Bitmap bitmap = ((KonyImage) scriptValue(System.getProperty("inputImage"))).getBitmap();
        // The callback may run on another thread, so results cross through a blocking queue. poll
        // gives null after 30 seconds with no callback.
        BlockingQueue<Bitmap> results = new LinkedBlockingQueue<>();
        new VulkanFactoryWrapper(RuntimeEnvironment.getApplication())
                .applyBlur(bitmap, Float.parseFloat(System.getProperty("inputRadius")), results::add);
        Bitmap result = results.poll(30, TimeUnit.SECONDS);
        if (result != null) {
            write(result);
        } else {
            System.out.println("no callback came");
        }
    }
}
