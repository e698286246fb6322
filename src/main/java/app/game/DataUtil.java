/*
 * Small static helpers. split breaks a string at a separator. patchPalette walks the chunks of a
 * PNG held in a byte array, rewrites chosen palette colours in place, and stores a new CRC from
 * crc32 over the changed chunk so the image still decodes.
 */
package app.game;

import java.util.Vector;

public final class DataUtil {
   /**
    * CRC lookup table, built on the first crc32 call and reused after that.
    */
   private static int[] crcTable;

   /**
    * Empty pieces come back as null, and the result always has one more element than there are
    * separators: "a,,b" on ',' gives {"a", null, "b"}, and "" gives {null}.
    */
   public static String[] split(String text, char separator) {
      Vector parts = new Vector();
      int start = 0;

      for(int end = text.indexOf(separator); end >= 0; end = text.indexOf(separator, start)) {
         String part = text.substring(start, end);
         if(part.equals("")) {
            part = null;
         }

         parts.addElement(part);
         start = end + 1;
      }

      String last = text.substring(start, text.length());
      if(last.equals("")) {
         last = null;
      }

      parts.addElement(last);
      String[] result = new String[parts.size()];

      for(int index = 0; index < result.length; ++index) {
         result[index] = (String)parts.elementAt(index);
      }

      return result;
   }

   // Overwrites entries of the PNG "PLTE" chunk and recomputes its CRC
   public static boolean patchPalette(byte[] png, short[][] entries) {
      int length;
      // Starts past the 8-byte signature. Each chunk is 4 length bytes, 4 type bytes, the data and
      // a 4-byte CRC, hence the step of 8 + length + 4.
      for(int offset = 8; offset < png.length; offset += 8 + length + 4) {
         length = (png[offset] << 24) + (png[offset + 1] << 16) + (png[offset + 2] << 8) + (png[offset + 3] & 255);
         if(png[offset + 4] == 80 && png[offset + 5] == 76 && png[offset + 6] == 84 && png[offset + 7] == 69) {
            int palette = offset + 8;

            // Each row is {index, red, green, blue}, so palette entry 2 starts at byte 6 of the
            // chunk data.
            for(int index = 0; index < entries.length; ++index) {
               int position = palette + entries[index][0] * 3;
               png[position] = (byte)(entries[index][1] & 255);
               png[position + 1] = (byte)(entries[index][2] & 255);
               png[position + 2] = (byte)(entries[index][3] & 255);
            }

            // The CRC covers the type and the data but not the length field, and it is written
            // big-endian right after the data.
            long crc = crc32(png, offset + 4, length + 4);
            int crcPosition = offset + 8 + length;
            png[crcPosition] = (byte)((int)((crc & 4278190080L) >> 24));
            png[crcPosition + 1] = (byte)((int)((crc & 16711680L) >> 16));
            png[crcPosition + 2] = (byte)((int)((crc & 65280L) >> 8));
            png[crcPosition + 3] = (byte)((int)(crc & 255L));
            return true;
         }
      }

      return false;
   }

   /**
    * Builds the 256-entry table for the CRC-32 that PNG chunks use.
    */
   private static long crc32(byte[] data, int offset, int length) {
      if(crcTable == null) {
         crcTable = new int[256];

         for(int entry = 0; entry < 256; ++entry) {
            int value = entry;
            int bit = 8;

            while(true) {
               --bit;
               if(bit < 0) {
                  break;
               }

               if((value & 1) != 0) {
                  value = -306674912 ^ value >>> 1;
               } else {
                  value >>>= 1;
               }
            }

            crcTable[entry] = value;
         }
      }

      // The register starts with all bits set and is inverted at the end; the mask returns it as
      // an unsigned 32-bit value.
      int crc = -1;

      while(--length >= 0) {
         crc = crcTable[(crc ^ data[offset++]) & 255] ^ crc >>> 8;
      }

      return (long)(~crc) & 4294967295L;
   }
}
