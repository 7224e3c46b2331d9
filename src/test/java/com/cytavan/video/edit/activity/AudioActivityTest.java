/*
 * Tests AudioActivity against App's music folder. open grants the given permissions, writes two
 * 64-byte files, a.wav and b.mp3, and builds the screen. The tests reach the list through the
 * adapter, the per-item actions through the more button and text lookups, and casting through the
 * next started intent, which must name TpActivity with the path and curitemtype 3. Recording is
 * fed by a ShadowAudioRecord source that returns a constant sample, so the saved WAV can be
 * checked field by field.
 */
package com.cytavan.video.edit.activity;

import static com.cytavan.video.edit.TestMedia.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytavan.video.edit.App;
import com.cytavan.video.edit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {
    /**
     * The all-files access permission: tests that grant it get the listing, and the test without
     * it gets the refusal text.
     */
    private static final String STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private static AudioActivity open(String... grants) throws Exception {
        shadowOf(App.getContext()).grantPermissions(grants);
        for (String name : new String[]{"a.wav", "b.mp3"}) Files.write(new File(App.getContext().getMusicPath(), name).toPath(), new byte[64]);
        AudioActivity activity = Robolectric.buildActivity(AudioActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The last shown view under root with the text (dialog actions come after titles). */
    private static View view(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // found.get throws when nothing matches, so a missing text fails the test right here; the
        // third test relies on exactly this to check that its message is shown.
        return found.get(found.size() - 1);
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void assertCast(AudioActivity activity, String path) {
        Intent cast = shadowOf(activity).getNextStartedActivity();
        assertEquals(TpActivity.class.getName(), cast.getComponent().getClassName());
        // Path and curitemtype are joined into one string so that a mismatch in either one shows
        // both in a single failure.
        assertEquals(path + " 3", cast.getStringExtra("path") + " " + cast.getIntExtra("curitemtype", 0));
    }

    @Test
    public void listsTheMusicFolderAndRecordsAWav() throws Exception {
        AudioActivity activity = open(STORAGE);
        await(() -> activity.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        activity.findViewById(R.id.top_bar_right_image).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED, filled in for every name the request held, so
        // the first tap on the top-bar icon ends refused.
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, -1);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        shadowOf(App.getContext()).grantPermissions("android.permission.RECORD_AUDIO"); // allowed at the second ask
        activity.findViewById(R.id.top_bar_right_image).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cl_ly).getVisibility());
        AtomicInteger reads = new AtomicInteger();
        // Each read fills the buffer with sample 1000, counts the call and parks for 5 ms, so the
        // recording thread runs at a bounded pace and its reads can be awaited.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) 1000);
                reads.incrementAndGet();
                LockSupport.parkNanos(5_000_000);
                return size;
            }
        });
        View record = activity.findViewById(R.id.recordButton);
        TextView time = activity.findViewById(R.id.tv_lytime);
        File previous = null;
        for (int take = 0; take < 2; take++) {
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            int start = reads.get();
            // Waits for at least three reads after this take began, so the recorder is running
            // before the clock is advanced.
            await(() -> reads.get() > start + 2);
            // Up to three one-second idles of the main looper move the timer label off 00:00:00;
            // one second of recording must then read 00:00:01.
            for (int i = 0; i < 3 && time.getText().toString().equals("00:00:00"); i++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("00:00:01", time.getText().toString());
            // the first take ends in a cancelled touch, as when the app goes to the background
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, take == 0 ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_UP, 0, 0, 0));
            // The toast starts with a fixed six-character prefix followed by the saved path, which
            // substring(6) below recovers.
            await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("录音已保存！"));
            await(() -> activity.getAdapter().getItemCount() == 3); // the new one replaces the last
            // The first take's file must be gone from the disk, not only from the list.
            if (previous != null) assertFalse(previous.exists());
            previous = new File(ShadowToast.getTextOfLatestToast().substring(6));
            ShadowToast.reset();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the timer's last tick
        }
        byte[] wav = Files.readAllBytes(previous.toPath());
        // The header fields are little-endian. The RIFF size at offset 4 must equal the file
        // length minus 8, and the data size at 40 must equal the length minus the 44 header bytes.
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // The fixed WAV offsets: RIFF at 0, WAVEfmt with its trailing space at 8, and data at 36,
        // which puts the samples at 44.
        assertEquals("RIFF WAVEfmt  data", new String(wav, 0, 4) + " " + new String(wav, 8, 8) + " " + new String(wav, 36, 4));
        // sizes, PCM, mono, 22050 Hz, 16 bits, the first sample
        assertEquals(Arrays.asList(wav.length - 8, 1, 1, 22050, 16, wav.length - 44, 1000),
                Arrays.asList(b.getInt(4), (int) b.getShort(20), (int) b.getShort(22), b.getInt(24), (int) b.getShort(34), b.getInt(40), (int) b.getShort(44)));
        activity.findViewById(R.id.castButton).performClick();
        assertCast(activity, previous.getPath());
    }

    private static void itemAction(AudioActivity activity, String action) {
        ShadowLooper.idleMainLooper();
        RecyclerView rv = activity.findViewById(R.id.rv);
        // Position 0 needs a bound view holder, hence the idle first; its more button opens the
        // dialog that holds the action texts.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.qib_more).performClick();
        view(dialog(), action).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editDialogRenamesCastsAndDeletes() throws Exception {
        AudioActivity activity = open(STORAGE);
        await(() -> activity.getAdapter().getItemCount() == 2);
        String old = activity.getRecordings().get(0).getPath();
        itemAction(activity, "重命名");
        Dialog rename = ShadowDialog.getLatestDialog();
        // Confirming with an empty name must only show a toast and leave the rename dialog open.
        view(dialog(), "确定").performClick();
        assertEquals("请填入新名称", ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        ((EditText) rename.findViewById(com.qmuiteam.qmui.R.id.qmui_dialog_edit_input)).setText("门铃-清晨");
        view(dialog(), "确定").performClick();
        assertEquals("新名称: 门铃-清晨", ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isShowing());
        // The renamed file keeps the old extension, taken from the last dot of the old path.
        String renamed = new File(App.getContext().getMusicPath(), "门铃-清晨" + old.substring(old.lastIndexOf('.'))).getPath();
        await(() -> activity.getRecordings().stream().anyMatch(item -> item.getPath().equals(renamed)));
        assertTrue(new File(renamed).exists() && !new File(old).exists());
        // The first entry is read again after the rename, and this path is the one cast and then
        // deleted.
        String first = activity.getRecordings().get(0).getPath();
        itemAction(activity, "投屏");
        assertCast(activity, first);
        itemAction(activity, "删除");
        view(dialog(), "删除").performClick();
        await(() -> activity.getAdapter().getItemCount() == 1);
        assertFalse(new File(first).exists());
    }

    @Test
    public void refusedStorageOffersToGrantAndCastNeedsARecording() throws Exception {
        // No grants, so the storage request made while the screen starts is the one read back
        // here.
        AudioActivity activity = open();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        view(root, "未授予访问存储权限，无法访问本地音频！");
        view(root, "去授权").performClick();
        // The grant button leads to the system page for all-files access.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        // Opening the recorder panel and casting with nothing recorded gives a toast instead of
        // starting an activity.
        activity.findViewById(R.id.openRecordButton).performClick();
        activity.findViewById(R.id.castButton).performClick();
        assertEquals("您还未录音", ShadowToast.getTextOfLatestToast());
    }
}
