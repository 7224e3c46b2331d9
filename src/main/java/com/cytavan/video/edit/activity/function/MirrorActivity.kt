/*
 * Previews the video passed in through start() and, when processing starts, pauses the preview,
 * shows the loading dialog and writes a new file in the movies folder through c_2.a. The callback
 * built for that file's path takes over from there; only startProcess differs from the reverse
 * screen.
 */
package com.cytavan.video.edit.activity.function

import android.content.Context
import android.widget.VideoView
import b.c_2
import b.d_2
import com.cytavan.video.edit.App
import com.cytavan.video.edit.R
import com.cytavan.video.edit.util.FileUtils
import org.jetbrains.anko.startActivity

/** Writes the video flipped left-right. */
class MirrorActivity : BaseFunActivity() {
    companion object {
        fun start(context: Context?, path: String) {
            context?.startActivity<MirrorActivity>("videoPath" to path)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_fun_mirror

    override fun initContent() {
        initTopBar(findViewById(R.id.topbar), "视频镜像")
        if (checkVideoPath()) {
            setupVideoView(findViewById(R.id.video_view), videoPath)
            initBanner(findViewById(R.id.banner))
        }
    }

    override fun startProcess() {
        findViewById<VideoView>(R.id.video_view).pause()
        showLoading("")
        val dstVideoPath = App.getContext().moviesPath + "/" + FileUtils.createFileName() + ".mp4"
        // The source is wrapped in a d_2 object, and k(0, true) is called on it before c_2.a
        // receives it.
        val video = d_2(videoPath)
        video.k(0, true)
        c_2.a(video, c_2.c_3(dstVideoPath), createPlayCallback(dstVideoPath))
    }
}
