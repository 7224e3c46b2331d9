/*
 * Turns a finished media pick into the matching edit screen. On success it takes the path of the
 * first picked item and starts the activity chosen by the result's type code. A failed result or
 * an unlisted type code does nothing.
 */
package com.cytavan.video.edit.fragment

import android.content.Context
import androidx.activity.result.ActivityResultCallback
import com.quexin.pickmedialib.MediaModel
import com.quexin.pickmedialib.MediaPickerResult
import com.cytavan.video.edit.activity.function.CutActivity
import com.cytavan.video.edit.activity.function.GraffitiActivity
import com.cytavan.video.edit.activity.function.InvertedActivity
import com.cytavan.video.edit.activity.function.MirrorActivity
import com.cytavan.video.edit.activity.function.RotateActivity
import com.cytavan.video.edit.activity.function.ToGifActivity

internal class MediaResultCallback(private val context: Context) : ActivityResultCallback<MediaPickerResult> {
    override fun onActivityResult(result: MediaPickerResult) {
        if (result.isSuccess) {
            // 根据选择类型打开对应的编辑页面
            when (result.type) {
                // Only resultData[0] is read, which fits the single-select picker that
                // VideoEditFragment configures; type 1 opens the cut screen.
                1 -> CutActivity.start(context, (result.resultData[0] as MediaModel).path)
                // Type 7 is the code VideoEditFragment requests for its GIF action.
                7 -> ToGifActivity.startActivity(context, (result.resultData[0] as MediaModel).path, 1)
                4 -> GraffitiActivity.start(context, (result.resultData[0] as MediaModel).path)
                5 -> RotateActivity.start(context, (result.resultData[0] as MediaModel).path)
                10 -> InvertedActivity.start(context, (result.resultData[0] as MediaModel).path)
                11 -> MirrorActivity.start(context, (result.resultData[0] as MediaModel).path)
            }
        }
    }
}
