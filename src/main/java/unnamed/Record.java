package unnamed;

import java.io.DataInputStream;

/**
 * Steps past nine bytes so Piece keeps reading in step with the stream.
 */
public final class Record {

	// Reads one record and discards its fields
	public Record(DataInputStream inputStream) {
		try {
			inputStream.readByte();
			inputStream.readShort();
			inputStream.readShort();
			inputStream.readShort();
			inputStream.readShort();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
