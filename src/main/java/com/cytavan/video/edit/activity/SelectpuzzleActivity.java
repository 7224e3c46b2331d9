/*
 * Builds a photo collage. The user picks pictures into a three-column grid, taps them to add them
 * to a selection strip, chooses horizontal or vertical joining, then taps save. Saving decodes
 * each selected picture on a worker thread and scales it to a common height or width. The scaled
 * pictures are added to the matching LinearLayout on the UI thread, and after a short delay that
 * layout is rendered to a bitmap, written to a file and handed to PiceditActivity. imageList and
 * selectedList back the two adapters, and the horizontal flag picks both the build method and the
 * layout that saveSplice captures.
 */
package com.cytavan.video.edit.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.muzhi.camerasdk.library.utils.PhotoUtils;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.quexin.pickmedialib.MediaModel;
import com.quexin.pickmedialib.MediaUtils;
import com.cytavan.video.edit.R;
import com.cytavan.video.edit.ViewIds;
import com.cytavan.video.edit.base.BaseActivity;
import com.cytavan.video.edit.d.PuzzleAdapter;
import com.cytavan.video.edit.d.SelectedAdapter;
import com.cytavan.video.edit.e.HostActivity;
import com.cytavan.video.edit.util.ActivityUtil;
import com.cytavan.video.edit.g.ImageUtils;
import com.cytavan.video.edit.g.PhotoNavigator;
import com.cytavan.video.edit.view.DividerItemDecoration;

