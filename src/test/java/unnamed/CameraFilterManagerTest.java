/*
 * Tests how CameraFilterManager keeps the filter list as JSON in the CameraFilter preferences
 * under cameraFilterCommon. The first start stores 14 defaults and a later start reads the stored
 * list back. An entry whose icon asset is missing is dropped and the shorter list stored again,
 * and a list lacking keys is replaced by the defaults. Robolectric gives each test a fresh
 * application, so the store starts empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytetix.beautyui.secnewui.filter.CameraFilterItem;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraFilterManagerTest {

    private static final String KEY = "cameraFilterCommon";

    private final SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences("CameraFilter", Context.MODE_PRIVATE);

    @Test
    public void firstStartStoresDefaultsAndLaterStartReadsThemBack() {
        CameraFilterManager first = new CameraFilterManager();
        assertTrue(first.usingDefaults);
        assertEquals(14, first.filters.size());
        // This holds the exact JSON of the defaults, both to edit below and to compare against
        // after the fallback.
        String defaults = store.getString(KEY, null);

        // The defaults don't have this level, so reading 0.5 back proves the later instance loads
        // the stored list rather than rebuilding it.
        first.filters.get(0).filterLevel = 0.5f;
        first.saveFilters();
        CameraFilterManager later = new CameraFilterManager();
        assertFalse(later.usingDefaults);
        assertEquals(14, later.filters.size());
        assertEquals(0.5f, later.filters.get(0).filterLevel, 0f);
        // Index 13 is the last of the 14 entries.
        CameraFilterItem bw = later.filters.get(13);
        assertEquals("filtericon/filter_bw.jpg", bw.iconPath);
        assertEquals(BEAUTYCAM_FILTER_TYPE.BEAUTYCAM_FILTER_LUT_HEIBAI, bw.filterType);
        assertTrue(bw.needSetLevel);

        // A stored filter whose icon asset is gone is dropped, and the shorter list is stored.
        store.edit().putString(KEY, defaults.replace("filter_haze.jpg", "filter_gone.jpg")).commit();
        CameraFilterManager missingIcon = new CameraFilterManager();
        assertEquals(13, missingIcon.filters.size());
        assertFalse(store.getString(KEY, null).contains("filter_gone.jpg"));

        // Stored JSON without all the keys is replaced by the defaults.
        store.edit().putString(KEY, "[{\"filterName\":\"Old\",\"iconPath\":\"filtericon/filter_bw.jpg\"}]").commit();
        assertEquals(14, new CameraFilterManager().filters.size());
        // The stored JSON equals the first start's string exactly, so the defaults are written
        // again rather than merged with the old entry.
        assertEquals(defaults, store.getString(KEY, null));
    }

    @Test
    public void findFilterByNameIgnoresCase() {
        CameraFilterManager manager = CameraFilterManager.getInstance();
        CameraFilterItem natural = manager.findFilterByName("nATURAL");
        assertEquals("Natural", natural.filterName);
        // The lookup returns the list's own object, not a copy, so changes made through it reach
        // the list.
        assertSame(natural, manager.filters.get(0));
        assertNull(manager.findFilterByName("Nothing"));
    }
}
