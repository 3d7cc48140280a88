/*
 * Reads a compressed pack of named byte entries once at construction and serves them by name.
 * getBytes decompresses an entry again on each call. getImage hands stored bytes to the image
 * decoder and falls back to a resource of the same name when the pack lacks it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ResourcePack {
    private Hashtable entries = new Hashtable();

    public ResourcePack(String path) {
        try {
            InputStream in = BattleCanvas.getResourceStream(this.getClass(), path);
            byte[] data = DrawUtil.readAllBytes(in);
            in.close();
            // The pack is compressed: entry count, then name, length and bytes per entry
            data = Decompressor.decompress(data);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream dataIn = new DataInputStream(byteIn);
            int count = dataIn.readInt();

            for (int index = 0; index < count; ++index) {
                String name = dataIn.readUTF();
                int length = dataIn.readInt();
                byte[] entry = new byte[length];
                dataIn.read(entry, 0, length);
                this.entries.put(name, entry);
            }

            dataIn.close();
            byteIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public final boolean contains(String name) {
        return this.entries.containsKey(name);
    }

    public final byte[] getBytes(String name) {
        if (this.entries.containsKey(name)) {
            byte[] entry = (byte[]) this.entries.get(name);

            try {
                // An entry may itself be compressed. If decompressing throws IOException, the
                // stored bytes are returned unchanged. A name not in the pack returns null.
                return Decompressor.decompress(entry);
            } catch (IOException e) {
                return entry;
            }
        } else {
            return null;
        }
    }

    /**
     * Pack bytes are decoded as stored, without decompression. For names outside the pack, a
     * failed load returns a 2 by 2 image instead of null.
     */
    public final Image getImage(String name) {
        if (this.entries.containsKey(name)) {
            byte[] entry = (byte[]) this.entries.get(name);
            return Image.createImage(entry, 0, entry.length);
        } else {
            try {
                return Image.createImage(name);
            } catch (Exception e) {
                e.printStackTrace();
                return Image.createImage(2, 2);
            }
        }
    }
}
