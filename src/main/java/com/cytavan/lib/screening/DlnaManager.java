/*
 * Sends UPnP AVTransport and RenderingControl actions to one connected renderer and watches a
 * running cast. Every public call only queues work on a single daemon thread, so actions reach the
 * device one at a time in call order. Each result goes back to the main thread through
 * ScreenManager.post. connect must succeed first, because it stores the session that invoke reads
 * the control URLs from. cast shares the file through ScreenManager's media server, sends
 * SetAVTransportURI and then Play, and starts a one-second poll; a Stop, the device stopping or
 * the device going silent ends it through finish and the close callback.
 */
package com.cytavan.lib.screening;

import android.content.Context;

import com.cytavan.lib.screening.callback.ItemCallback;
import com.cytavan.lib.screening.callback.ScreenSessionListener;
import com.cytavan.lib.screening.model.ScreenParams;
import com.cytavan.lib.screening.model.ScreenSession;

import java.io.File;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import upnp.core.model.control.action.CastAction;

import static upnp.core.model.control.action.CastAction.escape;

/**
 * Drives one media renderer: connect, cast a local file, pause, resume, stop, volume. Actions run
 * in order on a worker thread; their outcome comes back on the main thread.
 */
public class DlnaManager {
    /** The status onStatusChanged reports once the device answers its AVTransport service. */
    public static final int CONNECTED = 100000;
    /**
     * The connect and read limit for each action; ScreenManager also uses it when it fetches
     * device descriptions.
     */
    static final int timeoutMillis = 5000;
    private static final int POLL_MILLIS = 1000;
    /**
     * Indexed by the clamped item type in cast: 1 gives photo, 2 video, 3 music track, and
     * anything else the plain object.item.
     */
    private static final String[] ITEM_CLASSES = {"object.item", "object.item.imageItem.photo",
            "object.item.videoItem", "object.item.audioItem.musicTrack"};

    /**
     * One thread runs both the queued actions and the scheduled poll, so they never overlap and
     * the poll field needs no lock.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "screening-control");
        t.setDaemon(true);
        return t;
    });
    private volatile ScreenSessionListener listener;
    private volatile ItemCallback closeCallback;
    private volatile ScreenSession session;
    /**
     * Set and cleared only on the worker thread, in cast and finish; null means no cast is being
     * watched.
     */
    private ScheduledFuture<?> poll;

    public DlnaManager(Context context) {
    }

    public void setListener(ScreenSessionListener listener) {
        this.listener = listener;
    }

    /** Hears when the cast ends: stopped here or on the TV (done), or failed or lost (event). */
    public void setCloseCallback(ItemCallback callback) {
        closeCallback = callback;
    }

    /**
     * Asks the device for its transport state: onStatusChanged(session, CONNECTED) if it answers,
     * else onRegionChanged(session, error code, port of its control URL).
     */
    public void connect(ScreenSession device) {
        // session is written on the worker before the post, so actions queued later on the same
        // thread already see it.
        worker.execute(() -> {
            CastAction<ScreenSession> action = action(ScreenManager.AV_TRANSPORT, "GetTransportInfo", device);
            boolean ok = action.invoke(device.getAvTransportUrl(), timeoutMillis);
            if (ok) session = device;
            ScreenManager.post(() -> {
                ScreenSessionListener l = listener;
                if (l == null) return;
                if (ok) {
                    l.onStatusChanged(device, CONNECTED);
                } else {
                    int port = -1;
                    try {
                        port = new URL(device.getAvTransportUrl()).getPort();
                    } catch (Exception ignored) {
                    }
                    l.onRegionChanged(device, action.getCode(), port);
                }
            });
        });
    }

