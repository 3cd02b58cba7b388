package cn.com.zalrivik.venvy.listener;

/**
 * Callback fired when a tag is clicked, with its dialog, tag id, tag type and card index.
 */
public interface TagClickListener {
    /**
     * 标签的点击回调
     *
     * @param dgId       dgid
     * @param tagId      tag id
     * @param fromType   来自哪种tag
     * @param cardIndex  卡片索引
     */
    void onTagClick(String dgId, String tagId, int fromType, int cardIndex);

}
