/*
 * Attaches SettingFragment.viewClick to the feedback, policy and layoutPrivacy views. Each view is
 * found with findRequiredView, which fails if the layout lacks that id. Each one gets a
 * DebouncingOnClickListener, which drops rapid repeat taps before they reach the fragment.
 */
package com.cytavan.video.edit.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cytavan.video.edit.R;

public class SettingFragment_ViewBinding implements Unbinder {
    public SettingFragment_ViewBinding(final SettingFragment fragment, View view) {
        View view2 = Utils.findRequiredView(view, R.id.feedback, "method 'viewClick'");
        // The found views are kept in fields, but unbind never uses them, so the listeners stay
        // attached.
        feedbackView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.viewClick(view);
            }
        });
        View view3 = Utils.findRequiredView(view, R.id.policy, "method 'viewClick'");
        policyView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.viewClick(view);
            }
        });

        View view4 = Utils.findRequiredView(view, R.id.layoutPrivacy, "method 'viewClick'");
        layoutPrivacyView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.viewClick(view);
            }
        });
    }

    /**
     * These fields are assigned in the constructor above; in Java, where a field is declared does
     * not affect that.
     */
    private View feedbackView;
    private View policyView;
    private View layoutPrivacyView;

    @Override
    public void unbind() {
    }
}