    /** Serves the file and has the device play it; a failure goes to the close callback. */
    public void cast(ScreenParams params) {
        worker.execute(() -> {
            // Ends a cast that is still being watched without telling the close callback, so only
            // the new cast's end is reported.
            finish(null);
            CastAction<ScreenParams> set = action(ScreenManager.AV_TRANSPORT, "SetAVTransportURI", params);
            try {
                String url = "", meta = "";
                if (params.path != null) {
                    // Needs a connected session. If sharing or building the metadata throws, the
                    // error is only logged and set goes out without the URI arguments. With a null
                    // path, both arguments are sent empty.
                    url = ScreenManager.instance.server().share(new File(params.path), session.getAvTransportUrl());
                    // Out-of-range types fall back to 0: itemType 2 gives object.item.videoItem,
                    // while 0 or 7 gives object.item.
                    int type = params.itemType >= 1 && params.itemType <= 3 ? params.itemType : 0;
                    meta = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                            + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"" + escape(String.valueOf(params.thumbnail))
                            + "\" parentID=\"0\" restricted=\"1\"><dc:title>" + escape(new File(params.path).getName()) + "</dc:title><upnp:class>"
                            + ITEM_CLASSES[type] + "</upnp:class><res protocolInfo=\"http-get:*:" + MediaServer.mimeType(params.path, type)
                            + ":*\">" + escape(url) + "</res></item></DIDL-Lite>";
                }
                set.arg("CurrentURI", url).arg("CurrentURIMetaData", meta);
            } catch (Exception e) {
                ScreenManager.log("cast: " + e);
            }
            // Play is sent only after the URI is accepted; either failure reaches the close
            // callback, not a per-call callback.
            if (!invoke(set)) {
                reportClose(set);
                return;
            }
            CastAction<ScreenParams> play = action(ScreenManager.AV_TRANSPORT, "Play", params).arg("Speed", 1);
            if (!invoke(play)) {
                reportClose(play);
                return;
            }
            // The fixed delay counts from the end of each poll, so a poll that waits out the 5 s
            // timeout never overlaps the next one.
            poll = worker.scheduleWithFixedDelay(this::poll, POLL_MILLIS, POLL_MILLIS, TimeUnit.MILLISECONDS);
        });
    }

    public void pause(ItemCallback callback) {
        send(action(ScreenManager.AV_TRANSPORT, "Pause", null), callback);
    }

    public void resume(ItemCallback callback) {
        send(action(ScreenManager.AV_TRANSPORT, "Play", null).arg("Speed", 1), callback);
    }

    /** Stops playback; on success the close callback hears it too. */
    public void stop(ItemCallback callback) {
        send(action(ScreenManager.AV_TRANSPORT, "Stop", null), callback);
    }

    public void setVolume(int volume, ItemCallback callback) {
        // The volume is both the action's item and its DesiredVolume argument, and it goes to the
        // RenderingControl URL.
        send(action(ScreenManager.RENDERING_CONTROL, "SetVolume", volume).arg("Channel", "Master").arg("DesiredVolume", volume), callback);
    }

    /** Stops the worker and the file server. */
    public void release() {
        // Queued actions that have not started are dropped and the poll stops; after this the
        // executor rejects further calls.
        worker.shutdownNow();
        ScreenManager.instance.stopServer();
    }

    private static <T> CastAction<T> action(String service, String name, T item) {
        return new CastAction<>(service, name, item).arg("InstanceID", 0);
    }

    private void send(CastAction<?> action, ItemCallback callback) {
        worker.execute(() -> {
            // finish runs before report, so on a successful Stop the close callback is posted
            // ahead of the caller's callback.
            if (invoke(action) && action.getName().equals("Stop")) finish(action);
            report(callback, action);
        });
    }

    private boolean invoke(CastAction<?> action) {
        ScreenSession s = session;
        // Without a connected session the URL is null; RenderingControl actions use that service's
        // URL, and all others use the AVTransport URL.
        String url = s == null ? null : action.getServiceType().equals(ScreenManager.RENDERING_CONTROL) ? s.getRenderingControlUrl() : s.getAvTransportUrl();
        return action.invoke(url, timeoutMillis);
    }

    /** While casting: the TV stopping on its own, or no longer answering, ends the cast. */
    private void poll() {
        CastAction<Object> info = action(ScreenManager.AV_TRANSPORT, "GetTransportInfo", null);
        boolean ok = invoke(info);
        String state = info.getOutput("CurrentTransportState");
        // Any other state, such as PLAYING or PAUSED_PLAYBACK, keeps the poll going.
        if (!ok || "STOPPED".equals(state) || "NO_MEDIA_PRESENT".equals(state)) finish(info);
    }

    /** Ends the running cast (if any) and tells the close callback how (null: quietly). */
    private void finish(CastAction<?> action) {
        // Returns early when nothing is watched, so a cast's end is reported at most once, even if
        // both Stop and the poll see it.
        if (poll == null) return;
        poll.cancel(false);
        poll = null;
        if (action != null) reportClose(action);
    }

    private static void report(ItemCallback callback, CastAction<?> action) {
        ScreenManager.post(() -> deliver(callback, action));
    }

    /** The close callback is read on the main thread: it may be set just after cast(). */
    private void reportClose(CastAction<?> action) {
        ScreenManager.post(() -> deliver(closeCallback, action));
    }

    private static void deliver(ItemCallback callback, CastAction<?> action) {
        if (callback == null) return;
        // Code 200 counts as done; any other code goes to onItemEvent together with the action's
        // code and message.
        if (action.getCode() == 200) callback.onItemDone(action);
        else callback.onItemEvent(action, action.getCode(), action.getMessage());
    }
}
