package cylelia;

import com.google.common.collect.Range;
import com.google.common.collect.RangeSet;
import com.google.common.collect.TreeRangeSet;
import com.google.common.primitives.Doubles;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import tools.Math2;
import tools.Signal;
import tools.Util;

public class CyleLia {

    public static void main(String[] args) {
        float[] data = (float[]) Util.load("res/unfiltered_data");
        int len = 1000;
        double[] doubleData = new double[len];
        for (int i = 0; i < len; i++) {
            doubleData[i] = data[i+7000];
        }
        
        long startTime = System.nanoTime();

        // preprocess: high-pass filter and low-pass filter
        Signal.highpass(doubleData, 0.1, 0.5, 100.0);
        // Both filters work in place; the last argument is the sample rate, 100 samples per
        // second.
        Signal.lowpass(doubleData, 4.0, 7.0, 100.0);
        
        KC[] kcs = getKCs(doubleData);
        for (int i = 0; i < kcs.length; i++) {
            System.out.println(kcs[i].indexPrePos);
            System.out.println(kcs[i].indexNeg);
            System.out.println(kcs[i].indexPostPos);
            System.out.println("=====");
        }
        // Nanoseconds divided by 1E6 prints milliseconds.
        System.out.println("Elapsed time: " + (System.nanoTime() - startTime) / 1E6);

    }
    
    /**
     * Both bounds are strict; width is measured between the zero crossings around the negative
     * peak, in samples.
     */
    public static KC[] filterKCs(KC[] kc, int minWidth, int maxWidth,
            double negAmplitude, double peakToPeak) {
        if (kc == null) return kc;
        if (kc.length == 0) return kc;
        // Amplitudes of the negative peak are stored positive, so each sum is a peak-to-peak
        // height on that side.
        return Stream.of(kc).
                filter(e -> (e.amplitudeNeg+e.amplitudePostPos) > peakToPeak).
                filter(e -> (e.amplitudeNeg+e.amplitudePrePos) > peakToPeak).
                filter(e -> e.amplitudeNeg > negAmplitude).
                filter(e -> (e.indexZeroPostNeg-e.indexZeroPreNeg) > minWidth).
                filter(e -> (e.indexZeroPostNeg-e.indexZeroPreNeg) < maxWidth).
                toArray(KC[]::new);
    }
    
    /**
     * Overlapping or touching spans, each from the left zero crossing of the negative peak to the
     * right zero crossing of the post-positive peak, fuse into one closed range,
     * e.g. [10,40] and [35,70] become [10,70].
     */
    public static Set<Range<Integer>> mergeKCs(KC[] KCs) {
        RangeSet<Integer> rangeset = TreeRangeSet.create();
        if (KCs == null) return rangeset.asRanges();
        for (KC kc : KCs) {
            rangeset.add(Range.closed(kc.indexZeroPreNeg, kc.indexZeroPostPos));
        }
        return rangeset.asRanges();
    }

    public static Peaks getPeaks(double[] data) {
        //--- First, find all maximum peaks ---
        // 1 if x is greater than or equal to 0; otherwise 0.
        data[0] = -1E9; // force the first element to be minima
        int[] sign = new int[data.length];
        // Zero counts as positive, so a sample exactly at 0 begins a positive lobe.
        for (int i = 0; i < sign.length; i++) sign[i] = data[i] >= 0 ? 1 : 0;
        int[] d = Math2.diff(sign);
        boolean[] np = new boolean[d.length]; // negative to positive
        for (int i = 0; i < d.length; i++) np[i] = d[i] == 1;
        boolean[] pn = new boolean[d.length]; // positive to negative
        for (int i = 0; i < d.length; i++) pn[i] = d[i] == -1;

        // find index of any positive or negative peaks
        // the following for-loop replaces the find() in MATLAB
        ArrayList<Integer> negToPosIdx = new ArrayList<>(2000);
        for (int i = 0; i < np.length; i++) {
            if (np[i]) {
                negToPosIdx.add(i);
            }
        }

        ArrayList<Integer> posToNegIdx = new ArrayList<>(2000);
        for (int i = 0; i < pn.length; i++) {
            if (pn[i]) {
                posToNegIdx.add(i);
            }
        }

        // if there are not enough peaks, make the lengths of both to be equal
        int len = negToPosIdx.size() > posToNegIdx.size()
                ? posToNegIdx.size() : negToPosIdx.size();

        double[] X = new double[len];
        int[] I1 = new int[len];
        // get the values and index of each peak. It's not possible to vectorize MATLAB
        // code here in JAVA. Let's use a for-loop.
        List<Double> datalist = Doubles.asList(data);
        for (int i = 0; i < len; i++) {
            // The span runs from the rising crossing to the last sample before the falling one,
            // inclusive.
            X[i] = Collections.max(
                    datalist.subList(negToPosIdx.get(i), posToNegIdx.get(i) + 1));
            // The index relative to the start of the segment
            I1[i] = datalist.subList(negToPosIdx.get(i), posToNegIdx.get(i) + 1).indexOf(X[i]);
        }
        
        // add up the index
        for (int i = 0; i < I1.length; i++) I1[i] += negToPosIdx.get(i);

        Peaks peaks = new Peaks();
        peaks.indexOfMaximum = I1;
        peaks.maximum = X;
        peaks.posToNeg = Ints.toArray(posToNegIdx);
        peaks.negToPos = Ints.toArray(negToPosIdx);
        peaks.len = len;
        return peaks;
    }

