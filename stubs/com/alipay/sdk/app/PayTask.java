/*
 * Stand-in (stubs/): Alipay's PayTask. The real Alipay SDK and its payment service can't be had
 * here. This billing stand-in never charges anything: it answers "unpaid, the user cancelled"
 * (resultStatus 6001) unless a test's own call to answerForTest sets another result.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String UNPAID = "6001";
    private static volatile String answer = UNPAID;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the resultStatus that the following payments answer.
     */
    public static void answerForTest(String resultStatus) {
        answer = resultStatus;
    }

    /**
     * Answers at once; Alipay's pay blocks on its own payment page.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + answer + "};memo={};result={}";
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answer);
        result.put("memo", "");
        result.put("result", "");
        return result;
    }
}
