/*
 * Hears ScreenManager's media server start and stop, on the main thread.
 */
package com.cytavan.lib.screening.callback;

/**
 * Hears when the casting service (the local file server) comes up and goes down.
 */
public interface DlnaStatusListener {
    void onConnected();

    void onDisconnected();
}
