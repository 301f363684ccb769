/*
 * Runs a full-screen camera screen on top of CameraCaptureActivity. It shows a live preview with a
 * selectable color filter and a blended texture, takes photos on a tap or a volume key with an
 * optional 3-second countdown, and records video on a long press, stopping on its own after about
 * 60 seconds. Photo bytes arrive through a(byte[]), where a worker thread decodes, rotates,
 * mirrors, scales and, in square mode, crops them; the result is parked in TempBitmapHolder and
 * the editor activity is opened with the current filter, texture, levels, watermark flag and
 * sensor orientation. A finished recording reaches a(boolean), which either opens the video player
 * or deletes the file. Three Handler subclasses bring countdown ticks, record-timer ticks and the
 * microphone probe result back onto the main thread, and the panelAnimating flag keeps the sliding
 * filter and texture panels from starting over each other.
 */
package com.misanix.photoeditor.teamone.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetix.beautyui.RoundProgressBar;
import com.sytetix.beautyui.SlideSwitch;
import com.sytetix.beautyui.gpuimage.sample.activity.ActivityMediaPlayerTest;
import com.sytetix.fotoproedit.activity.HKProEditAdjustActivity;
import com.sytetix.fotoproedit.view.TextureItemView;
import com.misanix.photoeditor.teamone.R;
import com.misanix.photoeditor.teamone.application.InstaCameraApplication;
import com.misanix.photoeditor.teamone.camera.adapter.FilterAdapter;
import com.misanix.photoeditor.teamone.commonview.CircleProgressBar;
import com.misanix.photoeditor.teamone.commonview.DateWaterMarkView;
import com.misanix.photoeditor.teamone.commonview.EnumState;
import com.misanix.photoeditor.teamone.commonview.FilterListView;
import com.misanix.photoeditor.teamone.commonview.SAutoBgFrameLayout;
import com.misanix.photoeditor.teamone.main.photoselector.SinglePhotoSelectorActivity;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.example.administrator.myapplication.NoActiivty;
import com.facebook.msdk.AppConfig;
import com.facebook.msdk.entity.ShowAdUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.export.CameraCaptureActivity;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

import unnamed.ActivityHelper;
import unnamed.AnalyticsHelper;
import unnamed.AppPrefs;
import unnamed.BitmapScaler;
import unnamed.BitmapUtils;
import unnamed.CameraDialogs;
import unnamed.CameraErrorDialog;
import unnamed.CameraOrientation;
import unnamed.CameraRotation;
import unnamed.CountdownThread;
import unnamed.DensityUtil;
import com.misanix.photoeditor.teamone.camera.model.FilterInfo;
import com.misanix.photoeditor.teamone.camera.model.FilterInfoManager;
import unnamed.ImageSaver;
import unnamed.PageEventLogger;
import unnamed.PermissionUtil;
import unnamed.PrefsHelper;
import unnamed.SettingsPrefs;
import unnamed.StoragePaths;
import unnamed.TempBitmapHolder;
import unnamed.TextureInfo;
import unnamed.TextureManager;
import unnamed.ToastUtil;
import unnamed.VideoDirs;

/**
 * The SlideListener callbacks open() and close() drive the date watermark, and TextureItemListener
 * delivers onTextureSelected from each texture thumbnail built in populateTextures; the remaining
 * interfaces are met by the one-letter overrides further down.
 */
