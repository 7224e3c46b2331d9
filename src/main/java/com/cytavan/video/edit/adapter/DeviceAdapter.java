/*
 * Binds one cast device per row, showing its name. The row whose layout position equals
 * selectedPosition gets the blue name colour and the check icon.
 */
package com.cytavan.video.edit.adapter;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cytavan.lib.screening.model.ScreenSession;
import com.cytavan.video.edit.R;

/**
 * The cast devices found; the chosen one is marked.
 */
public class DeviceAdapter extends BaseQuickAdapter<ScreenSession, BaseViewHolder> {
    /**
     * -1 matches no layout position, so no row is marked until a position is set.
     */
    private int selectedPosition = -1;

    public DeviceAdapter() {
        super(R.layout.item_device);
    }

    /**
     * Only stores the position; rows show the new mark once the list is refreshed.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    protected void convert(BaseViewHolder holder, ScreenSession item) {
        boolean selected = holder.getLayoutPosition() == selectedPosition;
        holder.setText(R.id.tv_name, item.getName())
                .setTextColor(R.id.tv_name, selected ? Color.parseColor("#1A79FF") : Color.parseColor("#333333"))
                .setVisible(R.id.iv_check, selected);
    }
}
