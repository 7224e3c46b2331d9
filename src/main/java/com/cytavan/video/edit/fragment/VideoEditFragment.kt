/*
 * Lists the videos under the app's movies path in a two-column grid and offers six edit actions on
 * new picks. MANAGE_EXTERNAL_STORAGE is requested through PermissionRequest before the grid loads
 * and again before the picker opens. A button press stores an action code in actionType and calls
 * checkPermission(). reloadMedia() later maps that code to a picker type and launches the
 * single-select picker. MediaResultCallback then turns the picked item into an edit screen. The
 * launcher is registered in onAttach, ahead of any view callback that reads it.
 */
package com.cytavan.video.edit.fragment

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.widget.ImageButton
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.MediaPickerContract
import com.quexin.pickmedialib.MediaPickerParameter
import com.quexin.pickmedialib.MediaUtils
import com.cytavan.video.edit.App
import com.cytavan.video.edit.R
import com.cytavan.video.edit.ViewIds
import com.cytavan.video.edit.activity.SimplePlayer
import com.cytavan.video.edit.adapter.MediaAdapter
import com.cytavan.video.edit.base.BaseFragment
import com.cytavan.video.edit.decoration.GridSpacingItemDecoration
import com.cytavan.video.edit.util.FileUtils
import permission.request.core.PermissionCallback
import permission.request.core.PermissionRequest

