/*
 * Serializable response wrapper pairing an integer status with a list of tag messages; msg stays
 * null and status 0 until set.
 */
package cn.com.oblenex.venvy.domain.tags;

import java.io.Serializable;
import java.util.List;

public class VideoSDKTagBean implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -7060210544600464481L;
    private int status;
    private List<VideoSDKTagMsg> msg;

    public VideoSDKTagBean() {
    }

    public List<VideoSDKTagMsg> getMsg() {
        return this.msg;
    }

    public int getStatus() {
        return this.status;
    }

    public void setMsg(List<VideoSDKTagMsg> msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
