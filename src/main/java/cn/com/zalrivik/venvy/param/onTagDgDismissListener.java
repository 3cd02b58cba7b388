package cn.com.zalrivik.venvy.param;

/**
 * Told when a tag's dialog closes.
 */
public interface onTagDgDismissListener {
    void onTagDismiss();
}
