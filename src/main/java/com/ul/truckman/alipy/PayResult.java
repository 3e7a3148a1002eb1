/*
 * Parses Alipay's raw pay answer into resultStatus and result. The text is split on ';', each part
 * is matched by its key, and the value between "key={" and the part's last "}" is kept. Keys other
 * than those two, such as memo, are dropped. A missing or malformed part leaves its field null.
 */
package com.ul.truckman.alipy;

import android.text.TextUtils;

/**
 * The answer of Alipay's PayTask.pay, e.g. resultStatus={9000};memo={};result={...}. resultStatus
 * 9000 = paid, 8000 = being confirmed, anything else = not paid.
 */
public class PayResult {
    /**
     * Null when the input is empty or has no well-formed resultStatus part; callers comparing it
     * with "9000" should call equals on the literal.
     */
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // Null or empty input leaves both fields null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Example: "resultStatus={9000};memo={};result={ok}" gives three parts; resultStatus
        // becomes "9000", result becomes "ok", and memo is ignored.
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus=")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result=")) {
                result = getValue(resultParam, "result");
            }
        }
    }

    /**
     * The text between "key={" and the last "}" of one part.
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        if (!content.startsWith(prefix)) {
            return null;
        }
        // Example: for "resultStatus={9000}" the prefix is 14 chars long and the last "}" is at
        // 18, so substring(14, 18) gives "9000".
        int end = content.lastIndexOf("}");
        // When no "}" follows the prefix (lastIndexOf gives -1, or an index inside the prefix),
        // the part is treated as malformed.
        if (end < prefix.length()) {
            return null;
        }
        return content.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
