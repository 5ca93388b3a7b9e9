/*
 * Runs a live camera screen that samples the preview, has a ColorProfiler pick colors from it, and
 * lets the user freeze or capture a frame before handing the colors to the theme edit or theme
 * info screens. Camera opening, profiling and picture taking go through ColorProfiler or
 * openCamera and come back as messages on a main-looper Handler. handleMessage routes those
 * messages to onCameraOpen, processProfilerResult, processClickedPicture and
 * processFreezedPicture. A CaptureState field, guarded by the activity's monitor, decides which
 * callbacks act and which discard their input, and the goTo methods move it only from listed
 * states. A single NV21 buffer is given to the camera: it is returned at once for skipped frames
 * and only after the profiler answers for profiled ones. onPause releases the camera and onResume
 * reopens it, keeping a frozen picture on screen through the hold states.
 */
package com.adobe.creativeapps.colorapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adobe.creativeapps.colorapp.ColorApplication;
import com.adobe.creativeapps.colorapp.ColorProfiler;
import com.adobe.creativeapps.colorapp.R;
import com.adobe.creativeapps.colorapp.analytics.AppAnalytics;
import com.adobe.creativeapps.colorapp.views.AutoAdjustCameraView;
import com.adobe.creativeapps.colorapp.views.ColorSelectionCameraLayout;
import com.adobe.creativeapps.colorapp.views.ColorSelectionOverlayView;
import com.adobe.creativeapps.colorapp.views.ColorThemeView;
import com.adobe.creativesdk.foundation.internal.utils.logging.AdobeLogger;
import com.adobe.creativesdkColor.HarmonyEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own preview-size listener, preview-frame callback, handler callback, sensor
 * listener, overlay observer and camera-open callback, so all of them share the fields below and
 * most of them synchronize on this instance.
 */
