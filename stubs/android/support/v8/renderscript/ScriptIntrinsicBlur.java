/*
 * Blurs in plain Java inside forEach, and create ignores its element, unlike the support library,
 * which throws for an element other than U8 or U8_4.
 */
package android.support.v8.renderscript;

/**
 * Stand-in for the RenderScript support library's ScriptIntrinsicBlur: a Gaussian blur of the input's ARGB
 * channels (sigma 0.4 * radius + 0.6, edges clamped), done in two passes, rows then columns.
 */
public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int r = (int) Math.ceil(radius);
        double sigma = 0.4 * radius + 0.6;
        double[] weights = new double[2 * r + 1];
        double sum = 0;
        for (int i = -r; i <= r; i++) {
            weights[i + r] = Math.exp(-i * i / (2 * sigma * sigma));
            sum += weights[i + r];
        }
        for (int i = 0; i < weights.length; i++) {
            weights[i] /= sum;
        }
        int w = input.width;
        int h = input.height;
        int[] rows = new int[w * h];
        pass(input.pixels, rows, w, h, 1, w, weights, r);
        pass(rows, output.pixels, h, w, w, 1, weights, r);
    }

    /** Blurs each line of n pixels (step apart; lines lineStep apart) of src into dst. */
    private static void pass(int[] src, int[] dst, int n, int lines, int step, int lineStep, double[] weights, int r) {
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < n; i++) {
                double[] channels = new double[4];
                for (int k = -r; k <= r; k++) {
                    int pixel = src[line * lineStep + Math.min(n - 1, Math.max(0, i + k)) * step];
                    for (int c = 0; c < 4; c++) {
                        channels[c] += weights[k + r] * ((pixel >>> (24 - 8 * c)) & 0xff);
                    }
                }
                int value = 0;
                for (int c = 0; c < 4; c++) {
                    value |= Math.min(255, (int) Math.round(channels[c])) << (24 - 8 * c);
                }
                dst[line * lineStep + i * step] = value;
            }
        }
    }
}
