package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

// Runs with a sound line (the pom gives the test JVM a HOME whose .asoundrc is ALSA's null device),
// so that MicroEmulator's MIDI players open, play and stop for real.
public class SoundTest {
    private static void waitForMusic(final Player[] players, final int index) throws Exception {
        Phone.waitFor("tune " + index, () -> SoundManager.playingIndex == index && players[index].getState() == Player.STARTED, 10000);
    }

    @Test
    public void musicInTheMenusAndInPlayEffectsThenTheMusicAgainAndSoundOffStopsIt() throws Exception {
        Phone.start("off", 1, "0420A1B2C3");
        Phone.toMainMenu(true);
        // players is private, so reflection reads the static array of loaded tunes and effects.
        Field field = SoundManager.class.getDeclaredField("players");
        field.setAccessible(true);
        Player[] players = (Player[]) field.get(null);
        waitForMusic(players, GameCanvas.menuMusic);
        // Still STARTED three seconds on, so the menu tune plays past its start.
        Thread.sleep(3000);
        assertEquals(Player.STARTED, players[GameCanvas.menuMusic].getState());

        // In play: the game music, after the start effect; a tilt's effect, then the game music again
        Phone.newGame();
        waitForMusic(players, GameCanvas.gameMusic);
        Phone.launch();
        // Three nudges tilt. The tilt effect then takes playingIndex, an index above gameMusic.
        Phone.type("000");
        assertTrue(GameScreen.tiltLocked);
        int tilt = SoundManager.playingIndex;
        assertTrue(tilt > GameCanvas.gameMusic);
        assertEquals(Player.STARTED, players[tilt].getState());
        waitForMusic(players, GameCanvas.gameMusic);

        // Each effect played once, to its end, where MicroEmulator closes a player: the tilt's, and the start's (loaded two after it)
        final int start = tilt + 2;
        assertEquals(Player.CLOSED, players[tilt].getState());
        assertEquals(Player.CLOSED, players[start].getState());

        // The pause menu's music; saved, then continued, the game plays its start effect again
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu(7);
        waitForMusic(players, GameCanvas.menuMusic);
        // The fourth pause item saves and returns to the main menu. FIRE twice then continues the
        // saved game.
        for (int press = 0; press < 3; press++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitForMenu(0);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu(1);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the start effect again", () -> SoundManager.playingIndex == start && players[start].getState() == Player.STARTED, 40000);

        // Sound off in the pause menu stops what plays
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu(7);
        // The third pause item opens sound menu 4, whose second item turns sound off.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu(4);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu(7);
        for (int index = 0; index < players.length; index++) {
            // A slot may be null where no player is loaded.
            assertTrue(players[index] == null || players[index].getState() != Player.STARTED);
        }
    }
}
