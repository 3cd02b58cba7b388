package cn.com.zalrivik.venvy.util;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

/**
 * Ids and random values that the overlay requests carry.
 */
public final class ConfigUtil {
	private static final Random RANDOM = new SecureRandom();
	/**
	 * Made once and kept for the life of the process: 32 hex digits.
	 */
	private static final String DEVICE_ID = UUID.randomUUID().toString().replace("-", "");

	public static String getDeviceId() {
		return DEVICE_ID;
	}

	/**
	 * Index of one of the 12 chat avatars, 0 to 11.
	 */
	public static int getChatImageIndex() {
		return RANDOM.nextInt(12);
	}

	/**
	 * A random non-negative number for one request.
	 */
	public static long getNonce() {
		// Masking the sign bit keeps the result from 0 to Long.MAX_VALUE, e.g. -1 becomes
		// Long.MAX_VALUE.
		return RANDOM.nextLong() & Long.MAX_VALUE;
	}
}
