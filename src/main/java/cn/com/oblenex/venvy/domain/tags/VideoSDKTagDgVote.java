/*
 * Plain bean with no logic: each setter stores the reference it gets and each getter returns it
 * unchanged, so options and validDate stay null until set.
 */
package cn.com.oblenex.venvy.domain.tags;

import java.io.Serializable;
import java.util.List;

/**
 * Holds vote options, style and validity window. Serializable like the record that holds it.
 */
public class VideoSDKTagDgVote implements Serializable {

    /**
     * Changing this value makes earlier serialized votes unreadable.
     */
    private static final long serialVersionUID = -7060210544600464481L;

    /**
     * When non-null, every element must itself be Serializable or writing the vote throws
     * NotSerializableException.
     */
    private List<VideoSDKTagDgOptions> options;
    private String style;
    private VideoSDKTagDgValidDate validDate;

    public VideoSDKTagDgVote() {
    }

    public List<VideoSDKTagDgOptions> getOptions() {
        return this.options;
    }

    public String getStyle() {
        return this.style;
    }

    public VideoSDKTagDgValidDate getValidDate() {
        return this.validDate;
    }

    public void setOptions(List<VideoSDKTagDgOptions> list) {
        this.options = list;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setValidDate(VideoSDKTagDgValidDate validDate) {
        this.validDate = validDate;
    }

}
