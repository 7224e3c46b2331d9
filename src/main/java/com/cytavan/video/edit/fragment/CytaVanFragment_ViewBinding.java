/*
 * Fills the fragment's view fields by looking up each id in the inflated root view and checking
 * its class. Utils.findRequiredViewAsType fails if an id is missing or has a different view type,
 * so the layout must contain all eleven views with the types declared here. The assignments go
 * straight to CytaVanFragment's package-private fields, so this class must stay in the same
 * package.
 */
package com.cytavan.video.edit.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.cytavan.video.edit.R;

public class CytaVanFragment_ViewBinding implements Unbinder {
    public CytaVanFragment_ViewBinding(CytaVanFragment fragment, View view) {
        fragment.tv_wangluo = Utils.findRequiredViewAsType(view, R.id.tv_wangluo, "field 'tv_wangluo'", TextView.class);
        // The id bg2 is bound to the field bg2_lianjie; this is the only pair where the id and the
        // field name differ.
        fragment.bg2_lianjie = Utils.findRequiredViewAsType(view, R.id.bg2, "field 'bg2_lianjie'", ConstraintLayout.class);
        fragment.tv_state = Utils.findRequiredViewAsType(view, R.id.tv_state, "field 'tv_state'", TextView.class);
        fragment.picList = Utils.findRequiredViewAsType(view, R.id.picList, "field 'picList'", RecyclerView.class);
        fragment.videoList = Utils.findRequiredViewAsType(view, R.id.videoList, "field 'videoList'", RecyclerView.class);
        fragment.audioList = Utils.findRequiredViewAsType(view, R.id.audioList, "field 'audioList'", RecyclerView.class);
        fragment.toosList = Utils.findRequiredViewAsType(view, R.id.toosList, "field 'toosList'", RecyclerView.class);
        fragment.cl_ly = Utils.findRequiredViewAsType(view, R.id.cl_ly, "field 'cl_ly'", ConstraintLayout.class);
        fragment.rv = Utils.findRequiredViewAsType(view, R.id.rv, "field 'rv'", RecyclerView.class);
        fragment.qib_lb = Utils.findRequiredViewAsType(view, R.id.qib_lb, "field 'qib_lb'", QMUIAlphaImageButton.class);
        fragment.del = Utils.findRequiredViewAsType(view, R.id.del, "field 'del'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
