package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.game.playw.pinball.PMIDlet;

// The table: its records in data (from pdata.dat, saved with the game) and the rules they follow.
// A record: 16-bit length, byte type, byte timer, byte counter, a spare byte, then by type
// (coordinates are 16-bit table pixels):
//   0 header: ball-lost animation, game-over animation, tilt text, lane message, lane x, lane y,
//     drain y (16-bit each, the first four record offsets)
//   1 wall: x1, y1, x2, y2
//   2 bumper: x, y, byte radius, byte points / 10, byte set, byte animation, byte lit animation,
//     16-bit message record
//   3 target: x1, y1, x2, y2, 16-bit group record, byte set, byte animation, byte lit animation
//   4 target group (counter: targets lit): byte targets, byte bonus / 100, 16-bit message record,
//     16-bit completed record
//   5 flipper (timer: last position, counter: position 0 down to 8 up): pivot x, y, tip x, y at
//     rest, tip x, y up, byte side (0 left, 1 right)
//   26 text: byte text, byte variants, ..., at +16 the variant shown
//   27 two lines: byte text, byte text (-1 score, -2 best score), byte 1 with a counter, 16-bit
//     record whose counter it shows
//   28 display animation: byte set, byte animation, ..., at +10 16-bit time left (ms)
public final class ScriptData {
    public static final int WALL = 1;
    public static final int BUMPER = 2;
    public static final int TARGET = 3;
    public static final int GROUP = 4;
    public static final int FLIPPER = 5;
    public static final int TEXT = 26;
    public static final int LINES = 27;
    public static final int ANIMATION = 28;
    /**
     * HEADER_* are used as absolute offsets into data, so the header must be the record at offset
     * 0.
     */
    public static final int HEADER_BALL_LOST = 6;
    public static final int HEADER_GAME_OVER = 8;
    public static final int HEADER_TILT = 10;
    public static final int HEADER_LANE_MESSAGE = 12;
    public static final int HEADER_REST_X = 14;
    public static final int HEADER_REST_Y = 16;
    public static final int HEADER_DRAIN_Y = 18;
    private static final int MESSAGE_TIME = 2000;
    private static final String[] EFFECT_FILES = {"tilt.mid", "intro.mid", "start.mid"};

    // Blank until a game loads pdata.dat: the score requests read byte 2059 even before one has
    public static byte[] data = new byte[2060];
    public static int dataLength;
    // The records as pdata.dat holds them
    public static byte[] backup;
    // The offsets of the records in data
    public static int[] cache;
    public static int[] scrollPos = new int[8];
    public static long elapsed;
    public static long lastTick;
    public static boolean paused;
    public static boolean idle;
    public static boolean leftFlipper;
    public static boolean rightFlipper;
    public static boolean holdCamera;
    // Bumper hits, the bonus paid when the ball is lost, target groups completed, extra ball lit
    public static int pickups;
    public static int gold;
    public static int keyCount;
    public static boolean hasBonus;
    // Completions of each target group
    public static int[] codeValues = new int[0];
    public static int codeCount;
    // The bonus paid for each ball lost, -1 ends the list
    public static int[] valueList = new int[16];
    public static int valueCount = 16;
    private static int messageTime;
    private static int[] effects;
    private static int pendingEffect;

    /**
     * Big-endian and unsigned, 0 to 65535.
     */
    public static int readOffset(byte[] bytes, int position) {
        return (bytes[position] & 255) << 8 | bytes[position + 1] & 255;
    }

    public static int[] records() {
        if (cache == null) {
            Vector offsets = new Vector();
            // Each record's length leads to the next. A length of 0 ends the list, which also
            // stops the loop from spinning on one offset. The list is kept until reset clears
            // cache.
            for (int record = 0; record < data.length && readOffset(data, record) > 0; record += readOffset(data, record)) {
                offsets.addElement(new Integer(record));
            }
            cache = new int[offsets.size()];
            for (int index = 0; index < cache.length; index++) {
                cache[index] = ((Integer) offsets.elementAt(index)).intValue();
            }
        }
        return cache;
    }

