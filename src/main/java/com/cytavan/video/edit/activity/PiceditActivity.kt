/*
 * Loads a picture whose path arrives in the "picturePath" intent extra, shows it in a
 * BeautifyImageView and lets the user add stickers or coloured text before saving. Two editing
 * fragments are created on first use, kept, and swapped inside the fl_picture_edit overlay, and
 * only one is left visible at a time. addSticker, hideEditLayer and showTextInputDialog are public
 * entry points into the image view and the overlay. All view access goes through getCachedView.
 * Saving ends the activity with the saved path as its result, and the back key asks for
 * confirmation first.
 */
package com.cytavan.video.edit.activity

import android.app.Activity
import android.content.Intent
import android.text.InputType
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import app.edit.fragment.SelectColorFragment
import app.edit.fragment.StickerFragment
import com.muzhi.camerasdk.library.utils.PhotoUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.quexin.pickmedialib.MediaUtils
import com.cytavan.video.edit.R
import com.cytavan.video.edit.ViewIds
import com.cytavan.video.edit.base.BaseActivity
import com.cytavan.video.edit.base.BaseFragment
import com.cytavan.video.edit.view.BeautifyImageView

class PiceditActivity : BaseActivity() {
    private lateinit var picturePath: String

    private var currentFragment: BaseFragment? = null
    private var colorFragment: SelectColorFragment? = null
    private var stickerFragment: StickerFragment? = null

    // Views looked up by id are kept here after the first lookup.
    private var viewCache: HashMap<Int, View>? = null
    /**
     * The map is created on first use, and each id is looked up with findViewById at most once.
     * Later calls for the same id return the stored view without searching the layout again.
     */
    fun getCachedView(id: Int): View? {
        viewCache ?: run { viewCache = hashMapOf() }
        return viewCache!![id] ?: findViewById<View>(id).also { viewCache!![id] = it }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_picedit
    }

    override fun initViews() {

        getCachedView(ViewIds.topBar).let {
            (it as QMUITopBarLayout).setTitle("图片")
            it.addLeftBackImageButton().setOnClickListener {
                finish()
            }
            // Paint and crop modes are switched off and stickers are locked before save(). The
            // returned path is used for the media refresh and is also handed back to the caller
            // with RESULT_OK under the extra "path".
            it.addRightTextButton("保存", R.id.top_bar_right_image).setOnClickListener {
                (getCachedView(ViewIds.beautifyImage) as BeautifyImageView).isPaint(false)
                (getCachedView(ViewIds.beautifyImage) as BeautifyImageView).isCrop(false)
                (getCachedView(ViewIds.beautifyImage) as BeautifyImageView).stickerLocked(true)
                var picPath = (getCachedView(ViewIds.beautifyImage) as BeautifyImageView).save()
                MediaUtils.refreshMedia(this, picPath)
                Toast.makeText(this, "保存成功！", Toast.LENGTH_LONG).show()
                var intent = Intent()
                intent.putExtra("path", picPath)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        val stringExtra = intent.getStringExtra("picturePath")

        // A missing or empty extra closes the activity at once. The return keeps the lateinit
        // picturePath from being read before it is set, and no tool button is bound in that case.
        if (stringExtra.isNullOrEmpty()) {
            finish()
            return
        }
        picturePath = stringExtra
        bindToolButtons()

        showLoading("")
        // The bitmap is decoded on a plain background thread so the UI thread is not blocked. The
        // result is passed back through runOnUiThread, where the loading indicator is hidden and
        // the image is set.
        Thread(Runnable() {
            kotlin.run {
                var picture = PhotoUtils.getBitmap(picturePath);
                runOnUiThread {
                    hideLoading()
                    (getCachedView(ViewIds.beautifyImage) as BeautifyImageView)?.setImage(picture)
                }
            }
        }).start()
        showBanner(getCachedView(ViewIds.bannerLayout) as FrameLayout)
    }

    /**
     * Each button creates its fragment only once and reuses it on later taps. It shows that
     * fragment through showEditFragment and turns off paint and crop mode.
     */
    private fun bindToolButtons() {
        (getCachedView(ViewIds.stickerButton) as QMUIAlphaImageButton).setOnClickListener {
            if (stickerFragment == null) {
                stickerFragment = StickerFragment(this)
            }
            showEditFragment(stickerFragment!!)

            (getCachedView(ViewIds.beautifyImage) as BeautifyImageView)?.isPaint(false)
            (getCachedView(ViewIds.beautifyImage) as BeautifyImageView)?.isCrop(false)
        }
        (getCachedView(ViewIds.colorButton) as QMUIAlphaImageButton).setOnClickListener {
            if (colorFragment == null) {
                colorFragment = SelectColorFragment(this)
            }
            showEditFragment(colorFragment!!)

            (getCachedView(ViewIds.beautifyImage) as BeautifyImageView)?.isPaint(false)
            (getCachedView(ViewIds.beautifyImage) as BeautifyImageView)?.isCrop(false)
        }
    }

    /**
     * A fragment is added on its first use and only shown after that, and the previous fragment is
     * hidden unless it is the same one. For example, tapping sticker, then colour, then sticker
     * adds sticker, adds colour and hides sticker, then shows sticker and hides colour. The
     * container becomes visible 100 ms after the commit.
     */
    private fun showEditFragment(fragment: BaseFragment) {
        val transaction = supportFragmentManager.beginTransaction()
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.fl_picture_edit, fragment)
        }
        currentFragment?.apply {
            if (currentFragment != fragment) {
                transaction.hide(currentFragment!!)
            }
        }
        currentFragment = fragment
        transaction.commit()

        (getCachedView(ViewIds.flPictureEdit) as FrameLayout).postDelayed({
            (getCachedView(ViewIds.flPictureEdit) as FrameLayout).visibility = View.VISIBLE
        }, 100)
    }

