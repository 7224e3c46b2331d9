/*
 * Edits a picked video: it plays the clip in a loop on a GL surface, lets the user pick a time
 * range, draw a crop box, and place stickers and text tags, then either exports the result or
 * opens TpActivity with the current file for casting. readyToShare and the top-bar button text
 * switch together: toggling any tab sets them to save mode, and the no-crop branch of exportVideo
 * sets them back to cast mode. Export is a chain in which each stage hands its output path to the
 * next: startExport, then an optional filter pass, then chooseExportMode, then an optional overlay
 * pass through SnapshotTask and CropExportTask, then exportVideo. The crop and overlay stages
 * delete their input file unless it is the user's original. The one MediaPlayer, playPosition and
 * ProgressHandler are shared by the lifecycle callbacks, and the three tab CheckBoxes share
 * activeTab so that only one panel is open at a time.
 */
package com.cytavan.video.edit.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.edmodo.cropper.CropImageView
import com.edmodo.cropper.cropwindow.edge.Edge
import com.marvhong.videoeffect.GlVideoView
import com.marvhong.videoeffect.f.g_2
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.MediaUtils
import com.cytavan.video.edit.App
import com.cytavan.video.edit.R
import com.cytavan.video.edit.ViewIds
import com.cytavan.video.edit.g.ImageUtils
import com.cytavan.video.edit.base.BaseActivity
import com.cytavan.video.edit.adapter.StickerAdapter
import com.cytavan.video.edit.util.ActivityUtil
import com.cytavan.video.edit.util.FileUtils
import com.cytavan.video.edit.util.StickerUtils
import com.cytavan.video.edit.view.GraffitiView
import com.cytavan.video.edit.view.TouchView
import com.cytavan.video.edit.view.VideoCropSeekBar

import com.qmuiteam.qmui.util.QMUIDisplayHelper

import org.jetbrains.anko.startActivity

import java.io.File
import java.io.FileOutputStream

class EditvedioActivity : BaseActivity() {
   /**
    * Assigned only by loadMediaModelFromIntent. Its path, duration, width and height feed
    * playback, the trim bar, the crop math and the overlay scaling.
    */
   protected lateinit var mMediaModel: MediaModel
   private var launchFlag = 0          // intent 里 FLAG 的值，决定默认勾选哪个 tab
   /**
    * Path handed to TpActivity when casting. It starts as the picked file and is replaced by the
    * latest processed file when exportVideo ends without a crop.
    */
   private lateinit var vediopath: String
   /**
    * Position in milliseconds. It is saved in onPause, refreshed on every ProgressHandler tick and
    * used by onResume to seek back.
    */
   private var playPosition = 0
   private var activeTab: CheckBox? = null   // 当前打开面板的 tab（同一时刻只能有一个）
   /**
    * Assigned in setupTopBar. Its text switches between "投屏" and "保存" in step with readyToShare.
    */
   private lateinit var bt: Button

   /**
    * Filled in initEditView. screenHeight is also the off-screen Y that the text panel slides from
    * and back to.
    */
   private var screenHeight = 0
   private var screenWidth = 0
   /**
    * The only player for the whole activity. startPlayback sets its data source and onDestroy
    * releases it.
    */
   private val player: MediaPlayer = MediaPlayer()
    private val progressHandler: ProgressHandler = ProgressHandler()

   /**
    * The 100 is replaced in initEditView by the dp_100 dimension in pixels. It is the side of each
    * square sticker, and half of it is taken off the lower drag limit.
    */
   private var stickerSize = 100
   private var readyToShare = true     // true=直接投屏现有视频；false=点击按钮时先导出
   /**
    * Recomputed by each chooseExportMode call and read later by exportVideo, both to skip a second
    * trim and to pick the end message.
    */
   private var hasOverlay = false
   /**
    * When true, startExport runs exportWithFilter first, and exportVideo treats the run as a real
    * change when no crop is shown.
    */
   private var useFilter = false
   /**
    * Written by exportVideo from the crop view's visibility at export time.
    */
   private var cropVisible = false

   /**
    * Holds the job built by exportWithFilter so that onDestroy can call y on it.
    */
   private var filterTask: g_2? = null

   /**
    * Rotation in degrees from the file's metadata. computeCropRect treats 90 and 270 as swapped
    * axes.
    */
   private var videoRotation = 0
   /**
    * The crop rectangle in source-video pixels. computeCropRect writes it and exportVideo reads it
    * right after.
    */
   private var cropWidth = 0f
   private var cropHeight = 0f
   private var cropLeft = 0f
   private var cropTop = 0f

   /**
    * Built lazily by showLoadingDialog and reused. Every terminal step of the export chain
    * dismisses it.
    */
   private var loadingDialog: AlertDialog? = null

   override fun getLayoutId(): Int = R.layout.activity_editvedio

