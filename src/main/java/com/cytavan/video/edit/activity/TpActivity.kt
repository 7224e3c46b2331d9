/*
 * A screen-casting screen: it reads a media path and item type from the launching intent, builds a
 * DlnaManager once storage and audio permissions are granted, and lets buttons connect, stop,
 * pause, resume and step the volume. Connecting is asynchronous: connect only starts it, and
 * onStatusChanged, which receives this activity as the manager's listener, stores the session and
 * calls startCasting once the status is CONNECTED. The isConnected flag gates every playback
 * button; the connect button and some item callbacks set it, and the close callback installed by
 * startCasting clears it through onCastStopped. The manager and the device-list listener are
 * released in onDestroy.
 */
package com.cytavan.video.edit.activity

import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.cytavan.lib.screening.DlnaManager
import com.cytavan.lib.screening.ScreenManager
import com.cytavan.lib.screening.callback.DeviceListCallback
import com.cytavan.lib.screening.callback.DlnaStatusListener
import com.cytavan.lib.screening.callback.ItemCallback
import com.cytavan.lib.screening.callback.ScreenSessionListener
import com.cytavan.lib.screening.model.ScreenParams
import com.cytavan.lib.screening.model.ScreenSession
import com.cytavan.video.edit.App
import com.cytavan.video.edit.R
import com.cytavan.video.edit.base.BaseActivity
import permission.request.core.PermissionCallback
import permission.request.core.PermissionRequest
import upnp.core.model.control.action.CastAction

