/*
 * Lists stickers in a horizontal RecyclerView and, on a tap, adds the sticker to the host
 * activity's picture. The adapter shows StickerUtils.getStickerData(), while the tap handler reads
 * the id at the same position from StickerUtils.getStickerOrigData(), so the two lists must line
 * up by index. clickPosition holds the tapped position only during the handler and goes back to -1
 * afterwards. Views are looked up through the same id-to-view cache as the color fragment, cleared
 * in onDestroyView, and close and back both hide the edit layer.
 */
package app.edit.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.cytavan.video.edit.R;
import com.cytavan.video.edit.ViewIds;
import com.cytavan.video.edit.activity.PiceditActivity;
import com.cytavan.video.edit.adapter.StickerAdapter;
import com.cytavan.video.edit.base.BaseFragment;
import com.cytavan.video.edit.util.StickerUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class StickerFragment extends BaseFragment {
    private final PiceditActivity activity;
    /**
     * Created in initViews; null before that runs.
     */
    private StickerAdapter adapter;
    private HashMap viewCache;
    /**
     * -1 means no tap is being handled.
     */
    private int clickPosition;

    public StickerFragment(PiceditActivity piceditActivity) {
        Intrinsics.checkNotNullParameter(piceditActivity, "activity");
        this.activity = piceditActivity;
        this.clickPosition = -1;
    }

    public static final PiceditActivity getActivity(StickerFragment stickerFrag) {
        return stickerFrag.activity;
    }

    public static final int getClickPosition(StickerFragment stickerFragment) {
        return stickerFragment.clickPosition;
    }

    public static final void setClickPosition(StickerFragment stickerFragment, int i) {
        stickerFragment.clickPosition = i;
    }

    public void clearViewCache() {
        HashMap map = this.viewCache;
        if (map != null) {
            map.clear();
        }
    }

    // Finds a view by id once and caches it until the view is destroyed.
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A cached null counts as a miss, so a missing id is searched again on each call.
        View findViewById = (View) this.viewCache.get(Integer.valueOf(i));
        if (findViewById != null) {
            return findViewById;
        }
        // No view yet, or already destroyed: return null without caching so a later lookup can
        // succeed.
        View view = getView();
        if (view == null) {
            return null;
        }
        View findViewById2 = view.findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById2);
        return findViewById2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stickers;
    }

    @Override
    protected void initViews() {
        // The adapter's items and the id list read in the tap handler come from two separate
        // StickerUtils calls but are indexed by the same position.
        this.adapter = new StickerAdapter(StickerUtils.getStickerData());
        // Adds the tapped sticker to the edited picture.
        this.adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> baseAdapter, View view, int position) {
                StickerFragment.setClickPosition(StickerFragment.this, position);
                // Only -1 is skipped; any other position is used directly as an index into the id
                // list.
                if (StickerFragment.getClickPosition(StickerFragment.this) != -1) {
                    PiceditActivity piceditActivity = StickerFragment.getActivity(StickerFragment.this);
                    // Example: tapping the third item gives position 2, so element 2 of the id
                    // list is read; it must be a Number, and a position past the list's end
                    // throws.
                    Object stickerId = StickerUtils.getStickerOrigData().get(StickerFragment.getClickPosition(StickerFragment.this));
                    piceditActivity.addSticker(((Number) stickerId).intValue());
                }
                // Reset so clickPosition is -1 again whenever no tap is in progress.
                StickerFragment.setClickPosition(StickerFragment.this, -1);
            }
        });
        ((RecyclerView) getCachedView(ViewIds.recyclerStickers)).setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        RecyclerView recyclerView = (RecyclerView) getCachedView(ViewIds.recyclerStickers);
        StickerAdapter stickerAdapter = this.adapter;
        // The adapter was assigned at the top of this method, so this branch runs and returns
        // before the throw.
        if (stickerAdapter != null) {
            recyclerView.setAdapter(stickerAdapter);
            ((QMUIAlphaImageButton) getCachedView(ViewIds.closeButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    StickerFragment.getActivity(StickerFragment.this).hideEditLayer();
                }
            });
            ((QMUIAlphaImageButton) getCachedView(ViewIds.backButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    StickerFragment.getActivity(StickerFragment.this).hideEditLayer();
                }
            });
            return;
        }
        // throw null raises a NullPointerException when the adapter is null.
        throw null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references into the destroyed view so the next view creation finds fresh views.
        clearViewCache();
    }
}
