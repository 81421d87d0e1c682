/*
 * Draws one small pulsing marker at a centre point. The constructor picks a dot, ring or cross
 * particle from the type value; update() advances that particle one step and draw() paints its
 * current state. The dot's radius pulses from 2 to 7, the cross's bars from 5 to 20 and the ring's
 * radius from 5 to 10, one pixel per update. Dots and crosses take a fresh random alpha on each
 * update, while the ring's alpha follows its radius and is smoothed over frames. The centre PointF
 * is kept by reference, so moving it moves the marker, and a null centre draws nothing.
 */
package com.calbera.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Random;

public class ParticleEffect {
    private final int type;
    /**
     * Same object passed to the constructor; every particle reads it at draw time.
     */
    private PointF center;
    private Particle particle;

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_RING = 1;
    public static final int TYPE_CROSS = 2;

    /**
     * Inner class so each particle reads the outer center. speed is the change in size per update,
     * in pixels.
     */
    abstract class Particle {
        int color;
        int speed = 1;

        /**
         * Created in the ring's constructor, and lazily by dot and cross on their first update or
         * draw.
         */
        Paint paint;

        public Particle(int color) {
            this.color = color;
        }

        abstract void update();

        abstract void draw(Canvas canvas);

        public void setColor(int color) {
            this.color = color;
        }
    }

    class RingParticle extends Particle {
        private float alpha;

        private final int strokeWidth = 3;
        /**
         * maxRadius is added to minRadius as the upper limit, so the radius runs from 5 to 10.
         */
        final int maxRadius = 5;
        int minRadius = 5;

        int prevRadius = minRadius;
        int radius = minRadius;

        public RingParticle(int color) {
            super(color);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(color);
        }

        @Override
        void draw(Canvas canvas) {
            if (center == null) {
                return;
            }

            canvas.drawCircle(center.x, center.y, radius, paint);
        }

        /**
         * Scales the distance from the smallest radius to 0..256. Called with maxValue 5: radius 8
         * gives 3/5*256 = 153.6, truncated to 153, and radius 10 gives 256.
         */
        private int calcAlpha(int maxValue, int currDis) {
            return (int) (1.0 * currDis / maxValue * 256) + 0;
        }

        /**
         * Weights the first argument 0.8 and the second about 0.2. update passes the new target
         * first and the old alpha second, so alpha moves 80% of the way each step. Example: old 0,
         * target 153 gives about 122.4.
         */
        float blend(float src_1, float src_2) {
            return .19999999f * src_2 + .8f * src_1;
        }

        @Override
        public void update() {
            // *** Let radius oscillate smoothly
            if (radius >= prevRadius) { // Increasing
                prevRadius = radius;
                radius += speed;
                if (radius > (minRadius + maxRadius)) {
                    radius = minRadius + maxRadius - speed;
                    prevRadius = (minRadius + maxRadius);
                }
            } else { // Decreasing
                prevRadius = radius;
                radius -= speed;
                if (radius < minRadius) {
                    radius = minRadius + speed;
                    prevRadius = minRadius;
                }
            }

            alpha = blend(calcAlpha(this.minRadius, Math.abs(radius - minRadius)), alpha);

            // Colour and alpha reach the ring's paint only here, so before the first update draw()
            // uses the constructor colour.
            paint.setColor(color);
            paint.setAlpha((int) alpha);
        }
    }

    class CrossParticle extends Particle {


        int maxExtent = 5;
        int minExtent = 5;

        int size = minExtent;
        int prevSize = minExtent;

        public CrossParticle(int color) {
            super(color);
            // Overrides the initial 5, so bar length ranges from minExtent 5 to 5 + 15 = 20.
            maxExtent = 15;
        }

        @Override
        void draw(Canvas canvas) {
            if (center == null) {
                return;
            }

            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);


