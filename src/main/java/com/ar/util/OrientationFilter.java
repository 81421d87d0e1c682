package com.ar.util;

/**
 * Filters the device's orientation angles (radians, as SensorManager.getOrientation gives them: [0] azimuth,
 * [1] pitch, [2] roll) for the sprite that moves against the device's turns. Each step gives the filtered angles
 * and the base angles they moved from (the filtered angles of the step before), so that their difference is
 * this step's turn. Angles are unwrapped: a turn across +-PI is a small step, not a jump of 2 PI.
 * Per step: record (the reading before the new one), update (the new reading), smooth, limit, stabilize.
 */
public class OrientationFilter {
    /** How much of the way to the reading one step goes (low-pass). */
    private static final float SMOOTHING = 0.3f;
    /** The largest turn one step passes on (radians); more is a magnetic disturbance, not a turn. */
    private static final float MAX_STEP = 0.15f;
    /** Steps below this (radians) are sensor noise: they are damped, the more the smaller they are. */
    private static final float NOISE = 0.004f;

    private final float[] previous = new float[3];
    private final float[] current = new float[3];
    private final float[] filtered = new float[3];
    private final float[] base = new float[3];
    private boolean recorded;
    private boolean started;

    /** The reading before the new one. */
    public void record(float[] angles) {
        System.arraycopy(angles, 0, previous, 0, 3);
    }

    /** The new reading; the last filtered angles become the base of this step. */
    public void update(float[] angles) {
        System.arraycopy(angles, 0, current, 0, 3);
        if (!started) {
            System.arraycopy(current, 0, filtered, 0, 3);
            started = true;
        }
        if (!recorded) {
            // The first reading has no reading before it.
            System.arraycopy(current, 0, previous, 0, 3);
            recorded = true;
        }
        System.arraycopy(filtered, 0, base, 0, 3);
    }

    /** Goes part of the way from the base to the mean of the last two readings. */
    public void smooth() {
        for (int i = 0; i < 3; i++) {
            float target = (wrap(previous[i] - base[i]) + wrap(current[i] - base[i])) / 2;
            filtered[i] = base[i] + SMOOTHING * target;
        }
    }

    /** Bounds the step from the base to MAX_STEP. */
    public void limit() {
        for (int i = 0; i < 3; i++) {
            float step = filtered[i] - base[i];
            if (Math.abs(step) > MAX_STEP) {
                filtered[i] = base[i] + Math.signum(step) * MAX_STEP;
            }
        }
    }

    /** Damps the tremble of a held device: a step below NOISE shrinks by its share of NOISE. */
    public void stabilize() {
        for (int i = 0; i < 3; i++) {
            float step = filtered[i] - base[i];
            if (Math.abs(step) < NOISE) {
                filtered[i] = base[i] + step * Math.abs(step) / NOISE;
            }
        }
    }

    public float[] getFilteredAngles() {
        return filtered;
    }

    public float[] getBaseAngles() {
        return base;
    }

    /** An angle difference brought into [-PI, PI]. */
    private static float wrap(float angle) {
        while (angle > Math.PI) {
            angle -= 2 * Math.PI;
        }
        while (angle < -Math.PI) {
            angle += 2 * Math.PI;
        }
        return angle;
    }
}
