/*
 * A lazily built, single list of textures, each given a consecutive id from 10000 and asset paths
 * derived from its name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The texture list: "OR" (no texture) first, then the textures in the assets' texture folder.
 */
public class TextureManager {

    private static TextureManager instance;
    private final ArrayList<TextureInfo> textureInfos = new ArrayList<TextureInfo>();

    private TextureManager() {
        textureInfos.add(new TextureInfo(10000, "OR", null, null));
        String[] names = {"Glow", "Film", "Dust"};
        for (int i = 0; i < names.length; i++) {
            // Locale.US keeps the lower-casing independent of the device language; "Film" gives
            // texture/texture_film_1x1.jpg and _3x4.jpg with id 10002.
            String base = "texture/texture_" + names[i].toLowerCase(Locale.US);
            textureInfos.add(new TextureInfo(10001 + i, names[i], base + "_1x1.jpg", base + "_3x4.jpg"));
        }
    }

    public static synchronized TextureManager getInstance() {
        if (instance == null) {
            instance = new TextureManager();
        }
        return instance;
    }

    /**
     * Returns the shared list itself, so a caller's change is seen by every later caller.
     */
    public ArrayList<TextureInfo> getTextureInfos() {
        return textureInfos;
    }
}
