/*
 * Receives whether ScreenManager could start its media server, on the main thread.
 */
package com.cytavan.lib.screening.callback;

/**
 * The outcome of ScreenManager.init (on the main thread).
 */
public interface InitCallback {
    void onSuccess();

    void onFailure();
}
