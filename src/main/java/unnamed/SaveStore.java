package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Static access to the record stores. Each call opens the store, does one thing and closes it;
 * errors are printed and never reach the caller.
 */
public final class SaveStore {

    /**
     * Returns the record, or null when the store or the record is missing.
     */
    public static byte[] getRecord(String store, int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            try {
                return rs.getRecord(id);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adds a record, creating the store. In a new or just deleted store it becomes record 1.
     */
    public static void addRecord(String store, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            try {
                rs.addRecord(data, 0, data.length);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites a record. When the store holds fewer than id records the data is added instead,
     * so writing record 1 of an empty store creates it.
     */
    public static void setRecord(String store, int id, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            try {
                if (rs.getNumRecords() >= id) {
                    rs.setRecord(id, data, 0, data.length);
                } else {
                    rs.addRecord(data, 0, data.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Number of records, 0 when the store is missing.
     */
    public static int getNumRecords(String store) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            try {
                return rs.getNumRecords();
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Removes the whole store; a missing store is left as it is.
     */
    public static void delete(String store) {
        try {
            RecordStore.deleteRecordStore(store);
        } catch (Exception e) {
        }
    }
}
