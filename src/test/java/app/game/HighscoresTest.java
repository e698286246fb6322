/*
 * Joins the online highscores against a real server on a free port, reads and scrolls the list,
 * and leaves it. It then reopens the list with the code already set, and finally ends a game so
 * that the score prompt leads to a list holding the player's own row. Every wait is on the static
 * fields the canvas sets, since the game runs on the emulator's own threads.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.playw.pinball.PMIDlet;
import highscores.HighscoreServer;

public class HighscoresTest {
    @Test
    public void joinWithACodeSeeTheListThenSendTheScoreAfterAGame() throws Exception {
        int port = Phone.freePort();
        new HighscoreServer().start(port);
        // Twelve rivals scoring 1000 to 12000, so a top-ten list runs from 12000 down to 3000, as
        // asserted below.
        for (int rival = 1; rival <= 12; rival++) {
            Phone.rival(port, "rival" + rival, "RIVAL" + rival, 1000 * rival);
        }
        Phone.start("on", port, "0420A1B2C3");
        Phone.toMainMenu();
        Phone.toHighscoresMenu();

        // First visit: join, type a code with the multi-tap keys, then the list
        Phone.press(Phone.FIRE);
        Phone.waitForDialog(GameCanvas.onlineTexts[2]);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForDialog(GameCanvas.onlineTexts[5]);
        // Multi-tap entry; the assertion below expects these keys to give the code DAN.
        Phone.type("3266");
        Phone.press(Phone.FIRE);
        Phone.waitFor("the list", () -> GameCanvas.highscores != null && PMIDlet.canvas.dialog == null, 15000);
        assertEquals("DAN", PMIDlet.authCode);
        assertEquals(10, GameCanvas.highscores.length);
        assertEquals("RIVAL12", GameCanvas.highscores[0].name);
        assertEquals(12000L, GameCanvas.highscores[0].score);
        assertEquals(3000L, GameCanvas.highscores[9].score);
        assertFalse(GameCanvas.highscores[0].highlighted);
        // Held rather than pressed, so the list keeps scrolling until it reaches maxScroll; the
        // key is released only after that.
        PMIDlet.canvas.keyPressed(Phone.DOWN);
        Phone.waitFor("the list to scroll", () -> PMIDlet.canvas.scrollY == PMIDlet.canvas.maxScroll, 20000);
        PMIDlet.canvas.keyReleased(Phone.DOWN);
        assertTrue(PMIDlet.canvas.highscoresScrollable);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu(6);
        // Leaving the list clears it, so the next wait for a non-null list sees only freshly
        // fetched data.
        assertNull(GameCanvas.highscores);

        // Later visits go straight to the list, which opens at its top
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the list", () -> GameCanvas.highscores != null && PMIDlet.canvas.dialog == null, 15000);
        assertEquals(0, PMIDlet.canvas.scrollY);
        Phone.press(Phone.RIGHT_SOFT);
        // The first right soft key leaves the list for menu 6, and the second goes back to the
        // main menu.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu(0);
        // Undoes the two DOWN presses of toHighscoresMenu, so that newGame's FIRE lands on the
        // first main menu item.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);

        // After a game: the prompt, then the list with the player's row below a "..." row
        Phone.newGame();
        // With one ball left, losing it ends the game, and a score of 50 sits below all twelve
        // rivals.
        GameScreen.ballsLeft = 1;
        GameScreen.score = 50;
        Phone.launch();
        Dialog prompt = Phone.waitForDialog(GameCanvas.onlineTexts[0]);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the list", () -> GameCanvas.highscores != null && PMIDlet.canvas.dialog == null && GameCanvas.level == 6, 15000);
        // Eleven rows: the top ten, a "..." row with rank -1, then the player ranked 13th behind
        // the twelve rivals; the score may have grown past 50 during play.
        assertEquals(11, GameCanvas.highscores.length);
        assertEquals(-1, GameCanvas.highscores[9].rank);
        assertEquals(13, GameCanvas.highscores[10].rank);
        assertEquals("DAN", GameCanvas.highscores[10].name);
        assertTrue(GameCanvas.highscores[10].score >= 50 && GameCanvas.highscores[10].highlighted);
        assertTrue(prompt != null);
    }
}
