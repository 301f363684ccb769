/*
 * Builds the camera's shared widgets straight from a context, with no activity, and checks how
 * each one reports taps. The widgets are the filter strip over FilterInfoManager's list, the
 * SlideSwitch and a TextureItemView for one TextureManager texture. Each test collects every
 * listener call into a list and compares the whole sequence at the end, so both a missing report
 * and an extra one fail.
 */
package com.misanix.photoeditor.teamone.commonview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.misanix.photoeditor.teamone.R;
import com.misanix.photoeditor.teamone.camera.adapter.FilterAdapter;
import com.misanix.photoeditor.teamone.camera.model.FilterInfo;
import com.misanix.photoeditor.teamone.camera.model.FilterInfoManager;
import com.sytetix.beautyui.SlideSwitch;
import com.sytetix.fotoproedit.view.TextureItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.TextureInfo;
import unnamed.TextureManager;

@RunWith(RobolectricTestRunner.class)
public class CameraViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Assumes the item's image view holds a BitmapDrawable; an empty drawable still yields a null
     * bitmap rather than an exception.
     */
    private static Bitmap icon(View item, int id) {
        return ((BitmapDrawable) ((ImageView) item.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * A new item (tap, index or fling) is selected and reported with false, a tap on the selected
     * one reports true, and a fling past either end does nothing.
     */
    @Test
    public void filterStripSelectsAndReports() {
        final ArrayList<FilterInfo> infos = FilterInfoManager.getInstance().getFilterInfos();
        final List<String> reports = new ArrayList<>();
        FilterListView strip = new FilterListView(context, null);
        strip.setAdapter(new FilterAdapter(context, infos));
        strip.setCommonListener(new FilterListView.CommonListener() {
            @Override
            public void onItemClicked(int index, FilterInfo info, boolean isClickSelected) {
                assertSame(infos.get(index), info);
                reports.add(index + ":" + isClickSelected);
            }
        });
        // The strip's first child is the row of items, one per filter, in list order.
        ViewGroup row = (ViewGroup) strip.getChildAt(0);
        assertEquals(infos.size(), row.getChildCount());
        View original = row.getChildAt(0);
        assertEquals("OR", ((TextView) original.findViewById(R.id.tv_filter_name)).getText().toString());
        // The "OR" item at index 0 has no icon bitmap, while the filters after it do.
        assertNull(icon(original, R.id.iv_filter_icon));
        assertNotNull(icon(row.getChildAt(1), R.id.iv_filter_icon));

        // Trace: index 2 reports 2:false, and tapping 2 again reports 2:true. Tapping 0 reports
        // 0:false, a fling back from 0 reports nothing, and a fling forward reports 1:false.
        strip.setSelectedByIndex(2);
        row.getChildAt(2).performClick();
        row.getChildAt(0).performClick();
        strip.nextOneSelected(false);
        strip.nextOneSelected(true);
        int last = infos.size() - 1;
        // Then the last item reports last:false, a forward fling from it reports nothing, and a
        // backward one ends on last - 1.
        row.getChildAt(last).performClick();
        strip.nextOneSelected(true);
        strip.nextOneSelected(false);
        assertEquals(Arrays.asList("2:false", "2:true", "0:false", "1:false", last + ":false",
                (last - 1) + ":false"), reports);
        for (int i = 0; i < row.getChildCount(); i++) {
            // Only the selected item, last - 1 after the sequence above, gets the 0xffff7366
            // background; every other item is transparent.
            int expected = i == last - 1 ? 0xffff7366 : Color.TRANSPARENT;
            assertEquals(expected, ((ColorDrawable) row.getChildAt(i).getBackground()).getColor());
        }
    }

    /** A tap flips the switch and reports the new state; setState reports only when asked to. */
    @Test
    public void slideSwitchTapTogglesAndReports() {
        final List<String> reports = new ArrayList<>();
        SlideSwitch slideSwitch = new SlideSwitch(context, null);
        // This is set before the listener exists, so the call cannot report.
        slideSwitch.setState(true, true);
        slideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                reports.add("open");
            }

            @Override
            public void close() {
                reports.add("close");
            }
        });
        // The two taps go from on to off and back, reporting close then open.
        slideSwitch.performClick();
        slideSwitch.performClick();
        // With false as the second argument the switch turns off silently. The next tap then
        // reports open, and the final setState with true reports close.
        slideSwitch.setState(false, false);
        slideSwitch.performClick();
        slideSwitch.setState(false, true);
        assertEquals(Arrays.asList("close", "open", "open", "close"), reports);
    }

    /** A tapped texture item shows its mask and hands back the very TextureInfo it was given. */
    @Test
    public void textureItemTapShowsMaskAndReportsItsInfo() {
        TextureInfo texture = TextureManager.getInstance().getTextureInfos().get(1);
        final List<TextureInfo> reports = new ArrayList<>();
        TextureItemView item = new TextureItemView(context);
        item.setInfo(texture);
        item.setListener(new TextureItemView.TextureItemListener() {
            @Override
            public void onTextureSelected(TextureInfo info) {
                reports.add(info);
            }
        });
        View mask = item.findViewById(R.id.v_texture_mask);
        // The mask stays invisible until the item is tapped.
        assertEquals(View.INVISIBLE, mask.getVisibility());
        assertEquals(texture.getName(), ((TextView) item.findViewById(R.id.tv_texture_name)).getText().toString());
        assertNotNull(icon(item, R.id.iv_texture_icon));

        item.performClick();
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(1, reports.size());
        assertSame(texture, reports.get(0));
    }
}
