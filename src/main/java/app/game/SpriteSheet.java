package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// An animation set. File (.ajo): byte animation count; per animation a byte frame count and a
// short length in hundredths of a second (frameValues), then per frame its region of the sheet
// (short x, short y, byte width, byte height) and the signed offset of its top left from the point
// it is drawn at (byte dx, byte dy); then the PNG sheet.
public final class SpriteSheet {
    public int[] frameValues;
    private short[][] frames;
    private Image sheet;

    public SpriteSheet(byte[] bytes) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            int animations = in.readUnsignedByte();
            frameValues = new int[animations];
            frames = new short[animations][];
            int read = 1;
            for (int animation = 0; animation < animations; animation++) {
                int count = in.readUnsignedByte();
                frameValues[animation] = in.readUnsignedShort();
                frames[animation] = new short[count * 6];
                for (int frame = 0; frame < count; frame++) {
                    frames[animation][frame * 6] = in.readShort();
                    frames[animation][frame * 6 + 1] = in.readShort();
                    for (int field = 2; field < 6; field++) {
                        frames[animation][frame * 6 + field] = field < 4 ? (short) in.readUnsignedByte() : in.readByte();
                    }
                }
                read += 3 + count * 8;
            }
            sheet = Image.createImage(bytes, read, bytes.length - read);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void drawFrame(Graphics g, int animation, long time, int x, int y, boolean loop) {
        draw(g, animation, time, x, y, (byte) Sprite.TRANS_NONE, loop);
    }

    // The frame showing at the given time (ms) since the animation started; without loop the
    // last frame stays
    public void draw(Graphics g, int animation, long time, int x, int y, byte transform, boolean loop) {
        short[] animationFrames = frames[animation];
        int count = animationFrames.length / 6;
        int frame = frameValues[animation] == 0 ? 0 : (int) (time * count / (frameValues[animation] * 10L));
        frame = loop ? frame % count : Math.min(Math.max(frame, 0), count - 1);
        int field = frame * 6;
        g.drawRegion(sheet, animationFrames[field], animationFrames[field + 1], animationFrames[field + 2], animationFrames[field + 3],
                transform, x + animationFrames[field + 4], y + animationFrames[field + 5], Graphics.TOP | Graphics.LEFT);
    }
}
