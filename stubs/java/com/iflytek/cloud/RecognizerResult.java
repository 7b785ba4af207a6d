// Stand-in for iFlytek MSC's RecognizerResult (com.iflytek.cloud): a plain stand-in carrying one
// result chunk as JSON, see SpeechRecognizer.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
