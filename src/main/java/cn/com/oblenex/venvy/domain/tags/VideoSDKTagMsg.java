/*
 * Serializable record for one tag message, the element type of the status bean's msg list. It
 * carries nested objects (app, card picture, dg record, a list of dot users and one single dot
 * user) beside many text fields and one int. Each accessor reads or writes its field directly with
 * no conversion or validation, so values such as created, modified, size and isPassed stay raw
 * strings exactly as set.
 */
package cn.com.oblenex.venvy.domain.tags;

import java.io.Serializable;
import java.util.List;

public class VideoSDKTagMsg implements Serializable {

    /**
     * Shared with the other tag classes; changing it makes previously serialized messages fail to
     * load.
     */
    private static final long serialVersionUID = -7060210544600464481L;

    /**
     * Writing this record serializes the nested objects too, so each non-null one must be
     * Serializable.
     */
    private VideoSDKTagApp app;
    private String auditStatus;
    /**
     * The only primitive data field, so it reads 0 when never set while every other field reads
     * null.
     */
    private int auto_hidden;
    private String cardIndex;
    private VideoSDKTagCardPic cardPic;
    private String cat;
    private String color;
    private String created;
    private VideoSDKTagDg dg;
    /**
     * A list of the same type that dot_user holds singly; the two are separate fields and setting
     * one does not touch the other.
     */
    private List<VideoSDKTagDotUser> dot;
    private VideoSDKTagDotUser dot_user;
    /**
     * Independent of auto_hidden: this one is a String, that one an int.
     */
    private String hidden;
    private String isPassed;
    private String modified;
    private String size;
    private String title;
    private String user;
    /**
     * v and __v are two distinct fields with accessors getV and get__v; mixing them up swaps
     * values silently.
     */
    private String v;
    private String __v;
    private String _id;

    public VideoSDKTagMsg() {
    }

    public VideoSDKTagApp getApp() {
        return this.app;
    }

    public String getAuditStatus() {
        return this.auditStatus;
    }

    public int getAuto_hidden() {
        return this.auto_hidden;
    }

    public String getCardIndex() {
        return this.cardIndex;
    }

    public VideoSDKTagCardPic getCardPic() {
        return this.cardPic;
    }

    public String getCat() {
        return this.cat;
    }

    public String getColor() {
        return this.color;
    }

    public String getCreated() {
        return this.created;
    }

    public VideoSDKTagDg getDg() {
        return this.dg;
    }

    public List<VideoSDKTagDotUser> getDot() {
        return this.dot;
    }

    public VideoSDKTagDotUser getDot_user() {
        return this.dot_user;
    }

    public String getHidden() {
        return this.hidden;
    }

    public String getIsPassed() {
        return this.isPassed;
    }

    public String getModified() {
        return this.modified;
    }

    public String getSize() {
        return this.size;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUser() {
        return this.user;
    }

    public String getV() {
        return this.v;
    }

    public String get__v() {
        return this.__v;
    }

    public String get_id() {
        return this._id;
    }

    public void setApp(VideoSDKTagApp app) {
        this.app = app;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setAuto_hidden(int auto_hidden) {
        this.auto_hidden = auto_hidden;
    }

    public void setCardIndex(String cardIndex) {
        this.cardIndex = cardIndex;
    }

    public void setCardPic(VideoSDKTagCardPic cardPic) {
        this.cardPic = cardPic;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setDg(VideoSDKTagDg dg) {
        this.dg = dg;
    }

    public void setDot(List<VideoSDKTagDotUser> dot) {
        this.dot = dot;
    }

    public void setDot_user(VideoSDKTagDotUser dot_user) {
        this.dot_user = dot_user;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    public void setIsPassed(String isPassed) {
        this.isPassed = isPassed;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setV(String v) {
        this.v = v;
    }

    public void set__v(String __v) {
        this.__v = __v;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
