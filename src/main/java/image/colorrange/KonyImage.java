package image.colorrange;

import android.graphics.Bitmap;

/**
 * The script's image object. It wraps a bitmap.
 */
public class KonyImage {
    
    /**
     * Held as given and not copied, so the caller and this image share one bitmap.
     */
    private final Bitmap bitmap;
    
    public KonyImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    
    public Bitmap getBitmap() {
        return bitmap;
    }
}
