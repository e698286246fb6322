package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.zip.CRC32;

import org.junit.Test;

public class RulesTest {
    @Test
    public void keysBecomeTheGameCharactersInTheOrderTheyCame() {
        KeyInput keys = new KeyInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO6^PQRS7^TUV8^WXYZ9");
        int[] codes = {-6, -7, -5, -3, -4, -1, -2, -8, 48, 57};
        char[] expected = {'\0', '\u0001', '\u0002', '\u0003', '\u0004', '\u0005', '\u0006', '\t', '0', '9'};
        for (int index = 0; index < codes.length; index++) {
            keys.press(codes[index]);
        }
        keys.press(-10);
        keys.release(-5);
        for (int index = 0; index < codes.length; index++) {
            assertEquals(expected[index], keys.getKey());
            assertEquals(0, keys.eventType);
        }
        assertEquals('\u0002', keys.getKey());
        assertEquals(1, keys.eventType);
        keys.getKey();
        assertEquals(-100, keys.eventType);
        keys.press(50);
        keys.clear();
        keys.getKey();
        assertEquals(-100, keys.eventType);
        assertEquals("PQRS7", keys.letters[7]);
    }

    @Test
    public void splitKeepsEmptyPartsAsNull() {
        assertArrayEquals(new String[]{"a", null, "b", null}, DataUtil.split("a^^b^", '^'));
        assertArrayEquals(new String[]{"abc"}, DataUtil.split("abc", '^'));
    }

    @Test
    public void patchPaletteRewritesTheColoursAndTheChunkCrc() {
        // Signature, a PLTE chunk of two colours, an IEND chunk
        byte[] png = {(byte) 137, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 6, 80, 76, 84, 69, 1, 2, 3, 4, 5, 6, 0, 0, 0, 0,
                0, 0, 0, 0, 73, 69, 78, 68, 0, 0, 0, 0};
        assertTrue(DataUtil.patchPalette(png, new short[][]{{1, 255, 128, 7}}));
        assertArrayEquals(new byte[]{1, 2, 3, (byte) 255, (byte) 128, 7}, java.util.Arrays.copyOfRange(png, 16, 22));
        CRC32 crc = new CRC32();
        crc.update(png, 12, 10);
        long stored = (png[22] & 255L) << 24 | (png[23] & 255) << 16 | (png[24] & 255) << 8 | png[25] & 255;
        assertEquals(crc.getValue(), stored);
        assertFalse(DataUtil.patchPalette(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 0, 73, 69, 78, 68, 0, 0, 0, 0}, new short[][]{}));
    }
}
