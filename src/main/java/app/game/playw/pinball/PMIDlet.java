/*
 * Starts the game: startApp reads the application properties, picks a device id, loads settings,
 * shows the canvas and runs its game loop on a new thread. destroyApp clears both running flags,
 * which ends that loop, and run then calls notifyDestroyed. The static helpers keep one record per
 * record store, and encode strings for the server, Base64 and URL parameters.
 */
package app.game.playw.pinball;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import app.game.GameCanvas;

public class PMIDlet extends MIDlet implements Runnable {
    public static PMIDlet midlet;
    public static GameCanvas canvas;
    public static boolean running = false;

    public static int languageIndex = -1;
    public static boolean soundEnabled = true;
    public static String authCode = "";
    public static String candidateCode = "";

    public static String[] languageCodes = {"es", "en"};
    public static String[] languageNames = {"ESPAÑOL", "ENGLISH"};
    public static String[] languageTitles = {"IDIOMA", "LANGUAGE"};
    public static short[] languageLayout = {0, 1};

    public static String version;
    public static String deviceId;
    public static boolean online;
    public static String baseUrl;
    public static String recoveryCode;

    private static final String SETTINGS = "settings";
    private static final char[] BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public PMIDlet() {
        midlet = this;
    }

    protected void startApp() {
        // startApp runs again after a pause; the canvas check keeps setup and the game thread to a
        // single time.
        if (canvas != null) {
            return;
        }
        version = getAppProperty("MIDlet-Version");
        online = "on".equals(getAppProperty("Online"));
        baseUrl = getAppProperty("More-Games-URL");
        recoveryCode = getAppProperty("Recovery-Code");
        // The phone's IMEI property is preferred; where it is absent, the platform name is used.
        deviceId = System.getProperty("com.nokia.mid.imei");
        if (deviceId == null) {
            deviceId = System.getProperty("microedition.platform");
        }
        loadSettings();
        canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        running = true;
        new Thread(this).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.running = false;
        running = false;
    }

    public void run() {
        canvas.gameLoop();
        // Only when the running flag was cleared does the MIDlet end; if gameLoop returns
        // otherwise it stays alive.
        if (!running) {
            notifyDestroyed();
        }
    }

    // Ends the game loop; run() then hands the MIDlet back to the phone
    public void exit() {
        destroyApp(true);
    }

    /**
     * Fields are read in the order saveSettings writes them (int, boolean, UTF), so both must
     * change together; a missing record leaves the defaults.
     */
    private static void loadSettings() {
        DataInputStream in = openRecord(SETTINGS);
        if (in == null) {
            return;
        }
        try {
            languageIndex = in.readInt();
            soundEnabled = in.readBoolean();
            authCode = in.readUTF();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(languageIndex);
            out.writeBoolean(soundEnabled);
            out.writeUTF(authCode);
            saveRecord(SETTINGS, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Each record store holds one record: the latest bytes saved under its name
    public static DataInputStream openRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            // The first record added to a store gets id 1, which saveRecord always writes.
            byte[] bytes = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            // A store that does not exist makes openRecordStore throw, so missing and empty stores
            // both give null.
            return bytes == null ? null : new DataInputStream(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveRecord(String name, byte[] bytes) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // The first save adds the record and so gets id 1; later saves overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(bytes, 0, bytes.length);
            } else {
                store.setRecord(1, bytes, 0, bytes.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteRecord(String name) {
        try {
            // Any failure, including a store that does not exist, is ignored.
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    // A string as the highscore server reads it: a 16-bit length, then UTF-8
    public static byte[] encode(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            // A null string is written as empty, giving just the two zero length bytes.
            new DataOutputStream(bytes).writeUTF(text == null ? "" : text);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes.toByteArray();
    }

    /**
     * Reads back a string in the format encode writes.
     */
    public static String readString(DataInputStream in) throws IOException {
        return in.readUTF();
    }

    // Base64
    public static String encodeBytes(byte[] bytes) {
        StringBuffer text = new StringBuffer();
        for (int index = 0; index < bytes.length; index += 3) {
            int left = bytes.length - index;
            int group = (bytes[index] & 255) << 16 | (left > 1 ? (bytes[index + 1] & 255) << 8 : 0) | (left > 2 ? bytes[index + 2] & 255 : 0);
            for (int position = 0; position < 4; position++) {
                // Up to left + 1 characters come from the group and the rest of the four become
                // '='; for "Ma" left is 2, giving TWE=.
                text.append(position <= left ? BASE64[group >> (18 - position * 6) & 63] : '=');
            }
        }
        return text.toString();
    }

    // URL encoding of a parameter; spaces become '+' when plusForSpace is set, else %20
    public static String encodeText(String text, boolean plusForSpace) {
        StringBuffer encoded = new StringBuffer();
        for (int index = 0; index < text.length(); index++) {
            char character = text.charAt(index);
            if (character >= 'a' && character <= 'z' || character >= 'A' && character <= 'Z' || character >= '0' && character <= '9'
                    || character == '-' || character == '_' || character == '.' || character == '*') {
                encoded.append(character);
            } else if (character == ' ' && plusForSpace) {
                encoded.append('+');
            } else {
                // Or-ing in 0x100 forces three hex digits and the substring drops the leading one,
                // so '/' (0x2F) becomes %2F and '\n' becomes %0A.
                encoded.append('%').append(Integer.toHexString(0x100 | character & 255).substring(1).toUpperCase());
            }
        }
        return encoded.toString();
    }
}
