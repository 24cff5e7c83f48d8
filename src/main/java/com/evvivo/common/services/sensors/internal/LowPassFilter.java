/*
 * Smooths each array element toward its input by a fraction that grows with the gap, snapping to
 * the input once the gap reaches alpha.
 */
package com.evvivo.common.services.sensors.internal;

public final class LowPassFilter {

    private final int alpha;

    public LowPassFilter(final int alpha) {
        if (alpha < 1 || alpha > 360) {
            throw new IllegalArgumentException("Alpha need to be between 1 and 360");
        }
        this.alpha = alpha;
    }

    public void filter(final float[] input, final float[] output) {
        int index = 0;
        while (index < input.length) {
            // With alpha 25, output 0 and input 5, value is 0.2 and output becomes 1; output must
            // be at least as long as input.
            final float value = Math.abs(input[index] - output[index]) / alpha;
            if (value >= 1.0f) {
                output[index] = input[index];
            } else {
                output[index] = output[index] + (input[index] - output[index]) * value;
            }
            index++;
        }
    }
}
