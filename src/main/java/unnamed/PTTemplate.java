/*
 * Data holder for a collage layout, read and written through its public fields.
 */
package unnamed;

import java.util.List;

/**
 * A collage template: its type (100 for 4:3, 101 for 1:1) and the pieces it is cut into.
 */
public class PTTemplate {

    public int type;
    public List<PTTemplatePiece> pieces;
}
