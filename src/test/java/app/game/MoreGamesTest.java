/*
 * Checks the More Games confirmation: declining keeps the game, and accepting with the invalid
 * recovery code XYZ also falls back to the main menu. Once a valid code is set, accepting ends
 * both the canvas and the MIDlet.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.playw.pinball.PMIDlet;

public class MoreGamesTest {
    /**
     * From the top of the main menu, three presses down reach the fourth item; the dialog text
     * must match before the given key answers it.
     */
    private static void chooseMoreGames(int answer) throws Exception {
        for (int press = 0; press < 3; press++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertEquals(GameCanvas.texts[22], Phone.waitForDialog().text);
        Phone.press(answer);
    }

    @Test
    public void moreGamesAsksThenOpensTheLinkAndEndsOrFallsBackWithoutAValidRecoveryCode() throws Exception {
        Phone.start("off", 1, "XYZ");
        Phone.toMainMenu();
        chooseMoreGames(Phone.RIGHT_SOFT);
        Phone.waitForMenu(0);
        chooseMoreGames(Phone.LEFT_SOFT);
        Phone.waitForMenu(0);
        assertTrue(GameCanvas.running && PMIDlet.running);

        PMIDlet.recoveryCode = "0420A1B2C3";
        chooseMoreGames(Phone.LEFT_SOFT);
        Phone.waitFor("the game to end", () -> !GameCanvas.running && !PMIDlet.running, 5000);
    }
}
