/*
 * Walks the highscore client through each server reply, from the real server and then from a fake
 * one on the same port. The numbers in the step comments are the reply codes: 1 and 6 are sent as
 * the first byte of the fake server's answer, and reply 6 also carries a byte that the dialog
 * shows before the error text.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import app.game.playw.pinball.PMIDlet;
import highscores.HighscoreServer;

public class OnlineErrorsTest {
    private static void openList() throws Exception {
        // Cleared first, so that listShown waits for a list fetched after this press.
        GameCanvas.highscores = null;
        Phone.press(Phone.FIRE);
    }

    /**
     * A null keys argument is for a server that already knows the device, where no code entry
     * dialog appears.
     */
    private static void join(String keys) throws Exception {
        openList();
        Phone.waitForDialog(GameCanvas.onlineTexts[2]);
        Phone.press(Phone.LEFT_SOFT);
        if (keys != null) {
            Phone.waitForDialog(GameCanvas.onlineTexts[5]);
            Phone.type(keys);
            Phone.press(Phone.FIRE);
        }
    }

    private static void answer(String text, int key) throws Exception {
        Phone.waitForDialog(text);
        Phone.press(key);
    }

    private static void listShown() throws Exception {
        Phone.waitFor("the list", () -> GameCanvas.highscores != null && PMIDlet.canvas.dialog == null, 15000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu(6);
    }

    @Test
    public void takenRefusedKnownAndUnknownCodesServerErrorsAndNoServer() throws Exception {
        int port = Phone.freePort();
        HighscoreServer server = new HighscoreServer();
        server.start(port);
        // Another device holds DAN first, so this phone's DAN is taken and the server proposes
        // DAN2.
        Phone.rival(port, "holder", "DAN", 500);
        Phone.start("on", port, "0420A1B2C3");
        Phone.toMainMenu();
        Phone.toHighscoresMenu();

        // 3: the code is taken, the server's proposal is taken instead
        join("3266");
        answer(GameCanvas.onlineTexts[11] + " DAN2", Phone.LEFT_SOFT);
        listShown();
        assertEquals("DAN2", PMIDlet.authCode);

        // 4: the server knows this phone's code
        PMIDlet.authCode = "";
        join(null);
        answer(GameCanvas.onlineTexts[13] + " DAN2", Phone.FIRE);
        listShown();
        assertEquals("DAN2", PMIDlet.authCode);

        // 2: a phone the server does not know is asked for a code again; 5: one too short is refused
        PMIDlet.deviceId = "another-phone";
        openList();
        answer(GameCanvas.onlineTexts[10], Phone.FIRE);
        Phone.waitForDialog(GameCanvas.onlineTexts[5]);
        Phone.press('2');
        Phone.press(Phone.FIRE);
        answer(GameCanvas.onlineTexts[12], Phone.FIRE);
        Phone.waitForMenu(6);
        // The refused code is cleared, not kept as a candidate.
        assertEquals("", PMIDlet.candidateCode);

        // No server: retry, then give up
        server.stop();
        openList();
        // The left soft key retries and fails again; the right soft key gives up and returns to
        // menu 6 with no list.
        answer(GameCanvas.onlineTexts[7] + ". " + GameCanvas.onlineTexts[14], Phone.LEFT_SOFT);
        answer(GameCanvas.onlineTexts[7] + ". " + GameCanvas.onlineTexts[14], Phone.RIGHT_SOFT);
        Phone.waitForMenu(6);
        assertNull(GameCanvas.highscores);

        // 1 and 6 from a server that says so
        final byte[][] reply = {{1}};
        HttpServer fake = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // Reads the whole request body before answering, then replies with whatever bytes reply[0]
        // holds at that moment; the one-element array lets the test change the reply between
        // requests.
        fake.createContext("/", exchange -> {
            while (exchange.getRequestBody().read() >= 0) {
            }
            exchange.sendResponseHeaders(200, reply[0].length);
            exchange.getResponseBody().write(reply[0]);
            exchange.close();
        });
        fake.start();
        openList();
        answer(GameCanvas.onlineTexts[9], Phone.FIRE);
        Phone.waitForMenu(6);
        reply[0] = new byte[]{6, 42};
        openList();
        answer("42: " + GameCanvas.onlineTexts[7], Phone.RIGHT_SOFT);
        Phone.waitForMenu(6);
        assertNull(GameCanvas.highscores);
        // After the error, the menu stack is back to its single entry.
        assertEquals(0, PMIDlet.canvas.stackTop);
        fake.stop(0);
    }
}
