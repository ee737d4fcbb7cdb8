/*
 * Stores int arrays in the record store, one store per name, each holding a single record. A
 * record is an int count followed by the values, as DataOutputStream writes them. save creates the
 * store on first use and overwrites record 1 after that. load returns null on any failure, and
 * callers treat that as nothing saved.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved progress: each name is a record store holding one record of ints.
 */
public final class SavedGame {

    /**
     * Layout {round, dealer, dealerStreak, rating}, the array Game's continue case passes to
     * TableCanvas.
     */
    public final void saveProgress(int round, int dealer, int dealerStreak, int rating) {
        save("Progress", new int[] { round, dealer, dealerStreak, rating });
    }

    public final void saveMoney(int money) {
        save("Money", new int[] { money });
    }

    public final void save(String name, int[] values) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(values.length);
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                // In a new store the first added record gets id 1, so later saves and every load
                // can address record 1 directly.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                // Closing in finally keeps the store from staying open when a write throws.
                store.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The values saved under name, or null when nothing is saved. */
    public final int[] load(String name) {
        try {
            // Opening with create set to false throws when the store does not exist, which lands
            // in the catch and returns null.
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data;
            try {
                data = store.getRecord(1);
            } finally {
                store.closeRecordStore();
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // For example, {3, 2, 1, -4} was written as 20 bytes: the count 4, then four ints.
            int[] values = new int[in.readInt()];
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readInt();
            }
            return values;
        } catch (Exception e) {
            return null;
        }
    }
}
