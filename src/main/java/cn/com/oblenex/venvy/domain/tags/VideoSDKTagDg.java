/*
 * Serializable record nested in a tag message, holding a category, title, picture list, vote and
 * id. Each setter stores the reference it is given, so setPic keeps the caller's list rather than
 * a copy, and later changes to that list show through getPic.
 */
package cn.com.oblenex.venvy.domain.tags;

import java.io.Serializable;
import java.util.List;

public class VideoSDKTagDg implements Serializable {

    /**
     * Same value as the sibling tag classes; changing it breaks reading earlier serialized
     * instances.
     */
    private static final long serialVersionUID = -7060210544600464481L;
    private String cat;
    private List<VideoSDKTagDgPic> pic;
    private String title;
    private VideoSDKTagDgVote vote;
    private String _id;

    public VideoSDKTagDg() {
    }

    public String getCat() {
        return this.cat;
    }

    public List<VideoSDKTagDgPic> getPic() {
        return this.pic;
    }

    public String getTitle() {
        return this.title;
    }

    public VideoSDKTagDgVote getVote() {
        return this.vote;
    }

    public String get_id() {
        return this._id;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public void setPic(List<VideoSDKTagDgPic> list) {
        this.pic = list;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVote(VideoSDKTagDgVote vote) {
        this.vote = vote;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
