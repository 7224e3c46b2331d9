/*
 * Receives DlnaManager's action results: onItemDone when the code is 200, onItemEvent for any
 * other code.
 */
package com.cytavan.lib.screening.callback;

import upnp.core.model.control.action.CastAction;

/**
 * The outcome of one action sent to the device (on the main thread): done, or an event with the
 * error code and message.
 */
public interface ItemCallback {
    void onItemEvent(CastAction<?> action, int code, String msg);

    void onItemDone(CastAction<?> action);
}
