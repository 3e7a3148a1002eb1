/*
 * The latest version reply. updateType is a String compared with equals, downUrl is where the
 * package is downloaded from, and version and instruction describe the update.
 */
package com.ul.truckman.model.response;

/**
 * 最新版本。updateType: 1 强制更新, 0 可选更新
 */
public class VersionData {

    private String updateType;
    private String downUrl;
    private String version;
    private String instruction;

    public String getUpdateType() {
        return updateType;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getVersion() {
        return version;
    }

    public String getInstruction() {
        return instruction;
    }

}
