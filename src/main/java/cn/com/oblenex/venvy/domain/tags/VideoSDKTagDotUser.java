package cn.com.oblenex.venvy.domain.tags;

import java.io.Serializable;

/**
 * One point of a tag's path (dot) or the user's own point (dot_user).
 * Serializable like the record that holds it; no member of it is read yet.
 */
public class VideoSDKTagDotUser implements Serializable {

    /**
     * Fixed so that serialized records stay readable when members are added.
     */
    private static final long serialVersionUID = -7060210544600464481L;
}