public class HKActivityCameraNew
        extends CameraCaptureActivity
    implements SlideSwitch.SlideListener
                ,TextureItemView.TextureItemListener
                , CameraGLSurfaceView.b
                , CameraGLSurfaceView.c
                , ActivityHelper.Host {

    private String logTag = "ActivityCameraNew";

    public static String captureStateKey = "capture_state";

    /**
     * Request code for the gallery picker; onActivityResult acts only when a RESULT_OK result
     * comes back under this same value.
     */
    public final int galleryRequestCode = 1243;

    private final int orientationRotate90 = 6;
    private final int orientationRotate180 = 3;
    private final int orientationNormal = 1;
    private final int orientationRotate270 = 8;

    /**
     * Starts as rotate-90 and is rewritten by the sensor listener through computeOrientation on
     * every usable reading; openPhotoEditor copies whatever value it holds at that moment into the
     * "ori" extra.
     */
    private int orientation = orientationRotate90;

    // Flashlight index
    private int flashIndex = 0;

    private int captureIndex = 0;

    // Audio sources tried in order when probing the microphone
    private static final int[] audioSources = new int[] {
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION
    };

    /**
     * Shared by every call of buildTimestamp, whose only caller chain starts in
     * startVideoRecording; SimpleDateFormat keeps internal state, so concurrent use from several
     * threads would need its own instance.
     */
    private static final SimpleDateFormat timestampFormat =
            new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);

    /**
     * Only TIME_NONE and TIME_3 are reached through toggleDelayTimer; any other state makes
     * onCaptureClick go through the countdown thread instead of capturing at once.
     */
    private EnumState.TimeState timeState = EnumState.TimeState.TIME_NONE;
    private GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE beautyFilterType = null;
    /**
     * Filter strength in the range 0 to 1, taken from the filter seek bar as progress / 100; the
     * 0.7 default makes onCreate place the bar at 70. The same value goes to u and, on capture, to
     * the editor as EXTRA_SELECTED_FILTER_LEVEL.
     */
    private float filterLevel = 0.7f;
    /**
     * Texture blend strength in the range 0 to 1, from the texture seek bar as progress / 100; it
     * is pushed again in onTextureSelected after each new texture bitmap and sent to the editor as
     * EXTRA_SELECTED_TEXTURE_LEVEL.
     */
    private float blendRatio = 0.7f;

    /**
     * Cleared in onPause and set in onResume; a(boolean) reads it so that a recording which
     * finishes encoding while the screen is paused is deleted rather than opened in the player.
     */
    boolean isResumed = true;

    // Shutter handler
    private ShutterHandler shutterHandler = new ShutterHandler();

    /**
     * 0 for photo use and 1 once a long press has started recording. a(boolean) opens the player
     * only when it is not 0, and taps, volume keys and openVideoPlayer put it back to 0.
     */
    public int captureMode = 0;
    private boolean hasOutputUri = false;

    /**
     * 10000 is the fallback both here and for the "SelectedInfoId" intent extra; filter selections
     * overwrite it, and it is handed to the editor as EXTRA_SELECTED_FILTER_ID.
     */
    private int selectedInfoId = 10000;
    private String currentFilterName = "OR";
    /**
     * Defaults to 0 until a texture is chosen; onTextureSelected compares each tapped texture's id
     * with it to tell a repeated tap (toggle the seek bar) from a new choice (load and apply a
     * bitmap).
     */
    int selectedTextureId;
    /**
     * Length of pitchHistory and rollHistory, which are allocated from this value when the
     * activity object is built, so changing it later would not resize them. With 1 the moving
     * average just passes the rounded angle through.
     */
    int smoothWindow = 1;
    ArrayList<TextureInfo> textureInfos;
    /**
     * Filled once by populateTextures and never cleared; onTextureSelected walks it to drop the
     * selection mask from every thumbnail other than the tapped one.
     */
    ArrayList<TextureItemView> textureItemViews = new ArrayList<>();
    // UI refs
    private ImageView switchCameraIcon;
    private ImageView flashIcon;
    private ImageView delayIcon;
    private SAutoBgFrameLayout captureButton;
    private SAutoBgFrameLayout filterButton;
    private ImageView frameButton;
    private TextView filterNameText;
    private FrameLayout cameraPreviewFrame;
    private FrameLayout captureBar;
    private FrameLayout noTouchContainer;
    private FrameLayout recordTipLayout;
    private FrameLayout moreSettingsPanel;
    private FrameLayout bottomActionBar;
    private RoundProgressBar roundProgress;
    private Button backButton;
    private SAutoBgFrameLayout galleryButton;
    private SAutoBgFrameLayout textureButton;
    private ImageView moreSettingIcon;
    private SeekBar filterSeekBar;
    private SeekBar textureSeekBar;
    private TextView filterProgressText;
    private TextView textureProgressText;
    LinearLayout textureLayout;
    private FrameLayout textureContainer;
    private HorizontalScrollView textureScrollView;

    private ImageView noWatermarkIcon;
    private ImageView watermarkBound;
    private DateWaterMarkView dateWatermark;
    private SlideSwitch dateSwitch;
    private FrameLayout watermarkContainer;

    // Countdown UI
    private CircleProgressBar circleProgress;
    private TextView progressText;
    private ImageView takePicTip;
    private View fillLightView;
    private ImageView waitTakePhotoIcon;

    // Filter panel
    private FrameLayout filterContainer;
    private FilterListView filterListView;
    private Uri outputUri;
    // Recording
    private Timer recordTimer;
    private RecordTimerTask recordTask;
    /**
     * Built in onCreate on the main thread; RecordTimerTask runs on the Timer's own thread and
     * posts here so that progress drawing and the automatic stop happen on the main thread.
     */
    private RecordTickHandler recordTickHandler;

    /**
     * Filled by readScreenSize and used by updateWatermarkMargin and getPreviewFactor; they are 0
     * until readScreenSize runs in onCreate.
     */
    private int screenWidth;
    private int screenHeight;

    // Rotation sensors
    float[] rotationMatrix = new float[9];
    float[] inclinationMatrix = new float[9];
    /**
     * Stays null until the first accelerometer event, which keeps the orientation math from
     * running before any reading exists; magneticValues starts as a zero array. Both are replaced
     * with each event's own values array.
     */
    float[] accelValues = null;
    float[] magneticValues = new float[3];
    float[] orientationAngles = new float[3];

    /**
     * Smoothed angles in whole degrees, written by the sensor listener before computeOrientation
     * reads them.
     */
    private float averagePitch = 0f;
    private float averageRoll = 0f;

    // Smoothing history
    private float[] pitchHistory = new float[smoothWindow];
    private float[] rollHistory = new float[smoothWindow];

    /**
     * Set when a panel toggle starts and checked by toggleFilterPanel and toggleTexturePanel,
     * which return at once while it is true. It is cleared at the end of a hide slide, at the end
     * of a cross-fade, or straight away when a show slide is started.
     */
    private boolean panelAnimating = false;
    /**
     * Set true right after showCountdown starts its animation and false by
     * setProgressVisible(true); the countdown fade listeners skip their alpha updates while it is
     * false, and the hide step leaves the circle visible in that case.
     */
    private boolean countdownRunning = false;

    SensorEventListener motionListener;
    SensorEventListener gyroListener;
    private SensorManager sensorManager;
    private Sensor accelSensor;
    private Sensor magneticSensor;
    private Sensor gyroSensor;

    private String videoPath;
    private String lastText = "";

    /**
     * Stays true until the microphone probe, started about a second after onCreate, posts its
     * answer through micCheckHandler; startVideoRecording shows a confirm dialog instead of
     * recording when it is false.
     */
    private boolean micAvailable = true;
    private AudioCheckHandler micCheckHandler = new AudioCheckHandler();

    // Long press to record
    private View.OnLongClickListener longPressListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if(recordTipLayout != null)
                recordTipLayout.setVisibility(View.GONE);
            // Long press toggles recording: while recording it stops, and from the prepare or
            // photo state it starts. Returning true below consumes the long press, so the capture
            // button's click listener does not also fire for the same touch.
            if (u.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
                stopVideoRecording();
            } else if (u.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD
                    || u.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO) {
                // All three permissions are needed to record. Otherwise requestCameraPermission
                // asks with code 245, whose result handler only resumes the preview, so the user
                // has to long-press again after granting.
                if(PermissionUtil.hasPermissions(HKActivityCameraNew.this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
                                ,Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    startVideoRecording();
                    PageEventLogger.logClick("ActivityCamera_Video_Record_Clicked");
                    if (filterContainer.getVisibility() == View.VISIBLE) {
                        toggleFilterPanel(false);
                    }
                    // Set after the startVideoRecording call whatever that call did, so a(boolean)
                    // treats the next finished recording as one started by long press.
                    captureMode = 1;
                }else{
                    requestCameraPermission();
                }
            }
            // Consuming the long press also keeps the tap path, which would take a photo, from
            // running on release.
            return true;
        }
    };

    /**
     * One listener serves most bottom-bar and top-bar buttons by view id; whatever was clicked,
     * the record tip is hidden at the end.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_filter:{
                    boolean show = filterContainer.getVisibility() != View.VISIBLE;
                    toggleFilterPanel(show);
                    break;
                }
                case R.id.btn_capture:{
                    // A tap on the capture button while recording stops the recording instead of
                    // taking a photo; otherwise captureMode goes back to 0 before the photo path
                    // runs.
                    if (u.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
                        stopVideoRecording();
                    } else {
                        captureMode = 0;
                        onCaptureClick();
                        PageEventLogger.logClick("ActivityCamera_BtnShotClicked");
                    }
                    break;
                }
                case R.id.btn_gallery:{
                    Intent i = new Intent(HKActivityCameraNew.this, SinglePhotoSelectorActivity.class);
                    startActivityForResult(i, galleryRequestCode);
                    break;
                }
                case R.id.btn_back:{
                    finish();
                    break;
                }
                case R.id.img_more_setting:{
                    moreSettingsPanel.setVisibility(moreSettingsPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    break;
                }
                case R.id.btn_frame:{
                    toggleFrameRatio();
                    break;
                }
                case R.id.btn_delay:{
                    toggleDelayTimer();
                    break;
                }
                case R.id.btn_texture:{
                    boolean show = textureContainer.getVisibility() != View.VISIBLE;
                    toggleTexturePanel(show);
                    break;
                }
            }
            // Runs after every case, so the first-run record tip disappears on any button press,
            // not only on a capture.
            if(recordTipLayout != null)
                recordTipLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Two paths: a user tap only fades the strength seek bar out if it is showing, or in when the
     * group is not 0. The programmatic path (isUserClick false) applies the filter to u, remembers
     * its id and name, logs it and flashes its name, and also fades the seek bar in when the panel
     * is open.
     */
    private FilterListView.CommonListener filterItemListener = new FilterListView.CommonListener() {
        @Override
        public void onItemClicked(int groupId, FilterInfo
                filterInfo, boolean isUserClick) {
            Log.v("CamLog", " ---- FilterList onItemClicked:"+groupId);
            if(isUserClick)
            {
                if(filterSeekBar.getVisibility()== View.VISIBLE)
                    fadeFilterSeekBar(false);
                else{
                    if(groupId!=0)
                        fadeFilterSeekBar(true);
                }
            }
            else
            {
                // Group 0 never gets the strength seek bar, on either path.
                if(filterContainer.getVisibility()== View.VISIBLE && filterSeekBar.getVisibility() != View.VISIBLE && groupId != 0)
                    fadeFilterSeekBar(true);
                if(filterInfo!=null) {
                    currentFilterName = filterInfo.name;
                    logFilterEvent(true,currentFilterName);
                    showFilterName(filterInfo.name);
                    selectedInfoId = filterInfo.id;
                    // The level is set before the filter type, so the new filter starts at the
                    // strength currently shown on the seek bar.
                    u.setFilterLevel(filterLevel);
                    u.setFilterType(FilterInfoManager.getInstance().getFilterType(selectedInfoId));
                }
            }
        }
    };

    /**
     * Sends one Answers custom event carrying the filter name as the "Filter" attribute, with the
     * event name picked by isClick; any exception from logging is printed and swallowed so
     * analytics cannot break filter selection or capture.
     */
    private void logFilterEvent(boolean isClick, String name) {
        try {
            Log.v(logTag, isClick?"Filter_Cam_Click":"Filter_Cam_Selected" + name);
            Answers.getInstance().logCustom(new CustomEvent(isClick? "Filter_Cam_Click":"Filter_Cam_Selected").putCustomAttribute("Filter", name));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private SeekBar.OnSeekBarChangeListener filterSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Maps the 0..100 bar to 0..1, for example progress 35 gives a filter level of 0.35,
            // which goes straight to u and then moves the floating label.
            filterLevel = progress/100f;
            u.setFilterLevel(filterLevel);
            Log.d("CamLog","onProgressChanged:"+progress);
            updateFilterLabel(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The numeric label is visible only while the thumb is being dragged and is hidden
            // again in onStopTrackingTouch.
            filterProgressText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            filterProgressText.setVisibility(View.INVISIBLE);
        }
    };

    private SeekBar.OnSeekBarChangeListener blendSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Same 0..100 to 0..1 mapping as the filter bar, applied as the screen blend ratio of
            // the current texture bitmap.
            blendRatio = progress/100f;
            u.setScreenBlendRatio(blendRatio);
            Log.d("CamLog","onProgressChanged:"+progress);
            updateTextureLabel(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            textureProgressText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            textureProgressText.setVisibility(View.INVISIBLE);
        }
    };

    private View.OnClickListener flashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cycles through whatever flash modes u reports, wrapping with a modulo: with 3 modes
            // and flashIndex 2, the next tap gives 3 % 3 = 0. With no modes the tap does nothing.
            if (u.getFlashLightList().size() != 0) {
                flashIndex++;
                flashIndex = flashIndex % u.getFlashLightList().size();
                updateFlashIcon(flashIndex);
            }
        }
    };

    private View.OnClickListener cameraSwitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The display orientation is computed for the opposite facing (!isFrontFacing) before
            // p() runs, then the taking flag is reset and the current flashIndex is applied again;
            // if the new camera has fewer modes, updateFlashIcon simply ignores an index past its
            // list.
            u.setCamDisplayOrientation(CameraOrientation.getDisplayOrientation(HKActivityCameraNew.this, !u.isFrontFacing()));
            p();
            u.setIsTakingPhoto(false);
            updateFlashIcon(flashIndex);
        }
    };

    // Photo count
    private int photoCount = 0;

    /* Countdown capture task */
    private CountdownThread countdownTask = null;

    /**
     * Cached pool used only by a(byte[]) to decode, rotate, scale and store each captured photo
     * off the main thread.
     */
    ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Counts 100 ms timer ticks of the current recording; RecordTimerTask resets it after tick
     * 601, about 60.1 s, when it asks for the stop.
     */
    private int tickCount = 0;

    private long recordStartTime = 0;
    /**
     * Set by stopVideoRecording when a recording lasted under 500 ms, and cleared at each start;
     * a(boolean) then deletes the file instead of opening the player.
     */
    private boolean recordTooShort = false;

    private View.OnTouchListener previewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only the preview surface is handled; while the more-settings panel is open, a touch
            // just closes it and does not reach the gesture detector.
            switch (view.getId()) {
                case R.id.cameraPreview_surfaceView:{
                    if (moreSettingsPanel.getVisibility() == View.VISIBLE) {
                        moreSettingsPanel.setVisibility(View.GONE);
                    } else {
                        gestureDetector.onTouchEvent(motionEvent);
                    }
                    break;
                }
            }
            // Returning true for every event keeps the whole touch sequence coming to this
            // listener, which the gesture detector needs to recognise flings and confirmed taps.
            return true;
        }
    };

    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            Log.i(logTag, "onDown: ");
            // Returning true from onDown is what lets the detector go on to report
            // onSingleTapConfirmed and onFling for the same gesture.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A confirmed single tap on the preview closes the filter panel when it is open; the
            // texture panel is not affected.
            hideFilterPanelIfOpen();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Swipes change the filter only when slideEnabled is true; startVideoRecording clears
            // it for the length of a recording.
            if(slideEnabled){
                if (e1 != null && e2 != null) {
                    float dx = e1.getX() - e2.getX();
                    float dx1 = e2.getX() - e1.getX();
                    float dy2 = e2.getY() - e1.getY();

                    // The horizontal travel must beat the vertical travel by more than 50 px.
                    // Example: from x 400 to x 300 with y unchanged gives dx1 = -100, so 100 - 0 >
                    // 50, and dx = 100 > 50 selects the next filter; the opposite swipe gives dx =
                    // -100 and selects the previous one.
                    if ((Math.abs(dx1) - Math.abs(dy2)) > 50 && Math.abs(velocityX) > 0) {
                        if (dx > 50) {
                            filterListView.nextOneSelected(true);
                            Log.v(logTag, "ScreenSliderRight");
                        } else if (dx < -50) {
                            filterListView.nextOneSelected(false);
                            Log.v(logTag, "ScreenSliderLeft");
                        }
                    }
                }
            }

            // Returning false leaves the fling unconsumed; the touch listener above returns true
            // regardless.
            return false;
        }
    };

    private void updateWatermarkMargin(){
        // Check if 1:1 ratio mode
        int h = (int)(screenWidth * 4 / 3.f);
        // h is the height of a 4:3 preview at full screen width. In square mode the margin covers
        // the band below the square plus 20 dp: with a width of 1080, h = 1440, y = 1440 - 180 =
        // 1260 and the margin is 180 px + 20 dp; otherwise it is just 20 dp.
        int bottomMargin = 0;
        if(u.getPreviewRatio()== CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one){
            float y = (h-screenWidth)/2.f;
            y = h-y;
            bottomMargin = (int)(y-screenWidth) + DensityUtil.dp2px(HKActivityCameraNew.this, (20));
        }else{
            bottomMargin = DensityUtil.dp2px(HKActivityCameraNew.this, (20));
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)watermarkContainer.getLayoutParams();
        params.bottomMargin = bottomMargin;
        // The container is also pulled 12 px to the left in both modes; requestLayout applies both
        // margins since the params object is changed in place.
        params.leftMargin = -12;
        watermarkContainer.requestLayout();
    }

    private void populateTextures(){
        // Builds one horizontal row inside the scroll view and adds a TextureItemView per texture,
        // each reporting taps back through onTextureSelected on this activity.
        textureInfos = TextureManager.getInstance().getTextureInfos();
        textureLayout = new LinearLayout(this);
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textureLayout.setLayoutParams(params);
        textureLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
        // Clearing the scroll view first keeps it at a single child row, which a
        // HorizontalScrollView requires.
        textureScrollView.removeAllViews();
        textureScrollView.addView(textureLayout, params2);
        for(TextureInfo info:textureInfos){
            TextureItemView textureItemView = new TextureItemView(this);
            textureItemView.setInfo(info);
            textureItemView.setListener(this);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params1.gravity = Gravity.LEFT|Gravity.BOTTOM;
            textureLayout.addView(textureItemView, params1);
            textureItemViews.add(textureItemView);
        }
    }

    private void showRecordTipsOnce() {
        // The "ShowRecordTips" preference is flipped to false the first time, so the record tip
        // appears once per install and stays hidden afterwards.
        if (PrefsHelper.getBoolean("ShowRecordTips", true)) {
            PrefsHelper.putBoolean("ShowRecordTips", false);
            recordTipLayout.setVisibility(View.VISIBLE);
        } else {
            recordTipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Setup order matters: the surface callbacks are attached before super.a(...) is called,
        // the screen size is read before it is passed to a(...), and applyCameraDefaults runs
        // later, once u is expected to exist.
        super.onCreate(savedInstanceState);
        new NoActiivty().onLoad(getApplicationContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_camera_new_main_hk);
        AppConfig.inits(this);
        ShowAdUtils.getInstance(this).loadThenShow();
        if(getIntent()!=null)
            selectedInfoId = getIntent().getIntExtra("SelectedInfoId", 10000);

        // w gets its helper here, before any view is bound; nothing else in onCreate uses it
        // directly.
        w = new ActivityHelper.Impl(this);
        BeautyCameraGLSurfaceView cameraSurface = (BeautyCameraGLSurfaceView) findViewById(R.id.cameraPreview_surfaceView);

        // The surface reports capture results and camera operations to this activity through the
        // one-letter overrides below.
        cameraSurface.setCameraCaptureCallBack(this);
        cameraSurface.setCameraOperateCallBack(this);
        super.a(cameraSurface, this, true);

        final boolean isSoundOn = SettingsPrefs.getBoolean(SettingsPrefs.KEY_SOUND_ON, this, false);
        u.setSoundOn(isSoundOn);
        u.setVideoBgColor(1f, 1f, 1f);

        // screenWidth and screenHeight are still 0 until this call, and the next line passes them
        // on.
        readScreenSize();
        a(screenWidth, screenHeight,
                CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);
        // Asks for a 1440 x 1080 preview; setupPreviewLayout later works from whatever size u
        // actually reports.
        u.setDesiredPreviewSize(1440, 1080);
        if (getIntent().getExtras() != null) {
            outputUri = (Uri) getIntent().getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);
            hasOutputUri = outputUri != null;
        }

        switchCameraIcon = (ImageView) findViewById(R.id.img_switch_camera);
        flashIcon = (ImageView) findViewById(R.id.img_flash_camera);
        delayIcon = (ImageView) findViewById(R.id.btn_delay);
        cameraPreviewFrame = (FrameLayout) findViewById(R.id.cameraPreview_afl);
        captureBar = (FrameLayout) findViewById(R.id.bar_capturePhoto);
        circleProgress = (CircleProgressBar) findViewById(R.id.circleProgressBar);
        progressText = (TextView) findViewById(R.id.progressBarText);
        filterNameText = (TextView) findViewById(R.id.filterText);
        takePicTip = (ImageView) findViewById(R.id.takepicTip);
        backButton = (Button) findViewById(R.id.btn_back);
        noTouchContainer = (FrameLayout) findViewById(R.id.notouchcontainer);
        // Kept invisible until a photo arrives; a(byte[]) shows it while the image is processed
        // and openPhotoEditor hides it again.
        noTouchContainer.setVisibility(View.INVISIBLE);

        waitTakePhotoIcon = (ImageView) findViewById(R.id.img_wait_take_photo);
        fillLightView = findViewById(R.id.view_filllight_use);
        fillLightView.setVisibility(View.INVISIBLE);

        filterContainer = (FrameLayout) findViewById(R.id.ly_filter_container);
        filterListView = (FilterListView) findViewById(R.id.filter_list_view);
        frameButton = (ImageView) findViewById(R.id.btn_frame);
        moreSettingIcon = (ImageView) findViewById(R.id.img_more_setting);

        noWatermarkIcon = (ImageView) findViewById(R.id.iv_no_watermark);
        dateWatermark = (DateWaterMarkView) findViewById(R.id.cam_date_watermark);
        watermarkBound = (ImageView) findViewById(R.id.iv_watermark_bound);
        Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/UnidreamLED.ttf");
        dateWatermark.setTypeface(tf);

        dateSwitch = (SlideSwitch) findViewById(R.id.date_switch);
        // The date switch starts on, and its open() and close() callbacks show or hide the date
        // watermark; the editor learns the choice from the watermark's visibility.
        dateSwitch.setState(true, true);
        dateSwitch.setSlideListener(this);

        watermarkContainer = (FrameLayout) findViewById(R.id.fl_watermark_container);

        filterSeekBar = (SeekBar) findViewById(R.id.filter_seekbar);
        // Both seek bars use a 0..100 range so that progress / 100f in their listeners gives the
        // 0..1 levels.
        filterSeekBar.setMax(100);
        filterSeekBar.setProgress((int)(filterLevel*100));
        filterSeekBar.setOnSeekBarChangeListener(filterSeekListener);
        filterProgressText = (TextView) findViewById(R.id.tv_filter_progress);

        textureSeekBar = (SeekBar) findViewById(R.id.texture_seekbar);
        textureSeekBar.setMax(100);
        textureSeekBar.setProgress((int)(blendRatio*100));
        textureSeekBar.setOnSeekBarChangeListener(blendSeekListener);
        textureProgressText = (TextView) findViewById(R.id.tv_texture_progress);

        recordTipLayout = (FrameLayout)findViewById(R.id.layout_tip_record);

        captureButton = (SAutoBgFrameLayout) findViewById(R.id.btn_capture);
        filterButton = (SAutoBgFrameLayout) findViewById(R.id.btn_filter);
        galleryButton = (SAutoBgFrameLayout) findViewById(R.id.btn_gallery);
        textureButton = (SAutoBgFrameLayout) findViewById(R.id.btn_texture);
        bottomActionBar = (FrameLayout) findViewById(R.id.bottom_action_bar);

        roundProgress = (RoundProgressBar) findViewById(R.id.round_progressbar);
        textureContainer = (FrameLayout) findViewById(R.id.ly_texture_container);
        textureScrollView = (HorizontalScrollView) findViewById(R.id.texture_scroll_view);

        moreSettingsPanel = (FrameLayout)findViewById(R.id.fl_more_setting);

        // The capture button has both listeners: a tap takes a photo (or stops a recording) and a
        // long press starts or stops recording.
        captureButton.setOnLongClickListener(longPressListener);
        captureButton.setOnClickListener(clickListener);
        filterButton.setOnClickListener(clickListener);
        galleryButton.setOnClickListener(clickListener);
        textureButton.setOnClickListener(clickListener);
        moreSettingIcon.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        switchCameraIcon.setOnClickListener(cameraSwitchListener);
        flashIcon.setOnClickListener(flashClickListener);
        frameButton.setOnClickListener(clickListener);
        delayIcon.setOnClickListener(clickListener);
        recordTickHandler = new RecordTickHandler();

        // Sets the starting filter strength, no filter type and zero softening on u before the
        // filter list below selects its first entry.
        applyCameraDefaults();
        cameraSurface.setOnTouchListener(previewTouchListener);
        gestureDetector = new GestureDetector(this, gestureListener);

        // Only registers a layout listener; the real sizing happens after the first layout pass in
        // which u reports a preview size.
        setupPreviewLayout();
        takePicTip.setVisibility(View.INVISIBLE);

        setupFilterList();
        populateTextures();
        showRecordTipsOnce();
        // The microphone probe starts about a second later through a Handler bound to the main
        // thread.
        scheduleMicCheck();

        updateWatermarkMargin();

        // The watermark shows the two-digit year, month and day separated by three spaces each,
        // using the device's default locale.
        String timeStamp = new SimpleDateFormat("yy   MM   dd").format(new Date());
        dateWatermark.setText(timeStamp);
    }

    private boolean slideEnabled = true;

    // Texture item view callback
    @Override
    public void onTextureSelected(TextureInfo textureInfo) {

        // The texture asset is chosen for the preview shape at the moment of selection;
        // toggleFrameRatio does not call this method, so a later ratio change keeps the bitmap
        // already loaded.
        float previewRatio = getPreviewFactor();
        // A tap on the texture already selected only toggles the blend seek bar: it fades in
        // unless the texture is "OR" or the bar is already showing, and fades out otherwise.
        if(selectedTextureId == textureInfo.getId()){
            if(textureSeekBar.getVisibility()!=View.VISIBLE&&!textureInfo.getName().equalsIgnoreCase("OR"))
                fadeTextureSeekBar(true);
            else
                fadeTextureSeekBar(false);
        }
        else {
            // Comparison is by reference, so only the TextureItemView built from this exact
            // TextureInfo keeps its mask.
            for (TextureItemView view : textureItemViews) {
                if (view.getInfo() != textureInfo)
                    view.showMask(false);
            }
            // The asset depends on the current preview shape. "OR" clears the blend bitmap. A
            // failed asset read is only logged; blendBitmap then keeps the previous texture's
            // bitmap, which is passed on anyway.
            if (!textureInfo.getName().equalsIgnoreCase("OR") && textureInfo != null) {
                try (InputStream textureStream = getResources().getAssets().open(textureInfo.getAssetPath(previewRatio))) {
                    blendBitmap = BitmapFactory.decodeStream(textureStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                blendBitmap = null;
            }
            // The bitmap is pushed before the ratio so the current blendRatio applies to the new
            // texture, and selectedTextureId is recorded last so a repeated tap is recognised next
            // time.
            u.setScreenBlendBitmap(blendBitmap);
            u.setScreenBlendRatio(blendRatio);
            selectedTextureId = textureInfo.getId();
        }
    }

    private float getPreviewFactor(){
        // Returns width over height of the preview shape: 1 for square and 0.75 for 4:3, with
        // Ratio_none keeping the 0.75 default.
        float previewRatio = 0.75f;
        CameraGLSurfaceView.EnumPreviewRatio ratio = u.getPreviewRatio();
        if (ratio ==  CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
            previewRatio = 1f;
        } else if (ratio ==  CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three) {
            previewRatio = 3f / 4f;
        } else if (ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_fullscreen) {
            previewRatio = screenWidth / screenHeight;
        } else if (ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_none) {
        }
        return previewRatio;
    }

    /**
     * Last texture bitmap handed to u, or null after choosing "OR".
     */
    Bitmap blendBitmap;
    @Override
    public void open() {
        // Called when the date switch is turned on; only the date watermark becomes visible, while
        // its bound and the no-watermark icon stay gone.
        dateWatermark.setVisibility(View.VISIBLE);
        watermarkBound.setVisibility(View.GONE);
        noWatermarkIcon.setVisibility(View.GONE);
    }

    @Override
    public void close() {
        // Switch turned off: all three watermark views are hidden, which openPhotoEditor reports
        // to the editor as no date watermark.
        dateWatermark.setVisibility(View.GONE);
        watermarkBound.setVisibility(View.GONE);
        noWatermarkIcon.setVisibility(View.GONE);
    }

    private void showRecordingDialog() {
        // Managed dialog with id 1; a(boolean) removes the same id once encoding has finished.
        showDialog(1);
    }

    private void dismissRecordingDialog() {
        removeDialog(1);
    }

    /**
     * float数组的移动平均算法
     */
    private float movingAverage(float newValue, float[] history) {//new number from the right
        // Shifts the history left by one slot while summing every old value except the oldest,
        // then adds the new one. Example with a window of 3, history [10, 20, 30] and new 40:
        // history becomes [20, 30, 30], sum 50, result (50 + 40) / 3 = 30; the caller then stores
        // 40 in the last slot.
        float sum = 0;
        for (int i = 1; i < smoothWindow; i++) {
            history[i-1] = history[i];
            sum+= history[i];
        }
        return (sum + newValue) / smoothWindow;
    }

    private float smoothAngle(float angle, float[] history){
        // Angles arrive in radians and are rounded to whole degrees before averaging. With
        // smoothWindow 1 the loop in movingAverage does nothing, so the result is just the rounded
        // angle.
        float originAngle = (float) Math.round(Math.toDegrees(angle));
        float averageAngle =  movingAverage(originAngle, history);
        // Stored after averaging so the last slot always holds the newest rounded angle for the
        // next shift.
        history[smoothWindow-1] = originAngle;
        return averageAngle;
    }

    // compute device orientation from pitch and roll
    private int computeOrientation(){
        // Hysteresis keeps a landscape result while roll stays within ±30°, choosing the side by
        // the sign of pitch. Otherwise |pitch| ≥ 30° gives landscape and the roll sign picks 180
        // or normal. Example: currently 6 with pitch -10 and roll 20 stays 6, while currently 1
        // with the same angles becomes 3.
        int orient;
        if ((orientation == orientationRotate90 || orientation == orientationRotate270) && averageRoll > -30 && averageRoll < 30) {
            if (averagePitch > 0) {
                orient = orientationRotate270;
            } else {
                orient = orientationRotate90;
            }
        } else {
            // Reached from any portrait state, or from landscape once roll leaves ±30°; a steep
            // pitch still wins over roll here.
            if (Math.abs(averagePitch) >= 30) {
                if (averagePitch > 0) {
                    orient = orientationRotate270;
                } else {
                    orient = orientationRotate90;
                }
            } else {
                if (averageRoll > 0) {
                    orient = orientationRotate180;
                } else {
                    orient = orientationNormal;
                }
            }
        }
        return orient;
    }

    private void unregisterSensors(){
        // Each listener is unregistered only for sensors that were found, matching the conditional
        // registration in registerSensors.
        if (gyroListener != null && gyroSensor != null) {
            sensorManager.unregisterListener(gyroListener, gyroSensor);
        }
        if (motionListener != null && accelSensor != null) {
            sensorManager.unregisterListener(motionListener, accelSensor);
        }
        if (motionListener != null && magneticSensor != null) {
            sensorManager.unregisterListener(motionListener, magneticSensor);
        }
    }

    private void registerSensors(){
        // A new manager lookup and a new listener on every onResume; onPause unregisters the
        // previous listener, so only one is active at a time.
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (sensorManager != null) {
            // One listener handles both sensors and tells them apart by type, keeping the latest
            // reading of each.
            motionListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent sensorEvent) {

                    // Every event of either type triggers a full recomputation once both readings
                    // exist, so updates come at the combined rate of the two sensors.
                    if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                        accelValues = sensorEvent.values;
                    }
                    if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                        magneticValues = sensorEvent.values;
                    }

                    // getRotationMatrix returns false when it cannot build a matrix from the
                    // readings, in which case angles and orientation keep their previous values.
                    if (accelValues != null && magneticValues != null) {
                        // Rotation matrix based on current readings from accelerometer and magnetometer.
                        // Compute the three orientation angles based on the most recent readings from
                        // the device's accelerometer and magnetometer.
                        if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix,
                                accelValues, magneticValues)) {
                            SensorManager.getOrientation(rotationMatrix, orientationAngles);
                            float pitch = smoothAngle(orientationAngles[1], pitchHistory);
                            float roll  = smoothAngle(orientationAngles[2], rollHistory);
                            averagePitch = pitch;
                            averageRoll = roll;

                            // getOrientation fills azimuth, pitch and roll in radians at indexes
                            // 0, 1 and 2; only pitch and roll are smoothed and used.
                            orientation = computeOrientation();
                            Log.e(logTag, "averagePitch=" + averagePitch + ", averageRoll" + averageRoll +
                                                ", orientation = " + orientation);
                        }
                    }
                }
                @Override
                public void onAccuracyChanged(Sensor sensor, int i) {
                    Log.e(logTag, "accuracy = "+i);
                }
            };

            // Each sensor is registered only if the device has it, at SENSOR_DELAY_UI, and always
            // with the same listener object.
            if (accelSensor != null) {
                sensorManager.registerListener(motionListener, accelSensor,
                        SensorManager.SENSOR_DELAY_UI);
            }
            if (magneticSensor != null) {
                sensorManager.registerListener(motionListener, magneticSensor,
                        SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    /* Capture Button update depending on capture mode */
    private void updateCaptureUi(CameraGLSurfaceView.EnumCameraCaptureState mode) {
        // Starts from the idle look (plain button, hidden progress ring) so that a state with no
        // case of its own leaves the button in that look.
        captureButton.setBackgroundResource(R.drawable.btn_cam);
        roundProgress.setVisibility(View.INVISIBLE);
        switch (mode) {
            case STATE_PREPARE_CONTINOUS_RECORD:
                captureButton.setBackgroundResource(R.drawable.btn_cam);
                roundProgress.setVisibility(View.INVISIBLE);
                filterButton.setVisibility(View.VISIBLE);
                galleryButton.setVisibility(View.VISIBLE);
                frameButton.setVisibility(View.VISIBLE);
                delayIcon.setVisibility(View.VISIBLE);
                flashIcon.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                break;

            case STATE_CONTINOUS_RECORD:
                // While recording, everything except the capture button and its progress ring is
                // hidden; the camera switch icon is handled separately in startVideoRecording and
                // stopVideoRecording.
                roundProgress.setVisibility(View.VISIBLE);
                captureButton.setBackgroundResource(R.drawable.bg_recording_btn);
                filterButton.setVisibility(View.INVISIBLE);
                galleryButton.setVisibility(View.INVISIBLE);
                frameButton.setVisibility(View.INVISIBLE);
                delayIcon.setVisibility(View.INVISIBLE);
                flashIcon.setVisibility(View.INVISIBLE);
                backButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void a(int what) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 245 resumes the preview once for each CAMERA entry reported as granted; the other
        // two permissions of that request do not matter here.
        switch (requestCode) {
            case 245:
                for (int i = 0; i < permissions.length; i++) {
                    // If request is cancelled, the result arrays are empty.
                    if (permissions[i].equalsIgnoreCase(
                            android.Manifest.permission.CAMERA) && grantResults.length > 0
                        && grantResults[i]==PackageManager.PERMISSION_GRANTED)
                    { resumePreview(); }
                }
                break;

            // For code 246 recording starts without looking at grantResults.
            case 246:startVideoRecording();
                break;
        }
    }

    public void requestCameraPermission() {
        // Uses code 245, the code whose handler resumes the preview when the camera permission is
        // granted.
        PermissionUtil.requestPermissions(this,245,
                new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
                        ,Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private void scheduleMicCheck() {
        // A Handler created here is bound to the main thread's looper, and the 1000 ms delay runs
        // the probe after the camera setup of onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkMicrophoneAvailable(micCheckHandler);
            }
        }, 1000L);
    }

    /**
     * Probes the microphone on a new thread and reports back through micHandler with what == 3.
     * The sources in audioSources are tried in order until one gives an AudioRecord whose state is
     * STATE_INITIALIZED. The arguments are 44100 Hz, CHANNEL_IN_MONO, ENCODING_PCM_16BIT
     * and a 25600-byte buffer. The method always returns true at once; the real answer only
     * arrives later through the handler.
     */
    private boolean checkMicrophoneAvailable(final AudioCheckHandler micHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isAvailable = true;
                AudioRecord audioRecord = null;
                for (int source : audioSources) {
                    try {
                        audioRecord = new AudioRecord(source, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 25600);
                        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                            audioRecord.release();
                            audioRecord = null;
                        }
                    } catch (Exception e) {
                        audioRecord = null;
                    }

                    // Stops at the first source whose AudioRecord initialises; failed ones are
                    // released or dropped inside the loop.
                    if (audioRecord != null) {
                        break;
                    }
                }

                // If no source initialises, false is posted and nothing is recorded.
                if (audioRecord == null && micHandler != null) {
                    micHandler.sendMessage(micHandler.obtainMessage(3, Boolean.valueOf(false)));
                } else {
                    try {
                        // A 1024-byte direct buffer for a single read; a negative read result is
                        // an error code and marks the microphone as unavailable.
                        ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
                        try {
                            audioRecord.startRecording();
                        } catch (Exception e2) {
                            isAvailable = false;
                            // This return sits inside the outer try, so the outer finally still
                            // releases the recorder and posts false; stop() is skipped because
                            // recording never started.
                            return;
                        }
                        try {
                            buffer.clear();
                            if (audioRecord.read(buffer, 1024) < 0) {
                                isAvailable = false;
                            }
                        } catch (Exception e3) {
                            isAvailable = false;
                        } finally {
                            buffer.clear();
                            // Stop runs after the read whether it succeeded or threw, before the
                            // outer finally releases the recorder.
                            audioRecord.stop();
                        }
                    } catch (Exception e4) {
                        isAvailable = false;
                    } finally {
                        // Every path that found a recorder releases it here and posts the result,
                        // true only when start and read both succeeded.
                        audioRecord.release();
                        if (micHandler != null) {
                            micHandler.sendMessage(micHandler.obtainMessage(3, Boolean.valueOf(isAvailable)));
                        }
                    }
                }
            }
        }).start();
        // Returns before the probe thread has done anything; the real answer lands in micAvailable
        // through micCheckHandler.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(logTag, "onPause complete");
        // isResumed false makes a recording that finishes encoding now be deleted by a(boolean)
        // rather than opened in the player.
        isResumed = false;
        unregisterSensors();
        // The capture button goes back to its idle look even if a recording was running when the
        // screen was paused.
        captureButton.setBackgroundResource(R.drawable.btn_cam);
        roundProgress.setVisibility(View.INVISIBLE);
    }

    public boolean isActivityResumed() {
        return isResumed;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel and only finishes the activity on the next press;
        // an open texture panel does not block finishing.
        if(filterContainer.getVisibility()==View.VISIBLE){
            toggleFilterPanel(false);
            return;
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        switch (keyCode) {
            // Volume up, volume down and mute act as the shutter, or stop a
            // recording. Returning true consumes the key, so the volume does not change.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                handled = true;
                if (u.getCaptureState()
                        == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
                    stopVideoRecording();
                } else {
                    captureMode = 0;
                    onCaptureClick();
                }

                break;
            default:
                // Any other key keeps its normal behaviour through the superclass.
                handled = super.onKeyDown(keyCode, keyEvent);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        // Display orientation is set for the current facing before super.onResume.
        u.setCamDisplayOrientation(CameraOrientation.getDisplayOrientation(this, u.isFrontFacing()));
        super.onResume();
        // Temporary camera photos are cleared on every resume, then sensors are registered again
        // to replace the listener removed in onPause.
        clearTempPhotos(this);
        registerSensors();
        fillLightView.setVisibility(View.INVISIBLE);
        D = false;
        isResumed = true;
        // Without the camera permission the preview is not resumed here; it resumes when the
        // permission result for code 245 comes back granted.
        if(PermissionUtil.hasPermissions(this, new String[]{Manifest.permission.CAMERA}))
            resumePreview();
        // The temporary bitmap store is reset on each resume, after the editor has had its chance
        // to read the previous photo.
        TempBitmapHolder.getInstance().reset();

        logPreviewRatio();
    }

    private void logPreviewRatio(){
        // Reported only once: the preference is set to false after the first report.
        if(AppPrefs.getBoolean(AppPrefs.KEY_REPORT_PREVIEW_RATIO, true)){

            // Height over width of the actual and of the desired preview, for example 1080 / 1440
            // = 0.75; the float cast comes before the division so the ratio is not truncated to an
            // integer.
            float previewRatio = (float)u.getPreviewHeight()/u.getPreviewWidth();
            float desiredRatio = (float)u.getDesiredHeight()/u.getDesiredWidth();
            AnalyticsHelper.logPreviewRatios(String.valueOf(previewRatio),
                    String.valueOf(desiredRatio));
            AppPrefs.putBoolean(AppPrefs.KEY_REPORT_PREVIEW_RATIO, false);
        }
    }

    private void setProgressVisible(boolean show) {
        // Showing resets the circle: any running animation is cleared, countdownRunning is
        // dropped, alpha goes back to 1, and the circle is shown at 0 only when a delay is active.
        if (show) {
            circleProgress.clearAnimation();
            countdownRunning = false;
            circleProgress.setAlpha(1);
            if (timeState != EnumState.TimeState.TIME_NONE) {
                circleProgress.setVisibility(View.VISIBLE);
                circleProgress.setProgress(0);
            }else{
                circleProgress.setVisibility(View.GONE);
            }
        } else {
            circleProgress.setVisibility(View.GONE);
        }
    }

    private void updateFilterLabel(int progress){
        // The label follows the thumb: left margin = 40 dp + (bar width - 37 dp) * progress / 100.
        // With dp2px(40) = 80, dp2px(37) = 74, a 600 px bar and progress 50, that is 80 + 526 *
        // 0.5 = 343 px.
        filterProgressText.setText(String.valueOf(progress));
        ((FrameLayout.LayoutParams)filterProgressText.getLayoutParams()).leftMargin = DensityUtil.dp2px(HKActivityCameraNew.this, (40))
                +(int)((filterSeekBar.getWidth()-DensityUtil.dp2px(HKActivityCameraNew.this, 37))*progress/100f);
        filterProgressText.requestLayout();
    }

    private void updateTextureLabel(int progress){
        // Same label placement as updateFilterLabel, measured against the texture seek bar's
        // width.
        textureProgressText.setText(String.valueOf(progress));
        ((FrameLayout.LayoutParams)textureProgressText.getLayoutParams()).leftMargin = DensityUtil.dp2px(HKActivityCameraNew.this, (40))
                +(int)((textureSeekBar.getWidth()-DensityUtil.dp2px(HKActivityCameraNew.this, 37))*progress/100f);
        textureProgressText.requestLayout();
    }

    /** Camera flashlight update */
    private void updateFlashIcon(final int idx) {
        // Applies both the icon and the camera mode for the mode at idx; the square preview uses
        // the non-white icon set.
        final int offWhiteId = R.drawable.btn_flashoff_white;
        final int onWhiteId = R.drawable.btn_flashon_white;
        final int autoWhiteId = R.drawable.btn_flashauto_white;
        ArrayList<String> flashList = u.getFlashLightList();

        boolean darkIcons = u.getPreviewRatio() == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one;

        // With no flash modes the icon shows "off" and cannot be clicked; an idx past the list end
        // changes nothing.
        if (flashList.size() == 0) {
            flashIcon.setClickable(false);
            flashIcon.setImageResource(darkIcons ? R.drawable.btn_flashoff : offWhiteId);
        } else if (idx < flashList.size()) {
            // Modes are matched by exact strings; "torch" shares the "on" icon, and a mode string
            // not listed here leaves both icon and camera mode unchanged.
            flashIcon.setClickable(true);
            if (flashList.get(idx).equals("auto")) {
                flashIcon.setImageResource(darkIcons ? R.drawable.btn_flashauto : autoWhiteId);
                u.setCameraFlashlight("auto");
            }
            if (flashList.get(idx).equals("off")) {
                flashIcon.setImageResource(darkIcons ? R.drawable.btn_flashoff : offWhiteId);
                u.setCameraFlashlight("off");
            }
            if (flashList.get(idx).equals("on")) {
                flashIcon.setImageResource(darkIcons ? R.drawable.btn_flashon : onWhiteId);
                u.setCameraFlashlight("on");
            }
            // Unlike "on", torch is passed to u as its own mode even though the same icon is
            // shown.
            if (flashList.get(idx).equals("torch")) {
                flashIcon.setImageResource(darkIcons ? R.drawable.btn_flashon : onWhiteId);
                u.setCameraFlashlight("torch");
            }
        }
    }

    private void updateDelayIcon(final EnumState.TimeState state) {

        // Any delay other than TIME_NONE shows the 3-second icon, which matches the only delay
        // toggleDelayTimer sets.
        if (state == EnumState.TimeState.TIME_NONE) {
            delayIcon.setImageResource(R.drawable.btn_delay_white);
        } else {
            delayIcon.setImageResource(R.drawable.btn_delay3_white);
        }
    }

    // Capture button tap handler
    private void onCaptureClick() {
        // setProgressVisible(true) runs first so the countdown circle is reset before any branch.
        // With no delay a photo is taken at once; the first delayed tap creates the countdown
        // thread, and later taps stop it while active or start it again when not.
        Log.i(logTag, "onCaptureClick: ");
        setProgressVisible(true);
        // The same path serves the volume keys in onKeyDown.
        if (timeState == EnumState.TimeState.TIME_NONE) {
            capturePhoto();
        } else if (countdownTask == null) {
            startCountdownTask();
        } else if(countdownTask.isActive()){
            countdownTask.stopCountdown();
        } else {
            countdownTask.startCountdown();
        }
    }

    private void hideFilterPanelIfOpen() {
        if (filterContainer.getVisibility() == View.VISIBLE)
            toggleFilterPanel(false);
    }

    private void toggleFrameRatio() {
        // Square and 4:3 alternate, and Ratio_none is treated like 4:3 so it turns into square;
        // any other ratio is left as it is, though the watermark margin is still recalculated.
        CameraGLSurfaceView.EnumPreviewRatio ratio = u.getPreviewRatio();
        if (ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
            frameButton.setImageResource(R.drawable.btn_frame_three2four_white);
            u.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three);
            u.updateVideoSize(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three);
            applyIconTheme(true);
        } else if (ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three
                || ratio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_none) {
            frameButton.setImageResource(R.drawable.btn_frame_one2one);
            u.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
            u.updateVideoSize(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
            applyIconTheme(false);
        }

        // The watermark bottom margin depends on the new ratio, so it is recalculated after every
        // toggle.
        updateWatermarkMargin();
    }

    /**
     * Scheduled every 100 ms from startVideoRecording on a Timer thread; it only counts and posts,
     * leaving all UI work to recordTickHandler.
     */
    class RecordTimerTask extends TimerTask {
        @Override
        public void run() {
            // Every tick redraws the progress, which is computed from the wall clock and not from
            // tickCount.
            tickCount++;
            recordTickHandler.sendEmptyMessage(1);
            // The 601st tick, about 60.1 s in, posts the stop message and resets the count.
            if (tickCount > 600) {
                tickCount = 0;
                recordTickHandler.sendEmptyMessage(2);
            }
        }
    }

    private void readScreenSize() {
        // Size of the default display as reported by the window manager, which may leave out
        // system decorations.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    private void applyCameraDefaults() {
        // Guarded because u is inherited and only expected to be present after the superclass
        // setup in onCreate.
        if (u != null) {
            u.setUseAutoFocus(true);
            u.setFilterLevel(filterLevel);
            u.setFilterType(null);
            u.setSoftenLevel(0.0f);
        }
    }

    private void applyIconTheme(boolean whiteTheme) {
        // White icons for 4:3 and dark ones for square, matching toggleFrameRatio; the delay icon
        // is re-applied afterwards for the current state.
        if(whiteTheme){
            backButton.setBackgroundResource(R.drawable.btn_back_white);
            switchCameraIcon.setImageResource(R.drawable.btn_cam_switch_white);
            moreSettingIcon.setImageResource(R.drawable.btn_more_setting_trans);
        }
        else{
            moreSettingIcon.setImageResource(R.drawable.btn_more_setting);
            backButton.setBackgroundResource(R.drawable.btn_back);
            switchCameraIcon.setImageResource(R.drawable.btn_cam_switch);
        }
        updateDelayIcon(timeState);
    }

    private void toggleDelayTimer() {
        // Only two states are toggled, none and 3 seconds.
        if (timeState == EnumState.TimeState.TIME_NONE) {
            timeState = EnumState.TimeState.TIME_3;
        } else {
            timeState = EnumState.TimeState.TIME_NONE;
        }
        updateDelayIcon(timeState);
        // Shows the "3" animation when the delay is switched on and passes the new state to any
        // existing countdown thread.
        refreshCountdown();
    }

    private void playAnimation(final View view, int anim, final boolean visibleAlways) {
        // The view is made visible before the animation starts; with visibleAlways false it is
        // hidden again when the animation ends.
        view.setVisibility(View.VISIBLE);
        Animation an = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, anim);
        an.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!visibleAlways) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
        view.startAnimation(an);
    }

    @Override
    public void f() {
            // Posts the flash icon update to the main thread, since f() may be called on another
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFlashIcon(flashIndex);
                }
            });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void b(boolean isRecording) {
    }

    @Override
    public void a(boolean isCanceled) {
        // Called when encoding ends. The dialog from stopVideoRecording is dismissed, and the rest
        // runs only for the two record states, because stopVideoRecording has already moved the
        // state to prepare by now.
        Log.v("CamLog", "onEncodeFinished");
        x = true;
        dismissRecordingDialog();
        if (u != null) {
            CameraGLSurfaceView.EnumCameraCaptureState recordState = u.getCaptureState();
            // Timers are cancelled before the result is handled so no further progress ticks or
            // automatic stop arrive for a finished recording.
            if (recordState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD
                    || recordState == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD) {
                cancelRecordTimers();
                if(!isCanceled){
                    // The player opens only when the recording is long enough, was started by long
                    // press (captureMode not 0) and the screen is resumed. Example: a 3 s
                    // long-press recording while resumed opens the player, and a 300 ms one is
                    // deleted. A cancelled recording keeps its file.
                    if(!(recordTooShort || (captureMode==0 || !isResumed)) ) {
                        openVideoPlayer(videoPath);
                    }else{//delete video file
                        x = true;
                        deleteRecursively(new File(videoPath));
                        ImageSaver.scanFile(videoPath, this);
                    }
                }
            }
        }
    }

    @Override
    public void i() {}

    public void deleteRecursively(File fileParent){
        // Depth-first delete: plain files are removed directly, and a directory's children are
        // removed before the directory itself.
        if(fileParent.exists())
        {
            if(fileParent.isFile())
                fileParent.delete();
            else if(fileParent.isDirectory()){
                File files[] = fileParent.listFiles();
                for(int i=0;i<files.length;i++)
                {
                    deleteRecursively(files[i]);
                }
            }
            fileParent.delete();
        }
    }

    @Override
    protected void c() {
        // Failure cleanup: the timers stop, a toast is shown, and the partial file is deleted and
        // then rescanned so the media store drops it.
        cancelRecordTimers();
        Toast.makeText(getApplicationContext(),
                "record failed.", Toast.LENGTH_SHORT).show();
        deleteRecursively(new File(videoPath));
        ImageSaver.scanFile(videoPath, this);
        x = true;
    }

    private void openPhotoEditor(boolean isFromGallery, Uri imageUri) {
        try {
            // Only camera shots log the filter as "selected"; gallery picks skip this event.
            if (!isFromGallery)
                logFilterEvent(false, currentFilterName);

            Intent intent = new Intent(HKActivityCameraNew.this, HKProEditAdjustActivity.class);
            intent.putExtra(HKProEditAdjustActivity.EXTRA_SELECTED_FILTER_ID, selectedInfoId);
            intent.putExtra(HKProEditAdjustActivity.EXTRA_SELECTED_FILTER_LEVEL, filterLevel);
            intent.putExtra(HKProEditAdjustActivity.EXTRA_SELECTED_TEXTURE_LEVEL, blendRatio);
            intent.putExtra(HKProEditAdjustActivity.EXTRA_SELECTED_BLEND_ID, selectedTextureId);
            intent.putExtra(HKProEditAdjustActivity.EXTRA_USE_DATE_WATERMARK, dateWatermark.getVisibility()==View.VISIBLE);
            // Sends the sensor orientation at the moment the editor is opened, which is just after
            // the photo was processed.
            intent.putExtra("ori", orientation);
            if (imageUri != null)
                intent.putExtra(HKProEditAdjustActivity.EXTRA_SELECTED_IMAGE_URI, imageUri.toString());
            intent.putExtra(HKProEditAdjustActivity.EXTRA_FROM_CAMERA, !isFromGallery);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, 0);

            // photoCount goes back to 0 and the touch blocker from a(byte[]) is hidden only when
            // the editor launch succeeds; on an exception both stay as they are.
            System.gc();
            photoCount = 0;
            noTouchContainer.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public void openVideoPlayer(final String videoPath) {
        // The preview height is sent as the video width and the preview width as the video height.
        Intent intent = new Intent(this,ActivityMediaPlayerTest.class);
        Bundle bundle = new Bundle();
        bundle.putString("movie_name", videoPath);
        bundle.putInt("video_width", u.getPreviewHeight());
        bundle.putInt("video_height", u.getPreviewWidth());
        intent.putExtras(bundle);
        startActivity(intent);
        captureMode = 0;
    }

    private void resumePreview() {
        try {
            // Nothing happens without a camera; failures when resuming are logged to Crashlytics
            // and not shown to the user.
            if (u.getCamera() != null) {
                u.resumeAll();
                u.getCamera().startPreview();
                u.setIsTakingPhoto(false);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void j() {
        // Reapplies the container size that setupPreviewLayout last stored, s as width and t as
        // height.
        u.setSurfaceContainerSize(s, t);
    }

    private void showFilterName(String name) {

        // Grows and fades in over 300 ms, then fades out over 300 ms and hides. Example: at val
        // 0.5 the scale is 1.1 and the alpha 0.5. The 1.2 scale is left in place at the end, and
        // the next call starts again from 1.0.
        filterNameText.clearAnimation();
        filterNameText.setText(name);

        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(filterNameText, "anim", 0, 1).setDuration(300);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                filterNameText.setScaleX(1+0.2f*val);
                filterNameText.setScaleY(1+0.2f*val);
                filterNameText.setAlpha(val);
            }
        });
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(filterNameText, "alpha", 1, 0).setDuration(300);
                hideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        filterNameText.setVisibility(View.INVISIBLE);
                    }
                });
                hideAnimator.start();
            }
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                filterNameText.setVisibility(View.VISIBLE);
            }
        });
        showAnimator.start();
    }

    private void showCountdown(String value) {
        // Each number fades in over one second and out over the next; both phases leave alpha
        // untouched once setProgressVisible(true) has cleared countdownRunning.
        progressText.clearAnimation();
        circleProgress.clearAnimation();
        progressText.setText(value);

        ValueAnimator showAnimator = ValueAnimator.ofFloat(0, 1);
        showAnimator.setDuration(1000);
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if(!countdownRunning)return;
                float val = (Float) animation.getAnimatedValue();
                circleProgress.setAlpha(val);
                progressText.setAlpha(val);
            }
        });
        showAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                progressText.setVisibility(View.VISIBLE);
                circleProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ValueAnimator hideAnimator = ValueAnimator.ofFloat(1, 0);
                hideAnimator.setDuration(1000);
                hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if(!countdownRunning)return;
                        float val = (Float) animation.getAnimatedValue();
                        circleProgress.setAlpha(val);
                        progressText.setAlpha(val);
                    }
                });
                hideAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The text is always hidden at the end but the circle only while the
                        // countdown is still running; alphas are reset to 1 so the next number
                        // starts fully opaque.
                        if(countdownRunning)
                            circleProgress.setVisibility(View.INVISIBLE);
                        progressText.setVisibility(View.INVISIBLE);
                        circleProgress.setAlpha(1);
                        progressText.setAlpha(1);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if(countdownRunning)
                            circleProgress.setVisibility(View.INVISIBLE);
                        progressText.setVisibility(View.INVISIBLE);
                        circleProgress.setAlpha(1);
                        progressText.setAlpha(1);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                hideAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                progressText.setVisibility(View.INVISIBLE);
                circleProgress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        showAnimator.start();
        // Set after start() so that the fade listeners act on this countdown run.
        countdownRunning = true;
    }

    public void capturePhoto() {

        // Ignored while a photo is already being taken, so repeated taps or volume presses do not
        // queue extra captures.
        if (!u.getIsTakingPhoto()) {
            // animation hint
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playAnimation(takePicTip, R.anim.anim_takepic_tip, false);
                }
            });
            // The blinking indicator stays until a(byte[]) hides it when the photo data arrives.
            showTakingIndicator();
            u.takePhoto();
        }
    }

    @Override
    public void a(final byte[] data) {
        // Photo data arrives here; the indicator and fill light are hidden on the main thread, and
        // message 2 tells shutterHandler to drop the finished countdown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideTakingIndicator();
                fillLightView.setVisibility(View.INVISIBLE);
            }
        });
        photoCount++;
        // Message 2 clears countdownTask and the pending flag and shows the camera switch icon
        // again.
        shutterHandler.sendEmptyMessage(2);
        noTouchContainer.setVisibility(View.VISIBLE);
        u.stopPreview();
        // Decoding and resizing run on the executor, and the editor is opened back on the main
        // thread once the bitmap is stored.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int maxSize = BitmapUtils.getMaxSize(1);
                Bitmap decoded = BitmapScaler.decodeSampled(data, data, maxSize, maxSize);
                Matrix matrix = new Matrix();
                // Rotation first, then a horizontal mirror for the front camera, so the stored
                // photo is turned the same way as the preview.
                matrix.postRotate(CameraRotation.getPictureRotation(u.isFrontFacing()));
                if (u.isFrontFacing()) {
                    matrix.postScale(-1.0f, 1.0f);
                }
                Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                int width = rotated.getWidth();
                int height = rotated.getHeight();
                // scale the longer side down to the maximum size
                if (rotated != null && Math.max(rotated.getWidth(), rotated.getHeight()) > maxSize) {
                    // Caps the longer side at maxSize. Example with maxSize 2048: a 3000 x 4000
                    // portrait becomes 1536 x 2048, and a 4000 x 3000 landscape becomes 2048 x
                    // 1536.
                    float ratio = (float) rotated.getWidth() / rotated.getHeight();
                    if (ratio > 1.0f) {
                        if (width > maxSize) {
                            width = maxSize;
                        }
                        height = (int) (width / ratio);
                    } else {
                        if (height <= maxSize) {
                            maxSize = height;
                        }
                        width = (int) (maxSize * ratio);
                        height = maxSize;
                    }
                }
                // keep both sides even
                if (width % 2 != 0 || height % 2 != 0) {
                    // Odd sides are trimmed by one pixel, for example 1535 becomes 1534, so both
                    // sides are even.
                    if (width % 2 != 0) {
                        width--;
                    }
                    if (height % 2 != 0) {
                        height--;
                    }
                }
                Bitmap result = Bitmap.createScaledBitmap(rotated, width, height, true);
                Log.i(logTag, "realImage.width:+" + result.getWidth() + " height:" + result.getHeight());
                // Square mode crops the centre. Example: 1536 x 2048 gives top = (2048 - 1536) / 2
                // = 256 and a 1536 x 1536 result; a landscape crop trims left and right instead.
                if (u.getPreviewRatio() == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
                    int left;
                    int top;
                    if (width > height) {
                        left = (width - height) / 2;
                        width = height;
                        top = 0;
                    } else {
                        top = (height - width) / 2;
                        height = width;
                        left = 0;
                    }
                    result = Bitmap.createBitmap(result, left, top, width, height);
                }
                // The result is handed over through TempBitmapHolder under "origin.jpg" and no URI
                // is passed. openPhotoEditor(false, null) therefore sends no EXTRA_SELECTED_IMAGE_URI for
                // camera shots.
                String path = StoragePaths.getPath(InstaCameraApplication.appContext, "origin.jpg");
                TempBitmapHolder.getInstance().save(result, path, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logCameraCapture();
                        openPhotoEditor(false, null);
                    }
                });
            }
        });
    }

    private void logCameraCapture() {
        AnalyticsHelper.logCaptureSource("Camera");
    }

    private static void clearTempPhotos(Context context) {
        // Only plain entries directly inside camera_photo_temp are deleted; any failure is logged
        // to Crashlytics and not passed on.
        try {
            File tempDir = new File(ImageSaver.getRootDir() + "/camera_photo_temp");
            if (tempDir.exists() && tempDir.isDirectory()) {
                String[] tempList = tempDir.list();
                for (int i = 0; i < tempList.length; i++) {
                    File tempFile = new File(tempDir, tempList[i]);
                    tempFile.delete();
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void showTakingIndicator() {
        // Blinks between alpha 1 and 0.3 every 100 ms, reversing without end until
        // hideTakingIndicator clears the animation.
        waitTakePhotoIcon.setVisibility(View.VISIBLE);
        Animation alphaAnimation = new AlphaAnimation(1, 0.3f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        waitTakePhotoIcon.startAnimation(alphaAnimation);
    }

    private void hideTakingIndicator() {
        waitTakePhotoIcon.setVisibility(View.INVISIBLE);
        waitTakePhotoIcon.clearAnimation();
    }

    @Override
    public void a(String message, Exception e) {
        // Camera errors are logged twice, to analytics and to Crashlytics, and the error dialog is
        // shown on the main thread; a failure to show the dialog is logged as well.
        AnalyticsHelper.logCameraError(message);
        Crashlytics.logException(e);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CameraErrorDialog.show(HKActivityCameraNew.this);
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }
            }
        });
    }

    @Override
    public void g() {
        // Clears u's camera-switch flag once this callback comes in.
        u.setIsSwitchCamera(false);
    }

    private void setupPreviewLayout() {
        // The listener fires on each layout pass. While u reports a zero preview size it returns
        // and stays registered; on the first pass with a real size it sizes everything and removes
        // itself.
        ViewTreeObserver vto = captureBar.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // Preview width and height may still be 0 before the camera is open, and the
                // aspect math below divides by them.
                if (u.getPreviewHeight() == 0 || u.getPreviewWidth() == 0) {
                    return;
                }
                int sHeight = getResources().getDisplayMetrics().heightPixels;
                int sWidth = getResources().getDisplayMetrics().widthPixels;

                // The bar's minimum height is the screen width scaled by 130/320, density
                // cancelling out: a 1080 px width gives 438 px.
                int minTakingBarH = (int) ((float) sWidth / DensityUtil.dp2px(HKActivityCameraNew.this, 320) * DensityUtil.dp2px(HKActivityCameraNew.this, 130));
                int takingBarH = minTakingBarH;
                int variableHeight = sHeight - takingBarH;

                int frameH = u.getPreviewHeight();
                int frameW = u.getPreviewWidth();
                // Both ratios below are width over height for the screen space and height over
                // width for the preview size.
                int previewFrameHeight = variableHeight;
                int previewFrameWidth = sWidth;

                float surfaceAspect = (float) previewFrameWidth / (float) previewFrameHeight;
                float frameAspect = (float) frameH / (float) frameW;

                // Example with a 1080 x 1920 screen and a 1440 x 1080 preview: the space is 1080 x
                // 1482, so surfaceAspect 0.729 is below 0.75. The frame becomes 1080 x 1440 and
                // the bar grows to 480 px. On a wider space the width shrinks instead and the bar
                // keeps its minimum.
                if (surfaceAspect < frameAspect) {
                    previewFrameHeight = (int)((float) sWidth * frameW / frameH);
                    takingBarH = sHeight-previewFrameHeight;
                } else {
                    previewFrameWidth = (int)((float) variableHeight * frameH / frameW);
                }
                    Log.v(logTag, logTag + " takingBarH:" + takingBarH + " MIN takingBarH:"+minTakingBarH);
                    FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    frameLp.leftMargin = 0;
                    frameLp.height = previewFrameHeight;
                    frameLp.width = previewFrameWidth;
                    frameLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    cameraPreviewFrame.setLayoutParams(frameLp);

                    // The computed frame size is also stored in s and t, which j() reuses later.
                    t = previewFrameHeight;
                    s = previewFrameWidth;

                    u.setSurfaceContainerSize(s, t);
                // the bottom bar
                FrameLayout.LayoutParams takingBarLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                takingBarLp.leftMargin = 0;
                takingBarLp.bottomMargin = 0;
                takingBarLp.height = takingBarH;
                takingBarLp.width = sWidth;
                takingBarLp.gravity = Gravity.BOTTOM;
                captureBar.setLayoutParams(takingBarLp);

                FrameLayout.LayoutParams actionBarLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                actionBarLp.bottomMargin = 0;
                actionBarLp.height = takingBarH;
                actionBarLp.width = sWidth;
                actionBarLp.gravity = Gravity.BOTTOM;
                bottomActionBar.setLayoutParams(actionBarLp);

                FrameLayout.LayoutParams filterParams = (FrameLayout.LayoutParams)filterContainer.getLayoutParams();
                filterParams.leftMargin = 0;
                // The filter panel starts parked above the top edge by its own height; the toggle
                // animations slide it down from there.
                filterParams.topMargin = - filterParams.height;
                filterParams.width = sWidth;
                filterParams.gravity = Gravity.TOP;
                filterContainer.setLayoutParams(filterParams);

                FrameLayout.LayoutParams filterSeekBarParams = (FrameLayout.LayoutParams)filterSeekBar.getLayoutParams();
                // Both seek bars sit 10 dp above the bottom bar and their labels 45 dp above it,
                // so everything follows the computed bar height.
                filterSeekBarParams.bottomMargin = DensityUtil.dp2px(HKActivityCameraNew.this, 10)+takingBarH;
                filterSeekBarParams.gravity = Gravity.BOTTOM;
                filterSeekBar.setLayoutParams(filterSeekBarParams);

                FrameLayout.LayoutParams textureSeekBarParams = (FrameLayout.LayoutParams)textureSeekBar.getLayoutParams();
                textureSeekBarParams.bottomMargin = DensityUtil.dp2px(HKActivityCameraNew.this, 10)+takingBarH;
                textureSeekBarParams.gravity = Gravity.BOTTOM;
                textureSeekBar.setLayoutParams(textureSeekBarParams);

                FrameLayout.LayoutParams filterSeekBarTextParams = (FrameLayout.LayoutParams)filterProgressText.getLayoutParams();
                filterSeekBarTextParams.bottomMargin = DensityUtil.dp2px(HKActivityCameraNew.this, 45)+takingBarH;
                filterSeekBarTextParams.gravity = Gravity.BOTTOM;
                filterProgressText.setLayoutParams(filterSeekBarTextParams);

                FrameLayout.LayoutParams textureSeekBarTextParams = (FrameLayout.LayoutParams)textureProgressText.getLayoutParams();
                textureSeekBarTextParams.bottomMargin = DensityUtil.dp2px(HKActivityCameraNew.this, 45)+takingBarH;
                textureSeekBarTextParams.gravity = Gravity.BOTTOM;
                textureProgressText.setLayoutParams(textureSeekBarTextParams);

                FrameLayout.LayoutParams recordTipTextParams = (FrameLayout.LayoutParams)recordTipLayout.getLayoutParams();
                // Puts the tip just above the capture button. With a 480 px bar and a 200 px
                // button the margin is 480 - 140 + 10 = 350 px, 10 px above the button's top edge.
                recordTipTextParams.bottomMargin = takingBarH - (takingBarH - captureButton.getHeight())/2 + 10;
                recordTipTextParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
                recordTipLayout.requestLayout();

                // Positioned now because the icon's screen location is only valid after layout.
                positionMoreSettings();

                v.sendMessage(v.obtainMessage(2));
                takePicTip.bringToFront();

                // removeOnGlobalLayoutListener exists from Jelly Bean on; older versions use the
                // earlier method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    captureBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    captureBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private void positionMoreSettings(){
        // Places the panel so that a point 93 dp from its left edge lines up with the icon's
        // horizontal centre.
        int[] moreSettingLocations = new int[2];
        moreSettingIcon.getLocationOnScreen(moreSettingLocations);
        int moreSettingX = moreSettingLocations[0];
        int moreSettingWidth = moreSettingIcon.getWidth();
        FrameLayout.LayoutParams moreSettingParams = (FrameLayout.LayoutParams)moreSettingsPanel.getLayoutParams();
        moreSettingParams.leftMargin = moreSettingX+moreSettingWidth/2-DensityUtil.dp2px(this, 93);
        moreSettingsPanel.requestLayout();
    }

    private void setupFilterList() {
        // The listener is set before the first selection, so a callback raised by that selection
        // can reach filterItemListener.
        filterListView.setAdapter(new FilterAdapter(this, FilterInfoManager.getInstance().getFilterInfos()));
        filterListView.setCommonListener(filterItemListener);
        filterListView.setSelectedByIndex(2);
        Log.v("CamLog", " ----- RandomSelected:");
    }

    private void fadeFilterSeekBar(final boolean fadeIn){
        // The bar is made visible before fading in, so the fade can be seen; a fade-out hides it
        // only when the animation ends.
        if(fadeIn)
            filterSeekBar.setVisibility(View.VISIBLE);
        ObjectAnimator seekbarAnimator = ObjectAnimator.ofFloat(filterSeekBar, "alpha", fadeIn?0:1, fadeIn?1:0);
        seekbarAnimator.setDuration(300);
        seekbarAnimator.start();
        //隐藏滤镜控制栏
        seekbarAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is added after start(), which still works because the end event
                // fires on a later frame.
                if(!fadeIn)
                    filterSeekBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void fadeTextureSeekBar(final boolean fadeIn){
        // Same fade logic as fadeFilterSeekBar, applied to the texture blend bar.
        if(fadeIn)
            textureSeekBar.setVisibility(View.VISIBLE);
        ObjectAnimator seekbarAnimator = ObjectAnimator.ofFloat(textureSeekBar, "alpha", fadeIn?0:1, fadeIn?1:0);
        seekbarAnimator.setDuration(300);
        seekbarAnimator.start();
        seekbarAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                if(!fadeIn)
                    textureSeekBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void toggleTexturePanel(final boolean show){
        // Only one panel change at a time; a call made during another one is dropped, not queued.
        if (!panelAnimating) {
            panelAnimating = true;
        } else
            return;
        //让出滤镜panel
        if(filterContainer.getVisibility()==View.VISIBLE) {
            // With the filter panel open, showing textures cross-fades the two panels instead of
            // sliding; a hide request in that state changes nothing.
            if (show) {
                filterSeekBar.setVisibility(View.INVISIBLE);
                crossFadePanels(filterContainer, textureContainer);
            }
        }
        else{
            // Heights are read once at the start. Example with h = 200: halfway through a show,
            // the panel margin is -100, the bar is 100 px shorter and the button scale is 0.9; a
            // hide reverses this back to scale 1.0.
            final int btnPanelHeight = bottomActionBar.getHeight();
            final int h = textureContainer.getHeight();
            ValueAnimator animator = ValueAnimator.ofInt(0, h);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (Integer) animation.getAnimatedValue();
                    if (show) {
                        filterSeekBar.setVisibility(View.INVISIBLE);
                        textureContainer.setVisibility(View.VISIBLE);
                        ((FrameLayout.LayoutParams) textureContainer.getLayoutParams()).topMargin = -h + animatedValue;
                        textureContainer.requestLayout();

                        FrameLayout.LayoutParams actionBarLp = (FrameLayout.LayoutParams) bottomActionBar.getLayoutParams();
                        actionBarLp.height = btnPanelHeight - animatedValue;
                        actionBarLp.gravity = Gravity.BOTTOM;
                        bottomActionBar.requestLayout();

                        // The capture button and its ring shrink linearly to 0.8 as the panel
                        // finishes sliding in.
                        float delta = 0.2f * animatedValue / h;
                        captureButton.setScaleX(1-delta);
                        captureButton.setScaleY(1-delta);
                        roundProgress.setScaleX(1-delta);
                        roundProgress.setScaleY(1-delta);
                    } else {
                        ((FrameLayout.LayoutParams) textureContainer.getLayoutParams()).topMargin = 0 - animatedValue;
                        textureContainer.requestLayout();

                        FrameLayout.LayoutParams btnPanelLp = (FrameLayout.LayoutParams) bottomActionBar.getLayoutParams();
                        btnPanelLp.height = btnPanelHeight + animatedValue;
                        btnPanelLp.gravity = Gravity.BOTTOM;
                        bottomActionBar.requestLayout();

                        // The hide path starts from the shrunken 0.8 scale and the reduced bar
                        // height and adds the panel height back.
                        float delta = 0.8f + 0.2f * animatedValue / h;
                        captureButton.setScaleX(delta);
                        captureButton.setScaleY(delta);
                        roundProgress.setScaleX(delta);
                        roundProgress.setScaleY(delta);
                        Log.v("CamLog", " ---- scale:"+delta);
                    }
                }
            });
            // On hide, the panel is made invisible, its margin re-parked and the guard released
            // only at the end; on show, the guard is released right away, before the animation
            // runs.
            if (!show)
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        textureContainer.setVisibility(View.INVISIBLE);
                        filterSeekBar.setVisibility(View.INVISIBLE);
                        panelAnimating = false;
                        resetPanelMargins();
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            else {
                textureContainer.setVisibility(View.VISIBLE);
                panelAnimating = false;
            }
            animator.start();
        }
    }

    private void crossFadePanels(final FrameLayout fromPanel, final FrameLayout toPanel) {
        // Nothing to do when the source panel is already hidden and the target already showing.
        if (fromPanel.getVisibility() != View.VISIBLE && toPanel.getVisibility() == View.VISIBLE) return;

        // 重置目标面板的topMargin
        FrameLayout.LayoutParams toParams = (FrameLayout.LayoutParams) toPanel.getLayoutParams();
        // The target is placed at its open position (margin 0) before it fades in.
        toParams.topMargin = 0;
        toPanel.requestLayout();

        // 先淡出当前面板，完成后再淡入新面板
        ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
        fadeOutAnimator.setDuration(200);

        final ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeInAnimator.setDuration(200);

        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                toPanel.setAlpha(value);
            }
        });
        fadeInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                toPanel.setVisibility(View.VISIBLE);
                toPanel.setAlpha(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                toPanel.setVisibility(View.VISIBLE);
                // The guard is released only after the fade-in, so the whole switch takes about
                // 400 ms.
                panelAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                fromPanel.setAlpha(value);
            }
        });
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // The source is hidden and its alpha reset to 1 before the fade-in starts, so it
                // is fully opaque the next time it is shown.
                fromPanel.setVisibility(View.INVISIBLE);
                fromPanel.setAlpha(1f);
                fadeInAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        fadeOutAnimator.start();
    }

    private void toggleFilterPanel(final boolean show) {
        // Same guard, cross-fade and slide as toggleTexturePanel, with the filter strength bar
        // fading along with the slide.
        if (!panelAnimating) {
            panelAnimating = true;
        }else
            return;
        if(textureContainer.getVisibility()==View.VISIBLE){
            if (show) {
                textureSeekBar.setVisibility(View.INVISIBLE);
                crossFadePanels(textureContainer, filterContainer);
            }
        }else
        {
            final int btnPanelHeight = bottomActionBar.getHeight();
            final int h = filterContainer.getHeight();
            ValueAnimator animator = ValueAnimator.ofInt(0, h);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (Integer) animation.getAnimatedValue();
                    if (show) {
                        ((FrameLayout.LayoutParams) filterContainer.getLayoutParams()).topMargin = -h + animatedValue;
                        filterContainer.requestLayout();

                        FrameLayout.LayoutParams actionBarLp = (FrameLayout.LayoutParams) bottomActionBar.getLayoutParams();
                        actionBarLp.height = btnPanelHeight - animatedValue;
                        actionBarLp.gravity = Gravity.BOTTOM;
                        bottomActionBar.requestLayout();

                        float delta = 0.2f * animatedValue / h;
                        captureButton.setScaleX(1-delta);
                        captureButton.setScaleY(1-delta);
                        roundProgress.setScaleX(1-delta);
                        roundProgress.setScaleY(1-delta);

                        // The strength bar's alpha follows the slide, while its visibility is
                        // controlled by fadeFilterSeekBar and by the hide end below.
                        filterSeekBar.setAlpha(animatedValue/(float)h);

                    } else {
                        ((FrameLayout.LayoutParams) filterContainer.getLayoutParams()).topMargin = 0 - animatedValue;
                        filterContainer.requestLayout();

                        FrameLayout.LayoutParams actionBarLp = (FrameLayout.LayoutParams) bottomActionBar.getLayoutParams();
                        actionBarLp.height = btnPanelHeight + animatedValue;
                        actionBarLp.gravity = Gravity.BOTTOM;
                        bottomActionBar.requestLayout();

                        float delta = 0.8f + 0.2f * animatedValue / h;
                        captureButton.setScaleX(delta);
                        captureButton.setScaleY(delta);
                        roundProgress.setScaleX(delta);
                        roundProgress.setScaleY(delta);

                        filterSeekBar.setAlpha(1-animatedValue/(float)h);

                        Log.v("CamLog", " ---- scale:"+delta);
                    }
                }
            });
            if (!show)
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        filterContainer.setVisibility(View.INVISIBLE);
                        filterSeekBar.setVisibility(View.INVISIBLE);
                        panelAnimating = false;
                        resetPanelMargins();
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            else{
                // Show releases the guard at once and makes the panel visible; the slide itself
                // goes on for 300 ms.
                panelAnimating = false;
                filterContainer.setVisibility(View.VISIBLE);
            }
            animator.start();
        }
    }

    private void resetPanelMargins() {
        ((FrameLayout.LayoutParams) filterContainer.getLayoutParams()).topMargin = -filterContainer.getHeight();
        // Both panels are parked above the top by their own heights so the next show slides in
        // from -h.
        filterContainer.requestLayout();

        ((FrameLayout.LayoutParams) textureContainer.getLayoutParams()).topMargin = -textureContainer.getHeight();
        textureContainer.requestLayout();
    }

    private void startCountdownTask(){
        // A new thread is made each time, with the current delay, shutterHandler for its messages
        // and refreshCountdown as its tick callback.
        countdownTask = new CountdownThread(this, timeState, shutterHandler,
                new CountdownThread.Listener() {
                    @Override
                    public void onTick() {
                        refreshCountdown();
                    }
                });
        countdownTask.start();
    }

    private void refreshCountdown(){
        // Shows the number animation and passes the current delay to the running thread, if there
        // is one.
        showCountdownNumber();
        if (countdownTask != null) {
            countdownTask.setTimeState(timeState);
        }
    }

    private void showCountdownNumber(){
        // TIME_NONE leaves the text empty, so no animation runs.
        String targetText = "";
        switch (timeState){
            case TIME_1:targetText = "1";break;
            case TIME_2:targetText = "2";break;
            case TIME_3:targetText = "3";break;
            case TIME_5:targetText = "5";break;
            case TIME_NONE:targetText = "";break;
            default:break;
        }
        if(targetText!=null&&targetText.length()>0)
            showCountdown(targetText);
    }

    // Countdown shutter handler
    public class ShutterHandler extends Handler {
        /**
         * Set when a countdown finishes (message 0) and cleared when the photo arrives (message
         * 2); message 3 restarts the countdown only while it is true.
         */
        public boolean pending = false;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // End of countdown: countdownTask is dropped so the next tap creates a new one,
                // and the circle is hidden.
                case 0:
                    countdownTask = null;
                    pending = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setProgressVisible(false);
                            switchCameraIcon.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                // One tick advances the circle by 1 and wraps to 0 at its maximum; the camera
                // switch is hidden while the countdown runs.
                case 1:
                    int progress = circleProgress.getProgress();
                    progress += 1;
                    circleProgress.setProgress(progress);
                    if(progress==circleProgress.getMaxProgress())
                    {
                        circleProgress.setProgress(0);
                    }
                    switchCameraIcon.setVisibility(View.INVISIBLE);
                    break;
                // Sent by a(byte[]) after a capture: the countdown state is cleared and switching
                // cameras is allowed again.
                case 2:
                    countdownTask = null;
                    pending = false;
                    switchCameraIcon.setVisibility(View.VISIBLE);
                    break;
                // No break follows, so case 3 falls through to case 4 and the switch icon is shown
                // after any restart.
                case 3:
                    if (pending) {
                        startCountdownTask();
                    }
                case 4:
                    switchCameraIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    public class RecordTickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // 1 redraws the record progress and 2, sent after about 60 s of ticks, stops the
            // recording.
            switch (msg.what) {
                case 1:updateRecordProgress();break;
                case 2:stopVideoRecording();break;
            }
        }
    }

    public class AudioCheckHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The probe thread's Boolean result is stored on the main thread, where
            // startVideoRecording reads it.
            switch (msg.what) {
                case 3:
                    micAvailable = (Boolean) msg.obj;
                    break;
            }
        }
    }

    public void startVideoRecording() {
        // If the probe has reported no microphone, only a confirm dialog is shown and nothing is
        // recorded.
        if (!micAvailable) {
            CameraDialogs.showConfirmDialog(this, null);
        } else {
            captureButton.setBackgroundResource(R.drawable.bg_recording_btn);
            roundProgress.setVisibility(View.VISIBLE);
            // The file is named from the current time down to the second and placed in the video
            // directory; two starts within the same second would get the same name.
            videoPath = new File(VideoDirs.getVideoDir(InstaCameraApplication.appContext).toString(),
                    buildVideoFileName()).toString();
            recordStartTime = System.currentTimeMillis();
            recordTooShort = false;

            // recordStartTime is set before b(...) so both the too-short check and the progress
            // ring measure from this call.
            CameraCaptureActivity.EnumRecordResult recordResult = b( videoPath);
            switch (recordResult) {
                case RESULT_SUCCESS:
                    if (switchCameraIcon != null && switchCameraIcon.getVisibility() == View.VISIBLE) {
                        switchCameraIcon.setVisibility(View.GONE);
                    }
                    slideEnabled = false;
                    u.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);
                    updateCaptureUi(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);
                    recordTimer = new Timer();
                    recordTask = new RecordTimerTask();
                    // Ticks start at once and then every 100 ms, giving RecordTimerTask's 601-tick
                    // limit of about 60 s.
                    recordTimer.schedule(recordTask, 0, 100);
                    break;
                case RESULT_FAIL_PERMISSION_DENY:
                    Toast.makeText(InstaCameraApplication.appContext,
                            R.string.record_fail_toast, Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_FAIL_NOT_PREPARE:
                    // On RESULT_FAIL_NOT_PREPARE the state goes back to prepare, which allows the
                    // next long press to try again.
                    u.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
                    break;
                default:
                    break;
            }
        }
    }

    private void stopVideoRecording() {
        // Swiping and the camera switch come back before the length check, so they return even for
        // a recording that is too short.
        slideEnabled = true;
        if (switchCameraIcon != null ) {
            switchCameraIcon.setVisibility(View.VISIBLE);
        }
        // Under 500 ms the recording is flagged too short, q() still runs and a toast is shown,
        // but state and UI are left for a(boolean), which deletes the file. Example: a stop after
        // 300 ms.
        if(System.currentTimeMillis()-recordStartTime<500){
            recordTooShort = true;
            q();
            Toast.makeText(InstaCameraApplication
                    .appContext, R.string.video_too_short, Toast.LENGTH_SHORT).show();
            return;
        }
        // After q() the state is set to prepare and the UI goes back to idle; the dialog stays
        // until a(boolean) reports that encoding has finished.
        q();
        u.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
        updateCaptureUi(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
        showRecordingDialog();
        ImageSaver.scanFile(videoPath, InstaCameraApplication.appContext);
    }

    private void cancelRecordTimers() {
        // Cancels both the Timer and the task, each only if present, so calling this twice is
        // harmless.
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordTask != null) {
            recordTask.cancel();
            recordTask = null;
        }
        tickCount = 0;
        // The last redraw uses the elapsed wall-clock time, so the ring shows where the recording
        // stopped rather than zero.
        updateRecordProgress();
    }

    private void updateRecordProgress(){
        long timeNow = System.currentTimeMillis();
        long durationMs = timeNow - recordStartTime;
        // Percent of 60 s: 15 000 ms gives 15000 * 100 / 60000 = 25.
        float progress = durationMs * 100f / 60000f;
        Log.v("camfilterlog", "progress:"+progress + " recordtime:"+durationMs);
        roundProgress.setProgress(progress);
    }

    private static final String buildVideoFileName() {
        final String FILE_PREFIX = "Snapvale-";
        final String VIDEO_SUFFIX = ".mp4";
        // A fixed prefix, the yyyyMMdd-HHmmss timestamp and ".mp4", with no path;
        // startVideoRecording adds the directory.
        return new StringBuilder()
                .append(FILE_PREFIX)
                .append(buildTimestamp())
                .append(VIDEO_SUFFIX)
                .toString();
    }

    private static final String buildTimestamp() {
        GregorianCalendar calendar = new GregorianCalendar();
        // The calendar is built with the default time zone and then formatted with the shared
        // US-locale pattern.
        return timestampFormat.format(calendar.getTime());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful gallery result is used; a missing intent shows a toast and a null data
        // URI is ignored without feedback.
        if (resultCode == Activity.RESULT_OK && requestCode == galleryRequestCode) {
            if (intent == null) {
                ToastUtil.show(this, getResources().getString(R.string.photoPickerNotFoundText1));
            } else {
                Uri uri = intent.getData();
                if (uri != null) {
                    PageEventLogger.logEvent("PickPhoto");
                    openPhotoEditor(true, uri);
                }
            }
        }
    }
}
