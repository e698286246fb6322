package app.game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The ball. Positions are world pixels << 16 (the table's top left at 1000 << 16), velocities
// pixels << 16 a 40 ms step.
public final class Ball {
    /**
     * Four pixels in the fixed-point format, 4 << 16 = 262144.
     */
    public static final int RADIUS = 4 << 16;
    /**
     * About 0.34 pixel a step added to speedY each step (22000 / 65536).
     */
    private static final int GRAVITY = 22000;
    /**
     * At most 16 pixels a step, so at most 4 pixels a sub-step, which equals RADIUS.
     */
    private static final int MAX_SPEED = 16 << 16;
    /**
     * The normal speed is taken away 1 + 36000 / 65536 ≈ 1.55 times, so the ball leaves at about
     * 0.55 of the speed it came in with.
     */
    private static final int BOUNCE = 36000;
    private static final int BUMPER_KICK = 8 << 16;
    private static final int STEPS = 4;
    private static final Random generator = new Random();

    public static Image image;
    // Position
    public static int x;
    public static int y;
    // Velocity across and along the table (negative is up)
    public static int speedX;
    public static int speedY;
    // Where a new ball rests in the plunger lane
    public static int restX;
    public static int restY;
    // A nudge's push, settled by GameScreen
    public static long shakeX;
    public static long shakeY;
    public static long lastShake;
    public static long[] nudgeTimes = new long[3];
    // Set once a continued game's ball is back in place
    public static boolean active;
    public static boolean launchHeld;
    // Steps the plunger has been held
    private static int pull;

    /**
     * The unsigned shift clears the sign bit, so the result is 0 to limit - 1. A limit of 0 throws
     * ArithmeticException.
     */
    public static int random(int limit) {
        return (generator.nextInt() >>> 1) % limit;
    }

    // A new ball, resting in the lane
    public static void reset() {
        // Header values are table pixels. Adding 1000 and shifting puts them in world coordinates,
        // the same way as point().
        restX = (1000 + ScriptData.readOffset(ScriptData.data, ScriptData.HEADER_REST_X)) << 16;
        restY = (1000 + ScriptData.readOffset(ScriptData.data, ScriptData.HEADER_REST_Y)) << 16;
        x = restX;
        y = restY;
        speedX = 0;
        speedY = 0;
        pull = 0;
        shakeX = 0;
        shakeY = 0;
        GameScreen.tiltLocked = false;
        ScriptData.showRecord(ScriptData.readOffset(ScriptData.data, ScriptData.HEADER_LANE_MESSAGE));
    }

    public static void paint(Graphics g) {
        g.drawImage(image, GameScreen.toScreenX(x), GameScreen.toScreenY(y), Graphics.VCENTER | Graphics.HCENTER);
    }

    // One 40 ms step
    public void update() {
        if (GameScreen.ballsLeft <= 0) {
            return;
        }
        // Only an exact rest counts as idle. Any leftover speed or offset lets the ball fly on.
        ScriptData.idle = x == restX && y == restY && speedX == 0 && speedY == 0;
        if (ScriptData.idle) {
            if (launchHeld) {
                // Capped at 25 steps, that is one second held.
                pull = Math.min(pull + 1, 25);
                return;
            }
            if (pull == 0) {
                return;
            }
            // Pull 1 gives 307144, about 4.7 px a step. Pull 25 gives 1387144, about 21 px, which
            // limitSpeed cuts back to 16 px.
            speedY = -(pull * 45000 + 4 * 65536);
            pull = 0;
        }
        if (shakeX != 0 || shakeY != 0) {
            // Applied on every step while a push is set. A positive shakeY pushes up, since up is
            // negative.
            speedX += (int) (shakeX >> 3);
            speedY -= (int) (shakeY >> 2);
        }
        speedY += GRAVITY;
        limitSpeed();
        // Four sub-steps with collisions after each keep a fast ball from passing through a
        // segment. The integer division drops up to 3 units a step.
        for (int step = 1; step <= STEPS; step++) {
            x += speedX / STEPS;
            y += speedY / STEPS;
            collide(step);
        }
        // Back at the foot of the lane: it rests there for the plunger
        if (x > (1160 << 16) && y >= restY - (2 << 16) && Math.abs(speedY) < (2 << 16)) {
            x = restX;
            y = restY;
            speedX = 0;
            speedY = 0;
        }
        // The drain line comes from the header in table pixels, converted as in reset().
        if (y > (1000 + ScriptData.readOffset(ScriptData.data, ScriptData.HEADER_DRAIN_Y)) << 16) {
            ScriptData.ballLost();
            if (GameScreen.ballsLeft > 0) {
                // With no balls left the ball stays below the drain, and update returns at once
                // from then on.
                reset();
            }
        }
    }

    private static void limitSpeed() {
        // Squares are taken in long: at MAX_SPEED one square is already 2^40.
        long speed = sqrt((long) speedX * speedX + (long) speedY * speedY);
        if (speed > MAX_SPEED) {
            // Both parts are scaled by the same ratio, so the direction is kept.
            speedX = (int) (speedX * (long) MAX_SPEED / speed);
            speedY = (int) (speedY * (long) MAX_SPEED / speed);
        }
    }

    // The ball against every wall, bumper, target and flipper of the table, at sub-step step
    private static void collide(int step) {
        byte[] data = ScriptData.data;
        int[] records = ScriptData.records();
        for (int index = 0; index < records.length; index++) {
            int record = records[index];
            switch (data[record + 2]) {
                case ScriptData.WALL:
                    bounce(point(data, record + 6), point(data, record + 8), point(data, record + 10), point(data, record + 12), RADIUS, 0, 0);
                    break;
                case ScriptData.BUMPER:
                    if (hitBumper(point(data, record + 6), point(data, record + 8), (data[record + 10] << 16) + RADIUS)) {
                        ScriptData.hitBumper(record);
                    }
                    break;
                case ScriptData.TARGET:
                    if (bounce(point(data, record + 6), point(data, record + 8), point(data, record + 10), point(data, record + 12), RADIUS, 0, 0)) {
                        ScriptData.hitTarget(record);
                    }
                    break;
                case ScriptData.FLIPPER:
                    // The flipper between its last and its present position, as far as this sub-step
                    int from = data[record + 3];
                    int to = data[record + 4];
                    int restTipX = point(data, record + 10);
                    int restTipY = point(data, record + 12);
                    int upX = point(data, record + 14) - restTipX;
                    int upY = point(data, record + 16) - restTipY;
                    // Position in 1/32 of the swing. It starts just past from * 4 and reaches to *
                    // 4 on the last sub-step. For example, from 2, to 5 and step 1 give 11, that
                    // is 2.75 eighths.
                    int position = from * STEPS + (to - from) * step;
                    // Flippers are 2 px thicker than walls. The tip's speed is its whole movement
                    // over this step.
                    bounce(point(data, record + 6), point(data, record + 8), restTipX + upX / 8 / STEPS * position, restTipY + upY / 8 / STEPS * position,
                            RADIUS + (2 << 16), upX / 8 * (to - from), upY / 8 * (to - from));
                    break;
                default:
                    break;
            }
        }
    }

    private static int point(byte[] data, int position) {
        return (1000 + ScriptData.readOffset(data, position)) << 16;
    }

    // Pushes the ball out of the segment a-b and reflects its speed relative to the segment, whose
    // far end b moves by (tipX, tipY) a step; true when the ball was moving into it
    static boolean bounce(int ax, int ay, int bx, int by, int radius, int tipX, int tipY) {
        // Dropping 8 fraction bits keeps products like px * dx * 65536 within long.
        long dx = (bx - ax) >> 8;
        long dy = (by - ay) >> 8;
        long px = (x - ax) >> 8;
        long py = (y - ay) >> 8;
        long length = dx * dx + dy * dy;
        // along is the closest point's place on the segment in 1/65536. A zero-length segment acts
        // as point a.
        long along = length == 0 ? 0 : (px * dx + py * dy) * 65536 / length;
        // Clamped so that the segment's ends act as round points.
        along = Math.max(0, Math.min(65536, along));
        long nx = px - (dx * along >> 16);
        long ny = py - (dy * along >> 16);
        long distance = sqrt(nx * nx + ny * ny);
        long reach = radius >> 8;
        // At distance 0 there is no direction to push in, so it is skipped rather than divided by.
        if (distance >= reach || distance == 0) {
            return false;
        }
        x += (int) ((nx * (reach - distance) / distance) << 8);
        y += (int) ((ny * (reach - distance) / distance) << 8);
        // The tip's speed is scaled by along: none at the pivot, all of it at the tip.
        long relativeX = speedX - (tipX * along >> 16);
        long relativeY = speedY - (tipY * along >> 16);
        long normal = (relativeX * nx + relativeY * ny) / distance;
        // A ball already moving away from the segment is only pushed out, not reflected.
        if (normal >= 0) {
            return false;
        }
        speedX -= (int) (normal * nx / distance * (65536 + BOUNCE) >> 16);
        speedY -= (int) (normal * ny / distance * (65536 + BOUNCE) >> 16);
        limitSpeed();
        return true;
    }

    // A bumper throws the ball away from its centre
    static boolean hitBumper(int centerX, int centerY, int reach) {
        long nx = (x - centerX) >> 8;
        long ny = (y - centerY) >> 8;
        long distance = sqrt(nx * nx + ny * ny);
        // Distance 0 is skipped to avoid dividing by it.
        if (distance >= reach >> 8 || distance == 0) {
            return false;
        }
        // Put exactly on the bumper's edge.
        x = centerX + (int) ((nx * (reach >> 8) / distance) << 8);
        y = centerY + (int) ((ny * (reach >> 8) / distance) << 8);
        // The outgoing speed is always 8 px a step, whatever the speed coming in.
        speedX = (int) (nx * BUMPER_KICK / distance);
        speedY = (int) (ny * BUMPER_KICK / distance);
        return true;
    }

    /**
     * Floor of the square root, one bit pair at a time. It needs value >= 0.
     */
    static long sqrt(long value) {
        long root = 0;
        long bit = 1L << 62;
        while (bit > value) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (value >= root + bit) {
                value -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }
}
