package org.sytavik.wbpalmstar.plugin.uexmam.mam;

/**
 * RC4 of the authorization server's sealed access token ("p1"): the cipher text comes as hex, the
 * key is the verification code or passive password, the plain text is UTF-8.
 */
public class Rc4Encrypt {

	/** The plain text of a hex cipher text under key; null when the cipher text is not hex. */
	public static String decry_RC4(String cipher, String key) {
		// An empty key would divide by zero at k[i % k.length], and an odd length is not whole hex
		// bytes; both give null.
		if (cipher == null || key == null || key.length() == 0 || cipher.length() % 2 != 0) {
			return null;
		}
		try {
			byte[] data = new byte[cipher.length() / 2];
			for (int i = 0; i < data.length; i++) {
				// Non-hex text throws here and is caught as null. For example "ff" gives the byte
				// -1.
				data[i] = (byte) Integer.parseInt(cipher.substring(2 * i, 2 * i + 2), 16);
			}
			byte[] k = key.getBytes("UTF-8");
			int[] s = new int[256];
			for (int i = 0; i < 256; i++) {
				s[i] = i;
			}
			for (int i = 0, j = 0; i < 256; i++) {
				// Key schedule: the key bytes, repeated, mix the 256-entry state.
				j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
				int t = s[i];
				s[i] = s[j];
				s[j] = t;
			}
			for (int n = 0, i = 0, j = 0; n < data.length; n++) {
				i = (i + 1) & 0xff;
				j = (j + s[i]) & 0xff;
				int t = s[i];
				s[i] = s[j];
				s[j] = t;
				// XOR with the keystream; applying the same steps again would encrypt.
				data[n] ^= s[(s[i] + s[j]) & 0xff];
			}
			// Bytes that are not valid UTF-8 are replaced, not rejected.
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
