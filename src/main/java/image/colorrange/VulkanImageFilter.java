/*
 * Exposes image filters to the script VM. applyFilter reads a numeric filterName and an inputImage
 * from a parameter map, checks the filter's own parameters and calls the matching VulkanFilters
 * operation, then keeps the output bitmap. getResultImage wraps that bitmap in a script-side image
 * object and clearResult drops it. Each helper reads its own keys from the same map and throws a
 * LuaError: 100 for a missing or nil key or too few vector values, 101 for a wrong type, value or
 * range, and 102 for an unusable filter id. Invert and grayscale are fixed colour-matrix calls,
 * and the blend filters take a second image as background.
 */
package image.colorrange;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.konylabs.api.util.CommonUtil;
import com.konylabs.js.api.KonyJSObject;
import com.konylabs.vm.LuaError;
import com.konylabs.vm.LuaNil;
import com.konylabs.vm.LuaTable;
import com.konylabs.vmintf.KonyJSVM;

import java.util.Map;
import java.util.Vector;

public class VulkanImageFilter extends KonyJSObject {
    
    /**
     * Numeric filter ids that callers pass as filterName. The switch in applyFilter maps each of
     * the 22 values from 1000 to 1021 to one helper, and any other value is rejected with error
     * 102.
     */
    private static final int FILTER_BRIGHTNESS            = 1000;
    private static final int FILTER_BLUR                  = 1001;
    private static final int FILTER_GAUSSIAN_BLUR         = 1002;
    private static final int FILTER_DILATE                = 1003;
    private static final int FILTER_ERODE                 = 1004;
    private static final int FILTER_MEDIAN                = 1005;
    private static final int FILTER_COLOUR_MATRIX         = 1006;
    private static final int FILTER_COLOUR_CLAMP          = 1007;
    private static final int FILTER_INVERT                = 1008;
    private static final int FILTER_BLEND_ADD             = 1009;
    private static final int FILTER_BLEND_CLEAR           = 1010;
    private static final int FILTER_BLEND_DARKEN          = 1011;
    private static final int FILTER_BLEND_LIGHTEN         = 1012;
    private static final int FILTER_BLEND_MULTIPLY        = 1013;
    private static final int FILTER_BLEND_OVERLAY         = 1014;
    private static final int FILTER_BLEND_SCREEN          = 1015;
    private static final int FILTER_BLEND_SRC_ATOP        = 1016;
    private static final int FILTER_BLEND_SRC_IN          = 1017;
    private static final int FILTER_BLEND_SRC_OUT         = 1018;
    private static final int FILTER_BLEND_SRC_OVER        = 1019;
    private static final int FILTER_BLEND_XOR             = 1020;
    private static final int FILTER_GRAYSCALE             = 1021;
    
    /**
     * Output of the last applyFilter that produced a bitmap. It is null after clearResult, and
     * also after a filter throws, because applyFilter clears it before any validation runs.
     */
    private Bitmap resultBitmap;
    
    /**
     * Stores the given delegate handle in a field inherited from KonyJSObject.
     */
    public VulkanImageFilter(long fDelegate) {
        ИИ0418ИИИ0418И = fDelegate;
    }
    
