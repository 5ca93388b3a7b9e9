package com.adobe.creativeapps.colorapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdkColor.ColorExtractRet;
import com.adobe.creativesdkColor.HarmonyEngine;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Colour extraction for the camera and image screens. The slow work (opening the camera, decoding
 * a still, extracting colours) runs on worker threads; results are posted to the given handler.
 */
public class ColorProfiler {

    public static final int MSG_PROFILE_RESULT = 3087;
    public static final int MSG_PICTURE_TAKEN = 3091;
    public static final int MSG_FREEZED_IMAGE = 3096;

    private static final String TAG = "ColorProfiler";

    public interface ICameraOpenCallback {
        void openCamera(int cameraId, boolean flash);
    }

    public static class ColorPick {
        public int r, g, b;
        // position in the profiled bitmap, in pixels
        public int x, y;
    }

    public static class ProfileResult {
        public ColorPick[] mPickedColors;
        public Bitmap mBitmap;
    }

    private final Handler mResultHandler;
    // One thread each, so profiling keeps its order and never holds up a camera open.
    private final ExecutorService mProfileWorker = newWorker("ColorProfiler-profile");
    private final ExecutorService mCameraWorker = newWorker("ColorProfiler-camera");

    public ColorProfiler(Handler resultHandler) {
        mResultHandler = resultHandler;
    }

    private static ExecutorService newWorker(final String name) {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        });
    }

    private void post(int what, Object obj) {
        Message msg = mResultHandler.obtainMessage(what);
        msg.obj = obj;
        mResultHandler.sendMessage(msg);
    }

    public void openCamera(final int cameraId, final boolean flashOn, final ICameraOpenCallback cb) {
        mCameraWorker.execute(new Runnable() {
            @Override
            public void run() {
                cb.openCamera(cameraId, flashOn);
            }
        });
    }

    public void turnOnFlash(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void turnOffnFlash(Camera camera) {
        setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF);
    }

    private static void setFlashMode(Camera camera, String mode) {
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(mode);
        camera.setParameters(params);
    }

    /**
     * Converts an NV21 frame to ARGB and applies the transform (rotation, mirroring).
     */
    public static Bitmap convertYUVFrameToBimap(byte[] nv21, int width, int height, Matrix transform) {
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int j = 0, yp = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = Math.max(0, (0xff & nv21[yp]) - 16);
                if ((i & 1) == 0) {
                    v = (0xff & nv21[uvp++]) - 128;
                    u = (0xff & nv21[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        // The pixels are moved here rather than by a matrix-drawn bitmap, which not every graphics
        // backend renders; right-angle rotations and mirrors map pixel centres one to one.
        RectF bounds = new RectF(0, 0, width, height);
        transform.mapRect(bounds);
        int dw = Math.round(bounds.width());
        int dh = Math.round(bounds.height());
        float[] m = new float[9];
        transform.getValues(m);
        int[] out = new int[dw * dh];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int x = (int) (m[0] * (i + 0.5f) + m[1] * (j + 0.5f) + m[2] - bounds.left);
                int y = (int) (m[3] * (i + 0.5f) + m[4] * (j + 0.5f) + m[5] - bounds.top);
                if (x >= 0 && x < dw && y >= 0 && y < dh) {
                    out[y * dw + x] = argb[j * width + i];
                }
            }
        }
        return Bitmap.createBitmap(out, dw, dh, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }

    /**
     * Extracts the colours of bmp for the mood (HarmonyEngine.Mood value) and posts a
     * ProfileResult whose mBitmap is bmp. The pixels are copied at once, so the caller may reuse or
     * recycle bmp once the result has arrived.
     */
    public void profileImageAsync(final Bitmap bmp, final int mood) {
        final int width = bmp.getWidth();
        final int height = bmp.getHeight();
        final ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        int[] argb = new int[width * height];
        bmp.getPixels(argb, 0, width, 0, 0, width, height);
        // The engine reads the bytes R, G, B, A (a bitmap's in-memory layout is not relied on).
        for (int c : argb) {
            pixels.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
        }
        pixels.rewind();

        mProfileWorker.execute(new Runnable() {
            @Override
            public void run() {
                ColorExtractRet ret = new ColorExtractRet();
                HarmonyEngine.ExtractColorFromImage(pixels, width, height, ret, mood);
                int count = ret.getCount();
                int[] coords = ret.getCoords();
                int[] colors = ret.getColor();

                ProfileResult result = new ProfileResult();
                result.mPickedColors = new ColorPick[count];
                for (int i = 0; i < count; i++) {
                    ColorPick pick = new ColorPick();
                    pick.x = coords[2 * i];
                    pick.y = coords[2 * i + 1];
                    pick.r = colors[3 * i];
                    pick.g = colors[3 * i + 1];
                    pick.b = colors[3 * i + 2];
                    result.mPickedColors[i] = pick;
                }
                result.mBitmap = bmp;
                post(MSG_PROFILE_RESULT, result);
            }
        });
    }

    public void sendFreezedImage(Bitmap bmp) {
        post(MSG_FREEZED_IMAGE, bmp);
    }

    /**
     * Takes a still and posts it at preview size, unrotated like the preview frames, so the
     * receiver can transform and crop it as it does a frame.
     */
    public void takePickture(Camera camera, final int previewWidth, final int previewHeight) {
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] jpeg, Camera cam) {
                mCameraWorker.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap still = decodeStill(jpeg, previewWidth, previewHeight);
                        if (still != null) {
                            post(MSG_PICTURE_TAKEN, still);
                        } else {
                            AdobeLogger.log(ColorApplication.LOG_LEVEL, TAG, "The camera gave no decodable picture");
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes the JPEG, crops it to the preview's aspect ratio (centred) and scales it to the
     * preview size.
     */
    private static Bitmap decodeStill(byte[] jpeg, int width, int height) {
        if (jpeg == null || jpeg.length == 0) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opts);
        if (decoded == null) {
            return null;
        }
        int dw = decoded.getWidth();
        int dh = decoded.getHeight();
        int cropW = dw;
        int cropH = dh;
        if ((long) dw * height > (long) dh * width) {
            cropW = Math.max(1, (int) ((long) dh * width / height));
        } else {
            cropH = Math.max(1, (int) ((long) dw * height / width));
        }
        Matrix scale = new Matrix();
        scale.setScale(width / (float) cropW, height / (float) cropH);
        Bitmap still = Bitmap.createBitmap(decoded, (dw - cropW) / 2, (dh - cropH) / 2, cropW, cropH, scale, true);
        if (still != decoded) {
            decoded.recycle();
        }
        return still;
    }
}
