/*
 * Holds one item record as serializable state: text fields, string lists, a VideoSDKNewLocal and a
 * list of VideoSDKSourceNew. Accessors only store and return the given references, so lists passed
 * in stay shared with the caller and unset fields read as null.
 */
package cn.com.oblenex.venvy.domain.news;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoSDKMsgNew implements Serializable {
    /**
     * This has the same value as in VideoSDKLocalMsg, which causes no clash because the identifier
     * is checked per class; changing it stops instances serialized earlier from being read.
     */
    private static final long serialVersionUID = -7060210544600464481L;
    private List<String> cat;
    private String cover;
    private String createAt;
    private String created;
    private List<String> dg;
    private String _id;
    /**
     * interacts and views are held as String, so arithmetic or sorting on them needs parsing by
     * the caller; as text, "9" sorts after "10".
     */
    private String interacts;
    private VideoSDKNewLocal localInfo;
    private String modified;
    /**
     * Declared as ArrayList rather than List, so setSource accepts only an ArrayList, and a caller
     * holding another List type must copy it into one first.
     */
    private ArrayList<VideoSDKSourceNew> source;
    private List<String> tag;
    private String title;
    private String _v;
    private String views;

    public List<String> getCat() {
        return cat;
    }

    public String getCover() {
        return cover;
    }

    public String getCreateAt() {
        return createAt;
    }

    public String getCreated() {
        return created;
    }

    public List<String> getDg() {
        return dg;
    }

    /**
     * The _id field is exposed as getId and setId with the underscore dropped, unlike get_id in
     * VideoSDKLocalMsg; _v likewise maps to getV and setV.
     */
    public String getId() {
        return _id;
    }

    public String getInteracts() {
        return interacts;
    }

    public VideoSDKNewLocal getLocalInfo() {
        return localInfo;
    }

    public String getModified() {
        return modified;
    }

    public ArrayList<VideoSDKSourceNew> getSource() {
        return source;
    }

    public List<String> getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getV() {
        return _v;
    }

    public String getViews() {
        return views;
    }

    public void setCat(List<String> cat) {
        this.cat = cat;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDg(List<String> dg) {
        this.dg = dg;
    }

    public void setId(String id) {
        this._id = id;
    }

    public void setInteracts(String interacts) {
        this.interacts = interacts;
    }

    public void setLocalInfo(VideoSDKNewLocal localInfo) {
        this.localInfo = localInfo;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setSource(ArrayList<VideoSDKSourceNew> source) {
        this.source = source;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setV(String _v) {
        this._v = _v;
    }

    public void setViews(String views) {
        this.views = views;
    }
}