    public void applyFilter(Map param) {
        resultBitmap = null; // clear previous result
        
        // The filter id and the input image are both read before the switch. An unknown id with a
        // missing inputImage therefore fails with 100 from getBitmapInput, not with 102 from the
        // default case.
        int filterId = getFilterId(param);
        
        Bitmap inputImage = getBitmapInput(param, "inputImage");
        
        Bitmap bitmap = null;
        
        switch (filterId) {
            case FILTER_BRIGHTNESS:
                bitmap = brightnessFilter(inputImage, param);
                break;
                
            case FILTER_BLUR:
                bitmap = blurFilter(inputImage, param);
                break;
                
            case FILTER_GAUSSIAN_BLUR:
                bitmap = gaussianBlur(inputImage, param);
                break;
                
            case FILTER_DILATE:
                bitmap = dilate(inputImage, param);
                break;
                
            case FILTER_ERODE:
                bitmap = erode(inputImage, param);
                break;
                
            case FILTER_MEDIAN:
            	bitmap = median(inputImage, param);
            	break;
            
            case FILTER_COLOUR_MATRIX:
                bitmap = colourMatrix(inputImage, param);
                break;
                
            case FILTER_COLOUR_CLAMP:
                bitmap = colourClamp(inputImage, param);
                break;
                
            case FILTER_INVERT:
                bitmap = invert(inputImage);
                break;
                
            case FILTER_GRAYSCALE:
                bitmap = grayscale(inputImage);
                break;
                
            case FILTER_BLEND_ADD:
                bitmap = blendWithBackground(inputImage, param, PorterDuff.Mode.ADD);
                break;
            case FILTER_BLEND_CLEAR:
                bitmap = blendWithBackground(inputImage, param, PorterDuff.Mode.CLEAR);
                break;
            case FILTER_BLEND_DARKEN:
                bitmap = blendWithBackground(inputImage, param, PorterDuff.Mode.DARKEN);
                break;
            case FILTER_BLEND_LIGHTEN:
                bitmap = blendWithBackground(inputImage, param, PorterDuff.Mode.LIGHTEN);
                break;
            case FILTER_BLEND_MULTIPLY:
                bitmap = blendWithBackground(inputImage, param, PorterDuff.Mode.MULTIPLY);
                break;
            case FILTER_BLEND_OVERLAY:
                bitmap = blendWithBackground(inputImage, param, PorterDuff.Mode.OVERLAY);
                break;
            case FILTER_BLEND_SCREEN:
                bitmap = blendWithBackground(inputImage, param, PorterDuff.Mode.SCREEN);
                break;
            case FILTER_BLEND_SRC_ATOP:
                bitmap = blendWithBackground(inputImage, param, PorterDuff.Mode.SRC_ATOP);
                break;
            case FILTER_BLEND_SRC_IN:
                bitmap = blendWithBackground(inputImage, param, PorterDuff.Mode.SRC_IN);
                break;
            case FILTER_BLEND_SRC_OUT:
                bitmap = blendWithBackground(inputImage, param, PorterDuff.Mode.SRC_OUT);
                break;
            case FILTER_BLEND_SRC_OVER:
                bitmap = blendWithBackground(inputImage, param, PorterDuff.Mode.SRC_OVER);
                break;
            case FILTER_BLEND_XOR:
                bitmap = blendWithBackground(inputImage, param, PorterDuff.Mode.XOR);
                break;
                
            default:
                // Reached by an id that converts to a number but matches no case, for example 999
                // or 1022. A fractional id such as 1000.7 is truncated to 1000 first and selects
                // brightness.
                throw new LuaError(102, "Error", "Invalid filter name");
        }
        
        // A null result from a VulkanFilters call leaves resultBitmap null, so getResultImage then
        // returns null.
        if (bitmap != null) {
            resultBitmap = bitmap;
        }
    }
    
    /**
     * filterName must convert to a Double. intValue truncates toward zero, so 1001.9 selects
     * FILTER_BLUR. A null conversion result is reported as 102, the same code as an unknown id.
     */
    private int getFilterId(Map param) {
        Object filterNameId = CommonUtil.Ч0427ЧЧ0427ЧЧ0427(param.get("filterName"), 1);
        
        if (filterNameId == null) {
            throw new LuaError(102, "Error", "Invalid filter name");
        }
        
        return ((Double)filterNameId).intValue();
    }
    
