/*
 * Turns a font file into per-glyph widths and x offsets into one image strip, then draws text by
 * showing one glyph-wide window of that strip at a time. load fills chars, widths and offsets in
 * the same order, so a glyph's index from glyph() selects its width and its offset together.
 * drawText first splits the text into lines with wrap, then places each line through drawString,
 * which does the clipping per character.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A bitmap font. File (.nfont): byte height, byte spacing (the gap between lines), short count,
// count x (char, byte width), then a PNG strip holding the glyphs side by side in that order.
public final class NFont {
    public int height;
    public int spacing;
    private String chars;
    private int[] widths;
    private int[] offsets;
    private Image glyphs;

    public static NFont load(byte[] bytes) {
        NFont font = new NFont();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            font.height = in.readUnsignedByte();
            font.spacing = in.readUnsignedByte();
            int count = in.readUnsignedShort();
            StringBuffer chars = new StringBuffer();
            font.widths = new int[count];
            font.offsets = new int[count];
            int offset = 0;
            for (int index = 0; index < count; index++) {
                chars.append(in.readChar());
                font.widths[index] = in.readUnsignedByte();
                // Offsets are running sums of the widths, so widths 5, 4, 6 give offsets 0, 5, 9
                // in the strip.
                font.offsets[index] = offset;
                offset += font.widths[index];
            }
            font.chars = chars.toString();
            // The fixed part is height, spacing and the short count (1 + 1 + 2 bytes), and each
            // entry is a 2-byte char plus a width byte; 40 glyphs put the PNG at byte 124.
            int header = 4 + count * 3;
            font.glyphs = Image.createImage(bytes, header, bytes.length - header);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return font;
    }

    private int glyph(char character) {
        int index = chars.indexOf(character);
        if (index < 0) {
            index = chars.indexOf(Character.toUpperCase(character));
        }
        // Lookup falls back to the uppercase form, then to '?'; when '?' is absent too the result
        // is -1, which stringWidth counts as zero width and drawString skips.
        return index < 0 ? chars.indexOf('?') : index;
    }

    public int stringWidth(char[] text) {
        int width = 0;
        for (int index = 0; index < text.length; index++) {
            int glyph = glyph(text[index]);
            width += glyph < 0 ? 0 : widths[glyph];
        }
        return width;
    }

    // Anchors: 20 top left, 17 top centre, 24 top right
    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        char[] characters = text.toCharArray();
        if ((anchor & Graphics.HCENTER) != 0) {
            // Integer halving, so a width of 11 moves the start 5 pixels left.
            x -= stringWidth(characters) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(characters);
        }
        // The caller's clip is saved because clipRect only narrows it; without the restore below,
        // each glyph's window would intersect the last and later glyphs would vanish.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        for (int index = 0; index < characters.length; index++) {
            int glyph = glyph(characters[index]);
            if (glyph < 0) {
                continue;
            }
            g.clipRect(x, y, widths[glyph], height);
            // The whole strip is drawn shifted left by the glyph's offset, so within the clipped
            // cell only that glyph lands at x.
            g.drawImage(glyphs, x - offsets[glyph], y, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            x += widths[glyph];
        }
    }

    // Text wrapped at spaces to the box's width, '\n' breaks a line; anchor 3 centres the lines in
    // the box, 17 tops them centred, 20 left, 24 right
    public void drawText(Graphics g, String text, int x, int y, int width, int height, int anchor) {
        Vector lines = wrap(text, width);
        int lineHeight = this.height + spacing;
        if ((anchor & Graphics.VCENTER) != 0) {
            // The block is lines times lineHeight less one trailing gap; a box 50 high with two
            // lines of height 10 and spacing 2 gives (50 - 24 + 2) / 2 = 14.
            y += (height - lines.size() * lineHeight + spacing) / 2;
        }
        int lineX = x;
        int lineAnchor = Graphics.TOP | Graphics.LEFT;
        if ((anchor & Graphics.HCENTER) != 0) {
            lineX = x + width / 2;
            lineAnchor = Graphics.TOP | Graphics.HCENTER;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            lineX = x + width;
            lineAnchor = Graphics.TOP | Graphics.RIGHT;
        }
        for (int index = 0; index < lines.size(); index++) {
            drawString(g, (String) lines.elementAt(index), lineX, y + index * lineHeight, lineAnchor);
        }
    }

    public Vector wrap(String text, int width) {
        Vector lines = new Vector();
        String[] paragraphs = DataUtil.split(text, '\n');
        for (int paragraph = 0; paragraph < paragraphs.length; paragraph++) {
            String line = "";
            // A null piece is read as an empty paragraph, and null words are skipped below.
            String[] words = DataUtil.split(paragraphs[paragraph] == null ? "" : paragraphs[paragraph], ' ');
            for (int index = 0; index < words.length; index++) {
                if (words[index] == null) {
                    continue;
                }
                String longer = line.length() == 0 ? words[index] : line + " " + words[index];
                // The non-empty check keeps a single word wider than the box on its own line,
                // overflowing rather than being split.
                if (line.length() > 0 && stringWidth(longer.toCharArray()) > width) {
                    lines.addElement(line);
                    line = words[index];
                } else {
                    line = longer;
                }
            }
            // Each paragraph adds its last line even if empty, so consecutive '\n' yield blank
            // lines.
            lines.addElement(line);
        }
        return lines;
    }
}
