/*
 * Walks a byte array with a single cursor, reading little-endian 16-bit values and length-prefixed
 * UTF-8 strings.
 */
package unnamed;

final class ByteReader {
    private byte[] data = null;
    private int pos = 0;

    public ByteReader(Animation owner, byte[] data) {
        this.data = data;
    }

    // Little-endian 16-bit value
    public final int readShort() {
        // Only the low byte is masked, so the high byte keeps its sign: bytes 1 and 255 give -255.
        int value = this.data[this.pos] & 255 | this.data[this.pos + 1] << 8;
        this.pos += 2;
        return value;
    }

    /**
     * The prefix counts bytes. If decoding fails, the method returns null but still skips those
     * bytes.
     */
    public final String readString() {
        String text = null;
        int length = this.readShort();

        try {
            text = new String(this.data, this.pos, length, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.pos += length;
        return text;
    }
}
