/*
 * Stand-in for the WeChat SDK's WXMediaMessage (not the real SDK): the message of a share, holding
 * its media object (e.g. a WXWebpageObject), title, description and thumbnail bytes.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a share carries: a web page here. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
