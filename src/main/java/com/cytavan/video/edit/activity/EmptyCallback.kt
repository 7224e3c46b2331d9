/*
 * An item callback that ignores every event and completion. It is used where the result of a cast
 * action is not needed.
 */
package com.cytavan.video.edit.activity

import com.cytavan.lib.screening.callback.ItemCallback
import upnp.core.model.control.action.CastAction

class EmptyCallback : ItemCallback {
    override fun onItemEvent(item: CastAction<*>?, code: Int, msg: String?) {
    }

    override fun onItemDone(item: CastAction<*>) {
    }
}
