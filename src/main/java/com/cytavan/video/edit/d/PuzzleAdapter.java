/*
 * Binds each picked picture into its row's image, cropped to fill it; the list passed in becomes
 * the adapter's data.
 */
package com.cytavan.video.edit.d;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cytavan.video.edit.R;
import com.quexin.pickmedialib.MediaModel;

import java.util.List;

/**
 * The picked pictures' grid.
 */
public class PuzzleAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    public PuzzleAdapter(List<MediaModel> pictures) {
        super(R.layout.item_puzzle, pictures);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        // Glide.with(itemView) ties the load to the row's view rather than to a screen.
        Glide.with(holder.itemView).load(item.getPath()).centerCrop().into((android.widget.ImageView) holder.getView(R.id.iv_picture));
    }
}
