// Stand-in for iFlytek MSC's InitListener (com.iflytek.cloud): a plain stand-in, see SpeechRecognizer.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
