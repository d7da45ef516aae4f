package unnamed;

/**
 * Messages of the online and trial errors, by id (1 connection, 3 generic, 14-18 server replies,
 * 35-38 trial). Placeholder texts: like the entries of the .lang files, each message is its own id.
 */
public final class ErrorText {
	public static String get(int id) {
		// The text is "E" followed by the id, so id 14 gives "E14".
		return "E" + id;
	}
}
