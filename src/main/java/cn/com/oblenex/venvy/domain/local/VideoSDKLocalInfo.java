package cn.com.oblenex.venvy.domain.local;

import java.io.Serializable;

/**
 * The local information of a local message.
 * Serializable like the record that holds it; no member of it is read yet.
 */
public class VideoSDKLocalInfo implements Serializable {

    /**
     * Fixed explicitly, so adding members later leaves this identifier unchanged.
     */
    private static final long serialVersionUID = -7060210544600464481L;
}