                paint.setColor(color);
            }
            // Two bars 4 px thick and size px long, one horizontal and one vertical, crossed at
            // the centre.
            RectF f = new RectF();
            f.left = center.x - 1.0f * size / 2;
            f.right = center.x + 1.0f * size / 2;
            f.bottom = center.y + 2;
            f.top = center.y - 2;
            canvas.drawRoundRect(f, 1, 1, paint);

            RectF f2 = new RectF();

            f2.top = center.y - 1.0f * size / 2;
            f2.bottom = center.y + 1.0f * size / 2;
            f2.left = center.x - 2;
            f2.right = center.x + 2;
            canvas.drawRoundRect(f2, 1, 1, paint);
        }

        @Override
        public void update() {
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(color);
            // A new Random is created on each call; the alpha is uniform in 0..255, which gives
            // the flicker.
            Random rand = new Random();
            paint.setAlpha(rand.nextInt(256));

            // Here prevSize is updated after the step rather than before, but the sequence matches
            // the ring's: up to 20, then down to 5, then up again.
            if (size >= prevSize) {
                size += speed;
                prevSize = size;
                if (size > maxExtent + minExtent) {
                    size = maxExtent + minExtent - speed;
                    prevSize = (maxExtent + minExtent);
                }
            } else {
                prevSize = size;
                size -= speed;
                if (size < minExtent) {
                    size = minExtent + speed;
                    prevSize = minExtent;
                }
            }

        }
    }

    class DotParticle extends Particle {

        /**
         * The radius runs from minSize 2 to minSize + maxSize = 7.
         */
        int maxSize = 5;
        int minSize = 2;

        int radius = minSize;
        int prevRadius = minSize;

        public DotParticle(int color) {
            super(color);
        }

        @Override
        void draw(Canvas canvas) {
            if (center == null) {
                return;
            }

            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);


                paint.setColor(color);
            }
            canvas.drawCircle(center.x, center.y, radius, paint);
        }

        @Override
        public void update() {
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(color);
            Random rand = new Random();
            paint.setAlpha(rand.nextInt(256));

            if (radius >= prevRadius) {
                radius += speed;
                prevRadius = radius;
                if (radius > maxSize + minSize) {
                    radius = maxSize + minSize - speed;
                    prevRadius = (maxSize + minSize);
                }
            } else {
                prevRadius = radius;
                radius -= speed;
                if (radius < minSize) {
                    radius = minSize + speed;
                    prevRadius = minSize;
                }
            }

        }
    }

    /**
     * TYPE_CIRCLE gives a dot and TYPE_RING a ring; any other value, not just TYPE_CROSS, gives a
     * cross.
     */
    public ParticleEffect(PointF center, int color, int type) {
        this.center = center;
        this.type = type;
        if (type == TYPE_CIRCLE) {
            particle = new DotParticle(color);
        } else if (type == TYPE_RING) {
            particle = new RingParticle(color);
        } else {
            particle = new CrossParticle(color);
        }
    }


    /**
     * Half-sizes cover the largest extent of each shape: ±7 equals the dot's top radius of 7, ±12
     * exceeds the ring's 10 plus half of its 3 px stroke, and ±12 exceeds the cross's half-length
     * of 10.
     */
    public RectF getBounds() {
        if (type == TYPE_CIRCLE) {
            return new RectF(center.x - 7, center.y - 7, center.x + 7, center.y + 7);
        }
        if (type == TYPE_RING) {
            return new RectF(center.x - 12, center.y - 12, center.x + 12, center.y + 12);
        }
        return new RectF(center.x - 12, center.y - 12, center.x + 12, center.y + 12);
    }

    public void draw(Canvas canvas) {
        particle.draw(canvas);
    }

    /**
     * Takes effect on the next update(), where each particle copies color into its paint; draw()
     * alone does not reapply it once the paint exists.
     */
    public void setColor(int color) {
        particle.setColor(color);
    }

    public void update() {
        particle.update();
    }
}
