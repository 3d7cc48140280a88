/*
 * Loads a table from a DataInputStream into public parallel arrays indexed by record position,
 * with the count read first as an int. Each record holds an id, a name, eleven shorts of type,
 * price, level, stat bonus, buff and link data, then a description.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class RecordTable {
    public int count;
    public short[] ids;
    public String[] names;
    public short[] itemTypes;
    public short[] requiredLevels;
    public short[] prices;
    public short[] hpBonuses;
    public short[] mpBonuses;
    public short[] attackBonuses;
    public short[] defenseBonuses;
    public short[] speedBonuses;
    public short[] buffTurns;
    public short[] wearerTypes;
    public short[] craftResults;
    public String[] descriptions;

    public RecordTable(DataInputStream in) {
        try {
            this.count = in.readInt();
            int size = this.count;
            this.ids = new short[size];
            this.names = new String[size];
            this.itemTypes = new short[size];
            this.requiredLevels = new short[size];
            this.prices = new short[size];
            this.hpBonuses = new short[size];
            this.mpBonuses = new short[size];
            this.attackBonuses = new short[size];
            this.defenseBonuses = new short[size];
            this.speedBonuses = new short[size];
            this.buffTurns = new short[size];
            this.wearerTypes = new short[size];
            this.craftResults = new short[size];
            this.descriptions = new String[size];

            for (int index = 0; index < this.count; ++index) {
                // Shorts come out signed, from -32768 to 32767. A record with two 5-byte strings
                // takes 24 + 2 × 7 = 38 bytes.
                this.ids[index] = in.readShort();
                this.names[index] = in.readUTF();
                this.itemTypes[index] = in.readShort();
                // The stream stores prices before requiredLevels. Changing the read order shifts fields for
                // this and every later record.
                this.prices[index] = in.readShort();
                this.requiredLevels[index] = in.readShort();
                this.hpBonuses[index] = in.readShort();
                this.mpBonuses[index] = in.readShort();
                this.attackBonuses[index] = in.readShort();
                this.defenseBonuses[index] = in.readShort();
                this.speedBonuses[index] = in.readShort();
                this.buffTurns[index] = in.readShort();
                this.wearerTypes[index] = in.readShort();
                this.craftResults[index] = in.readShort();
                this.descriptions[index] = in.readUTF();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
