/*
 * Shows the given list of drawable resource ids, one picture per row, binding each id straight to
 * the row's image.
 */
package com.cytavan.video.edit.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cytavan.video.edit.R;

import java.util.List;

/**
 * The sticker strip: one picture per sticker resource id.
 */
public class StickerAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public StickerAdapter(List<Integer> stickers) {
        super(R.layout.item_sticker, stickers);
    }

    @Override
    protected void convert(BaseViewHolder holder, Integer resId) {
        // The item itself is the drawable id, so nothing is decoded here.
        holder.setImageResource(R.id.iv_sticker, resId);
    }
}
