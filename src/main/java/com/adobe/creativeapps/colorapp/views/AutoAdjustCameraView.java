package com.adobe.creativeapps.colorapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.ColorProfiler;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;

import java.io.IOException;

/**
 * Camera preview surface. It runs the preview at the camera's largest preview size, sizes itself
 * to that aspect ratio (as displayed, i.e. rotated), and keeps the latest preview frame so the
 * preview can be frozen into a bitmap.
 */
public class AutoAdjustCameraView extends SurfaceView implements SurfaceHolder.Callback {

    public interface ICameraPreview {
        void onPreviewSizeSet(int width, int height);
    }

    private static final String TAG = "AutoAdjustCameraView";

    private Camera mCamera;
    private int mCameraId = -1;
    private ICameraPreview mPreviewCallback;
    // preview size in the camera's own (sensor) orientation
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mDisplayOrientation = 90;
    private boolean mFrontFacing;
    private byte[] mLastFrame;
    private boolean mHasFrame;

    public AutoAdjustCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void startPreview(Camera camera, int cameraId, ICameraPreview cb) {
        mCamera = camera;
        mCameraId = cameraId;
        mPreviewCallback = cb;
        readCameraInfo(cameraId);

        Camera.Parameters params = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            if (best == null || size.width * size.height > best.width * best.height) {
                best = size;
            }
        }
        params.setPreviewSize(best.width, best.height);
        params.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(params);
        mPreviewWidth = best.width;
        mPreviewHeight = best.height;
        synchronized (this) {
            mHasFrame = false;
        }

        camera.setDisplayOrientation(mDisplayOrientation);
        setPreviewDisplay();
        if (cb != null) {
            cb.onPreviewSizeSet(mPreviewWidth, mPreviewHeight);
            keepFrames(camera, cb);
        }
        camera.startPreview();
        requestLayout();
    }

    /**
     * Starts the preview again on the given camera (after a freeze, or on a camera reopened while
     * the frozen picture was held), with the id and callback of the last startPreview.
     */
    public void restartPreview(Camera camera) {
        camera.stopPreview();
        startPreview(camera, mCameraId, mPreviewCallback);
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        mCamera = null;
        synchronized (this) {
            mHasFrame = false;
        }
    }

    /**
     * The part of the rotated picture this view shows. The view keeps the preview's aspect ratio,
     * so that is the whole rotated preview frame.
     */
    public RectF getCaptureRect() {
        return new RectF(0, 0, rotatedWidth(), rotatedHeight());
    }

    /**
     * Stops the preview and returns its last frame, as displayed, at this view's size. Black when
     * no frame has arrived yet.
     */
    public Bitmap getFreezedBimap() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        int w = Math.max(1, getWidth());
        int h = Math.max(1, getHeight());
        synchronized (this) {
            if (mHasFrame) {
                Matrix matrix = new Matrix();
                if (mFrontFacing) {
                    matrix.preScale(-1, 1);
                }
                matrix.postRotate(mDisplayOrientation);
                Bitmap frame = ColorProfiler.convertYUVFrameToBimap(mLastFrame, mPreviewWidth, mPreviewHeight, matrix);
                Bitmap scaled = Bitmap.createScaledBitmap(frame, w, h, true);
                if (scaled != frame) {
                    frame.recycle();
                }
                return scaled;
            }
        }
        Bitmap blank = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.BLACK);
        return blank;
    }

    private void readCameraInfo(int cameraId) {
        int degrees = 0;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        if (cameraId >= 0 && cameraId < Camera.getNumberOfCameras()) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            mFrontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            if (mFrontFacing) {
                mDisplayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
            } else {
                mDisplayOrientation = (info.orientation - degrees + 360) % 360;
            }
        } else {
            // No information about the camera: a back camera mounted for portrait use.
            mFrontFacing = false;
            mDisplayOrientation = (90 - degrees + 360) % 360;
        }
    }

    /**
     * The frames go to the callback's own frame handler; they pass through here first so the
     * latest one is kept for getFreezedBimap.
     */
    private void keepFrames(Camera camera, ICameraPreview cb) {
        if (!(cb instanceof Camera.PreviewCallback)) {
            return;
        }
        final Camera.PreviewCallback target = (Camera.PreviewCallback) cb;
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                synchronized (AutoAdjustCameraView.this) {
                    if (data != null) {
                        if (mLastFrame == null || mLastFrame.length != data.length) {
                            mLastFrame = new byte[data.length];
                        }
                        System.arraycopy(data, 0, mLastFrame, 0, data.length);
                        mHasFrame = true;
                    }
                }
                target.onPreviewFrame(data, cam);
            }
        });
    }

    private void setPreviewDisplay() {
        SurfaceHolder holder = getHolder();
        if (mCamera == null || holder.getSurface() == null || !holder.getSurface().isValid()) {
            // surfaceCreated sets it once the surface exists
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            AdobeLogger.log(ColorApplication.LOG_LEVEL, TAG, "Cannot show the camera preview", e);
        }
    }

    private boolean isRotated() {
        return mDisplayOrientation % 180 != 0;
    }

    private int rotatedWidth() {
        return isRotated() ? mPreviewHeight : mPreviewWidth;
    }

    private int rotatedHeight() {
        return isRotated() ? mPreviewWidth : mPreviewHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxW = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int maxH = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int pw = rotatedWidth();
        int ph = rotatedHeight();
        if (pw <= 0 || ph <= 0) {
            setMeasuredDimension(maxW, maxH);
            return;
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxW = pw;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxH = ph;
        }
        float scale = Math.min(maxW / (float) pw, maxH / (float) ph);
        setMeasuredDimension(Math.round(pw * scale), Math.round(ph * scale));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setPreviewDisplay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
