package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Like RecordTable, but each record has two extra strings and attr2 is read in its plain order.
 */
public final class ExtendedRecordTable {
    private int count;
    private short[] ids;
    public String[] names;
    public short[] attr1;
    public short[] attr2;
    public short[] attr3;
    public short[] attr4;
    public short[] attr5;
    public short[] attr6;
    public short[] attr7;
    public short[] attr8;
    public short[] attr9;
    public short[] attr10;
    public short[] attr11;
    public String[] descriptions;
    public String[] details;
    public String[] notes;

    public ExtendedRecordTable(DataInputStream in) {
        try {
            // count sizes every array. A stream error leaves the remaining slots at zero or null.
            this.count = in.readInt();
            int size = this.count;
            this.ids = new short[size];
            this.names = new String[size];
            this.attr1 = new short[size];
            this.attr2 = new short[size];
            this.attr3 = new short[size];
            this.attr4 = new short[size];
            this.attr5 = new short[size];
            this.attr6 = new short[size];
            this.attr7 = new short[size];
            this.attr8 = new short[size];
            this.attr9 = new short[size];
            this.attr10 = new short[size];
            this.attr11 = new short[size];
            this.descriptions = new String[size];
            this.details = new String[size];
            this.notes = new String[size];

            // Record layout is an id, a name, eleven shorts, then description, details and notes,
            // in exactly this order.
            for (int index = 0; index < this.count; ++index) {
                this.ids[index] = in.readShort();
                this.names[index] = in.readUTF();
                this.attr1[index] = in.readShort();
                this.attr2[index] = in.readShort();
                this.attr3[index] = in.readShort();
                this.attr4[index] = in.readShort();
                this.attr5[index] = in.readShort();
                this.attr6[index] = in.readShort();
                this.attr7[index] = in.readShort();
                this.attr8[index] = in.readShort();
                // attr8 is still read to keep the stream aligned, then set to 0 for every record.
                this.attr8[index] = 0;
                this.attr9[index] = in.readShort();
                this.attr10[index] = in.readShort();
                this.attr11[index] = in.readShort();
                this.descriptions[index] = in.readUTF();
                this.details[index] = in.readUTF();
                this.notes[index] = in.readUTF();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
