/*
 * Runs a photo editor screen: one picture comes from TempBitmapHolder (camera path) or from a URI
 * through CropLoader, is shown in an AdjustGLSurfaceView sized to the screen, and can get a LUT
 * filter, a blended texture, tone adjustments, rotation or flips and a date watermark.
 * originalBitmap stays untouched, workingBitmap is the base that full-size filter and texture
 * renders copy, and editedBitmap holds the latest result that rotate, flip and save act on.
 * Renders run on worker threads and post results back to the UI thread, and thumbnail rows fill
 * one item at a time through weak-reference Handlers. glSurfaceView.saveImage calls back
 * onImageSaved, where pendingSave chooses between writing a file and rebasing an adjustment.
 */
package com.sytetix.fotoproedit.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytetix.fotoproedit.activity.adjust.AdjustButtomItemView;
import com.sytetix.fotoproedit.activity.adjust.AdjustGLSurfaceView;
import com.sytetix.fotoproedit.view.TextureItemView;
import com.misanix.photoeditor.teamone.R;
import com.misanix.photoeditor.teamone.application.InstaCameraApplication;
import com.misanix.photoeditor.teamone.camera.model.FilterInfo;
import com.misanix.photoeditor.teamone.camera.model.FilterInfoManager;
import com.misanix.photoeditor.teamone.main.FullscreenActivity;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.wantu.view.ShareScrollView;
import com.wantu.view.TFilterListScrollView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.data.BlendFilterInfo;

import unnamed.AnalyticsEventLogger;
import unnamed.AppRater;
import unnamed.BitmapScaler;
import unnamed.BitmapUtils;
import unnamed.CropLoader;
import unnamed.DensityUtil;
import unnamed.FilterConfigProvider;
import unnamed.FilterParams;
import unnamed.FilterRenderer;
import unnamed.FullScreenDialog;
import unnamed.ImageSaver;
import unnamed.ImageUpdateListener;
import unnamed.LoadingDialog;
import unnamed.PageEventLogger;
import unnamed.PrefsHelper;
import unnamed.ShareActionListener;
import unnamed.ShareHelper;
import unnamed.TempBitmapHolder;
import unnamed.TextureInfo;
import unnamed.TextureManager;

