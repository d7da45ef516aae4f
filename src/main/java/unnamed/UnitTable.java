package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The portraits of the characters who speak the level hints, one per hint group (0 to 20). The
 * server sends the table (load); until then every group shows the default portrait.
 */
public final class UnitTable {

	private static final int GROUPS = 21;

	/**
	 * Shared by all callers; load replaces entries in place.
	 */
	public static byte[][] iconData = defaults();

	private static byte[][] defaults() {
		byte[][] table = new byte[GROUPS][];
		for (int i = 0; i < GROUPS; i++) {
			table[i] = Draw.loadIconData(true, 1);
		}
		return table;
	}

	/**
	 * Reads the table from a server record: for each group in turn a length (short) and that many
	 * bytes of portrait data. Groups the record leaves out keep their portrait.
	 */
	public static void load(byte[] record) {
		if (record == null) {
			return;
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
		try {
			// Stops after 21 groups or when fewer than 2 bytes remain; bytes past the last group
			// are ignored.
			for (int i = 0; i < GROUPS && in.available() >= 2; i++) {
				byte[] data = new byte[in.readShort()];
				in.readFully(data);
				// Set only after the whole portrait is read, so a short record keeps that group's
				// previous portrait.
				iconData[i] = data;
			}
		} catch (IOException e) {
			// Groups read before the error keep their new portraits.
			e.printStackTrace();
		}
	}
}
