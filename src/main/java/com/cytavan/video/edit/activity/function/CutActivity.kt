/*
 * Previews a video and lets the user pick a span with a two-thumb range bar; startProcess cuts
 * that span into a new MP4 in the movies folder. The bar's range and listener are set only once
 * the player is prepared, because only then is the duration known. startMs and endMs carry the
 * latest thumb positions from the listener to startProcess.
 */
package com.cytavan.video.edit.activity.function

import android.content.Context
import android.widget.TextView
import android.widget.VideoView
import b.c_2
import b.d_2
import com.cytavan.video.edit.App
import com.cytavan.video.edit.R
import com.cytavan.video.edit.util.FileUtils
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.quexin.pickmedialib.MediaUtils
import org.jetbrains.anko.startActivity

/** Keeps the part of a video between the two thumbs of the range bar. */
class CutActivity : BaseFunActivity() {
    companion object {
        fun start(context: Context?, path: String) {
            context?.startActivity<CutActivity>("videoPath" to path)
        }
    }

    /**
     * Thumb positions in milliseconds, since the bar's range is the player's duration in ms.
     */
    private var startMs = 0f
    private var endMs = 0f

    override fun getLayoutId(): Int = R.layout.activity_fun_cut

    override fun initContent() {
        initTopBar(findViewById(R.id.topbar), "视频剪切")
        if (checkVideoPath()) {
            val videoView = findViewById<VideoView>(R.id.video_view)
            val rangeBar = findViewById<RangeSeekBar>(R.id.sb_range_time)
            videoView.setOnPreparedListener { mp ->
                rangeBar.setOnRangeChangedListener(object : OnRangeChangedListener {
                    override fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                        startMs = leftValue
                        endMs = rightValue
                        findViewById<TextView>(R.id.tv_video_cutter_time).text =
                            MediaUtils.formatDuration("剪切时长：", rightValue.toLong(), leftValue.toLong())
                    }

                    override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {}

                    override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {}
                })
                rangeBar.setRange(0f, mp.duration.toFloat(), 1000f)
                // Both thumbs start at the ends, so the whole video is selected.
                rangeBar.setProgress(0f, mp.duration.toFloat())
            }
            setupVideoView(videoView, videoPath)
            initBanner(findViewById(R.id.banner))
        }
    }

    override fun startProcess() {
        // Stops the preview while the cut runs.
        findViewById<VideoView>(R.id.video_view).pause()
        showLoading("")
        // The output gets a fresh name under the app's movies path.
        val dstVideoPath = App.getContext().moviesPath + "/" + FileUtils.createFileName() + ".mp4"
        val video = d_2(videoPath)
        // Both arguments are seconds: thumbs at 2500 and 7500 ms give 2.5 and 5.0.
        video.b(startMs / 1000, (endMs - startMs) / 1000)
        c_2.a(video, c_2.c_3(dstVideoPath), createPlayCallback(dstVideoPath))
    }
}
