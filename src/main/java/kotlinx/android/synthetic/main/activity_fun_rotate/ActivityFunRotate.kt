// The views of activity_fun_rotate by id, as the Kotlin Android Extensions plugin generates them
// (no build here runs that plugin).
package kotlinx.android.synthetic.main.activity_fun_rotate

import android.app.Activity
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.cytavan.video.edit.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Every read calls findViewById again on the activity's current content, so nothing is cached, and
 * the views exist only once that activity has set the activity_fun_rotate layout.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.banner: FrameLayout get() = findViewById(R.id.banner)
val Activity.texture_view: TextureView get() = findViewById(R.id.texture_view)
val Activity.playButton: ImageView get() = findViewById(R.id.playButton)
/**
 * Typed as plain View, so only View members are reachable through it.
 */
val Activity.rotateButton: View get() = findViewById(R.id.rotateButton)
val Activity.tv_time1: TextView get() = findViewById(R.id.tv_time1)
val Activity.tv_time2: TextView get() = findViewById(R.id.tv_time2)
