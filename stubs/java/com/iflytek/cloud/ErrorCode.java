// Stand-in for iFlytek MSC's ErrorCode (com.iflytek.cloud): a plain stand-in, see SpeechRecognizer.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
