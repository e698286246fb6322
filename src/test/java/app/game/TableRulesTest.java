package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The engine's rules, on the table of a game paused in its menu, so that only the test moves the ball
public class TableRulesTest {
    private static final int PIXEL = 1 << 16;

    @BeforeClass
    public static void pausedGame() throws Exception {
        Phone.start("off", 1, "0420A1B2C3");
        Phone.toMainMenu();
        Phone.newGame();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu(7);
    }

    private static void ball(int x, int y, int speedX, int speedY) {
        GameScreen.tiltLocked = false;
        GameScreen.selectedItem = -1;
        GameScreen.pendingItem = -1;
        Accelerometer.tiltX = (1000 + x) * PIXEL;
        Accelerometer.tiltY = (1000 + y) * PIXEL;
        Accelerometer.tiltZ = speedX * PIXEL;
        Accelerometer.tiltOffset = speedY * PIXEL;
    }

    private static int record(int type, int nth) {
        for (int index = 0; index < ScriptData.records().length; index++) {
            int record = ScriptData.records()[index];
            if (ScriptData.data[record + 2] == type && nth-- == 0) {
                return record;
            }
        }
        return -1;
    }

    @Test
    public void aWallThrowsTheBallBackWithLessSpeed() {
        ball(12, 150, -6, 0);
        for (int step = 0; step < 3; step++) {
            GameScreen.table.update();
        }
        assertTrue(Accelerometer.tiltZ > 0 && Accelerometer.tiltZ < 6 * PIXEL);
        assertTrue(Accelerometer.tiltX >= (1003 + 4) * PIXEL - PIXEL);
    }

    @Test
    public void aRaisedFlipperHitsTheBallUpAndARestingOneLetsItRoll() {
        ball(65, 278, 0, 0);
        ScriptData.leftFlipper = false;
        ScriptData.run();
        GameScreen.table.update();
        assertTrue(Accelerometer.tiltOffset > -PIXEL);

        ball(65, 278, 0, 0);
        ScriptData.leftFlipper = true;
        for (int step = 0; step < 2; step++) {
            ScriptData.run();
            GameScreen.table.update();
        }
        assertTrue(Accelerometer.tiltOffset < -3 * PIXEL);
        ScriptData.leftFlipper = false;
    }

    @Test
    public void aBumperScoresLightsAndThrowsTheBallAway() {
        int bumper = record(ScriptData.BUMPER, 0);
        int score = GameScreen.score;
        ball(50, 99, 0, -5);
        GameScreen.table.update();
        assertEquals(score + 100, GameScreen.score);
        assertTrue(Accelerometer.tiltOffset > 0);
        assertTrue(ScriptData.data[bumper + 3] > 0);
        assertEquals(ScriptData.TEXT, ScriptData.data[GameScreen.selectedItem + 2]);
    }

    @Test
    public void theTargetsCountOnTheDisplayAndTheWholeBankPaysItsBonus() {
        int group = record(ScriptData.GROUP, 0);
        GameScreen.selectedItem = -1;
        ScriptData.keyCount = 0;
        ScriptData.hitTarget(record(ScriptData.TARGET, 0));
        ScriptData.hitTarget(record(ScriptData.TARGET, 0));
        assertEquals(1, ScriptData.data[group + 4]);
        int message = GameScreen.selectedItem;
        assertEquals(ScriptData.LINES, ScriptData.data[message + 2]);
        assertEquals(group, ScriptData.readOffset(ScriptData.data, message + 9));
        int score = GameScreen.score;
        ScriptData.hitTarget(record(ScriptData.TARGET, 1));
        ScriptData.hitTarget(record(ScriptData.TARGET, 2));
        assertEquals(score + 200 + 1000, GameScreen.score);
        assertEquals(1, ScriptData.keyCount);
        assertEquals(0, ScriptData.data[group + 4]);
        assertEquals(0, ScriptData.data[record(ScriptData.TARGET, 2) + 4]);
        assertEquals(ScriptData.ANIMATION, ScriptData.data[GameScreen.selectedItem + 2]);
        GameScreen.state = 1;
    }

    @Test
    public void theDrainCostsABallAndServesTheNextInTheLane() {
        int balls = GameScreen.ballsLeft;
        ball(80, 305, 0, 6);
        GameScreen.table.update();
        assertEquals(balls - 1, GameScreen.ballsLeft);
        assertEquals(Accelerometer.restX, Accelerometer.tiltX);
        assertEquals(Accelerometer.restY, Accelerometer.tiltY);
        assertEquals(ScriptData.ANIMATION, ScriptData.data[GameScreen.selectedItem + 2]);
        assertEquals(2, GameScreen.state);
        GameScreen.state = 1;
    }

    @Test
    public void threeNudgesTiltAndLockTheFlippersUntilTheNextBall() {
        ball(80, 150, 0, 0);
        for (int index = 0; index < Accelerometer.hitTimes.length; index++) {
            Accelerometer.hitTimes[index] = 0;
        }
        GameScreen.checkTilt();
        GameScreen.checkTilt();
        assertFalse(GameScreen.tiltLocked);
        assertTrue(Accelerometer.shakeX > 0);
        GameScreen.checkTilt();
        assertTrue(GameScreen.tiltLocked);
        ScriptData.leftFlipper = true;
        ScriptData.run();
        assertFalse(ScriptData.leftFlipper);
        Accelerometer.reset();
        assertFalse(GameScreen.tiltLocked);
    }
}