// 同时集成了 滤镜， 贴图， 调节， 裁切， 分享的逻辑，主Activity
public class HKProEditAdjustActivity extends FullscreenActivity
        implements TextureItemView.TextureItemListener, TFilterListScrollView.FilterListListener, ShareActionListener, ImageUpdateListener {
    private String TAG = "HKProEditAdjustActivity";
    /**
     * Orientation codes read from the "ori" extra. rotateByOrientation maps each code to a fixed
     * rotation angle, and any other value leaves the bitmap unrotated.
     */
    private final int ORIENTATION_ROTATE_90 = 6;
    private final int ORIENTATION_ROTATE_180 = 3;
    private final int ORIENTATION_NORMAL = 1;
    private final int ORIENTATION_ROTATE_270 = 8;
    /**
     * Defaults to ORIENTATION_ROTATE_90, which rotateByOrientation turns by 0 degrees, so a
     * missing "ori" extra keeps the camera bitmap's orientation.
     */
    private int orientation = ORIENTATION_ROTATE_90;
    /**
     * Keys into adjustValues. setupAdjustItems also sets them as view tags on the adjust buttons,
     * and adjustItemListener reads the tag back as currentAdjustKey. Comparisons elsewhere use ==,
     * so they match only these same String instances, which holds as long as tags are set from
     * these fields.
     */
    private String KEY_BRIGHTNESS = "adjust_brightness";
    private String KEY_BALANCE = "adjust_balance";
    private String KEY_CONTRAST = "adjust_constrait";
    private String KEY_SHARPNESS = "adjust_Sharpness";
    private String KEY_SATURATION = "adjust_saturation";
    private String KEY_HIGHLIGHT = "adjust_highlight";
    private String KEY_SHADOW = "adjust_sshadow";
    private String KEY_COLOR_TEMP = "adjust_colortemp";
    private String KEY_CORNER = "adjust_corner";
    private String KEY_EXPOSURE = "adjust_exposure";
    private String KEY_ROTATE = "adjust_rotate";
    /**
     * Intent extra names read in onCreate. Each primitive read has a default and the URI read
     * yields null, so a caller may omit any of them.
     */
    public static String EXTRA_SELECTED_IMAGE_URI = "SelectedImageUri";
    public static String EXTRA_FROM_CAMERA = "FromCamera";
    public static String EXTRA_SELECTED_FILTER_ID = "SelectedFilterId";
    public static String EXTRA_SELECTED_FILTER_LEVEL = "SelectedFilterLevel";
    public static String EXTRA_SELECTED_TEXTURE_LEVEL = "SelectedTextureLevel";
    public static String EXTRA_SELECTED_BLEND_ID = "SelectedBlendId";
    public static String EXTRA_USE_DATE_WATERMARK = "useDateWaterMark";

    private LinearLayout rotateLayout;
    private FrameLayout preButton;
    private FrameLayout saveButton;
    private FrameLayout closeButton;
    private FrameLayout completeButton;
    private FrameLayout rotateRightButton;
    private FrameLayout flipHorizontalButton;
    private FrameLayout flipVerticalButton;
    private FrameLayout glContainer;
    private TextView adjustNameText;
    /**
     * True while the Filter tab is shown. applyAdjustValue does nothing then, so adjust-bar
     * changes only reach the preview from the other tabs; it starts true because the screen opens
     * on the Filter tab.
     */
    private boolean isFilterTab = true;
    /**
     * Set by the save button just before glSurfaceView.saveImage and cleared in onImageSaved. It
     * tells that callback to write a file and open sharing instead of rebasing an adjustment from
     * the Complete button.
     */
    private boolean pendingSave = false;
    /**
     * While false, the next Filter tab tap rebuilds thumbnails from workingBitmap. onImageSaved
     * clears it when an adjustment is baked in; opening the Adjust or Texture tab sets it, which
     * skips that rebuild.
     */
    private boolean filterTabVisited = false;

    private ImageButton filterTabButton;
    private ImageButton adjustTabButton;
    private ImageButton textureTabButton;
    private FrameLayout adjustSeekLayout;
    private FrameLayout filterSeekLayout;
    private FrameLayout textureSeekLayout;
    private SeekBar adjustSeekBar;
    private SeekBar filterSeekBar;
    private SeekBar textureSeekBar;
    private TextView adjustProgressText;
    private TextView filterProgressText;
    private TextView textureProgressText;
    private FrameLayout filterDoneButton;
    private ImageView filterDoneIcon;
    private ImageView originalImageView;
    private FrameLayout shareLayout;
    private FrameLayout bottomShareContainer;
    private FrameLayout shareTipsLayout;
    private FrameLayout closeShareButton;
    private ImageButton facebookButton;
    private ImageButton instagramButton;
    private ImageButton lineButton;
    private ImageButton twitterButton;
    private ImageButton facebookMessageButton;
    private ImageButton weiboButton;
    private ShareScrollView shareScrollView;
    private HorizontalScrollView textureScrollView;
    /**
     * Share inputs created in onImageSaved after a successful save: shareUri is a FileProvider URI
     * of the written file, used for Messenger, and shareBitmap is an in-memory copy used by the
     * other targets. Both stay null until the first save, so earlier share taps do nothing.
     */
    private Uri shareUri;
    private Bitmap shareBitmap;
    // 水印相关的界面
    FrameLayout dateContainer;
    LinearLayout closeDateButton;
    LinearLayout noDateButton;
    LinearLayout dateDetailButton;
    ImageView noDatePointIcon;
    ImageView watermarkBoundIcon;
    ImageView dateDetailPointIcon;
    TextView watermarkText;
    TextView yearText;
    TextView monthText;
    TextView dayText;
    FrameLayout watermarkContainer;
    ImageView noWatermarkIcon;
    /**
     * Whether saving stamps the date. It starts from EXTRA_USE_DATE_WATERMARK (default true) and
     * is toggled by the no-date and date-detail choices in tabListener; saveListener and
     * onImageSaved read it.
     */
    private boolean useDateWatermark;
    // 记录当前正在调节的功能, 取值为KEY_XX
    private String currentAdjustKey;
    private AlertDialog rateDialog = null;

    private Bitmap originalBitmap;//原始裸图
    private Bitmap workingBitmap;// 当前正在处理的位图
    private Bitmap editedBitmap; // 存放最后需要保存的图片，支持旋转和翻转
    private AdjustGLSurfaceView glSurfaceView;
    private AdjustButtomItemView brightnessButton;
    private AdjustButtomItemView balanceButton;
    private AdjustButtomItemView sharpenButton;
    private AdjustButtomItemView saturationButton;
    private AdjustButtomItemView contrastButton;
    private AdjustButtomItemView highlightButton;
    private AdjustButtomItemView shadowButton;
    private AdjustButtomItemView colorTempButton;
    /**
     * Last slider position per adjustment key, 0 to 100. setupAdjustItems seeds it,
     * applyAdjustValue writes it on every change, and adjustItemListener restores it when an item
     * is reopened.
     */
    private HashMap<String, Integer> adjustValues;
    // 当前页面选取的滤镜id
    private int selectedFilterId;

    /**
     * Created anew by each loadImages call; its result arrives in cropCallback.
     */
    CropLoader imageLoader;
    LinearLayout textureRow;
    private LoadingDialog processingDialog;

    private FrameLayout filterLayout;
    private FrameLayout adjustLayout;
    private FrameLayout textureLayout;
    private TFilterListScrollView filterListView;
    private Bitmap filterThumbBitmap;
    /**
     * Slider value the current adjustment had when its item was opened. The close button reapplies
     * it to return to that state, and onImageSaved reapplies it after an adjustment is baked in.
     */
    private int currentAdjustValue;
    /**
     * textureBitmap is the decoded asset of the selected texture, or null for none; applyFilter
     * uses its nullness to choose plain LUT rendering or blending. lutBitmap is the selected
     * filter's LUT asset, null for "OR", and fills in when blend parameters carry no LUT.
     */
    private Bitmap textureBitmap = null;
    private Bitmap lutBitmap = null;

    /**
     * Places the 71dp watermark box at the lower-left corner of the displayed image using the same
     * geometry as displayImage: the image is centered horizontally, centered vertically in the
     * screen height minus 184dp, then moved down 44dp. It also shows or hides the date marks to
     * match useDateWatermark.
     */
    private void updateWatermarkLayout(Point imageSize) {
        if (watermarkContainer.getVisibility() != View.VISIBLE) {
            watermarkContainer.setVisibility(View.VISIBLE);
        }
        // 屏幕高度
        int height = getResources().getDisplayMetrics().heightPixels;
        // 按钮区域的高度
        int padding = DensityUtil.dp2px(this, 184);
        // 屏幕宽度
        int width = getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dp2px(this, 71),
                DensityUtil.dp2px(this, 71));
        // 当前的滤镜图片的 宽度
        int imageWidth = imageSize.x;
        // 当前的滤镜图片的 高度
        int imageHeight = imageSize.y;
        //水印框对齐图片左边缘，并向左偏移12dp
        params.leftMargin = (width - imageWidth)/ 2 - DensityUtil.dp2px(this, 12);
        // Image top plus its height gives the image's bottom edge; subtracting the box height and
        // 20dp lifts the box inside it. Example at 3x density, 1080x1920 screen, 1032x774 image:
        // left is (1080 - 1032) / 2 - 36 = -12; image top is (1920 - 552 - 774) / 2 + 132 = 429,
        // bottom 1203, so a 213px box lands at 1203 - 213 - 60 = 930. Before the box is measured
        // getHeight() returns 0 and only the 20dp lift applies.
        params.topMargin = (height - padding - imageHeight)/2 + DensityUtil.dp2px(this, 44) + imageHeight - watermarkContainer.getHeight()
                - DensityUtil.dp2px(this, 20);
        watermarkContainer.setLayoutParams(params);
        watermarkContainer.requestLayout();
        // Same visibility sets as the ll_no_date and ll_date_detail cases in tabListener, so the
        // initial state matches what those taps produce.
        if (useDateWatermark) {
            noDatePointIcon.setVisibility(View.GONE);
            dateDetailPointIcon.setVisibility(View.VISIBLE);
            watermarkBoundIcon.setVisibility(View.VISIBLE);
            watermarkText.setVisibility(View.VISIBLE);
            noWatermarkIcon.setVisibility(View.GONE);
        } else {
            noDatePointIcon.setVisibility(View.VISIBLE);
            dateDetailPointIcon.setVisibility(View.GONE);
            watermarkBoundIcon.setVisibility(View.GONE);
            watermarkText.setVisibility(View.GONE);
            noWatermarkIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filled by loadFilterThumbs from FilterInfoManager. List positions equal thumbnail positions,
     * which onFilterSelected uses to look up the tapped filter.
     */
    private ArrayList<FilterInfo> filterInfos = new ArrayList<FilterInfo>();
    private ArrayList<TextureInfo> textureInfos = new ArrayList<TextureInfo>();
    /**
     * Strengths in 0..1, taken from the intent and later from seek bar progress divided by 100, so
     * progress 70 gives 0.7. The bars are seeded from these values.
     */
    private float filterLevel = 0.7f;
    private float textureLevel = 0.7f;
    // Position in filterInfos of the filter that matched selectedFilterId when loadFilterThumbs
    // last ran. Tapping a filter does not update it.
    private int filterIndex = 0;
    private int lastFilterIndex = 0;
    //当前选中的纹理id
    private int selectedTextureId;
    /**
     * Reads the launch extras, binds the controls and listeners, fills the date labels, then
     * starts loading the picture. Loading comes last because its completion calls displayImage,
     * which uses the views bound here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.karumi.dexter.R.attr.alphabeticModifiers);

        Intent intent = getIntent();
        boolean fromCamera = false;
        String selectImageUrl = null;
        if (intent != null) {
            // "ori" carries one of the ORIENTATION_* codes. Filter and texture ids default to
            // 10000, the same value resetFilter and the save button restore.
            orientation = intent.getIntExtra("ori", ORIENTATION_ROTATE_90);
            selectedFilterId = intent.getIntExtra(EXTRA_SELECTED_FILTER_ID, 10000);
            filterLevel = intent.getFloatExtra(EXTRA_SELECTED_FILTER_LEVEL, 0.7f);
            textureLevel = intent.getFloatExtra(EXTRA_SELECTED_TEXTURE_LEVEL, 0.7f);
            selectedTextureId = intent.getIntExtra(EXTRA_SELECTED_BLEND_ID, 10000);

            useDateWatermark = intent.getBooleanExtra(EXTRA_USE_DATE_WATERMARK, true);
            fromCamera = intent.getBooleanExtra(EXTRA_FROM_CAMERA, false);
            selectImageUrl = intent.getStringExtra(EXTRA_SELECTED_IMAGE_URI);
        }
        // 初始化界面中的控件，如 各种调节按钮，操作按钮，进度条及当前刻度显示
        // balance
        balanceButton = (AdjustButtomItemView) findViewById(R.id.btn_balance);
        // brightness
        brightnessButton = (AdjustButtomItemView) findViewById(R.id.btn_brightness);
        // sharpen
        sharpenButton = (AdjustButtomItemView) findViewById(R.id.btn_sharpen);
        // saturation
        saturationButton = (AdjustButtomItemView) findViewById(R.id.btn_saturation);
        // contrast
        contrastButton = (AdjustButtomItemView) findViewById(R.id.btn_comtrait);
        // highlight
        highlightButton = (AdjustButtomItemView) findViewById(R.id.btn_hightlight);
        // color temperature
        colorTempButton = (AdjustButtomItemView) findViewById(R.id.btn_colotemp);
        // shadow
        shadowButton = (AdjustButtomItemView) findViewById(R.id.btn_shadow);
        // 各种调节的进度条
        adjustSeekBar = (SeekBar) findViewById(R.id.adjust_seekbar);
        // 滤镜的进度条
        filterSeekBar = (SeekBar) findViewById(R.id.filter_seekbar);
        // 纹理的进度条
        textureSeekBar = (SeekBar) findViewById(R.id.texture_seekbar);

        // 调节进度条所在的layout
        adjustSeekLayout = (FrameLayout) findViewById(R.id.ly_seek_adjust);
        // filterSeekLayout
        filterSeekLayout = (FrameLayout) findViewById(R.id.ly_seek_filter);
        textureSeekLayout = (FrameLayout) findViewById(R.id.ly_seek_texture);
        // 旋转的layout
        rotateLayout = (LinearLayout) findViewById(R.id.ly_rotate);
        // 返回按钮
        preButton = (FrameLayout) findViewById(R.id.btn_pre);
        // 保存按钮
        saveButton = (FrameLayout) findViewById(R.id.btn_save);
        // 关闭按钮
        closeButton = (FrameLayout) findViewById(R.id.btn_close);
        // 完成按钮
        completeButton = (FrameLayout) findViewById(R.id.btn_complet);
        // 右旋90度的按钮
        rotateRightButton = (FrameLayout) findViewById(R.id.btn_rotate_right);
        // 左右翻转按钮
        flipHorizontalButton = (FrameLayout) findViewById(R.id.btn_flip_h);
        // 顶部到底部翻转按钮
        flipVerticalButton = (FrameLayout) findViewById(R.id.btn_flip_v);
        // 点击这个按钮，可以恢复默认的 滤镜， 以及滤镜强度
        filterDoneButton = (FrameLayout) findViewById(R.id.btn_filter_done);
        // filterdone 的图标
        filterDoneIcon = (ImageView) findViewById(R.id.iv_filter_done);

        // 调节效果图片上部的进度文字
        adjustProgressText = (TextView) findViewById(R.id.txt_progress);
        // 滤镜效果图片上部的进度文字
        filterProgressText = (TextView) findViewById(R.id.txt_filter_progress);
        // 纹理效果图片上部的进度文字
        textureProgressText = (TextView) findViewById(R.id.txt_texture_progress);

        //share
        facebookButton =(ImageButton)findViewById(R.id.btn_share_fb);
        instagramButton=(ImageButton)findViewById(R.id.btn_share_instagram);
        lineButton=(ImageButton)findViewById(R.id.btn_share_line);
        twitterButton=(ImageButton)findViewById(R.id.btn_share_twitter);
        facebookMessageButton=(ImageButton)findViewById(R.id.btn_share_fb_message);
        weiboButton=(ImageButton)findViewById(R.id.btn_share_weibo);
        shareScrollView=(ShareScrollView)findViewById(R.id.share_scroll_view);
        // ShareScrollView reports taps through onShareAction with an event name.
        shareScrollView.setCallback(this);

        adjustNameText = (TextView) findViewById(R.id.tv_adjust_fun);
        shareLayout = (FrameLayout) findViewById(R.id.layout_share);
        bottomShareContainer = (FrameLayout) findViewById(R.id.bottom_share_container);
        closeShareButton = (FrameLayout) findViewById(R.id.btn_close_share);
        shareTipsLayout = (FrameLayout) findViewById(R.id.ly_share_tips);
        // 这个就是显示预览图片的地方
        glContainer = (FrameLayout) findViewById(R.id.gl_container);
        //register listener
        setupClickListeners();
        // 初始化调节按钮及进度条
        setupAdjustItems();

        filterTabButton = (ImageButton)findViewById(R.id.btn_filter);
        adjustTabButton = (ImageButton)findViewById(R.id.btn_adjust);
        textureScrollView = (HorizontalScrollView)findViewById(R.id.texture_scroll_view);
        textureTabButton = (ImageButton)findViewById(R.id.btn_texture);
        // Must run after textureScrollView and textureSeekBar are bound, since it adds to the one
        // and wires the other.
        setupTextureRow();
        textureTabButton.setOnClickListener(tabListener);
        filterTabButton.setOnClickListener(tabListener);
        adjustTabButton.setOnClickListener(tabListener);
        // The Filter tab starts selected, matching isFilterTab's initial true.
        filterTabButton.setSelected(true);
        adjustLayout = (FrameLayout)findViewById(R.id.ly_adjust);
        filterLayout = (FrameLayout)findViewById(R.id.ly_filter);
        textureLayout = (FrameLayout)findViewById(R.id.fl_texture);
        filterListView = (TFilterListScrollView)findViewById(R.id.filter_list_view);

        dateContainer = (FrameLayout)findViewById(R.id.date_container);
        closeDateButton = (LinearLayout)findViewById(R.id.ll_close_date);
        noDateButton = (LinearLayout)findViewById(R.id.ll_no_date);
        dateDetailButton = (LinearLayout)findViewById(R.id.ll_date_detail);

        // 实现点击日期区域中的小点，时的效果
        findViewById(R.id.ll_no_date_point).setOnClickListener(tabListener);
        findViewById(R.id.ll_date_detail_point).setOnClickListener(tabListener);

        noDateButton.setOnClickListener(tabListener);
        dateDetailButton.setOnClickListener(tabListener);
        noDatePointIcon = (ImageView)findViewById(R.id.iv_no_date_point);
        watermarkBoundIcon = (ImageView)findViewById(R.id.iv_watermark_bound);
        dateDetailPointIcon = (ImageView)findViewById(R.id.iv_date_detail_point);
        watermarkText = (TextView)findViewById(R.id.tv_water_mark);
        noWatermarkIcon = (ImageView)findViewById(R.id.iv_no_watermark);
        watermarkContainer = (FrameLayout)findViewById(R.id.fl_watermark_container);

        // Tapping the watermark box slides up the date chooser through showDateContainer.
        watermarkContainer.setOnClickListener(tabListener);
        yearText = (TextView)findViewById(R.id.tv_year);
        monthText = (TextView)findViewById(R.id.tv_month);
        dayText = (TextView)findViewById(R.id.tv_day);

        // 设置水印日期文字的字体样式
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/UnidreamLED.ttf");
        dayText.setTypeface(typeface);
        monthText.setTypeface(typeface);
        yearText.setTypeface(typeface);
        watermarkText.setTypeface(typeface);

        // 关闭日期区域， 点击水印照片上面的叉叉
        closeDateButton.setOnClickListener(tabListener);

        // 获取日期，实现上部水印日期框中，年月日及 点击日期区域中的展示日期
        String dateText = new SimpleDateFormat("yy   MM   dd").format(new Date());
        // The watermark text uses two-digit year, month and day from SimpleDateFormat, while the
        // chooser labels use Calendar fields: the full year, and month and day padded to two
        // digits below.
        Calendar calendar = Calendar.getInstance();
        watermarkText.setText(dateText);
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so adding 1 gives 1..12; month index 2 becomes "3" here
        // and "03" after padding.
        String month = String.valueOf(calendar.get(Calendar.MONTH) % 12 + 1);
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        Log.i(TAG, "onCreate: "+year+month+day);
        yearText.setText(year);
        month = month.length() > 1 ? month : "0"+month;
        monthText.setText(month);
        day = day.length() > 1 ? day : "0"+day;
        dayText.setText(day);
        // 是来自 拍照界面跳转过来的
        if (fromCamera) {
            // Camera launches take the bitmap from TempBitmapHolder; otherwise a single picked URI
            // goes through CropLoader. With neither, no image is loaded and glSurfaceView stays
            // null.
            loadOriginalImage();
        } else if (selectImageUrl != null) {
            ArrayList<Uri> selectImageUris = new ArrayList<Uri>();
            selectImageUris.add(Uri.parse(selectImageUrl));
            loadImages(selectImageUris);
        }
    }

    /**
     * Puts an empty horizontal row in textureScrollView and wires the texture strength bar.
     * setupTextureList later clears the scroll view and inserts its own row holding the items.
     */
    private void setupTextureRow() {
        LinearLayout textureRow = new LinearLayout(this);
        LinearLayoutCompat.LayoutParams textureRowParams = new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        textureRow.setLayoutParams(textureRowParams);
        textureRow.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        textureScrollView.addView(textureRow, params);

        // Seeded from textureLevel, so the default 0.7 gives progress 70.
        textureSeekBar.setProgress((int)(textureLevel*100));
        textureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateTextureProgressText(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                textureProgressText.setText(String.valueOf(seekBar.getProgress()));
                textureProgressText.setVisibility(View.VISIBLE);
            }

            // Texture strength is applied only on release: textureLevel becomes progress / 100 and
            // applyFilter re-renders, blending with the texture only when textureBitmap is loaded.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 设置纹理强度
                int level =  seekBar.getProgress();
                textureLevel = level / 100.f;
                applyFilter();
                textureProgressText.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Wires the top bar, rotate and flip, filter reset and share controls. It reads views bound
     * earlier in onCreate, so it must stay after those lookups.
     */
    private  void setupClickListeners() {
        // 按下时显示原图，松开后隐藏
        glContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN shows the unfiltered original over the preview, MOVE keeps it, and UP,
                // CANCEL or any other action hides it. originalImageView exists only after
                // displayImage, hence the null checks.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (originalImageView != null)
                            originalImageView.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        if (originalImageView != null)
                            originalImageView.setVisibility(View.INVISIBLE);
                        break;
                }
                // Consuming the DOWN event is needed so the container keeps receiving the later
                // MOVE and UP events that hide the overlay.
                return true;
            }
        });
        // Close and complete share closeCompleteListener, which hides the adjust bar after either
        // one.
        closeButton.setOnClickListener(closeCompleteListener);
        completeButton.setOnClickListener(closeCompleteListener);
        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveButton.setOnClickListener(saveListener);
        rotateRightButton.setOnClickListener(rotateFlipListener);
        flipHorizontalButton.setOnClickListener(rotateFlipListener);
        flipVerticalButton.setOnClickListener(rotateFlipListener);
        filterDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilter();
            }
        });
        closeShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShareLayoutVisible(false);
            }
        });
        // Tapping the dimmed backdrop of the share panel also dismisses it.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setShareLayoutVisible(false);
            }
        });

        // Each share button acts only once a save has produced shareBitmap or shareUri.
        facebookButton.setOnClickListener(shareListener);
        instagramButton.setOnClickListener(shareListener);
        facebookMessageButton.setOnClickListener(shareListener);
        lineButton.setOnClickListener(shareListener);
        twitterButton.setOnClickListener(shareListener);
        weiboButton.setOnClickListener(shareListener);
    }

    // 点击filterDoneButton，应用当前滤镜结果并重置滤镜选择
    private void resetFilter() {
        // Logs the filter at filterIndex, then makes the current result the new base:
        // workingBitmap takes editedBitmap so later filters stack on the look just applied.
        // Strength, selection and thumbnails return to defaults, with thumbnails rebuilt from the
        // new base.
        logFilterSelected();
        workingBitmap = editedBitmap;
        glSurfaceView.updateOriImage(workingBitmap);
        filterSeekLayout.setVisibility(View.INVISIBLE);
        filterSeekBar.setProgress(70);
        filterLevel = 0.7f;
        selectedFilterId = 10000;
        filterListView.cancelSelected();

        refreshFilterThumbs();
    }

    /**
     * Reads and rotates the shared camera bitmap on a worker thread with the processing dialog up.
     * If the holder has no usable bitmap the screen closes; otherwise workingBitmap becomes a
     * mutable ARGB_8888 copy, so filter renders copy from it rather than from originalBitmap, and
     * displayImage runs on the UI thread.
     */
    private void loadOriginalImage() {
        showProcessingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                originalBitmap = TempBitmapHolder.getInstance().getBitmap();
                if (originalBitmap != null && !originalBitmap.isRecycled()) {
                    // 旋转，获取一个可以编辑的位图
                    rotateByOrientation();
                    workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 展示原始的位图
                            displayImage();
                            dismissProcessingDialog();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProcessingDialog();
                            finish();
                        }
                    });
                }
            }
        }).start();
    }


    // 根据拍照方向旋转原始位图
    private void rotateByOrientation() {
        // Replaces originalBitmap with a rotated copy: NORMAL turns 270 degrees, ROTATE_180 turns
        // 90, ROTATE_90 turns 0 and ROTATE_270 turns 180; other codes leave it as it is. The
        // filter flag asks createBitmap to smooth the resampling.
        try {
            Matrix m = new Matrix();
            if(orientation == ORIENTATION_NORMAL){
                m.postRotate(270);
                originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), m, true);
            }else if(orientation == ORIENTATION_ROTATE_180){
                m.postRotate(90);
                originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), m, true);
            }else if(orientation == ORIENTATION_ROTATE_90){
                m.postRotate(0);
                originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), m, true);
            }else if(orientation == ORIENTATION_ROTATE_270){
                m.postRotate(180);
                originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), m, true);
            }
        } catch (Exception e) {
            // On an exception originalBitmap keeps its unrotated value and loading continues with
            // it.
            e.printStackTrace();
        }
    }

    // 加载滤镜列表及缩略图
    private void loadFilterThumbs() {
        // Builds the filter list: each entry first shows the same 50dp thumbnail of workingBitmap,
        // then generateNextFilterThumb replaces entries from position 1 onward with rendered
        // versions, one at a time.
        filterInfos = FilterInfoManager.getInstance().getFilterInfos();
        filterThumbBitmap = BitmapScaler.scale(workingBitmap, DensityUtil.dp2px(this, 50), DensityUtil.dp2px(this, 50 ));
        int index = 0;
        // filterIndex ends at the position whose id equals selectedFilterId; with no match it
        // stays 0, and if ids repeat the last match wins.
        filterIndex = 0;
        for (FilterInfo info : filterInfos) {
            if(selectedFilterId ==  info.id){
                this.filterIndex = index;
            }
            index++;
            filterListView.addFilterItem(filterThumbBitmap, info.name);
        }
        filterListView.setCallback(this);
        // filterPosition is 1 from its initializer on the first call, so entry 0 keeps the plain
        // thumbnail. This chain runs under the current filterThumbChain value, which
        // refreshFilterThumbs raises to drop its late results.
        generateNextFilterThumb();
        filterListView.setItemSelected(filterIndex, true);
    }

    // 初始化底部调节区域的所有adjust 控制按钮，
    private void setupAdjustItems() {
        // Seeds adjustValues, tags each adjust button with its key so adjustItemListener can read
        // it back, and sets icons and labels. Both bars run 0 to 100, and the adjust bar starts at
        // the neutral 50.
        adjustValues = new HashMap<String, Integer>();
        adjustValues.put(KEY_BRIGHTNESS, 50);
        adjustValues.put(KEY_BALANCE, 50);
        adjustValues.put(KEY_CONTRAST, 50);
        adjustValues.put(KEY_SHARPNESS, 50);
        adjustValues.put(KEY_EXPOSURE, 50);
        adjustValues.put(KEY_SATURATION, 50);
        adjustValues.put(KEY_COLOR_TEMP, 50);
        // Shadow and highlight start at 0 rather than 50, and updateAdjustProgressText shows their
        // raw value instead of an offset from 50.
        adjustValues.put(KEY_SHADOW, 0);
        adjustValues.put(KEY_HIGHLIGHT, 0);
        adjustValues.put(KEY_CORNER, 50);

        balanceButton.setOnClickListener(adjustItemListener);
        sharpenButton.setOnClickListener(adjustItemListener);
        brightnessButton.setOnClickListener(adjustItemListener);
        contrastButton.setOnClickListener(adjustItemListener);
        saturationButton.setOnClickListener(adjustItemListener);
        colorTempButton.setOnClickListener(adjustItemListener);
        shadowButton.setOnClickListener(adjustItemListener);
        highlightButton.setOnClickListener(adjustItemListener);

        sharpenButton.setTag(KEY_SHARPNESS);
        balanceButton.setTag(KEY_BALANCE);
        brightnessButton.setTag(KEY_BRIGHTNESS);
        contrastButton.setTag(KEY_CONTRAST);
        saturationButton.setTag(KEY_SATURATION);
        colorTempButton.setTag(KEY_COLOR_TEMP);
        shadowButton.setTag(KEY_SHADOW);
        highlightButton.setTag(KEY_HIGHLIGHT);

        brightnessButton.setSelected(false);
        saturationButton.setSelected(false);
        contrastButton.setSelected(false);
        sharpenButton.setSelected(false);
        colorTempButton.setSelected(false);
        shadowButton.setSelected(false);
        highlightButton.setSelected(false);
        balanceButton.setSelected(false);

        // 设置icon 参数
        sharpenButton.setData(R.drawable.gr_color_sharpen, R.string.adjust_sharpen);
        contrastButton.setData(R.drawable.gr_color_contrast, R.string.adjust_contrast);
        balanceButton.setData(R.drawable.gr_color_wb, R.string.adjust_whiteblance);
        saturationButton.setData(R.drawable.gr_color_saturation, R.string.adjust_saturation);
        brightnessButton.setData(R.drawable.gr_color_gamma, R.string.adjust_gamma);
        colorTempButton.setData(R.drawable.gr_color_temperature, R.string.adjust_colortemp);
        shadowButton.setData(R.drawable.gr_color_shadow, R.string.adjust_shadow);
        highlightButton.setData(R.drawable.gr_color_highlight, R.string.adjust_highlight);

        adjustSeekBar.setMax(100);
        adjustSeekBar.setProgress(50);
        updateAdjustProgressText(50);
        adjustSeekBar.setOnSeekBarChangeListener(adjustSeekListener);

        filterSeekBar.setMax(100);
        // filterLevel from the intent seeds the bar; the default 0.7 gives progress 70.
        filterSeekBar.setProgress((int) (filterLevel * 100));

        filterSeekBar.setOnSeekBarChangeListener(filterSeekListener);
    }
    // 添加日期水印文字的截屏

    private Bitmap captureWatermark() {
        // Snapshots the date text view as currently drawn, so the stamp uses its current text and
        // LED font.
        return BitmapUtils.viewToBitmap(watermarkText);
    }

    /**
     * Slides the date chooser up over 200 ms by animating its bottomMargin from -height to 0; a
     * 300px panel starts at -300, fully below, and ends at 0. An already visible panel is left
     * alone, so repeated taps don't restart the slide.
     */
    private void showDateContainer() {
        if (dateContainer.getVisibility() != View.VISIBLE) {
            int height = dateContainer.getHeight();
            ValueAnimator anim = ValueAnimator.ofInt(0, height);
            anim.setDuration(200);
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)dateContainer.getLayoutParams();
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    params.bottomMargin = -height + value;
                    dateContainer.requestLayout();
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    dateContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    dateContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
        }
    }

    /**
     * Reverse of showDateContainer: bottomMargin goes from 0 to -height, and the panel becomes
     * INVISIBLE only at the end so it stays drawn while sliding out.
     */
    private void hideDateContainer() {
        if (dateContainer.getVisibility() == View.VISIBLE) {
            int height = dateContainer.getHeight();
            ValueAnimator anim = ValueAnimator.ofInt(0, height);
            anim.setDuration(200);
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)dateContainer.getLayoutParams();
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    params.bottomMargin = 0-value;
                    dateContainer.requestLayout();
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    dateContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
        }
    }

    /**
     * Shows with a 300 ms fade-in only when not already visible, so re-tapping the current tab
     * doesn't replay it; hiding is immediate. The adjust and texture versions below follow the
     * same rule.
     */
    private void setFilterLayoutVisible(boolean visible) {
        if (visible) {
            if (filterLayout.getVisibility() != View.VISIBLE) {
                ObjectAnimator ani = ObjectAnimator.ofFloat(filterLayout, "alpha", 0.0f, 1.0f);
                ani.setDuration(300);

                ani.start();
                filterLayout.setVisibility(View.VISIBLE);
            }
        } else {
            filterLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void setAdjustLayoutVisible(boolean visible) {
        if (visible) {
            if (adjustLayout.getVisibility() != View.VISIBLE) {
                ObjectAnimator ani = ObjectAnimator.ofFloat(adjustLayout, "alpha", 0.0f, 1.0f);
                ani.setDuration(300);

                ani.start();
                adjustLayout.setVisibility(View.VISIBLE);
            }
        } else {
            adjustLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void setTextureLayoutVisible(boolean visible) {
        if (visible) {
            if (textureLayout.getVisibility() != View.VISIBLE) {
                ObjectAnimator ani = ObjectAnimator.ofFloat(textureLayout, "alpha", 0.0f, 1.0f);
                ani.setDuration(300);

                ani.start();
                textureLayout.setVisibility(View.VISIBLE);
            }
        } else {
            textureLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Showing slides the adjust bar in and hides the back and save buttons so they can't be
     * pressed mid-adjustment; hiding restores them and slides the bar away. clearAnimation first
     * stops a slide still running from the previous call.
     */
    private void setAdjustSeekVisible(boolean visible) {
        adjustSeekLayout.clearAnimation();
        if (visible) {
            Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            // fillAfter keeps the bar at its final animated position after the slide.
            slideUp.setFillAfter(true);
            adjustSeekLayout.startAnimation(slideUp);
            adjustSeekLayout.setVisibility(View.VISIBLE);
            preButton.setVisibility(View.INVISIBLE);
            saveButton.setVisibility(View.INVISIBLE);
        } else {
            preButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            slideDown.setFillAfter(true);
            slideDown.setInterpolator(new LinearInterpolator());
            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Because fillAfter holds the final frame, the animation is cleared and the
                    // bar hidden only when the slide-out ends.
                    adjustSeekLayout.clearAnimation();
                    adjustSeekLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            adjustSeekLayout.startAnimation(slideDown);
        }
    }

    /**
     * Showing fades in the backdrop and slides up the share bar; when the slide ends the tips fade
     * in for 300 ms, stay 1.5 s, fade out and are hidden. Hiding fades the backdrop out, slides
     * the bar down and hides the tips at once.
     */
    private void setShareLayoutVisible(boolean visible) {
        if (visible) {
            shareLayout.clearAnimation();
            shareLayout.setVisibility(View.VISIBLE);
            ObjectAnimator ani = ObjectAnimator.ofFloat(shareLayout, "alpha", 0.0f, 1.0f);
            ani.setDuration(300);
            ani.start();

            bottomShareContainer.setVisibility(View.VISIBLE);
            Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
            slideUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ObjectAnimator ani = ObjectAnimator.ofFloat(shareTipsLayout, "alpha", 0.0f, 1.0f);
                    ani.setDuration(300);
                    ani.start();
                    ani.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ObjectAnimator ani = ObjectAnimator.ofFloat(shareTipsLayout, "alpha", 1.0f, 0.0f);
                            ani.setDuration(300);
                            ani.setStartDelay(1500);
                            ani.start();
                            ani.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    shareTipsLayout.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {
                                }
                            });
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    shareTipsLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bottomShareContainer.startAnimation(slideUp);
        } else {
            shareLayout.clearAnimation();
            ObjectAnimator ani = ObjectAnimator.ofFloat(shareLayout, "alpha", 1.0f, 0.0f);
            ani.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Until this runs shareLayout still reports VISIBLE, so a back press during
                    // the fade-out takes the hide path again.
                    shareLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            ani.setDuration(300);
            ani.start();
            bottomShareContainer.clearAnimation();
            Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomShareContainer.clearAnimation();
                    bottomShareContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bottomShareContainer.startAnimation(slideDown);
            shareTipsLayout.clearAnimation();
            shareTipsLayout.setVisibility(View.INVISIBLE);
        }
    }

    // 在workingBitmap上添加滤镜
    private void applyFilter() {
        // selectedFilterId 在点击滤镜时设置
        FilterInfo filterInfo = FilterInfoManager.getInstance().getFilterInfoById(selectedFilterId);
        // If no filter has selectedFilterId, nothing is rendered and the preview stays as it is.
        // Callers are filter taps, both strength bars, texture choice without a texture bitmap,
        // and displayImage.
        if (filterInfo != null) {
            // 获取当前 滤镜的filter 内容
            FilterParams params = FilterConfigProvider.getInstance(this).getFilterParams(filterInfo);
            // textureBitmap decides the path: null means plain color filtering, otherwise the
            // filter is blended with the texture.
            if(textureBitmap == null) {
                applyColorFilter(params, filterInfo.name);
            } else {
                applyTextureFilter(params, filterInfo.name);
            }
        }
    }

    /**
     * Renders the filter params at filterLevel onto a copy of workingBitmap on a worker thread and
     * stores the result in editedBitmap. Starting from the same base each time means changing
     * filter or strength replaces the previous look instead of stacking on it.
     */
    private void applyColorFilter(final FilterParams params, String filterName) {
        try {
            if (params != null) {
                Log.d("EditDebug", "start  do filter operation:" + filterName);
                // The original filter shows workingBitmap without rendering, and it becomes the
                // edited image.
                if (params.isOriginal) {
                    editedBitmap = workingBitmap;
                    glSurfaceView.updateOriImage(workingBitmap);
                } else {
                    showProcessingDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A fresh mutable ARGB_8888 copy is handed to the renderer, so
                                // workingBitmap itself is not passed in.
                                Bitmap  temp = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                editedBitmap = FilterRenderer.renderFilter(HKProEditAdjustActivity.this, temp, params, filterLevel);

                                // 在主线程更新预览
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        glSurfaceView.updateOriImage(editedBitmap);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Runs whether rendering succeeded or threw, so a failed render
                                // can't leave the processing dialog up; on failure editedBitmap
                                // and the preview keep their previous state.
                                dismissProcessingDialog();
                            }
                        }
                    }).start();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 滤镜设置的监听逻辑
    private SeekBar.OnSeekBarChangeListener filterSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // Progress 45 becomes filterLevel 0.45 before applyFilter re-renders, with the texture
        // blend included when one is loaded.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int level =  seekBar.getProgress();
            filterLevel = level / 100.0f;
            // 设置滤镜强度
            applyFilter();
            filterProgressText.setVisibility(View.INVISIBLE);
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            filterProgressText.setVisibility(View.VISIBLE);
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // 当用户拖动进度条的时候，滤镜只修改上面的文字显示值，并没有实际应用进行处理，等到用户松手的时候才会应用到页面
            updateFilterProgressText(progress);
        }
    };

    /**
     * Starts a CropLoader for the given URIs, scaled to BitmapUtils.getTargetSize(1); results
     * arrive in cropCallback. A failure to start is only logged and leaves originalBitmap null.
     */
    private void loadImages(ArrayList<Uri> newSelectedUris) {
        try {
            imageLoader = new CropLoader();
            imageLoader.setListener(cropCallback);
            imageLoader.setUris(newSelectedUris);
            imageLoader.setTargetSize(BitmapUtils.getTargetSize(1));
            imageLoader.start(new ArrayList[]{newSelectedUris});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the first bitmap only, since loadImages passes one URI. A null result closes the screen
     * with an error toast; otherwise it becomes originalBitmap, workingBitmap gets a mutable copy,
     * and displayImage builds the preview.
     */
    CropLoader.CropLoaderListener cropCallback = new CropLoader.CropLoaderListener() {
        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onComplete(ArrayList<Bitmap> bitmaps, int state) {
            Bitmap imgBitmap = bitmaps.get(0);
            if(imgBitmap == null){
                dismissProcessingDialog();
                Toast.makeText(getApplicationContext(), R.string.error_crop_image, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                originalBitmap = imgBitmap;
                workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                if(originalBitmap != null){
                    dismissProcessingDialog();
                    displayImage();
                }

            }
        }
    };

    // 展示当前调节处理完成的图片
    private void displayImage() {
        // Sizes and places glContainer, creates a new AdjustGLSurfaceView in it, adds the
        // press-to-compare overlay, picks the done icon, then loads the filter and texture rows,
        // places the watermark and renders the selected filter. Needs originalBitmap and
        // workingBitmap set first, and creates glSurfaceView, which the render and save paths
        // call.
        Point imageSize = computeDisplaySize(); // get display size fit screen
        int height = getResources().getDisplayMetrics().heightPixels;
        int padding = DensityUtil.dp2px(this, 184);
        int width = getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.width = imageSize.x;
        params.height = imageSize.y;
        // 左上角定位
        params.gravity = Gravity.LEFT | Gravity.TOP;
        //水平居中
        params.leftMargin = (width - imageSize.x )/2;
        // Same placement as updateWatermarkLayout. At 3x density on 1080x1920 with a 1032x774
        // image: left is (1080 - 1032) / 2 = 24 and top is (1920 - 552 - 774) / 2 + 132 = 429.
        params.topMargin = (height - padding - imageSize.y)/2 + DensityUtil.dp2px(this, 44);
        glContainer.setLayoutParams(params);
        // 直接在图片上展示效果
        glSurfaceView = new AdjustGLSurfaceView(this);
        glSurfaceView.setBackgroundColor(0xffffff);
        glSurfaceView.setOriImage(originalBitmap);
        // The surface calls back onImageSaved on this activity when saveImage finishes.
        glSurfaceView.setOperateDelegate(this);
        glContainer.addView(glSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The original-image view is added only once and after the surface, so it sits on top and
        // can cover the filtered preview with the original while a finger is down.
        if (originalImageView == null) {
            originalImageView = new ImageView(this);
            originalImageView.setScaleType(ImageView.ScaleType.FIT_START);
            glContainer.addView(originalImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        originalImageView.setImageBitmap(originalBitmap);
        originalImageView.setVisibility(View.INVISIBLE);
        // White done icon when the image nearly fills its area, within 60dp of the width and 214dp
        // of the height; dark otherwise. At 3x on 1080x1920 that needs at least 900px by 1278px,
        // so a 1032x774 image gets the dark icon.
        if (imageSize.x >= width - DensityUtil.dp2px(this, 60)
                && imageSize.y >= height - DensityUtil.dp2px(this, 214)) {
            filterDoneIcon.setImageResource(R.drawable.gr_filter_done_white);
        } else {
            filterDoneIcon.setImageResource(R.drawable.gr_filter_done_dark);
        }
        // 加载当前所有系统的滤镜信息
        loadFilterThumbs();
        // 加载纹理列表
        setupTextureList();
        // 更新水印框界面
        updateWatermarkLayout(imageSize);
        // The first render comes after setupTextureList, because that may load textureBitmap for
        // the preselected texture, and applyFilter then blends with it.
        applyFilter();
    }

    /**
     * Rebuilds the texture row from TextureManager: each texture gets a TextureItemView reporting
     * taps to onTextureSelected, recorded in textureViews for appendTextureIcon and
     * onTextureSelected.
     */
    private void setupTextureList() {
        textureInfos = TextureManager.getInstance().getTextureInfos();
        textureRow = new LinearLayout(this);
        LinearLayoutCompat.LayoutParams textureRowParams = new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        textureRow.setLayoutParams(textureRowParams);
        textureRow.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        // Removes the placeholder row added by setupTextureRow before adding this one.
        textureScrollView.removeAllViews();
        textureScrollView.addView(textureRow, params);
        for (TextureInfo textureInfo : textureInfos) {
            TextureItemView textureView = new TextureItemView(this);
            if(textureInfo.getId() == selectedTextureId){
                // The preselected texture is decoded now, for the original image's width-to-height
                // ratio, so displayImage's applyFilter blends it in; its item is shown with the
                // mask.
                textureBitmap = BitmapUtils.decodeAsset(textureInfo.getAssetPath(originalBitmap.getWidth()*1.0f/originalBitmap.getHeight()*1.0f));
                textureView.showMask(true);
            }
            textureView.setInfo(textureInfo);
            textureView.setListener(this);
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                    LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                    LinearLayoutCompat.LayoutParams.MATCH_PARENT);
            cellParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            textureRow.addView(textureView, cellParams);
            textureViews.add(textureView);
        }
        // Starts rendering texture thumbnails, one at a time.
        processNextTexture();
    }

    /**
     * Next texture to render a thumbnail for; starting at 1 means entry 0 gets no rendered icon.
     */
    int texturePosition = 1;

    /**
     * Items in row order; appendTextureIcon writes into them by index and onTextureSelected clears
     * masks across them.
     */
    ArrayList<TextureItemView> textureViews = new ArrayList<TextureItemView>();

    /**
     * Blends the texture at texturePosition over a copy of filterThumbBitmap at filterLevel on a
     * worker thread and sends the result to textureHandler. The handler places it with
     * appendTextureIcon and calls back here, so texturePosition and textureIconIndex advance
     * together and icon k lands on item k. A null render ends the chain, since the handler
     * continues only on a bitmap.
     */
    private void processNextTexture() {
        if (texturePosition < textureInfos.size()) {
            Log.i(TAG, "texturePos: " + texturePosition);
            final TextureInfo info = textureInfos.get(texturePosition);
            texturePosition++;
            // Texture params are chosen for the preview surface's width-to-height ratio.
            final FilterParams textureParams = FilterConfigProvider.getInstance(this).getTextureParams(info, glSurfaceView.getWidth() * 1.0f / glSurfaceView.getHeight() * 1.0f);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 复制一份滤镜缩略图
                    Bitmap temp = filterThumbBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    BlendFilterInfo blendFilterInfo = new BlendFilterInfo();
                    blendFilterInfo.e = filterLevel;
                    blendFilterInfo.d = textureParams.lutBitmap;
                    blendFilterInfo.a = BlendFilterInfo.EnumBlendType.BLEND_TYPE_SCREEN;
                    blendFilterInfo.b = textureParams.textureBitmap;
                    Bitmap bitmap = FilterRenderer.renderBlend(HKProEditAdjustActivity.this, temp, blendFilterInfo, 0);
                    // The message targets textureHandler and carries the thumbnail in obj.
                    Message msg = Message.obtain(textureHandler, 0, bitmap);
                    textureHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    // 界面缩小参考，先保证图片的宽度充满屏幕的宽度，然后根据图片的高宽比进行缩小，判断，按照计算出的缩小参数因子，进行等比缩小，算出缩小后的尺寸，讲这个尺寸当前的imageview 的展示尺寸
    private Point computeDisplaySize() {
        // Fits the image inside screen width minus 16dp by screen height minus 184dp, keeping its
        // aspect ratio. ratio starts width-limited and switches to height-limited when the image
        // is narrower in aspect than the area.
        float displayWidth = getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(this, 16);
        // 屏幕高度
        int height = getResources().getDisplayMetrics().heightPixels;
        int padding = DensityUtil.dp2px(this, 184);
        // 屏幕高度的 184dp 的按钮区域，剩下的就是 图片展示的最大的区域
        float displayHeight = height - padding;

        float imageWidth = originalBitmap.getWidth(); // image
        float imageHeight = originalBitmap.getHeight(); // image

        float ratio = imageWidth / displayWidth;
        // Example at 3x on 1080x1920, area 1032x1368 with aspect 0.754: a 4000x3000 image (1.333)
        // is width-limited, ratio about 3.876, size about 1032x774; a 3000x4000 image (0.75) is
        // height-limited, ratio about 2.924, size about 1026x1368.
        if (imageWidth / imageHeight < displayWidth / displayHeight) {
            ratio = imageHeight / displayHeight;
        }
        // Sizes are truncated to whole pixels. Small images are scaled up as well, since ratio can
        // be below 1.
        return new Point((int)(imageWidth / ratio), (int)(imageHeight / ratio));
    }




    /**
     * Created during construction on the main thread, so it binds to the main Looper; its messages
     * come from processNextTexture's worker threads.
     */
    TextureThumbHandler textureHandler = new TextureThumbHandler(this);

    /**
     * Holds the activity weakly so queued thumbnail messages don't keep a finished activity alive.
     * When the activity is gone or the bitmap is null the message is dropped and the chain ends;
     * otherwise it posts to glContainer to place the icon and start the next render.
     */
    static class TextureThumbHandler extends Handler {
        private WeakReference<HKProEditAdjustActivity> activityRef;

        public TextureThumbHandler(HKProEditAdjustActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final HKProEditAdjustActivity activity = activityRef.get();
            if (activity != null && msg != null) {
                final Bitmap bitmap = (Bitmap)(msg.obj);
                if (bitmap != null) {
                    activity.glContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.appendTextureIcon(bitmap);
                            activity.processNextTexture();
                        }
                    });
                }
            }
        }
    }

    /**
     * Same pattern for filter thumbnails plus a chain check: arg1 holds the filterThumbChain value
     * from when the render started. Example: refreshFilterThumbs raises the counter from 0 to 1,
     * so a late result tagged 0 is dropped and, since it never calls generateNextFilterThumb, the
     * older chain stops while the new one runs.
     */
    static class FilterThumbHandler extends Handler {
        private WeakReference<HKProEditAdjustActivity> activityRef;

        public FilterThumbHandler(HKProEditAdjustActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final HKProEditAdjustActivity activity = activityRef.get();
            if (activity != null && msg != null) {
                final Bitmap bitmap = (Bitmap)(msg.obj);
                if (bitmap != null && msg.arg1 == activity.filterThumbChain) {
                    activity.glContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.appendFilterThumb(bitmap);
                            activity.generateNextFilterThumb();
                        }
                    });
                }
            }
        }
    }

    FilterThumbHandler filterHandler = new FilterThumbHandler(this);

    // 旋转和翻转按钮监听事件
    private View.OnClickListener rotateFlipListener = new View.OnClickListener() {
        // Rotates or flips editedBitmap, the latest result, and shows it. workingBitmap is not
        // changed, so the next filter or texture render starts again from the unrotated base.
        @Override
        public void onClick(View v) {
            Bitmap bitmap = null;
            switch (v.getId()) {
                case R.id.btn_rotate_right:
                    bitmap = rotateBitmap(editedBitmap, 90);
                    break;
                case R.id.btn_flip_h:
                    bitmap = flipBitmap(editedBitmap, 0);
                    break;
                case R.id.btn_flip_v:
                    bitmap = flipBitmap(editedBitmap, 1);
                    break;
            }
            // A null result, from an id not handled above, leaves the image unchanged.
            if (bitmap != null && bitmap != workingBitmap) {
                editedBitmap = bitmap;
                glSurfaceView.updateOriImage(editedBitmap);
            }
        }
    };

    // 保存按钮监听事件
    private View.OnClickListener saveListener = new View.OnClickListener() {
        // Flags the save, stamps editedBitmap if the date is on, asks the surface to render, with
        // the result arriving in onImageSaved, logs, resets the filter state, counts the save and
        // schedules the rating prompt.
        @Override
        public void onClick(View v) {
            pendingSave = true;
            // Kept so the stamp added below can be dropped again once the render is requested.
            Bitmap unmarkedBitmap = editedBitmap;
            //如果选择日期水印，对editedBitmap 添加水印
            if (useDateWatermark) {
                Bitmap watermark  = captureWatermark();
                editedBitmap = BitmapUtils.addWatermark(HKProEditAdjustActivity.this, editedBitmap, watermark);
            }
            // 渲染图片，完成后回调 onImageSaved
            glSurfaceView.saveImage();
            logFilterSaved();
            logShareEvent("Saved_Photo");
            // After saving, the saved result without its date watermark becomes the base for
            // further edits, so a later save marks it once. The filter selection returns to its
            // defaults, as in resetFilter.
            if (editedBitmap != null) {
                workingBitmap = editedBitmap = unmarkedBitmap;
            }
            filterSeekLayout.setVisibility(View.INVISIBLE);
            textureSeekLayout.setVisibility(View.INVISIBLE);
            filterSeekBar.setProgress(70);
            filterLevel = 0.7f;
            selectedFilterId = 10000;
            filterListView.cancelSelected();
            refreshFilterThumbs();
            // SavePhotoTimes counts saves for showRateDialog, which needs at least 3; the rating
            // dialog's cancel and OK buttons reset it to 0.
            int savetimes = PrefsHelper.getInt("SavePhotoTimes", 0);
            savetimes++;
            PrefsHelper.putInt("SavePhotoTimes", savetimes);

            // Posted on the UI thread with a 1000 ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 保存后弹出评分框
                    showRateDialog();
                }
            }, 1000);
        }
    };

    /**
     * Handles the three bottom tabs and the watermark controls. Each tab shows its panel, hides
     * the other two, hides the strength bars of other tabs, and sets isFilterTab, which gates
     * applyAdjustValue.
     */
    private View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_filter: {
                    setFilterLayoutVisible(true);
                    setAdjustLayoutVisible(false);
                    setTextureLayoutVisible(false);
                    isFilterTab = true;
                    filterTabButton.setSelected(true);
                    textureSeekLayout.setVisibility(View.INVISIBLE);
                    adjustTabButton.setSelected(false);
                    textureTabButton.setSelected(false);
                    // Thumbnails are rebuilt only while filterTabVisited is false, which holds at
                    // start and after onImageSaved clears it; otherwise switching tabs reuses
                    // them.
                    if (!filterTabVisited) {
                        filterTabVisited = true;
                        filterPosition = 1;
                        refreshFilterThumbs();
                    }
                    break;
                }
                case R.id.btn_adjust: {
                    filterTabVisited = true;
                    setFilterLayoutVisible(false);
                    setTextureLayoutVisible(false);
                    setAdjustLayoutVisible(true);
                    filterSeekLayout.setVisibility(View.INVISIBLE);
                    textureSeekLayout.setVisibility(View.INVISIBLE);
                    isFilterTab = false;
                    filterTabButton.setSelected(false);
                    textureTabButton.setSelected(false);
                    adjustTabButton.setSelected(true);
                    break;
                }
                case R.id.btn_texture: {
                    filterTabVisited = true;
                    setFilterLayoutVisible(false);
                    setAdjustLayoutVisible(false);
                    setTextureLayoutVisible(true);
                    filterSeekLayout.setVisibility(View.INVISIBLE);
                    isFilterTab = false;
                    filterTabButton.setSelected(false);
                    adjustTabButton.setSelected(false);
                    textureTabButton.setSelected(true);
                    break;
                }
                // The watermark box opens the date chooser, and ll_close_date closes it.
                case R.id.fl_watermark_container: {
                    showDateContainer();
                    break;
                }
                case R.id.ll_close_date: {
                    hideDateContainer();
                    break;
                }
                // Each row and its dot (ll_no_date_point, ll_date_detail_point) have the same
                // effect. useDateWatermark is read at save time by saveListener and onImageSaved.
                case R.id.ll_no_date: {
                    noDatePointIcon.setVisibility(View.VISIBLE);
                    dateDetailPointIcon.setVisibility(View.GONE);
                    watermarkText.setVisibility(View.GONE);
                    noWatermarkIcon.setVisibility(View.VISIBLE);
                    watermarkBoundIcon.setVisibility(View.GONE);
                    useDateWatermark = false;
                    break;
                }
                case R.id.ll_date_detail: {
                    noDatePointIcon.setVisibility(View.GONE);
                    dateDetailPointIcon.setVisibility(View.VISIBLE);
                    watermarkText.setVisibility(View.VISIBLE);
                    noWatermarkIcon.setVisibility(View.GONE);
                    watermarkBoundIcon.setVisibility(View.VISIBLE);
                    useDateWatermark = true;
                    break;
                }
                // 点击小圆点，实现图片选择是否是否显示水印的实现
                case R.id.ll_no_date_point: {
                    noDatePointIcon.setVisibility(View.VISIBLE);
                    dateDetailPointIcon.setVisibility(View.GONE);
                    watermarkText.setVisibility(View.GONE);
                    noWatermarkIcon.setVisibility(View.VISIBLE);
                    watermarkBoundIcon.setVisibility(View.GONE);
                    useDateWatermark = false;
                    break;
                }
                case R.id.ll_date_detail_point: {
                    noDatePointIcon.setVisibility(View.GONE);
                    dateDetailPointIcon.setVisibility(View.VISIBLE);
                    watermarkText.setVisibility(View.VISIBLE);
                    noWatermarkIcon.setVisibility(View.GONE);
                    watermarkBoundIcon.setVisibility(View.VISIBLE);
                    useDateWatermark = true;
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Opens the adjust bar for the tapped tool: the key comes from the tag set in
     * setupAdjustItems, the title from the button text, and the bar goes to the stored value for
     * that key, which is also remembered in currentAdjustValue for the close button.
     */
    private AdjustButtomItemView.OnClickListener adjustItemListener = new AdjustButtomItemView.OnClickListener() {
        @Override
        public void onClick(View v) {
            currentAdjustKey = v.getTag().toString();
            logPageStart(currentAdjustKey);
            adjustNameText.setText(((AdjustButtomItemView)v).getText());
             // 旋转功能显示旋转按钮，其余显示进度条
            if (currentAdjustKey == KEY_ROTATE) {
                rotateLayout.setVisibility(View.VISIBLE);
                adjustSeekBar.setVisibility(View.INVISIBLE);
            } else {
                rotateLayout.setVisibility(View.INVISIBLE);
                adjustSeekBar.setVisibility(View.VISIBLE);
                // 恢复该调节项上次的值
                int storedValue = adjustValues.get(currentAdjustKey);
                currentAdjustValue = storedValue;
                // If this changes the progress, adjustSeekListener runs and applies the stored
                // value at once; reopening saturation stored at 80 while the bar shows 50
                // reapplies 80.
                adjustSeekBar.setProgress(storedValue);
            }
            setAdjustSeekVisible(true);
        }
    };

    /**
     * Buttons on the share panel, each acting only once a save has produced its input.
     */
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_share_fb:{
                    if (shareBitmap != null) {
                        shareToFacebook(shareBitmap);
                    }
                    break;
                }

                case R.id.btn_share_instagram:{
                    if (shareBitmap != null) {
                        shareToInstagram(shareBitmap);
                    }
                    break;
                }

                // Messenger takes the FileProvider URI of the saved file; the other targets take
                // the in-memory bitmap.
                case R.id.btn_share_fb_message:{
                    if (shareUri != null) {
                        shareToMessenger(shareUri);
                    }
                    break;
                }

                case R.id.btn_share_line:{
                    if (shareBitmap != null) {
                        shareToLine(shareBitmap);
                    }
                    break;
                }

                case R.id.btn_share_twitter:{
                    if (shareBitmap != null) {
                        shareToTwitter(shareBitmap);
                    }
                    break;
                }

                case R.id.btn_share_weibo:{
                    if (shareBitmap != null) {
                        shareToWeibo(shareBitmap);
                    }
                    break;
                }
            }
        }
    };
    /**
     * Close returns to the state before the session: for rotate the preview goes back to
     * workingBitmap, otherwise the value from when the item was opened is reapplied. Complete asks
     * the surface to render; with pendingSave false, onImageSaved bakes the adjusted image into
     * workingBitmap and editedBitmap. Both then hide the adjust bar.
     */
    private View.OnClickListener closeCompleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_close: {
                    if (currentAdjustKey == KEY_ROTATE) {
                        glSurfaceView.updateOriImage(workingBitmap);
                    } else {
                        applyAdjustValue(currentAdjustValue);
                    }
                    break;
                }
                case R.id.btn_complet: {
                    glSurfaceView.saveImage();
                    break;
                }
            }
            setAdjustSeekVisible(false);
        }
    };

    // adjust 函数的核心函数
    private void applyAdjustValue(int value) {
        // Nothing happens on the Filter tab or before the surface exists. Otherwise the value is
        // stored for currentAdjustKey and mapped from 0..100 onto the range the matching setter
        // takes, with 50 as the neutral point for centered controls.
        if (glSurfaceView != null && !isFilterTab) {
            adjustValues.put(currentAdjustKey, value);
            if (currentAdjustKey == KEY_EXPOSURE) {
                float mappedValue = 1.0f;
                if (value > 50) {
                    mappedValue = 1.0f + (float)(value - 50)/50.f*0.5f;
                } else {
                    mappedValue  = 0.7f + (float)(value)/50.f*0.3f;
                }
                Log.e(TAG, "exposure:" + mappedValue);
            }
            // White balance: 0..50 maps linearly to 0.7..1.0 and above 50 to 1.0..1.5. Example: 25
            // gives 0.7 + 0.5 * 0.3 = 0.85; 75 gives 1 + 0.5 * 0.5 = 1.25.
            if (currentAdjustKey == KEY_BALANCE) {
                float mappedValue = 1.0f;
                if (value > 50) {
                    mappedValue = 1.0f + (float)(value - 50)/50.f*0.5f;
                } else {
                    mappedValue  = 0.7f + (float)(value)/50.f*0.3f;
                }
                Log.e(TAG, "balance:" + mappedValue);
                glSurfaceView.setWhiteBalance(mappedValue);
            }

            // Gamma runs opposite to the slider: 0 gives 3.0, 50 gives 1.0, 100 gives 0.3.
            // Example: 25 gives 3 - 0.5 * 2 = 2.0; 80 gives 1 - 0.6 * 0.7 = 0.58.
            if (currentAdjustKey == KEY_BRIGHTNESS) {
                float mappedValue = 1.0f;
                if (value < 50) {
                    mappedValue = 3.0f - (float)(value)/50.f*2.0f;
                } else {
                    mappedValue  = 1.0f - (float)(value-50)/50.f*0.7f;
                }
                Log.e(TAG, "brightness:" + mappedValue);
                glSurfaceView.setGamma(mappedValue);
            }

            // Saturation spans 0..2 with 1.0 at 50; 80 gives 1.6.
            if (currentAdjustKey == KEY_SATURATION) {
                float mappedValue = 0.0f+(float)value/100.f*2;
                Log.e(TAG, "saturation:" + mappedValue);
                glSurfaceView.setSaturation(mappedValue);
            }

            // Sharpness spans -1..1 with 0 at 50; 75 gives 0.5.
            if (currentAdjustKey == KEY_SHARPNESS) {
                float mappedValue = -1+(float)value/100.f*2;
                Log.e(TAG, "sharpeness:" + mappedValue);
                glSurfaceView.setSharpness(mappedValue);
            }

            // Contrast spans 0.5..1.5 with 1.0 at 50; 20 gives 0.7.
            if (currentAdjustKey == KEY_CONTRAST) {
                float mappedValue =0.5f +(float)value/100.f*1;
                Log.e(TAG, "constait:" + mappedValue);
                glSurfaceView.setContrast(mappedValue);
            }

            // Shadow is the slider fraction 0..1, so the default 0 applies none.
            if (currentAdjustKey == KEY_SHADOW) {
                float mappedValue = (float)value/100.f;
                Log.e(TAG, "Shadow:" + mappedValue);
                glSurfaceView.setShadow(mappedValue);
            }

            // Highlight is inverted: 0 gives 1.0 and 100 gives 0.0; 30 gives 0.7.
            if (currentAdjustKey == KEY_HIGHLIGHT) {
                float mappedValue = (float)(100 - value)/100.f;
                Log.e(TAG, "Highlight:" + mappedValue);
                glSurfaceView.setHighlight(mappedValue);
            }

            // Color temperature in two linear pieces: 0..50 spans 1000..6600 and 50..100 spans
            // 6600..40000. Example: 25 gives 1000 + 0.5 * 5600 = 3800; 75 gives 6600 + 0.5 * 33400
            // = 23300.
            if (currentAdjustKey == KEY_COLOR_TEMP) {
                float mappedValue = 1000.f;
                if (value > 50) {
                    mappedValue = 6600+(float)(value-50)/50.f*33400;
                }  else {
                    mappedValue = 1000+(float)value/50.f*5600;
                }
                Log.e(TAG, "Colortemprature:" + mappedValue);
                glSurfaceView.setColorTemperature(mappedValue);
            }

            if (currentAdjustKey == KEY_CORNER) {
            }
        }
    }

    // 调节进度条的监听
    private SeekBar.OnSeekBarChangeListener adjustSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // Unlike the filter and texture bars, adjustments apply live on every progress change,
        // including setProgress calls from code; start and stop only toggle the value label.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            adjustProgressText.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            adjustProgressText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
            updateAdjustProgressText(progress);
            applyAdjustValue(progress);
        }
    };

    // 按角度旋转图片
    private Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        // Returns a new bitmap turned clockwise by the given degrees; createBitmap shifts the
        // result to start at (0, 0), and a 90-degree turn swaps width and height.
        Matrix matrix = new Matrix();
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    // 图片左右翻转(0)和上下翻转(1)的转换矩阵。
    private Bitmap flipBitmap(Bitmap bitmap, int direction) {
        // Mirrors with a scale of -1 on one axis: direction 0 negates x for a left-right flip, 1
        // negates y for top-bottom. createBitmap moves the mirrored result back into positive
        // coordinates.
        float[] values = null;
        switch (direction) {
            case 1: {
                values = new float[]{
                        1, 0, 0,
                        0, -1, 0,
                        0, 0, 1
                };
                break;
            }
            case 0: {
                values = new float[]{
                        -1, 0, 0,
                        0, 1, 0,
                        0, 0, 1
                };
                break;
            }
        }
        if (values != null) {
            Matrix matrix = new Matrix();
            matrix.setValues(values);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // Any other direction returns null, which rotateFlipListener ignores.
        return null;
    }

    /**
     * Keeps at most one dialog: a call while one is up does nothing. Cancelling goes through
     * dismissProcessingDialog so the field is cleared and the next call creates a fresh dialog.
     */
    private void showProcessingDialog() {
        String message = InstaCameraApplication.appContext.getResources().getString(R.string.processing_tip);
        if (processingDialog == null) {
            processingDialog = LoadingDialog.showDialog(this, message, true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissProcessingDialog();
                }
            }, false);
        }
    }

    /**
     * Calling it with no dialog is harmless; clearing the field lets the next showProcessingDialog
     * create a new one.
     */
    private void dismissProcessingDialog() {
        if (processingDialog != null) {
            processingDialog.dismiss();
            processingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared camera bitmap held by TempBitmapHolder, then any open dialog.
        TempBitmapHolder.getInstance().release();
        dismissProcessingDialog();
    }

    /**
     * The GL surface follows the activity lifecycle; it exists only after displayImage, hence the
     * null checks here and in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (glSurfaceView != null) {
            glSurfaceView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (glSurfaceView != null) {
            glSurfaceView.onResume();
        }
    }

    /**
     * The work is posted with runOnUiThread so view and field updates happen on the UI thread
     * whichever thread calls back. Results that are null, recycled, or the originalBitmap object
     * itself are ignored.
     */
    @Override
    public void onImageSaved(final Bitmap image) {
        // 渲染出图片后的回调：保存并弹出分享界面，或者应用调节结果
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image != null && !image.isRecycled() && image != originalBitmap) {
                    // Save path set by saveListener: write the file, stamped only if the date is
                    // on, get a FileProvider URI for Messenger, media-scan on a worker thread,
                    // then open the share panel.
                    if (pendingSave) {
                        pendingSave = false;
                        Bitmap watermark = BitmapUtils.viewToBitmap(watermarkText);
                        // shareBitmap is a separate mutable copy, and the stamped version is built
                        // from it rather than from the rendered image.
                        shareBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
                        Bitmap watermarkedBitmap = BitmapUtils.addWatermark(HKProEditAdjustActivity.this, shareBitmap, watermark);
                        showProcessingDialog();
                        // If saving fails a toast reports it; otherwise the scan runs off the UI
                        // thread before sharing opens.
                        File savedFile = ImageSaver.saveToFile((useDateWatermark) ? watermarkedBitmap : image);
                        if (savedFile == null) {
                            Toast.makeText(HKProEditAdjustActivity.this, R.string.photo_share_save_fail, Toast.LENGTH_SHORT).show();
                        } else {
                            Log.i("share_bug", " BuildConfig.APPLICATION_ID.fileProvider com.misanix.photoeditor.teamone.fileProvider");
                            // The authority string has to match the FileProvider declared for the
                            // app, or getUriForFile throws.
                            shareUri = FileProvider.getUriForFile(HKProEditAdjustActivity.this, "com.misanix.photoeditor.teamone.fileProvider", savedFile);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageSaver.scanFile(savedFile.getAbsolutePath(), HKProEditAdjustActivity.this);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProcessingDialog();
                                            Log.v("EditDebug", " ----- save image succeed.");
                                            setShareLayoutVisible(true);
                                        }
                                    });
                                }
                            }).start();
                        }
                    } else {
                        // Commit path from the Complete button: the rendered image becomes both
                        // base and result, the preview resets to it, currentAdjustValue is
                        // reapplied and page timing ends. Clearing filterTabVisited makes the next
                        // Filter tab visit rebuild thumbnails from it.
                        filterTabVisited = false;
                        workingBitmap = image;
                        editedBitmap = image;
                        glSurfaceView.updateOriImage(image);
                        applyAdjustValue(currentAdjustValue);
                        logPageEnd(currentAdjustKey);
                    }
                }
            }
        });
    }

    // 返回键的处理逻辑
    @Override
    public void onBackPressed() {
        // The processing dialog is closed first on every back press, even while a render is
        // running.
        dismissProcessingDialog();
        // 先关闭分享界面，再关闭调节进度条
        if (shareLayout.getVisibility() == View.VISIBLE) {
            setShareLayoutVisible(false);
        } else {
            if (adjustSeekLayout.getVisibility() == View.VISIBLE) {
                setAdjustSeekVisible(false);
            } else {
                finish();
            }
        }
    }

    /**
     * Shows the slider as an offset from the neutral 50: 70 shows "20", 30 shows "-20", 50 shows
     * "0". Highlight and shadow, which start at 0, show the raw value.
     */
    private void updateAdjustProgressText(int progress) {
        String progressStr = "";

        if (progress > 50) {
            progressStr = String.valueOf(progress - 50);
        } else if (progress < 50) {
            progressStr = "-" + String.valueOf(50 - progress);
        } else if (progress == 50) {
            progressStr = "0";
        }
        if(currentAdjustKey == KEY_HIGHLIGHT || currentAdjustKey == KEY_SHADOW){
            progressStr = String.valueOf(progress);
        }
        adjustProgressText.setText(progressStr);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)adjustProgressText.getLayoutParams();
        // Moves the label along the bar: 18dp plus the progress fraction of filterSeekBar's width
        // minus 3dp. Before layout that width is 0 and the label sits at 18dp.
        params.leftMargin = DensityUtil.dp2px(this, 18) + (int)((filterSeekBar.getWidth() - DensityUtil.dp2px(this, 3)) * progress / 100.0f);
        adjustProgressText.requestLayout();
        Log.d("EditDebug", "adjust bar width:" + adjustSeekBar.getWidth());
    }

    private void updateFilterProgressText(int progress) {
        filterProgressText.setText(String.valueOf(progress));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)filterProgressText.getLayoutParams();
        // Example at 3x with a 900px bar and progress 70: 48 + (900 - 99) * 0.7 = 48 + 560 =
        // 608px.
        params.leftMargin = DensityUtil.dp2px(this, 16) + (int)((filterSeekBar.getWidth() - DensityUtil.dp2px(this, 33)) * progress / 100.0f);
        filterProgressText.requestLayout();
    }

    private void updateTextureProgressText(int progress) {
        textureProgressText.setText(String.valueOf(progress));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)textureProgressText.getLayoutParams();
        // Same placement as the filter label, starting from 51dp.
        params.leftMargin = DensityUtil.dp2px(this, 51) + (int)((textureSeekBar.getWidth() - DensityUtil.dp2px(this, 33)) * progress / 100.0f);
        textureProgressText.requestLayout();
    }

    // 选择某个滤镜 进行图片调整
    @Override
    public void onFilterSelected(int position, String name) {
        // Loads the tapped filter's LUT, none for "OR", then either toggles the strength bar when
        // the selected filter is tapped again or selects the new filter and renders. Any failure,
        // such as a missing asset, is logged and leaves the selection and lutBitmap unchanged.
        Log.v("EditDebug", " ------ filterSelected:" + name);
        logFilterClick(name);
        try {
            FilterInfo filterInfo = filterInfos.get(position);
            if (name.equalsIgnoreCase("OR")) {
                lutBitmap = null;
            } else {
                // try-with-resources closes the asset stream. lutBitmap is the LUT
                // applyTextureFilter falls back to when its params carry none.
                try (InputStream lutStream = getResources().getAssets().open(filterInfo.lutPath)) {
                    lutBitmap = BitmapFactory.decodeStream(lutStream);
                }
            }
            // 设置当前正在使用的滤镜对应的强度控制的 view
            if (selectedFilterId == filterInfo.id) {
                // 再次点击同一个滤镜时，切换强度条的显示
                if (filterSeekLayout.getVisibility() == View.VISIBLE || name.equalsIgnoreCase("OR")) {
                    // For "OR" the bar is always hidden.
                    filterSeekLayout.setVisibility(View.INVISIBLE);
                } else {
                    filterSeekLayout.setVisibility(View.VISIBLE);
                }
            } else {
                selectedFilterId = filterInfo.id;
                applyFilter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts thumbnail rendering from workingBitmap at 40dp: entry 0 gets the plain scaled
     * image, and entries from 1 onward are rendered again. Raising filterThumbChain makes
     * FilterThumbHandler drop results still arriving from an earlier chain.
     */
    private void refreshFilterThumbs() {
        filterPosition = 1;
        filterThumbChain++;
        filterThumbBitmap = BitmapScaler.scale(workingBitmap, DensityUtil.dp2px(this, 40), DensityUtil.dp2px(this, 40 ));
        filterListView.placeFilterItem(filterThumbBitmap, 0);
        generateNextFilterThumb();
    }
    /**
     * Next filter list position to render; appendFilterThumb advances it and refreshFilterThumbs
     * resets it to 1.
     */
    int filterPosition = 1;
    /** Counts thumbnail chains; a render from a chain that a newer one replaced is dropped. */
    int filterThumbChain = 0;
    /**
     * Renders the filter at filterPosition onto a copy of filterThumbBitmap on a worker thread at
     * the current filterLevel and sends it, tagged with the chain number captured on the UI
     * thread, to filterHandler; appendFilterThumb then places it and advances the position.
     * Example with 5 filters: positions 1 to 4 render in turn, then position 5 dismisses the
     * processing dialog.
     */
    private void generateNextFilterThumb() {
        if (filterPosition >= filterInfos.size()) {
            dismissProcessingDialog();
        } else {
            final FilterInfo filterInfo = filterInfos.get(filterPosition);
            if (filterThumbBitmap != null) {
                final int chain = filterThumbChain;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap temp = filterThumbBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        FilterParams filterParams = FilterConfigProvider.getInstance(HKProEditAdjustActivity.this).getFilterParams(filterInfo);
                        Bitmap bitmap = FilterRenderer.renderFilter(HKProEditAdjustActivity.this, temp, filterParams, filterLevel);
                        Message msg = Message.obtain(filterHandler, 0, chain, 0, bitmap);
                        filterHandler.sendMessage(msg);
                    }
                }).start();
            }
        }
    }

    /**
     * Maps ShareScrollView event names, case-insensitively, to the share methods. Null or unknown
     * names are ignored, and each target needs a save to have produced shareBitmap or shareUri.
     */
    @Override
    public void onShareAction(String eventName, Object extra) {
        if(eventName != null){
            if (eventName.equalsIgnoreCase("SHARE_FB")) {
                if (shareBitmap != null) {
                    shareToFacebook(shareBitmap);
                }
            }else if (eventName.equalsIgnoreCase("SHARE_FB_MESSAGE")) {
                if (shareUri != null) {
                    shareToMessenger(shareUri);
                }
            }else if (eventName.equalsIgnoreCase("SHARE_QQ")) {

                if (shareBitmap != null) {
                    shareToQQ(shareBitmap);
                }
            } else if (eventName.equalsIgnoreCase("SHARE_WECHAT")) {
                if (shareBitmap != null) {
                    shareToWeChat(shareBitmap);
                }
            } else if (eventName.equalsIgnoreCase("SHARE_TIMELINE")) {
                if (shareBitmap != null) {
                    shareToMoments(shareBitmap);
                }
            } else if (eventName.equalsIgnoreCase("SHARE_SINA")) {
                if (shareBitmap != null) {
                    shareToWeibo(shareBitmap);
                }
            } else if (eventName.equalsIgnoreCase("SHARE_TWITTER")) {
                if (shareBitmap != null) {
                    shareToTwitter(shareBitmap);
                }
            } else if (eventName.equalsIgnoreCase("SHARE_TUMBLR")) {
                if (shareBitmap != null) {
                    shareToTumblr(shareBitmap);
                }
            } else if (eventName.equalsIgnoreCase("SHARE_TALK")) {
                if (shareBitmap != null) {
                    shareToKakaoTalk(shareBitmap);
                }
            } else if (eventName.equalsIgnoreCase("SHARE_LINE")) {
                if (shareBitmap != null) {
                    shareToLine(shareBitmap);
                }
            }else if (eventName.equalsIgnoreCase("SHARE_INSTAGRAM")) {
                if (shareBitmap != null) {
                    shareToInstagram(shareBitmap);
                }
            }
        }

    }

    // 选择纹理
    @Override
    public void onTextureSelected(TextureInfo info) {
        // Clears the mask on the other items, compared by TextureInfo identity. Tapping the
        // selected texture again toggles its strength bar, always hidden for "OR"; a new texture
        // is decoded for the original image's aspect ratio and blended, while "OR" clears
        // textureBitmap so only the filter renders.
        for (TextureItemView view : textureViews) {
            if (view.getInfo() != info) {
                view.showMask(false);
            }
        }
        if(selectedTextureId == info.getId()){
            if (textureSeekLayout.getVisibility() == View.VISIBLE || info.getName().equalsIgnoreCase("OR")) {
                textureSeekLayout.setVisibility(View.INVISIBLE);
            } else {
                textureSeekLayout.setVisibility(View.VISIBLE);
            }
        } else{
            if (!info.getName().equalsIgnoreCase("OR") && info != null) {
                // If the asset can't be opened, the IOException is logged and textureBitmap keeps
                // the previous texture.
                try (InputStream textureStream = getResources().getAssets().open(info.getAssetPath(originalBitmap.getWidth()*1.0f/originalBitmap.getHeight()*1.0f))) {
                    textureBitmap = BitmapFactory.decodeStream(textureStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                textureBitmap = null;
            }
            if(textureBitmap != null) {
                // These are texture params; applyTextureFilter takes the LUT from lutBitmap when
                // they carry none, so the current filter stays in the blend.
                FilterParams textureParams = FilterConfigProvider.getInstance(this).getTextureParams(info, glSurfaceView.getWidth()*1.0f/glSurfaceView.getHeight()*1.0f);
                applyTextureFilter(textureParams, info.getName());
            } else {
                applyFilter();
            }

            // The id changes after the render starts, so the same-item check above always compares
            // against the previous choice.
            selectedTextureId = info.getId();
        }
    }

    /**
     * Blends on a worker thread over a copy of workingBitmap with the screen blend type, feeding
     * in filterLevel and textureLevel. params may come from a filter via applyFilter or from a
     * texture via onTextureSelected; the texture or LUT they lack is taken from the textureBitmap
     * or lutBitmap field, so filter and texture combine. The result goes to editedBitmap and the
     * preview.
     */
    private void applyTextureFilter(FilterParams params, String filterNameOrTexture) {
        try {
            if (params != null) {
                if (params.isOriginal) {
                    Log.i(TAG, "原始滤镜/纹理: " );
                    editedBitmap = workingBitmap;
                    glSurfaceView.updateOriImage(workingBitmap);
                } else {
                    showProcessingDialog();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap temp = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                BlendFilterInfo blendFilterInfo = new BlendFilterInfo();
                                blendFilterInfo.e = filterLevel;
                                blendFilterInfo.d = params.lutBitmap;
                                blendFilterInfo.a = BlendFilterInfo.EnumBlendType.BLEND_TYPE_SCREEN;
                                blendFilterInfo.b = params.textureBitmap;
                                if(blendFilterInfo.b == null){
                                    blendFilterInfo.b = textureBitmap;
                                }
                                if(blendFilterInfo.d == null){
                                    blendFilterInfo.d = lutBitmap;
                                }
                                // texture 强度控制
                                blendFilterInfo.c = textureLevel;
                                editedBitmap = FilterRenderer.renderBlend(HKProEditAdjustActivity.this.getApplicationContext(), temp, blendFilterInfo, 0);
                                // 在主线程更新预览
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        glSurfaceView.updateOriImage(editedBitmap);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Runs on success or failure, so a failed blend still closes the
                                // dialog.
                                dismissProcessingDialog();
                            }
                        }
                    }).start();
                }
            }
        } catch (Throwable e) {
            Log.i(TAG, "error: " + e.toString());
        }
    }

    /**
     * Next texture item to receive a rendered icon; starts at 1, in step with texturePosition.
     */
    int textureIconIndex = 1;
    private void appendTextureIcon(Bitmap bitmap) {
        // Results beyond the item count are dropped.
        if(textureIconIndex< textureViews.size()){
            Object ob = textureViews.get(textureIconIndex);
            if(ob instanceof TextureItemView){
                TextureItemView tiw = (TextureItemView)ob;
                tiw.setItemIcon(bitmap);
                tiw.postInvalidate();
            }
            textureIconIndex++;
        }
    }

    /**
     * Places the thumbnail at the current position and advances it, so the next
     * generateNextFilterThumb renders the following filter.
     */
    private void appendFilterThumb(Bitmap bitmap) {
        filterListView.placeFilterItem(bitmap, filterPosition++);
    }

    /**
     * The share methods follow one pattern: show the processing dialog, log an analytics event,
     * hand the bitmap to ShareHelper, and dismiss the dialog in its completion callback whether
     * the share went through or was cancelled.
     */
    private void shareToLine(Bitmap bitmap) {
        showProcessingDialog();
        logShareEvent("PhotoSharebyLine");
        ShareHelper.shareLine(this, bitmap, "sync_line", null, new ShareHelper.ShareHelperCallback() {
            @Override
            public void onShareComplete(boolean isShared, boolean isCanceled) {
                dismissProcessingDialog();
            }
        });
    }

    private void shareToTwitter(Bitmap bitmap) {
        showProcessingDialog();
        logShareEvent("PhotoSharebytwitter");
        ShareHelper.shareTwitter(this, bitmap, "sync_twitter", null, getResources().getString(R.string.app_name),
                new ShareHelper.ShareHelperCallback() {
                    @Override
                    public void onShareComplete(boolean isShared, boolean isCanceled) {
                        dismissProcessingDialog();
                    }
                });
    }

    private void shareToWeibo(Bitmap bitmap) {
        showProcessingDialog();
        logShareEvent("PhotoSharebySinaweibo");
        ShareHelper.shareSina(this, bitmap, "sync_sina", null, getResources().getString(R.string.app_name), new ShareHelper.ShareHelperCallback() {
            @Override
            public void onShareComplete(boolean isShared, boolean isCanceled) {
                dismissProcessingDialog();
            }
        });
    }

    private void shareToQQ(Bitmap bitmap) {
        showProcessingDialog();
        logShareEvent("PhotoSharebyQQ");
        ShareHelper.shareQQ(this, bitmap, "sync_qq", null, new ShareHelper.ShareHelperCallback() {
            @Override
            public void onShareComplete(boolean isShared, boolean isCanceled) {
                dismissProcessingDialog();
            }
        });
    }

    private void shareToMoments(Bitmap bitmap) {
        showProcessingDialog();
        logShareEvent("PhotoSharebyMonent");
        ShareHelper.shareMoment(this, bitmap, "sync_moment", null, new ShareHelper.ShareHelperCallback() {
            @Override
            public void onShareComplete(boolean isShared, boolean isCanceled) {
                dismissProcessingDialog();
            }
        });
    }

    private void shareToWeChat(Bitmap bitmap) {
        showProcessingDialog();
        logShareEvent("PhotoSharebyWechat");
        ShareHelper.shareWechat(this, bitmap, "sync_wechat", null, new ShareHelper.ShareHelperCallback() {
            @Override
            public void onShareComplete(boolean isShared, boolean isCanceled) {
                dismissProcessingDialog();
            }
        });
    }

    private void shareToInstagram(Bitmap bitmap) {
        showProcessingDialog();
        String appName = getResources().getString(R.string.app_name);
        logShareEvent("PhotoSharebyInstagram");
        ShareHelper.shareInstagram(this, bitmap, "sync_instagram", appName, appName, new ShareHelper.ShareHelperCallback() {
            @Override
            public void onShareComplete(boolean isShared, boolean isCanceled) {
                dismissProcessingDialog();
            }
        });
    }

    private void shareToFacebook(Bitmap bitmap) {
        showProcessingDialog();
        String appName = getResources().getString(R.string.app_name);
        logShareEvent("PhotoSharebyFacebook");
        ShareHelper.shareFacebook(this, bitmap, "sync_facebook", null, appName, new ShareHelper.ShareHelperCallback() {
            @Override
            public void onShareComplete(boolean isShared, boolean isCanceled) {
                dismissProcessingDialog();
            }
        });
    }
    /**
     * Shares the saved file's URI as a JPEG through the Messenger SDK. No processing dialog is
     * shown, and the event is logged even when uri is null.
     */
    private void shareToMessenger(Uri uri){
        if(uri != null) {
            MessengerUtils.shareToMessenger(
                    this,
                    30013,
                    ShareToMessengerParams.newBuilder(uri, "image/jpeg")
                            .build());
        }
        logShareEvent("PhotoSharebyFacebookMessage");
    }

    private void shareToTumblr(Bitmap bitmap) {
        showProcessingDialog();
        String appName = getResources().getString(R.string.app_name);
        logShareEvent("PhotoSharebyTumblr");
        ShareHelper.shareTumblr(this, bitmap, "sync_tumblr", appName, appName,
                new ShareHelper.ShareHelperCallback() {
                    @Override
                    public void onShareComplete(boolean isShared, boolean isCanceled) {
                        dismissProcessingDialog();
                    }
                });
    }

    private void shareToKakaoTalk(Bitmap bitmap) {
        showProcessingDialog();
        String appName = getResources().getString(R.string.app_name);
        logShareEvent("PhotoSharebyKakaoTalk");
        ShareHelper.shareKakaoTalk(this, bitmap, "sync_kakaotalk", appName,
                new ShareHelper.ShareHelperCallback() {
                    @Override
                    public void onShareComplete(boolean isShared, boolean isCanceled) {
                        dismissProcessingDialog();
                    }
                });
    }

    //弹出五星评分的对话框
    private void showRateDialog() {
        // 获取界面保存的次数
        int countSaveTime = PrefsHelper.getInt("SavePhotoTimes", 0);
        // The prompt appears only if the store flag is unset, the device language is not Chinese,
        // at least 3 saves were counted, and the stored prompt time is 0 or older than the
        // interval below.
        boolean ratedInSaveShareView = PrefsHelper.getBoolean("hasRateInSaveShareView1", false);
        boolean isChinese = (Locale.getDefault().getLanguage().compareTo("zh") == 0);
        // 不是中文，并且没有评分过
        if (ratedInSaveShareView==false && isChinese==false ) {
            long showStarTipsLastShowTime = PrefsHelper.getLong("showfivestaralerttime", 0L);
            long currentTime = System.currentTimeMillis();
            long deltaTime = currentTime - showStarTipsLastShowTime;
            // 保存次数至少3次，并且从未显示过评分框或距上次显示已超过间隔 (6.048E8 ms, a week)
            if (countSaveTime >= 3 && (showStarTipsLastShowTime == 0 || deltaTime > 6.048E8)) {
                // 点击星星后的处理逻辑
                final DialogInterface.OnClickListener starListener = new DialogInterface.OnClickListener() {
                    // Maps the tapped star id to 1..5. Five stars open the store page and set the
                    // flag that stops future prompts; fewer open a confirmation showing that many
                    // filled stars.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        int rating_level = 0;
                        switch (which) {
                            case R.id.dialog_five_star_0:
                                rating_level = 1;
                                break;
                            case R.id.dialog_five_star_1:
                                rating_level = 2;
                                break;
                            case R.id.dialog_five_star_2:
                                rating_level = 3;
                                break;
                            case R.id.dialog_five_star_3:
                                rating_level = 4;
                                break;
                            case R.id.dialog_five_star_4:
                                rating_level = 5;
                                break;
                        }
                        // 不是五星，弹出另一个对话框
                        if (rating_level != 5) {
                            final int star = rating_level;

                            // 显示所选星数的确认对话框
                            new FullScreenDialog.Builder(HKProEditAdjustActivity.this)
                                    .setLayout(R.layout.dialog_five_star2).setInflateListener(new FullScreenDialog.OnInflateListener() {
                                @Override
                                public void onInflate(View view) {
                                    int[] starIds = {
                                            R.id.dialog_five_star_0,
                                            R.id.dialog_five_star_1,
                                            R.id.dialog_five_star_2,
                                            R.id.dialog_five_star_3,
                                            R.id.dialog_five_star_4};
                                    // Fills the first star images up to the rating; 3 stars fills
                                    // ids 0, 1 and 2.
                                    for (int i = 0; i < star; i++) {
                                        ImageView starView = (ImageView) view.findViewById(starIds[i]);
                                        starView.setImageResource(R.drawable.icon_star_f);
                                    }
                                }
                            }).addButton(R.id.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        dialogInterface.dismiss();
                                        // OK resets the save count and records the time, so the
                                        // prompt can return only after 3 more saves and the
                                        // interval has passed.
                                        PrefsHelper.putInt("SavePhotoTimes", 0);
                                        PrefsHelper.putLong("showfivestaralerttime", System.currentTimeMillis());
                                        AnalyticsEventLogger.logEvent("FiveStarClick", "CLICK_BUTTON", String.format("%d STAR", star));
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                    }
                                }
                            }).addButton(R.id.dialog_five_star_4, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // 进入商店评分界面
                                    AppRater.openStorePage(InstaCameraApplication.getInstance().getApplicationContext(),
                                            InstaCameraApplication.getInstance().getApplicationContext().getPackageName());
                                    // Tapping the fifth star in the confirmation still leads to
                                    // the store and sets the flag that suppresses the prompt.
                                    PrefsHelper.putBoolean("hasRateInSaveShareView1", true);
                                    AnalyticsEventLogger.logEvent("FiveStarClick", "CLICK_BUTTON", "OK");
                                }
                            })
                                    .setCancelable(true)
                                    .build().show();
                        } else {
                            // A five-star tap does not reset SavePhotoTimes, but the flag set here
                            // stops showRateDialog from showing again.
                            AppRater.openStorePage(InstaCameraApplication.getInstance().getApplicationContext(),
                                    InstaCameraApplication.getInstance().getApplicationContext().getPackageName());
                            PrefsHelper.putBoolean("hasRateInSaveShareView1", true);
                            AnalyticsEventLogger.logEvent("FiveStarClick", "CLICK_BUTTON", "OK");

                        }
                    }

                };
                // A failure building or showing the dialog is reported to Crashlytics and the
                // screen carries on.
                try {
                    // 五颗星框的弹出
                    new FullScreenDialog.Builder(this).setLayout(com.karumi.dexter.R.attr.barLength)
                            .addButton(R.id.btn_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Cancel resets the count and timestamp, the same as OK in the
                                    // confirmation dialog.
                                    PrefsHelper.putInt("SavePhotoTimes", 0);
                                    PrefsHelper.putLong("showfivestaralerttime", System.currentTimeMillis());
                                    AnalyticsEventLogger.logEvent("FiveStarClick", "CLICK_BUTTON",
                                            "CANCEL");
                                }
                            }).addButton(R.id.dialog_five_star_0, starListener)
                            .addButton(R.id.dialog_five_star_1, starListener)
                            .addButton(R.id.dialog_five_star_2, starListener)
                            .addButton(R.id.dialog_five_star_3, starListener)
                            .addButton(R.id.dialog_five_star_4, starListener).build().show();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }
    }

    private void logPageStart(String page) {
        PageEventLogger.onPageStart(page);
    }

    private void logPageEnd(String page) {
        PageEventLogger.onPageEnd(page);
    }

    private void logFilterClick(String filter){

        try{
            Log.v(TAG,"Filter_Click"+filter);
            Answers.getInstance().logCustom(new CustomEvent("Filter_Click").putCustomAttribute("Filter", filter));

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Logs the name at filterIndex when it is within the list; exceptions from the analytics call
     * are only printed.
     */
    private void logFilterSelected(){
        try {
            if(filterIndex >=0&& filterIndex<filterInfos.size() ){

                FilterInfo info = filterInfos.get(filterIndex);
                String filter = info.name;
                Log.v(TAG,"Filter_Selected"+filter);
                Answers.getInstance().logCustom(new CustomEvent("Filter_Selected").putCustomAttribute("Filter",filter));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void logFilterSaved(){
        try{
            // Unlike logFilterSelected, index 0 is excluded here, so the first list entry is not
            // reported as saved.
            if(filterIndex >0&& filterIndex<filterInfos.size() ){
                FilterInfo info = filterInfos.get(filterIndex);
                String filter = info.name;
                Log.v(TAG,"Filter_Saved"+filter);
                Answers.getInstance().logCustom(new CustomEvent("Filter_Saved").putCustomAttribute("Filter",filter));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Analytics failures are ignored so the save or share flow that called this carries on.
     */
    private void logShareEvent(String event) {
        try {
            Answers.getInstance().logCustom(new CustomEvent(event));
        } catch (Exception e) {
        }
    }
}
