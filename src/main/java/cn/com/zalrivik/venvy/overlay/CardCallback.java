package cn.com.zalrivik.venvy.overlay;

import cn.com.zalrivik.venvy.data.video.Result;
import cn.com.zalrivik.venvy.http.ResultHandler;
import cn.com.zalrivik.venvy.util.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡片详细信息
 */
final class CardCallback extends ResultHandler {

    final VideoOverlayView player;

    CardCallback(VideoOverlayView player_){

        player = player_;
    }

    @Override
    public final void onResult(String result) {
        try {
            JSONObject object = new JSONObject(result);
            int status = object.optInt("status");
            if(status == 0) {
                //解析结果
                Result detail = JsonParser.parseDetailResult(result);
                // Page type 4 uses the positioned card with mCardIndex; all other types, and a
                // cat that is not a number (an empty cat), use the plain card.
                int pageType = 1;
                try {
                    pageType = Integer.valueOf(detail.getPage().getType());
                } catch(NumberFormatException e) {
                    e.printStackTrace();
                }
                if(pageType == 4) {
                    player.mDg.bindDataAt(detail.getPage(),player.mContext,player.mCardIndex);
                } else {
                    player.mDg.bindData(detail.getPage(),player.mContext);
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }
}
