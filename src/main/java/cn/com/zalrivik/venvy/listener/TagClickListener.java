package cn.com.zalrivik.venvy.listener;

/**
 * Callback fired when a tag is clicked, with its hotspot and link counts.
 */
public interface TagClickListener {
    /**
     * 标签的点击回调
     *
     * @param name         name
     * @param tagKey       tagKey
     * @param hotspotCount hotspotCount
     * @param linkCount    linkCount
     */
    void onTagClick(String name, String tagKey, int hotspotCount, int linkCount);

}
