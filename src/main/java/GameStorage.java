import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The saved game: one record store of text records, kept in the order they were added. Record
 * store exceptions pass to the callers.
 */
public final class GameStorage {

    private RecordStore store;

    /** Opens the store, creating it when missing. */
    public void open(String name) throws RecordStoreException {
        store = RecordStore.openRecordStore(name, true);
    }

    /** Closes what open opened; does nothing when the store is already closed. */
    public void close() throws RecordStoreException {
        if (store != null) {
            store.closeRecordStore();
            store = null;
        }
    }

    public void addRecord(String text) throws RecordStoreException {
        byte[] data = text.getBytes();
        store.addRecord(data, 0, data.length);
    }

    /** The texts of the records in the order they were added; empty for an empty store. */
    public Vector<String> readRecords() throws RecordStoreException {
        Vector<String> records = new Vector<>();
        for (int id = 1; id < store.getNextRecordID(); ++id) {
            records.addElement(new String(store.getRecord(id)));
        }
        return records;
    }

    public static void deleteStore(String name) throws RecordStoreException {
        RecordStore.deleteRecordStore(name);
    }
}
