package cn.com.zalrivik.venvy.param;

/**
 * Told when a tag is tapped, before its dialog opens.
 */
public interface onTagClickListener {
    void onTagClick();
}
