/*
 * These tests check the engine's rules for walls, flippers, bumpers, target banks, the drain and
 * tilt by setting static engine state directly and stepping Ball.update or ScriptData.run by hand.
 * Setup runs once for the whole class, so every test shares one game and its score, ball count and
 * table records. Tests that change the flipper or GameScreen.state set them back at their end.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The engine's rules, on the table of a game paused in its menu, so that only the test moves the ball
public class TableRulesTest {
    /**
     * Positions and speeds are scaled by 65536 per pixel, so one pixel per step of speed is PIXEL.
     */
    private static final int PIXEL = 1 << 16;

    @BeforeClass
    public static void pausedGame() throws Exception {
        Phone.start("off", 1, "0420A1B2C3");
        Phone.toMainMenu();
        Phone.newGame();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu(7);
    }

    /**
     * Clears the tilt lock and both item fields, so state left by an earlier test does not carry
     * over. Coordinates get 1000 pixels added, so ball(12, 150, -6, 0) sets Ball.x to 1012 * 65536
     * and Ball.speedX to -6 * 65536.
     */
    private static void ball(int x, int y, int speedX, int speedY) {
        GameScreen.tiltLocked = false;
        GameScreen.selectedItem = -1;
        GameScreen.pendingItem = -1;
        Ball.x = (1000 + x) * PIXEL;
        Ball.y = (1000 + y) * PIXEL;
        Ball.speedX = speedX * PIXEL;
        Ball.speedY = speedY * PIXEL;
    }

    /**
     * Returns the start of the nth record (counting from zero) whose type, at offset 2, matches,
     * in record order, or -1 when there are fewer. Because of the short-circuit &&, nth only
     * counts down on records of that type.
     */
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
            GameScreen.ball.update();
        }
        assertTrue(Ball.speedX > 0 && Ball.speedX < 6 * PIXEL);
        // This bound works out to 1006 pixels.
        assertTrue(Ball.x >= (1003 + 4) * PIXEL - PIXEL);
    }

    @Test
    public void aRaisedFlipperHitsTheBallUpAndARestingOneLetsItRoll() {
        ball(65, 278, 0, 0);
        ScriptData.leftFlipper = false;
        ScriptData.run();
        GameScreen.ball.update();
        // A resting flipper must leave the upward speed above -1 pixel per step.
        assertTrue(Ball.speedY > -PIXEL);

        ball(65, 278, 0, 0);
        ScriptData.leftFlipper = true;
        // Each step runs the script before the ball update.
        for (int step = 0; step < 2; step++) {
            ScriptData.run();
            GameScreen.ball.update();
        }
        assertTrue(Ball.speedY < -3 * PIXEL);
        // Puts the flipper back to resting so later tests start without it raised.
        ScriptData.leftFlipper = false;
    }

    @Test
    public void aBumperScoresLightsAndThrowsTheBallAway() {
        int bumper = record(ScriptData.BUMPER, 0);
        int score = GameScreen.score;
        ball(50, 99, 0, -5);
        GameScreen.ball.update();
        assertEquals(score + 100, GameScreen.score);
        assertTrue(Ball.speedY > 0);
        // Offset 3 of the bumper record must be above zero after the hit.
        assertTrue(ScriptData.data[bumper + 3] > 0);
        assertEquals(ScriptData.TEXT, ScriptData.data[GameScreen.selectedItem + 2]);
    }

    @Test
    public void theTargetsCountOnTheDisplayAndTheWholeBankPaysItsBonus() {
        int group = record(ScriptData.GROUP, 0);
        GameScreen.selectedItem = -1;
        // Starts the display item and key count from empty, so only this test's hits are counted.
        ScriptData.keyCount = 0;
        ScriptData.hitTarget(record(ScriptData.TARGET, 0));
        ScriptData.hitTarget(record(ScriptData.TARGET, 0));
        // The same target hit twice counts once in the group's offset 4.
        assertEquals(1, ScriptData.data[group + 4]);
        int message = GameScreen.selectedItem;
        assertEquals(ScriptData.LINES, ScriptData.data[message + 2]);
        assertEquals(group, ScriptData.readOffset(ScriptData.data, message + 9));
        int score = GameScreen.score;
        ScriptData.hitTarget(record(ScriptData.TARGET, 1));
        ScriptData.hitTarget(record(ScriptData.TARGET, 2));
        // The two new targets add 100 each, and completing the bank adds 1000.
        assertEquals(score + 200 + 1000, GameScreen.score);
        assertEquals(1, ScriptData.keyCount);
        assertEquals(0, ScriptData.data[group + 4]);
        assertEquals(0, ScriptData.data[record(ScriptData.TARGET, 2) + 4]);
        assertEquals(ScriptData.ANIMATION, ScriptData.data[GameScreen.selectedItem + 2]);
        // Sets the state back to 1 for the tests that follow.
        GameScreen.state = 1;
    }

    @Test
    public void theDrainCostsABallAndServesTheNextInTheLane() {
        int balls = GameScreen.ballsLeft;
        ball(80, 305, 0, 6);
        GameScreen.ball.update();
        assertEquals(balls - 1, GameScreen.ballsLeft);
        assertEquals(Ball.restX, Ball.x);
        assertEquals(Ball.restY, Ball.y);
        assertEquals(ScriptData.ANIMATION, ScriptData.data[GameScreen.selectedItem + 2]);
        assertEquals(2, GameScreen.state);
        GameScreen.state = 1;
    }

    @Test
    public void threeNudgesTiltAndLockTheFlippersUntilTheNextBall() {
        ball(80, 150, 0, 0);
        for (int index = 0; index < Ball.nudgeTimes.length; index++) {
            Ball.nudgeTimes[index] = 0;
        }
        // The nudge times were zeroed above. Each check shakes the ball, and only the third sets
        // the lock.
        GameScreen.checkTilt();
        GameScreen.checkTilt();
        assertFalse(GameScreen.tiltLocked);
        assertTrue(Ball.shakeX > 0);
        GameScreen.checkTilt();
        assertTrue(GameScreen.tiltLocked);
        ScriptData.leftFlipper = true;
        ScriptData.run();
        // While locked, a script run lowers a raised flipper.
        assertFalse(ScriptData.leftFlipper);
        Ball.reset();
        assertFalse(GameScreen.tiltLocked);
    }
}
