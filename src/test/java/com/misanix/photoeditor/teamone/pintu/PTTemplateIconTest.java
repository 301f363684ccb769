/*
 * Renders a PTTemplateIcon into a 200x200 bitmap and reads single pixels to check where the
 * pieces, the selected piece and the gaps between them land. A two-piece template splits the icon
 * into left and right halves, each pulled in by one spacing. Changing the template's type must
 * change the rendering.
 */
package com.misanix.photoeditor.teamone.pintu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PTTemplate;
import unnamed.PTTemplatePiece;

@RunWith(RobolectricTestRunner.class)
public class PTTemplateIconTest {

    private static final int LINE = Color.rgb(0x6d, 0x6d, 0x6d);

    @Test
    public void drawsInsetPiecesTheSelectedOneInItsColourAndTheRatioText() {
        PTTemplateIcon icon = new PTTemplateIcon(Robolectric.setupActivity(Activity.class), null);
        // The icon is measured and laid out at 200x200 before drawing, so the piece fractions map
        // onto the same 200x200 bitmap that draw uses.
        int exactly = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        icon.measure(exactly, exactly);
        icon.layout(0, 0, 200, 200);
        PTTemplate template = new PTTemplate();
        template.pieces = Arrays.asList(piece(0f, 0.5f), piece(0.5f, 1f));
        icon.setTemplate(template);
        // Selects the left piece, which is then filled with the selection colour at (50, 100)
        // while the right one stays white.
        icon.nextOneSelected();

        Bitmap plain = draw(icon);
        assertEquals(Color.parseColor("#ffff7366"), plain.getPixel(50, 100));
        assertEquals(Color.WHITE, plain.getPixel(150, 100));
        // The pieces are inset, so the line colour shows at the edge and between them.
        assertEquals(LINE, plain.getPixel(0, 0));
        assertEquals(LINE, plain.getPixel(100, 100));

        // The type is changed on the same template object after setTemplate, and each draw renders
        // from it, so three type values give three different bitmaps.
        template.type = 101;
        Bitmap square = draw(icon);
        template.type = 100;
        Bitmap fourByThree = draw(icon);
        assertFalse(square.sameAs(plain));
        assertFalse(fourByThree.sameAs(square));
        assertFalse(fourByThree.sameAs(plain));
    }

    /** A full-height piece from left to right (fractions of the width), moved in by one spacing. */
    private static PTTemplatePiece piece(float left, float right) {
        PTTemplatePiece piece = new PTTemplatePiece();
        // Corners run top-left, top-right, bottom-right, bottom-left.
        piece.scales = points(left, 0, right, 0, right, 1, left, 1);
        // Each offset points its corner inward: left corners move right, right corners move left,
        // top ones move down and bottom ones move up.
        piece.offsets = points(1, 1, -1, 1, -1, -1, 1, -1);
        return piece;
    }

    private static List<PointF> points(float... xy) {
        // Reads the values as x, y pairs; an odd trailing value is dropped by the integer
        // division.
        PointF[] points = new PointF[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(xy[2 * i], xy[2 * i + 1]);
        }
        return Arrays.asList(points);
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
