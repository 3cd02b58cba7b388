/*
 * Turns a tag-list response into tags. On status 0 the body is parsed to a Frame. Each widget
 * whose dialog type parses to 1 through 5 is wrapped in a TagItem, and the resulting list is
 * passed to openShowTag. Only JSONException is caught here.
 */
package cn.com.zalrivik.venvy.overlay;

import java.util.ArrayList;
import java.util.List;

import cn.com.zalrivik.venvy.data.overlay.Frame;
import cn.com.zalrivik.venvy.data.overlay.Widget;
import cn.com.zalrivik.venvy.http.ResultHandler;
import cn.com.zalrivik.venvy.util.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *返回值为tag回调
 */
final class TagListCallback extends ResultHandler {

    final VideoOverlayView player;

    TagListCallback(VideoOverlayView player_){

        player = player_;
    }

    @Override
    public final void onResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // optInt returns 0 for a missing or non-numeric status, which counts as status 0 here.
            int status = jsonObject.optInt("status");
            if (status == 0) {
                //解析结果
                Frame frame = JsonParser.parseBannerResult(result);
                if (frame != null) {
                    //推标
                    int length = frame.getItems().size();
                    List<TagItem> items = new ArrayList<TagItem>();
                    // An empty item list skips openShowTag. A list where no widget qualifies still
                    // calls it, with an empty list.
                    if (length > 0) {
                        for (int j = 0; j < length; j++) {
                            Widget item = frame.getItems().get(j);
                            //type 标签
                            int type = -1;
                            // A missing dialog or a non-numeric type leaves type at -1, so the
                            // widget is skipped.
                            try {
                                type = Integer.valueOf(frame.getItems().get(j)
                                        .getDg().getType());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            // 只显示类型 1 到 5 的标签
                            if (type == 1
                                    || type == 2
                                    || type == 3
                                    || type == 4
                                    || type == 5) {
                                items.add(new TagItem(player.mContext, item, player));
                            }
                        }
                        player.openShowTag(items);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