   override fun setupTopBar() {
       // The back arrow in the top bar closes the activity directly, without going through
       // doOnBackPressed.
       findViewById<QMUITopBarLayout>(ViewIds.topBar).addLeftBackImageButton().setOnClickListener { finish() }
       bt = findViewById<QMUITopBarLayout>(ViewIds.topBar).addRightTextButton("投屏", R.id.top_bar_right_image)
       bt.setOnClickListener { onRightButtonClick() }
       findViewById<QMUITopBarLayout>(ViewIds.topBar).setBottomDividerAlpha(0)

       (findViewById<View>(android.R.id.content) as? ViewGroup)?.let { container ->
           if (container.getChildAt(0) is SwipeBackLayout) {
               (container.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
           }
       }

       // When the intent carries no model, the activity is already finishing, the editor is never
       // initialised and only setContainer still runs.
       if (loadMediaModelFromIntent()) {
           // Without a "FLAG" extra the value stays 0, and restoreTabState then opens no tab.
           launchFlag = intent.getIntExtra("FLAG", launchFlag)
           // The 60000 threshold matches the one-minute warning text, so duration is compared in
           // milliseconds.
           if (mMediaModel.duration > 60000) {
               val alert = QMUIDialog.MessageDialogBuilder(this)
               alert.setMessage("视频时长大于一分钟处理时间会有点久哦，建议裁剪时长或者选择小于1分钟的视频！")
               alert.addAction("知道了", DismissClickListener)
               alert.show()
           }
           initEditView()
       }
       // Runs whether or not the model loaded.
       setContainer(findViewById(ViewIds.fl_container))
   }

   override fun isSwipeBackEnabled(): Boolean = false

   override fun onSubmit() {
       super.onSubmit()
       // In cast mode the current vediopath, which may be an exported file, goes to TpActivity.
       // Otherwise the export chain starts.
       if (readyToShare) {
           startActivity<TpActivity>("path" to vediopath, "curitemtype" to 2)
       } else {
           startExport()
       }
   }

   override fun onDestroy() {
       // Called on the filter job before the player is released.
       filterTask?.y()
       player.release()
       super.onDestroy()
   }

   override fun onPause() {
       // The position is taken before pausing so that onResume can seek back to the same frame.
       playPosition = player.currentPosition
       if (player.isPlaying) player.pause()
       super.onPause()
   }

   override fun onResume() {
       super.onResume()
       // Playback restarts here, and so does the tick chain, because ProgressHandler stops
       // rescheduling itself once the player is paused.
       player.seekTo(playPosition)
       player.start()
       progressHandler.sendTick()
   }

   /**
    * 读取前一个页面通过 intent 传递的 [MediaModel]，并校验非空。
    */
   private fun loadMediaModelFromIntent(): Boolean {
       // The key matches the one that companion start() writes.
       val model = intent.getParcelableExtra<MediaModel>("MediaModel")
       if (model == null) {
           Toast.makeText(this, "视频有误！", Toast.LENGTH_SHORT).show()
           finish()
           return false
       }
       vediopath = model.path
       mMediaModel = model
       return true
   }

   /**
    * 初始化编辑主界面所有控件。
    */
   @SuppressLint("SetTextI18n")
   private fun initEditView() {
       // getDimension returns pixels for the current density, truncated to an int here.
       stickerSize = resources.getDimension(R.dimen.dp_100).toInt()
       screenHeight = QMUIDisplayHelper.getScreenHeight(this)
       screenWidth = QMUIDisplayHelper.getScreenWidth(this)
       val metadataRetriever = MediaMetadataRetriever()
       metadataRetriever.setDataSource(mMediaModel.path)
       // The rotation metadata arrives as a string such as "90" and is parsed to degrees. The
       // retriever is released right after.
       videoRotation = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)!!)
       metadataRetriever.release()

