/*
 * Runs a full-screen camera screen that takes still photos and short videos with a live filter
 * applied. A photo tap, a volume key or the end of a three-second countdown leads to capturePhoto.
 * The picture bytes then arrive in a(byte[]), where an executor thread rotates, mirrors, scales
 * and crops them, saves them through TempBitmapHolder and opens HKProEditAdjustActivity with the
 * filter id, the filter level and an orientation taken from the sensors. A long press starts
 * recording, and a 100 ms Timer drives the progress ring and stops recording after about 60 s.
 * a(boolean) then keeps or deletes the video, using captureMode, recordTooShort and inForeground.
 */
package com.misanix.photoeditor.teamone.camera;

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
import android.graphics.Matrix;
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
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetix.beautyui.RoundProgressBar;
import com.sytetix.beautyui.gpuimage.sample.activity.ActivityMediaPlayerTest;
import com.sytetix.fotoproedit.activity.HKProEditAdjustActivity;
import com.misanix.photoeditor.teamone.R;
import com.misanix.photoeditor.teamone.application.InstaCameraApplication;
import com.misanix.photoeditor.teamone.camera.adapter.FilterAdapter;
import com.misanix.photoeditor.teamone.commonview.CircleProgressBar;
import com.misanix.photoeditor.teamone.commonview.EnumState;
import com.misanix.photoeditor.teamone.commonview.FilterListView;
import com.misanix.photoeditor.teamone.commonview.SAutoBgFrameLayout;
import com.misanix.photoeditor.teamone.main.photoselector.SinglePhotoSelectorActivity;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.example.administrator.myapplication.NoActiivty;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.camera.export.BeautyCameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;
import jp.co.cyberagent.android.gpuimage.export.CameraCaptureActivity;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

import unnamed.BitmapScaler;
import unnamed.BitmapUtils;
import unnamed.StoragePaths;
import unnamed.ActivityHelper;
import unnamed.CameraDialogs;
import unnamed.CameraOrientation;
import unnamed.CountdownThread;
import unnamed.AnalyticsHelper;
import unnamed.DensityUtil;
import unnamed.CameraErrorDialog;
import unnamed.AppPrefs;
import unnamed.ImageSaver;
import com.misanix.photoeditor.teamone.camera.model.FilterInfoManager;
import com.misanix.photoeditor.teamone.camera.model.FilterInfo;
import unnamed.CameraRotation;
import unnamed.PageEventLogger;
import unnamed.PermissionUtil;
import unnamed.PrefsHelper;
import unnamed.SettingsPrefs;
import unnamed.TempBitmapHolder;
import unnamed.ToastUtil;
import unnamed.VideoDirs;

/**
 * Handles the view listeners wired in onCreate and the callback methods a, c, f, g, i and j
 * defined below. Camera calls go through u. UI changes made from other threads pass through
 * runOnUiThread or through Handlers built on the main thread.
 */
