/*
 * Lists the audio files found in the app's music folder and lets the user record new WAV files
 * with a press-and-hold button, rename or delete listed files, and open a file in TpActivity.
 * initView sets up the top bar, the list and each row's menu, then asks for storage access. A full
 * grant triggers loadRecordings, which refills recordings and the adapter from a load callback and
 * updates the empty view. toggleRecording picks its branch from the recording flag, which the
 * touch handler forces and the recorder callbacks later set. timerRunnable reads the same flag to
 * keep ticking the elapsed-time label. recordPath holds the latest recording started here and
 * selectedName the path last picked in the list, and each is handed to TpActivity.
 */
package com.cytavan.video.edit.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.MediaModel;
import com.quexin.pickmedialib.MediaUtils;
import com.cytavan.video.edit.App;
import com.cytavan.video.edit.R;
import com.cytavan.video.edit.ViewIds;
import com.cytavan.video.edit.base.BaseActivity;
import com.cytavan.video.edit.d.RecordingAdapter;
import com.cytavan.video.edit.util.FileUtils;
import com.cytavan.video.edit.view.EditDialog;
import com.yyx.beautifylib.utils.ToastUtils;

import permission.request.core.PermissionCallback;
import permission.request.core.PermissionRequest;
import com.qmuiteam.qmui.skin.QMUISkinManager;

