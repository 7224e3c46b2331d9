/*
 * Shows nine color swatches; tapping one clears the check on all nine, checks the tapped swatch
 * and passes its color to the host activity's text input dialog. The close and back buttons both
 * ask the activity to hide the edit layer. Views are found through a per-fragment map from id to
 * view that fills on first lookup and is emptied in onDestroyView, so a recreated view is looked
 * up afresh. getCachedView returns null while getView() is null, so the casts and listener setup
 * in initViews and uncheckAllColors need the fragment's view to exist.
 */
package app.edit.fragment;

import android.view.View;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.cytavan.video.edit.R;
import com.cytavan.video.edit.ViewIds;
import com.cytavan.video.edit.activity.PiceditActivity;
import com.cytavan.video.edit.base.BaseFragment;
import com.cytavan.video.edit.view.Colorcheckview;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class SelectColorFragment extends BaseFragment {
    /**
     * Host activity that receives picked colors and hide requests; set once in the constructor and
     * never null after the check there.
     */
    private final PiceditActivity activity;
    /**
     * Map from boxed view id to the view found for it; stays null until the first lookup creates
     * it.
     */
    private HashMap viewCache;

    public SelectColorFragment(PiceditActivity piceditActivity) {
        // A null activity fails here with the Kotlin null-check exception, whose message names the
        // given string.
        Intrinsics.checkNotNullParameter(piceditActivity, "imageditactivity");
        this.activity = piceditActivity;
    }

    /**
     * Static accessor the click listeners use to reach the host activity.
     */
    public static final PiceditActivity getActivity(SelectColorFragment selectColorFragment) {
        return selectColorFragment.activity;
    }

    /**
     * Lets code outside the class clear all nine swatch checks without selecting a new one.
     */
    public static final void resetColorChecks(SelectColorFragment selectColorFragment) {
        selectColorFragment.uncheckAllColors();
    }

    /**
     * Every swatch is cleared, so after a tap handler checks its own swatch exactly one of the
     * nine stays checked.
     */
    private final void uncheckAllColors() {
        ((Colorcheckview) getCachedView(ViewIds.colorCheck1)).setcheck(false);
        ((Colorcheckview) getCachedView(ViewIds.colorCheck2)).setcheck(false);
        ((Colorcheckview) getCachedView(ViewIds.colorCheck3)).setcheck(false);
        ((Colorcheckview) getCachedView(ViewIds.colorCheck4)).setcheck(false);
        ((Colorcheckview) getCachedView(ViewIds.colorCheck5)).setcheck(false);
        ((Colorcheckview) getCachedView(ViewIds.colorCheck6)).setcheck(false);
        ((Colorcheckview) getCachedView(ViewIds.colorCheck7)).setcheck(false);
        ((Colorcheckview) getCachedView(ViewIds.colorCheck8)).setcheck(false);
        ((Colorcheckview) getCachedView(ViewIds.colorCheck9)).setcheck(false);
    }

    /**
     * Empties the map but keeps it, so the next lookup refills it from the current view.
     */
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
        // A cached null looks the same as a miss, so an id absent from the layout is searched
        // again on each call.
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        // Before the view exists or after it is destroyed nothing is cached, so a later call once
        // the view is in place still finds the real view.
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        View findViewById = view2.findViewById(i);
        // The result is stored even when findViewById returned null.
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_selectcolor;
    }

    @Override
    protected void initViews() {
        // The base setup runs before the listeners are attached.
        super.initViews();
        ((Colorcheckview) getCachedView(ViewIds.colorCheck1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Clearing must come before checking the tapped swatch; in the other order the new
                // check would be cleared at once.
                SelectColorFragment.this.uncheckAllColors();
                ((Colorcheckview) SelectColorFragment.this.getCachedView(ViewIds.colorCheck1)).setcheck(true);
                // Example: tapping swatch 3 clears swatches 1 to 9, checks swatch 3, then opens
                // the activity's text input dialog with swatch 3's color.
                SelectColorFragment.getActivity(SelectColorFragment.this).showTextInputDialog(((Colorcheckview) SelectColorFragment.this.getCachedView(ViewIds.colorCheck1)).getcolor());
            }
        });
        ((Colorcheckview) getCachedView(ViewIds.colorCheck2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SelectColorFragment.this.uncheckAllColors();
                ((Colorcheckview) SelectColorFragment.this.getCachedView(ViewIds.colorCheck2)).setcheck(true);
                SelectColorFragment.getActivity(SelectColorFragment.this).showTextInputDialog(((Colorcheckview) SelectColorFragment.this.getCachedView(ViewIds.colorCheck2)).getcolor());
            }
        });
        ((Colorcheckview) getCachedView(ViewIds.colorCheck3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SelectColorFragment.this.uncheckAllColors();
                ((Colorcheckview) SelectColorFragment.this.getCachedView(ViewIds.colorCheck3)).setcheck(true);
                SelectColorFragment.getActivity(SelectColorFragment.this).showTextInputDialog(((Colorcheckview) SelectColorFragment.this.getCachedView(ViewIds.colorCheck3)).getcolor());
            }
        });
        ((Colorcheckview) getCachedView(ViewIds.colorCheck4)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SelectColorFragment.this.uncheckAllColors();
                ((Colorcheckview) SelectColorFragment.this.getCachedView(ViewIds.colorCheck4)).setcheck(true);
                SelectColorFragment.getActivity(SelectColorFragment.this).showTextInputDialog(((Colorcheckview) SelectColorFragment.this.getCachedView(ViewIds.colorCheck4)).getcolor());
            }
        });
        ((Colorcheckview) getCachedView(ViewIds.colorCheck5)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SelectColorFragment.this.uncheckAllColors();
                ((Colorcheckview) SelectColorFragment.this.getCachedView(ViewIds.colorCheck5)).setcheck(true);
                SelectColorFragment.getActivity(SelectColorFragment.this).showTextInputDialog(((Colorcheckview) SelectColorFragment.this.getCachedView(ViewIds.colorCheck5)).getcolor());
            }
        });
        ((Colorcheckview) getCachedView(ViewIds.colorCheck6)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SelectColorFragment.this.uncheckAllColors();
                ((Colorcheckview) SelectColorFragment.this.getCachedView(ViewIds.colorCheck6)).setcheck(true);
                SelectColorFragment.getActivity(SelectColorFragment.this).showTextInputDialog(((Colorcheckview) SelectColorFragment.this.getCachedView(ViewIds.colorCheck6)).getcolor());
            }
        });
        ((Colorcheckview) getCachedView(ViewIds.colorCheck7)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SelectColorFragment.this.uncheckAllColors();
                ((Colorcheckview) SelectColorFragment.this.getCachedView(ViewIds.colorCheck7)).setcheck(true);
                SelectColorFragment.getActivity(SelectColorFragment.this).showTextInputDialog(((Colorcheckview) SelectColorFragment.this.getCachedView(ViewIds.colorCheck7)).getcolor());
            }
        });
        ((Colorcheckview) getCachedView(ViewIds.colorCheck8)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SelectColorFragment.this.uncheckAllColors();
                ((Colorcheckview) SelectColorFragment.this.getCachedView(ViewIds.colorCheck8)).setcheck(true);
                SelectColorFragment.getActivity(SelectColorFragment.this).showTextInputDialog(((Colorcheckview) SelectColorFragment.this.getCachedView(ViewIds.colorCheck8)).getcolor());
            }
        });
        ((Colorcheckview) getCachedView(ViewIds.colorCheck9)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SelectColorFragment.this.uncheckAllColors();
                ((Colorcheckview) SelectColorFragment.this.getCachedView(ViewIds.colorCheck9)).setcheck(true);
                SelectColorFragment.getActivity(SelectColorFragment.this).showTextInputDialog(((Colorcheckview) SelectColorFragment.this.getCachedView(ViewIds.colorCheck9)).getcolor());
            }
        });
        ((QMUIAlphaImageButton) getCachedView(ViewIds.closeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Closing does not change which swatch is checked.
                SelectColorFragment.getActivity(SelectColorFragment.this).hideEditLayer();
            }
        });
        ((QMUIAlphaImageButton) getCachedView(ViewIds.backButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Back does the same as close: it only hides the activity's edit layer.
                SelectColorFragment.getActivity(SelectColorFragment.this).hideEditLayer();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The cache is cleared after the base teardown so views from the destroyed layout are not
        // handed out when the view is created again.
        super.onDestroyView();
        clearViewCache();
    }
}
