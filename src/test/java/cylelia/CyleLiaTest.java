/*
 * Exercises CyleLia's K-complex detection with JUnit 4: getPeaks on a short trace, getKCs turning
 * lobes into candidates, filterKCs rejecting by width and amplitude, mergeKCs fusing candidate
 * spans into ranges, and main end to end through its printed output. The kc helper builds bare
 * candidates that carry only zero-crossing indices and amplitudes.
 */
package cylelia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Range;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;

import cylelia.CyleLia.KC;
import cylelia.CyleLia.Peaks;

public class CyleLiaTest {

    @Test
    public void mainPrintsThePlantedKComplexes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // The finally restores the real stdout even if main throws, so later tests still print to
        // the console.
        System.setOut(new PrintStream(out));
        try {
            CyleLia.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // \R matches any line break, so both \n and \r\n output split the same way.
        List<String> lines = List.of(out.toString().split("\\R"));
        assertTrue(lines.get(lines.size() - 1).startsWith("Elapsed time: "));
        // Passes only if, for each of 200, 500 and 800, some printed negative-peak index lies
        // within 5 samples of it.
        for (int planted : new int[] {200, 500, 800}) {
            boolean found = false;
            // each triple is indexPrePos, indexNeg, indexPostPos, then "====="
            for (int i = 3; i < lines.size(); i += 4) {
                assertEquals("=====", lines.get(i));
                // With the separator at i, lines i-3 to i-1 are that record's triple, so i - 2 is
                // its indexNeg.
                found |= Math.abs(Integer.parseInt(lines.get(i - 2)) - planted) <= 5;
            }
            assertTrue("no K-complex near " + planted, found);
        }
    }

    @Test
    public void getPeaksFindsEachPositiveLobe() {
        // Two positive lobes, samples 1-3 and 7-8: negToPos is the sample just before each lobe
        // (0, 6), posToNeg its last positive sample (3, 8), and maximum its largest value, e.g. 6
        // at index 8.
        Peaks p = CyleLia.getPeaks(new double[] {0, 1, 3, 2, -1, -4, -2, 5, 6, -3});
        assertEquals(2, p.len);
        assertArrayEquals(new int[] {0, 6}, p.negToPos);
        assertArrayEquals(new int[] {3, 8}, p.posToNeg);
        assertArrayEquals(new int[] {2, 8}, p.indexOfMaximum);
        assertArrayEquals(new double[] {3, 6}, p.maximum, 0);
    }

    @Test
    public void getKCsStartsAtTheFirstPositiveLobe() {
        // opens with a positive lobe
        KC[] kc = CyleLia.getKCs(new double[] {0, 3, 8, 2, -5, -9, -4, 6, 1, -2, 4});
        assertEquals(1, kc.length);
        // Peak 8 at index 2, trough -9 at index 5 stored as depth 9, crossings at 3 and 6 around
        // it, then peak 6 at index 7.
        assertArrayEquals(new double[] {2, 8, 5, 9, 3, 6, 7, 6}, fields(kc[0]), 0);
        // opens with a negative lobe, which belongs to no candidate
        kc = CyleLia.getKCs(new double[] {0, -2, -1, 3, 8, 2, -5, -9, -4, 6, 1, -2, 4});
        assertEquals(1, kc.length);
        // The leading negative lobe shifts every index by 2 and leaves the amplitudes unchanged.
        assertArrayEquals(new double[] {4, 8, 7, 9, 5, 8, 9, 6}, fields(kc[0]), 0);
    }

    // prePos, its amplitude, neg, its depth, the crossings around neg, postPos, its amplitude
    private static double[] fields(KC k) {
        return new double[] {k.indexPrePos, k.amplitudePrePos, k.indexNeg, k.amplitudeNeg,
            k.indexZeroPreNeg, k.indexZeroPostNeg, k.indexPostPos, k.amplitudePostPos};
    }

    private static KC kc(int zeroPreNeg, int zeroPostNeg, double prePos, double neg,
            double postPos, int zeroPostPos) {
        KC kc = new KC();
        kc.indexZeroPreNeg = zeroPreNeg;
        kc.indexZeroPostNeg = zeroPostNeg;
        kc.amplitudePrePos = prePos;
        kc.amplitudeNeg = neg;
        kc.amplitudePostPos = postPos;
        kc.indexZeroPostPos = zeroPostPos;
        return kc;
    }

    @Test
    public void filterKCsKeepsWideAndHighCandidates() {
        // Width 30 lies between 5 and 100, each side sums to 10 + 70 = 80 above 75, and depth 70
        // exceeds 40; the rows below show the width and side-sum bounds are exclusive.
        KC good = kc(0, 30, 10, 70, 10, 0);
        KC[] kept = CyleLia.filterKCs(new KC[] {
            good,
            kc(0, 5, 10, 70, 10, 0),   // width equal to minWidth
            kc(0, 100, 10, 70, 10, 0), // width equal to maxWidth
            kc(0, 30, 5, 70, 10, 0),   // pre side 75, not above
            kc(0, 30, 10, 70, 5, 0),   // post side 75, not above
            kc(0, 30, 60, 20, 60, 0),  // negative peak 20, not above 40
        }, 5, 100, 40, 75);
        assertArrayEquals(new KC[] {good}, kept);
        // A null array comes back as null, and an empty array as the same instance.
        assertNull(CyleLia.filterKCs(null, 5, 100, 0, 75));
        KC[] empty = new KC[0];
        assertSame(empty, CyleLia.filterKCs(empty, 5, 100, 0, 75));
    }

    @Test
    public void mergeKCsFusesOverlappingSpans() {
        // Each span runs from indexZeroPreNeg to indexZeroPostPos; unsorted input comes out
        // ascending, with [10,40] and [35,70] fused into [10,70].
        assertEquals(List.of(Range.closed(10, 70), Range.closed(100, 120)),
                List.copyOf(CyleLia.mergeKCs(new KC[] {
                    kc(100, 0, 0, 0, 0, 120), kc(35, 0, 0, 0, 0, 70), kc(10, 0, 0, 0, 0, 40)})));
        // consecutive candidates share a zero crossing, so their spans touch: [1,6] and [6,10]
        assertEquals(List.of(Range.closed(1, 10)), List.copyOf(CyleLia.mergeKCs(
                CyleLia.getKCs(new double[] {0, 3, -5, -9, 2, 6, 1, -2, -7, 4, 5, -1, -3, 2}))));
        assertTrue(CyleLia.mergeKCs(null).isEmpty());
    }
}
