package cn.com.oblenex.venvy.domain.netsource;

import java.io.Serializable;

/**
 * One URL of a network source.
 * Serializable like the record that holds it; no member of it is read yet.
 */
public class VideoSDKNetSourceUrl implements Serializable {

    /**
     * Fixed explicitly, so adding members later leaves this identifier unchanged.
     */
    private static final long serialVersionUID = -7060210544600464481L;
}