    // Clears the records' timers and counters; keepState leaves them as a loaded game had them
    public static void reset(boolean keepState) {
        dataLength = data.length;
        // Taken only on the first reset, so it keeps the data as first loaded.
        if (backup == null) {
            backup = new byte[dataLength];
            System.arraycopy(data, 0, backup, 0, dataLength);
        }
        // Scanned again because data may have been replaced.
        cache = null;
        int[] records = records();
        codeCount = 0;
        for (int index = 0; index < records.length; index++) {
            if (!keepState) {
                data[records[index] + 3] = 0;
                data[records[index] + 4] = 0;
            }
            if (data[records[index] + 2] == GROUP) {
                codeCount++;
            }
        }
        // Only resized when the group count changes. Otherwise the counts a loaded game brought
        // are kept.
        if (codeValues.length != codeCount) {
            codeValues = new int[codeCount];
        }
        leftFlipper = false;
        rightFlipper = false;
        messageTime = MESSAGE_TIME;
        // The sounds are loaded once for the whole run.
        if (effects == null) {
            effects = new int[EFFECT_FILES.length];
            for (int index = 0; index < effects.length; index++) {
                effects[index] = SoundManager.load(EFFECT_FILES[index]);
            }
        }
    }

    // A new game: score 0, the table's balls, nothing won yet
    public static void init() {
        GameScreen.score = 0;
        GameScreen.ballsLeft = GameScreen.lives;
        GameScreen.selectedItem = -1;
        GameScreen.pendingItem = -1;
        pickups = 0;
        gold = 0;
        keyCount = 0;
        hasBonus = false;
        for (int index = 0; index < codeCount; index++) {
            codeValues[index] = 0;
        }
        // Each entry is -1 up to valueCount, so the list reads empty.
        for (int index = 0; index < valueCount; index++) {
            valueList[index] = -1;
        }
    }

    // After a saved game is loaded
    public static void apply() {
        // A loaded list may hold the full length of entries.
        valueCount = valueList.length;
        reset(true);
        Ball.active = true;
    }

    // Play: the flippers follow their keys, the waiting ball's message comes back now and then
    public static void run() {
        if (GameScreen.tiltLocked) {
            leftFlipper = false;
            rightFlipper = false;
        }
        int[] records = records();
        for (int index = 0; index < records.length; index++) {
            int record = records[index];
            if (data[record + 2] == FLIPPER) {
                // Side byte 0 follows the left key. Any other value follows the right key.
                boolean up = data[record + 18] == 0 ? leftFlipper : rightFlipper;
                // The last position is kept in the timer byte before the counter moves, so that
                // collide can sweep between the two.
                data[record + 3] = data[record + 4];
                // Up 3 a step and down 2, within 0 to 8. From rest: 0, 3, 6, 8. Back down: 8, 6,
                // 4, 2, 0.
                data[record + 4] = (byte) (up ? Math.min(8, data[record + 4] + 3) : Math.max(0, data[record + 4] - 2));
            }
        }
        for (int index = 0; index < scrollPos.length; index++) {
            // Advances 40 a step and wraps at 800.
            scrollPos[index] = (scrollPos[index] + 40) % 800;
        }
        // Asked for only in alternate 2-second windows of elapsed, and only when nothing is
        // showing.
        if (idle && GameScreen.selectedItem == -1 && elapsed / MESSAGE_TIME % 2 == 0) {
            showRecord(readOffset(data, HEADER_LANE_MESSAGE));
        }
    }

