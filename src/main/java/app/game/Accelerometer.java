package app.game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The ball. Positions are world pixels << 16 (the table's top left at 1000 << 16), velocities
// pixels << 16 a 40 ms step.
public final class Accelerometer {
    public static final int RADIUS = 4 << 16;
    private static final int GRAVITY = 22000;
    private static final int MAX_SPEED = 16 << 16;
    private static final int BOUNCE = 36000;
    private static final int BUMPER_KICK = 8 << 16;
    private static final int STEPS = 4;
    private static final Random generator = new Random();

    public static Image image;
    // Position
    public static int tiltX;
    public static int tiltY;
    // Velocity: tiltZ across, tiltOffset along the table (negative is up)
    public static int tiltZ;
    public static int tiltOffset;
    // Where a new ball rests in the plunger lane
    public static int restX;
    public static int restY;
    // A nudge's push, settled by GameScreen
    public static long shakeX;
    public static long shakeY;
    public static long lastShake;
    public static long[] hitTimes = new long[3];
    // Set once a continued game's ball is back in place
    public static boolean active;
    public static boolean launchHeld;
    // Steps the plunger has been held
    private static int pull;

    public static int random(int limit) {
        return (generator.nextInt() >>> 1) % limit;
    }

    // A new ball, resting in the lane
    public static void reset() {
        restX = (1000 + ScriptData.readOffset(ScriptData.data, ScriptData.HEADER_REST_X)) << 16;
        restY = (1000 + ScriptData.readOffset(ScriptData.data, ScriptData.HEADER_REST_Y)) << 16;
        tiltX = restX;
        tiltY = restY;
        tiltZ = 0;
        tiltOffset = 0;
        pull = 0;
        shakeX = 0;
        shakeY = 0;
        GameScreen.tiltLocked = false;
        ScriptData.showRecord(ScriptData.readOffset(ScriptData.data, ScriptData.HEADER_LANE_MESSAGE));
    }

    public static void paint(Graphics g) {
        g.drawImage(image, GameScreen.toScreenX(tiltX), GameScreen.toScreenY(tiltY), Graphics.VCENTER | Graphics.HCENTER);
    }

    // One 40 ms step
    public void update() {
        if (GameScreen.ballsLeft <= 0) {
            return;
        }
        ScriptData.idle = tiltX == restX && tiltY == restY && tiltZ == 0 && tiltOffset == 0;
        if (ScriptData.idle) {
            if (launchHeld) {
                pull = Math.min(pull + 1, 25);
                return;
            }
            if (pull == 0) {
                return;
            }
            tiltOffset = -(pull * 45000 + 4 * 65536);
            pull = 0;
        }
        if (shakeX != 0 || shakeY != 0) {
            tiltZ += (int) (shakeX >> 3);
            tiltOffset -= (int) (shakeY >> 2);
        }
        tiltOffset += GRAVITY;
        limitSpeed();
        for (int step = 1; step <= STEPS; step++) {
            tiltX += tiltZ / STEPS;
            tiltY += tiltOffset / STEPS;
            collide(step);
        }
        // Back at the foot of the lane: it rests there for the plunger
        if (tiltX > (1160 << 16) && tiltY >= restY - (2 << 16) && Math.abs(tiltOffset) < (2 << 16)) {
            tiltX = restX;
            tiltY = restY;
            tiltZ = 0;
            tiltOffset = 0;
        }
        if (tiltY > (1000 + ScriptData.readOffset(ScriptData.data, ScriptData.HEADER_DRAIN_Y)) << 16) {
            ScriptData.ballLost();
            if (GameScreen.ballsLeft > 0) {
                reset();
            }
        }
    }

    private static void limitSpeed() {
        long speed = sqrt((long) tiltZ * tiltZ + (long) tiltOffset * tiltOffset);
        if (speed > MAX_SPEED) {
            tiltZ = (int) (tiltZ * (long) MAX_SPEED / speed);
            tiltOffset = (int) (tiltOffset * (long) MAX_SPEED / speed);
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
                    int position = from * STEPS + (to - from) * step;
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
        long dx = (bx - ax) >> 8;
        long dy = (by - ay) >> 8;
        long px = (tiltX - ax) >> 8;
        long py = (tiltY - ay) >> 8;
        long length = dx * dx + dy * dy;
        long along = length == 0 ? 0 : (px * dx + py * dy) * 65536 / length;
        along = Math.max(0, Math.min(65536, along));
        long nx = px - (dx * along >> 16);
        long ny = py - (dy * along >> 16);
        long distance = sqrt(nx * nx + ny * ny);
        long reach = radius >> 8;
        if (distance >= reach || distance == 0) {
            return false;
        }
        tiltX += (int) ((nx * (reach - distance) / distance) << 8);
        tiltY += (int) ((ny * (reach - distance) / distance) << 8);
        long relativeX = tiltZ - (tipX * along >> 16);
        long relativeY = tiltOffset - (tipY * along >> 16);
        long normal = (relativeX * nx + relativeY * ny) / distance;
        if (normal >= 0) {
            return false;
        }
        tiltZ -= (int) (normal * nx / distance * (65536 + BOUNCE) >> 16);
        tiltOffset -= (int) (normal * ny / distance * (65536 + BOUNCE) >> 16);
        limitSpeed();
        return true;
    }

    // A bumper throws the ball away from its centre
    static boolean hitBumper(int centerX, int centerY, int reach) {
        long nx = (tiltX - centerX) >> 8;
        long ny = (tiltY - centerY) >> 8;
        long distance = sqrt(nx * nx + ny * ny);
        if (distance >= reach >> 8 || distance == 0) {
            return false;
        }
        tiltX = centerX + (int) ((nx * (reach >> 8) / distance) << 8);
        tiltY = centerY + (int) ((ny * (reach >> 8) / distance) << 8);
        tiltZ = (int) (nx * BUMPER_KICK / distance);
        tiltOffset = (int) (ny * BUMPER_KICK / distance);
        return true;
    }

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
