/*
 * Binds each audio file's name and duration text from its MediaModel. The more button's clicks are
 * wired by the caller, not here.
 */
package com.cytavan.video.edit.d;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cytavan.video.edit.R;
import com.quexin.pickmedialib.MediaModel;

import java.util.List;

/**
 * The audio files of the music folder: name and length, with a more button (qib_more).
 */
public class RecordingAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public RecordingAdapter(List<MediaModel> data) {
        super(R.layout.item_recording, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        holder.setText(R.id.tv_name, item.getName());
        // The length is shown as the model returns it, with no formatting here.
        holder.setText(R.id.tv_duration, item.getDurationText());
    }
}