import kotlin.TuplesKt;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AudioActivity extends BaseActivity {
    /**
     * Lazy map from view id to view, created and filled only by _$_findCachedViewById.
     */
    private HashMap viewCache;
    /**
     * Holds the full path of the row whose more button was tapped last; rename, delete and
     * onAdClosed all read it, and it stays null until a row is picked.
     */
    private String selectedName;
    /**
     * Starts true and changes only in the requestRecordPermissions callbacks; toggleRecording
     * shows a dialog instead of recording while it is false.
     */
    private boolean permissionGranted = true;

    private l.a.a.a.i_2 recordConfig;
    private l.a.a.a recorder;
    /**
     * Path of the latest recording started on this screen; null until the first press, and each
     * new start deletes the file it names before replacing it.
     */
    private String recordPath;
    /**
     * Shared by the touch handler, the recorder callbacks and timerRunnable; toggleRecording reads
     * it to choose between calling v and starting a new recording.
     */
    private boolean recording;
    private final Handler handler;
    /**
     * Uptime in milliseconds at the first timer tick of a recording; zero means unset, and the
     * timer resets it to zero once it sees recording false.
     */
    private long recordStartTime;
    private final Runnable timerRunnable;
    /**
     * Theme passed to create for the rename and delete dialogs.
     */
    private final int dialogStyle;
    private RecordingAdapter adapter;
    /**
     * Backs row positions for the more-button handler, so it must match what the adapter shows;
     * loadRecordings sets both from the same list.
     */
    private ArrayList<MediaModel> recordings;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).setTitle("音频");
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).addRightImageButton(R.mipmap.addcz_, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestRecordPermissions();
            }
        });

        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.rv);
        recyclerView.setAdapter(adapter);
        // Only storage access is asked for here; the list loads only on a full grant, and a denial
        // or partial grant puts a permission prompt in the empty view instead.
        PermissionRequest request = PermissionRequest.with(this);
        request.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
        request.request(new PermissionCallback() {
            @Override
            public void onDenied(List<String> list, boolean never) {
                showStoragePermissionPrompt();
            }

            @Override
            public void onGranted(List<String> list, boolean all) {
                if (all) {
                    loadRecordings();
                } else {
                    showStoragePermissionPrompt();
                }
            }
        });
        // Plain row taps do nothing; only the qib_more child view registered next opens the menu.
        adapter.setOnItemClickListener(NoOpItemChildClickListener.INSTANCE);
        adapter.addChildClickViewIds(R.id.qib_more);
        adapter.setOnItemChildClickListener(new com.chad.library.adapter.base.listener.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> itemAdapter, View view, int position) {
                // The position indexes recordings, which loadRecordings keeps in step with the
                // adapter's list.
                selectedName = getRecordings().get(position).getPath();
                new EditDialog(mContext, new EditDialog.OnClickBottomListener() {
                    @Override
                    public void oncmmClick() {
                        final com.qmuiteam.qmui.widget.dialog.QMUIDialog.EditTextDialogBuilder builder = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.EditTextDialogBuilder(mContext);
                        builder.setTitle("重命名");
                        builder.setSkinManager(QMUISkinManager.defaultInstance(mContext));
                        builder.setPlaceholder("在此输入新名称");
                        builder.setInputType(InputType.TYPE_CLASS_TEXT);
                        builder.addAction("取消", CancelDialogListener.INSTANCE);
                        builder.addAction("确定", new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int index) {
                                EditText editText = builder.getEditText();
                                CharSequence text = editText.getText();
                                // Null or empty input leaves the dialog open with a hint; only
                                // non-empty text renames the file, keeping its extension, and
                                // dismisses it.
                                if (text != null && text.length() > 0) {
                                    Toast.makeText(mContext, "新名称: " + text, Toast.LENGTH_SHORT).show();
                                    File chosen = new File(selectedName);
                                    String oldName = chosen.getName();
                                    // Keeps the old extension from its last dot: renaming
                                    // /music/record_1.wav to "memo" gives /music/memo.wav, and an
                                    // old name with no dot gets no extension.
                                    File renamed = new File(chosen.getParent(), text + (oldName.contains(".") ? oldName.substring(oldName.lastIndexOf('.')) : ""));
                                    // The media entries change only when the rename succeeds; the
                                    // list is reloaded and the dialog closed either way.
                                    if (chosen.renameTo(renamed)) {
                                        MediaUtils.removeMedia(mContext, selectedName);
                                        MediaUtils.refreshMedia(mContext, renamed.getPath());
                                    }
                                    loadRecordings();
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(mContext, "请填入新名称", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        builder.create(dialogStyle).show();
                    }

                    @Override
                    public void ondelClick() {
                        com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder builder = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(mContext);
                        builder.setTitle("删除");
                        builder.setMessage("确定要删除吗？");
                        builder.setSkinManager(QMUISkinManager.defaultInstance(mContext));
                        builder.addAction("取消", ConfirmDismissListener.INSTANCE);
                        builder.addAction(0, "删除", com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ACTION_PROP_NEGATIVE, new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(com.qmuiteam.qmui.widget.dialog.QMUIDialog dialog, int index) {
                                // The file is deleted before the reload, so the removed row drops
                                // out of the refreshed list.
                                FileUtils.deleteFile(selectedName);
                                Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                                loadRecordings();
                                dialog.dismiss();
                            }
                        });
                        builder.create(dialogStyle).show();
                    }

                    @Override
                    public void ontpClick() {
                        // Opening TpActivity for the chosen row happens in onAdClosed, which reads
                        // the selectedName set above.
                        showInterstitialAd();
                    }
                }).show();
            }
        });
        bindClickListeners();
        // The recorder and config are assigned at the end of initView, before any touch can reach
        // toggleRecording; this one config object is reused for every recording.
        recorder = l.a.a.a.j();
        recordConfig = new l.a.a.a.i_2(1, 22050, 16, 2);
        FrameLayout frameLayout = (FrameLayout) _$_findCachedViewById(ViewIds.bannerView);
        showBanner(frameLayout);
    }

    @SuppressLint("ClickableViewAccessibility")
    private final void bindClickListeners() {
        ((QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.closeRecordButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConstraintLayout recordPanel = (ConstraintLayout) _$_findCachedViewById(ViewIds.cl_ly);
                recordPanel.setVisibility(View.GONE);
                // Closing the record panel also reloads the list, so a finished recording shows
                // up.
                loadRecordings();
            }
        });
        ((QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.openRecordButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConstraintLayout recordPanel = (ConstraintLayout) _$_findCachedViewById(ViewIds.cl_ly);
                recordPanel.setVisibility(View.VISIBLE);
            }
        });
        // Pressing starts a recording, releasing stops it.
        ((QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.recordButton)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The flag is forced before toggleRecording picks its branch. Pressing sets false,
                // which takes the start path; releasing or a cancelled touch sets true, which takes
                // the other branch.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Without both permissions a press or release is ignored: the flag is left as
                    // it is and toggleRecording is not called.
                    if (!PermissionRequest.isGranted(mContext, "android.permission.MANAGE_EXTERNAL_STORAGE",
                            "android.permission.RECORD_AUDIO")) {
                        return false;
                    }
                    recording = false;
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (!PermissionRequest.isGranted(mContext, "android.permission.MANAGE_EXTERNAL_STORAGE",
                            "android.permission.RECORD_AUDIO")) {
                        return false;
                    }
                    recording = true;
                } else {
                    // Move and every other action only log and return, so they never reach
                    // toggleRecording.
                    Log.e("xxx", "移动");
                    return false;
                }
                toggleRecording();
                return false;
            }
        });
        ((QMUIAlphaImageButton) _$_findCachedViewById(ViewIds.castButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends recordPath, the latest recording made on this screen, not a list
                // selection; a null or empty path only shows a toast.
                CharSequence path = recordPath;
                if (path == null || path.length() == 0) {
                    ToastUtils.toast(mContext, "您还未录音");
                } else {
                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(AudioActivity.this, TpActivity.class,
                            new kotlin.Pair[]{TuplesKt.to("path", recordPath), TuplesKt.to("curitemtype", 3)});
                }
            }
        });
    }

    private final void loadRecordings() {
        // hideLoading is called only from onLoaded, so the indicator stays up until the load
        // listener fires.
        showLoading("");
        App context = App.getContext();
        MediaUtils.loadMedia(this, context.getMusicPath(), new MediaUtils.OnLoadListener() {
            @Override
            public void onLoaded(ArrayList<MediaModel> list) {
                // The list is replaced and pushed to the adapter before updateEmptyState, which
                // reads the adapter's item count.
                setRecordings(list);
                getAdapter().setList(getRecordings());
                updateEmptyState();
                hideLoading();
            }
        });
    }

    /**
     * Asks for storage and microphone together; only a full grant opens the record panel, while a
     * denial or partial grant sets permissionGranted false so toggleRecording shows its dialog.
     */
    private final void requestRecordPermissions() {
        PermissionRequest request = PermissionRequest.with(this);
        request.permission("android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        request.request(new PermissionCallback() {
            @Override
            public void onDenied(List<String> list, boolean never) {
                Toast.makeText(AudioActivity.this, "获取权限失败，录音无法使用！", Toast.LENGTH_SHORT).show();
                permissionGranted = false;
            }

            @Override
            public void onGranted(List<String> list, boolean all) {
                if (all) {
                    permissionGranted = true;
                    ConstraintLayout recordPanel = (ConstraintLayout) _$_findCachedViewById(ViewIds.cl_ly);
                    recordPanel.setVisibility(View.VISIBLE);
                } else {
                    permissionGranted = false;
                    Toast.makeText(AudioActivity.this, "获取权限失败，录音无法使用！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private final void updateEmptyState() {
        View view;
        int visibility;
        // The empty view shows only when the list is empty.
        if (adapter.getItemCount() > 0) {
            view = _$_findCachedViewById(ViewIds.empty);
            visibility = View.GONE;
        } else {
            view = _$_findCachedViewById(ViewIds.empty);
            visibility = View.VISIBLE;
        }
        view.setVisibility(visibility);
        ((QMUIEmptyView) _$_findCachedViewById(ViewIds.emptyView)).show();
    }

    private final void showStoragePermissionPrompt() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("未授予访问存储权限，无法访问本地");
        // The message embeds the activity title between the two fixed parts.
        stringBuilder.append(getTitle());
        stringBuilder.append("！");
        ((QMUIEmptyView) _$_findCachedViewById(ViewIds.emptyView)).show(false, stringBuilder.toString(), "", "去授权", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionRequest.startPermissionActivity(AudioActivity.this, "android.permission.MANAGE_EXTERNAL_STORAGE");
            }
        });
    }

    /**
     * A new callback is built for each recording, and its handlers read the recordPath field
     * rather than their arguments, so they act on whatever path is current when they run.
     */
    private final l.a.a.b_2 createRecorderCallback() {
        return new l.a.a.b_2() {
            @Override
            public void a(String message) {
                // a removes the media entry and the file at recordPath, then reports that saving
                // failed.
                MediaUtils.removeMedia(mContext, recordPath);
                FileUtils.deleteFile(recordPath);
                Toast.makeText(mContext, "录音保存失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void b(String path) {
                // b registers recordPath as media, shows the saved path and reloads the list.
                MediaUtils.addMedia(mContext, recordPath);
                Toast.makeText(mContext, "录音已保存！" + recordPath, Toast.LENGTH_SHORT).show();
                loadRecordings();
            }

            @Override
            public void c(short[] data, int length) {
                for (int i = 0; i < length; i += 60) {
                }
            }

            @Override
            public void f() {
                // f sets the flag and posts timerRunnable at once, which starts the once-a-second
                // chain.
                recording = true;
                handler.post(timerRunnable);
            }

            @Override
            public void g() {
                // g clears the flag, so the timer's next tick resets recordStartTime and stops
                // rescheduling.
                recording = false;
            }
        };
    }

    private final void toggleRecording() {
        l.a.a.a idealRecorder = this.recorder;
        // permissionGranted starts true, so recording works before any request has run as long as
        // the touch handler's isGranted check passes.
        if (this.permissionGranted) {
            if (this.recording) {
                // The flag is true on release, so this is the branch a release takes.
                idealRecorder.v();
            } else {
                CharSequence path = this.recordPath;
                boolean isEmpty = true;
                if (path != null) {
                    if (path.length() != 0) {
                        isEmpty = false;
                    }
                }
                // Discard the previous recording before starting a new one.
                if (!isEmpty) {
                    MediaUtils.removeMedia(this, this.recordPath);
                    FileUtils.deleteFile(this.recordPath);
                }

                App context = App.getContext();
                // A new file in the music folder named record_ plus FileUtils.getTimestamp() plus
                // .wav.
                this.recordPath = context.getMusicPath() + "/record_" + FileUtils.getTimestamp() + ".wav";

                // The recorder gets the path, the shared config, two numeric values and a fresh
                // callback, all before u is called last.
                idealRecorder.r(this.recordPath);
                idealRecorder.q(this.recordConfig);
                idealRecorder.p(Integer.MAX_VALUE);
                idealRecorder.t(200);
                idealRecorder.s(createRecorderCallback());
                idealRecorder.u();
            }
        } else {
            // Shown whenever permissionGranted is false; its only button dismisses it.
            com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder builder = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(this);
            builder.setMessage("您未授予相关权限，录音无法使用！");
            builder.addAction("确定", DismissDialogListener.INSTANCE);
            builder.show();
        }
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        // Passes selectedName, the path last picked from a row's more button, or null if no row
        // was picked yet.
        org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, TpActivity.class, new kotlin.Pair[]{TuplesKt.to("path", this.selectedName), TuplesKt.to("curitemtype", 3)});
    }

    /**
     * The first lookup for an id calls findViewById and caches the result; a null result is stored
     * too, but get returns null again, so such ids are looked up on every call.
     */
    public View _$_findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public final RecordingAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * setRecordings swaps the whole list, so a caller holding an older reference keeps the old
     * list.
     */
    public final ArrayList<MediaModel> getRecordings() {
        return this.recordings;
    }

    public final void setRecordings(ArrayList<MediaModel> arrayList) {
        this.recordings = arrayList;
    }

    public AudioActivity() {
        // Bound to the main looper, so timerRunnable and its label updates run on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
        // Updates the elapsed recording time once per full second.
        this.timerRunnable = new Runnable() {
            @Override
            @SuppressLint({"SetTextI18n"})
            public void run() {
                long uptime = SystemClock.uptimeMillis();
                // Aligns ticks to whole seconds of uptime: at uptime 12345 the next tick is 12000
                // + 1000 = 13000.
                long nextTime = (uptime - (uptime % 1000)) + 1000;
                if (recording) {
                    handler.postAtTime(this, nextTime);
                    // The first tick after a start sets the start to now, so the label begins at
                    // 00:00:00.
                    if (recordStartTime == 0) {
                        recordStartTime = uptime;
                    }
                    // Example: 3725 s gives delta_m 62, delta_h 1, delta_s 5, then delta_m 2,
                    // shown as 01:02:05.
                    long delta = (uptime - recordStartTime) / 1000;
                    long delta_m = delta / 60;
                    long delta_h = delta_m / 60;
                    long delta_s = delta % 60;
                    delta_m %= 60;

                    TextView textView = (TextView) _$_findCachedViewById(ViewIds.tv_lytime);
                    String format = String.format("%02d:%02d:%02d", new Object[]{Long.valueOf(delta_h), Long.valueOf(delta_m), Long.valueOf(delta_s)});
                    textView.setText(format);
                } else {
                    // Nothing is posted in this branch, so the chain ends, and the next recording
                    // counts from zero.
                    recordStartTime = 0;
                }
            }
        };
        this.dialogStyle = R.style.QMUI_Dialog;
        // The adapter and list are created here, before initView, so setAdapter and the position
        // lookups see non-null objects from the start.
        this.adapter = new RecordingAdapter(new ArrayList());
        this.recordings = new ArrayList();
    }
}
