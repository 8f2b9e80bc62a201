/*
 * Keeps one level byte in memory and mirrors it into record 1 of the STORE record store, so
 * getSavedLevel on any instance, even after a restart, reads what the last setLevel wrote.
 * getLevel returns only the memory copy, which starts at 0 in a new instance.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The level reached, kept in the phone's record store so that it outlives a restart.
 */
public class Chooser {
    private static final String STORE = "level";

    private byte level;

    public void setLevel(byte level) {
        this.level = level;
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            byte[] record = { level };
            // The first save adds record 1 and later ones overwrite it, so saves keep a single
            // record.
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, 1);
            } else {
                store.setRecord(1, record, 0, 1);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public byte getLevel() {
        return this.level;
    }

    /**
     * The saved level, or -1 while nothing is saved.
     */
    public byte getSavedLevel() {
        byte saved = -1;
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() != 0) {
                saved = store.getRecord(1)[0];
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return saved;
    }
}