    fun addSticker(resId: Int) {
        (getCachedView(ViewIds.beautifyImage) as BeautifyImageView).addSticker(resId)
    }

    /**
     * Only the container is hidden. The fragments stay added and currentFragment is unchanged, so
     * the next showEditFragment just shows a fragment again.
     */
    fun hideEditLayer() {
        (getCachedView(ViewIds.flPictureEdit) as FrameLayout).visibility = View.GONE
    }

    fun showTextInputDialog(textColor: Int) {
        run {
            val builder = QMUIDialog.EditTextDialogBuilder(activity)
            builder.setPlaceholder("请输入内容")
            builder.setInputType(InputType.TYPE_CLASS_TEXT)
            builder.addAction("取消", TextInputCancelListener)
            // The input is trimmed first. Blank input shows a toast and leaves the dialog open,
            // while non-empty text becomes a sticker in textColor, and then the dialog and the
            // overlay both close.
            builder.addAction("确定", QMUIDialogAction.ActionListener { dialog, index ->
                val text = builder.editText.getText().toString().trim()
                if (text.length > 0) {
                    (getCachedView(ViewIds.beautifyImage) as BeautifyImageView).addTextSticker(text, textColor)
                    dialog.dismiss()
                    hideEditLayer()
                } else {
                    Toast.makeText(activity, "请输入内容", Toast.LENGTH_SHORT).show()
                }
            })
            builder.show()
        }
    }

    /**
     * A single stateless listener is shared by every text dialog, and it only dismisses the
     * dialog.
     */
    private object TextInputCancelListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    // Asks for confirmation before leaving the editor.
    override fun doOnBackPressed() {
       // Only the confirm action passes control to the base doOnBackPressed. Cancel just dismisses
       // the dialog and leaves the editor open.
       run {
           val builder = QMUIDialog.MessageDialogBuilder(this@PiceditActivity)
               .setMessage("确认退出图片编辑？")
               .addAction("取消", object : QMUIDialogAction.ActionListener {
                   override fun onClick(dialog: QMUIDialog, index: Int) {
                       dialog.dismiss()
                   }
               })
               .addAction(
                   "确定",
                   QMUIDialogAction.ActionListener { dialog, index ->
                       dialog.dismiss()
                       super@PiceditActivity.doOnBackPressed()
                   }
               )
           builder.show()
       }

    }
}
