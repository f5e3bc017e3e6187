/*
 * Loads the native vulkan_wrapper library once per class load and wraps a VulkanImageProcessor
 * built from an Android Context. applyBlur passes the bitmap, radius and callback to a
 * BlurRunnable started on a new thread. That thread configures the processor with the bitmap,
 * blurs it, hands the output to the callback and then calls cleanup on the processor. The
 * per-instance initialized flag gates applyBlur: the constructor sets it true only when the
 * processor is created.
 */
package image.colorrange;

import android.content.Context;
import android.graphics.Bitmap;

import com.konylabs.android.KonyApplication;
import com.konylabs.api.filters.VulkanImageProcessor;

public class VulkanFactoryWrapper {
    private static final String TAG = "VulkanFactoryWrapper";
    public  static boolean libraryLoaded = false;
    /**
     * Kept by each instance. applyBlur sets it false when it starts a blur, so a later applyBlur on
     * the same instance does nothing.
     */
    public boolean initialized = false;
    private VulkanImageProcessor processor;

    private int passIndex = 0;
    private int passCount = 2;

    private static final String[] passNames = {"blur", "brightness", "colourClamp"};
    static{
    	   if (!libraryLoaded) {

               try {
                   System.loadLibrary("vulkan_wrapper");
                   libraryLoaded = true;
               } catch (Exception | UnsatisfiedLinkError e) {
            	   KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, TAG, "unable load vulkan_wrapper library");
               }

           }
    }
    public  VulkanFactoryWrapper(Context context){
        try{
        processor = new VulkanImageProcessor(context);
        initialized = true;
        }catch(Exception e){
        	initialized = false;
        	KonyApplication.getKonyLoggerInstance().ѝ045D045D045D045Dѝ045D045D(2, TAG, "unable to intialize  vulkan Context");
        }
    }
    class BlurRunnable implements Runnable
    {
    	private float radius;
    	private VulkanBlurCallback callback;
    	private Bitmap bitmap;
    	
    	BlurRunnable(Bitmap bitmap , float radius,VulkanBlurCallback callback)
    	{
    		this.bitmap=bitmap;
    		this.radius=radius;
    		this.callback=callback;
    		
    	}
		/**
		 * Runs on the thread started by applyBlur, so the callback is invoked on that thread and
		 * not on the caller's.
		 */
		public void run() {
		
		processor.configureInputAndOutput(bitmap, 2);
        
        Bitmap outBitmap = processor.blur(radius,0);
        callback.vulkanBlur(outBitmap);
       
        passIndex = (passIndex + 1) % passCount;
        processor.cleanup();
		}
    	
    }

    
    
    
    public synchronized void applyBlur(Bitmap bitmap ,float radius,VulkanBlurCallback callback)
    {
    	
    	if(!initialized){
			return;
		}
    	initialized = false;
    new Thread(new BlurRunnable(bitmap, radius, callback)).start();
    }

    public interface VulkanBlurCallback {
    	public void vulkanBlur(Bitmap bmp);
    }

}
