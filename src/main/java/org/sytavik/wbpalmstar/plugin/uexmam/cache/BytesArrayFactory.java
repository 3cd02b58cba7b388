package org.sytavik.wbpalmstar.plugin.uexmam.cache;

/**
 * Byte buffers that an image task hands the cache to keep a loaded picture on disk.
 */
public class BytesArrayFactory {

	/** The first length bytes of data. */
	public static class BytesArray {

		public final byte[] data;
		/**
		 * May be less than data.length; only the first length bytes are written.
		 */
		public final int length;

		public BytesArray(byte[] data, int length) {
			this.data = data;
			this.length = length;
		}
	}
}
