/*
 * Plays one game through: a fresh table with four balls, a launch, the left flipper up and down, a
 * ball lost on its own, and then a last ball whose loss ends the game and returns to the main menu
 * with no save left behind.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.playw.pinball.PMIDlet;

public class PlayTest {
    @Test
    public void newGameLaunchFlippersLostBallsThenGameOverBackToTheMenu() throws Exception {
        Phone.start("off", 1, "0420A1B2C3");
        Phone.toMainMenu();
        Phone.newGame();
        assertEquals(4, GameScreen.ballsLeft);
        assertEquals(0, GameScreen.score);
        Phone.launch();

        int flipper = 0;
        // Takes the first record whose type byte at offset 2 is FLIPPER as the left flipper; only
        // the first match is kept.
        for (int index = 0; index < ScriptData.records().length; index++) {
            int record = ScriptData.records()[index];
            if (ScriptData.data[record + 2] == ScriptData.FLIPPER && flipper == 0) {
                flipper = record;
            }
        }
        final int left = flipper;
        PMIDlet.canvas.keyPressed('4');
        // Key 4 raises that flipper, and the byte at offset 4 reaches 8 while held, then falls
        // back to 0 after release.
        Phone.waitFor("the left flipper up", () -> ScriptData.data[left + 4] == 8, 2000);
        PMIDlet.canvas.keyReleased('4');
        Phone.waitFor("the left flipper down", () -> ScriptData.data[left + 4] == 0, 2000);

        // Nothing is pressed, so the ball drains by itself within a minute, and the loss selects
        // an animation record.
        Phone.waitFor("a lost ball", () -> GameScreen.ballsLeft == 3, 60000);
        assertEquals(ScriptData.ANIMATION, ScriptData.data[GameScreen.selectedItem + 2]);
        Phone.waitFor("the next ball in the lane", () -> GameScreen.state == 1 && ScriptData.idle, 10000);

        // One ball left makes the next loss end the game.
        GameScreen.ballsLeft = 1;
        Phone.launch();
        Phone.waitFor("the game's end", () -> GameCanvas.state == 1, 60000);
        Phone.waitForMenu(0);
        assertNull(PMIDlet.openRecord(GameCanvas.saveRecordName));
        assertNull(PMIDlet.canvas.dialog);
        assertEquals(0, GameScreen.score);
        assertTrue(GameScreen.needsInit || GameCanvas.state == 1);
    }
}
