// Writes the game's binary resources into the folder given (src/main/resources): placeholder
// art in plain colours, the bitmap fonts, the animation sets, the MIDI files and the table,
// pdata.dat. Run: java tools/MakeResources.java src/main/resources
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class MakeResources {
    /**
     * Set by main before any writer runs, and every output file goes into it.
     */
    static File folder;

    public static void main(String[] args) throws Exception {
        folder = new File(args[0]);
        plain("zed.png", 85, 40, 0xFFFFFF);
        plain("playw.png", 120, 40, 0xF0F0F0);
        plain("splash.png", 176, 208, 0x1A2A6A);
        plain("bola.png", 8, 8, 0xD0D0D0);
        plain("display.png", 176, 36, 0x281008);
        plain("display_inferior.png", 176, 20, 0x281008);
        plain("highs_red.png", 176, 34, 0x8A1818);
        plain("highs_green.png", 176, 34, 0x188A28);
        plain("flechas.png", 12, 12, 0xFFFFFF);
        plain("fondo.png", 150, 120, 0x3C2C70);
        plain("pinball1.png", 174, 150, 0x0C3A22);
        plain("pinball2.png", 174, 150, 0x0C3A22);
        font("font.nfont", new Font("DejaVu Sans", Font.BOLD, 10), 0xFFFFFF);
        font("lcd1.nfont", new Font("DejaVu Sans Mono", Font.BOLD, 12), 0xFFA020);
        font("lcd2.nfont", new Font("DejaVu Sans Mono", Font.PLAIN, 9), 0xFFA020);
        // Animations: {frames, length in 1/100 s, width, height, dx, dy, colours...}
        sprites("murcielagos.ajo", new int[][]{{2, 40, 8, 8, -8, 1, 0xE0C020, 0x806010}, {2, 40, 8, 8, 0, 1, 0xE0C020, 0x806010}});
        sprites("mesa.ajo", new int[][]{{1, 10, 20, 20, -10, -10, 0x2060E0}, {2, 10, 20, 20, -10, -10, 0xFFFFFF, 0x60A0FF},
                {1, 10, 14, 4, -7, -2, 0xE02020}, {1, 10, 14, 4, -7, -2, 0x20E020}});
        sprites("marcador.ajo", new int[][]{{3, 150, 100, 20, -50, 8, 0xFF4020, 0x802010, 0xFF4020}, {4, 250, 120, 20, -60, 8, 0xFF2020, 0x401010, 0xFF2020, 0x401010},
                {3, 150, 100, 20, -50, 8, 0x20FF40, 0xFFFF20, 0x20FF40}});
        // The music is silent, a little shorter than the time after which GameCanvas.playMusic plays it again
        midi("menu.mid", 36, new int[0]);
        midi("ingame.mid", 85, new int[0]);
        midi("tilt.mid", 0, new int[]{40, 36});
        midi("intro.mid", 0, new int[]{60, 64, 67, 72});
        midi("start.mid", 0, new int[]{72, 79});
        table();
    }

    static void plain(String name, int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        ImageIO.write(image, "png", new File(folder, name));
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    static void font(String name, Font font, int rgb) throws IOException {
        String chars = "";
        // These are the 95 printable ASCII characters plus 16 accented letters and marks, 111
        // glyphs in all. Each one is listed in the file.
        for (char c = 32; c < 127; c++) chars += c;
        chars += "ÁÉÍÓÚÑÜáéíóúñü¿¡";
        // The metrics are taken from a throwaway 1x1 image because the strip's width depends on
        // them.
        FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);
        int height = metrics.getAscent() + metrics.getDescent();
        int total = 0;
        for (char c : chars.toCharArray()) total += metrics.charWidth(c) + 1;
        BufferedImage strip = new BufferedImage(total, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = strip.createGraphics();
        g.setFont(font);
        g.setColor(new Color(rgb));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The file holds a byte height, a byte 2 and a short glyph count, then each glyph's char
        // and advance, then the PNG strip. Height and advances are single bytes, so each must stay
        // under 256.
        out.writeByte(height);
        out.writeByte(2);
        out.writeShort(chars.length());
        int x = 0;
        for (char c : chars.toCharArray()) {
            // Drawing at the ascent puts each glyph's top on row 0. Each cell is the char width
            // plus one pixel of gap, in the same order as the table.
            g.drawString(String.valueOf(c), x, metrics.getAscent());
            out.writeChar(c);
            out.writeByte(metrics.charWidth(c) + 1);
            x += metrics.charWidth(c) + 1;
        }
        out.write(png(strip));
        Files.write(new File(folder, name).toPath(), bytes.toByteArray());
    }

    static void sprites(String name, int[][] animations) throws IOException {
        int width = 0;
        int height = 0;
        // Each animation takes one row, with its frames side by side. For marcador.ajo that gives
        // max(3*100, 4*120, 3*100) = 480 wide and 20*3 = 60 high.
        for (int[] a : animations) {
            width = Math.max(width, a[2] * a[0]);
            height += a[3];
        }
        BufferedImage sheet = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = sheet.createGraphics();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(animations.length);
        int y = 0;
        for (int[] a : animations) {
            out.writeByte(a[0]);
            out.writeShort(a[1]);
            for (int frame = 0; frame < a[0]; frame++) {
                // The array needs one colour per frame after the six numbers, or this throws
                // ArrayIndexOutOfBoundsException.
                g.setColor(new Color(a[6 + frame]));
                g.fillRect(frame * a[2], y, a[2], a[3]);
                out.writeShort(frame * a[2]);
                out.writeShort(y);
                out.writeByte(a[2]);
                out.writeByte(a[3]);
                // dx and dy go out as one byte each, so -50 becomes 0xCE.
                out.writeByte(a[4]);
                out.writeByte(a[5]);
            }
            y += a[3];
        }
        out.write(png(sheet));
        Files.write(new File(folder, name).toPath(), bytes.toByteArray());
    }

    // A one-track MIDI file: the notes, a quarter each; none gives a silent tune of the given seconds
    static void midi(String name, int seconds, int[] notes) throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        for (int note : notes) {
            // Delta 0 and a note on at velocity 100, then the note off after 0x83 0x60, which is
            // 3*128+96 = 480 ticks.
            track.write(new byte[]{0, (byte) 0x90, (byte) note, 100, (byte) 0x83, 0x60, (byte) 0x80, (byte) note, 0});
        }
        // No tempo event is written, so MIDI's default of 120 beats a minute gives the two
        // quarters a second.
        int ticks = seconds * 960; // 480 a quarter, two quarters a second
        // A silent tune puts its whole length into the end-of-track delta as a 3-byte
        // variable-length number, which holds up to 2097151 ticks (2184 s). 85 s is 81600 ticks,
        // giving 0x84 0xFD 0x40. When there are notes, the seconds are ignored.
        track.write(notes.length == 0 ? new byte[]{(byte) (0x80 | ticks >> 14), (byte) (0x80 | ticks >> 7 & 0x7F), (byte) (ticks & 0x7F), (byte) 0xFF, 0x2F, 0} : new byte[]{0, (byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("MThd");
        out.writeInt(6);
        // Format 0, one track, 480 ticks a quarter.
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(480);
        out.writeBytes("MTrk");
        out.writeInt(track.size());
        out.write(track.toByteArray());
        Files.write(new File(folder, name).toPath(), bytes.toByteArray());
    }

    // The table's records (see ScriptData): each a list of {bytes, value} fields, names for references
    static List<Object[]> records = new ArrayList<>();
    static Map<String, Integer> offsets = new HashMap<>();

    static void record(String name, int type, Object... fields) {
        records.add(new Object[]{name, type, fields});
    }

    static void table() throws IOException {
        record("header", 0, 2, "ballLost", 2, "gameOver", 2, "tilt", 2, "lane", 2, 166, 2, 292, 2, 310);
        int[][] walls = {{3, 30, 3, 248}, {3, 30, 12, 14}, {12, 14, 30, 5}, {30, 5, 60, 2}, {60, 2, 120, 2}, {120, 2, 150, 6},
                {150, 6, 165, 15}, {165, 15, 171, 27}, {171, 27, 171, 297}, {159, 297, 171, 297}, {159, 90, 159, 297},
                {3, 248, 46, 274}, {159, 248, 116, 274}};
        for (int[] w : walls) record(null, 1, 2, w[0], 2, w[1], 2, w[2], 2, w[3]);
        int[][] bumpers = {{50, 82}, {112, 82}, {81, 124}};
        for (int[] b : bumpers) record(null, 2, 2, b[0], 2, b[1], 1, 10, 1, 10, 1, 0, 1, 0, 1, 1, 2, "good");
        // Targets go at x 45, 74 and 103.
        for (int x = 45; x < 110; x += 29) record(null, 3, 2, x, 2, 45, 2, x + 14, 2, 45, 2, "group", 1, 0, 1, 2, 1, 3);
        record("group", 4, 1, 3, 1, 10, 2, "targets", 2, "jackpot");
        record(null, 5, 2, 48, 2, 276, 2, 72, 2, 288, 2, 74, 2, 264, 1, 0);
        record(null, 5, 2, 114, 2, 276, 2, 90, 2, 288, 2, 88, 2, 264, 1, 1);
        record("good", 26, 1, 0, 1, 3, 9, 0, 1, 0);
        record("tilt", 26, 1, 3, 1, 1, 9, 0, 1, 0);
        record("targets", 27, 1, 4, 1, -1, 1, 1, 2, "group");
        record("lane", 27, 1, 5, 1, -2, 1, 0, 2, 0);
        record("ballLost", 28, 1, 1, 1, 0, 2, 0, 2, 0);
        record("gameOver", 28, 1, 1, 1, 1, 2, 0, 2, 0);
        record("jackpot", 28, 1, 1, 1, 2, 2, 0, 2, 0);
        // Room the table keeps spare: the data runs past byte 2059, which the score requests read
        record(null, 0, 2100, 0);
        // The header and others name records defined later, so it takes two passes. The first,
        // with unknown names as 0, only fills offsets. Sizes don't depend on values, so the second
        // writes the same layout with every reference resolved.
        for (int pass = 0; pass < 2; pass++) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            for (Object[] r : records) {
                if (r[0] != null) offsets.put((String) r[0], data.size());
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                Object[] fields = (Object[]) r[2];
                for (int i = 0; i < fields.length; i += 2) {
                    int size = (Integer) fields[i];
                    // A reference is the byte offset of the named record's 6-byte header within
                    // the data.
                    int value = fields[i + 1] instanceof String ? offsets.getOrDefault(fields[i + 1], 0) : (Integer) fields[i + 1];
                    // Values are big-endian with only the low bytes kept, so a 1-byte -1 is 0xFF.
                    // Fields wider than two bytes are always zeros, as in the 9-byte field and the
                    // spare room.
                    for (int b = size - 1; b >= 0; b--) body.write(size > 2 ? 0 : value >> (8 * b));
                }
                // Each record starts with a 16-bit length that counts its own 6-byte header, then
                // the type byte and three zero bytes.
                int length = body.size() + 6;
                data.write(new byte[]{(byte) (length >> 8), (byte) length, (byte) (int) (Integer) r[1], 0, 0, 0});
                data.write(body.toByteArray());
            }
            // Two zero bytes, read as a length of 0, close the list.
            data.write(new byte[]{0, 0});
            if (pass == 1) {
                ByteArrayOutputStream file = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(file);
                // The file holds the count of animation set names, each with a 1-byte length and
                // ASCII text, then the data's int size and the data.
                out.writeByte(2);
                for (String set : new String[]{"mesa.ajo", "marcador.ajo"}) {
                    out.writeByte(set.length());
                    out.writeBytes(set);
                }
                out.writeInt(data.size());
                out.write(data.toByteArray());
                Files.write(new File(folder, "pdata.dat").toPath(), file.toByteArray());
            }
        }
    }
}
