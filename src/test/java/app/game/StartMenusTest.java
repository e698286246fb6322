/*
 * Starts one phone before both tests and shares it, since only one game runs per JVM. The first
 * test goes from the splash through the language, sound, options, help and about menus, then calls
 * startApp again to show that the chosen settings come back. The second test waits for the fonts
 * itself, so it holds whichever test JUnit runs first.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import app.game.playw.pinball.PMIDlet;

public class StartMenusTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start("off", 1, "0420A1B2C3");
    }

    @Test
    public void firstStartThenMenusLanguagesSoundHelpAboutAndSettingsKeptOverARestart() throws Exception {
        // Before any language is chosen, texts[14] holds the Spanish line the assertion names.
        Phone.waitFor("the splash", () -> GameCanvas.state == 3, 30000);
        assertEquals("PULSA UNA TECLA", GameCanvas.texts[14]);
        Phone.waitForMenu(3);
        // In the language menu, DOWN then FIRE picks English, so texts[7] reads PLAY; FIRE in the
        // sound menu then turns sound on.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu(4);
        assertEquals("PLAY", GameCanvas.texts[7]);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu(0);
        assertTrue(PMIDlet.soundEnabled);
        GameCanvas canvas = PMIDlet.canvas;

        // Scrolling: seven items, five shown
        for (int press = 0; press < 6; press++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(6, canvas.cursorPos);
        assertEquals(2, GameCanvas.scrollOffset);
        for (int press = 0; press < 6; press++) {
            Phone.press(Phone.UP);
        }
        assertEquals(0, canvas.cursorPos);
        assertEquals(0, GameCanvas.scrollOffset);

        // Options > Language > Spanish, Options > Sound > Off, back through the menu stack
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu(2);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu(3);
        assertEquals(1, canvas.stackTop);
        // FIRE on the first language switches to Spanish, and options returns with its cursor back
        // on Language.
        Phone.press(Phone.FIRE);
        Phone.waitForMenu(2);
        assertEquals("SONIDO", GameCanvas.texts[18]);
        assertEquals(1, canvas.cursorPos);
        // UP reaches Sound, and choosing its second item turns sound off, so nothing plays and
        // playingIndex is -1.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu(4);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu(2);
        assertFalse(PMIDlet.soundEnabled);
        assertEquals(-1, SoundManager.playingIndex);
        // The right soft key pops back to the main menu, empties the stack (stackTop -1) and
        // restores the cursor to Options.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu(0);
        assertEquals(-1, canvas.stackTop);
        assertEquals(1, canvas.cursorPos);

        // Help: two topics; About: the version from the descriptor
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu(5);
        Phone.press(Phone.FIRE);
        assertEquals(GameCanvas.texts[27], Phone.waitForDialog().text);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu(5);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(GameCanvas.texts[28], Phone.waitForDialog().text);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu(5);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu(0);
        // One more press down reaches About, whose text carries the MIDlet-Version written into
        // the descriptor and whose title is in Spanish.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Dialog about = Phone.waitForDialog();
        assertTrue(about.text, about.text.indexOf("V.1.0.0") > 0);
        assertEquals("ACERCA DE", about.title);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu(0);

        // The phone starts the MIDlet again: the language and sound chosen come back
        GameCanvas.running = false;
        Thread.sleep(300);
        PMIDlet.canvas = null;
        PMIDlet.languageIndex = -1;
        PMIDlet.soundEnabled = true;
        Method startApp = PMIDlet.class.getDeclaredMethod("startApp");
        startApp.setAccessible(true);
        startApp.invoke(PMIDlet.midlet);
        assertEquals(0, PMIDlet.languageIndex);
        assertFalse(PMIDlet.soundEnabled);
    }

    @Test
    public void textWrapsAtSpacesToTheWidthAndBreaksAtNewLines() throws Exception {
        // The width limit is exactly that of "AAA BB": CC wraps at the space, each newline breaks
        // the line, two newlines leave an empty line, and a word wider than the limit stays whole
        // on its own line, giving five lines.
        Phone.waitFor("the fonts", () -> GameCanvas.boldFont != null, 30000);
        NFont font = GameCanvas.boldFont;
        int width = font.stringWidth("AAA BB".toCharArray());
        Vector lines = font.wrap("AAA BB CC\nD\n\nAAAAAAAAAAAA", width);
        assertEquals("AAA BB", lines.elementAt(0));
        assertEquals("CC", lines.elementAt(1));
        assertEquals("D", lines.elementAt(2));
        assertEquals("", lines.elementAt(3));
        assertEquals("AAAAAAAAAAAA", lines.elementAt(4));
        assertEquals(5, lines.size());
        assertNull(PMIDlet.canvas.dialog);
    }
}
