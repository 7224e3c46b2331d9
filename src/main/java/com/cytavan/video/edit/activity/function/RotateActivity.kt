/*
 * Previews a video inside a square TextureView and lets the user turn it in 90-degree steps before
 * exporting a rotated copy. Playback waits for the view's surface: the player is prepared
 * asynchronously, fitted into the square by a matrix, then started and looped, while a main-looper
 * handler refreshes the elapsed-time label. Rotate taps only turn the view. The stored angle
 * becomes 360 minus itself when saving, and the export writes a new file into the app's movies
 * folder. The surface-destroyed callback releases the player.
 */
package com.cytavan.video.edit.activity.function

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import b.c_2
import b.d_2
import com.quexin.pickmedialib.MediaUtils
import com.cytavan.video.edit.App
import com.cytavan.video.edit.R
import com.cytavan.video.edit.util.FileUtils
import java.io.File
import kotlinx.android.synthetic.main.activity_fun_rotate.*
import org.jetbrains.anko.startActivity

class RotateActivity : BaseFunActivity(), TextureView.SurfaceTextureListener {
    companion object {
        fun start(context: Context?, path: String) {
            context?.let { c ->
                c.startActivity<RotateActivity>(
                    "videoPath" to path
                )
            }
        }
    }

    private val mediaPlayer = MediaPlayer()
    private var surface: Surface? = null
    /**
     * Angle the preview view is turned to, cycling 270, 180, 90 and back to 360. A value of 360
     * means unrotated.
     */
    private var rotation = 360

    override fun getLayoutId(): Int {
        return R.layout.activity_fun_rotate
    }

    override fun initContent() {
        initTopBar(topBar, "视频旋转")
        if (checkVideoPath()) {
            initPreview()
            initBanner(banner)
        }
    }

    private fun initPreview() {
        texture_view.surfaceTextureListener = this
        playButton.setOnClickListener {
            if (mediaPlayer.isPlaying) {
                playButton.setImageResource(R.mipmap.ic_play)
                mediaPlayer.pause()
                resetScheduler(false)
            } else {
                playButton.setImageResource(R.mipmap.ic_pause)
                mediaPlayer.start()
                startRefreshTimer()
            }
        }
        rotateButton.setOnClickListener {
            // Example: from 360 one tap gives 270 and the view turns to 270. A fourth tap sets the
            // view to 0, then the field wraps to 360, so the next tap yields 270 again. The view
            // is updated before the wrap, so it never receives 360.
            rotation -= 90
            texture_view.rotation = rotation.toFloat()
            if (rotation <= 0) rotation = 360
        }
    }

    override fun startProcess() {
        // After one tap the field is 270, so 90 is passed on. After four taps it is 360 again, and
        // 0 means there is nothing to save.
        val rotate = 360 - rotation
        if (rotate == 0) {
            showTip("未旋转，无需保存")
            return
        }
        // Pausing through the button's click keeps the icon and the refresh timer in step with the
        // player.
        if (mediaPlayer.isPlaying) playButton.performClick()
        showLoading("")
        val dstVideoPath =
            App.getContext().moviesPath + "/" + FileUtils.createFileName() + "." + File(videoPath).extension.ifEmpty { "mp4" }
        val video = d_2(videoPath)
        // Passes the computed angle. The export result goes to the callback built for the
        // destination path.
        video.k(rotate, false)
        c_2.a(video, c_2.c_3(dstVideoPath), createPlayCallback(dstVideoPath))
    }

    override fun onPause() {
        if (mediaPlayer.isPlaying) playButton.performClick()
        super.onPause()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        this.surface = Surface(surface)
        mediaPlayer.setDataSource(videoPath)
        mediaPlayer.setSurface(this.surface)
        //异步加载准备
        mediaPlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer) {
                // Runs only after prepareAsync finishes, so duration and video size are known
                // before the transform is computed.
                tv_time2.text = MediaUtils.formatTime(mp.duration.toLong())
                updateTextureTransform()
                mediaPlayer.start()
                startRefreshTimer()
            }
        })
        //监听播放结束
        mediaPlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer) {
                // Seeking to 0 and starting again makes the preview loop endlessly.
                mediaPlayer.seekTo(0)
                mediaPlayer.start()
            }
        })
        mediaPlayer.prepareAsync()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        this.surface?.release()
        this.surface = null
        // onPause has usually paused the video already, so the player is released either way.
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        mediaPlayer.release()
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

    }

    override fun createRefreshHandler(): Handler {
        return object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Updates only while playing, so a paused preview keeps its last shown time.
                if (mediaPlayer.isPlaying) tv_time1.text = MediaUtils.formatTime(mediaPlayer.currentPosition.toLong())
            }
        }
    }

    private fun updateTextureTransform() {
        // The view is shrunk to a square of its shorter side, so the frame fits at every 90-degree
        // turn.
        val targetWidth = Math.min(texture_view.width, texture_view.height).toFloat()
        val layoutParams = texture_view.layoutParams as FrameLayout.LayoutParams
        layoutParams.width = targetWidth.toInt()
        layoutParams.height = targetWidth.toInt()
        texture_view.layoutParams = layoutParams
        val videoWidth = mediaPlayer.videoWidth.toFloat()
        val videoHeight = mediaPlayer.videoHeight.toFloat()
        // The TextureView stretches the frame to the view. The pre-scale restores native size and
        // the post-scale fits it using the smaller ratio. Example: with target 1080 and video
        // 1920x1080, wRatio is 0.5625 and hRatio is 1.0, so 0.5625 is used and the frame shows as
        // 1080x607.5, centred.
        val wRatio = targetWidth / videoWidth
        val hRatio = targetWidth / videoHeight
        val m = Matrix()
        //先将坐标系中心由左上角移到画布中央
        m.preTranslate((targetWidth - videoWidth) / 2, (targetWidth - videoHeight) / 2)
        // 然后视频缩放至正方形，大小与视频原始大小一致
        m.preScale(videoWidth / targetWidth, videoHeight / targetWidth)
        //最后正方形视频按照比例展示至画布内，围绕画布中央点缩放（因为坐标系中心已在画布中央）
        if (wRatio >= hRatio) m.postScale(hRatio, hRatio, targetWidth / 2, targetWidth / 2)
        else m.postScale(wRatio, wRatio, targetWidth / 2, targetWidth / 2)
        texture_view.setTransform(m)
        texture_view.postInvalidate()
    }
}
