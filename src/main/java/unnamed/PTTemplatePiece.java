/*
 * Two parallel per-corner lists, read and written directly through public fields.
 */
package unnamed;

import android.graphics.PointF;

import java.util.List;

/**
 * One piece of a template: its corners as fractions of the template size, and for each corner
 * the multiples of the edge spacing that move it inwards.
 */
public class PTTemplatePiece {

    public List<PointF> scales;
    public List<PointF> offsets;
}
