/*
 * Shows a feedback form with two text fields, a close icon and a banner. Submitting never reads
 * the entered text: it shows a success toast, clears both fields and closes the screen.
 */
package com.cytavan.video.edit.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.cytavan.video.edit.R;
import com.cytavan.video.edit.base.BaseActivity;

public class FeedbackActivity extends BaseActivity {
    @BindView(R.id.bannerView)
    FrameLayout bannerView;


    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.etContent1)
    EditText etContent1;

    @BindView(R.id.tui)
    ImageView tui;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {

        // The tui image acts as the back control and closes the screen.
        tui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        showBanner(bannerView);
    }

    /**
     * Only btnSubmit is bound to this handler, so the annotation never routes another id to the
     * default branch.
     */
    @OnClick(R.id.btnSubmit)
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                etContent.setText("");
                etContent1.setText("");
                finish();
                break;
            default:
        }
    }
}
