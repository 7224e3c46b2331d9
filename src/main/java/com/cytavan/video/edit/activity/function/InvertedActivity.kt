/*
 * Previews the video passed in through start() and, when processing starts, pauses the preview,
 * shows the loading dialog and hands c_2.c a command text naming the reverse and areverse filters.
 * The callback built for the new file's path takes over from there.
 */
package com.cytavan.video.edit.activity.function

import android.content.Context
import android.widget.VideoView
import b.c_2
import com.cytavan.video.edit.App
import com.cytavan.video.edit.R
import com.cytavan.video.edit.util.FileUtils
import org.jetbrains.anko.startActivity

/** Writes the video played backwards, picture and sound. */
class InvertedActivity : BaseFunActivity() {
    companion object {
        fun start(context: Context?, path: String) {
            context?.startActivity<InvertedActivity>("videoPath" to path)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_fun_inverted

    override fun initContent() {
        initTopBar(findViewById(R.id.topbar), "视频倒放")
        if (checkVideoPath()) {
            setupVideoView(findViewById(R.id.video_view), videoPath)
            initBanner(findViewById(R.id.banner))
        }
    }

    override fun startProcess() {
        findViewById<VideoView>(R.id.video_view).pause()
        showLoading("")
        // The name is time-based and the file goes in the movies folder, so runs in different
        // milliseconds write different files.
        val dstVideoPath = App.getContext().moviesPath + "/" + FileUtils.createFileName() + ".mp4"
        c_2.c("-i $videoPath -vf reverse -af areverse $dstVideoPath", 0L, createPlayCallback(dstVideoPath))
    }
}
