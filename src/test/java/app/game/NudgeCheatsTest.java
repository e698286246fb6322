package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.playw.pinball.PMIDlet;

public class NudgeCheatsTest {
    private static int nudges() {
        int count = 0;
        for (int index = 0; index < Accelerometer.hitTimes.length; index++) {
            count += Accelerometer.hitTimes[index] != 0 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void nudgesTiltTheTableAndTheCodeTurnsOnTheCheats() throws Exception {
        Phone.start("off", 1, "0420A1B2C3");
        Phone.toMainMenu();
        Phone.newGame();
        Phone.press('0');
        assertEquals(0, nudges());
        Phone.launch();

        Phone.press('0');
        assertEquals(1, nudges());
        Phone.press('0');
        Phone.press('0');
        assertTrue(GameScreen.tiltLocked);
        assertEquals(GameCanvas.texts[GameCanvas.helpIndex + 3], GameCanvas.texts[GameCanvas.helpIndex + ScriptData.data[GameScreen.selectedItem + 6]]);
        PMIDlet.canvas.keyPressed('4');
        Thread.sleep(200);
        assertFalse(ScriptData.leftFlipper);
        PMIDlet.canvas.keyReleased('4');

        int balls = GameScreen.ballsLeft;
        Phone.press('3');
        assertEquals(balls, GameScreen.ballsLeft);
        Phone.type("24328464");
        assertTrue(PMIDlet.canvas.cheatsEnabled);
        Phone.press('3');
        assertEquals(balls + 1, GameScreen.ballsLeft);
        Phone.press('7');
        assertTrue(PMIDlet.canvas.showDebug);
        GameScreen.table.update();
        Phone.press('1');
        assertTrue(Accelerometer.tiltOffset < -300000);
    }
}