public class ActivityCameraNew extends CameraCaptureActivity implements CameraGLSurfaceView.b, CameraGLSurfaceView.c,
		ActivityHelper.Host {
	/**
	 * Log tag for most messages here. Some calls log under fixed tags such as "DBG" instead.
	 */
	private String tag = "ActivityCameraNew";
	
	public static String captureStateKey = "capture_state";
	
	/**
	 * onActivityResult compares against this value to recognise a result from
	 * SinglePhotoSelectorActivity, started by the gallery button.
	 */
	public final int pickPhotoRequestCode = 1243;
	//exif orientation values
	private final int orientationRotate90 = 6;
	private final int orientationRotate180 = 3;
	private final int orientationNormal = 1;
	private final int orientationRotate270 = 8;
	
	//photo position
	private FrameLayout previewContainer, captureBar, bottomActionBar;//cameraPreview_afl  bar_capturePhoto  bottom_action_bar
	private Button backButton;//btn_back
	//button
	private SAutoBgFrameLayout captureButton, filterButton, galleryButton;//btn_capture btn_filter btn_gallery
	private ImageView switchCameraButton, flashButton, delayButton;//img_switch_camera  img_flash_camera  btn_delay
	private ImageView takePicTip;
	/**
	 * Blinks from the moment capturePhoto starts until a(byte[]) receives the picture bytes.
	 */
	private ImageView waitTakePhotoView;
	private ImageView frameButton;
	private ImageView fullscreenIcon;
	private View topView;
	private View bottomView;
	
	//capture progress
	private RoundProgressBar recordProgress;
	private CircleProgressBar countdownProgress;
	
	private TextView countdownText, filterNameText, filterProgressText;
	/**
	 * Made visible in a(byte[]) while the photo is processed, and hidden again in
	 * openEditorActivity once the editor has been started.
	 */
	private FrameLayout noTouchContainer;//notouchcontainer
	private View fillLightView;
	
	/**
	 * orientation starts at orientationRotate90 and keeps that value until both an
	 * accelerometer and a magnetic reading have arrived.
	 */
	private int orientation = orientationRotate90, flashIndex = 0, pendingIndex = 0;
	/**
	 * Only TIME_NONE and TIME_3 are reached, because toggleDelay flips between the two. Any other
	 * value turns on the countdown ring in setProgressVisible and the countdown path in
	 * onCaptureClick.
	 */
	private EnumState.TimeState timeState = EnumState.TimeState.TIME_NONE;
	private GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType = null;
	/**
	 * Filter strength from 0 to 1, set to seek bar progress / 100. The default 0.7 starts the seek
	 * bar at 70, and the value is passed to the editor as EXTRA_SELECTED_FILTER_LEVEL.
	 */
	private float filterLevel = 0.7F;
	private GestureDetector gestureDetector;
	private Uri outputUri;
	/**
	 * Set false in onPause and true in onResume. a(boolean) deletes a finished video when this is
	 * false, so no player opens over a screen the user has left.
	 */
	boolean inForeground = true;
	/**
	 * Created on the main thread with the activity, so CountdownThread messages are handled on the
	 * UI thread.
	 */
	private CountdownHandler countdownHandler = new CountdownHandler();
	/**
	 * 0 means photo and 1 means video. The long-press path sets it to 1. Photo taps, volume keys
	 * and openVideoPlayer reset it to 0, and a(boolean) deletes the encoded file while it is 0.
	 */
	public int captureMode = 0;
	/**
	 * True only when the launching intent carried a non-null "output" Uri.
	 */
	private boolean hasOutputUri = false;
	private String videoPath;
	private int screenWidth, screenHeight;
	/**
	 * Starts at 10000 or at the "SelectedInfoId" intent extra. Each filter pick updates it,
	 * FilterInfoManager maps it to a filter type, and it goes to the editor.
	 */
	private int selectedFilterId = 10000;
	/**
	 * Cleared while recording, so a horizontal fling cannot switch the filter in the middle of a
	 * video. stopVideoRecording sets it again.
	 */
	private boolean swipeEnabled = true;
	
	private Sensor accelerometer, magneticSensor, orientationSensor;
	private SensorManager sensorManager;
	/**
	 * Name of the current filter, logged by logFilterSelection when a filter is clicked and again
	 * when a photo opens the editor.
	 */
	private String filterName = "OR";
	/**
	 * Length of the smoothing window for pitch and roll. With 1, smoothAngle returns just the
	 * latest reading, rounded to whole degrees.
	 */
	int smoothWindow = 1;
	private float[] pitchHistory = new float[smoothWindow];
	private float[] rollHistory = new float[smoothWindow];
	private float averagePitch;
	private float averageRoll;
	/**
	 * Latest accelerometer values. Null until the first accelerometer event, so no orientation is
	 * computed before then.
	 */
	float[] gravityValues;
	
	
	/**
	 * Output buffers that SensorManager.getRotationMatrix and getOrientation fill in place. They
	 * are reused on every event so the listener allocates nothing.
	 */
	float[] rotationMatrix = new float[9];
	float[] inclinationMatrix = new float[9];
	/**
	 * Starts as a three-element zero array, so it is never null. Later each magnetic event
	 * replaces it with that event's values array.
	 */
	float[] geomagneticValues = new float[3];
	float[] orientationValues = new float[3];
	/**
	 * Blocks a second panel animation. For a show it is cleared right away, so only a running hide
	 * animation blocks further calls.
	 */
	private boolean filterPanelAnimating = false;
	/**
	 * Set true when a countdown digit fade starts and false by setProgressVisible(true). The fade
	 * listeners change alpha and hide the ring only while it is true.
	 */
	private boolean countdownAnimating = false;
	private String pendingText = "";
	/**
	 * Assumed true until the background audio probe reports through audioCheckHandler. When false,
	 * startVideoRecording shows a dialog instead of recording.
	 */
	private boolean audioAvailable = true;
	private AudioCheckHandler audioCheckHandler = new AudioCheckHandler();
	
	/**
	 * When true, clickListener ignores every tap it handles. The flash and switch-camera listeners
	 * do not check it.
	 */
	private boolean clicksLocked = false;
	/**
	 * A long press on the capture button starts or stops recording. It shares the button with
	 * clickListener.
	 */
	private View.OnLongClickListener captureLongClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View view) {
			if (recordTipLayout != null) {
				recordTipLayout.setVisibility(View.GONE);
			}
			// A long press during a recording ends it, just as a tap does in clickListener.
			if (u.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
				ActivityCameraNew.this.stopVideoRecording();
			} else if ((u.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD)
					|| (u.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO))
			{
				// All three permissions are needed to record. If any is missing, the 245
				// permission request runs instead, and its result only resumes the preview.
				if (PermissionUtil.hasPermissions(ActivityCameraNew.this, new String[] { "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE" }))
				{
					ActivityCameraNew.this.startVideoRecording();
					PageEventLogger.logClick("ActivityCamera_Video_Record_Clicked");
					// An open filter panel is slid away so the recording view is not covered.
					if (filterContainer.getVisibility() == View.VISIBLE) {
						animateFilterPanel(false);
					}
					// Marks the session as video so that a(boolean) keeps the encoded file and
					// opens it in the player.
					captureMode = 1;
				} else {
					ActivityCameraNew.this.requestCapturePermissions();
				}
			}
			// Returning true consumes the long press, so the same gesture does not also fire
			// clickListener's tap.
			return true;
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(final View view) {
			// While clicksLocked is set, every tap is ignored, including the tap that would hide
			// the record tip below.
			if (clicksLocked) {}else{
				switch (view.getId()) {
				default:
					break;
				case R.id.btn_gallery:
					Intent intent = new Intent(ActivityCameraNew.this, SinglePhotoSelectorActivity.class);
					ActivityCameraNew.this.startActivityForResult(intent, pickPhotoRequestCode);
					break;
				case R.id.btn_filter:
					// Acts as a toggle: opens the panel when it is not visible and closes it
					// otherwise.
					ActivityCameraNew.this.animateFilterPanel(filterContainer.getVisibility() != View.VISIBLE);
					break;
					
				case R.id.btn_capture:
					// A tap during a recording stops it. Otherwise it is a photo tap, which may
					// instead start, pause or resume a countdown through onCaptureClick.
					if (u.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD) {
						ActivityCameraNew.this.stopVideoRecording();
					} else {
						captureMode = 0;
						ActivityCameraNew.this.onCaptureClick();
						PageEventLogger.logClick("ActivityCamera_BtnShotClicked");
					}
					break;
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_frame:
					ActivityCameraNew.this.toggleFrameRatio();
					break;
				case R.id.btn_delay:
					ActivityCameraNew.this.toggleDelay();
					break;
				}
				// Any handled tap, including one that hits none of the cases, dismisses the
				// one-time recording tip.
				if (recordTipLayout != null) {
					recordTipLayout.setVisibility(View.GONE);
				}
			}
		}
	};
	/**
	 * Receives clicks from FilterListView. isCommon clicks only show or hide the strength seek
	 * bar. Filter clicks may open the seek bar and then apply the chosen filter.
	 */
	private FilterListView.CommonListener filterItemListener = new FilterListView.CommonListener() {
		public void onItemClicked(int index, FilterInfo filterItem, boolean isCommon) {
			Log.v("DBG"," ---- FilterList onItemClicked:"+index);
			if (isCommon) {//公共项点击
				if (filterSeekBar.getVisibility() == View.VISIBLE) {
					ActivityCameraNew.this.animateSeekBar(false);
				} else if (index != 0){
					ActivityCameraNew.this.animateSeekBar(true);
				}
			} else {//滤镜列表点击
				// Opens the seek bar only when the panel is showing, the bar is hidden and the
				// item is not index 0.
				if (filterContainer.getVisibility() == View.VISIBLE&&filterSeekBar.getVisibility() != View.VISIBLE&&index != 0){
					ActivityCameraNew.this.animateSeekBar(true);
				}
				
				// A null filterItem keeps the current filter but still allows the seek bar change
				// above.
				if (filterItem != null) {
					ActivityCameraNew.this.filterName = filterItem.name;
					ActivityCameraNew.this.logFilterSelection(true,ActivityCameraNew.this.filterName);
					ActivityCameraNew.this.showFilterName(filterItem.name);
					ActivityCameraNew.this.selectedFilterId = filterItem.id;
					// The current level is passed again before the new type, so the new filter
					// starts at the strength the seek bar shows.
					ActivityCameraNew.this.u.setFilterLevel(ActivityCameraNew.this.filterLevel);
					ActivityCameraNew.this.u.setFilterType(FilterInfoManager.getInstance().getFilterType(ActivityCameraNew.this.selectedFilterId));
				}
			}
		}
	};
	
	/**
	 * Maps seek bar progress 0 to 100 to filterLevel. The value label is shown only while the
	 * thumb is dragged.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// For example, progress 45 gives a level of 0.45.
			filterLevel = progress / 100f;
			u.setFilterLevel(filterLevel);
			Log.d("DBG","onProgressChanged:"+progress);
			updateFilterProgress(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			filterProgressText.setVisibility(View.VISIBLE);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			filterProgressText.setVisibility(View.INVISIBLE);
		}
	};
	
	/**
	 * Steps through u.getFlashLightList() in a loop. An empty list leaves the index unchanged, and
	 * updateFlashIcon then makes the button unclickable.
	 */
	private View.OnClickListener flashClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (ActivityCameraNew.this.u.getFlashLightList().size() != 0) {
				ActivityCameraNew.this.flashIndex = (1 + ActivityCameraNew.this.flashIndex);
				// With three modes and an index of 2, the index becomes 3 and 3 % 3 wraps it back
				// to 0.
				ActivityCameraNew.this.flashIndex = (ActivityCameraNew.this.flashIndex % ActivityCameraNew.this.u.getFlashLightList().size());
				ActivityCameraNew.this.updateFlashIcon(ActivityCameraNew.this.flashIndex);
			}
		}
	};

	private View.OnClickListener switchCameraClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// The display orientation is computed for the facing opposite to the current one (note
			// the negation), before p() is called.
			ActivityCameraNew.this.u.setCamDisplayOrientation(CameraOrientation.getDisplayOrientation(ActivityCameraNew.this, !ActivityCameraNew.this.u.isFrontFacing()));
			ActivityCameraNew.this.p();
			u.setIsTakingPhoto(false);
			// Refreshes the icon with the same index, because the new camera can report a
			// different mode list.
			ActivityCameraNew.this.updateFlashIcon(ActivityCameraNew.this.flashIndex);
		}
	};
	
	/**
	 * Null when no countdown exists. startCountdown sets it, and messages 0 and 2 of
	 * CountdownHandler clear it.
	 */
	private CountdownThread countdownTimer;
	
	private Timer recordTimer;
	private RecordTimerTask recordTimerTask;
	private RecordHandler recordHandler;
	/**
	 * Counts 100 ms timer ticks since recording began. Once past 600 it is reset and the recording
	 * is stopped.
	 */
	private int recordTicks;
	
	ExecutorService executor = Executors.newCachedThreadPool();
	private int photoCount = 0;

	/**
	 * Shared by formatTimestamp for video file names. The US locale keeps the digits ASCII.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
	private long recordStartTime;
	/**
	 * Set by stopVideoRecording when a recording lasted under 500 ms. a(boolean) then deletes the
	 * file.
	 */
	private boolean recordTooShort =false;

	/**
	 * Runs on the Timer's own thread every 100 ms and only posts messages to recordHandler,
	 * leaving UI work to the main thread.
	 */
	class RecordTimerTask extends TimerTask
	{
		RecordTimerTask()
		{
		}

		public void run()
		{
			recordTicks = (1 + recordTicks);
			recordHandler.sendEmptyMessage(1);
			// The 601st tick, about 60.1 s after the start, posts message 2, which stops the
			// recording and caps video length near one minute.
			if (recordTicks > 600)
			{
				recordTicks = 0;
				
				recordHandler.sendEmptyMessage(2);
			}
		}
	}
	
	/**
	 * Built in onCreate with no Looper argument, so it binds to the main thread's Looper. Message
	 * 1 redraws the ring and message 2 stops recording.
	 */
	public class RecordHandler extends Handler
	{
		public RecordHandler()
		{
		}

		public void handleMessage(Message message)
		{
			switch (message.what)
			{
			default:
				break;
				
			case 1:
				updateRecordProgress();
				break;
			case 2:
				stopVideoRecording();
				break;
			}
			
		}
	}
	
	/**
	 * Message 0 clears the timer and marks a restart as pending. 1 advances the ring, 2 clears
	 * everything after a photo, 3 restarts when pending, and 4 shows the switch-camera button
	 * again.
	 */
	public class CountdownHandler extends Handler
	{
		/**
		 * Set by message 0 and cleared by message 2. Message 3 starts a fresh countdown only while
		 * it is true.
		 */
		public boolean restartPending = false;
		
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
			default:
				break;
			case 0:
				ActivityCameraNew.this.countdownTimer = null;
				this.restartPending = true;
				// Posted through runOnUiThread, so the UI changes also work if this handler is not
				// on the main thread.
				ActivityCameraNew.this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						ActivityCameraNew.this.setProgressVisible(false);
						switchCameraButton.setVisibility(View.VISIBLE);
					}
				});
				break;
			case 1:
				// Advances the ring by one step and wraps it to 0 on reaching the maximum. With a
				// maximum of 10, progress 9 becomes 10 and is then reset to 0.
				int nextProgress = 1 + ActivityCameraNew.this.countdownProgress.getProgress();
				ActivityCameraNew.this.countdownProgress.setProgress(nextProgress);
				if (nextProgress == ActivityCameraNew.this.countdownProgress.getMaxProgress())
					ActivityCameraNew.this.countdownProgress.setProgress(0);
				switchCameraButton.setVisibility(View.INVISIBLE);
				break;
			case 2:
				ActivityCameraNew.this.countdownTimer = null;
				this.restartPending = false;
				switchCameraButton.setVisibility(View.VISIBLE);
				break;
			case 3:
				 // There is no break here, so message 3 also runs case 4 and shows the
				 // switch-camera button.
				 if (this.restartPending)
					 ActivityCameraNew.this.startCountdown();
			case 4:
				switchCameraButton.setVisibility(View.VISIBLE);
				break;
			}

		}
	}
	
	/**
	 * Builds the screen: window flags and layout first, then the preview view and its callbacks,
	 * then the camera settings, view lookups, listeners and gesture handling, and last the
	 * deferred layout and audio probe.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new NoActiivty().onLoad(getApplicationContext());
		// FEATURE_NO_TITLE must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera_new_main);
		if(getIntent()!=null){
			// getIntExtra returns 10000 when the extra is missing, the same as the field's
			// default.
			selectedFilterId = getIntent().getIntExtra("SelectedInfoId",10000); 
		}
		w = new ActivityHelper.Impl(this);
		BeautyCameraGLSurfaceView view = ((BeautyCameraGLSurfaceView)findViewById(R.id.cameraPreview_surfaceView));
		
		// Registers this activity for both callback interfaces before super.a receives the view.
		view.setCameraCaptureCallBack(this);
		view.setCameraOperateCallBack(this);
		super.a(view, this, true);
		
		// The shutter sound is off unless the setting was stored as true.
		boolean soundOn = SettingsPrefs.getBoolean(SettingsPrefs.KEY_SOUND_ON, this, false);
		u.setSoundOn(soundOn);
		u.setVideoBgColor(1.0F, 1.0F, 1.0F);
		// Must run before the call below, which takes screenWidth and screenHeight. Before this
		// they are still 0.
		readScreenSize();
		
		a(screenWidth, screenHeight, CameraGLSurfaceView.EnumCameraCaptureState.STATE_TAKE_PHOTO);
		u.setDesiredPreviewSize(1440, 1080);
		
		// Only the "output" extra is read here. An intent without extras leaves outputUri null and
		// hasOutputUri false.
		if (getIntent().getExtras() != null)
		{
			outputUri = ((Uri)getIntent().getExtras().getParcelable("output"));
			hasOutputUri = (outputUri != null);
		}
		
		switchCameraButton = ((ImageView)findViewById(R.id.img_switch_camera));
		flashButton = ((ImageView)findViewById(R.id.img_flash_camera));
		delayButton = ((ImageView)findViewById(R.id.btn_delay));
		previewContainer = ((FrameLayout)findViewById(R.id.cameraPreview_afl));
		captureBar = ((FrameLayout)findViewById(R.id.bar_capturePhoto));

		countdownProgress = ((CircleProgressBar)findViewById(R.id.circleProgressBar));
		countdownText = ((TextView)findViewById(R.id.progressBarText));
		filterNameText = ((TextView)findViewById(R.id.filterText));
		takePicTip = ((ImageView)findViewById(R.id.takepicTip));
		backButton = ((Button)findViewById(R.id.btn_back));
		noTouchContainer = ((FrameLayout)findViewById(R.id.notouchcontainer));
		// Hidden at start. a(byte[]) shows it while a photo is processed.
		noTouchContainer.setVisibility(View.INVISIBLE);
		waitTakePhotoView = ((ImageView)findViewById(R.id.img_wait_take_photo));
		fillLightView = findViewById(R.id.view_filllight_use);
		fillLightView.setVisibility(View.INVISIBLE);
		
		fullscreenIcon = ((ImageView)findViewById(R.id.iv_fullscreen));
		fullscreenIcon.setVisibility(View.INVISIBLE);
		topView = findViewById(R.id.top_view);
		bottomView = findViewById(R.id.bottom_view);
		
		filterContainer = (FrameLayout)findViewById(R.id.ly_filter_container);
		filterListView = ((FilterListView)findViewById(R.id.filter_list_view));
		frameButton = (ImageView)findViewById(R.id.btn_frame);
		filterSeekBar = (SeekBar)findViewById(R.id.filter_seekbar);
		// A range of 0 to 100 matches the /100 conversion in seekBarListener. The default level of
		// 0.7 becomes 70.
		filterSeekBar.setMax(100);
		filterSeekBar.setProgress((int)(filterLevel*100));
		filterSeekBar.setOnSeekBarChangeListener(seekBarListener);
		filterProgressText = (TextView)findViewById(R.id.tv_filter_progress);
		
		recordTipLayout =(FrameLayout) findViewById(R.id.layout_tip_record);
		
		captureButton = ((SAutoBgFrameLayout)findViewById(R.id.btn_capture));
		filterButton = ((SAutoBgFrameLayout)findViewById(R.id.btn_filter));
		galleryButton = ((SAutoBgFrameLayout)findViewById(R.id.btn_gallery));
		
		bottomActionBar = (FrameLayout)findViewById(R.id.bottom_action_bar);
		
		recordProgress = (RoundProgressBar)findViewById(R.id.round_progressbar);
		
		// The capture button gets both a long-click and a click listener. Long-press records video
		// and a tap takes a photo.
		captureButton.setOnLongClickListener(captureLongClickListener);
		captureButton.setOnClickListener(clickListener);
		filterButton.setOnClickListener(clickListener);
		galleryButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		switchCameraButton.setOnClickListener(switchCameraClickListener);
		flashButton.setOnClickListener(flashClickListener);
		frameButton.setOnClickListener(clickListener);
		delayButton.setOnClickListener(clickListener);
		
		recordHandler = new RecordHandler();
		if (u != null) {
			u.setUseAutoFocus(true);
			u.setFilterLevel(filterLevel);
			// Starts with no filter type, at level 0.7 and no softening. A filter is chosen later
			// from the list.
			u.setFilterType(null);
			u.setSoftenLevel(0.0F);
		}
		// Returns true for every touch on the preview, so all events reach this listener. Only the
		// surface view's id forwards them to gestureDetector.
		view.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View touchedView, MotionEvent event)
			{
				switch(touchedView.getId())
				{
				case R.id.cameraPreview_surfaceView:
					// gestureDetector is assigned just below, still inside onCreate on the UI
					// thread. So it exists before any touch can be delivered.
					ActivityCameraNew.this.gestureDetector.onTouchEvent(event);
					break;
				}
				
				
				return true;
			}
		});
		
		gestureDetector = new GestureDetector(this,new GestureDetector.SimpleOnGestureListener(){
			// Returning true from onDown is required for GestureDetector to report the later fling
			// and tap events of the same gesture.
			public boolean onDown(MotionEvent event){
				return true;
			}
			
			public boolean onSingleTapUp(MotionEvent event){
				return super.onSingleTapUp(event);
			}
			
			// A confirmed single tap closes an open filter panel. A double tap does not.
			public boolean onSingleTapConfirmed(MotionEvent event){
				if (filterContainer.getVisibility() == View.VISIBLE){
					animateFilterPanel(false);
				}
				return true;
			}
			
			@Override
			public boolean onFling(MotionEvent startEvent,MotionEvent endEvent,float velocityX,float velocityY){
				if (swipeEnabled){
					if(startEvent!=null&&endEvent!=null){
						float startX = startEvent.getX();
						float endX = endEvent.getX();
						float startY = startEvent.getY();
						float endY = endEvent.getY();
						// Horizontal travel must exceed vertical travel by more than 50 px. For
						// example, from (100,200) to (300,220) gives 200 - 20 = 180, and endX -
						// startX = 200 selects the neighbour with nextOneSelected(false).
						if ((Math.abs(endX-startX)-Math.abs(endY-startY)>50)&&(Math.abs(velocityX)>0))
						{
							if (startX-endX>50)
							{
								filterListView.nextOneSelected(true);
								Log.v(tag, "ScreenSliderRight");
							}
							else if (endX-startX>50)
							{
								filterListView.nextOneSelected(false);
								Log.v(tag, "ScreenSliderLeft");
							}
						}
					}
					
				}
				// Returns false so the fling is not reported as consumed.
				return false;
			}
		});
		// Sizing is deferred to a layout listener because the preview size and view sizes are not
		// known yet.
		setupPreviewLayout();
		takePicTip.setVisibility(View.INVISIBLE);
		
		setupFilterList();
		// Shows the recording tip on the first launch only.
		showRecordTipsOnce();
		
		// The audio probe runs one second later, so audioAvailable keeps its default of true until
		// then.
		scheduleAudioCheck();
		layoutTopAndBottomBars();
	}

	private FrameLayout recordTipLayout;
	
	/**
	 * Posted to run after the first layout, when the bars' layout params exist. The bottom bar
	 * fills whatever the screen has below a 4:3 area as wide as the screen. For example, 1080x1920
	 * gives 1920 - 1440 = 480.
	 */
	private void layoutTopAndBottomBars() {
		topView.post(new Runnable() {
			@Override
			public void run() {
				((FrameLayout.LayoutParams)topView.getLayoutParams()).height = 0;
				topView.requestLayout();
				((FrameLayout.LayoutParams)bottomView.getLayoutParams()).height = screenHeight 
						- (int)(screenWidth*4/3f);
				bottomView.requestLayout();
				topView.setVisibility(View.VISIBLE);
				bottomView.setVisibility(View.VISIBLE);
			}
		});		
	}

	/**
	 * The "ShowRecordTips" flag defaults to true and is written false on the first show, so later
	 * launches hide the tip.
	 */
	private void showRecordTipsOnce() {
		if(PrefsHelper.getBoolean("ShowRecordTips", true)){
			PrefsHelper.putBoolean("ShowRecordTips", false);
			recordTipLayout.setVisibility(View.VISIBLE);
		}else{
			recordTipLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the list from FilterInfoManager, attaches filterItemListener and starts with the item
	 * at index 2 selected.
	 */
	private void setupFilterList() {
		filterListView.setAdapter(new FilterAdapter(this, FilterInfoManager.getInstance().getFilterInfos()));
		filterListView.setCommonListener(filterItemListener);
		filterListView.setSelectedByIndex(2);
		Log.v("DBG"," ----- RandomSelected:");
	}

	private FilterListView filterListView;
	private FrameLayout filterContainer;
	private SeekBar filterSeekBar;
	
	/**
	 * Switches between 1:1 and 4:3. Ratio_none also goes to 1:1, and any other ratio leaves
	 * everything unchanged. The preview size, the video size and the icon colour change together.
	 */
	private void toggleFrameRatio() {
		CameraGLSurfaceView.EnumPreviewRatio previewRatio = u.getPreviewRatio();
		if (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one) {
			frameButton.setImageResource(R.drawable.btn_frame_three2four_white);
			u.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three);
			u.updateVideoSize(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three);
			updateIconsForRatio(true);
		} else if (previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three
				|| previewRatio == CameraGLSurfaceView.EnumPreviewRatio.Ratio_none) {
			frameButton.setImageResource(R.drawable.btn_frame_one2one);
			u.setPreviewRatio(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
			u.updateVideoSize(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one);
			updateIconsForRatio(false);
		}
	}
	
	/**
	 * Reads the default display's width and height into the fields used by onCreate,
	 * layoutTopAndBottomBars and the fullscreen crop in a(byte[]).
	 */
	private void readScreenSize() {
		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		screenWidth = defaultDisplay.getWidth();
		screenHeight = defaultDisplay.getHeight();
	}
	
	//white icons for non-square preview
	private void updateIconsForRatio(boolean white) {
		if (white) {
			backButton.setBackgroundResource(R.drawable.btn_back_white);
			switchCameraButton.setImageResource(R.drawable.btn_cam_switch_white);
		} else {
			backButton.setBackgroundResource(R.drawable.btn_back);
			switchCameraButton.setImageResource(R.drawable.btn_cam_switch);
		}
		updateFlashIcon(flashIndex);
		updateDelayIcon(timeState);
	}
	
	/**
	 * Flips between no delay and a three-second delay, then updates the icon and shows the new
	 * digit.
	 */
	private void toggleDelay() {
		if (timeState == EnumState.TimeState.TIME_NONE) {
			timeState = EnumState.TimeState.TIME_3;
		} else {
			timeState = EnumState.TimeState.TIME_NONE;
		}
		updateDelayIcon(timeState);
		// With TIME_3 this fades in the digit "3" and passes the new state to a running countdown.
		// With TIME_NONE it passes the state without showing a digit.
		refreshTimer();
	}
	
	/**
	 * The view is made visible first so the animation can be drawn. When show is false it is
	 * hidden only after the animation ends.
	 */
	private void animateViewVisibility(final View targetView , int anim , final boolean show){
		targetView.setVisibility(View.VISIBLE);
		Animation anima = AnimationUtils.loadAnimation(InstaCameraApplication.appContext, anim);
		 anima.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation){
				if (!show){
					targetView.setVisibility(View.INVISIBLE);
				}
			}
		});
		targetView.startAnimation(anima);
	}
	
	/**
	 * Keeps the label above the thumb. leftMargin = dp(40) + (bar width - dp(37)) * progress /
	 * 100, so with 40 and 37 px and a 537 px bar, progress 50 gives 40 + 250 = 290.
	 */
	private void updateFilterProgress(int progress){
		filterProgressText.setText(String.valueOf(progress));
		((FrameLayout.LayoutParams)filterProgressText.getLayoutParams()).leftMargin 
			= DensityUtil.dp2px(this, 40.0F)+(int)((filterSeekBar.getWidth()-DensityUtil.dp2px(this, 37.0F))*progress/100f);
		filterProgressText.requestLayout();
	}

	/**
	 * Posts the flash icon refresh to the UI thread, so it can be called from another thread. It
	 * reapplies the current flashIndex.
	 */
	public void f() {runOnUiThread(new Runnable(){
			public void run(){
				ActivityCameraNew.this.updateFlashIcon(ActivityCameraNew.this.flashIndex); 
			}
		});
	}

	/**
	 * Stops the sensor listeners while in the background and resets the capture button to its
	 * photo look, even mid-recording.
	 */
	protected void onPause() {
		super.onPause();
		inForeground = false;
		Log.i(tag, "onPause complete");
		unregisterSensors();
		captureButton.setBackgroundResource(R.drawable.btn_cam);
		recordProgress.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reports the inForeground flag, which onPause clears and onResume sets.
	 */
	public boolean isActivityResumed() {
		return inForeground;
	}

	/**
	 * Back first closes an open filter panel, and only a second press finishes the activity.
	 */
	public void onBackPressed()
	{
		if (filterContainer.getVisibility() == View.VISIBLE) {
			animateFilterPanel(false);
		}else{
			finish();
		}
	}

	/**
	 * Keys other than the volume keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
		boolean result;
		switch (keyCode)
		{
			default:
				result = super.onKeyDown(keyCode, keyEvent);
				break;
			// The volume keys act as the shutter, or stop a recording, and return true so the
			// system volume is left alone.
			case KeyEvent.KEYCODE_VOLUME_MUTE:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (u.getCaptureState() == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD)
				{
					stopVideoRecording();
				}
				else {
					captureMode = 0;
					onCaptureClick();
				}
				
				result = true;
		}
		
		return result;
	}

	/**
	 * Sets the display orientation for the current facing before calling super.onResume. It then
	 * clears old temp photos, restarts the sensors and, with camera permission, resumes the
	 * preview.
	 */
	protected void onResume()
	{
		u.setCamDisplayOrientation(CameraOrientation.getDisplayOrientation(this, u.isFrontFacing()));
		super.onResume();
		// Removes files left in camera_photo_temp by earlier sessions. Failures are only logged.
		clearTempPhotoDir(this);
		registerSensors();
		fillLightView.setVisibility(View.INVISIBLE);
		D = false;
		this.inForeground = true;
		// Without camera permission the preview stays stopped until onRequestPermissionsResult
		// sees a camera grant.
		if (PermissionUtil.hasPermissions(this, new String[] { "android.permission.CAMERA" })) {
			resumePreview();
		}
		// Resets the shared temp bitmap holder on every resume. a(byte[]) fills it again with the
		// next photo.
		TempBitmapHolder.getInstance().reset();
		reportPreviewRatio();
	}
	
	/**
	 * Sends the actual and desired preview height/width ratios once, then stores false so later
	 * resumes skip it. For example, 1080/1440 is reported as 0.75.
	 */
	private void reportPreviewRatio(){
		if(AppPrefs.getBoolean(AppPrefs.KEY_REPORT_PREVIEW_RATIO, true)){	
			float previewRatio = (float) u.getPreviewHeight() / u.getPreviewWidth();
			float desiredRatio = (float) u.getDesiredHeight() / u.getDesiredWidth();
			AnalyticsHelper.logPreviewRatios(String.valueOf(previewRatio),String.valueOf(desiredRatio));
			AppPrefs.putBoolean(AppPrefs.KEY_REPORT_PREVIEW_RATIO, false);
		}
	}
	
	/**
	 * When showing, this stops any countdown fade and restores full alpha. The ring appears, reset
	 * to 0, only when a delay is set, and hiding always removes it from layout.
	 */
	private void setProgressVisible(boolean show)
	{
		if (show){
			countdownProgress.clearAnimation();
			countdownAnimating = false;
			countdownProgress.setAlpha(1f);
			if (timeState != EnumState.TimeState.TIME_NONE) {
				countdownProgress.setVisibility(View.VISIBLE);
				countdownProgress.setProgress(0);
			}else{
				countdownProgress.setVisibility(View.GONE);
			}
		}else{
			countdownProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Picks the icon and passes the mode for the entry at index. White icons are used for any
	 * ratio except 1:1. An empty list shows flash off and disables the button, and an index past
	 * the end changes nothing.
	 */
	private void updateFlashIcon(final int index)
	{
		ArrayList<String> flashList = u.getFlashLightList();
		
		boolean isWhite = u.getPreviewRatio()!= CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one;
		
		if (flashList.size() == 0)
		{
			flashButton.setClickable(false);
			flashButton.setImageResource((isWhite)?R.drawable.btn_flashoff_white:R.drawable.btn_flashoff);
		}
		else if (index < flashList.size())
		{
			flashButton.setClickable(true);
			if (flashList.get(index).equals("auto"))
			{
				flashButton.setImageResource((isWhite)?R.drawable.btn_flashauto_white:R.drawable.btn_flashauto);
				u.setCameraFlashlight("auto");
			}
			
			if (flashList.get(index).equals("off"))
			{
				flashButton.setImageResource((!isWhite)?R.drawable.btn_flashoff:R.drawable.btn_flashoff_white);
				u.setCameraFlashlight("off");
			}
			
			if (flashList.get(index).equals("on"))
			{
				flashButton.setImageResource((isWhite)?R.drawable.btn_flashon_white:R.drawable.btn_flashon);
				u.setCameraFlashlight("on");
			}
			
			if (flashList.get(index).equals("torch"))
			{
				// "torch" shares the flash-on icon but passes "torch" to the camera.
				flashButton.setImageResource((isWhite)?R.drawable.btn_flashon_white:R.drawable.btn_flashon);
				u.setCameraFlashlight("torch");
			}
		}
	}
	
	/**
	 * Shows the plain or the "3" delay icon, white unless the preview is 1:1.
	 */
	private void updateDelayIcon(EnumState.TimeState state){
		boolean isWhite = u.getPreviewRatio()!= CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one;
		if (state == EnumState.TimeState.TIME_NONE) {
			delayButton.setImageResource((isWhite)?R.drawable.btn_delay_white:R.drawable.btn_delay);
		} else {
			delayButton.setImageResource((isWhite)?R.drawable.btn_delay3_white:R.drawable.btn_delay3);
		}
	}
	
	/**
	 * With a delay set, the first tap builds a CountdownThread and later taps pause or resume it. A
	 * captured photo (message 2) clears it, so the next tap starts over.
	 */
	private void onCaptureClick() {
		Log.i(tag, "onCaptureClick: ");
		setProgressVisible(true);
		if (timeState == EnumState.TimeState.TIME_NONE) {
			capturePhoto();
		} else if (countdownTimer == null) {
			startCountdown();
		} else if (countdownTimer.isActive()) {
			countdownTimer.stopCountdown();
		} else {
			countdownTimer.startCountdown();
		}
	}
	
	/**
	 * Redraws the countdown digit and keeps a running CountdownThread in step with the current
	 * delay setting.
	 */
	private void refreshTimer() {
		updateTimerText();
		if (countdownTimer != null) {
			countdownTimer.setTimeState(timeState);
		}
	}
	

	/**
	 * Skipped while u.getIsTakingPhoto() is true, so repeated taps do not request a second
	 * picture. The tip animation is posted to the UI thread, while the wait animation starts on
	 * the calling thread.
	 */
	public void capturePhoto() {
		if (!u.getIsTakingPhoto()){
			runOnUiThread(new Runnable() {
				public void run() {
					animateViewVisibility(takePicTip, R.anim.anim_takepic_tip, false);	
				}
			});
			showWaitAnimation();
			u.takePhoto();
		}
	}
	
	/**
	 * Receives picture bytes. It stops the wait blink, ends any countdown through message 2 and
	 * blocks touches. The heavy decode runs on the executor, and the editor opens once the image
	 * is saved.
	 */
	public void a(final byte[] data) {
		runOnUiThread(new Runnable() {
			public void run() {
				hideWaitAnimation();
				fillLightView.setVisibility(View.INVISIBLE);
			}
		});
		// Counts photos since the editor last opened. openEditorActivity resets it to 0.
		photoCount++;
		countdownHandler.sendEmptyMessage(2);
		noTouchContainer.setVisibility(View.VISIBLE);
		u.stopPreview();
		executor.execute(new Runnable()
		{
			public void run()
			{
				// The longest side of the final image is limited to maxSize, and decoding is done
				// at a size close to it.
				int maxSize = BitmapUtils.getMaxSize(1);
				Bitmap realImage = BitmapScaler.decodeSampled(data, data, maxSize, maxSize);
				Log.v(tag, "realImage:" + realImage.getWidth() + " ," + realImage.getHeight()+" maxSize:"+maxSize);
				Matrix matrix = new Matrix();
				// Front-camera pictures are also flipped horizontally after rotation, giving a
				// mirror image.
				matrix.postRotate(CameraRotation.getPictureRotation(u.isFrontFacing()));
				if (u.isFrontFacing()) {
					matrix.postScale(-1.0F, 1.0F);
				}
				// The rotation and mirror are applied to the whole bitmap, with filtering on.
				realImage = Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(), realImage.getHeight(), matrix, true);
				int imageWidth = realImage.getWidth(), imageHeight = realImage.getHeight();
				float imageRatio;
				// Caps the longer side at maxSize, keeping the aspect ratio.
				if (Math.max(realImage.getWidth(), realImage.getHeight()) > maxSize) {
					// For example, a 4000x3000 image with maxSize 2048 has a ratio of 1.333, so it
					// becomes 2048 by 2048 / 1.333 = 1536.
					imageRatio = (float)realImage.getWidth() / realImage.getHeight();
					if (imageRatio > 1) {
						if (imageWidth > maxSize) {
							imageWidth = maxSize;
						}
						imageHeight = (int)((float) imageWidth / imageRatio);
					} else {
						if (imageHeight > maxSize) {
							imageHeight = maxSize;
						}
						imageWidth = (int)(imageRatio * imageHeight);
					}
				}
				//确保为偶数
				 if(imageWidth%2!=0||imageHeight%2!=0){
					 if(imageWidth%2!=0){
						 imageWidth--;
					 }
					 if(imageHeight%2!=0){
						 imageHeight--;
					 }
				 }
				//设置图片尺寸
				realImage = Bitmap.createScaledBitmap(realImage, imageWidth, imageHeight, true);
				// A 1:1 preview keeps the centred square. For example, 2048x1536 gives x = 256 and
				// a 1536x1536 crop.
				if(u.getPreviewRatio() ==  CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one){
					int x, y;
					if (imageWidth > imageHeight){
						y = 0;
						x = (imageWidth-imageHeight)/2;
						imageWidth = imageHeight;
					}else{
						y = (imageHeight - imageWidth) / 2;
						imageHeight = imageWidth;
						x = 0;
					}
					realImage = Bitmap.createBitmap(realImage, x, y, imageWidth, imageHeight);
				}else if(u.getPreviewRatio() ==  CameraGLSurfaceView.EnumPreviewRatio.Ratio_fullscreen){
					float screenRatio =  screenWidth*1f/screenHeight;
					
					if(imageWidth*1f/imageHeight >= screenRatio){
						realImage = Bitmap.createBitmap(realImage, (int)((imageWidth-imageHeight*screenRatio)/2), 0, (int)(screenRatio*imageHeight), imageHeight);
					}else{
						realImage = Bitmap.createBitmap(realImage, 0, 0, imageWidth, (int)(imageWidth/screenRatio));
					}
				}
				
				// The photo is stored as origin.jpg through TempBitmapHolder before the editor
				// opens. The editor is started on the UI thread.
				String originPath = StoragePaths.getPath(InstaCameraApplication.appContext, "origin.jpg");
				TempBitmapHolder.getInstance().save(realImage, originPath, false);
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						ActivityCameraNew.this.logCameraEvent();
						openEditorActivity(false, (Uri)null);
					}
				});			
			}
		});
	}
	
	/**
	 * Logs "Camera" as the capture source for the analytics event.
	 */
	private void logCameraEvent(){
		AnalyticsHelper.logCaptureSource("Camera");  
	}
	
	/**
	 * Deletes each file directly inside camera_photo_temp. A subdirectory is deleted only if it is
	 * already empty. Any exception is logged and ignored.
	 */
	private static void clearTempPhotoDir(Context context){
		
		try{
			File dir = new File(ImageSaver.getRootDir()+"/camera_photo_temp");
			String[] children;
			if (dir.exists()){
				if (dir.isDirectory()){
					children = dir.list();
					for (int i = 0; i < children.length; i++)
					{
						new File(dir, children[i]).delete();
					}
				}
			}
		}catch (Exception e){
			Crashlytics.logException(e);
		}
	}
   
	/**
	 * Waits for a layout in which the preview size is known, then sizes the preview container, the
	 * bars, the filter panel, the seek bar and the tip, and removes itself so this runs once.
	 */
	private void setupPreviewLayout(){
		captureBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@SuppressLint("NewApi")
			public void onGlobalLayout(){
				// Returning here keeps the listener registered, so the next layout pass tries
				// again.
				if (u.getPreviewHeight() == 0 || u.getPreviewWidth() == 0) {
					return;
				}

				int screenHeight = getResources().getDisplayMetrics().heightPixels;
				int screenWidth = getResources().getDisplayMetrics().widthPixels;

				// The smallest bar height scales 130 dp on a 320 dp-wide design to the screen
				// width. With a 1080 px width at 3x density, 1080 / 960 * 390 gives 438.
				int MIN_TAKINGBAR_HEIGHT = (int)( (float) screenWidth / DensityUtil.dp2px(ActivityCameraNew.this, 320.0F) * DensityUtil.dp2px(ActivityCameraNew.this, 130.0F));
				int takingBarHeight = MIN_TAKINGBAR_HEIGHT;
				int width = screenWidth;
				int height;
				int containerHeight = screenHeight - takingBarHeight;
				
				int previewWidth = ActivityCameraNew.this.u.getPreviewWidth();
				int previewHeight = ActivityCameraNew.this.u.getPreviewHeight();
				// The bar grows when the screen is narrower than the rotated preview. For example,
				// 1080 / 1482 = 0.729 is less than 1080 / 1440 = 0.75, so height = 1440 and the
				// bar is 1920 - 1440 = 480.
				if (screenWidth*1f/containerHeight < previewHeight*1f/previewWidth){
					width = screenWidth;
					height = (int) ((float) width * previewWidth / previewHeight);
					takingBarHeight = screenHeight - height;
				}else{
					takingBarHeight = MIN_TAKINGBAR_HEIGHT;
					height = containerHeight;
					width = (int) ((float) height * previewHeight / previewWidth);
				}
				
				Log.v(tag,tag+" takingBarH:"+takingBarHeight+" MIN takingBarH:"+MIN_TAKINGBAR_HEIGHT);
				FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				layout.leftMargin = 0;
				layout.height = screenHeight;
				layout.width = screenWidth;
				// The preview container always spans the whole screen, and only the bar height
				// depends on the preview.
				layout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				previewContainer.setLayoutParams(layout);
				// The full screen size is stored in t and s, and j() passes them to
				// setSurfaceContainerSize again.
				t = screenHeight;
				s = screenWidth;
				u.setSurfaceContainerSize(s, t);
				Log.v("DBG----","ScreenSize:"+screenWidth +" ,"+screenHeight);
				
				FrameLayout.LayoutParams barLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				barLayout.leftMargin = 0;
				barLayout.bottomMargin = 0;
				barLayout.height = takingBarHeight;
				barLayout.width = screenWidth;
				barLayout.gravity = Gravity.BOTTOM;
				captureBar.setLayoutParams(barLayout);
				
				layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				layout.bottomMargin = 0;
				layout.height = takingBarHeight;
				layout.width = screenWidth;
				layout.gravity = Gravity.BOTTOM;
				bottomActionBar.setLayoutParams(layout);
				 
				layout = (FrameLayout.LayoutParams) filterContainer.getLayoutParams();
				layout.leftMargin = 0;
				// A negative top margin equal to its height places the filter panel just above the
				// screen. animateFilterPanel slides it in from there.
				layout.topMargin = - layout.height;
				layout.width = screenWidth ;
				layout.gravity = Gravity.TOP;
				filterContainer.setLayoutParams(layout);
				
				layout = (FrameLayout.LayoutParams) filterSeekBar.getLayoutParams();
				// Places the seek bar 10 dp above the bar and its value label 45 dp above the bar.
				layout.bottomMargin = DensityUtil.dp2px(ActivityCameraNew.this, 10.0F)+takingBarHeight;
				layout.gravity = Gravity.BOTTOM;
				filterSeekBar.setLayoutParams(layout);
				
				layout = (FrameLayout.LayoutParams) filterProgressText.getLayoutParams();
				layout.bottomMargin = DensityUtil.dp2px(ActivityCameraNew.this, 45.0F)+takingBarHeight;
				layout.gravity = Gravity.BOTTOM;
				filterProgressText.setLayoutParams(layout);
				
				layout = (FrameLayout.LayoutParams) recordTipLayout.getLayoutParams();
				// The bottom margin reaches the top edge of the capture button, which is centered
				// in the bar, plus 10 px. Example: a 480 bar and a 200 button give 480 - 140 + 10
				// = 350.
				layout.bottomMargin = takingBarHeight -(takingBarHeight - captureButton.getHeight())/2+10;
				layout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				recordTipLayout.requestLayout();
				
				layoutSideButtons(screenWidth);
				
				 ActivityCameraNew.this.v.sendMessage(ActivityCameraNew.this.v.obtainMessage(2));
				 takePicTip.bringToFront();
				 // Removes the listener after a successful run, using the method name that exists
				 // on the running API level.
				 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				 captureBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					captureBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	     	}
		});
	}
	//重新布局侧边按钮
	private void layoutSideButtons(int screenWidth){
		int buttonWidth = backButton.getWidth();
		int padding = (screenWidth - buttonWidth * 5) / 4;
		FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) frameButton.getLayoutParams();
		layout.leftMargin = buttonWidth + padding;
		layout.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		frameButton.requestLayout();
		layout = (FrameLayout.LayoutParams) flashButton.getLayoutParams();
		layout.rightMargin = buttonWidth + padding;
		layout.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT; 
		flashButton.requestLayout();
	}
	
	/**
	 * Fades the seek bar in or out over 300 ms. A fade-out also sets it INVISIBLE when it ends, so
	 * it stops taking touches.
	 */
	private void animateSeekBar(final boolean show){
		if(show){
			filterSeekBar.setVisibility(View.VISIBLE);
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(filterSeekBar, "alpha", new float[]{show?0f:1f,show?1f:0f});
		animator.setDuration(300);
		animator.start();
		animator.addListener(new Animator.AnimatorListener() {
			public void onAnimationCancel(Animator animation){}
			public void onAnimationRepeat(Animator animation){}
			public void onAnimationStart(Animator animation){}
			public void onAnimationEnd(Animator animation){
				if(!show)filterSeekBar.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Slides the filter panel by its own height over 300 ms while the bottom bar shrinks or grows
	 * by the same amount. The capture button and ring scale between 1.0 and 0.8, and the seek bar
	 * fades with the panel.
	 */
	private void animateFilterPanel(final boolean show) {
		
		if(!filterPanelAnimating){
			// Start positions are read once, and each frame offsets from them. With a 300 px
			// panel, frame value 150 gives a scale of 1 - 0.1 = 0.9 when showing, or 0.8 + 0.1 =
			// 0.9 when hiding.
			final int originalTop = filterContainer.getTop();
			final int originalBarHeight = bottomActionBar.getHeight();
			final int filterContainerHeight = filterContainer.getHeight();
			filterPanelAnimating = true;
			ValueAnimator animator = ValueAnimator.ofInt(0,filterContainerHeight);
			animator.setDuration(300);
			animator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener(){
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int animateValue = (Integer) animation.getAnimatedValue();
					if (show){
						((FrameLayout.LayoutParams) filterContainer.getLayoutParams()).topMargin = originalTop + animateValue;
						filterContainer.requestLayout();
						FrameLayout.LayoutParams layoutParams =(FrameLayout.LayoutParams) bottomActionBar.getLayoutParams();
						layoutParams.height = originalBarHeight-animateValue;
						layoutParams.gravity = Gravity.BOTTOM;
						bottomActionBar.requestLayout();
						float rate =1- animateValue * 0.2f / filterContainerHeight;
						captureButton.setScaleX(rate);
						captureButton.setScaleY(rate);
						recordProgress.setScaleX(rate);
						recordProgress.setScaleY(rate);
						filterSeekBar.setAlpha(animateValue/(float)filterContainerHeight);
					}else{
						((FrameLayout.LayoutParams) filterContainer.getLayoutParams()).topMargin = originalTop - animateValue;
						filterContainer.requestLayout();
						FrameLayout.LayoutParams layoutParams =(FrameLayout.LayoutParams) bottomActionBar.getLayoutParams();
						layoutParams.height = originalBarHeight + animateValue;
						layoutParams.gravity = Gravity.BOTTOM;
						bottomActionBar.requestLayout();
						float rate = 0.8f+animateValue * 0.2f/ filterContainerHeight;
						captureButton.setScaleX(rate);
						captureButton.setScaleY(rate);
						recordProgress.setScaleX(rate);
						recordProgress.setScaleY(rate);
						filterSeekBar.setAlpha(1-animateValue/(float)filterContainerHeight);
						Log.v("DBG", " ---- scale:"+rate);
					}
				}
			});
			if(!show){
				animator.addListener(new Animator.AnimatorListener() {
					public void onAnimationCancel(Animator animation){}
					public void onAnimationRepeat(Animator animation){}
					public void onAnimationStart(Animator animation){}
					public void onAnimationEnd(Animator animation){
						filterContainer.setVisibility(View.INVISIBLE);
						filterSeekBar.setVisibility(View.INVISIBLE);
						filterPanelAnimating = false;
					}
				});
			}else{
				// When showing, the panel is made visible before the animation runs, and the guard
				// is dropped right away.
				filterPanelAnimating = false;
				filterContainer.setVisibility(View.VISIBLE);
			}
			animator.start();
		}
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * Encode-finished callback. It always sets x and dismisses the processing dialog. Beyond that
	 * it only acts while recording or preparing to record. Unless cancelled, the file is deleted
	 * when it was too short, when captureMode is 0 or when the activity is in the background.
	 * Otherwise the file opens in the player.
	 */
	public void a(boolean cancelled) {
		Log.v("DBG","onEncodeFinished");
		x = true;
		dismissProcessingDialog();
		// State is read only when u is non-null. Timers are cancelled only if a recording was
		// under way or being prepared.
		if(u != null){
			CameraGLSurfaceView.EnumCameraCaptureState state = u.getCaptureState();
			if(state == CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD || state == CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD){
				cancelRecordTimers();
				if (!cancelled) {
					if (recordTooShort || captureMode == 0 || !inForeground) {
						x = true;
						
						deleteRecursively(new File(videoPath));
						// The deleted path is also passed to ImageSaver.scanFile.
						ImageSaver.scanFile(videoPath, this);
					} else {
						openVideoPlayer(videoPath);
					}
				}
			}
		}
	}

	public void i() {}
	
	/**
	 * Deletes a file, or a directory after deleting its children depth first. A missing path does
	 * nothing.
	 */
	public void deleteRecursively(File file) {
        if(file.exists()){
            if(file.isFile()){
                file.delete();
            }
            else if(file.isDirectory()){
                File[] files = file.listFiles();
                for(int i=0;i<files.length;i++){
                    deleteRecursively(files[i]);
                }
            }
            file.delete();
        }
        
    }

	/**
	 * Stops the timers, shows "record failed.", deletes whatever was written at videoPath and sets
	 * x, the same flag a(boolean) sets.
	 */
	protected void c() {
		cancelRecordTimers();
		Toast.makeText(getApplicationContext(), "record failed.", Toast.LENGTH_SHORT).show();
		deleteRecursively(new File(videoPath));
		ImageSaver.scanFile(videoPath,this);
		x = true;
	}

	/**
	 * Starts the editor with the filter id, the level, the sensor orientation under "ori" and,
	 * from the gallery, the picked Uri. A camera photo also logs the final filter choice. Any
	 * failure is logged, and in that case the touch block stays up.
	 */
	private void openEditorActivity(boolean fromGallery, Uri uri) {
		try {
			if (!fromGallery){
				logFilterSelection(false,filterName);
			}
			Intent intent = new Intent(this, HKProEditAdjustActivity.class);
			intent.putExtra(HKProEditAdjustActivity.EXTRA_SELECTED_FILTER_ID, selectedFilterId);
			intent.putExtra(HKProEditAdjustActivity.EXTRA_SELECTED_FILTER_LEVEL, filterLevel);
			intent.putExtra("ori", orientation);
			if (uri != null)
			{
				intent.putExtra(HKProEditAdjustActivity.EXTRA_SELECTED_IMAGE_URI, uri.toString());
			}
			intent.putExtra(HKProEditAdjustActivity.EXTRA_FROM_CAMERA, !fromGallery);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, 0);
			
			System.gc();
			// photoCount is reset and the touch block removed only after startActivity succeeds.
			photoCount = 0;
			noTouchContainer.setVisibility(View.INVISIBLE);
		}catch (Exception e){
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}
	

	/**
	 * Opens the finished video in ActivityMediaPlayerTest. The preview height is passed as
	 * video_width and the preview width as video_height.
	 */
	public void openVideoPlayer(String fileFullName)
	{
		Intent intent = new Intent(this, ActivityMediaPlayerTest.class);
		Bundle bundle = new Bundle();
		bundle.putString("movie_name", fileFullName);
		bundle.putInt("video_width", u.getPreviewHeight());
		bundle.putInt("video_height", u.getPreviewWidth());
		intent.putExtras(bundle);
		startActivity(intent);
		captureMode = 0;
	}
	/**
	 * Runs only when u.getCamera() is non-null. It resumes u, restarts the preview and clears the
	 * taking-photo flag, and any exception is logged.
	 */
	private void resumePreview()
	{
		try
		{
			if (u.getCamera() != null)
			{
				u.resumeAll();
				u.getCamera().startPreview();
				u.setIsTakingPhoto(false);
			}
		}
		catch (Exception exception)
		{
			Crashlytics.logException(exception);
		}
	}
	
	/**
	 * Shows the filter name for 300 ms, growing from 1.0 to 1.2 in scale while fading in, then
	 * fades it out over 300 ms and hides it. Any older animation is cleared first.
	 */
	private void showFilterName(String filterName){
		filterNameText.clearAnimation();
		filterNameText.setText(filterName);
		ObjectAnimator animator = ObjectAnimator.ofFloat(filterNameText, "anim", new float[] { 0.0F, 1.0F }).setDuration(300L);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			public void onAnimationUpdate(ValueAnimator animation)
			{
				float f = ((Float)animation.getAnimatedValue()).floatValue();
				ActivityCameraNew.this.filterNameText.setScaleX(1.0F + f * 0.2F);
				ActivityCameraNew.this.filterNameText.setScaleY(1.0F + f * 0.2F);
				ActivityCameraNew.this.filterNameText.setAlpha(f);
			}
		});
		
		animator.addListener(new AnimatorListenerAdapter()
		{
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);
				ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(filterNameText, "alpha", new float[] { 1.0F, 0.0F }).setDuration(300L);
				
				fadeOutAnimator.addListener(new AnimatorListenerAdapter()
				{
					public void onAnimationEnd(Animator fadeAnimation)
					{
						ActivityCameraNew.this.filterNameText.setVisibility(View.INVISIBLE);
					}
					
					public void onAnimationStart(Animator fadeAnimation){}
					
				});
				
				fadeOutAnimator.start();
			}
			
			public void onAnimationStart(Animator animation)
			{
				super.onAnimationStart(animation);
				filterNameText.setVisibility(View.VISIBLE);
			}
		});
		
		animator.start();
	}
	
	/**
	 * Maps the delay state to the digit shown on the ring. TIME_NONE and unlisted states leave the
	 * text empty, and nothing is shown then.
	 */
	private void updateTimerText(){
		String text = "";
		switch (timeState){
		default:
			break;
		case TIME_1:
			text = "1";
			break;
		case TIME_2:
			text = "2";
			break;
		case TIME_3:
			text = "3";
			break;
		case TIME_5:
			text = "5";
			break;
		case TIME_NONE:
			text = "";
			break;
		
		}
		
		if (text != null && text.length() > 0) {
			showCountdownDigit(text);
		}
	}
	
	/**
	 * Fades the digit and ring in over 1 s and back out over 1 s. Alpha updates and the final hide
	 * of the ring only act while countdownAnimating is true. setProgressVisible(true) clears it,
	 * which freezes a running fade and leaves the ring visible.
	 */
	private void showCountdownDigit(String text){
		countdownText.clearAnimation();
		countdownProgress.clearAnimation();
		countdownText.setText(text);
		final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			public void onAnimationUpdate(ValueAnimator animation)
			{
				if (countdownAnimating) {
					float f = ((Float)animation.getAnimatedValue()).floatValue();
					countdownProgress.setAlpha(f);
					countdownText.setAlpha(f);
				}
			}
		});
		animator.addListener(new Animator.AnimatorListener()
		{
			public void onAnimationCancel(Animator animation){
				countdownText.setVisibility(View.INVISIBLE);
				countdownProgress.setVisibility(View.INVISIBLE);
			}

			public void onAnimationEnd(Animator animation){
				final ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
				fadeOutAnimator.setDuration(1000L);
				fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					public void onAnimationUpdate(ValueAnimator fadeAnimation)
					{
						if (countdownAnimating){
							float f = ((Float)fadeAnimation.getAnimatedValue()).floatValue();
							countdownProgress.setAlpha(f);
							countdownText.setAlpha(f);
						}	
					}
				});
				fadeOutAnimator.addListener(new Animator.AnimatorListener()
				{
					public void onAnimationCancel(Animator fadeAnimation){
						if (countdownAnimating) countdownProgress.setVisibility(View.INVISIBLE);
						countdownText.setVisibility(View.INVISIBLE);
						countdownProgress.setAlpha(1.0F);
						countdownText.setAlpha(1.0F);
					}

					public void onAnimationEnd(Animator fadeAnimation){
						if (countdownAnimating) countdownProgress.setVisibility(View.INVISIBLE);
						countdownText.setVisibility(View.INVISIBLE);
						countdownProgress.setAlpha(1.0F);
						countdownText.setAlpha(1.0F);
					}

					public void onAnimationRepeat(Animator fadeAnimation){}

					public void onAnimationStart(Animator fadeAnimation){}
				});
				
				fadeOutAnimator.start();
			}
			
			public void onAnimationRepeat(Animator animation)
			{
			}
			
			public void onAnimationStart(Animator animation){
				countdownText.setVisibility(View.VISIBLE);
				countdownProgress.setVisibility(View.VISIBLE);
			}
		});
		
		animator.start();
		countdownAnimating = true;
	}
	
	/**
	 * Each call makes a new CountdownThread with the current delay and countdownHandler. Its
	 * onTick redraws the digit through refreshTimer.
	 */
	private void startCountdown(){
		countdownTimer = new CountdownThread(this, timeState, countdownHandler, new CountdownThread.Listener() {
			public void onTick(){
				ActivityCameraNew.this.refreshTimer();
			}
		});
		countdownTimer.start();
	}
	
	/**
	 * Shown while a stopped recording is being finalised. a(boolean) removes it with the same id,
	 * 1.
	 */
	private void showProcessingDialog() {
		showDialog(1);
	}
	
	private void dismissProcessingDialog() {
		removeDialog(1);
	}
	
	//moving average of the angle in degrees over the last smoothWindow samples
	private float smoothAngle(float angle, float[] array)
	{
		// With smoothWindow 1 the loop never runs, array[0] takes the new value, and the result is
		// that value. For example, 0.5236 rad gives 30.
		float degrees = Math.round(Math.toDegrees(angle));
		int index = 1;
		float sum = 0.0F;
		while (index < smoothWindow)
		{
			array[(index - 1)] = array[index];
			sum += array[index];
			index++;
		}
		array[(-1 + smoothWindow)] = degrees;

		return (sum + degrees) / smoothWindow;
	}

	/**
	 * Maps the smoothed pitch and roll to an orientation value. A landscape result (6 or 8) stays
	 * landscape while roll is within ±30, picked by the sign of pitch. Otherwise, if |pitch| < 30,
	 * roll > 0 gives 3 and any other roll gives 1. Failing that, pitch ≤ 0 gives 6 and positive
	 * pitch gives 8.
	 */
	private int computeDeviceOrientation()
	{
		int exifOrientation = orientationRotate270;
		// For example, with a current value of 6, roll 10 and pitch -50, the else branch returns
		// 6. With a current value of 1, pitch 5 and roll 80, the result is 3.
		if (((orientation != orientationRotate90) && (orientation != orientationRotate270)) || (!(averageRoll > -30.0F)) || (!(averageRoll < 30.0F)))
		{
			if (Math.abs(averagePitch) < 30.0F)
			{
				if (averageRoll > 0.0F)
					exifOrientation = orientationRotate180;
				else
					exifOrientation = orientationNormal;
			}
			else if (!(averagePitch > 0.0F))
				exifOrientation = orientationRotate90;
		}
		else if (!(averagePitch > 0.0F))
			exifOrientation = orientationRotate90;

		return exifOrientation;
	}

	/**
	 * Unregisters each listener only from the sensors that exist, mirroring how registerSensors
	 * registered them.
	 */
	private void unregisterSensors()
	{
		if ((orientationListener != null) && (orientationSensor != null))
		{
			sensorManager.unregisterListener(orientationListener, orientationSensor);
		}

		if ((sensorListener != null) && (accelerometer != null))
		{
			sensorManager.unregisterListener(sensorListener, accelerometer);
		}
		
		if ((sensorListener != null) && (magneticSensor != null))
		{
			sensorManager.unregisterListener(sensorListener, magneticSensor);
		}
	}

	SensorEventListener sensorListener, orientationListener;
	/**
	 * Called on every resume. It creates a fresh listener and registers it for the accelerometer
	 * and magnetometer at UI rate, skipping any sensor the device lacks.
	 */
	private void registerSensors()
	{
		sensorManager = ((SensorManager)getSystemService(Context.SENSOR_SERVICE));
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		
		if (sensorManager != null)
		{
			sensorListener = new SensorEventListener() {
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
					Log.e(tag, "accuracy = " + accuracy);
				}
		
				public void onSensorChanged(SensorEvent event) {
					float pitch = 0.0F;
					float roll = 0.0F;
					if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
						gravityValues = event.values;
					}
					if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
						geomagneticValues = event.values;
		 			}
					// An orientation is computed only when getRotationMatrix succeeds. Otherwise
					// the previous value stays.
					if (gravityValues != null && geomagneticValues != null) {
						boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravityValues, geomagneticValues);
						if (success) {
		 					SensorManager.getOrientation(rotationMatrix, orientationValues);
		 					pitch = smoothAngle(orientationValues[1], pitchHistory);
		 					roll = smoothAngle(orientationValues[2], rollHistory);
		 					averagePitch = pitch;
		 					averageRoll = roll;
		 					orientation = computeDeviceOrientation();
							Log.e(tag, "averagePitch=" + pitch + ", averageRoll" + roll + ", orientation = " + orientation);
						}
					}
				}		
			};
			if (accelerometer != null) {
				sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
			}
			if (magneticSensor != null){
				sensorManager.registerListener(sensorListener, magneticSensor, SensorManager.SENSOR_DELAY_UI);
			}
		}
	}
	
	/**
	 * First resets the capture button to its photo look and hides the ring. Recording then hides
	 * every side control and shows the ring and the recording background, and preparing shows the
	 * controls again.
	 */
	private void updateButtonsForState(CameraGLSurfaceView.EnumCameraCaptureState state) {
		captureButton.setBackgroundResource(R.drawable.btn_cam);
		recordProgress.setVisibility(View.INVISIBLE);
		
		switch (state) {
		default:
			break;
		case STATE_PREPARE_CONTINOUS_RECORD:
			captureButton.setBackgroundResource(R.drawable.btn_cam);
			recordProgress.setVisibility(View.INVISIBLE);
			filterButton.setVisibility(View.VISIBLE);
			galleryButton.setVisibility(View.VISIBLE);
			frameButton.setVisibility(View.VISIBLE);
			delayButton.setVisibility(View.VISIBLE);
			flashButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
			break;
		case STATE_CONTINOUS_RECORD:
			recordProgress.setVisibility(View.VISIBLE);
			captureButton.setBackgroundResource(R.drawable.bg_recording_btn);
			filterButton.setVisibility(View.INVISIBLE);
			galleryButton.setVisibility(View.INVISIBLE);
			frameButton.setVisibility(View.INVISIBLE);
			delayButton.setVisibility(View.INVISIBLE);
			flashButton.setVisibility(View.INVISIBLE);
			backButton.setVisibility(View.INVISIBLE);
			break;
		}
		
	}
	
	/**
	 * Asks for camera, microphone and storage together under request code 245.
	 * onRequestPermissionsResult resumes the preview only for a camera grant.
	 */
	public void requestCapturePermissions()
	{
		PermissionUtil.requestPermissions(this, 245, new String[] { "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE" });
	}
	
	/**
	 * Created on the main thread with the activity. Message 3 carries a Boolean that replaces
	 * audioAvailable, and other messages are ignored.
	 */
	public class AudioCheckHandler extends Handler{
		public AudioCheckHandler(){}

		public void handleMessage(Message message){
			switch (message.what){
			default:
				break;
			case 3:
				ActivityCameraNew.this.audioAvailable = ((Boolean)message.obj).booleanValue();
				break;
			}
		}
	}
	
	
	
	/**
	 * The probe is posted on a Handler for the main thread with a one-second delay, and the actual
	 * test then runs on its own thread.
	 */
	private void scheduleAudioCheck(){
		new Handler().postDelayed(new Runnable() {
			public void run() {
				testAudioRecorder(audioCheckHandler);
			}
		}, 1000);
	}

	/**
	 * Audio sources, in the order testAudioRecorder tries them.
	 */
	private final static int[] AUDIO_SOURCES = new int[]{MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.DEFAULT, 
		MediaRecorder.AudioSource.CAMCORDER, MediaRecorder.AudioSource.VOICE_COMMUNICATION, MediaRecorder.AudioSource.VOICE_RECOGNITION};

	//reports through the handler whether audio can be recorded
	private boolean testAudioRecorder(final AudioCheckHandler handler){
		// Probes audio recording on a background thread and reports the result as message 3, while
		// the method itself always returns true. Sources are tried in AUDIO_SOURCES order, and the
		// first to reach STATE_INITIALIZED is used. It records at 44100 Hz, mono, 16-bit
		// PCM, with a 25600-byte buffer. One 1024-byte read decides the result, and a negative
		// count means audio is unusable. Every path that got a recorder releases it.
		Thread checkThread = new Thread(new Runnable() {
			public void run() {
				AudioRecord audioRecord = null;
				for (int audioSource : AUDIO_SOURCES){
					try{
						audioRecord = new AudioRecord(audioSource, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 25600);
						int state = audioRecord.getState();
						if (state != AudioRecord.STATE_INITIALIZED) {
							audioRecord.release();
							audioRecord = null;
						}
					}catch (Exception exception){
						audioRecord = null;
					}
					
					if (audioRecord != null)break;
				}
				
				if (audioRecord == null && handler != null){
					handler.sendMessage(handler.obtainMessage(3, Boolean.valueOf(false)));
				}else{
					
					ByteBuffer byteBuffer;
					try{
						byteBuffer = ByteBuffer.allocateDirect(1024);
					}catch (Exception exception){
						audioRecord.release();
						if (handler != null){
							handler.sendMessage(handler.obtainMessage(3, Boolean.valueOf(false)));
						}
						return;
					}
					try{
						audioRecord.startRecording();
					}catch (Exception exception){
						audioRecord.release();
						if (handler != null){
							handler.sendMessage(handler.obtainMessage(3, Boolean.valueOf(false)));
						}
						return;
					}
					boolean success;
					try{
						try{
							byteBuffer.clear();
							if (audioRecord.read(byteBuffer, 1024) < 0){
								success = false;
							}else{
								success = true;
							}
						}catch (Exception exception){
							success = false;
						}finally{
							byteBuffer.clear();
							audioRecord.stop();
						}
					}catch (Exception exception){
						audioRecord.release();
						if (handler != null){
							handler.sendMessage(handler.obtainMessage(3, Boolean.valueOf(false)));
						}
						return;
					}
					
					audioRecord.release();
					if (handler != null){
						handler.sendMessage(handler.obtainMessage(3, Boolean.valueOf(success)));
					}
				}
			}
		});
		
		checkThread.start();
		return true;
	}

	/**
	 * Request code 245 resumes the preview when the camera permission is among those granted. Code
	 * 246 calls startVideoRecording.
	 */
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
		case 245:
			for (int i = 0; i < permissions.length; i++)
			{
				String permission = permissions[i];
				// Only a camera grant resumes the preview.
				if ((permission.equalsIgnoreCase("android.permission.CAMERA")) && (grantResults.length > 0) && (grantResults[i] == PackageManager.PERMISSION_GRANTED)){
					resumePreview();
				}
			}
			break;
		case 246:
			startVideoRecording();
			break;
		}
		
	}
	/**
	 * Progress is the percent of a 60 s limit, measured from recordStartTime. For example, 15000
	 * ms gives 25.
	 */
	private void updateRecordProgress()
	{
		long elapsedMs = System.currentTimeMillis() - recordStartTime;
		float progress = elapsedMs * 100.0F / 60000.0F;
		Log.v("dbgfilterlog","progress:"+progress+" recordtime:"+elapsedMs);
		recordProgress.setProgress(progress);
	}
	
	/**
	 * With audio available, this builds a timestamped path in the video directory, marks the start
	 * time and calls b(videoPath). Only RESULT_SUCCESS switches to the recording state and starts
	 * the 100 ms timer.
	 */
	public void startVideoRecording() {
		if (!audioAvailable){
			CameraDialogs.showConfirmDialog(this, null);
		} else {
			captureButton.setBackgroundResource(R.drawable.bg_recording_btn);
			recordProgress.setVisibility(View.VISIBLE);
			videoPath = new File(VideoDirs.getVideoDir(InstaCameraApplication.appContext).toString(),buildVideoFileName()).toString();
			recordStartTime = System.currentTimeMillis();
			recordTooShort = false;
			EnumRecordResult result = b(videoPath);
			switch (result)
			{
			default:
				break;
			case RESULT_SUCCESS:
				if ((switchCameraButton != null) && (switchCameraButton.getVisibility() == View.VISIBLE)) {
					switchCameraButton.setVisibility(View.GONE);
				}
				this.swipeEnabled = false;
				u.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);
				updateButtonsForState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_CONTINOUS_RECORD);
				recordTimer = new Timer();
				recordTimerTask = new RecordTimerTask();
				// The first tick runs at once and then every 100 ms, giving the 600-tick limit of
				// about 60 s.
				recordTimer.schedule(recordTimerTask, 0L, 100L);
				break;
			case RESULT_FAIL_NOT_PREPARE:
				// A NOT_PREPARE result sets the prepare state, and the capture button stays in its
				// recording look.
				u.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
				break;
			case RESULT_FAIL_PERMISSION_DENY:
				Toast.makeText(InstaCameraApplication.appContext, R.string.record_fail_toast, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	/**
	 * Under 500 ms after the start, the recording is flagged too short and the state and buttons
	 * are left as they are. Otherwise the state returns to prepare, the buttons reset and the
	 * processing dialog shows until a(boolean).
	 */
	private void stopVideoRecording() {
		this.swipeEnabled = true;
		if (this.switchCameraButton != null) {
			this.switchCameraButton.setVisibility(View.VISIBLE);
		}
		if (System.currentTimeMillis() - recordStartTime < 500L)
		{
			recordTooShort = true;
			q();
			Toast.makeText(InstaCameraApplication.appContext, R.string.video_too_short, Toast.LENGTH_SHORT).show();
		} else {
			q();
			u.setCaptureState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
			updateButtonsForState(CameraGLSurfaceView.EnumCameraCaptureState.STATE_PREPARE_CONTINOUS_RECORD);
			showProcessingDialog();
			ImageSaver.scanFile(videoPath, InstaCameraApplication.appContext);
		}
	}
	
	/**
	 * Cancels both the Timer and its task, zeroes the tick count and redraws the ring from the
	 * stored start time.
	 */
	private void cancelRecordTimers() {
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}
		if (recordTimerTask != null) {
			recordTimerTask.cancel();
			recordTimerTask = null;
		}
		recordTicks = 0;
		updateRecordProgress();
	}
	
	/**
	 * Formats the current time as yyyyMMdd-HHmmss using the shared DATE_FORMAT.
	 */
	private static final String formatTimestamp() {
		GregorianCalendar calendar = new GregorianCalendar();
		return DATE_FORMAT.format(calendar.getTime());
	}
	
	/**
	 * The video file name is "Examplecam-", the timestamp, then ".mp4".
	 */
	private static final String buildVideoFileName() {
		return "Examplecam-" + formatTimestamp() + ".mp4";
	}
	
	/**
	 * Blinks between full and 0.3 alpha every 100 ms, reversing forever until hideWaitAnimation
	 * clears it.
	 */
	private void showWaitAnimation() {
		waitTakePhotoView.setVisibility(View.VISIBLE);
		Animation animation = new AlphaAnimation(1, 0.3f);
		animation.setDuration(100);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		waitTakePhotoView.startAnimation(animation);
	}
	
	private void hideWaitAnimation() {
		waitTakePhotoView.setVisibility(View.INVISIBLE);
		waitTakePhotoView.clearAnimation();
	}

	/**
	 * Logs the camera error message and exception, then shows CameraErrorDialog on the UI thread.
	 * A failure to show the dialog is only logged.
	 */
	public void a(String message, Exception exception) {
		AnalyticsHelper.logCameraError(message);
		Crashlytics.logException(exception);
		runOnUiThread(new Runnable(){
			public void run(){
				try{
					CameraErrorDialog.show(ActivityCameraNew.this);
				}catch (Exception e){
					Crashlytics.logException(e);
				}
			}
		});
	}
	
	/**
	 * Calls u.setIsSwitchCamera(false).
	 */
	public void g() {
		u.setIsSwitchCamera(false);
	}

	public void a(int value) {}

	/**
	 * Passes the container size stored in s and t by setupPreviewLayout to setSurfaceContainerSize
	 * again.
	 */
	public void j() {
		u.setSurfaceContainerSize(s,t);
		Log.v("DBG----","surface containerSize:"+s+" , "+t);
	}
	public void b(boolean value) {}

	/**
	 * Handles only a RESULT_OK from the photo picker. Missing data shows a toast, and a null Uri
	 * is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if((resultCode == Activity.RESULT_OK ) && (requestCode == pickPhotoRequestCode)) {
			if(intent == null) {
				ToastUtil.show(this, getResources().getString(R.string.photoPickerNotFoundText1));
			} else {
				Uri uri = intent.getData();
				if(uri != null){
					PageEventLogger.logEvent("PickPhoto");
					openEditorActivity(true, uri);
				}
			}
		}
	}
	
	/**
	 * Sends "Filter_Cam_Click" for a list click or "Filter_Cam_Selected" for a photo taken, with
	 * the filter name as an attribute. Any exception is printed and ignored.
	 */
	private void logFilterSelection(boolean click, String name){
		try{
			HashMap<String,String> event = new HashMap<String,String>();
			event.put("Filter", name);
			Log.v(tag, click?"Filter_Cam_Click":"Filter_Cam_Selected"+name);
			Answers.getInstance().logCustom(new CustomEvent(click?"Filter_Cam_Click":"Filter_Cam_Selected").putCustomAttribute("Filter", name));
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
}
