/*
 * Pulls resultStatus out of a raw payment result, given either as semicolon-separated text or as a
 * map.
 */
package com.sy277.sdk.pay.alipay;

import java.util.Map;

/**
 * 支付宝结果，如 resultStatus={9000};memo={};result={}
 */
public class Result {
    public String resultStatus;

    public Result(String rawResult) {
        if (rawResult == null) return;
        // For resultStatus={9000};memo={} the first part yields 9000. Null input, or no matching
        // part, leaves resultStatus null.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    public Result(Map<String, String> rawResult) {
        if (rawResult == null) return;
        resultStatus = rawResult.get("resultStatus");
    }
}
