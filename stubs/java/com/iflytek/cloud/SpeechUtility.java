// Stand-in for iFlytek MSC's SpeechUtility (com.iflytek.cloud): a plain stand-in for the speech
// service, which can't be had here. createUtility only hands back the one utility object.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}
