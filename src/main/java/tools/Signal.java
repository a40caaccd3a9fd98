package tools;

/**
 * Zero-phase filters: a Hamming-windowed sinc FIR centred on each sample, the signal mirrored
 * at each end so that the whole array comes out filtered.
 */
public class Signal {

    /** Stops below stopHz, passes above passHz; filters x in place. */
    public static void highpass(double[] x, double stopHz, double passHz, double sampleRate) {
        double[] low = smooth(x, stopHz, passHz, sampleRate);
        for (int i = 0; i < x.length; i++) x[i] -= low[i];
    }

    /** Passes below passHz, stops above stopHz; filters x in place. */
    public static void lowpass(double[] x, double passHz, double stopHz, double sampleRate) {
        double[] low = smooth(x, passHz, stopHz, sampleRate);
        System.arraycopy(low, 0, x, 0, x.length);
    }

    // Low-pass copy of x, cut off halfway between the band edges; the transition width sets the
    // length, about 3.3 / width samples for a Hamming window.
    private static double[] smooth(double[] x, double loHz, double hiHz, double sampleRate) {
        double fc = (loHz + hiHz) / 2 / sampleRate;
        // Stop 0.1 Hz and pass 0.5 Hz at 100 Hz give ceil(412.5) = 413, so 827 taps.
        int half = (int) Math.ceil(3.3 * sampleRate / (hiHz - loHz) / 2);
        double[] h = new double[2 * half + 1];
        double sum = 0;
        for (int k = -half; k <= half; k++) {
            double sinc = k == 0 ? 2 * fc : Math.sin(2 * Math.PI * fc * k) / (Math.PI * k);
            h[k + half] = sinc * (0.54 + 0.46 * Math.cos(Math.PI * k / half));
            sum += h[k + half];
        }
        // Mirror period: for 5 samples it is 8, so indices -2 and 6 both map to 2. A single sample
        // makes it 0, and the modulo throws.
        int period = 2 * x.length - 2;
        double[] y = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            for (int k = -half; k <= half; k++) {
                // mirror about the first and last samples
                int j = Math.abs(i + k) % period;
                if (j >= x.length) j = period - j;
                y[i] += h[k + half] * x[j];
            }
            // Dividing by the tap sum gives unit gain at zero frequency, so highpass removes a
            // constant offset entirely.
            y[i] /= sum;
        }
        return y;
    }
}