    /**
     * Accepts only a KonyImage that holds a non-null bitmap. A missing or nil value gives 100,
     * while a KonyImage without a bitmap or a value of any other type gives 101. The same rules
     * apply to inputImage and to inputBackgroundImage.
     */
    private Bitmap getBitmapInput(Map param, String key) {
        Bitmap bitmap = null;
        
        Object inputImage = param.get(key);
        
        if ((inputImage == null) || (inputImage == LuaNil.nil)) {
            throw new LuaError(100, "Error", "Parameter " + key + " required");
        } else if (inputImage instanceof KonyImage) {
            bitmap = ((KonyImage)inputImage).getBitmap();
            
            if (bitmap == null) {
                throw new LuaError(101, "Error", "Invalid parameter " + key);
            }
        } else {
            throw new LuaError(101, "Error", "Invalid type of value for parameter " + key);
        }
        
        return bitmap;
    }
    
    public void clearResult() {
        resultBitmap = null;
    }
    
    /**
     * Each call asks KonyJSVM.createJSObject for a voltmx.image.Image built from the stored bitmap
     * and casts it to KonyImage. It returns null when no result is stored.
     */
    public KonyImage getResultImage() {
        KonyImage resultImage = null;
        if (resultBitmap != null) {
            resultImage = (KonyImage)KonyJSVM.createJSObject("voltmx.image.Image", new Object[] {resultBitmap});
        }
        
        return resultImage;
    }
    
    /**
     * inputBrightness is converted and passed on as a float with no range check, so any number
     * reaches VulkanFilters.adjustBrightness.
     */
    private Bitmap brightnessFilter(Bitmap bitmap, Map param) {
        Bitmap resultImage = null;
        
        Double brightness = null;
        
        Object inputBrightness = param.get("inputBrightness");
        
        if ((inputBrightness == null) || (inputBrightness == LuaNil.nil)) {
            throw new LuaError(100, "Error", "Parameter inputBrightness required");
        } else {
            brightness = (Double)CommonUtil.Ч0427ЧЧ0427ЧЧ0427(inputBrightness, 1);
            
            if (brightness != null) {
                resultImage = VulkanFilters.adjustBrightness(bitmap, brightness.floatValue());
            } else {
                throw new LuaError(101, "Error", "Invalid value for parameter inputBrightness");
            }
        }
        
        return resultImage;
    }
    
    /**
     * Unlike the gaussian, dilate, erode and median helpers, this one checks no range. The radius
     * is only truncated to an int, so 2.9 becomes 2, and 0 or negative values go straight to
     * VulkanFilters.boxBlur.
     */
    private Bitmap blurFilter(Bitmap bitmap, Map param) {
        int radius = 0;
        
        Double inputRadius = null;
        Object inputRadiusValue = param.get("inputRadius");
        
        if ((inputRadiusValue == null) || (inputRadiusValue == LuaNil.nil)) {
            throw new LuaError(100, "Error", "Parameter inputRadius required");
        } else {
            inputRadius = (Double)CommonUtil.Ч0427ЧЧ0427ЧЧ0427(inputRadiusValue, 1);
            
            if (inputRadius != null) {
                radius = inputRadius.intValue();
            } else {
                throw new LuaError(101, "Error", "Invalid value for parameter inputRadius");
            }
        }
        
        return VulkanFilters.boxBlur(bitmap, radius);
    }
    
    /**
     * The radius is truncated to an int, then must be in the range 0 < inputRadius <= 25.
     */
    private Bitmap gaussianBlur(Bitmap bitmap, Map param) {
        int radius = 0;
        
        Double inputRadius = null;
        Object inputRadiusValue = param.get("inputRadius");
        
        if ((inputRadiusValue == null) || (inputRadiusValue == LuaNil.nil)) {
            throw new LuaError(100, "Error", "Parameter inputRadius required");
        } else {
            inputRadius = (Double)CommonUtil.Ч0427ЧЧ0427ЧЧ0427(inputRadiusValue, 1);
            
            if (inputRadius != null) {
                // Truncation happens before the range check. For example, 0.5 becomes 0 and is
                // rejected, while 25.9 becomes 25 and passes.
                radius = inputRadius.intValue();
                
                if (radius <= 0 || radius > 25) {
                    throw new LuaError(101, "Error", "Parameter inputRadius out of range. Supported range 0 < inputRadius <= 25");
                }
            } else {
                throw new LuaError(101, "Error", "Invalid parameter inputRadius");
            }
        }
        
        return VulkanFilters.gaussian(bitmap, radius);
    }
    
