/*
 * Lets the user draw on a GraffitiView laid over the playing video. It then renders the drawing to
 * a PNG at the video's resolution and merges it into a new MP4 in the movies folder. The frame
 * that holds the video and the drawing is resized to the video's aspect ratio, so view coordinates
 * scale evenly onto the picture.
 */
package com.cytavan.video.edit.activity.function

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.VideoView
import b.b_2
import b.c_2
import b.d_2
import com.cytavan.video.edit.App
import com.cytavan.video.edit.R
import com.cytavan.video.edit.util.FileUtils
import com.cytavan.video.edit.view.GraffitiView
import com.quexin.pickmedialib.MediaModel
import org.jetbrains.anko.startActivity
import java.io.FileOutputStream

/** Draw on the video's picture; the drawing is laid over the whole video. */
class GraffitiActivity : BaseFunActivity() {
    companion object {
        fun start(context: Context?, path: String) {
            context?.startActivity<GraffitiActivity>("videoPath" to path)
        }
    }

    /**
     * Pixel size read from MediaModel; zero counts as unknown below.
     */
    private var videoWidth = 0
    private var videoHeight = 0

    override fun getLayoutId(): Int = R.layout.activity_fun_graffiti

    override fun initContent() {
        initTopBar(findViewById(R.id.topbar), "视频涂鸦")
        if (checkVideoPath()) {
            val model = MediaModel.fromFile(videoPath)
            videoWidth = model.width
            videoHeight = model.height
            // The drawing layer takes the video's shape, so it maps onto the picture as drawn.
            val frame = findViewById<View>(R.id.fl_video)
            // Posted so the frame has been laid out and its size is known; with unknown
            // dimensions, the frame keeps its laid-out size.
            frame.post {
                if (videoWidth > 0 && videoHeight > 0) {
                    // Fits the video inside the frame: a 1080 by 1500 frame and a 1920 by 1080
                    // video give scale 0.5625 and a 1080 by 607 frame.
                    val scale = Math.min(frame.width.toFloat() / videoWidth, frame.height.toFloat() / videoHeight)
                    frame.layoutParams = frame.layoutParams.apply { width = (videoWidth * scale).toInt(); height = (videoHeight * scale).toInt() }
                }
            }
            setupVideoView(findViewById(R.id.video_view), videoPath)
            initBanner(findViewById(R.id.banner))
        }
    }

    override fun startProcess() {
        val graffiti = findViewById<GraffitiView>(R.id.graffiti_view)
        // With nothing drawn, only a tip is shown and no processing starts.
        if (graffiti.getPathSum() == 0) {
            showTip("未涂鸦，无需保存")
            return
        }
        findViewById<VideoView>(R.id.video_view).pause()
        showLoading("")
        // A file the retriever cannot read keeps the layer's own size; ffmpeg then reports it.
        val width = if (videoWidth > 0) videoWidth else graffiti.width
        val height = if (videoHeight > 0) videoHeight else graffiti.height
        val drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(drawing)
        // Scales the view-sized drawing up to the bitmap: a 1080 by 607 layer onto 1920 by 1080 is
        // about 1.78 in both directions.
        canvas.scale(width.toFloat() / graffiti.width, height.toFloat() / graffiti.height)
        graffiti.draw(canvas)
        val drawingPath = App.getContext().tempPath + "/graffiti_" + FileUtils.createFileName() + ".png"
        // PNG is lossless, so the quality value has no effect.
        FileOutputStream(drawingPath).use { drawing.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val dstVideoPath = App.getContext().moviesPath + "/" + FileUtils.createFileName() + ".mp4"
        val video = d_2(videoPath)
        // The overlay gets the PNG path, the position 0,0 and the bitmap's own width and height.
        video.a(b_2(drawingPath, 0, 0, width, height, false))
        c_2.a(video, c_2.c_3(dstVideoPath), createPlayCallback(dstVideoPath))
    }
}
