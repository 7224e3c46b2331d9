/*
 * Checks the settings tab's links, the privacy and feedback screens, and three helpers: `UiModel`
 * data, the data-binding mapper chain and `GridSpacingItemDecoration`. The settings test taps each
 * entry and reads the next started activity. The privacy screen chooses its text from the `type`
 * extra, so link and screen are tested separately and must agree on the numbers. The decoration
 * test lays out a real two-column grid so each child has a position before its offsets are asked
 * for.
 */
package com.cytavan.video.edit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytavan.video.edit.DataBinderMapperImpl;
import com.cytavan.video.edit.R;
import com.cytavan.video.edit.activity.FeedbackActivity;
import com.cytavan.video.edit.activity.PrivacyActivity;
import com.cytavan.video.edit.decoration.GridSpacingItemDecoration;
import com.cytavan.video.edit.entity.UiModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingEntriesOpenTheirScreens() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        SettingFragment fragment = new SettingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Each case pairs a view id with the expected `type` extra, and -1 marks the feedback
        // screen. `policy` sends 1 and `layoutPrivacy` sends 0, which the privacy test maps to the
        // user agreement and the privacy policy.
        int[][] cases = {{R.id.policy, 1}, {R.id.layoutPrivacy, 0}, {R.id.feedback, -1}};
        for (int[] c : cases) {
            fragment.requireView().findViewById(c[0]).performClick();
            // The click's work may be posted to the main looper, so the looper is drained before
            // the started activity is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(host).getNextStartedActivity();
            if (c[1] < 0) {
                assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(c[1], next.getIntExtra("type", -1));
            }
        }
    }

    @Test
    public void privacyShowsTheTextOfItsType() {
        String[] texts = new String[2];
        // Type 0 must show the privacy policy string and type 1 the user agreement.
        for (int type = 0; type < 2; type++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class).putExtra("type", type);
            PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            texts[type] = ((TextView) activity.findViewById(R.id.content)).getText().toString();
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.privacy_policy), texts[0]);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.user_agreement), texts[1]);
    }

    @Test
    public void feedbackSubmitClearsAndCloses() {
        // Both non-empty and empty input give the same success toast, clear both fields and close
        // the screen. Nothing is checked before submitting.
        for (String text : new String[]{"很好用", ""}) {
            FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
            EditText content = activity.findViewById(R.id.etContent);
            EditText contact = activity.findViewById(R.id.etContent1);
            content.setText(text);
            contact.setText(text);
            activity.findViewById(R.id.btnSubmit).performClick();
            assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
            assertEquals("", content.getText().toString());
            assertEquals("", contact.getText().toString());
            assertTrue(activity.isFinishing());
        }
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        // `tui` closes the screen without submitting.
        activity.findViewById(R.id.tui).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uiDataAndMappers() {
        List<UiModel> data = UiModel.getUiData();
        assertEquals(5, data.size());
        assertEquals("图片", data.get(0).title);
        assertEquals(R.mipmap.huatu_icon, (int) data.get(4).img);
        // Order matters: the base adapters mapper comes first and the `com.chad.library` mapper
        // second.
        List<?> mappers = new DataBinderMapperImpl().collectDependencies();
        assertEquals(androidx.databinding.library.baseAdapters.DataBinderMapperImpl.class, mappers.get(0).getClass());
        assertEquals(com.chad.library.DataBinderMapperImpl.class, mappers.get(1).getClass());
    }

    @Test
    public void gridSpacingOffsetsByRowAndColumn() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new GridLayoutManager(host, 2));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(10, 10));
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });
        // Measuring and laying out at 200x200 places all four 10x10 items in two rows of two, so
        // `getItemOffsets` can find each child's adapter position.
        rv.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 200, 200);
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(2, 30, 20);
        // Rows are {left, right, top}. Column 0 gets right 10 and column 1 gets left 10. The first
        // row has top 0 and the second row has top 30.
        int[][] expected = {{0, 10, 0}, {10, 0, 0}, {0, 10, 30}, {10, 0, 30}};
        for (int i = 0; i < 4; i++) {
            Rect rect = new Rect();
            decoration.getItemOffsets(rect, rv.getChildAt(i), rv, new RecyclerView.State());
            assertEquals("item " + i, expected[i][0] + "," + expected[i][1] + "," + expected[i][2], rect.left + "," + rect.right + "," + rect.top);
        }
    }
}
