/*
 * Tests that FilterInfoManager builds its list from CameraFilterManager's stored filters. It
 * checks the "OR" entry at id 10000, each stored filter i at id 10001 + i, and that every icon and
 * lookup-table asset decodes. It also checks TextureManager's four textures, whose asset choice
 * depends on the picture's width-to-height ratio.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.misanix.photoeditor.teamone.camera.model.FilterInfo;
import com.misanix.photoeditor.teamone.camera.model.FilterInfoManager;
import com.sytetix.beautyui.secnewui.filter.CameraFilterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FilterListTest {

    /** Camera strip, camera filter and editor share one list whose ids follow the stored filters. */
    @Test
    public void filterIdsFollowStoredListAndAgreeEverywhere() {
        ArrayList<CameraFilterItem> stored = CameraFilterManager.getInstance().filters;
        FilterInfoManager manager = FilterInfoManager.getInstance();
        ArrayList<FilterInfo> infos = manager.getFilterInfos();
        // The list has one more entry than the stored filters, for the leading "OR" entry.
        assertEquals(stored.size() + 1, infos.size());
        assertEquals("OR", infos.get(0).name);
        assertSame(infos.get(0), manager.getFilterInfoById(10000));
        // The OR entry has no filter type.
        assertNull(manager.getFilterType(10000));
        for (int i = 0; i < stored.size(); i++) {
            FilterInfo info = infos.get(i + 1);
            // Ids come from the stored position: the first stored filter is 10001, and the
            // fourteenth (i = 13) is 10014.
            assertEquals(10001 + i, info.id);
            assertEquals(stored.get(i).filterName, info.name);
            assertSame(info, manager.getFilterInfoById(info.id));
            assertEquals(stored.get(i).filterType, manager.getFilterType(info.id));
            // The path is the assertion message, so a failure names the asset that didn't decode.
            assertNotNull(info.iconPath, BitmapUtils.decodeAsset(info.iconPath));
            assertNotNull(info.lutPath, BitmapUtils.decodeAsset(info.lutPath));
        }
        // Ids just outside the range find nothing, both one past the last and one below OR.
        assertNull(manager.getFilterInfoById(10001 + stored.size()));
        assertNull(manager.getFilterType(9999));
    }

    /** The texture asset follows the picture's shape; "OR" (the default id) gives no texture. */
    @Test
    public void textureAssetChosenByRatio() {
        ArrayList<TextureInfo> textures = TextureManager.getInstance().getTextureInfos();
        assertEquals(4, textures.size());
        assertEquals(10000, textures.get(0).getId());
        assertEquals("OR", textures.get(0).getName());
        // The OR texture's path decodes to no bitmap.
        assertNull(BitmapUtils.decodeAsset(textures.get(0).getAssetPath(1f)));
        for (int i = 1; i < textures.size(); i++) {
            TextureInfo texture = textures.get(i);
            // Only neighbouring ids are compared.
            assertNotEquals(textures.get(i - 1).getId(), texture.getId());
            Bitmap square = BitmapUtils.decodeAsset(texture.getAssetPath(1f));
            Bitmap portrait = BitmapUtils.decodeAsset(texture.getAssetPath(0.75f));
            assertEquals(square.getWidth(), square.getHeight());
            // 4w = 3h means a 3:4 portrait, for example 750x1000: 4x750 = 3x1000 = 3000.
            assertEquals(4 * portrait.getWidth(), 3 * portrait.getHeight());
            // A 4000x3000 photo is nearer square than 3:4; a 1080x1440 preview is 3:4.
            assertEquals(texture.getAssetPath(1f), texture.getAssetPath(4000f / 3000f));
            // 1080/1440 is exactly 0.75, while 4000/3000 is about 1.33, which is 0.33 from 1 but
            // 0.58 from 0.75.
            assertEquals(texture.getAssetPath(0.75f), texture.getAssetPath(1080f / 1440f));
        }
    }
}
