package unnamed;

import java.io.IOException;

/**
 * Unpacks the project's LZ77 format, used for whole .pak files and for pack entries.
 *
 * <pre>
 * bytes 0-2  ASCII "LZR" (magic)
 * bytes 3-6  int32 big-endian N = unpacked length
 * then tokens until N bytes are out, and the input must end exactly there:
 *   c = 0x00..0x7F  literal run: the next c + 1 bytes are copied as they are
 *   c = 0x80..0xFF  match: copy (c & 0x7F) + 3 bytes starting d bytes back in the output,
 *                   d = the next uint16 big-endian, 1 <= d <= bytes out so far;
 *                   byte by byte, so d smaller than the length repeats the last d bytes
 * </pre>
 * Anything else, such as a raw PNG entry, throws IOException.
 */
public final class Decompressor {

    public static byte[] decompress(byte[] in) throws IOException {
        if (in.length < 7 || in[0] != 'L' || in[1] != 'Z' || in[2] != 'R') {
            throw new IOException("not compressed");
        }
        int size = (in[3] & 0xFF) << 24 | (in[4] & 0xFF) << 16 | (in[5] & 0xFF) << 8 | in[6] & 0xFF;
        if (size < 0) {
            throw new IOException("bad length");
        }
        byte[] out = new byte[size];
        int i = 7;
        int o = 0;
        while (o < size) {
            if (i >= in.length) {
                throw new IOException("truncated");
            }
            int c = in[i++] & 0xFF;
            if (c < 0x80) {
                int length = c + 1;
                if (i + length > in.length || o + length > size) {
                    throw new IOException("bad literal");
                }
                System.arraycopy(in, i, out, o, length);
                i += length;
                o += length;
            } else {
                int length = (c & 0x7F) + 3;
                if (i + 2 > in.length) {
                    throw new IOException("truncated");
                }
                int distance = (in[i] & 0xFF) << 8 | in[i + 1] & 0xFF;
                i += 2;
                if (distance == 0 || distance > o || o + length > size) {
                    throw new IOException("bad match");
                }
                for (; length > 0; --length) {
                    out[o] = out[o - distance];
                    ++o;
                }
            }
        }
        if (i != in.length) {
            throw new IOException("trailing data");
        }
        return out;
    }
}
