/*
 * Covers pausing, resuming, saving, continuing a saved game and replacing it with a new one.
 * Saving stores the ball, the table bytes and the score in a record and resets the live score.
 * Continuing must restore all of them, even after the test has overwritten them.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.playw.pinball.PMIDlet;

public class PauseSaveTest {
    /**
     * hideNotify pauses the game into menu 7, as when the phone hides the canvas, and its fourth
     * item saves and returns to the main menu.
     */
    private static void pauseAndSave() throws Exception {
        PMIDlet.canvas.hideNotify();
        Phone.waitForMenu(7);
        for (int press = 0; press < 3; press++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitForMenu(0);
    }

    @Test
    public void pauseResumeSaveThenContinueTheSameGameOrStartANewOne() throws Exception {
        Phone.start("off", 1, "0420A1B2C3");
        Phone.toMainMenu();
        Phone.newGame();
        Phone.launch();
        // The right soft key pauses, and FIRE on the first pause item resumes play.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu(7);
        Phone.press(Phone.FIRE);
        Phone.waitFor("play again", () -> GameCanvas.state == 2, 2000);

        GameScreen.score = 1234;
        pauseAndSave();
        // The snapshot is taken after saving, while play is stopped, so it must equal what
        // continuing restores.
        int[] ball = {Ball.x, Ball.y, Ball.speedX, Ball.speedY, GameScreen.ballsLeft};
        byte[] table = (byte[]) ScriptData.data.clone();
        assertNotNull(PMIDlet.openRecord(GameCanvas.saveRecordName));
        assertEquals(0, GameScreen.score);
        // Overwrites the ball and table with zeros so that the equality checks below can pass only
        // if the values are reloaded from the record.
        Ball.x = 0;
        Ball.y = 0;
        ScriptData.data = new byte[2060];

        // FIRE on the first main menu item opens menu 1, which already restores the saved state
        // before Continue is chosen.
        Phone.press(Phone.FIRE);
        Phone.waitForMenu(1);
        assertArrayEquals(ball, new int[]{Ball.x, Ball.y, Ball.speedX, Ball.speedY, GameScreen.ballsLeft});
        assertArrayEquals(table, ScriptData.data);
        assertEquals(1234, GameScreen.score);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the continued game", () -> GameCanvas.state == 2 && GameScreen.state == 1, 40000);
        assertEquals(1234, GameScreen.score);
        // The ball's integer x is at most 1160, the same test Phone.launch uses for a ball out of
        // the lane.
        assertTrue(Ball.x >> 16 <= 1160);

        pauseAndSave();
        Phone.press(Phone.FIRE);
        Phone.waitForMenu(1);
        // The second item starts a new game, which asks first; accepting deletes the save and
        // starts with four balls and no score.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(GameCanvas.texts[17], Phone.waitForDialog().text);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("a new game", () -> GameCanvas.state == 2 && GameScreen.state == 1 && ScriptData.idle, 40000);
        assertNull(PMIDlet.openRecord(GameCanvas.saveRecordName));
        assertEquals(0, GameScreen.score);
        assertEquals(4, GameScreen.ballsLeft);
    }
}
