package cn.com.oblenex.venvy.domain.tags;

import java.io.Serializable;

/**
 * The app that a tag belongs to.
 * Serializable like the record that holds it; no member of it is read yet.
 */
public class VideoSDKTagApp implements Serializable {

    /**
     * Fixed explicitly, so adding members later leaves this identifier unchanged.
     */
    private static final long serialVersionUID = -7060210544600464481L;
}
