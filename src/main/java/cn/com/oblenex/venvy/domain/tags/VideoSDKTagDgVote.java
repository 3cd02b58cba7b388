package cn.com.oblenex.venvy.domain.tags;

import java.util.List;

/**
 * Holds vote options, style and validity window. Unlike its siblings it does not implement
 * Serializable, so serializing a VideoSDKTagDg with a non-null vote fails with
 * NotSerializableException.
 */
public class VideoSDKTagDgVote {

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
