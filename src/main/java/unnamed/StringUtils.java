package unnamed;

/**
 * Helpers for the HTTP requests.
 */
public final class StringUtils {
	private static final String HEX = "0123456789ABCDEF";

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** Percent-encodes the UTF-8 bytes of s; letters, digits and - _ . ~ stay as they are. */
	public static String encode(String s) {
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// Falls back to the platform's default encoding.
			bytes = s.getBytes();
		}
		StringBuffer out = new StringBuffer(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || b == '-' || b == '_'
					|| b == '.' || b == '~') {
				out.append((char) b);
			} else {
				// Upper-case hex: a space (32) becomes %20, and each UTF-8 byte of a non-ASCII
				// character gets its own %XX.
				out.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
			}
		}
		return out.toString();
	}

	/** Cuts s into pieces of at most maxLength characters. */
	public static String[] split(int maxLength, String s) {
		// Rounds up: 10 characters in pieces of 4 give 3 parts, and an empty s gives none.
		// maxLength must be positive.
		String[] parts = new String[(s.length() + maxLength - 1) / maxLength];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = s.substring(i * maxLength, Math.min(s.length(), (i + 1) * maxLength));
		}
		return parts;
	}
}
