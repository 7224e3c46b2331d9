/*
 * Screen that turns a chosen span of a video into a GIF. Once the VideoView is prepared, a range
 * seek bar covering the clip's duration in milliseconds writes its two ends as whole seconds into
 * cutStartSec and cutEndSec. The save button, through the base class, calls startProcess. That
 * method pauses playback, builds a command string from those seconds and hands it, with a play
 * callback, to c_2.c. The play button toggles playback and the base refresh timer together, and
 * the overridden refresh handler writes the current position into a label on every tick while
 * playing.
 */
package com.cytavan.video.edit.activity.function;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import b.c_2;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.MediaUtils;
import com.cytavan.video.edit.App;
import com.cytavan.video.edit.R;
import com.cytavan.video.edit.ViewIds;
import com.cytavan.video.edit.util.FileUtils;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class ToGifActivity extends BaseFunActivity {
    public static final Companion companion = new Companion(null);
    /**
     * Static shortcut, so Java callers need not go through the companion instance.
     */
    public static void startActivity(Context context, String videoPath, int actionType) { companion.startActivity(context, videoPath, actionType); }
    private HashMap viewCache;
    /**
     * Whole seconds taken from the range bar's left handle; stays 0 until onRangeChanged runs.
     */
    private int cutStartSec;
    /**
     * Whole seconds taken from the right handle; also 0 until the first range change.
     */
    private int cutEndSec;
    
    private final void initPreview() {
        ((QMUIAlphaImageButton) findCachedView(ViewIds.btn_play)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                VideoView video_view = (VideoView) findCachedView(ViewIds.video_view);
                // Pausing also calls resetScheduler(false), which swaps in an idle executor and so
                // stops the position ticks; resuming starts them again.
                if (video_view.isPlaying()) {
                    ((QMUIAlphaImageButton) findCachedView(ViewIds.btn_play)).setImageResource(R.mipmap.ic_play);
                    ((VideoView) findCachedView(ViewIds.video_view)).pause();
                    resetScheduler(false);
                } else {
                    ((QMUIAlphaImageButton) findCachedView(ViewIds.btn_play)).setImageResource(R.mipmap.ic_pause);
                    ((VideoView) findCachedView(ViewIds.video_view)).start();
                    startRefreshTimer();
                }
            }
        });
        // A Ref holder lets the anonymous listener flip the flag, since a captured local must be
        // effectively final.
        Ref.BooleanRef hasPrepared = new Ref.BooleanRef();
        hasPrepared.element = false;

        ((VideoView) findCachedView(ViewIds.video_view)).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer it) {
                //使用标识变量防止多次调用
                if (hasPrepared.element) return;
                //播放时间
                TextView tv_time2 = (TextView) findCachedView(ViewIds.tv_time2);
                // getDuration is in milliseconds, the same unit used for the range bar below.
                tv_time2.setText(MediaUtils.formatTime((long)(it.getDuration())));
                //开始播放
                ((VideoView) findCachedView(ViewIds.video_view)).start();
                //开始计时，用来更新视频播放时间
                startRefreshTimer();

                //裁剪范围
                ((RangeSeekBar) findCachedView(ViewIds.sb_range_time)).setOnRangeChangedListener(new OnRangeChangedListener() {
                    @Override
                    public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                        RangeSeekBar sb_range_time = (RangeSeekBar) findCachedView(ViewIds.sb_range_time);
                        sb_range_time.getLeftSeekBar().setIndicatorText(MediaUtils.formatTime((long)leftValue));
                        RangeSeekBar sb_range_time1 = (RangeSeekBar) findCachedView(ViewIds.sb_range_time);
                        sb_range_time1.getRightSeekBar().setIndicatorText(MediaUtils.formatTime((long)rightValue));

                        // Handle values are milliseconds and the division truncates, so a left
                        // handle at 2500 ms gives a cut start of 2 s.
                        ToGifActivity.setCutStart(ToGifActivity.this, (int)(leftValue / 1000));
                        ToGifActivity.setCutEnd(ToGifActivity.this, (int)(rightValue / 1000));
                        TextView tv_video_cutter_time = (TextView) findCachedView(ViewIds.tv_video_cutter_time);
                        tv_video_cutter_time.setText(MediaUtils.formatDuration("裁剪时长：", (long)rightValue, (long)leftValue));
                    }

                    @Override
                    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                    }

                    @Override
                    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                    }
                });
                ((RangeSeekBar) findCachedView(ViewIds.sb_range_time)).setRange(0.0F, (float)it.getDuration(), 1000.0F);
                ((RangeSeekBar) findCachedView(ViewIds.sb_range_time)).setProgress(0.0F, (float)it.getDuration());

                // Set last, so the full setup runs only on the first prepared event.
                hasPrepared.element = true;
            }
        });

        // The listeners are installed before setupVideoView sets the path and starts playback, so
        // the prepared event reaches the listener above.
        VideoView video_view = (VideoView) findCachedView(ViewIds.video_view);
        setupVideoView(video_view, videoPath);
    }

    @Override
    protected Handler createRefreshHandler() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                VideoView video_view = (VideoView) findCachedView(ViewIds.video_view);
                // Updates only while playing, so a paused video keeps its last shown time.
                if (video_view.isPlaying()) {
                    TextView tv_time1 = (TextView) findCachedView(ViewIds.tv_time1);
                    VideoView video_view1 = (VideoView) findCachedView(ViewIds.video_view);
                    tv_time1.setText(MediaUtils.formatTime((long)(video_view1.getCurrentPosition())));
                }
            }
        };
    }

    
    /**
     * Creates the map lazily and keys views by id. A null from findViewById is stored, but get
     * then returns null, so the lookup simply repeats next time.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View cachedView = (View)viewCache.get(id);
        if (cachedView == null) {
            cachedView = this.findViewById(id);
            viewCache.put(id, cachedView);
        }

        return cachedView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fun_to_gif;
    }

    @Override
    protected void initContent() {
        // initTopBar also sets actionType, which the play callback created in startProcess reads
        // on success.
        this.initTopBar((QMUITopBarLayout) findCachedView(ViewIds.topbar), "视频转GIF");
        if (this.checkVideoPath()) {
            this.initPreview();
            this.initBanner((FrameLayout) findCachedView(ViewIds.banner));
        }
    }

    @Override
    protected void startProcess() {
        //停止VideoView播放
        VideoView video_view = (VideoView) findCachedView(ViewIds.video_view);
        // Pausing through the play button's own click handler keeps the icon and the refresh timer
        // in step with the video.
        if(video_view.isPlaying()) {
            ((QMUIAlphaImageButton) findCachedView(ViewIds.btn_play)).performClick();
        }
        showLoading("");

        App app = App.getContext();

        // Output goes under the app's pictures path with a generated name and a .gif extension.
        String filePath = app.getPicturesPath() + "/" + FileUtils.createFileName() + ".gif";
        // With cutStartSec 3 and cutEndSec 8, the string reads "-ss 3 -i <videoPath> -t 5 …": -t
        // receives the span length, not the end second.
        String cmd = "-ss " + this.cutStartSec + " -i " + this.videoPath + " -t " + (this.cutEndSec - this.cutStartSec)
                    + " -f gif -b 2000k -r 10 -vf scale=320:-1 " + filePath;

        // Uses the play callback. On success, the player opens unless actionType is 1, and the
        // activity then finishes.
        c_2.c(cmd,0L, createPlayCallback(filePath));
    }

    @Override
    protected void onPause() {
        VideoView video_view = (VideoView) findCachedView(ViewIds.video_view);
        // Leaving the foreground pauses through the same toggle, so the icon and the timer stay
        // consistent.
        if(video_view.isPlaying()) {
            ((QMUIAlphaImageButton) findCachedView(ViewIds.btn_play)).performClick();
        }
        super.onPause();
    }

    /**
     * Static setters let the anonymous range listener write these private fields.
     */
    public static final void setCutEnd(ToGifActivity activity, int value) {
        activity.cutEndSec = value;
    }

    public static final void setCutStart(ToGifActivity activity, int value) {
        activity.cutStartSec = value;
    }


    public static final class Companion {

        private Companion() {
        }

        
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The extras "videoPath" and "type" match the keys read by checkVideoPath and initTopBar;
         * a null context does nothing.
         */
        public final void startActivity(Context context, String videoPath, int actionType) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, ToGifActivity.class, new Pair[] {TuplesKt.to("videoPath", videoPath), TuplesKt.to("type", Integer.valueOf(actionType))});
            }
        }
    }
}
