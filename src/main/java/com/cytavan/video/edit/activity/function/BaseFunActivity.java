/*
 * Shared base for the video-function screens. It reads the source path and an action type from the
 * launching intent and builds a top bar whose save button asks for storage permission, then runs
 * the subclass's startProcess. It also supplies callbacks that close out a processing job: success
 * refreshes the media entry and finishes the screen, while failure deletes the output and leaves
 * the screen open. A scheduled executor posts a main-thread message every 50 ms, so subclasses can
 * refresh playback views by overriding createRefreshHandler. initTopBar must run before any
 * callback fires, because it sets actionType.
 */
package com.cytavan.video.edit.activity.function;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import b.e_2;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.MediaUtils;
import com.cytavan.video.edit.R;
import com.cytavan.video.edit.activity.SimplePlayer;
import com.cytavan.video.edit.base.BaseActivity;
import com.cytavan.video.edit.util.FileUtils;
import com.cytavan.video.edit.util.PermissionHelper;


import java.io.File;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseFunActivity extends BaseActivity {
    /**
     * Filled by checkVideoPath from the "videoPath" extra; subclasses should read it only after
     * that method returns true.
     */
    protected String videoPath;
    protected ProgressDialog progressDialog;
    /**
     * Read from the "type" extra in initTopBar and defaults to 0; a value of 1 makes a successful
     * play callback skip opening the player.
     */
    private int actionType;
    /**
     * Null before the first startRefreshTimer and after resetScheduler(true); otherwise each reset
     * replaces it with a fresh executor.
     */
    protected ScheduledThreadPoolExecutor scheduler;

    /**
     * Passed to PermissionHelper when the save button is tapped; subclasses begin their processing
     * job here.
     */
    protected abstract void startProcess();

    protected void initTopBar(QMUITopBarLayout m_layout_top_bar, String title) {
        actionType = getIntent().getIntExtra("type", 0);
        //初始化顶部栏
        m_layout_top_bar.setTitle(title);
        //返回
        m_layout_top_bar.addLeftBackImageButton().setOnClickListener(view -> {
            onBackClick(view);
        });
        //保存
        m_layout_top_bar.addRightTextButton("保存", R.id.topbar_right_btn).setOnClickListener(view -> {
            onSaveClick(view);
        });
    }

    protected void initBanner(FrameLayout m_banner){
        showBanner(m_banner);
    }

    /**
     * Returns false, after a toast and finish(), when the extra is missing, empty or names no
     * existing file, so callers must skip the rest of their setup on false.
     */
    protected boolean checkVideoPath(){
        videoPath = getIntent().getStringExtra("videoPath");
        if (TextUtils.isEmpty(videoPath) || !(new File(videoPath)).exists()) {
            Toast.makeText(context, "视频有误或不存在！", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        return true;
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSaveClick(View view) {
        requestStoragePermission();
    }

    /**
     * The returned object routes b() to success and a() to failure, and moves both onto the UI
     * thread with runOnUiThread so they may be invoked from another thread; c() only logs
     * progress.
     */
    protected e_2 createPlayCallback(String filePath) {
        return new e_2() {
            @Override
            public void b() {
                System.out.println("onSuccess: ");
                runOnUiThread(() -> {onSuccess(filePath);});
            }

            @Override
            public void a() {
                System.out.println("onFailure: ");
                runOnUiThread(() -> {onFailure(filePath);});
            }

            @Override
            public void c(float v) {
                System.out.println("progress: " + v);
            }

            private void onSuccess(String filePath) {
                hideLoading();
                MediaUtils.refreshMedia(context, filePath);
                // The player title is the text after the last slash, so "/sdcard/Pictures/a.gif"
                // gives "a.gif"; with no slash, lastIndexOf returns -1 and the whole path is used.
                if (actionType != 1) SimplePlayer.play(context, filePath.substring(filePath.lastIndexOf("/") + 1), filePath);
                finish();
                showMessage("保存成功~");
            }

            // Failure does not finish the activity, so the user stays on the screen; the output is
            // removed from the media store and from disk.
            private void onFailure(String filePath) {
                hideLoading();
                MediaUtils.removeMedia(context, filePath);
                MediaUtils.deleteMedia(context, filePath);
                FileUtils.deleteFile(filePath);
                showMessage("处理失败，可能格式不支持或已处理过！");
            }
        };
    }

    /**
     * Same shape as createPlayCallback, but it closes progressDialog instead of the loading view,
     * shows toasts directly and never opens the player.
     */
    protected e_2 createSaveCallback(String filePath){
        return new e_2() {
            @Override
            public void b() {
                System.out.println("onSuccess: ");
                runOnUiThread(() -> onSuccess(filePath));
            }

            @Override
            public void a() {
                System.out.println("onFailure: ");
                runOnUiThread(() -> onFailure(filePath));
            }

            @Override
            public void c(float v) {
                System.out.println("progress: " + v);
            }

            private void onSuccess(String filePath) {
                dismissProgress();
                MediaUtils.refreshMedia(context, filePath);
                Toast.makeText(context, "保存成功~", Toast.LENGTH_SHORT).show();
                finish();
            }

            private void onFailure(String filePath) {
                dismissProgress();
                MediaUtils.removeMedia(context,filePath);
                MediaUtils.deleteMedia(context,filePath);
                FileUtils.removeFile(filePath);
                Toast.makeText(context, "处理失败，可能格式不支持或已处理过！", Toast.LENGTH_SHORT).show();
            }
        };
    }

    protected void setupVideoView(VideoView m_video_view, String path){
        m_video_view.setVideoPath(path);
        //播放完成回调
        m_video_view.setOnCompletionListener(mediaPlayer -> {
            m_video_view.seekTo(0);
            m_video_view.start();
        });
        m_video_view.start();
    }

    /**
     * The field is cleared only when the dialog was showing; a dialog that was created but never
     * shown keeps its reference.
     */
    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void requestStoragePermission(){
        PermissionHelper.request(this,this::startProcess, PermissionHelper.STORAGE);
    }

    /**
     * Resets to a fresh executor first, so repeated calls never stack two timers; the first tick
     * is immediate, then one follows every 50 ms.
     */
    protected void startRefreshTimer() {
        resetScheduler(false);
        scheduler.scheduleAtFixedRate(() -> {
            sendRefreshMessage();
        }, 0, 50, TimeUnit.MILLISECONDS);
    }

    /**
     * With false, the old executor is shut down and the finally block installs a new two-thread
     * one, which stops ticks while keeping scheduler non-null. With true, the early return still
     * runs finally, but its condition skips creation and leaves scheduler null.
     */
    protected void resetScheduler(boolean isStopScheduler) {
        try {
            if (scheduler != null) {
                scheduler.shutdown();
                scheduler = null;
            }
            if (isStopScheduler) return;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!isStopScheduler) scheduler = new ScheduledThreadPoolExecutor(2);
        }
    }

    /**
     * 发送刷新消息
     */
    private void sendRefreshMessage() {
        // A new main-looper handler is built for every tick, so whichever createRefreshHandler
        // override exists decides what each tick does on the UI thread.
        Handler handler = createRefreshHandler();
        handler.sendEmptyMessage(0);
    }

    /**
     * The base behaviour only logs a timestamp; subclasses override this to update their playback
     * views.
     */
    protected Handler createRefreshHandler() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                System.out.println("videoPlayRefresh: " + System.currentTimeMillis());
            }
        };
    }
}