public class CameraCaptureActivity extends Activity
        implements AutoAdjustCameraView.ICameraPreview, Camera.PreviewCallback, Handler.Callback, SensorEventListener,
        Observer, ColorProfiler.ICameraOpenCallback {

    /**
     * Id of the camera in use, or -1 before any camera has opened; onCameraOpen sets it and
     * onResume uses it to reopen a camera with the same facing.
     */
    private int m_CurrentCamId = -1;
    private Camera m_currentCam;
    private ColorSelectionCameraLayout m_SurfaceView;

    private AutoAdjustCameraView mCameraView;
    private ColorSelectionOverlayView m_overlay;
    private ColorThemeView mColorThemeView;
    private ImageView m_GoToFrontCam;
    private ImageView m_GoToBackCam;
    private ImageView m_TurnOffFlash;
    private ImageView m_TurnOnFlash;
    private ImageView m_CacelButton;
    private ImageView m_CameraButton;
    private ImageView m_DoneCaptureButton;
    private ImageView m_overlayImageView;
    private boolean m_FlashOn = false;
    private boolean mSkipProfiledResult = false;

    /**
     * Applied to every preview frame and captured picture: a 90-degree rotation for the back
     * camera, and a horizontal mirror followed by that rotation for the front camera.
     */
    private Matrix m_PreviewMatrix = new Matrix();
    private long m_LastSensorTime;

    private ColorProfiler mColorProf;

    private Handler mMainHandler;

    /**
     * Limit on the squared change of the accelerometer vector between samples, compared in
     * onSensorChanged.
     */
    private static float MOVE_THRESHOLD = (float) 0.1;
    private float m_LastX;
    private float m_LastY;
    private float m_LastZ;

    /**
     * Time the last frame was sent for profiling; onPreviewFrame skips frames until
     * FRAME_CATCHUP_DELAY has passed since then.
     */
    private long m_timeoflastpreviewresult;

    private final long FRAME_CATCHUP_DELAY = 1000; //1 sec

    /**
     * Mood passed to the profiler; with CUSTOM no frames are profiled and the markers are not
     * moved.
     */
    private HarmonyEngine.Mood m_CurrentCaptureMood = HarmonyEngine.Mood.DEFAULT;

    private int m_CameraPreviewWidth;
    private int m_CameraPreviewHeight;

    private SensorManager mSensorManager;
    private Sensor mSensor;

    int m_overlayImageViewHeight;
    int m_overlayImageViewWidth;

    /**
     * The one preview callback buffer, sized in onPreviewSizeSet; while it is out with the
     * profiler the camera has no buffer to fill.
     */
    byte[] m_cameraBuffer;

    /**
     * Full-size picture and lens crop now on screen; each is recycled only when a newer one
     * replaces it.
     */
    private Bitmap m_TakePictureResult = null;
    private Bitmap m_LensBimtpaFromResult = null;

    /**
     * Visible camera area in overlay image coordinates, cached on each layout pass; profiled
     * frames are cut from it.
     */
    private Rect m_previewImage_ClipRect = new Rect();

    /**
     * Inset taken on each side of the clip rect before profiling, and added back when marker
     * positions are mapped.
     */
    private int m_selectionMargin;

    private Timer m_MessageTimer = null;

    /**
     * Becomes true on the first profiler result after a camera open, so the capture button acts
     * only once a profiled frame has come back.
     */
    private Boolean m_readyfortakePicture = false;

    /**
     * Screen states. The Hold states keep a frozen picture visible across onPause and onResume;
     * the Cam_Clicked states cover a full picture capture.
     */
    private enum CaptureState {
        k_Start_State,
        k_Waiting_For_Camera_Open,
        k_Live_Cam_Preview,
        k_Cam_Freezed,
        k_Freezed_Pic_Processed,
        k_Freezed_Pic_Proccesed_Hold,
        k_Waiting_For_Camera_Open_Hold,
        k_Camera_Opened_after_hold,
        k_Cam_Clicked,
        k_Cam_Clicked_Pic_Processed
    }

    /**
     * Camera most recently opened by openCamera; onCameraOpen adopts a camera only if it matches
     * this, and onPause releases it if it was not adopted.
     */
    private Camera m_lastOpenedCaminBG;
    CaptureState m_Capture_State = CaptureState.k_Start_State;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera_capture);
        m_SurfaceView = (ColorSelectionCameraLayout) findViewById(R.id.cam_preview);
        // Centers the preview layout at its natural size within its parent.
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_SurfaceView.setLayoutParams(layout);
        mCameraView = m_SurfaceView.getCameraView();
        m_overlay = m_SurfaceView.getControlOverlay();
        m_overlayImageView = m_SurfaceView.getImageOverlay();
        // The image overlay stays hidden until a frozen or captured picture is shown on it.
        m_overlayImageView.setVisibility(View.INVISIBLE);

        m_GoToFrontCam = (ImageView) findViewById(R.id.go_to_front_cam);
        m_GoToFrontCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToFrontCam();
            }
        });

        m_GoToBackCam = (ImageView) findViewById(R.id.go_to_back_cam);
        m_GoToBackCam.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeToBackCam();
            }
        });

        m_TurnOffFlash = (ImageView) findViewById(R.id.turn_off_flash);
        m_TurnOffFlash.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                turnOffFlash();
            }
        });

        m_TurnOnFlash = (ImageView) findViewById(R.id.turn_on_flash);
        m_TurnOnFlash.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                turnOnFlash();
            }
        });

        m_CacelButton = (ImageView) findViewById(R.id.Action_Cancel);
        m_CacelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToThemeListActivity();
            }
        });

        // Messages posted by ColorProfiler and by openCamera arrive on the main looper and go to
        // handleMessage.
        mMainHandler = new Handler(Looper.getMainLooper(), this);
        mColorProf = new ColorProfiler(mMainHandler);
        m_overlay.addObserver(this);

        m_Capture_State = CaptureState.k_Start_State;

        mColorThemeView = (ColorThemeView) findViewById(R.id.color_theme_palette_show);
        int[] defColors = new int[5];
        // Starts with five zero-valued swatches; updateMarkers later fills them by index.
        mColorThemeView.addColorViewsWithColors(defColors, true);
        // The theme view and overlay observe each other, so a selection change in one reaches the
        // other; the activity itself observes the overlay for taps and marker drags.
        mColorThemeView.addObserver(m_overlay);
        m_overlay.addObserver(mColorThemeView);

        View ruleButton = findViewById(R.id.Action_Mood_Camera);

        ruleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                addExtractedColors();
            }
        });

        m_DoneCaptureButton = (ImageView) findViewById(R.id.Action_Done);
        m_DoneCaptureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                synchronized (this) {
                    // Done acts only while a frozen picture is on screen, either just processed or
                    // kept through a pause and reopen, and passes no image path.
                    if (m_Capture_State == CaptureState.k_Freezed_Pic_Processed ||
                            m_Capture_State == CaptureState.k_Camera_Opened_after_hold) {
                        saveExtractedColors(null);
                    }
                }
            }
        });

        m_CameraButton = (ImageView) findViewById(R.id.Action_Camera);
        m_CameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                synchronized (this) {
                    // Capture needs a live preview and at least one profiler result since the
                    // camera opened.
                    if (m_Capture_State == CaptureState.k_Live_Cam_Preview &&
                            m_readyfortakePicture) {
                        goToClickedState();
                    }
                }
            }
        });

        ViewTreeObserver viewTreeObserver = m_SurfaceView.getViewTreeObserver();
        // Runs after each layout pass, so the sizes read by onPreviewFrame when it scales and
        // clips frames follow the current layout.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The activity's lock, which onPreviewFrame holds while it reads these values.
                synchronized (CameraCaptureActivity.this) {
                    m_overlayImageViewWidth = m_overlayImageView.getWidth();
                    m_overlayImageViewHeight = m_overlayImageView.getHeight();
                    Rect visiblearea = m_SurfaceView.getVisibleCameraRect();
                    m_previewImage_ClipRect.set(visiblearea.left, visiblearea.top, visiblearea.right, visiblearea.bottom);
                }
            }
        });

        // Read once; the same margin clips frames in onPreviewFrame and offsets markers in
        // updateMarkers.
        m_selectionMargin = m_overlay.getSelectionMargin();

        // Enlarges the cancel button's touch area by a dimension resource on every side.
        int extr = getResources().getDimensionPixelSize(R.dimen.camera_cancel_hitExtr);
        installExpandedTouchArea(m_CacelButton, extr);

    }

    /**
     * Opens the camera with the given id and sets its flash to torch or off from the flash
     * argument, then posts the camera and id as message 3089 so onCameraOpen runs on the main
     * looper. Recording the camera in m_lastOpenedCaminBG lets onCameraOpen and onPause tell the
     * latest open from earlier ones.
     */
    @Override
    public synchronized void openCamera(int camId, boolean flash) {
        Camera newCam = null;
        try {

            AdobeLogger.log(ColorApplication.LOG_LEVEL, "Color", "Opening camera" + camId);

            newCam = Camera.open(camId);

            // The torch is applied while opening, so the chosen flash state carries across camera
            // switches and reopenings. A camera with no flash lists no flash modes (null).
            final List<String> flashModes = newCam.getParameters().getSupportedFlashModes();
            final boolean torchAvailable =
                    flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);

            Camera.Parameters parms;
            parms = newCam.getParameters();
            if (flash && torchAvailable) {
                parms.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                parms.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            newCam.setParameters(parms);
        } catch (RuntimeException ex) {
            // If Camera.open fails, newCam stays null and the message below is still sent;
            // onCameraOpen then sets a null current camera and the state stays waiting.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessae(R.string.camera_connection_failure);
                }
            });
        }

        Message msgToUI = mMainHandler.obtainMessage(3089);
        msgToUI.obj = newCam;
        msgToUI.arg1 = camId;
        m_lastOpenedCaminBG = newCam;
        mMainHandler.sendMessage(msgToUI);
    }

    /**
     * Grows the view's hit rectangle by expandSize pixels on each side and installs it as a
     * TouchDelegate on the parent, replacing any delegate the parent had. The work is posted to
     * the parent so getHitRect runs after layout; with a non-View parent nothing happens. Example:
     * a hit rect from (100,100) to (148,148) with expandSize 12 becomes (88,88) to (160,160).
     */
    private void installExpandedTouchArea(final View viewToInstall, final int expandSize) {
        Class<View> c = View.class;

        View parent = null;
        final View f_backBtnView = viewToInstall;
        final int size = expandSize;
        if (c.isInstance(f_backBtnView.getParent())) {
            parent = (View) f_backBtnView.getParent();
        }

        if (parent != null) {
            parent.post(new Runnable() {
                public void run() {
                    Rect backBtnArea = new Rect();
                    f_backBtnView.getHitRect(backBtnArea);
                    backBtnArea.left -= size;
                    backBtnArea.right += size;
                    backBtnArea.top -= size;
                    backBtnArea.bottom += size;
                    TouchDelegate backbtnHitExpander = new TouchDelegate(backBtnArea, f_backBtnView);
                    if (View.class.isInstance(f_backBtnView.getParent())) {
                        ((View) f_backBtnView.getParent()).setTouchDelegate(backbtnHitExpander);
                    }
                }
            });
        }
    }

    /**
     * Starts the theme list as the root of a new task, clearing this activity and the rest of the
     * task.
     */
    private void goToThemeListActivity() {
        Intent prevInte = new Intent(CameraCaptureActivity.this, ThemeListActivity.class);
        prevInte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(prevInte);
    }

    /**
     * Back goes to the theme list the same way as the cancel button.
     */
    @Override
    public void onBackPressed() {
        goToThemeListActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppAnalytics.trackViewLoadEvent(getLocalClassName().replace("activity.", ""));

        // From the start state, reopens a camera with the facing used before, defaulting to the
        // back camera when none has opened yet. From the hold state, reopens the same camera while
        // the frozen picture stays up; onCameraOpen then moves to k_Camera_Opened_after_hold.
        synchronized (this) {
            if (m_Capture_State == CaptureState.k_Start_State) {
                if (m_CurrentCamId == -1) {
                    changeToBackCam();
                } else if (m_CurrentCamId == getFrontCamera()) {
                    changeToFrontCam();
                } else if (m_CurrentCamId == getBackCamera()) {
                    changeToBackCam();
                }
            } else if (m_Capture_State == CaptureState.k_Freezed_Pic_Proccesed_Hold) {
                // With no earlier camera id nothing is opened, but the state still moves to
                // waiting.
                if (m_CurrentCamId != -1)
                    mColorProf.openCamera(m_CurrentCamId, m_FlashOn, this);
                m_Capture_State = CaptureState.k_Waiting_For_Camera_Open_Hold;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        synchronized (this) {
            // A processed frozen picture becomes the hold state so onResume can restore it. A
            // camera opened but not yet adopted is released and its pending open message dropped.
            // Every other state returns to the start state.
            if (m_Capture_State == CaptureState.k_Freezed_Pic_Processed ||
                    m_Capture_State == CaptureState.k_Camera_Opened_after_hold) {
                m_Capture_State = CaptureState.k_Freezed_Pic_Proccesed_Hold;
            } else if (m_Capture_State == CaptureState.k_Waiting_For_Camera_Open
                    || m_Capture_State == CaptureState.k_Waiting_For_Camera_Open_Hold) {
                if (m_lastOpenedCaminBG != null) {
                    if (m_lastOpenedCaminBG != m_currentCam) {
                        m_lastOpenedCaminBG.release();
                        m_lastOpenedCaminBG = null;
                    }
                }
                mMainHandler.removeMessages(3089);
                m_Capture_State = CaptureState.k_Start_State;
            } else {
                m_Capture_State = CaptureState.k_Start_State;
            }
            // The current camera is released on every pause; onResume opens a new one.
            stopCurrentPreview();
        }
    }

    /**
     * Starts ThemeInfoActivity with the swatch colors in a bundle stored under
     * ThemeToCreate_ColorValues. The image path is added only when non-null, so the empty string
     * from processClickedPicture is passed while a failed save (null) is left out.
     */
    private void saveExtractedColors(String localPath) {
        Intent addTheme = new Intent(this, ThemeInfoActivity.class);
        Bundle b = new Bundle();
        b.putInt("colorNum", 5);
        int[] res = mColorThemeView.getColors();
        b.putIntArray("ColorArray", res);
        if (localPath != null) {
            b.putString("localImageSourcePath", localPath);
        }
        b.putString("defaultThemeName", "");
        addTheme.putExtra("ThemeToCreate_ColorValues", b);
        startActivity(addTheme);
    }


    /**
     * Opens ColorThemeEditActivity in add mode with each swatch as its own extra, e.g. color0
     * through color4 for five swatches, plus base index 2 and selected index 0, using a
     * slide-in-from-top transition.
     */
    private void addExtractedColors() {
        Intent addIn = new Intent(this, ColorThemeEditActivity.class);
        Bundle b = new Bundle();
        int[] res = mColorThemeView.getColors();
        b.putInt("colorNum", res.length);
        for (int i = 0; i < res.length; i++) {
            b.putInt("color" + i, res[i]);
        }
        b.putInt("baseIndex", 2);
        b.putInt("selectedIndex", 0);
        b.putString("mode", "add");
        addIn.putExtras(b);
        startActivity(addIn);
        overridePendingTransition(R.anim.top_slide_in, R.anim.no_animation);
    }

    /**
     * Returns the lowest camera id facing back, or -1 when the device has none.
     */
    private int getBackCamera() {
        int nCams = Camera.getNumberOfCameras();
        int ret = -1;
        for (int i = 0; i < nCams; ++i) {
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, camInfo);
            if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Same scan as getBackCamera for the front-facing camera; -1 if absent, which changeToFrontCam
     * passes to the profiler as is.
     */
    private int getFrontCamera() {
        int nCams = Camera.getNumberOfCameras();
        int ret = -1;
        for (int i = 0; i < nCams; ++i) {
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, camInfo);
            if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Copies each picked color into the swatch of the same index and moves the overlay markers.
     * Picked coordinates are pixels in the profiled bitmap, which onPreviewFrame cut from the clip
     * rect inset by m_selectionMargin; adding the margin back and dividing by the padded size
     * gives a 0..1 fraction of the clip rect. Example: width 300, margin 20, x 140 gives 160/340,
     * about 0.47.
     */
    public void updateMarkers(final ColorProfiler.ProfileResult result, boolean dontanimate) {
        ArrayList<PointF> points = new ArrayList<PointF>();
        int[] colors = new int[result.mPickedColors.length];
        float w = result.mBitmap.getWidth();
        float h = result.mBitmap.getHeight();

        for (int i = 0; i < result.mPickedColors.length; i++) {
            colors[i] = (Color.rgb(result.mPickedColors[i].r,
                    result.mPickedColors[i].g, result.mPickedColors[i].b));
            float x = (result.mPickedColors[i].x + m_selectionMargin) / (w + 2 * m_selectionMargin);
            float y = (result.mPickedColors[i].y + m_selectionMargin) / (h + 2 * m_selectionMargin);
            points.add(new PointF(x, y));
            mColorThemeView.updateColor(i, colors[i]);
        }
        m_overlay.updateColorMarkers(points, colors, dontanimate);
    }

    /**
     * The torch counts as supported when the current camera lists FLASH_MODE_TORCH; a null list
     * means no flash. Needs a non-null m_currentCam.
     */
    private boolean isTorchSupported() {
        List<String> flashModes =
                m_currentCam.getParameters().getSupportedFlashModes();
        return (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH));
    }

    /**
     * Acts only in live preview, with a torch, and when the flag is off; m_FlashOn also sets the
     * flash mode for each later openCamera.
     */
    private synchronized void turnOnFlash() {
        if (m_Capture_State == CaptureState.k_Live_Cam_Preview &&
                isTorchSupported() && !m_FlashOn) {
            m_TurnOnFlash.setVisibility(View.GONE);
            m_TurnOffFlash.setVisibility(View.VISIBLE);
            mColorProf.turnOnFlash(m_currentCam);
            m_FlashOn = true;
        }
    }

    private synchronized void turnOffFlash() {
        if (m_Capture_State == CaptureState.k_Live_Cam_Preview &&
                isTorchSupported() && m_FlashOn) {
            m_TurnOnFlash.setVisibility(View.VISIBLE);
            m_TurnOffFlash.setVisibility(View.GONE);
            mColorProf.turnOffnFlash(m_currentCam);
            m_FlashOn = false;
        }

    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to a file under the public Pictures directory,
     * asks the media scanner to index it, and returns its file URI string. createTempFile adds a
     * unique part after the timestamp prefix, so two saves in the same second get different names.
     * Any exception while creating or writing the file yields null.
     */
    private String saveImageToDisk(final Bitmap bitmapToSave) {
        String imagepath = null;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +
                    File.separator + getString(R.string.caputred_Image_Dir);

            File outputDir = new File(path);
            outputDir.mkdirs();

            File image = File.createTempFile(imageFileName, ".jpg", outputDir);

            OutputStream stream = new FileOutputStream(image);
            bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();
            imagepath = Uri.fromFile(image).toString();
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(image);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            // imagepath = null; no need to set again.
        }
        return imagepath;
    }

    /**
     * Handles the full picture sent as MSG_PICTURE_TAKEN. Outside k_Cam_Clicked the bitmap is only
     * recycled. Otherwise it is rotated with the preview matrix, cropped to the camera view's
     * capture rect and scaled to the overlay image size, and the visible lens area is cut from the
     * result; each intermediate bitmap is recycled once the next one exists.
     */
    private synchronized void processClickedPicture(final Bitmap bmp) {

        if (m_Capture_State == CaptureState.k_Cam_Clicked) {
            Bitmap rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m_PreviewMatrix, false);
            bmp.recycle();
            RectF captureRect = mCameraView.getCaptureRect();

            Bitmap croppedbBm = Bitmap.createBitmap(rotatedBmp, (int) captureRect.left,
                    (int) captureRect.top, (int) captureRect.width(), (int) captureRect.height());
            rotatedBmp.recycle();


            int iH = m_overlayImageView.getHeight();
            int iW = m_overlayImageView.getWidth();
            Bitmap finalBmp = Bitmap.createScaledBitmap(croppedbBm, iW, iH, false);
            croppedbBm.recycle();

            Rect visiblearea = m_SurfaceView.getVisibleCameraRect();

            //create bitmap of what's within the bounds of the lens view
            Bitmap lensBitmap = Bitmap.createBitmap(finalBmp, visiblearea.left, visiblearea.top, visiblearea.width(), visiblearea.height());
            //put bitmap of entire preview in the image overlay
            m_overlayImageView.setImageBitmap(finalBmp);
            m_overlayImageView.setVisibility(View.VISIBLE);

            // The new bitmaps go into the views before the old ones are recycled, so a view never
            // holds a recycled bitmap.
            if (m_TakePictureResult != null) {
                m_TakePictureResult.recycle();
            }

            m_overlay.setColorLenseBitmap(lensBitmap);

            if (m_LensBimtpaFromResult != null) {
                m_LensBimtpaFromResult.recycle();
            }

            m_TakePictureResult = finalBmp;
            m_LensBimtpaFromResult = lensBitmap;

            m_DoneCaptureButton.setVisibility(View.VISIBLE);

            m_Capture_State = CaptureState.k_Cam_Clicked_Pic_Processed;
            String imagepath = "";
            // Only the lens crop is saved to the gallery; with saving off the path stays an empty
            // string.
            if (ColorApplication.isSaveToGalleryEnabled()) {
                imagepath = saveImageToDisk(lensBitmap);
            }
            // Goes straight to ThemeInfoActivity with the current swatch colors.
            saveExtractedColors(imagepath);
        } else {
            bmp.recycle();
        }
    }


    /**
     * Shows a frozen frame: the bitmap itself becomes the overlay image, and the lens bitmap is
     * its visible area. Acts only in k_Cam_Freezed; in any other state the bitmap is recycled,
     * which discards a late MSG_FREEZED_IMAGE.
     */
    private synchronized void processFreezedPicture(final Bitmap bmp) {

        if (m_Capture_State == CaptureState.k_Cam_Freezed) {
            Bitmap finalBmp = bmp;

            Rect visiblearea = m_SurfaceView.getVisibleCameraRect();

            Bitmap lensBitmap = Bitmap.createBitmap(finalBmp, visiblearea.left,
                    visiblearea.top, visiblearea.width(), visiblearea.height());

            m_overlayImageView.setImageBitmap(finalBmp);
            m_overlayImageView.setVisibility(View.VISIBLE);

            if (m_TakePictureResult != null) {
                m_TakePictureResult.recycle();
            }

            m_overlay.setColorLenseBitmap(lensBitmap);

            if (m_LensBimtpaFromResult != null) {
                m_LensBimtpaFromResult.recycle();
            }

            m_TakePictureResult = finalBmp;
            m_LensBimtpaFromResult = lensBitmap;
            m_DoneCaptureButton.setVisibility(View.VISIBLE);

            m_Capture_State = CaptureState.k_Freezed_Pic_Processed;
            // Shows the camera_preview_unfreez message for the next 5 seconds.
            showMessae(R.string.camera_preview_unfreez);
        } else {
            bmp.recycle();
        }
    }

    /**
     * Handles MSG_PROFILE_RESULT. Markers move only in live preview and not in CUSTOM mood. In
     * every state the result bitmap is recycled and the single camera buffer is handed back.
     */
    private void processProfilerResult(final ColorProfiler.ProfileResult res) {
        //so we know that the preview has new pixels in it
        synchronized (this) {
            if (m_Capture_State == CaptureState.k_Live_Cam_Preview) {
                m_readyfortakePicture = true;
                if (m_CurrentCaptureMood != HarmonyEngine.Mood.CUSTOM) {
                    updateMarkers(res, false);
                }
            }
            if (res != null)
                res.mBitmap.recycle();

            synchronized (this) {
                if (m_currentCam != null) {
                    // The camera delivers no more frames until this, since the only buffer was
                    // held while the frame was profiled.
                    m_currentCam.addCallbackBuffer(m_cameraBuffer);
                }
            }
            System.gc();

        }
    }

    /**
     * Samples the accelerometer at most every 100 ms and compares the squared distance between the
     * new and stored vectors with MOVE_THRESHOLD. Example: a change of 0.2 on one axis gives 0.04,
     * under 0.1, so mSkipProfiledResult becomes true and the stored vector stays; a change of 0.4
     * gives 0.16, clears the flag and stores the new vector. Because the stored vector changes
     * only on a move, slow drift adds up until it passes the limit.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor mySensor = event.sensor;

        if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            long curTime = System.currentTimeMillis();

            if ((curTime - m_LastSensorTime) > 100) {
                m_LastSensorTime = curTime;
                float diff = ((x - m_LastX) * (x - m_LastX)
                        + (y - m_LastY) * (y - m_LastY)
                        + (z - m_LastZ) * (z - m_LastZ));

                if (diff > MOVE_THRESHOLD) {
                    mSkipProfiledResult = false;
                    m_LastX = x;
                    m_LastY = y;
                    m_LastZ = z;
                } else {
                    mSkipProfiledResult = true;
                }

            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Routes each message on the main handler: 3089 from openCamera, and the profile, picture and
     * frozen-image results from ColorProfiler. Returns false in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = false;
        if (msg.what == 3089) {
            onCameraOpen((Camera) msg.obj, msg.arg1);
        } else if (msg.what == ColorProfiler.MSG_PROFILE_RESULT) {
            ColorProfiler.ProfileResult res = (ColorProfiler.ProfileResult) msg.obj;
            processProfilerResult(res);
        } else if (msg.what == ColorProfiler.MSG_PICTURE_TAKEN) {
            processClickedPicture((Bitmap) msg.obj);
        } else if (msg.what == ColorProfiler.MSG_FREEZED_IMAGE) {
            processFreezedPicture((Bitmap) msg.obj);
        }
        return ret;
    }

    /**
     * Called with the chosen preview size; requires NV21 frames and throws otherwise. Sizes the
     * single callback buffer as width times height times bits per pixel over 8, e.g. 640 × 480 ×
     * 12 / 8 = 460800 bytes, and queues it, so frames arrive only while that buffer is queued.
     */
    @Override
    public synchronized void onPreviewSizeSet(int width, int height) {
        Camera.Parameters parameters;

        parameters = m_currentCam.getParameters();
        List<Integer> formats = parameters.getSupportedPreviewFormats();
        int imageFormat = parameters.getPreviewFormat();
        if (imageFormat != ImageFormat.NV21) {
            String status = "Bad reported image format, wanted NV21 (17) got " + imageFormat;
            throw new UnsupportedOperationException(status);
        }

        m_CameraPreviewWidth = width;
        m_CameraPreviewHeight = height;

        int bufferSize = m_CameraPreviewWidth * m_CameraPreviewHeight *
                ImageFormat.getBitsPerPixel(imageFormat) / 8;

        m_cameraBuffer = new byte[bufferSize];
        m_currentCam.setPreviewCallbackWithBuffer(this);
        m_currentCam.addCallbackBuffer(m_cameraBuffer);
    }

    /**
     * Runs on the main looper for each open. A camera other than the latest from openCamera is
     * ignored. The latest becomes current; if the state allows live preview, the camera view
     * starts it, otherwise a reopen from the hold state only records k_Camera_Opened_after_hold
     * and keeps the frozen picture. m_readyfortakePicture is cleared first, so capture waits for a
     * new profiler result.
     */
    private synchronized void onCameraOpen(final Camera newCam, int camid) {

        m_readyfortakePicture = false;
        if (m_lastOpenedCaminBG == newCam) {
            m_currentCam = newCam;
            m_CurrentCamId = camid;


            if (m_currentCam != null) {
                if (tryforPreviewState(false)) {
                    mCameraView.startPreview(m_currentCam, camid, this);
                } else if (m_Capture_State == CaptureState.k_Waiting_For_Camera_Open_Hold) {
                    m_Capture_State = CaptureState.k_Camera_Opened_after_hold;
                }
            }
        }

    }

    /**
     * In live preview, profiles at most one frame per FRAME_CATCHUP_DELAY and none in CUSTOM mood;
     * other frames go straight back to the camera. A profiled frame is converted from YUV with the
     * preview matrix, scaled to the overlay image size and cut to the clip rect inset by the
     * margin, and its buffer returns only with the result. Example: a 600×800 clip rect with
     * margin 20 yields a 560×760 bitmap at left+20, top+20.
     */
    @Override
    public synchronized void onPreviewFrame(final byte[] data, final Camera camera) {
        if (m_Capture_State == CaptureState.k_Live_Cam_Preview) {
            boolean sendForProfile = true;
            long currentTime = System.currentTimeMillis();
            if (sendForProfile) {
                if ((currentTime - m_timeoflastpreviewresult) < FRAME_CATCHUP_DELAY) {
                    sendForProfile = false;
                }
            }
            if (sendForProfile && m_CurrentCaptureMood != HarmonyEngine.Mood.CUSTOM) {

                AdobeLogger.log(ColorApplication.LOG_LEVEL, "Color", "Processing frame");
                Bitmap previewBm = ColorProfiler.convertYUVFrameToBimap(data, m_CameraPreviewWidth,
                        m_CameraPreviewHeight, m_PreviewMatrix);
                Bitmap finalBmp;
                finalBmp = Bitmap.createScaledBitmap(previewBm, m_overlayImageViewWidth, m_overlayImageViewHeight, false);
                previewBm.recycle();
                m_timeoflastpreviewresult = System.currentTimeMillis();

                Bitmap processBitmap = Bitmap.createBitmap(finalBmp, m_previewImage_ClipRect.left + m_selectionMargin, m_previewImage_ClipRect.top + m_selectionMargin,
                        m_previewImage_ClipRect.width() - 2 * m_selectionMargin, m_previewImage_ClipRect.height() - 2 * m_selectionMargin);
                mColorProf.profileImageAsync(processBitmap, m_CurrentCaptureMood.getValue());
            } else {
                m_currentCam.addCallbackBuffer(data);
            }
        } else if (m_Capture_State == CaptureState.k_Cam_Freezed) {
            // In the frozen state the preview is stopped, and this frame, scaled the same way, is
            // posted back as a frozen image.
            m_currentCam.stopPreview();
            Bitmap previewBm = ColorProfiler.convertYUVFrameToBimap(data,
                    m_CameraPreviewWidth, m_CameraPreviewHeight, m_PreviewMatrix);
            Bitmap finalBmp;
            finalBmp = Bitmap.createScaledBitmap(previewBm, m_overlayImageViewWidth, m_overlayImageViewHeight, false);
            previewBm.recycle();
            mColorProf.sendFreezedImage(finalBmp);
            m_currentCam.addCallbackBuffer(m_cameraBuffer);
        }
    }

    /**
     * Detaches the frame callback, stops the view's preview and releases the camera; m_currentCam
     * is null afterwards, which processProfilerResult and tryforPreviewState check for.
     */
    private synchronized void stopCurrentPreview() {
        if (m_currentCam != null) {
            m_currentCam.setPreviewCallbackWithBuffer(null);
        }
        mCameraView.stopPreview();
        if (m_currentCam != null) {
            m_currentCam.release();
        }
        m_currentCam = null;
    }

    /**
     * Switches only from the start state or live preview: hides the picture overlay, releases the
     * current camera and asks the profiler to open the front camera with the current flash choice.
     * preScale applies before postRotate, so frames are mirrored and then rotated 90 degrees.
     */
    private synchronized void changeToFrontCam() {
        if (goToCameraWaitState()) {
            m_GoToFrontCam.setVisibility(View.GONE);
            m_GoToBackCam.setVisibility(View.VISIBLE);
            m_overlayImageView.setVisibility(View.INVISIBLE);
            stopCurrentPreview();
            int camid = getFrontCamera();
            mColorProf.openCamera(camid, m_FlashOn, this);
            m_PreviewMatrix.reset();
            m_PreviewMatrix.preScale(-1, 1);
            m_PreviewMatrix.postRotate(90);
        }
    }

    /**
     * Same as changeToFrontCam for the back camera, with rotation and no mirror.
     */
    private synchronized void changeToBackCam() {
        if (goToCameraWaitState()) {
            m_GoToFrontCam.setVisibility(View.VISIBLE);
            m_GoToBackCam.setVisibility(View.GONE);
            m_overlayImageView.setVisibility(View.INVISIBLE);
            stopCurrentPreview();
            int camid = getBackCamera();
            mColorProf.openCamera(camid, m_FlashOn, this);
            m_PreviewMatrix.reset();
            m_PreviewMatrix.postRotate(90);
        }
    }

    /**
     * Live preview is the only state that can freeze; returns whether the move happened.
     */
    private synchronized boolean goToFreezedState() {
        boolean ret = false;
        if (m_Capture_State == CaptureState.k_Live_Cam_Preview) {
            m_Capture_State = CaptureState.k_Cam_Freezed;
            ret = true;
        }

        return ret;
    }

    /**
     * Live preview is entered only from waiting for a camera or from a processed frozen picture.
     */
    private synchronized boolean goToPreviewState() {
        boolean ret = false;
        if (m_Capture_State == CaptureState.k_Waiting_For_Camera_Open
                || m_Capture_State == CaptureState.k_Freezed_Pic_Processed) {
            m_Capture_State = CaptureState.k_Live_Cam_Preview;
            ret = true;
        }
        return ret;
    }

    /**
     * A camera open may start only from the start state or live preview, so a switch is refused
     * while a picture is frozen, captured or already opening.
     */
    private synchronized boolean goToCameraWaitState() {
        boolean ret = false;
        if (m_Capture_State == CaptureState.k_Start_State
                || m_Capture_State == CaptureState.k_Live_Cam_Preview) {
            m_Capture_State = CaptureState.k_Waiting_For_Camera_Open;
            ret = true;
        }
        return ret;
    }

    /**
     * Starts a full capture: disables and greys the camera and flash controls, hides the message
     * and capture button, clears the overlay images, and asks the profiler for a picture at the
     * preview size. The result comes back as MSG_PICTURE_TAKEN.
     */
    private synchronized void goToClickedState() {
        if (m_Capture_State == CaptureState.k_Live_Cam_Preview) {
            m_TurnOnFlash.setEnabled(false);
            m_TurnOffFlash.setEnabled(false);
            m_GoToFrontCam.setEnabled(false);
            m_GoToBackCam.setEnabled(false);

            m_TurnOnFlash.setImageResource(R.drawable.ic_flash_off_grey600_24dp);
            m_TurnOffFlash.setImageResource(R.drawable.ic_flash_on_grey600_24dp);
            m_GoToFrontCam.setImageResource(R.drawable.ic_camera_rear_grey600_24dp);
            m_GoToBackCam.setImageResource(R.drawable.ic_camera_front_grey600_24dp);
            View msgView = m_SurfaceView.getMessageContainter();
            msgView.setVisibility(View.INVISIBLE);

            m_Capture_State = CaptureState.k_Cam_Clicked;

            m_overlayImageView.setImageBitmap(null);
            m_overlay.setColorLenseBitmap(null);
            m_overlay.stopMarkerAnimation();
            mColorProf.takePickture(m_currentCam, m_CameraPreviewWidth, m_CameraPreviewHeight);
            m_CameraButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Freezes from live preview with the same control changes as a capture, but takes the frame
     * from the camera view at once and processes it inline, so the state reaches
     * k_Freezed_Pic_Processed before the lock is released.
     */
    private synchronized void tryForFreezedState() {
        if (goToFreezedState()) {
            m_TurnOnFlash.setEnabled(false);
            m_TurnOffFlash.setEnabled(false);
            m_GoToFrontCam.setEnabled(false);
            m_GoToBackCam.setEnabled(false);

            m_TurnOnFlash.setImageResource(R.drawable.ic_flash_off_grey600_24dp);
            m_TurnOffFlash.setImageResource(R.drawable.ic_flash_on_grey600_24dp);
            m_GoToFrontCam.setImageResource(R.drawable.ic_camera_rear_grey600_24dp);
            m_GoToBackCam.setImageResource(R.drawable.ic_camera_front_grey600_24dp);
            View msgView = m_SurfaceView.getMessageContainter();
            msgView.setVisibility(View.INVISIBLE);
            m_Capture_State = CaptureState.k_Cam_Freezed;

            m_overlayImageView.setImageBitmap(null);
            m_overlay.setColorLenseBitmap(null);
            m_overlay.stopMarkerAnimation();
            m_CameraButton.setVisibility(View.INVISIBLE);

            Bitmap bm = mCameraView.getFreezedBimap();
            processFreezedPicture(bm);
        }
    }

    /**
     * Enters live preview if goToPreviewState allows it and restores the controls: enabled, flash
     * icons white when the torch is available and grey otherwise, freeze hint shown, done hidden,
     * capture shown. fromFreezeState restarts the camera view's preview on the existing camera;
     * onCameraOpen passes false and starts the preview itself. Returns false with nothing changed
     * when the state does not allow it.
     */
    private synchronized boolean tryforPreviewState(boolean fromFreezeState) {
        boolean ret = false;
        ret = goToPreviewState();

        if (ret) {

            m_TurnOnFlash.setEnabled(true);
            m_TurnOffFlash.setEnabled(true);
            m_GoToFrontCam.setEnabled(true);
            m_GoToBackCam.setEnabled(true);

            boolean torchAvailable = isTorchSupported();
            if (torchAvailable) {
                m_TurnOnFlash.setImageResource(R.drawable.ic_flash_off_white_24dp);
            } else {
                m_TurnOnFlash.setImageResource(R.drawable.ic_flash_off_grey600_24dp);
            }

            if (torchAvailable) {
                m_TurnOffFlash.setImageResource(R.drawable.ic_flash_on_white_24dp);
            } else {
                m_TurnOffFlash.setImageResource(R.drawable.ic_flash_on_grey600_24dp);
            }

            m_GoToFrontCam.setImageResource(R.drawable.ic_camera_rear_white_24dp);
            m_GoToBackCam.setImageResource(R.drawable.ic_camera_front_white_24dp);
            showMessae(R.string.camera_preview_freez);
            m_Capture_State = CaptureState.k_Live_Cam_Preview;

            m_DoneCaptureButton.setVisibility(View.GONE);
            m_CameraButton.setVisibility(View.VISIBLE);

            if (fromFreezeState) {
                if (m_currentCam != null) {
                    mCameraView.restartPreview(m_currentCam);
                }
            }

            m_overlayImageView.setVisibility(View.INVISIBLE);
            mCameraView.setVisibility(View.VISIBLE);
            m_overlay.resetSelection();
            mColorThemeView.resetSelection();
        }
        return ret;
    }

    /**
     * Reacts to overlay notifications. A tap toggles between live preview and a frozen picture;
     * after a pause and reopen it restarts the preview on the reopened camera and first sets
     * k_Freezed_Pic_Processed so goToPreviewState accepts the move. Dragging a marker in live
     * preview freezes the frame.
     */
    @Override
    public void update(Observable observable, Object o) {

        if (o instanceof ColorSelectionOverlayView.Notification) {
            ColorSelectionOverlayView.Notification event = (ColorSelectionOverlayView.Notification) o;
            Object changeType = event.getInfo().get("changeType");

            if (changeType == ColorSelectionOverlayView.ColorMarkersViewChangeType.OverlayClicked) {
                synchronized (this) {
                    if (m_Capture_State == CaptureState.k_Live_Cam_Preview) {
                        tryForFreezedState();
                    } else if (m_Capture_State == CaptureState.k_Freezed_Pic_Processed) {
                        tryforPreviewState(true);
                    } else if (m_Capture_State == CaptureState.k_Camera_Opened_after_hold) {
                        mCameraView.restartPreview(m_currentCam);
                        m_Capture_State = CaptureState.k_Freezed_Pic_Processed;
                        tryforPreviewState(false);
                    }
                }
            } else if (changeType == ColorSelectionOverlayView.ColorMarkersViewChangeType.ColorMarkerPositionChanged) {
                synchronized (this) {
                    if (m_Capture_State == CaptureState.k_Live_Cam_Preview) {
                        tryForFreezedState();
                    }
                }
            }
        }
    }

    /**
     * Shows the text resource in the message container and hides the container 5 seconds later. A
     * cancelled Timer cannot schedule again, so each call makes a new one; cancelling the old one
     * first keeps an earlier message's timer from hiding a newer message early.
     */
    public void showMessae(int resId) {
        View msgView = m_SurfaceView.getMessageContainter();
        msgView.setVisibility(View.VISIBLE);

        m_SurfaceView.getMessage().setVisibility(View.VISIBLE);
        m_SurfaceView.getMessage().setText(resId);

        if (m_MessageTimer != null) {
            m_MessageTimer.cancel();
            m_MessageTimer = new Timer("Freeze message timer");
        } else {
            m_MessageTimer = new Timer("Freeze message timer");
        }

        m_MessageTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        View msgView = m_SurfaceView.getMessageContainter();
                        msgView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }, 5000);
    }

}
