package fi.jyu.phys.grain.binner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * What GrainBinner1D and GrainBinner2D keep: whole counts, square-root errors, clearing, and
 * refusal of negative sizes.
 */
public class GrainBinnerTest {

    @Test
    public void binner1DKeepsWholeCounts() {
        // The empty body creates an anonymous subclass.
        GrainBinner1D b = new GrainBinner1D(3) {};
        b.fill(1, 0.5, 1);
        b.fill(1, 0.5, 2);
        // The sum is truncated to an int: 3 plus 0.7 stays 3.
        b.fill(1, 0.5, 0.7);
        // Weights 1 and 2 add to 3, and the 0.7 is dropped.
        assertEquals(3, b.entries(1));
        assertEquals(3.0, b.height(1), 0);
        // Errors are symmetric: the square root of the entries, √3 on both sides.
        assertEquals(Math.sqrt(3), b.plusError(1), 1e-12);
        assertEquals(Math.sqrt(3), b.minusError(1), 1e-12);
        assertEquals(0, b.entries(0));
        // Only the entries are stored; the error follows from them.
        b.setBinContent(2, 100, 7, 7, 7, 0, 0);
        assertEquals(100.0, b.height(2), 0);
        // √100 = 10, taken from the entries; the error arguments passed as 7 do not show.
        assertEquals(10.0, b.plusError(2), 0);
        b.clear();
        assertEquals(0, b.entries(1));
        assertEquals(0, b.entries(2));
    }

    @Test
    public void binner2DKeepsWholeCounts() {
        GrainBinner2D b = new GrainBinner2D(2, 3);
        b.fill(1, 2, 0, 0, 4);
        // 4 plus 0.5 truncates back to 4, so both errors are √4 = 2.
        b.fill(1, 2, 0, 0, 0.5);
        assertEquals(4, b.entries(1, 2));
        assertEquals(4.0, b.height(1, 2), 0);
        assertEquals(2.0, b.plusError(1, 2), 0);
        assertEquals(2.0, b.minusError(1, 2), 0);
        assertEquals(0, b.entries(0, 2));
        b.clear();
        assertEquals(0, b.entries(1, 2));
    }

    @Test
    public void negativeSizesRefused() {
        // Zero bins are allowed.
        new GrainBinner1D(0) {};
        new GrainBinner2D(0, 0);
        try {
            // A negative size must throw IllegalArgumentException; fail() catches a constructor
            // that accepts it.
            new GrainBinner1D(-1) {};
            fail();
        } catch (IllegalArgumentException e) {
        }
        // Each dimension is checked negative on its own, with the other valid.
        for (int[] size : new int[][] {{-1, 1}, {1, -1}}) {
            try {
                new GrainBinner2D(size[0], size[1]);
                fail();
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
