/*
 * Receives ScreenManager's search results: one list per newly described renderer, or one empty
 * list.
 */
package com.cytavan.lib.screening.callback;

import com.cytavan.lib.screening.model.ScreenSession;

import java.util.List;

/**
 * Hears the media renderers a search found (on the main thread).
 */
public abstract class DeviceListCallback {
    public abstract void onDeviceListChanged(List<ScreenSession> deviceInfoList);
}
