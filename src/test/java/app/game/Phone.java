package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import app.game.playw.pinball.PMIDlet;

// Starts the game in MicroEmulator's headless phone, in this JVM, as the phone starts it, and
// presses its keys. One game a JVM: each test class runs in a JVM of its own.
public final class Phone {
    /**
     * Negative codes are the soft keys, the pad and clear. Digit keys are passed as their
     * characters, so '0' is 48.
     */
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int CLEAR = -8;

    // Starts the game with the descriptor's lines, the highscore server at serverPort
    public static void start(String online, int serverPort, String recoveryCode) throws Exception {
        // The descriptor's lines become the MIDlet's properties: Online, the two URLs and
        // Recovery-Code.
        File jad = File.createTempFile("pinball", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: Pinball,,app.game.playw.pinball.PMIDlet\nMIDlet-Name: Pinball\nMIDlet-Vendor: playw\n"
                + "MIDlet-Version: 1.0.0\nOnline: " + online + "\nMore-Games-URL: http://localhost:1/games\n"
                + "Highscore-URL: http://localhost:" + serverPort + "/pinball\nRecovery-Code: " + recoveryCode + "\n");
        out.close();
        // Set before MicroEmulator starts, so AWT opens no display.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("com.nokia.mid.imei", "phone-under-test");
        // The system class loader makes the game's classes the same ones whose static fields the
        // tests read and set. Memory RMS makes every JVM start with no records.
        final String[] args = {"--appclassloader", "system", "--rms", "memory", "app.game.playw.pinball.PMIDlet", "--propertiesjad", jad.getPath()};
        Thread phone = new Thread() {
            public void run() {
                org.microemu.app.Headless.main(args);
            }
        };
        // A daemon, so the phone's thread never keeps the JVM alive after the tests.
        phone.setDaemon(true);
        phone.start();
        waitFor("the canvas", () -> PMIDlet.canvas != null && GameCanvas.running, 20000);
    }

    // From the start to the main menu: English, sound off
    public static void toMainMenu() throws Exception {
        toMainMenu(false);
    }

    // From the start to the main menu: English, sound on or off
    public static void toMainMenu(boolean soundOn) throws Exception {
        // Menu 3: English is the second language. Menu 4: the first item turns sound on, the
        // second turns it off.
        waitForMenu(3);
        press(DOWN);
        press(FIRE);
        waitForMenu(4);
        if (!soundOn) {
            press(DOWN);
        }
        press(FIRE);
        waitForMenu(0);
    }

    // From the main menu to the highscores menu
    public static void toHighscoresMenu() throws Exception {
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitForMenu(6);
    }

    // From the main menu into play, the ball waiting in the lane
    public static void newGame() throws Exception {
        // FIRE on the first main-menu item. The 40 s allow for loading the table.
        press(FIRE);
        waitFor("play", () -> GameCanvas.state == 2 && GameScreen.state == 1 && ScriptData.idle, 40000);
    }

    // Launches the ball and waits for it to leave the lane
    public static void launch() throws Exception {
        // A 700 ms hold of FIRE launches the ball. Positions are 16.16 fixed point, so x >> 16 <=
        // 1160 means the ball is out of the lane.
        hold(FIRE, 700);
        waitFor("the ball in play", () -> Ball.x >> 16 <= 1160, 10000);
    }

    /**
     * Keys go straight to the canvas. The sleeps let the game loop see the press and the release
     * as separate events.
     */
    public static void press(int keyCode) throws InterruptedException {
        PMIDlet.canvas.keyPressed(keyCode);
        Thread.sleep(100);
        PMIDlet.canvas.keyReleased(keyCode);
        Thread.sleep(150);
    }

    public static void hold(int keyCode, long millis) throws InterruptedException {
        PMIDlet.canvas.keyPressed(keyCode);
        Thread.sleep(millis);
        PMIDlet.canvas.keyReleased(keyCode);
        Thread.sleep(150);
    }

    public static void type(String keys) throws InterruptedException {
        for (int index = 0; index < keys.length(); index++) {
            press(keys.charAt(index));
        }
    }

    // The menu on screen, once the game step that showed it has ended (each step adds 40 to the timer as it begins)
    public static void waitForMenu(final int menu) throws Exception {
        // step + 80 means two more steps have begun, so the step that drew the menu has ended and
        // the next key goes to the menu.
        waitFor("menu " + menu, () -> GameCanvas.state == 1 && GameCanvas.level == menu && !GameCanvas.loading && PMIDlet.canvas.dialog == null, 30000);
        final long step = GameCanvas.timer;
        waitFor("the step's end", () -> GameCanvas.timer >= step + 80, 5000);
    }

    // The dialog on screen, once one is
    public static Dialog waitForDialog() throws Exception {
        waitFor("a dialog", () -> PMIDlet.canvas.dialog != null, 15000);
        Thread.sleep(100);
        return PMIDlet.canvas.dialog;
    }

    // The dialog on screen once its text holds the given text
    public static Dialog waitForDialog(final String text) throws Exception {
        waitFor("a dialog saying " + text, () -> PMIDlet.canvas.dialog != null && PMIDlet.canvas.dialog.text.indexOf(text) >= 0, 15000);
        Thread.sleep(100);
        return PMIDlet.canvas.dialog;
    }

    // Another phone's request to the highscore server: its code registered, then its score sent
    public static void rival(int port, String device, String code, int score) throws IOException {
        // Kind 2 registers the code and kind 0 sends the score. Only the device, version and score
        // vary; the other fields are fixed.
        post(port, 2, device, code.getBytes("UTF-8"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeByte(1);
        out.write(new byte[20]);
        out.writeByte(5);
        out.writeUTF(device);
        out.writeUTF("1.0.0");
        out.writeInt(score);
        out.writeInt(0);
        post(port, 0, device, body.toByteArray());
    }

    /**
     * Each request is a kind byte, the device as UTF, then the body. Reading one reply byte waits
     * until the server has answered.
     */
    private static void post(int port, int kind, String device, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/pinball").openConnection();
        connection.setDoOutput(true);
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        out.writeByte(kind);
        out.writeUTF(device);
        out.write(body);
        out.close();
        connection.getInputStream().read();
        connection.disconnect();
    }

    /**
     * The socket is closed before returning, so a server can bind the port.
     */
    public static int freePort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /**
     * Polls every 20 ms. Once millis have passed, it throws an AssertionError naming what was
     * awaited.
     */
    public static void waitFor(String what, Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            Thread.sleep(20);
        }
    }

    public interface Condition {
        boolean holds();
    }
}
