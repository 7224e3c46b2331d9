/*
 * Takes screenshots of web pages. The user types an address, and the right top-bar button first
 * loads the page and then captures it; the capture is saved as a bitmap file and handed to
 * PiceditActivity. The pageLoaded flag drives that button: a tap loads the page and sets it, any
 * edit to the address clears it, and a tap captures only while it is set. beforeContentView
 * prepares WebView so that the capture covers the whole document.
 */
package com.cytavan.video.edit.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.cytavan.video.edit.R;
import com.cytavan.video.edit.ViewIds;
import com.cytavan.video.edit.base.BaseActivity;
import com.cytavan.video.edit.g.ImageUtils;
import com.cytavan.video.edit.view.ProgressWebView;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class WebActivity extends BaseActivity {
    private HashMap _$_findViewCache;
    /**
     * Holds the top-bar button whose label switches between load and capture; getRightButton
     * throws if the field is read before initViews assigns it.
     */
    public Button rightButton;
    /**
     * False means the next button tap loads the typed address, and true means it captures the
     * loaded page.
     */
    private boolean pageLoaded;

    /**
     * Draws the web view's full picture into a new bitmap of the same size, saves it with
     * ImageUtils.saveBitmap and opens the editor with the returned path. Memory grows with page
     * size: ARGB_8888 takes 4 bytes per pixel, so a 1080×5000 page needs about 21.6 MB.
     */
    private final void capturePage() {
        Picture capturePicture = ((ProgressWebView) getCachedView(ViewIds.webView)).capturePicture();
        Intrinsics.checkNotNullExpressionValue(capturePicture, "snapShot");
        // A page not yet laid out gives an empty picture, which no bitmap can be made from.
        if (capturePicture.getWidth() == 0 || capturePicture.getHeight() == 0) {
            Toast.makeText(this, "网页加载中，请稍后截图", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap createBitmap = Bitmap.createBitmap(capturePicture.getWidth(), capturePicture.getHeight(), Bitmap.Config.ARGB_8888);
        capturePicture.draw(new Canvas(createBitmap));
        AnkoInternals.internalStartActivity(this, PiceditActivity.class, new Pair[]{TuplesKt.to("picturePath", ImageUtils.saveBitmap(this, createBitmap))});
        Toast.makeText(this, "截图已保存！", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WebActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).setTitle("网页截图");
        Button addedButton = ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).addRightTextButton("加载网页", R.id.top_bar_right_text);
        Intrinsics.checkNotNullExpressionValue(addedButton, "topBar.addRightTextButto… R.id.top_bar_right_text)");
        this.rightButton = addedButton;
        Button button = null;
        if (addedButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rightBtn");
            addedButton = null;
        }
        addedButton.setTextSize(14.0f);
        Button button2 = this.rightButton;
        if (button2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rightBtn");
        } else {
            button = button2;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!WebActivity.this.isPageLoaded()) {
                    WebActivity webActivity = WebActivity.this;
                    int urlId = ViewIds.et_web;
                    EditText editText = (EditText) webActivity.getCachedView(urlId);
                    Intrinsics.checkNotNullExpressionValue(editText, "et_web");
                    final String url = String.valueOf(editText.getText());
                    // An empty field shows its hint as the toast instead of loading a page.
                    if (url.length() == 0) {
                        WebActivity webActivity2 = WebActivity.this;
                        EditText editText2 = (EditText) webActivity2.getCachedView(urlId);
                        Intrinsics.checkNotNullExpressionValue(editText2, "et_web");
                        Toast.makeText(webActivity2, editText2.getHint(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ((ProgressWebView) WebActivity.this.getCachedView(ViewIds.webView)).loadUrl(url);
                    // After loading, the same button becomes the capture button until the address
                    // is edited.
                    WebActivity.this.getRightButton().setText("截图");
                    WebActivity.this.setPageLoaded(true);
                    return;
                }
                WebActivity.this.capturePage();
            }
        });
        EditText editText = (EditText) getCachedView(ViewIds.et_web);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // keep the address prefixed with https://
                if (!(editable == null || StringsKt.startsWith(editable, "https://", false))) {
                    EditText source = (EditText) WebActivity.this.getCachedView(ViewIds.et_web);
                    Intrinsics.checkNotNullExpressionValue(source, "et_web");
                    ((EditText) WebActivity.this.getCachedView(ViewIds.et_web)).setText("https://" + source.getText());
                    EditText editText = (EditText) WebActivity.this.getCachedView(ViewIds.et_web);
                    Intrinsics.checkNotNullExpressionValue(editText, "et_web");
                    editText.setSelection(String.valueOf(editText.getText()).length());
                }
                // Any edit, the prefixing above included, puts the button back into load mode, so
                // the next tap loads the edited address.
                WebActivity.this.getRightButton().setText("加载网页");
                WebActivity.this.setPageLoaded(false);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        showBanner((FrameLayout) getCachedView(ViewIds.bannerView));
    }

    @Override
    protected void beforeContentView() {
        // enableSlowWholeDocumentDraw makes WebView draw the whole document rather than only its
        // visible part, which capturePicture needs for a full-page shot. It has to be called
        // before any WebView is created, which is why it sits in the hook that runs before the
        // content view is set.
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    /**
     * Caches views by id, so a hit skips findViewById; a null result is stored but still reads as
     * a miss.
     */
    public View getCachedView(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View findViewById = (View) this._$_findViewCache.get(Integer.valueOf(viewId));
        if (findViewById != null) {
            return findViewById;
        }
        View findViewById2 = findViewById(viewId);
        this._$_findViewCache.put(Integer.valueOf(viewId), findViewById2);
        return findViewById2;
    }

    public final boolean isPageLoaded() {
        return this.pageLoaded;
    }

    public final Button getRightButton() {
        Button button = this.rightButton;
        if (button != null) {
            return button;
        }
        Intrinsics.throwUninitializedPropertyAccessException("rightBtn");
        return null;
    }

    public final void setPageLoaded(boolean z) {
        this.pageLoaded = z;
    }

    /**
     * The web view gets the back action first, and super.doOnBackPressed() runs only when onBack returns false.
     */
    @Override
    protected void doOnBackPressed() {
        if (!((ProgressWebView) getCachedView(ViewIds.webView)).onBack()) {
            super.doOnBackPressed();
        }
    }
}
