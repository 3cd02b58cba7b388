package cn.com.oblenex.venvy.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The token that signs an overlay request.
 */
public final class MD5Util {
    /**
     * Lower-case hex MD5 of the app key, the request's JSON and the package name, joined in that
     * order (UTF-8).
     */
    public static String vvcommontokenencryption(String appKey, String json, String packageName) {
        try {
            // The fields are joined with no separator, so the order must match what the server
            // hashes; a different order gives a different token.
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((appKey + json + packageName).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Two digits per byte, e.g. 0x0a gives "0a", so the token is always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this is not reached.
            throw new IllegalStateException(e);
        }
    }
}