    /**
     * Only radius 1 or 2 is accepted after truncation. For example, 2.7 passes as 2, while 3 or 0
     * is rejected with 101.
     */
    private Bitmap dilate(Bitmap bitmap, Map param) {
        int radius = 0;
        
        Double inputRadius = null;
        Object inputRadiusValue = param.get("inputRadius");
        
        if ((inputRadiusValue == null) || (inputRadiusValue == LuaNil.nil)) {
            throw new LuaError(100, "Error", "Parameter inputRadius required");
        } else {
            inputRadius = (Double)CommonUtil.Ч0427ЧЧ0427ЧЧ0427(inputRadiusValue, 1);
            
            if (inputRadius != null) {
                radius = inputRadius.intValue();
                
                if (radius != 1 && radius != 2) {
                    throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
                }
            } else {
                throw new LuaError(101, "Error", "Invalid parameter inputRadius");
            }
        }
        
        return VulkanFilters.dilate(bitmap, radius);
    }
    
    /**
     * Uses the same parameter handling and 1-or-2 radius rule as dilate; only the VulkanFilters
     * call differs.
     */
    private Bitmap erode(Bitmap bitmap, Map param) {
        int radius = 0;
        
        Double inputRadius = null;
        Object inputRadiusValue = param.get("inputRadius");
        
        if ((inputRadiusValue == null) || (inputRadiusValue == LuaNil.nil)) {
            throw new LuaError(100, "Error", "Parameter inputRadius required");
        } else {
            inputRadius = (Double)CommonUtil.Ч0427ЧЧ0427ЧЧ0427(inputRadiusValue, 1);
            
            if (inputRadius != null) {
                radius = inputRadius.intValue();
                
                if (radius != 1 && radius != 2) {
                    throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
                }
            } else {
                throw new LuaError(101, "Error", "Invalid parameter inputRadius");
            }
        }
        
        return VulkanFilters.erode(bitmap, radius);
    }
    
    /**
     * Applies the same 1-or-2 radius rule as dilate and erode. A non-numeric radius gets the
     * "Invalid value for parameter" message used by blurFilter rather than the shorter one used by
     * those two.
     */
    private Bitmap median(Bitmap bitmap, Map param) {
        int radius = 0;
        
        Double inputRadius = null;
        Object inputRadiusValue = param.get("inputRadius");
        
        if ((inputRadiusValue == null) || (inputRadiusValue == LuaNil.nil)) {
            throw new LuaError(100, "Error", "Parameter inputRadius required");
        } else {
            inputRadius = (Double)CommonUtil.Ч0427ЧЧ0427ЧЧ0427(inputRadiusValue, 1);
            
            if (inputRadius != null) {
                radius = inputRadius.intValue();
                
                if (radius != 1 && radius != 2) {
                    throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
                }
            } else {
                throw new LuaError(101, "Error", "Invalid value for parameter inputRadius");
            }
        }
        
        return VulkanFilters.median(bitmap, radius);
    }
    
    /**
     * Reads five 4-element vectors before calling VulkanFilters. They are read in R, G, B, A, bias
     * order, so the first missing or malformed one decides the error.
     */
    @SuppressWarnings("unchecked")
    private Bitmap colourMatrix(Bitmap bitmap, Map param) {
        float[] inputRVector = getVector(param, "inputRVector");
        float[] inputGVector = getVector(param, "inputGVector");
        float[] inputBVector = getVector(param, "inputBVector");
        float[] inputAVector = getVector(param, "inputAVector");
        float[] inputBiasVector = getVector(param, "inputBiasVector");
        
        return VulkanFilters.colourMatrix(bitmap, inputRVector, inputGVector, inputBVector, inputAVector, inputBiasVector);
    }
    
