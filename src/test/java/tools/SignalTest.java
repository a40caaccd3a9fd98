/*
 * Checks that a high-pass then a low-pass recover a 1.5 Hz sine from a signal with offset, slow
 * drift and 12 Hz ripple.
 */
package tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SignalTest {

    @Test
    public void highpassThenLowpassLeavesTheMiddleBand() {
        double[] x = new double[1000];
        double[] want = new double[1000];
        for (int i = 0; i < x.length; i++) {
            double t = i / 100.0;
            want[i] = Math.sin(2 * Math.PI * 1.5 * t);
            // At 100 Hz, the offset and 0.04 Hz drift sit below the 0.1 Hz stop edge, the 12 Hz
            // term above 7 Hz.
            x[i] = want[i] + 2 + 1.5 * Math.sin(2 * Math.PI * 0.04 * t)
                    + 0.5 * Math.sin(2 * Math.PI * 12 * t);
        }
        Signal.highpass(x, 0.1, 0.5, 100.0);
        Signal.lowpass(x, 4.0, 7.0, 100.0);
        for (int i = 200; i < 800; i++) assertEquals("sample " + i, want[i], x[i], 0.05);
    }
}
