/*
 * Response handler for a sent bubble; it keeps the sending ChatSender and ignores the server's
 * reply.
 */
package cn.com.zalrivik.venvy.overlay;

import cn.com.zalrivik.venvy.http.ResultHandler;

final class SendChatCallback extends ResultHandler {

    final ChatSender outer;

    SendChatCallback(ChatSender outer) {
        this.outer = outer;
    }

    // 发送结果不做处理
    @Override
    public final void onResult(String result) {
    }
}
