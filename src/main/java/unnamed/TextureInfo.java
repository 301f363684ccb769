/*
 * An immutable overlay texture: an id, a display name and two asset paths, chosen between by the
 * picture's width/height ratio.
 */
package unnamed;

/**
 * A texture laid over a photo, with one asset for square and one for 3:4 pictures.
 */
public class TextureInfo {

    private final int id;
    private final String name;
    private final String squareAssetPath;
    private final String portraitAssetPath;

    TextureInfo(int id, String name, String squareAssetPath, String portraitAssetPath) {
        this.id = id;
        this.name = name;
        this.squareAssetPath = squareAssetPath;
        this.portraitAssetPath = portraitAssetPath;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The asset for a picture of this width/height ratio: the 1:1 one when the ratio is nearer 1
     * than 3:4, else the 3:4 one. Null for "OR", which has none.
     */
    public String getAssetPath(float ratio) {
        // Ties go to the portrait asset: at 0.875 both distances are 0.125 and neither is strictly
        // less; 0.8 gives 0.2 against 0.05, also portrait, while 1.5 gives 0.5 against 0.75,
        // square.
        return Math.abs(ratio - 1f) < Math.abs(ratio - 0.75f) ? squareAssetPath : portraitAssetPath;
    }
}
