package cn.com.zalrivik.venvy.core;

/**
 * The overlay server's clock, as the Date of its last reply shows it. Used once the server's
 * status 103 has said that this device's clock is off.
 */
public final class TimeSource {
	/**
	 * Server time less local time, in milliseconds; 0 until a reply with a Date has come.
	 */
	private static volatile long offset;

	/**
	 * Epoch milliseconds on the server's clock.
	 */
	public static String getTimestamp() {
		// offset is volatile, so this read sees the whole value that setServerTime last wrote.
		return String.valueOf(System.currentTimeMillis() + offset);
	}

	/**
	 * Takes the Date of a reply (epoch milliseconds); 0 or less means the reply had none.
	 */
	public static void setServerTime(final long serverTime) {
		if (serverTime > 0) {
			// Kept until the next reply with a Date; network delay is not subtracted.
			offset = serverTime - System.currentTimeMillis();
		}
	}
}
