package cn.com.zalrivik.venvy.param;

/**
 * Gets a dialog link meant for the host app, as an http: or https: URL.
 */
public interface onOutsideLinkClickClickListener {
    void onLinkClick(String url);
}
