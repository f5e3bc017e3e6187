/*
 * Checks VulkanFactoryWrapper's asynchronous blur. Each wrapper must deliver its result to its own
 * call's callback. A call made while an earlier callback is still running must get no callback.
 * Results cross threads through blocking queues and latches with timeouts, so a hang fails the
 * test instead of stalling it.
 */
package image.colorrange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VulkanFactoryWrapperTest {
    /**
     * One row: black, white, black. With edges repeated, each radius-1 window holds one white in
     * three columns, so every colour channel averages 255 / 3 = 85 (0x55), and alpha stays 0xFF.
     */
    private final Bitmap bitmap = Bitmap.createBitmap(new int[] {0xFF000000, 0xFFFFFFFF, 0xFF000000}, 3, 1, Bitmap.Config.ARGB_8888);

    @Test
    public void eachWrapperBlursOnceToItsOwnCallback() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        VulkanFactoryWrapper first = new VulkanFactoryWrapper(context), second = new VulkanFactoryWrapper(context);
        BlockingQueue<Bitmap> firstResults = new LinkedBlockingQueue<>(), secondResults = new LinkedBlockingQueue<>();

        first.applyBlur(bitmap, 1, firstResults::add);
        assertEquals(0xFF555555, firstResults.poll(10, TimeUnit.SECONDS).getPixel(1, 0));
        second.applyBlur(bitmap, 1, secondResults::add);
        assertEquals(0xFF555555, secondResults.poll(10, TimeUnit.SECONDS).getPixel(0, 0));
    }

    @Test
    public void aSecondBlurWhileTheFirstRunsIsDropped() throws InterruptedException {
        VulkanFactoryWrapper wrapper = new VulkanFactoryWrapper(RuntimeEnvironment.getApplication());
        BlockingQueue<Bitmap> secondResults = new LinkedBlockingQueue<>();
        CountDownLatch firstCalledBack = new CountDownLatch(1), secondCalled = new CountDownLatch(1);

        // This callback holds its thread for up to one second, or until the second callback runs.
        // The second call therefore arrives while the first job is still unfinished.
        wrapper.applyBlur(bitmap, 1, bmp -> {
            firstCalledBack.countDown();
            try {
                secondCalled.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        assertTrue(firstCalledBack.await(10, TimeUnit.SECONDS));
        wrapper.applyBlur(bitmap, 1, bmp -> {
            secondResults.add(bmp);
            secondCalled.countDown();
        });
        // Two seconds outlasts the one-second hold, so a second job that was only queued, not
        // dropped, would still arrive here and fail the test.
        assertNull(secondResults.poll(2, TimeUnit.SECONDS));
    }
}
