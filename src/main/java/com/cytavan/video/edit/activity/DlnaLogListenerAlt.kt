/*
 * Logs DLNA connect and disconnect events at debug level. TpActivity installs it as the log
 * listener when permissions are granted after a request.
 */
package com.cytavan.video.edit.activity

import android.util.Log
import com.cytavan.lib.screening.callback.DlnaStatusListener

class DlnaLogListenerAlt() : DlnaStatusListener {
    override fun onConnected() {
        Log.d("MainActivity.TAG", "DLNAManager ,onConnected")
    }

    override fun onDisconnected() {
        Log.d("MainActivity.TAG", "DLNAManager ,onDisconnected")
    }
}
