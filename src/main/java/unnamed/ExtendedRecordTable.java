/*
 * Loads a table from a DataInputStream into parallel arrays, all sized by a leading int count.
 * Callers read any public array at the same record position to get one record's effect type, MP
 * cost, status data and animation names.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Like RecordTable, but each record has two extra strings and no two columns are read swapped.
 */
public final class ExtendedRecordTable {
    private int count;
    private short[] ids;
    public String[] names;
    public short[] effectTypes;
    public short[] mpCosts;
    public short[] baseValues;
    public short[] targetScopes;
    public short[] casterActions;
    public short[] growthPercents;
    public short[] levelIncrements;
    public short[] statusKinds;
    public short[] statusTurns;
    public short[] statusValues;
    public short[] effectStartPhases;
    public String[] effectAnimations;
    public String[] details;
    public String[] backgroundAnimations;

    public ExtendedRecordTable(DataInputStream in) {
        try {
            this.count = in.readInt();
            int size = this.count;
            this.ids = new short[size];
            this.names = new String[size];
            this.effectTypes = new short[size];
            this.mpCosts = new short[size];
            this.baseValues = new short[size];
            this.targetScopes = new short[size];
            this.casterActions = new short[size];
            this.growthPercents = new short[size];
            this.levelIncrements = new short[size];
            this.statusKinds = new short[size];
            this.statusTurns = new short[size];
            this.statusValues = new short[size];
            this.effectStartPhases = new short[size];
            this.effectAnimations = new String[size];
            this.details = new String[size];
            this.backgroundAnimations = new String[size];

            // Record layout is an id, a name, eleven shorts, then effectAnimations, details and
            // backgroundAnimations, in exactly this order.
            for (int index = 0; index < this.count; ++index) {
                // Each record takes 24 bytes of shorts plus four readUTF strings, and each string
                // carries its own two-byte length. For example, strings of 3 bytes each make a
                // record of 24 + 4 × 5 = 44 bytes.
                this.ids[index] = in.readShort();
                this.names[index] = in.readUTF();
                this.effectTypes[index] = in.readShort();
                this.mpCosts[index] = in.readShort();
                this.baseValues[index] = in.readShort();
                this.targetScopes[index] = in.readShort();
                this.casterActions[index] = in.readShort();
                this.growthPercents[index] = in.readShort();
                this.levelIncrements[index] = in.readShort();
                this.statusKinds[index] = in.readShort();
                // statusKinds is still read to keep the stream aligned, then set to 0 for every record.
                this.statusKinds[index] = 0;
                this.statusTurns[index] = in.readShort();
                this.statusValues[index] = in.readShort();
                this.effectStartPhases[index] = in.readShort();
                this.effectAnimations[index] = in.readUTF();
                this.details[index] = in.readUTF();
                this.backgroundAnimations[index] = in.readUTF();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
