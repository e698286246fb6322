package app.game;

import java.util.Vector;

// Turns the phone's key codes into the game's key characters, one event a tick:
// '0'-'9' the digits, '\0' left soft key, '\u0001' right soft key, '\u0002' fire, '\t' clear,
// '\u0003' left, '\u0004' right, '\u0005' up, '\u0006' down
public final class KeyInput {
    public int eventType = -100;
    // The letters of each digit key for multi-tap text entry
    public String[] letters;
    private Vector events = new Vector();

    public KeyInput(String keyLetters) {
        letters = DataUtil.split(keyLetters, '^');
    }

    public static char toKey(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            return (char) keyCode;
        }
        switch (keyCode) {
            case -6:
                return '\0';
            case -7:
                return '\u0001';
            case -5:
                return '\u0002';
            case -3:
                return '\u0003';
            case -4:
                return '\u0004';
            case -1:
                return '\u0005';
            case -2:
                return '\u0006';
            case -8:
                return '\t';
            default:
                return '\uffff';
        }
    }

    public synchronized void press(int keyCode) {
        queue(0, keyCode);
    }

    public synchronized void release(int keyCode) {
        queue(1, keyCode);
    }

    private void queue(int type, int keyCode) {
        char key = toKey(keyCode);
        if (key != '\uffff') {
            events.addElement(new int[]{type, key});
        }
    }

    // Takes the oldest event: its key, with its type in eventType (-100 when there is none)
    public synchronized char getKey() {
        if (events.isEmpty()) {
            eventType = -100;
            return '\0';
        }
        int[] event = (int[]) events.elementAt(0);
        events.removeElementAt(0);
        eventType = event[0];
        return (char) event[1];
    }

    public synchronized void clear() {
        events.removeAllElements();
        eventType = -100;
    }
}
