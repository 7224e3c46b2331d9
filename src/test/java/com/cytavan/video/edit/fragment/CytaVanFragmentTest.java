/*
 * Tests the screen-casting tab: finding a TV, connecting to it, and opening the editor on one of
 * the device's videos. `open` starts a `TvStandIn` server and points `ScreenManager`'s discovery
 * at it. It also registers `Videos` under the media store authority so the tab's video query
 * returns one generated clip, then adds `CytaVanFragment` to a bare activity. Tapping the `qib_lb`
 * button searches when no device is chosen and connects once one is ticked. The app's screen
 * session records the outcome. `switchOff` stops the server after each test, so a test that fails
 * midway does not leave it running.
 */
package com.cytavan.video.edit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cytavan.lib.screening.ScreenManager;
import com.cytavan.video.edit.App;
import com.cytavan.video.edit.MainActivity;
import com.cytavan.video.edit.R;
import com.cytavan.video.edit.TestMedia;
import com.cytavan.video.edit.activity.AudioActivity;
import com.cytavan.video.edit.activity.EditvedioActivity;
import com.cytavan.video.edit.activity.SelectpuzzleActivity;
import com.cytavan.video.edit.activity.WebActivity;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.quexin.pickmedialib.MediaModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.tv.TvStandIn;

@RunWith(RobolectricTestRunner.class)
public class CytaVanFragmentTest {
    /**
     * The three permissions the casting tab asks for together. The refusal test answers all three
     * as denied in this same order.
     */
    private static final String[] NEEDED = {Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Static because Robolectric creates the provider itself, so `Videos` cannot reach the test
     * instance and reads the path from here.
     */
    private static String videoPath;
    private final App app = (App) RuntimeEnvironment.getApplication();
    private TvStandIn tv;
    private FragmentActivity host;
    private View root;

    /** The device's media index, holding the one video the test made. */
    public static class Videos extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the query asks, the cursor has only the `DATA` column and one row: the clip
            // `open` wrote.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{videoPath});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @After
    public void switchOff() {
        if (tv != null) tv.stop();
    }

    private void open() throws Exception {
        tv = TvStandIn.start("客厅电视", 0);
        // Discovery is set on the shared `ScreenManager` singleton before the fragment is created,
        // so its search finds only this server.
        ScreenManager.getInstance().setDiscoveryTarget(tv.discoveryTarget());
        videoPath = TestMedia.video("testsrc=size=64x48:rate=10", 1);
        // The provider must be registered before the fragment starts, because with permissions
        // already held the fragment lists videos as soon as it opens.
        Robolectric.setupContentProvider(Videos.class, MediaStore.AUTHORITY);
        host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CytaVanFragment()).commitNow();
        // The lists and status views are reached from the root view, with `qib_lb` as the entry
        // point into it.
        root = host.findViewById(R.id.qib_lb).getRootView();
    }

    private RecyclerView list(int id) {
        return root.findViewById(id);
    }

    /** 搜索 / 连接 with no device chosen: asks, then searches and lists the device's videos. */
    private void search() throws Exception {
        root.findViewById(R.id.qib_lb).performClick();
        // Both lists are filled off the main thread. The test waits until the device list and the
        // video list each report one item.
        TestMedia.await(() -> list(R.id.rv).getAdapter().getItemCount() == 1
                && list(R.id.videoList).getAdapter() != null && list(R.id.videoList).getAdapter().getItemCount() == 1);
        root.findViewById(R.id.bg2).performClick();
        // Item counts alone do not mean views exist. After tapping `bg2`, each list must have laid
        // out one child before any child can be clicked.
        TestMedia.await(() -> list(R.id.rv).getChildCount() == 1 && list(R.id.videoList).getChildCount() == 1);
    }

    @Test
    public void connectsTheTvThenOpensTheEditorOnAVideo() throws Exception {
        shadowOf(app).grantPermissions(NEEDED);
        open();
        // permissions already held: the device's videos list without 搜索
        TestMedia.await(() -> list(R.id.videoList).getAdapter() != null && list(R.id.videoList).getAdapter().getItemCount() == 1);
        search();
        assertEquals("当前网络：未知", ((TextView) root.findViewById(R.id.tv_wangluo)).getText().toString());

        list(R.id.videoList).getChildAt(0).performClick();
        // A video tapped before any device is connected gives a toast and opens nothing.
        assertEquals("请先连接设备", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The device row's tick is hidden until the row is tapped. Once it shows, the next tap on
        // `qib_lb` connects instead of searching again.
        assertEquals(View.INVISIBLE, list(R.id.rv).getChildAt(0).findViewById(R.id.iv_check).getVisibility());
        list(R.id.rv).getChildAt(0).performClick();
        TestMedia.await(() -> list(R.id.rv).getChildAt(0).findViewById(R.id.iv_check).getVisibility() == View.VISIBLE);
        root.findViewById(R.id.qib_lb).performClick();
        TestMedia.await(() -> app.getScreenSession() != null);
        // The session carries the name the server was started with.
        assertEquals("客厅电视", app.getScreenSession().getName());
        assertEquals("当前状态：已连接", ((TextView) root.findViewById(R.id.tv_state)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.cl_ly).getVisibility());

        // The same video row that was refused earlier now opens the editor, carrying the clip path
        // inside a `MediaModel` extra.
        list(R.id.videoList).getChildAt(0).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(EditvedioActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(videoPath, ((MediaModel) editor.getParcelableExtra("MediaModel")).getPath());
    }

    @Test
    public void silentTvAndRefusedPermissionsAreTold() throws Exception {
        shadowOf(app).grantPermissions(NEEDED);
        open();
        search();
        // The server is found first and then stopped, so connecting to it fails. The failure toast
        // shows and no session is stored.
        tv.stop();
        list(R.id.rv).getChildAt(0).performClick();
        root.findViewById(R.id.qib_lb).performClick();
        TestMedia.await(() -> "连接设备失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(app.getScreenSession());

        shadowOf(app).denyPermissions(NEEDED);
        // A fresh host is needed after `denyPermissions`, so this fragment starts without the
        // grants and has to ask for them.
        FragmentActivity refused = Robolectric.setupActivity(FragmentActivity.class);
        refused.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CytaVanFragment()).commitNow();
        refused.findViewById(R.id.qib_lb).performClick();
        TestMedia.await(() -> shadowOf(refused).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
        // One denied result per requested permission, matching the three in `NEEDED`.
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TestMedia.await(() -> "相关权限未赋予，请到设置界面打开相关权限".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void toolsListOpensTheAudioPuzzleAndWebScreens() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        QMUIViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        RecyclerView tools = main.findViewById(R.id.toosList);
        TestMedia.await(() -> tools.getChildCount() == 5);
        // Indexed by list position. Position 1 has no screen because tapping it switches the pager
        // back to page 0 instead of starting an activity.
        Class<?>[] opened = {WebActivity.class, null, AudioActivity.class, SelectpuzzleActivity.class};
        for (int i : new int[]{0, 2, 3}) {
            tools.getChildAt(i).performClick();
            // Each click starts one activity, and `getNextStartedActivity` takes it off the queue,
            // so each pass of the loop sees only its own.
            assertEquals(opened[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        tools.getChildAt(1).performClick();
        assertEquals(0, pager.getCurrentItem());
    }
}
