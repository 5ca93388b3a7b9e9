/*
 * Converts an SVG file into a PNG, runs image kernels from the preview_filters RenderScript script
 * over bitmaps, scales bitmaps, and writes PNG files. All methods are static and share no state.
 * convertToPng renders the parsed SVG at its view-box size and hands the bitmap to savePng, which
 * reports through either a boolean or a SuccessErrorCallBack. The three public filter methods each
 * select one kernel for getBitmapWithFilter. The Uri overload of getScaledBitmap reads the image
 * size first and then decodes with a power-of-two sample size.
 */
package com.adobe.creative.apps.shape.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

import com.adobe.creativeapps.shape.renderscript.ScriptC_preview_filters;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Selects which kernel of the preview_filters script getBitmapWithFilter runs; the switch
     * there has a case for each value.
     */
    private enum RS_FILTER {
        GREEN_TO_BLACK_EDGES,REMOVE_BACKGROUND,BLACK_TO_GREEN_EDGES
    }

    /**
     * Parse and read errors go to onError here; once rendering succeeds, savePng decides between
     * onSuccess and onError.
     */
    public static void convertToPng(String finalSvgFilePath, String finalPngFilePath, SuccessErrorCallBack successErrorCallBack) {
        try (FileInputStream svgStream = new FileInputStream(finalSvgFilePath)) {
            SVG createdSVG = SVG.getFromInputStream(svgStream);
            // The view-box floats are truncated by the int cast, so a 120.7 x 80.2 view box gives
            // a 120 x 80 bitmap.
            Bitmap renditon = Bitmap.createBitmap((int) createdSVG.getDocumentViewBox().width(), (int) createdSVG.getDocumentViewBox().height(), Bitmap.Config.ARGB_8888);
            Canvas renditionCanvas = new Canvas(renditon);
            createdSVG.renderToCanvas(renditionCanvas);
            savePng(finalPngFilePath, renditon, successErrorCallBack);
        } catch (SVGParseException | IOException e) {
            successErrorCallBack.onError();
        }
    }

    /**
     * Builds a fresh RenderScript context for each call and destroys it before returning, so every
     * filtered bitmap pays the full setup cost; the caller's bitmap is only read.
     */
    private static Bitmap getBitmapWithFilter(Context context, Bitmap inputBitmap, RS_FILTER type) {
        // The input allocation is built on this mutable copy rather than on the caller's bitmap.
        Bitmap opBitmap = inputBitmap.copy(inputBitmap.getConfig(),true);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig());

        RenderScript renderScript = RenderScript.create(context);
        Allocation aIn = Allocation.createFromBitmap(renderScript, opBitmap,
                Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // The output allocation takes the input's type, so it has the same size and element as the
        // input bitmap and outputBitmap.
        Allocation aOut = Allocation.createTyped(renderScript, aIn.getType());
        ScriptC_preview_filters processingScript = new ScriptC_preview_filters(renderScript);

        switch (type) {
            case GREEN_TO_BLACK_EDGES:
                processingScript.forEach_green_to_black_edges(aIn, aOut);
                break;
            case REMOVE_BACKGROUND:
                processingScript.forEach_remove_background(aIn, aOut);
                break;
            case BLACK_TO_GREEN_EDGES:
                processingScript.forEach_black_to_green_edges(aIn, aOut);
                break;
        }
        // The copy must happen before the allocations are destroyed below.
        aOut.copyTo(outputBitmap);
        // The context, its allocations and the script hold native resources, released per call.
        aIn.destroy();
        aOut.destroy();
        processingScript.destroy();
        renderScript.destroy();
        return outputBitmap;
    }

    public static Bitmap getGreenLinesFromBlack(Context context, Bitmap inputBitmap) {
        return getBitmapWithFilter(context,inputBitmap, RS_FILTER.BLACK_TO_GREEN_EDGES);
    }

    public static Bitmap getBlackLinesFromGreen(Context context, Bitmap inputBitmap) {
        return getBitmapWithFilter(context,inputBitmap, RS_FILTER.GREEN_TO_BLACK_EDGES);
    }

    public static Bitmap getBackgroundRemoved(Context context, Bitmap inputBitmap) {
        return getBitmapWithFilter(context,inputBitmap, RS_FILTER.REMOVE_BACKGROUND);
    }

    /**
     * The output is always ARGB_8888 with sides truncated from the scaled size: 1000 x 750 at
     * 0.333 gives 333 x 249, because 249.75 becomes 249. A ratio small enough to give a zero side
     * makes createBitmap throw.
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, float scaleRatio) {
        Bitmap scaledBitmap = Bitmap.createBitmap((int) (bitmap.getWidth() *  scaleRatio), (int) (bitmap.getHeight() *  scaleRatio), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        Matrix matrix = new Matrix();
        // The matrix scales the source by the same ratio, so it fills the smaller canvas;
        // filtering smooths the pixels as they are resampled.
        matrix.preScale(scaleRatio, scaleRatio);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, matrix, paint);
        return scaledBitmap;
    }

    /**
     * Doubles the sample size until both decoded sides fit the request. For 4000 x 3000 with a
     * 1000 x 1000 request, the width gives 4000, then 2000, then 1000, which is no longer above
     * 1000, so the result is 4. An image that already fits gives 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            while ((height / inSampleSize) > reqHeight
                    || (width / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Takes requiredDimensions.first as the width and requiredDimensions.second as the height.
     * Returns null for a null Uri, on an IOException, or when decoding fails. The result is only
     * subsampled, so it usually does not match the request exactly.
     */
    public static Bitmap getScaledBitmap(Uri filePath, Context context, Pair<Integer, Integer> requiredDimensions) {
        if (filePath == null) {
            return null;
        }
        Bitmap originalBitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // In this first pass only outWidth and outHeight are filled in and no pixels are
            // allocated.
            options.inJustDecodeBounds = true;
            InputStream boundsStream = context.getContentResolver().openInputStream(filePath);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();
            options.inSampleSize = calculateInSampleSize(options, requiredDimensions.first, requiredDimensions.second);
            options.inJustDecodeBounds = false;
            // The first stream has already been consumed, so a second stream is opened for the
            // real decode.
            InputStream decodeStream = context.getContentResolver().openInputStream(filePath);
            originalBitmap = BitmapFactory.decodeStream(decodeStream, null, options);
            decodeStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return originalBitmap;
    }

    /**
     * Turns the boolean result into exactly one callback.
     */
    public static void savePng(String filePath, Bitmap bitmap, SuccessErrorCallBack successErrorCallBack) {
        if (savePng(filePath, bitmap)) {
            successErrorCallBack.onSuccess();
        } else {
            successErrorCallBack.onError();
        }
    }

    /**
     * Returns the result of compress, or false if the file cannot be opened.
     */
    public static boolean savePng(String filePath, Bitmap bitmap) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(filePath);
            // PNG is lossless, so the quality value 100 does not change the output. A failed
            // compression or write reports false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if(fileOutputStream!=null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
