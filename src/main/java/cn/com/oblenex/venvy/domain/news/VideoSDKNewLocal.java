package cn.com.oblenex.venvy.domain.news;

import java.io.Serializable;

/**
 * The local information of a news item.
 * Serializable like the record that holds it; no member of it is read yet.
 */
public class VideoSDKNewLocal implements Serializable {

    /**
     * Fixed explicitly, so adding members later leaves this identifier unchanged.
     */
    private static final long serialVersionUID = -7060210544600464481L;
}
