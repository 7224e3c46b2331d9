/*
 * Binds one video per row, with its name as the text and a Glide load of its file path into the
 * thumbnail. Clicks are wired by the caller, not here.
 */
package com.cytavan.video.edit.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cytavan.video.edit.R;
import com.quexin.pickmedialib.MediaModel;

/**
 * The device's videos, a thumbnail and the name each.
 */
public class VideoAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public VideoAdapter() {
        super(R.layout.item_video);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        holder.setText(R.id.tv_name, item.getName());
        Glide.with(getContext()).load(item.getPath()).into((ImageView) holder.getView(R.id.iv_thumb));
    }
}
