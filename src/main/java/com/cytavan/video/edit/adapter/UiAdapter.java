/*
 * Binds each UiModel's img as the row's icon and its title as the text; the rows come from
 * whatever list the caller sets.
 */
package com.cytavan.video.edit.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cytavan.video.edit.R;
import com.cytavan.video.edit.entity.UiModel;

/**
 * The cast tab's tools, the icon over the title each.
 */
public class UiAdapter extends BaseQuickAdapter<UiModel, BaseViewHolder> {

    public UiAdapter() {
        super(R.layout.item_ui);
    }

    @Override
    protected void convert(BaseViewHolder holder, UiModel item) {
        holder.setImageResource(R.id.iv_icon, item.img).setText(R.id.tv_title, item.title);
    }
}
