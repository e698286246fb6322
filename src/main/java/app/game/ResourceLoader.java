/*
 * Reads resources from the jar root by prefixing the name with a slash, through a single lazily
 * created instance; loadImage prints the name and returns null for a missing image instead of
 * throwing.
 */
package app.game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    private static ResourceLoader instance;

    private ResourceLoader() {
    }

    public static ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    public Image loadImage(String name) {
        try {
            return Image.createImage("/" + name);
        } catch (IOException e) {
            System.out.println("Missing image " + name);
            return null;
        }
    }

    // The whole resource, or null when the jar does not hold it
    public byte[] readBytes(String name) {
        InputStream in = getClass().getResourceAsStream("/" + name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // Copies in 1 KB chunks until read returns 0 or -1; a read error returns null rather
            // than partial data.
            while ((count = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }
            in.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