class TpActivity : BaseActivity(), ScreenSessionListener {
    /**
     * Null until initDlnaManager runs. The playback buttons reach it only after isConnected is
     * true, and the connect button sets that flag only when the manager is non-null.
     */
    private var dlnaManager: DlnaManager? = null
    /**
     * Target device session: read from App at start and replaced in onStatusChanged; connect needs
     * it to be non-null.
     */
    private var deviceInfo: ScreenSession? = null
    private var mediaPath: String? = null
    /**
     * Item type from the intent: 1, 2 and 3 select the image, video and audio layouts below, and 0
     * (the default) hits the else branch.
     */
    private var curItemType = 0
    private var isConnected = false
    /**
     * Volume sent to the device, kept in 0..100 by the step buttons. startCasting pushes it right
     * after each cast, so a first cast starts at 30 unless it was stepped.
     */
    private var volume = 30
    private var deviceListListener: DeviceListCallback? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_tp
    }

    override fun initView() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("投屏")
        setContainer(findViewById<FrameLayout>(R.id.container))
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
            .setOnClickListener(View.OnClickListener { finish() })
        deviceInfo = App.getContext().getScreenSession()
        //本地Url
        mediaPath = intent.getStringExtra("path")
        curItemType = intent.getIntExtra("curitemtype", 0)
        ScreenManager.setLogEnabled(false)
        // With both permissions already granted the manager is built directly. Otherwise the
        // request below runs, and initDlnaManager is called only from its onGranted.
        if (PermissionRequest.isGranted(
                this,
                "android.permission.MANAGE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO"
            )
        ) {
            ScreenManager.instance.setLogListener(hostActivity, DlnaLogListener())
            initDlnaManager()
        } else {
            val request = PermissionRequest.with(this)
            request.permission("android.permission.MANAGE_EXTERNAL_STORAGE")
            request.permission("android.permission.RECORD_AUDIO")
            request.request(object : PermissionCallback {
                // Denial leaves dlnaManager null, so the connect button later only shows the
                // failure toast.
                override fun onDenied(permissions: List<String>, never: Boolean) {
                }

                override fun onGranted(permissions: List<String>, all: Boolean) {
                    // The log listener is attached only when every requested permission was
                    // granted, but the manager is built even for a partial grant.
                    if (all) {
                        ScreenManager.instance.setLogListener(hostActivity, DlnaLogListenerAlt())
                    }
                    initDlnaManager()
                }
            })
        }
        findViewById<View>(R.id.btn_cnn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The flag is set as soon as connect is requested, without waiting for the status
                // callback. A second press then sends stop. Without the permissions no manager
                // was built, so nothing can be cast.
                if (dlnaManager == null) {
                    Toast.makeText(hostActivity, "获取权限失败，无法投屏！", Toast.LENGTH_SHORT).show()
                } else if (isConnected) {
                    // Stop passes a no-op callback, so isConnected is cleared only if the close
                    // callback from startCasting fires.
                    dlnaManager!!.stop(EmptyCallback())
                } else {
                    dlnaManager!!.connect(deviceInfo!!)
                    isConnected = true
                }
            }
        })

        findViewById<View>(R.id.qibzt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Resume is ignored until a connect has been requested, and its completion sets
                // the flag again.
                if (!isConnected) {
                    return
                }
                dlnaManager!!.resume(object : ItemCallback {
                    override fun onItemEvent(iItem: CastAction<*>?, code: Int, msg: String?) {
                    }

                    override fun onItemDone(item: CastAction<*>) {
                        isConnected = true
                    }
                })
            }
        })

        findViewById<View>(R.id.btn_pause).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isConnected) {
                    return
                }
                // Pause results are ignored, and the flag is left as it is.
                dlnaManager!!.pause(object : ItemCallback {
                    override fun onItemEvent(iItem: CastAction<*>?, code: Int, msg: String?) {
                    }

                    override fun onItemDone(item: CastAction<*>) {
                    }
                })
            }
        })

        findViewById<View>(R.id.qibylj).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isConnected) {
                    return
                }
                // Upper bound: at 99 the step gives 100, and at 100 it stays 100, so the value
                // sent never exceeds 100.
                if (volume <= 99) {
                    volume++
                }
                // The level is sent even when it did not change at the bound.
                dlnaManager!!.setVolume(volume, object : ItemCallback {
                    override fun onItemEvent(iItem: CastAction<*>?, code: Int, msg: String?) {
                    }

                    override fun onItemDone(item: CastAction<*>) {
                        isConnected = true
                    }
                })
            }
        })

        findViewById<View>(R.id.yljian).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isConnected) {
                    return
                }
                // Lower bound: from 1 the step gives 0, and at 0 it stays 0 but is still sent.
                if (volume > 0) {
                    volume--
                }
                dlnaManager!!.setVolume(volume, object : ItemCallback {
                    override fun onItemEvent(iItem: CastAction<*>?, code: Int, msg: String?) {
                        // Any item event on the volume-down action shows this toast, whatever code
                        // it carries.
                        Toast.makeText(hostActivity, "连接设备成功1", Toast.LENGTH_SHORT).show()
                    }

                    override fun onItemDone(item: CastAction<*>) {
                        isConnected = true
                    }
                })
            }
        })

        // Picks the title and visible controls by item type. Image and video go on to the Glide
        // load below, while audio and unknown types return before it.
        when (curItemType) {
            1//图片
            -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("图片投屏")
                // Images get no resume or volume buttons, so those three are hidden, while pause
                // and connect stay visible.
                findViewById<View>(R.id.qibzt).visibility = View.GONE
                findViewById<View>(R.id.qibylj).visibility = View.GONE
                findViewById<View>(R.id.yljian).visibility = View.GONE
            }

            2//视频
            -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("视频投屏")
                findViewById<View>(R.id.qibzt).visibility = View.VISIBLE
                findViewById<View>(R.id.qibylj).visibility = View.VISIBLE
                findViewById<View>(R.id.yljian).visibility = View.VISIBLE
            }

            3//音频
            -> {
                findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("音频投屏")
                findViewById<View>(R.id.qibzt).visibility = View.VISIBLE
                findViewById<View>(R.id.qibylj).visibility = View.VISIBLE
                findViewById<View>(R.id.yljian).visibility = View.VISIBLE
                return
            }

            else -> return
        }
        // Loads the local media path as a preview into the image view. This is reached only for
        // types 1 and 2.
        Glide.with(hostActivity).load(mediaPath).into(findViewById<View>(R.id.ivimg) as ImageView)
    }

    /**
     * Runs once permissions are in place. It registers this activity for status changes and adds
     * the device-list listener that onDestroy removes.
     */
    private fun initDlnaManager() {
        dlnaManager = DlnaManager(context)
        dlnaManager!!.setListener(this)
        //监听设备列表变化
        deviceListListener = DeviceListListener()
        ScreenManager.instance
            .addDeviceListListener(deviceListListener)
    }

    private fun startCasting() {

        // Requires mediaPath from the intent. An empty path leaves thumbnail and path at the
        // ScreenParams defaults, but the cast still goes out with the item type.
        val path = mediaPath!!
        val screenParams = ScreenParams()
        if (!android.text.TextUtils.isEmpty(path)) {
            val bytes = path.toByteArray()
            // The thumbnail is the single-line Base64 text of the path's UTF-8 bytes; for example,
            // the path "ab" becomes "YWI=".
            val base = Base64.encodeToString(bytes, Base64.NO_WRAP)
            screenParams.thumbnail = base

            screenParams.path = path
        }
        screenParams.itemType = curItemType
        dlnaManager!!.cast(screenParams)
        //停止投屏回调
        dlnaManager!!.setCloseCallback(object : ItemCallback {
            override fun onItemEvent(iItem: CastAction<*>?, code: Int, msg: String?) {
                onCastStopped()
            }

            override fun onItemDone(item: CastAction<*>) {
                onCastStopped()
            }
        })
        // Pushes the stored volume to the newly cast item, so the device matches any steps taken
        // earlier.
        dlnaManager!!.setVolume(volume, object : ItemCallback {
            override fun onItemEvent(iItem: CastAction<*>?, code: Int, msg: String?) {
                Toast.makeText(hostActivity, "连接设备成功1", Toast.LENGTH_SHORT).show()
            }

            override fun onItemDone(item: CastAction<*>) {

            }
        })
    }

    /**
     * Called through setListener(this), and only the connected status acts. It stores the session
     * app-wide and starts a cast, so each connected report starts one cast.
     */
    override fun onStatusChanged(session: ScreenSession, status: Int) {
        //100000 表示设备已连接
        if (status == DlnaManager.CONNECTED) {
            App.getContext().setScreenSession(session)
            deviceInfo = session
            Toast.makeText(hostActivity, "连接设备成功", Toast.LENGTH_SHORT).show()
            startCasting()
        }
    }

    /** The cast ended (stopped, or failed): the next 连接 press connects again. */
    private fun onCastStopped() {
        isConnected = false
    }

    /**
     * Region changes only show a toast; the session, region and port values are not used.
     */
    override fun onRegionChanged(session: ScreenSession, region: Int, portNo: Int) {
        Toast.makeText(hostActivity, "连接设备", Toast.LENGTH_SHORT).show()
    }

    /**
     * Releases the manager only if it was built, and removes the device-list listener before the
     * base class teardown.
     */
    override fun onDestroy() {
        if (dlnaManager != null) {
            dlnaManager!!.release()
        }
        ScreenManager.instance
            .removeDeviceListListener(deviceListListener)
        super.onDestroy()
    }

    /**
     * Log listener used when permissions were already granted at start; it writes the same log
     * lines as DlnaLogListenerAlt.
     */
    class DlnaLogListener : DlnaStatusListener {
        override fun onDisconnected() {
            Log.d("MainActivity.TAG", "DLNAManager ,onDisconnected")
        }

        override fun onConnected() {
            Log.d("MainActivity.TAG", "DLNAManager ,onConnected")
        }
    }

    /**
     * Device list changes are ignored; the listener is added in initDlnaManager and removed in
     * onDestroy.
     */
    class DeviceListListener() : DeviceListCallback() {
        override fun onDeviceListChanged(deviceInfoList: List<ScreenSession>) {
        }
    }

}
