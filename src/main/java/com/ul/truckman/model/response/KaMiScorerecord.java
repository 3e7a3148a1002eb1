/*
 * Holds one record of a score change as seven Strings, all set in the constructor: an id, the
 * score before, the score for this entry, the score after, a type, a description and a creation
 * time.
 */
package com.ul.truckman.model.response;

public class KaMiScorerecord {

    /**
     * Assigns arguments in the order of the fields below; nothing checks that afterScore equals
     * beforeScore plus thisScore, so values are stored exactly as received.
     */
    public KaMiScorerecord(String recordId, String beforeScore, String thisScore, String afterScore, String type, String recordDescription, String createTime) {
        this.recordId = recordId;
        this.beforeScore = beforeScore;
        this.thisScore = thisScore;
        this.afterScore = afterScore;
        this.type = type;
        this.recordDescription = recordDescription;
        this.createTime = createTime;

    }


    /**
     * recordId : 1
     * beforeScore :
     * thisScore :
     * afterScore :
     * type :
     * recordDescription :
     * createTime :
     */

    private String recordId;
    /**
     * The sample leaves every field but recordId empty, so all three scores may be empty strings
     * and must be checked before parsing.
     */
    private String beforeScore;
    private String thisScore;
    private String afterScore;
    private String type;
    private String recordDescription;
    /**
     * Kept as raw text; no date parsing or format check happens here.
     */
    private String createTime;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getBeforeScore() {
        return beforeScore;
    }

    public void setBeforeScore(String beforeScore) {
        this.beforeScore = beforeScore;
    }

    public String getThisScore() {
        return thisScore;
    }

    public void setThisScore(String thisScore) {
        this.thisScore = thisScore;
    }

    public String getAfterScore() {
        return afterScore;
    }

    public void setAfterScore(String afterScore) {
        this.afterScore = afterScore;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRecordDescription() {
        return recordDescription;
    }

    public void setRecordDescription(String recordDescription) {
        this.recordDescription = recordDescription;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
