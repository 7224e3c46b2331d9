/*
 * Plays a video on its own screen. play() packs a title and a path into an Intent, and initViews
 * reads them back to title the top bar, set up a NiceVideoPlayer with a TxVideoPlayerController
 * and start playback. SimplePlayer_ViewBinding fills the three view fields before they are used.
 */
package com.cytavan.video.edit.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.cytavan.video.edit.R;
import com.cytavan.video.edit.base.BaseActivity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.xiao.nicevideoplayer.f_2;

public class SimplePlayer extends BaseActivity {
    @BindView(R.id.bannerView)
    ViewGroup bannerView;
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.video_player)
    NiceVideoPlayer videoPlayer;

    private void onBackClick(View view) {
        finish();
    }

    private void initPlayer() {
        String title = getIntent().getStringExtra("title");
        // The path travels under the "rawId" key. play() writes the same two keys, so the keys
        // here and in play() must change together.
        String path = getIntent().getStringExtra("rawId");
        topBar.setTitle(title);
        // The left button carries a back icon and finishes the activity.
        topBar.addLeftImageButton(R.mipmap.back_white_icon, R.id.topbar_right_btn).setOnClickListener(view -> onBackClick(view));
        videoPlayer.setPlayerType(NiceVideoPlayer.TYPE_NATIVE);
        videoPlayer.l(path, null);
        TxVideoPlayerController txVideoPlayerController = new TxVideoPlayerController(this);
        txVideoPlayerController.setTitle(title);
        videoPlayer.setController(txVideoPlayerController);
        videoPlayer.start();
        showBanner(bannerView);
    }

    /**
     * Static launcher, so callers need no knowledge of the extra keys.
     */
    public static void play(Context context, String title, String path) {
        Intent intent = new Intent(context, SimplePlayer.class);
        intent.putExtra("title", title);
        intent.putExtra("rawId", path);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_play;
    }

    @Override
    protected void initViews() {
        initPlayer();
    }

    @Override
    protected void onDestroy() {
        f_2.a().b();
        super.onDestroy();
    }

    /**
     * The player gets the first chance. super.doOnBackPressed() runs only when videoPlayer is unbound or f()
     * returns false.
     */
    @Override
    protected void doOnBackPressed() {
        NiceVideoPlayer niceVideoPlayer = videoPlayer;
        if (niceVideoPlayer != null && niceVideoPlayer.f()) {
            videoPlayer.b();
            return;
        }
        super.doOnBackPressed();
    }
}
