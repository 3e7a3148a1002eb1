/*
 * Request body for checking a scanned code; codeId and codeType come from the QR content. An
 * object built with the empty constructor keeps every field null.
 */
package com.ul.truckman.model.request;

/**
 * 扫码验证 (/site/codeVerify.do)，二维码内容为 {codeId, codeType}
 */
public class CodeVerify {

    private String codeId;
    private String codeType;
    private String loginName;
    private String token;

    /**
     * 尚未扫码
     */
    public CodeVerify() {
    }

    public CodeVerify(String codeId, String codeType, String loginName, String token) {
        this.codeId = codeId;
        this.codeType = codeType;
        this.loginName = loginName;
        this.token = token;
    }

}
