/*
 * Exercises nudging and the typed cheat code during play.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.playw.pinball.PMIDlet;

public class NudgeCheatsTest {
    /**
     * Counts the nonzero entries in Ball.nudgeTimes, that is, the nudges recorded so far.
     */
    private static int nudges() {
        int count = 0;
        for (int index = 0; index < Ball.nudgeTimes.length; index++) {
            count += Ball.nudgeTimes[index] != 0 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void nudgesTiltTheTableAndTheCodeTurnsOnTheCheats() throws Exception {
        Phone.start("off", 1, "0420A1B2C3");
        Phone.toMainMenu();
        Phone.newGame();
        // With the ball still waiting in the lane, a nudge is not recorded.
        Phone.press('0');
        assertEquals(0, nudges());

        // The cheats, once the code is typed: 3 a ball more, 7 the debug line, 1 a kick up the lane
        Phone.press('3');
        // Before the code is typed, key 3 still adds a ball, taking four to five.
        assertEquals(4, GameScreen.ballsLeft);
        Phone.type("24328464");
        assertTrue(PMIDlet.canvas.cheatsEnabled);
        Phone.press('3');
        assertEquals(5, GameScreen.ballsLeft);
        Phone.press('7');
        assertTrue(PMIDlet.canvas.showDebug);
        Phone.press('1');
        // The kick moves the ball more than 30 units above its rest height; the shift by 16
        // matches the 16.16 fixed point of Ball.y.
        Phone.waitFor("the kick up", () -> Ball.y < Ball.restY - (30 << 16), 1000);

        Phone.waitFor("the ball back in the lane", () -> ScriptData.idle, 10000);
        Phone.launch();
        Phone.press('0');
        assertEquals(1, nudges());
        // Three nudges in play lock the tilt, and the selected or pending item becomes the tilt
        // record whose offset the table header holds; while locked, the left flipper key is
        // ignored.
        Phone.press('0');
        Phone.press('0');
        assertTrue(GameScreen.tiltLocked);
        int tilt = ScriptData.readOffset(ScriptData.data, ScriptData.HEADER_TILT);
        assertTrue(GameScreen.selectedItem == tilt || GameScreen.pendingItem == tilt);
        PMIDlet.canvas.keyPressed('4');
        Thread.sleep(200);
        assertFalse(ScriptData.leftFlipper);
        PMIDlet.canvas.keyReleased('4');
    }
}