import androidx.core.content.ContextCompat;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import org.jetbrains.anko.internals.AnkoInternals;
import permission.request.core.PermissionCallback;
import permission.request.core.PermissionRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SelectpuzzleActivity extends BaseActivity {
    /**
     * Lazily created map from view id to view, filled by getCachedView so that repeated lookups
     * skip findViewById.
     */
    private HashMap _$_findViewCache;
    /**
     * Backs the picked-pictures grid; it starts on the empty imageList and is given the new list
     * after each pick.
     */
    private PuzzleAdapter puzzleAdapter;
    /**
     * Pictures returned by the picker; setImageList replaces the whole list, and the grid's item
     * positions index into it.
     */
    private ArrayList<MediaModel> imageList;
    /**
     * True joins pictures side by side in ll_hsplicing, and false stacks them in ll_ssplicing; it
     * starts as true and the two orientation labels change it.
     */
    private boolean horizontal;
    private SelectedAdapter selectedAdapter;
    /**
     * Ordered pictures to join. The same picture can appear more than once because taps only
     * append, and the delete icon removes entries by position.
     */
    private ArrayList<MediaModel> selectedList;

    /**
     * Both adapters are built over these exact list instances, so changing selectedList and then
     * calling notifyDataSetChanged is enough to refresh the strip.
     */
    public SelectpuzzleActivity() {
        selectedList = new ArrayList();
        imageList = new ArrayList();
        puzzleAdapter = new PuzzleAdapter(imageList);
        selectedAdapter = new SelectedAdapter(selectedList);
        horizontal = true;
    }

    /**
     * Rebuilds the side-by-side strip and ends by calling saveSplice; the showLoading call here is
     * matched by the hideLoading call at the end of saveSplice.
     */
    private final void buildHorizontalSplice() {
        final LinearLayout linearLayout = (LinearLayout) this.getCachedView(ViewIds.ll_hsplicing);
        // Clears pictures left from an earlier save so that each build starts empty.
        linearLayout.removeAllViews();
        showLoading("");
        // Decoding and scaling run off the UI thread, and each view insertion is posted back with
        // runOnUiThread because views may only be attached on the main thread.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                float rowHeight;
                LinearLayout.LayoutParams layoutParams;
                // every picture is scaled to a third of the screen height
                rowHeight = (float) ActivityUtil.getScreenHeight(SelectpuzzleActivity.this) / (float) 3;
                // Each selected path is decoded with PhotoUtils.getBitmap, and the decoded bitmap
                // is used only to make the scaled copy below.
                for (MediaModel item : SelectpuzzleActivity.this.getSelectedList()) {
                    Intrinsics.checkNotNullExpressionValue(item, "item");
                    Bitmap bitmap = PhotoUtils.getBitmap(item.getPath());
                    final ImageView imageView = new ImageView(SelectpuzzleActivity.this);
                    // The width follows the scaled bitmap and the height stays fixed at rowHeight.
                    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) rowHeight);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Intrinsics.checkNotNullExpressionValue(bitmap, "bitmap");
                    // Example: on a 1920-pixel-high screen rowHeight is 640, so a picture 1000
                    // wide and 800 high gets scale 0.8 and becomes 800×640; a picture 400 high is
                    // scaled up by 1.6.
                    float scale = rowHeight / bitmap.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    // The ImageView shows the scaled copy, so its wrap_content width equals the
                    // scaled bitmap's width.
                    imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
                    SelectpuzzleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            linearLayout.addView(imageView);
                        }
                    });
                }
                // This runnable is queued after every addView runnable above, so the views are in
                // place before the capture. The further 500 ms on the top bar's queue lets layout
                // and drawing run before saveSplice reads the layout. With an empty selection
                // nothing is added, and the empty layout is still captured and saved.
                SelectpuzzleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        ((QMUITopBarLayout) SelectpuzzleActivity.this.getCachedView(ViewIds.topBar)).postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                SelectpuzzleActivity.this.saveSplice();
                            }
                        }, 500L);
                    }
                });
            }
        }).start();
    }

    /**
     * Vertical counterpart of buildHorizontalSplice, with the same thread hand-offs, but it fixes
     * each picture's width and stacks the pictures in ll_ssplicing.
     */
    private final void buildVerticalSplice() {
        final LinearLayout linearLayout = (LinearLayout) this.getCachedView(ViewIds.ll_ssplicing);
        linearLayout.removeAllViews();
        showLoading("");
        new Thread(new Runnable() {
            @Override
            public final void run() {
                float columnWidth;
                LinearLayout.LayoutParams layoutParams;
                // every picture is scaled to half of the screen width
                columnWidth = (float) ActivityUtil.getScreenWidth(SelectpuzzleActivity.this) / (float) 2;
                for (MediaModel item : SelectpuzzleActivity.this.getSelectedList()) {
                    Intrinsics.checkNotNullExpressionValue(item, "item");
                    Bitmap bitmap = PhotoUtils.getBitmap(item.getPath());
                    final ImageView imageView = new ImageView(SelectpuzzleActivity.this);
                    // The width is fixed at columnWidth, and the height follows the scaled bitmap.
                    layoutParams = new LinearLayout.LayoutParams((int) columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    Intrinsics.checkNotNullExpressionValue(bitmap, "bitmap");
                    // Example: on a 1080-pixel-wide screen columnWidth is 540, so a 1080×720
                    // picture gets scale 0.5 and becomes 540×360, while a picture 270 wide is
                    // doubled.
                    float scale = columnWidth / bitmap.getWidth();
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
                    SelectpuzzleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            linearLayout.addView(imageView);
                        }
                    });
                }
                // As in the horizontal build, the save is queued behind all the addView calls and
                // then delayed by 500 ms.
                SelectpuzzleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        ((QMUITopBarLayout) SelectpuzzleActivity.this.getCachedView(ViewIds.topBar)).postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                SelectpuzzleActivity.this.saveSplice();
                            }
                        }, 500L);
                    }
                });
            }
        }).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_selectpuzzle;
    }

    /**
     * Opens the picture picker. Its callback replaces imageList and passes that list to the grid
     * adapter, which keeps grid positions lined up with imageList indices for the item click
     * handler.
     */
    private final void pickImages() {
        MediaUtils.pickPictures(this, new MediaUtils.OnLoadListener() {
            @Override
            public final void onLoaded(ArrayList<MediaModel> arrayList) {
                SelectpuzzleActivity selectpuzzleActivity = SelectpuzzleActivity.this;
                Intrinsics.checkNotNullExpressionValue(arrayList, "it");
                selectpuzzleActivity.setImageList(arrayList);
                SelectpuzzleActivity.this.getPuzzleAdapter().setList(SelectpuzzleActivity.this.getImageList());
            }
        });
    }

    /**
     * Runs from onDenied every time, and from onGranted when its flag is false. In that case
     * pickImages is not called.
     */
    private final void setupCamera() {
        // The grid shows this empty view while it has no items.
        puzzleAdapter.setEmptyView(R.layout.emptyview);
        ((QMUIAlphaImageButton) getCachedView(ViewIds.qib_camera)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PhotoNavigator.open(SelectpuzzleActivity.this.hostActivity, "去拍照");
            }
        });
    }

    /**
     * On a new thread, renders the current strip to a bitmap and saves it, then switches to the UI
     * thread to clear the loading indicator and open the editor. isHorizontal is read again at
     * this point, so the layout captured is the one for the flag's current value.
     */
    private final void saveSplice() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                Bitmap bitmap;
                if (SelectpuzzleActivity.this.isHorizontal()) {
                    bitmap = ImageUtils.getViewBitmap((LinearLayout) SelectpuzzleActivity.this.getCachedView(ViewIds.ll_hsplicing));
                    Intrinsics.checkNotNullExpressionValue(bitmap, "ImageUtils.getViewBitmap(ll_hsplicing)");
                } else {
                    bitmap = ImageUtils.getViewBitmap((LinearLayout) SelectpuzzleActivity.this.getCachedView(ViewIds.ll_ssplicing));
                    Intrinsics.checkNotNullExpressionValue(bitmap, "ImageUtils.getViewBitmap(ll_ssplicing)");
                }
                // The path is kept in a holder object so that the UI-thread runnable below can
                // read the value set on this thread.
                final Ref.ObjectRef pathRef = new Ref.ObjectRef();
                pathRef.element = ImageUtils.saveBitmap(SelectpuzzleActivity.this, bitmap);
                SelectpuzzleActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        SelectpuzzleActivity.this.hideLoading();
                        // PiceditActivity receives the saved file path under the "picturePath"
                        // extra, the same key WebActivity uses.
                        AnkoInternals.internalStartActivity(SelectpuzzleActivity.this, PiceditActivity.class,
                                new Pair[]{TuplesKt.to("picturePath", (String) pathRef.element)});
                        Toast.makeText(SelectpuzzleActivity.this, "保存成功~", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SelectpuzzleActivity.this.finish();
            }
        });
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).setTitle("拼图");
        ((QMUITopBarLayout) getCachedView(ViewIds.topBar)).addRightTextButton("保存", R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The save button only chooses the build method; each build calls saveSplice
                // itself once its views are queued.
                if (SelectpuzzleActivity.this.isHorizontal()) {
                    SelectpuzzleActivity.this.buildHorizontalSplice();
                } else {
                    SelectpuzzleActivity.this.buildVerticalSplice();
                }
            }
        });
        // rv shows the picked images in a 3-column grid, and rv_select shows the selection as one
        // horizontal row.
        RecyclerView recyclerView = (RecyclerView) getCachedView(ViewIds.rv);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "rv");
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        RecyclerView recyclerView2 = (RecyclerView) getCachedView(ViewIds.rv);
        Intrinsics.checkNotNullExpressionValue(recyclerView2, "rv");
        recyclerView2.setAdapter(puzzleAdapter);
        RecyclerView recyclerView3 = (RecyclerView) getCachedView(ViewIds.rv_select);
        Intrinsics.checkNotNullExpressionValue(recyclerView3, "rv_select");
        recyclerView3.setLayoutManager(new LinearLayoutManager(hostActivity, RecyclerView.HORIZONTAL, false));
        RecyclerView recyclerView4 = (RecyclerView) getCachedView(ViewIds.rv_select);
        Intrinsics.checkNotNullExpressionValue(recyclerView4, "rv_select");
        recyclerView4.setAdapter(selectedAdapter);
        // Only taps on an item's iv_del child reach the child click listener below.
        selectedAdapter.addChildClickViewIds(R.id.iv_del);
        selectedAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public final void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Intrinsics.checkNotNullParameter(adapter, "adapter");
                Intrinsics.checkNotNullParameter(view, "view");
                // Removing by position keeps the remaining entries, duplicates included, in their
                // order; the whole adapter is then refreshed.
                SelectpuzzleActivity.this.getSelectedList().remove(position);
                SelectpuzzleActivity.this.getSelectedAdapter().notifyDataSetChanged();
            }
        });
        puzzleAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Intrinsics.checkNotNullParameter(adapter, "adapter");
                Intrinsics.checkNotNullParameter(view, "view");
                // Each tap appends, even when the picture is already selected, and the strip
                // scrolls to the new last entry. Example: after the third tap the strip holds 3
                // items and scrolls to position 2.
                SelectpuzzleActivity.this.getSelectedList().add(SelectpuzzleActivity.this.getImageList().get(position));
                SelectpuzzleActivity.this.getSelectedAdapter().notifyDataSetChanged();
                ((RecyclerView) SelectpuzzleActivity.this.getCachedView(ViewIds.rv_select)).scrollToPosition(SelectpuzzleActivity.this.getSelectedList().size() - 1);
            }
        });
        RecyclerView recyclerView5 = (RecyclerView) getCachedView(ViewIds.rv_select);
        HostActivity hostActivity = this.hostActivity;
        // Adds white dividers between the strip items, sized with dpToPx(7).
        recyclerView5.addItemDecoration(new DividerItemDecoration(hostActivity, DividerItemDecoration.VERTICAL, ActivityUtil.dpToPx(hostActivity, 7.0f), ContextCompat.getColor(context, R.color.white)));
        // Asks for MANAGE_EXTERNAL_STORAGE before the picker is used; the callback chooses between
        // loading pictures and the camera-only setup.
        PermissionRequest permissions = PermissionRequest.with(this);
        permissions.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
        permissions.request(new PermissionCallback() {
            @Override
            public void onDenied(List<String> list, boolean z) {
                SelectpuzzleActivity.this.setupCamera();
            }

            @Override
            public void onGranted(List<String> list, boolean z) {
                SelectpuzzleActivity selectpuzzleActivity = SelectpuzzleActivity.this;
                if (z) {
                    selectpuzzleActivity.pickImages();
                    return;
                }
                selectpuzzleActivity.setupCamera();
            }
        });
        ((TextView) getCachedView(ViewIds.tv_vertical)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Choosing vertical sets the flag that the save button and saveSplice read, and
                // swaps the label colours so that the active label uses color1a79.
                SelectpuzzleActivity.this.setHorizontal(false);
                ((TextView) SelectpuzzleActivity.this.getCachedView(ViewIds.tv_vertical)).setTextColor(SelectpuzzleActivity.this.getColor(R.color.color1a79));
                ((TextView) SelectpuzzleActivity.this.getCachedView(ViewIds.tv_horizontal)).setTextColor(SelectpuzzleActivity.this.getColor(R.color.color6969));
            }
        });
        ((TextView) getCachedView(ViewIds.tv_horizontal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SelectpuzzleActivity.this.setHorizontal(true);
                ((TextView) SelectpuzzleActivity.this.getCachedView(ViewIds.tv_vertical)).setTextColor(SelectpuzzleActivity.this.getColor(R.color.color6969));
                ((TextView) SelectpuzzleActivity.this.getCachedView(ViewIds.tv_horizontal)).setTextColor(SelectpuzzleActivity.this.getColor(R.color.color1a79));
            }
        });
        showBanner((FrameLayout) getCachedView(ViewIds.bannerView));
    }

    /**
     * Looks a view up once and serves it from the cache after that. A null result is stored too,
     * but a stored null reads as a miss, so an id with no view goes back to findViewById every
     * time.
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

    public final PuzzleAdapter getPuzzleAdapter() {
        return this.puzzleAdapter;
    }

    public final ArrayList<MediaModel> getImageList() {
        return this.imageList;
    }

    public final boolean isHorizontal() {
        return this.horizontal;
    }

    public final SelectedAdapter getSelectedAdapter() {
        return this.selectedAdapter;
    }

    public final ArrayList<MediaModel> getSelectedList() {
        return this.selectedList;
    }

    /**
     * Replacing the list does not rebind puzzleAdapter, so pickImages calls setList right after
     * this.
     */
    public final void setImageList(ArrayList<MediaModel> arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "<set-?>");
        this.imageList = arrayList;
    }

    public final void setHorizontal(boolean z) {
        this.horizontal = z;
    }
}