class VideoEditFragment : BaseFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_home_ui

    /**
     * Created in initViews() and null until then, hence the safe calls in the permission
     * callbacks.
     */
    private var adapter: MediaAdapter? = null
    /**
     * Holds the item last chosen in the grid, set just before that item is played or deleted.
     */
    private var selectedMedia: MediaModel? = null

    // 媒体选择器结果分发
    private var launcher: ActivityResultLauncher<MediaPickerParameter>? = null
    // 记录当前执行的动作类型
    private var actionType = -1

    override fun initViews() {
        requireView().findViewById<QMUITopBarLayout>(ViewIds.topBar).setTitle("视频编辑")

        // The listener is built before adapter is assigned, but its methods only run on later
        // taps, by which time adapter holds this MediaAdapter.
        this.adapter = MediaAdapter(object : MediaAdapter.OnItemClickListener {
            override fun onItemMenu(position: Int) {
                val items = arrayOf<CharSequence>(
                    "播放", "删除"
                )
                // The menu index decides the action: 0 plays the item at position and 1 deletes
                // it.
                AlertDialog.Builder(activity)
                    .setTitle("请选择")
                    .setItems(
                        items, { _, which ->
                            if (which == 0) {
                                selectedMedia = adapter?.getItem(position) as MediaModel
                                SimplePlayer.play(activity, selectedMedia!!.name, selectedMedia!!.path)
                            } else if (which == 1) {
                                selectedMedia = adapter?.getItem(position) as MediaModel
                                // The entry is removed through MediaUtils and the file through
                                // FileUtils. requestStoragePermission() then reloads the grid so
                                // the removed item no longer shows.
                                MediaUtils.deleteMedia(hostContext, selectedMedia?.path)
                                FileUtils.deleteFile(selectedMedia?.path)
                                requestStoragePermission()
                            }
                        }).show()

            }

            override fun onItemClick(position: Int) {
                selectedMedia = adapter!!.getItem(position) as MediaModel
                SimplePlayer.play(activity, selectedMedia!!.name, selectedMedia!!.path)
            }
        })

        // The two columns here must match the column count of 2 passed to
        // GridSpacingItemDecoration below, whose spacings are converted from dp to pixels.
        requireView()
            .findViewById<RecyclerView>(ViewIds.list)
            .layoutManager = GridLayoutManager(activity, 2)
        requireView()
            .findViewById<RecyclerView>(ViewIds.list)
            .addItemDecoration(
                GridSpacingItemDecoration(
                    2,
                    com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(activity, 16),
                    com.qmuiteam.qmui.util.QMUIDisplayHelper.dp2px(activity, 12)
                )
            )
        requireView().findViewById<RecyclerView>(ViewIds.list).adapter = adapter

        // 动作类型：1 剪切，2 转GIF，6 旋转，4 涂鸦，10 倒放，11 镜像
        requireView().findViewById<ImageButton>(ViewIds.btnCut).setOnClickListener {
            // Each button only records an action code and defers the picker to the permission
            // path; reloadMedia() turns the code into a picker type.
            actionType = 1
            checkPermission()
        }
        requireView().findViewById<ImageButton>(ViewIds.btnToGif).setOnClickListener {
            actionType = 2
            checkPermission()
        }
        requireView().findViewById<ImageButton>(ViewIds.btnRotate).setOnClickListener {
            actionType = 6
            checkPermission()
        }
        requireView().findViewById<ImageButton>(ViewIds.btnGraffiti).setOnClickListener {
            actionType = 4
            checkPermission()
        }
        requireView().findViewById<ImageButton>(ViewIds.btnInverted).setOnClickListener {
            actionType = 10
            checkPermission()
        }
        requireView().findViewById<ImageButton>(ViewIds.btnMirror).setOnClickListener {
            actionType = 11
            checkPermission()
        }
        // First fill of the grid, done only once storage access is granted.
        requestStoragePermission()
    }

    /**
     * Returns straight after the base reload until a button has set actionType, so no picker opens
     * before the user picks an action.
     */
    override fun reloadMedia() {
        super.reloadMedia()
        if (actionType == -1) {
            return
        }
        // Posting to the list's message queue runs the permission request after the current UI
        // work rather than inside this call.
        requireView().findViewById<RecyclerView>(ViewIds.list).post {
            val permissionRequest = PermissionRequest.with(requireContext())
            permissionRequest.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            permissionRequest.request(object : PermissionCallback {
                    override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                        if (allGranted) {
                            // 根据动作类型启动对应的媒体选择
                            if (actionType == 1 || actionType == 2) {
                                // Cut (1) keeps picker type 1 and GIF (2) becomes picker type 7;
                                // these are the codes MediaResultCallback maps to CutActivity and
                                // ToGifActivity. The else branch cannot be reached inside this if.
                                val mediaType = when (actionType) {
                                    1 -> {
                                        1
                                    }

                                    2 -> {
                                        7
                                    }

                                    else -> {
                                        return
                                    }
                                }
                                // If launcher is still null, onGranted ends here without opening
                                // the picker.
                                val result = launcher ?: return
                                val config = MediaPickerParameter()
                                config.singleSelect()
                                config.setType(mediaType)
                                result.launch(config)
                            } else {
                                // Only rotate changes its code: action 6 becomes picker type 5,
                                // which MediaResultCallback maps to RotateActivity. Graffiti,
                                // inverted and mirror pass 4, 10 and 11 through unchanged. Any
                                // other actionType returns without a picker or a toast.
                                val mediaType = when (actionType) {
                                    4 -> {
                                        4
                                    }

                                    6 -> {
                                        5
                                    }

                                    10 -> {
                                        10
                                    }

                                    11 -> {
                                        11
                                    }

                                    else -> {
                                        return
                                    }
                                }

                                // Same launch as the cut/GIF branch: one item, restricted to the
                                // mapped type, with the result handled by MediaResultCallback.
                                val pickLauncher = launcher ?: return
                                val config = MediaPickerParameter()
                                config.singleSelect()
                                config.setType(mediaType)
                                pickLauncher.launch(config)
                            }
                        }

                        // This is the same toast shown from onDenied() below, so a refusal reported
                        // through either callback gets the same message.
                        if (!allGranted) {
                            Toast.makeText(
                                requireContext(),
                                "无法访问本地存储",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                    override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                        super.onDenied(permissions, doNotAskAgain)
                        Toast.makeText(
                            requireContext(),
                            "无法访问本地存储",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                })

        }
    }

    /**
     * Requests storage access and, if every requested permission is granted, loads the media under
     * App's moviesPath into the adapter. Otherwise it shows a hint to enable storage in settings.
     * Called for the first load and after each delete.
     */
    private fun requestStoragePermission() {
        val permissionRequest = PermissionRequest.with(requireContext())
        permissionRequest.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        permissionRequest.request(object : PermissionCallback {
                override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                    if (allGranted) {
                        MediaUtils.loadMedia(
                            activity, App.getContext().moviesPath,
                            object : MediaUtils.OnLoadListener {
                                // The loaded list replaces whatever the grid showed before; the
                                // safe call covers an adapter that is still null.
                                override fun onLoaded(result: ArrayList<MediaModel>) {
                                    this@VideoEditFragment.adapter?.setList(
                                        result
                                    )
                                }
                            })
                    }

                    if (!allGranted) {
                        Toast.makeText(
                            requireContext(),
                            "相关权限未赋予，请到设置界面打开存储权限",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                // A denial here shows the same settings hint as a partial grant in onGranted.
                override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                    super.onDenied(permissions, doNotAskAgain)
                    Toast.makeText(
                        requireContext(),
                        "相关权限未赋予，请到设置界面打开存储权限",
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
    }

    /**
     * registerForActivityResult has to run before the fragment is created, so onAttach is where
     * launcher gets set. The callback keeps this attach-time context for starting edit screens.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        launcher = this.registerForActivityResult(
            MediaPickerContract(),
            MediaResultCallback(context)
        )
    }

    /**
     * Both overrides only defer to BaseFragment and add no behaviour.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }

}
