/*
 * Binds the edit tab's videos and sends both kinds of click to one listener by position. A tap on
 * the row goes to onItemClick and a tap on btn_menu goes to onItemMenu.
 */
package com.cytavan.video.edit.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cytavan.video.edit.R;
import com.quexin.pickmedialib.MediaModel;

/**
 * The video grid of the edit tab: a thumbnail, the name and a menu button per file.
 */
public class MediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemMenu(int position);

        void onItemClick(int position);
    }

    public MediaAdapter(OnItemClickListener listener) {
        super(R.layout.item_media);
        // Child clicks are reported only for registered ids, so without this line the menu button
        // never reaches onItemMenu.
        addChildClickViewIds(R.id.btn_menu);
        setOnItemClickListener((adapter, view, position) -> listener.onItemClick(position));
        setOnItemChildClickListener((adapter, view, position) -> listener.onItemMenu(position));
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        holder.setText(R.id.tv_name, item.getName());
        // Glide loads from the file path off the main thread and binds the result to this row's
        // view.
        Glide.with(getContext()).load(item.getPath()).into((ImageView) holder.getView(R.id.iv_thumb));
    }
}
