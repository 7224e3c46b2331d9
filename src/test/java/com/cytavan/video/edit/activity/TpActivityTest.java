/*
 * Checks casting from TpActivity and the DlnaManager underneath it against a TvStandIn started for
 * each test, which answers discovery and records what it was asked to do. findTv() points
 * ScreenManager's discovery at that server, waits for init and for a device list, and returns the
 * first device found. The tests then drive connect, pause, resume, volume and stop by buttons or
 * by calling the manager directly, and poll the server's recorded state. They also check the error
 * paths: refused permissions, a pause with nothing playing, and a server that has stopped.
 */
package com.cytavan.video.edit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.cytavan.lib.screening.DlnaManager;
import com.cytavan.lib.screening.ScreenManager;
import com.cytavan.lib.screening.callback.DeviceListCallback;
import com.cytavan.lib.screening.callback.InitCallback;
import com.cytavan.lib.screening.callback.ItemCallback;
import com.cytavan.lib.screening.callback.ScreenSessionListener;
import com.cytavan.lib.screening.model.ScreenSession;
import com.cytavan.video.edit.App;
import com.cytavan.video.edit.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import standin.tv.TvStandIn;
import upnp.core.model.control.action.CastAction;

@RunWith(RobolectricTestRunner.class)
public class TpActivityTest {
    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * Each test that calls findTv() starts a new server; switchOff() stops it even after a failed
     * assert, so no server outlives its test.
     */
    private TvStandIn tv;

    @After
    public void switchOff() {
        if (tv != null) tv.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Fails after 15 s. Each round runs the main looper, because the manager's callbacks are
        // delivered there.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Starts the stand-in, points discovery at it, inits and searches as the cast tab does. */
    private ScreenSession findTv() throws Exception {
        tv = TvStandIn.start("客厅电视", 0);
        ScreenManager manager = ScreenManager.getInstance();
        manager.setDiscoveryTarget(tv.discoveryTarget());
        List<List<ScreenSession>> found = new ArrayList<>();
        DeviceListCallback listener = new DeviceListCallback() {
            @Override
            public void onDeviceListChanged(List<ScreenSession> list) {
                found.add(list);
            }
        };
        // An array, because the anonymous callback can only write to an effectively final local.
        boolean[] ready = {false};
        manager.init(app, new InitCallback() {
            public void onSuccess() {
                ready[0] = true;
            }

            public void onFailure() {
            }
        });
        manager.addDeviceListListener(listener);
        manager.startSearch();
        // Both init success and at least one device list are needed before the found device can be
        // used.
        await(() -> ready[0] && !found.isEmpty());
        manager.removeDeviceListListener(listener);
        assertEquals("客厅电视", found.get(0).get(0).getName());
        return found.get(0).get(0);
    }

    private static void tap(TpActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void castsVideoAndControlsTheTv() throws Exception {
        app.setScreenSession(findTv());
        Shadows.shadowOf(app).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        // 200,000 random bytes from seed 7 under an mp4 name; the cast only passes the file along,
        // so it need not be a playable video.
        byte[] bytes = new byte[200_000];
        new Random(7).nextBytes(bytes);
        File video = new File(app.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), bytes);
        Intent intent = new Intent(app, TpActivity.class).putExtra("path", video.getPath()).putExtra("curitemtype", 2);
        TpActivity activity = Robolectric.buildActivity(TpActivity.class, intent).setup().get();

        // The first tap connects and casts the file.
        tap(activity, R.id.btn_cnn);
        await(() -> tv.fetched() != null && tv.volume() == 30);
        assertArrayEquals(bytes, tv.fetched());
        assertEquals("PLAYING", tv.state());
        assertTrue(tv.uri(), tv.uri().startsWith("http://127.0.0.1:"));
        tap(activity, R.id.btn_pause);
        await(() -> tv.state().equals("PAUSED_PLAYBACK"));
        // qibzt resumes, qibylj raises the volume by 1 and yljian lowers it by 1.
        tap(activity, R.id.qibzt);
        await(() -> tv.state().equals("PLAYING"));
        tap(activity, R.id.qibylj);
        await(() -> tv.volume() == 31);
        tap(activity, R.id.yljian);
        await(() -> tv.volume() == 30);
        // A second tap on the same button stops the cast.
        tap(activity, R.id.btn_cnn);
        await(() -> tv.state().equals("STOPPED"));
        // Waits until the activity itself has seen the stop, so the next tap connects instead of
        // stopping again.
        await(() -> !(Boolean) org.robolectric.util.ReflectionHelpers.getField(activity, "isConnected")); // the stop is heard
        tap(activity, R.id.btn_cnn); // connects again
        await(() -> tv.state().equals("PLAYING"));
    }

    @Test
    public void imageHidesPlaybackControlsAndRefusedPermissionsCastNothing() {
        Intent intent = new Intent(app, TpActivity.class).putExtra("path", "/sdcard/a.png").putExtra("curitemtype", 1);
        TpActivity activity = Robolectric.buildActivity(TpActivity.class, intent).setup().get();
        // For curitemtype 1, the picture at a.png, the resume control is hidden while btn_pause
        // stays visible.
        assertEquals(View.GONE, activity.findViewById(R.id.qibzt).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_pause).getVisibility());
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(activity).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        // -1 is PackageManager.PERMISSION_DENIED, so every requested permission is refused.
        java.util.Arrays.fill(refused, -1);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        tap(activity, R.id.btn_cnn);
        assertEquals("获取权限失败，无法投屏！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusalsAndSilenceReachTheCallbacks() throws Exception {
        ScreenSession device = findTv();
        DlnaManager manager = new DlnaManager(app);
        // status[0] holds the last status code and status[1] the last region code.
        int[] status = {0, 0};
        manager.setListener(new ScreenSessionListener() {
            public void onStatusChanged(ScreenSession session, int code) {
                status[0] = code;
            }

            public void onRegionChanged(ScreenSession session, int code, int port) {
                status[1] = code;
            }
        });
        List<Integer> codes = new ArrayList<>();
        // onItemDone adds 200 itself, so a success is recorded as 200 alongside the error codes.
        ItemCallback callback = new ItemCallback() {
            public void onItemEvent(CastAction<?> action, int code, String msg) {
                codes.add(code);
            }

            public void onItemDone(CastAction<?> action) {
                codes.add(200);
            }
        };
        manager.connect(device);
        manager.pause(callback); // nothing cast yet: the TV refuses (UPnP 701)
        manager.setVolume(40, callback);
        // The pause is refused with 701 and the volume change succeeds, in that order.
        await(() -> codes.size() == 2);
        assertEquals(DlnaManager.CONNECTED, status[0]);
        assertEquals("[701, 200]", codes.toString());
        // With the server stopped, connecting again and resuming must fail with -1 on both the
        // item callback and the region callback.
        tv.stop();
        manager.connect(device);
        manager.resume(callback);
        await(() -> codes.size() == 3 && status[1] != 0);
        assertEquals(-1, status[1]);
        assertEquals(-1, (int) codes.get(2));
        manager.release();
    }
}