    // Every step: the display's messages run out in turn, lit records go dark
    public static void tick() {
        long now = System.currentTimeMillis();
        // The first tick only sets lastTick. Paused time does not count.
        if (lastTick != 0L && !paused) {
            elapsed += now - lastTick;
        }
        lastTick = now;
        // Shown once, on the first tick of a tilt. holdCamera keeps the last tick's tiltLocked.
        if (GameScreen.tiltLocked && !holdCamera) {
            showRecord(readOffset(data, HEADER_TILT));
        }
        holdCamera = GameScreen.tiltLocked;
        int selected = GameScreen.selectedItem;
        if (selected != -1) {
            boolean over;
            if (data[selected + 2] == ANIMATION) {
                // The animation counts down its own 16-bit time by 40 ms, stopping at 0.
                int left = Math.max(0, readOffset(data, selected + 10) - 40);
                data[selected + 10] = (byte) (left >> 8);
                data[selected + 11] = (byte) left;
                over = left == 0;
            } else {
                // All other messages share 2000 ms, that is 50 ticks.
                messageTime -= 40;
                over = messageTime <= 0;
            }
            if (over) {
                GameScreen.selectedItem = -1;
                paused = false;
                int pending = GameScreen.pendingItem;
                // Cleared first, so a pending of -1 shows nothing, and the one shown can queue
                // another.
                GameScreen.pendingItem = -1;
                showRecord(pending);
            }
        }
        int[] records = records();
        for (int index = 0; index < records.length; index++) {
            int type = data[records[index] + 2];
            if ((type == BUMPER || type == TARGET) && data[records[index] + 3] > 0) {
                // A lit bumper or target stays lit for as many ticks as its timer holds. A hit
                // sets 5, that is 200 ms.
                data[records[index] + 3]--;
            }
        }
    }

    // Puts a message on the display: a display animation at once, holding play; any other after
    // the one showing
    public static void showRecord(int record) {
        // 0 means no message. Offset 0 is the header, which is never shown.
        if (record <= 0) {
            return;
        }
        // There is one waiting slot, so a later message replaces an earlier one still waiting.
        if (GameScreen.selectedItem != -1 && data[record + 2] != ANIMATION) {
            GameScreen.pendingItem = record;
            return;
        }
        GameScreen.selectedItem = record;
        messageTime = MESSAGE_TIME;
        switch (data[record + 2]) {
            case TEXT:
                // Variants must be above 0, or random throws.
                data[record + 16] = (byte) Ball.random(data[record + 7]);
                break;
            case ANIMATION:
                // The sheet's frame value times 10 gives the length in ms.
                int length = ((SpriteSheet) GameScreen.frames.elementAt(data[record + 6])).frameValues[data[record + 7]] * 10;
                data[record + 10] = (byte) (length >> 8);
                data[record + 11] = (byte) length;
                paused = true;
                if (GameScreen.state == 1) {
                    GameScreen.state = 2;
                }
                break;
            default:
                break;
        }
    }

    public static void hitBumper(int record) {
        GameScreen.score += data[record + 11] * 10;
        pickups++;
        gold += 10;
        // Lit for 5 ticks.
        data[record + 3] = 5;
        GameScreen.onButton(0);
        showRecord(readOffset(data, record + 15));
    }

    public static void hitTarget(int record) {
        // A target stays down until its whole group is done, and scores nothing meanwhile.
        if (data[record + 4] != 0) {
            return;
        }
        int group = readOffset(data, record + 14);
        data[record + 4] = 1;
        data[record + 3] = 5;
        data[group + 4]++;
        GameScreen.score += 100;
        gold += 50;
        GameScreen.onButton(1);
        if (data[group + 4] < data[group + 6]) {
            showRecord(readOffset(data, group + 8));
            return;
        }
        // The whole group: its bonus, the targets up again, every third group lights an extra ball
        keyCount++;
        // The bonus grows with every completion. A bonus byte of 3 pays 300 on the first, then
        // 600, then 900.
        GameScreen.score += data[group + 7] * 100 * keyCount;
        data[group + 4] = 0;
        int[] records = records();
        int groupIndex = 0;
        for (int index = 0; index < records.length; index++) {
            if (data[records[index] + 2] == TARGET && readOffset(data, records[index] + 14) == group) {
                data[records[index] + 4] = 0;
            }
            // codeValues is indexed by how many groups come before this one in data, the same
            // order reset counted them in.
            if (data[records[index] + 2] == GROUP && records[index] < group) {
                groupIndex++;
            }
        }
        codeValues[groupIndex]++;
        // Every third completion lights it. Completions while it is lit do not add more.
        if (keyCount % 3 == 0) {
            hasBonus = true;
        }
        showRecord(readOffset(data, group + 10));
    }