    /**
     * Mutates x: getPeaks clobbers x[0], and x is left negated after this call.
     */
    public static KC[] getKCs(double[] x) {
        Peaks pos_peaks = getPeaks(x);
        
        // second, find minimum peaks
        for (int i = 0; i < x.length; i++) {
            // Negating turns troughs into peaks so the same maximum search finds the negative
            // lobes; their maximum holds the depth as a positive number.
            x[i] = -x[i];
        }
        Peaks neg_peaks = getPeaks(x);

        // ======= Assemble KC ========          
        // The number of K-Complex should be the same (one positive peak and one negative peak),
        // so, get rid of the last positive peak if there are any
        int size = Math.min(pos_peaks.len, neg_peaks.len) - 1;
        
        // If there are no K-Complex, an empty array is returned
        KC[] kc = new KC[ size > 0 ? size : 0];
        
        // since the neg_peak depends on the first pos_peak.
        // we have to decide whether we should start from a negative peak, or
        // a positive peak by deciding whether pos_peak[0] is at the left
        // side of neg_peak[0]
        int offset = 0;
        // Index 0 of both Peaks arrays must exist; if either pass found no upward zero crossing
        // this throws even though kc may be empty.
        if (pos_peaks.negToPos[0] < neg_peaks.negToPos[0])
            offset = 0;
        else 
            offset = 1;
        if (kc != null) {
            for (int i = 0; i < kc.length; i++) {
                kc[i] = new KC();
                // Negative peaks
                kc[i].amplitudeNeg = neg_peaks.maximum[i + offset];
                kc[i].indexNeg = neg_peaks.indexOfMaximum[i + offset];
                kc[i].indexZeroPreNeg = neg_peaks.negToPos[i + offset];
                kc[i].indexZeroPostNeg = neg_peaks.posToNeg[i + offset];
                // Pre positive peak
                kc[i].indexPrePos = pos_peaks.indexOfMaximum[i];
                kc[i].amplitudePrePos = pos_peaks.maximum[i];
                // Post positive peak
                kc[i].amplitudePostPos = pos_peaks.maximum[i+1];
                kc[i].indexPostPos = pos_peaks.indexOfMaximum[i+1];
                kc[i].indexZeroPostPos = pos_peaks.posToNeg[i+1];
            }
        }        
        return kc;
    }
    
    public static class Peaks {
        public int[] posToNeg;
        public int[] negToPos;
        public double[] maximum;
        public int[] indexOfMaximum;
        public int len;
    }


    public static class KC {
        // a negative peak
        // after the pre-positive peak has been defined,
        // a KC must have a negative peak and a post positive peak
        public int indexNeg;
        public int indexPrePos;
        public int indexPostPos;

        public double amplitudeNeg;
        public double amplitudePrePos;
        public double amplitudePostPos;

        // a K-complex starts from the left zero-crossing of the negative peak, 
        // and ends with the right zero-crossing of the post-positive peak
        public int indexZeroPreNeg;
        public int indexZeroPostNeg;
        public int indexZeroPostPos;
    }
    
}
