/*
 * Settings tab with three entries. viewClick stores the tapped view and calls performClick, and
 * handleClick then reads that view to choose the target: policy opens PrivacyActivity with 1,
 * layoutPrivacy opens it with 0, and feedback opens FeedbackActivity.
 */
package com.cytavan.video.edit.fragment;

import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.cytavan.video.edit.R;
import com.cytavan.video.edit.activity.FeedbackActivity;
import com.cytavan.video.edit.activity.PrivacyActivity;
import com.cytavan.video.edit.base.BaseFragment;

public class SettingFragment extends BaseFragment {
    /**
     * Set by viewClick just before performClick; handleClick reads its id without a null check, so
     * it must be set before handleClick runs.
     */
    private View clickedView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting_ui;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void handleClick() {
        super.handleClick();
        // An id that matches none of the cases does nothing.
        switch (clickedView.getId()) {
            case R.id.policy:
                PrivacyActivity.start(getContext(), 1);
                break;
            case R.id.layoutPrivacy:
                PrivacyActivity.start(getContext(), 0);
                break;
            case R.id.feedback://反馈
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
                break;
        }
    }

    @OnClick({R.id.feedback, R.id.policy,R.id.layoutPrivacy})
    public void viewClick(View view) {
        clickedView = view;
        performClick();
    }
}
