package cn.com.oblenex.venvy.domain.parse;

import java.io.Serializable;

/**
 * One stream of a parsed video (one segment of one quality).
 * Serializable like the record that holds it; no member of it is read yet.
 */
public class VideoSDKParseSDItem implements Serializable {

    /**
     * Fixed explicitly, so adding members later leaves this identifier unchanged.
     */
    private static final long serialVersionUID = -7060210544600464481L;
}