    // The ball went down the drain: its bonus is paid, and a lit extra ball gives it back
    public static void ballLost() {
        GameScreen.score += gold;
        // The loop stops short of the end to leave room for the -1 that follows. When the list is
        // full, the bonus is paid but not recorded.
        for (int index = 0; index < valueCount - 1; index++) {
            if (valueList[index] == -1) {
                valueList[index] = gold;
                valueList[index + 1] = -1;
                break;
            }
        }
        gold = 0;
        GameScreen.ballsLeft--;
        if (hasBonus) {
            hasBonus = false;
            // A lit extra ball leaves ballsLeft where it was.
            GameScreen.ballsLeft++;
        }
        // At 0 balls the game-over message is shown instead.
        showRecord(readOffset(data, GameScreen.ballsLeft == 0 ? HEADER_GAME_OVER : HEADER_BALL_LOST));
    }

    public static void paintScene(Graphics g) {
        int[] records = records();
        for (int index = 0; index < records.length; index++) {
            int record = records[index];
            // Offsets +6 and +8 are read for every record, but only the types below use them.
            int x = GameScreen.toScreenX((1000 + readOffset(data, record + 6)) << 16);
            int y = GameScreen.toScreenY((1000 + readOffset(data, record + 8)) << 16);
            switch (data[record + 2]) {
                case WALL:
                case TARGET:
                    int endX = GameScreen.toScreenX((1000 + readOffset(data, record + 10)) << 16);
                    int endY = GameScreen.toScreenY((1000 + readOffset(data, record + 12)) << 16);
                    if (data[record + 2] == TARGET) {
                        // The target's down flag picks between its two animations.
                        int targetAnimation = data[record + (data[record + 4] == 0 ? 17 : 18)];
                        ((SpriteSheet) GameScreen.frames.elementAt(data[record + 16])).drawFrame(g, targetAnimation, elapsed, (x + endX) / 2, (y + endY) / 2, true);
                    } else {
                        g.setColor(0xFFFFFF);
                        g.drawLine(x, y, endX, endY);
                    }
                    break;
                case BUMPER:
                    // Uses the lit animation while the timer runs.
                    int animation = data[record + (data[record + 3] == 0 ? 13 : 14)];
                    ((SpriteSheet) GameScreen.frames.elementAt(data[record + 12])).drawFrame(g, animation, scrollPos[index % scrollPos.length], x, y, true);
                    break;
                case FLIPPER:
                    int position = data[record + 4];
                    // The tip moves in eighths of the swing, following the counter.
                    int tipX = readOffset(data, record + 10) + (readOffset(data, record + 14) - readOffset(data, record + 10)) * position / 8;
                    int tipY = readOffset(data, record + 12) + (readOffset(data, record + 16) - readOffset(data, record + 12)) * position / 8;
                    int screenTipX = GameScreen.toScreenX((1000 + tipX) << 16);
                    int screenTipY = GameScreen.toScreenY((1000 + tipY) << 16);
                    g.setColor(0xFFFFFF);
                    g.fillTriangle(x, y - 3, x, y + 3, screenTipX, screenTipY);
                    g.fillRect(x - 3, y - 3, 6, 6);
                    break;
                default:
                    break;
            }
        }
    }

    public static void playEffect(int id) {
        pendingEffect = id;
    }

    // Plays the effect asked for last, while sound is on; the game music comes back after it
    public static void flushSounds() {
        if (pendingEffect != 0 && PMIDlet.soundEnabled && effects != null) {
            // Effect ids start at 30002, which maps to the first of EFFECT_FILES. Only the last
            // one asked for in a step plays.
            SoundManager.getInstance().play(effects[pendingEffect - 30002], false, true);
            // Puts the music's start 84.5 seconds back from now.
            GameCanvas.lastMusicStart = System.currentTimeMillis() - 86000L + 1500L;
        }
        pendingEffect = 0;
    }
}
