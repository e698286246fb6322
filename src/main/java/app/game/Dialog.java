package app.game;

import javax.microedition.lcdui.Graphics;

// A message over the whole screen, run on the game thread: it shows itself through
// GameCanvas.dialog and reads the keys until it is answered.
public final class Dialog {
    String text;
    String title;
    private NFont font;
    private int softKeys;
    // The text typed so far, while the dialog asks for one
    private StringBuffer typed;

    private Dialog(char[] text, char[] title, NFont font, int softKeys) {
        this.text = new String(text);
        this.title = new String(title);
        this.font = font;
        this.softKeys = softKeys;
    }

    // 1 for yes (left soft key or fire), 2 for no (right soft key); type 1 asks, type 0 informs
    public static int show(int type, int unused, char[] text, char[] title, NFont font, GameCanvas canvas, int softKeys) {
        Dialog dialog = new Dialog(text, title, font, softKeys);
        int answer = 0;
        open(dialog, canvas);
        while (answer == 0 && GameCanvas.running) {
            char key = waitKey(canvas);
            if (key == '\0' || key == '\u0002') {
                answer = 1;
            } else if (key == '\u0001') {
                answer = 2;
            }
        }
        close(canvas);
        return answer;
    }

    // Shown until the thread has ended
    public static void showWaiting(char[] text, NFont font, Thread thread, GameCanvas canvas) throws Exception {
        open(new Dialog(text, new char[0], font, 0), canvas);
        while (thread.isAlive()) {
            canvas.repaint();
            canvas.serviceRepaints();
            Thread.sleep(40L);
        }
        close(canvas);
    }

    // The text typed with the multi-tap keys: a digit key pressed again within a second takes its
    // next letter; clear deletes, fire or the left soft key accepts, the right soft key gives ""
    public static String input(String prompt, NFont font, GameCanvas canvas) {
        Dialog dialog = new Dialog(prompt.toCharArray(), prompt.toCharArray(), font, 3);
        dialog.typed = new StringBuffer();
        open(dialog, canvas);
        char lastKey = 0;
        int tap = 0;
        long lastTime = 0L;
        String result = null;
        while (result == null && GameCanvas.running) {
            char key = waitKey(canvas);
            long now = System.currentTimeMillis();
            if (key >= '0' && key <= '9') {
                String letters = GameCanvas.keyInput.letters[key - '0'];
                if (key == lastKey && now - lastTime < 1000L && dialog.typed.length() > 0) {
                    tap = (tap + 1) % letters.length();
                    dialog.typed.setCharAt(dialog.typed.length() - 1, letters.charAt(tap));
                } else if (dialog.typed.length() < 14) {
                    tap = 0;
                    dialog.typed.append(letters.charAt(0));
                }
                lastKey = key;
                lastTime = now;
            } else {
                lastKey = 0;
                if (key == '\t' && dialog.typed.length() > 0) {
                    dialog.typed.setLength(dialog.typed.length() - 1);
                } else if (key == '\0' || key == '\u0002') {
                    result = dialog.typed.toString();
                } else if (key == '\u0001') {
                    result = "";
                }
            }
        }
        close(canvas);
        return result == null ? "" : result;
    }

    private static void open(Dialog dialog, GameCanvas canvas) {
        GameCanvas.keyInput.clear();
        canvas.dialog = dialog;
    }

    private static void close(GameCanvas canvas) {
        canvas.dialog = null;
        GameCanvas.keyInput.clear();
        canvas.repaint();
    }

    // Repaints until a key goes down
    private static char waitKey(GameCanvas canvas) {
        while (GameCanvas.running) {
            canvas.repaint();
            canvas.serviceRepaints();
            char key = GameCanvas.keyInput.getKey();
            if (GameCanvas.keyInput.eventType == 0) {
                return key;
            }
            try {
                Thread.sleep(40L);
            } catch (InterruptedException e) {
                return '\u0001';
            }
        }
        return '\u0001';
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, 176, 208);
        GameCanvas.drawBackground(g);
        GameCanvas.drawHeader(g, title);
        int top = GameCanvas.displayImg.getHeight() + 4;
        int height = 208 - GameCanvas.displayBottomImg.getHeight() - 4 - top;
        if (typed == null) {
            font.drawText(g, text, 6, top, 164, height, 3);
        } else {
            g.setColor(0);
            g.fillRect(10, top + height / 2 - font.height / 2 - 3, 156, font.height + 6);
            font.drawString(g, typed.toString() + "_", 88, top + height / 2 - font.height / 2, Graphics.TOP | Graphics.HCENTER);
        }
        GameCanvas.drawFooter(g);
        GameCanvas.drawSoftKeys(g, softKeys);
    }
}