       // startPlayback runs with the SurfaceTexture that the lambda given to b receives.
       findViewById<GlVideoView>(ViewIds.gl_video_view).b { surface ->
           startPlayback(surface)
       }
       findViewById<TextView>(ViewIds.tv_total_time).setText(" / " + mMediaModel.durationText)
       val cropBar = findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar)
       cropBar.setVideoUri(Uri.parse(mMediaModel.path))
       // The maximum interval is the full duration in milliseconds, so the slider values compared
       // below are milliseconds as well.
       cropBar.setCropMaxInterval(mMediaModel.duration)
       // Both handles are read fresh on every change instead of using the callback arguments.
       cropBar.setOnSectionChange { _, _ ->
               val sliderView = findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar)
               val leftSlideSecond = sliderView.getLeftSlideSecond()
               val rightSlideSecond = findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar).getRightSlideSecond()
               // Labels are updated only while both handles lie within 0 to duration, and out-of-range
               // positions are ignored.
               if (leftSlideSecond < mMediaModel.duration && rightSlideSecond > 0 && rightSlideSecond <= mMediaModel.duration) {
                   findViewById<TextView>(ViewIds.tv_start_time).text = MediaUtils.formatTime(leftSlideSecond)
                   findViewById<TextView>(ViewIds.tv_end_time).text = MediaUtils.formatTime(rightSlideSecond)
               }
       }

       // Each sticker item is a drawable resource id. A click places that sticker and unchecks
       // tab3, whose listener then slides the panel away.
       val stickerAdapter = StickerAdapter(StickerUtils.getStickerData())
       stickerAdapter.setOnItemClickListener { _, _, position ->
           addSticker((stickerAdapter.getItem(position)) as Int)
           findViewById<CheckBox>(ViewIds.cb_edit_tab3).isChecked = false
       }
       findViewById<RecyclerView>(ViewIds.recycler_edit_sticker).apply {
           // Four stickers per row.
           layoutManager = GridLayoutManager(this@EditvedioActivity, 4)
           adapter = stickerAdapter
       }

       // Listeners must be attached before restoreTabState checks a tab, or the preselected tab
       // would be checked without its panel opening.
       setupListeners()
       restoreTabState()
   }

   private fun setupListeners() {
       // 裁剪 tab：打开/关闭裁剪框覆盖层
       findViewById<CheckBox>(ViewIds.cb_edit_tab2).setOnCheckedChangeListener { _, isChecked ->
           bt.text = "保存"
           // Set on uncheck as well, so even opening and closing a panel leaves the button in save
           // mode until an export finishes.
           readyToShare = false
           if (isChecked) {
               // Unchecking the previous tab fires its own listener, which hides its panel and
               // clears activeTab. The assignment below runs after that, so the new tab ends up as
               // activeTab.
               activeTab?.isChecked = false
               findViewById<CropImageView>(ViewIds.crop_view).visibility = View.VISIBLE
               activeTab = findViewById(ViewIds.cb_edit_tab2)
           } else {
               findViewById<CropImageView>(ViewIds.crop_view).visibility = View.GONE
               activeTab = null
           }
       }
       // 文字 tab：打开/关闭文字输入面板
       findViewById<CheckBox>(ViewIds.cb_edit_tab1).setOnCheckedChangeListener { _, isChecked ->
           bt.text = "保存"
           readyToShare = false
           if (isChecked) {
               activeTab?.isChecked = false
               findViewById<RelativeLayout>(ViewIds.rl_text).apply {
                   // The text panel is parked just below the screen and made visible so that it
                   // can slide up to y = 0.
                   this.y = screenHeight.toFloat()
                   this.visibility = View.VISIBLE
               }
               // Reads back the Y that was just set, so the slide starts at screenHeight.
               animateTextPanel(findViewById<RelativeLayout>(ViewIds.rl_text).y, 0f, null)
               activeTab = findViewById(ViewIds.cb_edit_tab1)
           } else {
               // The keyboard is hidden before the panel slides down.
               ActivityUtil.hideKeyboard(this)
               // Visibility becomes GONE only when the slide ends, so the panel stays drawn while
               // it moves and still has its size just after the tab is unchecked.
               animateTextPanel(0f, screenHeight.toFloat(), object : AnimatorListenerAdapter() {
                   override fun onAnimationEnd(animation: Animator) {
                       findViewById<RelativeLayout>(ViewIds.rl_text).visibility = View.GONE
                   }
               })
               activeTab = null
           }
       }
       // 贴纸 tab：打开/关闭贴纸面板
       findViewById<CheckBox>(ViewIds.cb_edit_tab3).setOnCheckedChangeListener { _, isChecked ->
           bt.text = "保存"
           readyToShare = false
           if (isChecked) {
               activeTab?.isChecked = false
               findViewById<LinearLayout>(ViewIds.ll_sticker).apply {
                   // The slide-in animation starts before the panel is made visible.
                   startAnimation(AnimationUtils.loadAnimation(this@EditvedioActivity, R.anim.down_in))
                   visibility = View.VISIBLE
               }
               activeTab = findViewById(ViewIds.cb_edit_tab3)
           } else {
               // hideWithAnimation does nothing if the panel is already hidden.
               hideWithAnimation(findViewById(ViewIds.ll_sticker))
               activeTab = null
           }
       }
       // 文字面板 - 关闭按钮
       findViewById<QMUIAlphaImageButton>(ViewIds.ib_text_close).setOnClickListener {
               // Unchecking the tab runs its listener, which slides the panel away and clears
               // activeTab.
               findViewById<CheckBox>(ViewIds.cb_edit_tab1).isChecked = false
       }
       // 文字面板 - 确认添加文字按钮
       findViewById<QMUIAlphaImageButton>(ViewIds.ib_text_confirm).setOnClickListener {
           // The tab is unchecked first, but tv_tag_text stays laid out until the 200 ms slide
           // ends, so addTextTag can still read its width and height.
           findViewById<CheckBox>(ViewIds.cb_edit_tab1).isChecked = false
           if (findViewById<TextView>(ViewIds.tv_tag_text).length() > 0) {
               addTextTag()
           }
       }
       // 文字面板 - 输入框内容变更时同步到文字预览
       findViewById<EditText>(ViewIds.et_edit_text).addTextChangedListener(object : TextWatcher {
           override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
           override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
           override fun afterTextChanged(s: Editable) {
               // Keeps the preview label equal to the input, because addTextTag captures the
               // preview and never reads the EditText.
               findViewById<TextView>(ViewIds.tv_tag_text).text = findViewById<EditText>(ViewIds.et_edit_text).text
           }
       })
       // 贴纸面板 - 关闭按钮
       findViewById<QMUIAlphaImageButton>(ViewIds.ib_sticker_back).setOnClickListener {
           findViewById<CheckBox>(ViewIds.cb_edit_tab3).isChecked = false
       }
       // 贴纸面板 - 另一个同样关闭贴纸面板的按钮
       findViewById<QMUIAlphaImageButton>(ViewIds.ib_sticker_close).setOnClickListener {
           findViewById<CheckBox>(ViewIds.cb_edit_tab3).isChecked = false
       }
   }

   private fun restoreTabState() {
       // Flag 1 or 3 opens text, 5 opens stickers and 6 opens crop. Any other value opens nothing.
       val tab = when (launchFlag) {
           1, 3 -> findViewById<CheckBox>(ViewIds.cb_edit_tab1)
           5 -> findViewById<CheckBox>(ViewIds.cb_edit_tab3)
           6 -> findViewById<CheckBox>(ViewIds.cb_edit_tab2)
           else -> null
       }
       tab?.isChecked = true
   }

   private fun showLoadingDialog() {
       // Built once and cannot be cancelled, so the user has to wait for an export step to dismiss
       // it.
       if (loadingDialog == null) {
           val builder = AlertDialog.Builder(this)
           builder.setCancelable(false)
           builder.setView(View.inflate(this, R.layout.dialog_edit_video, null))
           loadingDialog = builder.create()
       }
       loadingDialog?.show()
   }

   /**
    * 开始导出：显示弹窗后根据是否启用滤镜走不同分支。
    */
   fun startExport() {
       // The dialog is shown before any work starts. The success, failure and no-op branches
       // further down the chain dismiss it.
       showLoadingDialog()
       if (useFilter) exportWithFilter(mMediaModel.path) else chooseExportMode(mMediaModel.path)
   }

   /**
    * 对视频做滤镜处理后重新编码。
    * 完成后调用 chooseExportMode 决定下一步。
    *
    * @param sourcePath  原始视频路径
    */
   private fun exportWithFilter(sourcePath: String) {
       // Playback is paused before re-encoding starts.
       if (player.isPlaying) player.pause()
       // Each run writes a new file in the movies directory. Later stages delete it only when it
       // is not mMediaModel.path.
       val outVideoPath: String = App.getContext().getMoviesPath() + "/video_" + FileUtils.createFileName() + ".mp4"
       val videoEffectJob: g_2 = g_2(sourcePath, outVideoPath)
       videoEffectJob.z(com.marvhong.videoeffect.a.PRESERVE_ASPECT_FIT)
       videoEffectJob.A(com.marvhong.videoeffect.h.a.a())
       videoEffectJob.H(false)
       videoEffectJob.B(false)
       videoEffectJob.C(false)
       videoEffectJob.G(FilterCallback(outVideoPath))
       videoEffectJob.I()
       // Kept so that onDestroy can reach the running job.
       filterTask = videoEffectJob
   }

   /**
    * 添加贴纸：生成可拖动的贴纸视图，拖出范围后松手即删除。
    */
   private fun addSticker(resId: Int) {
       // Each sticker is a separate TouchView added to rl_sticker, which is why the child count
       // there marks an overlay as present.
       val touchableView = TouchView(this)
       touchableView.setBackgroundResource(resId)
       // Square, stickerSize on each side, centred in rl_sticker to start with.
       val layoutParams = RelativeLayout.LayoutParams(stickerSize, stickerSize)
       layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
       touchableView.layoutParams = layoutParams
       // Dragging is bounded by the screen width horizontally and by screenHeight minus half a
       // sticker vertically. For example, 2000 and 300 give a lower limit of 1850.
       touchableView.setLimitsX(0, QMUIDisplayHelper.getScreenWidth(this))
       touchableView.setLimitsY(0, screenHeight - stickerSize / 2)
       // While the sticker is outside its limits the delete label turns red, and it turns white
       // again once the sticker is back inside.
       touchableView.setOnLimitsListener(object : TouchView.OnLimitsListener {
           override fun OnOutLimits(paramInt1: Float, paramInt2: Float) {
               findViewById<TextView>(ViewIds.tv_delete).setTextColor(Color.RED)
           }
           override fun OnInnerLimits(paramInt1: Float, paramInt2: Float) {
               findViewById<TextView>(ViewIds.tv_delete).setTextColor(Color.WHITE)
           }
       })
       touchableView.setOnTouchListener(object : TouchView.OnTouchListener {
           // On release the delete label hides and a sticker still outside its limits is removed
           // from the layer.
           override fun onUp(paramView: TouchView, paramMotionEvent: MotionEvent) {
               findViewById<TextView>(ViewIds.tv_delete).visibility = View.GONE
               if (paramView.isOutLimits()) findViewById<RelativeLayout>(ViewIds.rl_sticker).removeView(paramView)
           }
           override fun onDown(paramView: TouchView, paramMotionEvent: MotionEvent) {
               // The delete label is visible only while a sticker is being touched.
               findViewById<TextView>(ViewIds.tv_delete).visibility = View.VISIBLE
           }
           override fun onMove(paramView: TouchView, paramMotionEvent: MotionEvent) {}
       })
       (findViewById<RelativeLayout>(ViewIds.rl_sticker)).addView(touchableView)
   }

   /**
    * 文字面板点击确认后把输入的文字贴到画布上，生成可拖动的文字标签。
    */
   private fun addTextTag() {
       // Built like a sticker, but its image is a snapshot of the preview label.
       val touchableView = TouchView(this.applicationContext)
       // Takes the preview label's current laid-out size, so the tag matches what the user saw.
       val layoutParams = RelativeLayout.LayoutParams(
           findViewById<TextView>(ViewIds.tv_tag_text).width,
           findViewById<TextView>(ViewIds.tv_tag_text).height
       )
       layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
       touchableView.layoutParams = layoutParams
       // The preview TextView is drawn into this bitmap, which fixes the tag's text and look at
       // the moment it is added.
       val previewBitmap = Bitmap.createBitmap(
           findViewById<TextView>(ViewIds.tv_tag_text).width,
           findViewById<TextView>(ViewIds.tv_tag_text).height,
           Bitmap.Config.ARGB_8888
       )
       findViewById<TextView>(ViewIds.tv_tag_text).draw(Canvas(previewBitmap))
       touchableView.background = BitmapDrawable(previewBitmap)
       // Uses the cached screenWidth, whereas addSticker asks QMUIDisplayHelper again. The bounds
       // and delete behaviour are otherwise the same.
       touchableView.setLimitsX(0, screenWidth)
       touchableView.setLimitsY(0, screenHeight - stickerSize / 2)
       touchableView.setOnLimitsListener(object : TouchView.OnLimitsListener {
           override fun OnOutLimits(paramInt1: Float, paramInt2: Float) {
               findViewById<TextView>(ViewIds.tv_delete).setTextColor(Color.RED)
           }
           override fun OnInnerLimits(paramInt1: Float, paramInt2: Float) {
               findViewById<TextView>(ViewIds.tv_delete).setTextColor(Color.WHITE)
           }
       })
       touchableView.setOnTouchListener(object : TouchView.OnTouchListener {
           override fun onUp(paramView: TouchView, paramMotionEvent: MotionEvent) {
               findViewById<TextView>(ViewIds.tv_delete).visibility = View.GONE
               if (paramView.isOutLimits()) findViewById<RelativeLayout>(ViewIds.rl_sticker).removeView(paramView)
           }
           override fun onDown(paramView: TouchView, paramMotionEvent: MotionEvent) {
               findViewById<TextView>(ViewIds.tv_delete).visibility = View.VISIBLE
           }
           override fun onMove(paramView: TouchView, paramMotionEvent: MotionEvent) {}
       })
       findViewById<RelativeLayout>(ViewIds.rl_sticker).addView(touchableView)
       // Clearing the input also clears the preview label through the TextWatcher, ready for the
       // next tag.
       findViewById<EditText>(ViewIds.et_edit_text).setText("")
   }

   /**
    * 把裁剪框在画面上的坐标换算成视频原始像素坐标，写入 cropLeft/Top/Width/Height，供裁剪导出使用。
    */
   private fun computeCropRect() {
       val videoWidth: Float
       val videoHeight: Float
       // When rotated by 90 or 270, height supplies the horizontal extent and width the vertical one,
       // so the scale matches the picture as it is shown.
       if (videoRotation == 90 || videoRotation == 270) {
           videoWidth = mMediaModel.height.toFloat()
           videoHeight = mMediaModel.width.toFloat()
       } else {
           videoWidth = mMediaModel.width.toFloat()
           videoHeight = mMediaModel.height.toFloat()
       }
       // The crop view's size on screen is the reference frame for the Edge coordinates that are
       // scaled below.
       val displayWidth = findViewById<CropImageView>(ViewIds.crop_view).getWidth().toFloat()
       val displayHeight = findViewById<CropImageView>(ViewIds.crop_view).getHeight().toFloat()
       // Each edge is scaled by video size over displayed size. For example, with a video 1920
       // wide shown 960 wide, an edge at 100 maps to 200.
       val cropLeftPx = Edge.LEFT.getCoordinate() * videoWidth / displayWidth
       val cropRightPx = Edge.RIGHT.getCoordinate() * videoWidth / displayWidth
       val cropTopPx = Edge.TOP.getCoordinate() * videoHeight / displayHeight
       val cropBottomPx = Edge.BOTTOM.getCoordinate() * videoHeight / displayHeight
       // For 90 and 270 the displayed frame is the rotated picture, so the box's horizontal edges
       // become vertical source extents and the reverse. At 90, cropTop is measured back from the
       // far edge: height=1080, left 200, right 600 gives cropHeight 400 and cropTop 1080-600=480.
       when (videoRotation) {
           90 -> {
               cropWidth = cropBottomPx - cropTopPx
               cropHeight = cropRightPx - cropLeftPx
               cropLeft = cropTopPx
               cropTop = mMediaModel.height - (cropHeight + cropLeftPx)
           }
           // At 270 the flip is on the other axis: width=1920, top 300, bottom 900 gives cropWidth
           // 600 and cropLeft 1920-900=1020, while cropTop is the left edge as is.
           270 -> {
               cropWidth = cropBottomPx - cropTopPx
               cropHeight = cropRightPx - cropLeftPx
               cropLeft = mMediaModel.width - (cropTopPx + cropWidth)
               cropTop = cropLeftPx
           }
           else -> {
               // With no quarter-turn rotation, screen axes and source axes line up, so the scaled
               // edges are used directly.
               cropWidth = cropRightPx - cropLeftPx
               cropHeight = cropBottomPx - cropTopPx
               cropLeft = cropLeftPx
               cropTop = cropTopPx
           }
       }
   }

   /**
    * 判断是否有涂鸦或贴纸/文字层。
    *
    * 有则先截图并合成到视频上（saveSnapshot）；
    * 否则直接进入 exportVideo。
    *
    * @param sourcePath  当前待处理的视频路径
    */
   private fun chooseExportMode(sourcePath: String) {
       // Any graffiti path, sticker or text tag counts as an overlay. The result is stored because
       // exportVideo reads it later.
       hasOverlay = findViewById<GraffitiView>(ViewIds.graffiti_view).getPathSum() > 0
               || findViewById<RelativeLayout>(ViewIds.rl_sticker).getChildCount() > 0
       if (hasOverlay) saveSnapshot(sourcePath) else exportVideo(sourcePath)
   }

   /**
    * 裁剪框可见时按裁剪区域和所选时长导出 mp4；
    * 否则结束编辑并恢复投屏按钮。
    *
    * 导出完成后通过 ExportCallback 回调处理成功/失败。
    *
    * @param sourcePath  待处理的视频路径
    */
   private fun exportVideo(sourcePath: String) {
       // The crop box is showing only while the crop tab is open, so the export crops only if that
       // panel is open when export starts.
       cropVisible = findViewById<CropImageView>(ViewIds.crop_view).visibility == View.VISIBLE
       if (cropVisible) {
           if (player.isPlaying) player.pause()
           computeCropRect()
           val command: b.d_2 = b.d_2(sourcePath)
           // The rectangle computed just above, in source pixels, is passed to c.
           command.c(cropWidth, cropHeight, cropLeft, cropTop)
           // The slide values are in milliseconds. Left 2500 and right 10000 give a start of 2.5 s
           // and a length of 7.5 s. An overlaid source is already trimmed to them.
           val trimStart = findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar).getLeftSlideSecond() / 1000.0f
           if (!hasOverlay) command.b(trimStart, findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar).getRightSlideSecond() / 1000.0f - trimStart)
           // A new output file is made each time. ExportCallback gets both paths so it can remove
           // the input on success or the partial output on failure.
           val outPath: String = App.getContext().getMoviesPath() + "/video_" + FileUtils.createFileName() + ".mp4"
           b.c_2.a(command, b.c_2.c_3(outPath), ExportCallback(sourcePath, outPath))
       } else {
           // The no-crop branch ends the chain: it dismisses the dialog, refreshes the gallery if
           // a filtered or overlaid file exists, and switches back to cast mode with that file.
           dismissLoadingDialog()
           if (hasOverlay || useFilter) {
               MediaUtils.refreshMedia(this, sourcePath)
           } else {
               Toast.makeText(this, "您未做任何操作，无需导出！", Toast.LENGTH_SHORT).show()
           }
           // When nothing was changed, sourcePath is still the original file, so casting uses it
           // unchanged.
           vediopath = sourcePath
           bt.text = "投屏"
           readyToShare = true
       }
   }

   /**
    * 管理裁剪导出的进度与完成回调。
    */
   private inner class ExportCallback(private val sourcePath: String, private val outputPath: String) : b.e_2 {
       override fun c(progress: Float) {}
       override fun b() {
           // Only intermediate files from an earlier filter or overlay step are deleted here. The
           // file the user picked, mMediaModel.path, is always kept.
           if (sourcePath != mMediaModel.path) FileUtils.deleteFile(sourcePath)
           // Dialog and toast work is posted with runOnUiThread.
           runOnUiThread(ExportDoneRunnable())
       }
       override fun a() {
           // A failed run removes its partial output and leaves the input in place.
           FileUtils.deleteFile(outputPath)
           runOnUiThread(ExportFailRunnable())
       }
       private inner class ExportFailRunnable : Runnable {
           override fun run() {
               dismissLoadingDialog()
               Toast.makeText(this@EditvedioActivity, "视频编辑失败！", Toast.LENGTH_SHORT).show()
           }
       }
       private inner class ExportDoneRunnable : Runnable {
           override fun run() {
               dismissLoadingDialog()
               MediaUtils.refreshMedia(this@EditvedioActivity, outputPath)
               Toast.makeText(this@EditvedioActivity, "导出成功~", Toast.LENGTH_SHORT).show()
               // A successful crop closes the editor, so the chain ends here and nothing is cast
               // automatically.
               finish()
           }
       }
   }

   /**
    * 管理 exportWithFilter 的滤镜进度与完成回调。
    */
   private inner class FilterCallback(private val outputPath: String) : g_2.b_2 {
       override fun a(progress: Double) {
           // Logs a whole percentage. For example, a progress of 0.42 prints 42.
           println("filterVideo---onProgress: " + (progress * 100).toInt())
       }
       override fun b(exception: Exception) {
           println("filterVideo---onFailed()")
           hideLoading()
           FileUtils.deleteFile(outputPath)
           Toast.makeText(this@EditvedioActivity, "视频优化失败！", Toast.LENGTH_SHORT).show()
       }
       /**
        * Completion is posted to the UI thread, where chooseExportMode treats the filtered file as
        * the new source and recomputes hasOverlay.
        */
       override fun c() {
           println("filterVideo---onCompleted")
           runOnUiThread(FilterDoneRunnable())
       }
       private inner class FilterDoneRunnable : Runnable {
           override fun run() {
               chooseExportMode(outputPath)
           }
       }
   }

   /**
    * 把涂鸦/贴纸层截图并缩放到视频尺寸，保存为临时 PNG。
    * 之后在 CropExportTask 中叠加到视频上导出。
    */
   private inner class SnapshotTask(private val sourcePath: String) : Runnable {
       override fun run() {
           // Runs on the thread started by saveSnapshot and captures fl_canvas, the layer that
           // holds the drawn and placed items.
           val captured = ImageUtils.getViewBitmap(findViewById(ViewIds.fl_canvas))
           val scaleMatrix = Matrix()
           // Scales the screen capture to the width by height size used for the overlay below. A
           // 540x960 capture with width=1080 and height=1920 scales by 2 on both axes.
           scaleMatrix.postScale(1.0f * mMediaModel.width / captured.getWidth(), 1.0f * mMediaModel.height / captured.getHeight())
           val cropped = Bitmap.createBitmap(captured, 0, 0, captured.width, captured.height, scaleMatrix, true)
           // Named by the current time in milliseconds under the temp directory, so repeated
           // exports do not overwrite each other.
           val croppedPath: String = App.getContext().getTempPath() + System.currentTimeMillis() + ".png"
           // use closes the stream once the PNG has been written.
           FileOutputStream(File(croppedPath)).use { cropped.compress(Bitmap.CompressFormat.PNG, 100, it) }
           // The command is built and started from the UI thread, because it reads the crop seek
           // bar.
           runOnUiThread(CropExportTask(croppedPath))
       }
       /**
        * 把截图叠加到视频上并按所选时长导出，成功后如果源视频不是原视频则删除它。
        */
       private inner class CropExportTask(private val snapshotPath: String) : Runnable {
           override fun run() {
               val command: b.d_2 = b.d_2(sourcePath)
               // The snapshot is placed at 0,0 at full video size, which matches the bitmap scaled
               // in SnapshotTask.
               command.a(b.b_2(snapshotPath, 0, 0, mMediaModel.width, mMediaModel.height, false))
               val trimStart = findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar).getLeftSlideSecond() / 1000.0f
               // The trim is always applied in this pass, which is why exportVideo skips trimming
               // when hasOverlay is set.
               command.b(trimStart, findViewById<VideoCropSeekBar>(ViewIds.video_crop_seek_bar).getRightSlideSecond() / 1000.0f - trimStart)
               val outPath: String = App.getContext().getMoviesPath() + "/video_" + FileUtils.createFileName() + ".mp4"
               b.c_2.a(command, b.c_2.c_3(outPath), CropExportCallback(outPath))
           }
           private inner class CropExportCallback(private val outputPath: String) : b.e_2 {
               override fun c(progress: Float) {}
               override fun b() {
                   // Same rule as in ExportCallback: only an intermediate input is deleted, never
                   // the picked file.
                   if (sourcePath != mMediaModel.path) FileUtils.deleteFile(sourcePath)
                   runOnUiThread(CropDoneRunnable())
               }
               override fun a() {
                   FileUtils.deleteFile(outputPath)
                   runOnUiThread(CropFailRunnable())
               }
               private inner class CropFailRunnable : Runnable {
                   override fun run() {
                       dismissLoadingDialog()
                       Toast.makeText(this@EditvedioActivity, "视频优化失败！", Toast.LENGTH_SHORT).show()
                   }
               }
               private inner class CropDoneRunnable : Runnable {
                   override fun run() {
                       // The overlaid file goes on to exportVideo, which crops it if the crop box
                       // is showing and otherwise ends the chain with it as vediopath.
                       exportVideo(outputPath)
                   }
               }
           }
       }
   }

   private fun saveSnapshot(sourcePath: String) {
       // The player is paused before the snapshot is taken and the export starts; onResume
       // starts it again.
       if (player.isPlaying) player.pause()
       // Capturing the view, scaling it and writing the PNG happen off the UI thread, and
       // SnapshotTask posts back when it is done.
       Thread(SnapshotTask(sourcePath)).start()
   }

   private fun animateTextPanel(fromY: Float, toY: Float, listener: AnimatorListenerAdapter?) {
       // A 200 ms slide, used both to open the text panel and to close it.
       val slideAnimator = ValueAnimator.ofFloat(fromY, toY).setDuration(200)
       // Each animation frame moves rl_text to the current value.
       slideAnimator.addUpdateListener { valueAnimator -> findViewById<RelativeLayout>(ViewIds.rl_text).y = valueAnimator.animatedValue as Float }
       if (listener != null) slideAnimator.addListener(listener)
       slideAnimator.start()
   }

   private fun dismissLoadingDialog() {
       // Any exception from dismiss is printed and not rethrown.
       try { loadingDialog?.dismiss() } catch (exception: Exception) { exception.printStackTrace() }
   }

   /**
    * 播放中每 50ms 刷新一次当前播放时间
    */
   @SuppressLint("HandlerLeak")
   inner class ProgressHandler : Handler(Looper.getMainLooper()) {
       override fun handleMessage(message: Message) {
           // The chain stops once playback is paused, and onResume and startPlayback restart it
           // with sendTick.
           if (!player.isPlaying) return
           playPosition = player.currentPosition
           findViewById<TextView>(ViewIds.tv_play_time).text = MediaUtils.formatTime(playPosition.toLong())
           // Ticks again in 50 ms. tickRunnable sends message 0, which returns here.
           postDelayed(tickRunnable, 50L)
       }

       fun sendTick() {
           sendEmptyMessage(0)
       }

       private val tickRunnable = object : Runnable {
           override fun run() {
               sendTick()
           }
       }
   }

   private fun hideWithAnimation(view: View) {
       // Views that are not visible are left alone, so calling it twice does not replay the
       // animation.
       if (view.visibility != View.VISIBLE) return
       view.clearAnimation()
       view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.down_out))
       // After 150 ms the view is hidden and its animation cleared, as long as the down_out
       // animation ends by then.
       view.postDelayed(HideViewRunnable(view), 150L)
   }

   /**
    * 动画结束后隐藏视图
    */
   private inner class HideViewRunnable(val view: View) : Runnable {
       override fun run() {
           view.clearAnimation()
           view.visibility = View.GONE
       }
   }

   /**
    * SurfaceTexture 就绪后开始循环播放视频，并按视频比例调整画面容器
    */
   private fun startPlayback(surfaceTexture: SurfaceTexture) {
       try {
           // The source is set once. After that the player only pauses, seeks and starts.
           player.setDataSource(mMediaModel.path)
           val videoSurface = Surface(surfaceTexture)
           player.setSurface(videoSurface)
           videoSurface.release()
           // Looping keeps the preview running for the whole editing session.
           player.isLooping = true
           player.setOnPreparedListener { mediaPlayer ->
               val videoLayout = findViewById<FrameLayout>(ViewIds.fl_video_container)
               val layoutParams = videoLayout.layoutParams
               // Fits the video inside fl_video. For example, 1920x1080 (ratio 1.78) in a
               // 1080x1200 box (ratio 0.9) is wider, so the container becomes 1080 wide and 607
               // high.
               val videoAspectRatio = 1.0f * mediaPlayer.videoWidth / mediaPlayer.videoHeight
               if (videoAspectRatio > 1.0f * findViewById<FrameLayout>(ViewIds.fl_video).width / findViewById<FrameLayout>(ViewIds.fl_video).height) {
                   layoutParams.width = findViewById<FrameLayout>(ViewIds.fl_video).width
                   layoutParams.height = (findViewById<FrameLayout>(ViewIds.fl_video).width / videoAspectRatio).toInt()
               } else {
                   layoutParams.width = (videoAspectRatio * findViewById<FrameLayout>(ViewIds.fl_video).height).toInt()
                   layoutParams.height = findViewById<FrameLayout>(ViewIds.fl_video).height
               }
               findViewById<FrameLayout>(ViewIds.fl_video_container).layoutParams = layoutParams
               // The crop view gets a transparent image the same size as the fitted video
               // container.
               val overlayBitmap = Bitmap.createBitmap(layoutParams.width, layoutParams.height, Bitmap.Config.ARGB_8888)
               findViewById<CropImageView>(ViewIds.crop_view).setImageBitmap(overlayBitmap)
           }
           player.prepare()
           player.start()
           // Starts the tick chain that updates the play-time label.
           progressHandler.sendTick()
       } catch (exception: Exception) {
           exception.printStackTrace()
       }
   }

   override fun doOnBackPressed() {
       // Back first closes whichever panel is open, and only leaves the page when none is open.
       if (activeTab != null) {
           activeTab?.isChecked = false
       } else {
           super.doOnBackPressed()
       }
   }

   companion object {
       /**
        * 外部入口：启动编辑视频界面。
        *
        * @param context    Activity 或 Fragment 的 Context
        * @param itemType   触发编辑的场景标识，存入 intent 的 "FLAG" 字段，
        *                   决定进入编辑页后默认勾选哪个功能 tab
        * @param mediaModel 待编辑的视频
        */
       fun start(context: Context?, itemType: Int, mediaModel: MediaModel?) {
           if (context != null) {
               // Writes the "FLAG" and "MediaModel" extras that the activity reads back. A null
               // context starts nothing.
               context.startActivity<EditvedioActivity>("FLAG" to itemType, "MediaModel" to mediaModel)
           }
       }
   }

   /**
    * 点击后关闭弹窗
    */
   private object DismissClickListener : QMUIDialogAction.ActionListener {
       /**
        * One shared listener instance that closes whatever dialog it is attached to.
        */
       override fun onClick(dialog: QMUIDialog, index: Int) {
           dialog.dismiss()
       }
   }
}