    /**
     * Requires a LuaTable whose list part holds at least four values. Only the first four are read
     * and any extra ones are ignored, so a table of 1, 0, 0, 0, 9 yields 1, 0, 0, 0. Each element
     * is converted through CommonUtil and cast to Double before narrowing to float.
     */
    private float[] getVector(Map param, String key) {
        float[] vector = null;
        
        Object vectorValue = param.get(key);
        
        if ((vectorValue == null) || (vectorValue == LuaNil.nil)) {
            throw new LuaError(100, "Error", "Parameter " + key + " required");
        } else if (vectorValue instanceof LuaTable) {
            Vector values = ((LuaTable)vectorValue).list;
            
            if (values.size() < 4) {
                throw new LuaError(100, "Error", "Insufficient values for parameter " + key);
            }
            
            vector = new float[4];
            
            for (int i = 0; i < 4; ++i) {
                vector[i] = ((Double)CommonUtil.Ч0427ЧЧ0427ЧЧ0427(values.get(i), 1)).floatValue();
            }
            
        } else {
            throw new LuaError(101, "Error", "Invalid value for paramter " + key);
        }
        
        return vector;
    }
    
    /**
     * Reads the per-channel lower and upper limits as two 4-element vectors, the minimum first. No
     * check is made here that a minimum does not exceed its maximum.
     */
    private Bitmap colourClamp(Bitmap bitmap, Map param) {
        float[] minComponents = getVector(param, "inputMinComponents");
        float[] maxComponents = getVector(param, "inputMaxComponents");
        
        return VulkanFilters.colourClamp(bitmap, minComponents, maxComponents);
    }
    
    private Bitmap invert(Bitmap bitmap) {
        // With these vectors each colour channel becomes 255 minus itself, so red 55 gives 200.
        // Alpha keeps its value, because its vector selects only alpha and its bias is 0.
        float[] inputRVector = new float[] {-1.0f,  0.0f,  0.0f, 0.0f};
        float[] inputGVector = new float[] { 0.0f, -1.0f,  0.0f, 0.0f};
        float[] inputBVector = new float[] { 0.0f,  0.0f, -1.0f, 0.0f};
        float[] inputAVector = new float[] { 0.0f,  0.0f,  0.0f, 1.0f};
        float[] inputBiasVector = new float[] { 255.0f, 255.0f, 255.0f, 0.0f };
        
        return VulkanFilters.colourMatrix(bitmap, inputRVector, inputGVector, inputBVector, inputAVector, inputBiasVector);
    }
    
    /**
     * The background image is read only for blend filters and passes the same checks as
     * inputImage. It is given to VulkanFilters.blend before the input image.
     */
    private Bitmap blendWithBackground(Bitmap bitmap, Map param, PorterDuff.Mode mode) {
        Bitmap inputBackgroundImage =  getBitmapInput(param, "inputBackgroundImage");
        
        return VulkanFilters.blend(inputBackgroundImage, bitmap, mode);
    }
    
    /**
     * Each colour channel becomes (R + G + B) / 3 and alpha is unchanged. For example, (100, 60,
     * 40) gives 67 in every channel, and (200, 200, 200) stays as it is.
     */
    private Bitmap grayscale(Bitmap bitmap) {
    	float[] inputRVector = new float[] { 1.0f / 3, 1.0f / 3, 1.0f / 3, 0.0f};
        float[] inputGVector = new float[] { 1.0f / 3, 1.0f / 3, 1.0f / 3, 0.0f};
        float[] inputBVector = new float[] { 1.0f / 3, 1.0f / 3, 1.0f / 3, 0.0f};
        float[] inputAVector = new float[] { 0.0f, 0.0f, 0.0f, 1.0f};
        float[] inputBiasVector = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
        
        return VulkanFilters.colourMatrix(bitmap, inputRVector, inputGVector, inputBVector, inputAVector, inputBiasVector);
    }
}
