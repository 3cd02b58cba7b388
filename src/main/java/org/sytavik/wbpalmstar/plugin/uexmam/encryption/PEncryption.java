package org.sytavik.wbpalmstar.plugin.uexmam.encryption;

/**
 * Un-hides the "appstatus" resource. The decoder is not part of this code base, so it always fails
 * and the agent keeps its default switches.
 */
public class PEncryption {

	public static byte[] os_decrypt(byte[] data, int length, String key) {
		// Callers must catch this; the agent keeps its defaults when they do.
		throw new UnsupportedOperationException("no decoder for the app status");
	}
}
