/*
 * Holds one record as plain serializable state: several strings, three string lists, a nested
 * VideoSDKLocalInfo, and an _id and __v pair. Each setter stores its argument by reference and
 * each getter returns that same object. No validation, copying or defaults happen here, so unset
 * fields stay null.
 */
package cn.com.oblenex.venvy.domain.local;

import java.io.Serializable;
import java.util.List;

public class VideoSDKLocalMsg implements Serializable {
    /**
     * Keeps instances serialized earlier readable after the class changes; altering the value
     * makes Java reject old streams with InvalidClassException.
     */
    private static final long serialVersionUID = -7060210544600464481L;
    private String created;
    private String local;
    /**
     * This field is written along with the record, so VideoSDKLocalInfo and the list
     * implementations used must be Serializable, or writing fails with NotSerializableException.
     */
    private VideoSDKLocalInfo localInfo;
    private List<String> source;
    private String modified;
    private List<String> dg;
    private String title;
    private List<String> tag;
    private String _id;
    private String __v;

    public String getCreated() {
        return created;
    }

    public List<String> getDg() {
        return dg;
    }

    public String getLocal() {
        return local;
    }

    public VideoSDKLocalInfo getLocalInfo() {
        return localInfo;
    }

    public String getModified() {
        return modified;
    }

    public List<String> getSource() {
        return source;
    }

    public List<String> getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String get__v() {
        return __v;
    }

    public String get_id() {
        return _id;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDg(List<String> dg) {
        this.dg = dg;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public void setLocalInfo(VideoSDKLocalInfo localInfo) {
        this.localInfo = localInfo;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setSource(List<String> source) {
        this.source = source;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void set__v(String __v) {
        this.__v = __v;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
