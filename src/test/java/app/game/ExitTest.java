/*
 * Checks the main menu's exit item end to end: six presses down reach the seventh and last item,
 * and FIRE opens its confirmation dialog. Declining returns to the main menu with the MIDlet
 * alive, and confirming stops both the canvas loop and the MIDlet within five seconds.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.playw.pinball.PMIDlet;

public class ExitTest {
    @Test
    public void exitAsksFirstThenEndsTheMidlet() throws Exception {
        Phone.start("off", 1, "0420A1B2C3");
        Phone.toMainMenu();
        for (int press = 0; press < 6; press++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals(GameCanvas.texts[41], Phone.waitForDialog().text);
        // The right soft key declines, and the cursor stays on the exit item, so the FIRE below
        // opens the same dialog again.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu(0);
        assertTrue(PMIDlet.running);
        Phone.press(Phone.FIRE);
        Phone.waitForDialog();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the game to end", () -> !GameCanvas.running && !PMIDlet.running, 5000);
    }
}
