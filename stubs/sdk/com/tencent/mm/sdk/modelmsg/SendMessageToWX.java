/*
 * Stand-in for the WeChat SDK's SendMessageToWX (not the real SDK): Req shares a WXMediaMessage to a
 * chat (WXSceneSession) or to Moments (WXSceneTimeline); Resp is WeChat's answer. Command type 2.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendMessageToWX {

    static final int TYPE = 2;

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return TYPE;
        }
    }
}
