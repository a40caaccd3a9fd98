package tools;

public class Math2 {

    /** MATLAB's diff: d[i] = x[i+1] - x[i], one element shorter than x. */
    public static int[] diff(int[] x) {
        // An empty x throws NegativeArraySizeException; a single element gives an empty result.
        int[] d = new int[x.length - 1];
        for (int i = 0; i < d.length; i++) d[i] = x[i + 1] - x[i];
        return d;
    }
}
