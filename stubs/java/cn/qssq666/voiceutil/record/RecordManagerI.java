// Stand-in for voiceutil's RecordManagerI (cn.qssq666.voiceutil.record), which isn't served: a
// recorder, see RecordFactory.
package cn.qssq666.voiceutil.record;

import java.io.File;
import java.io.IOException;

public interface RecordManagerI {

    void setOnTimeSecondChanage(OnTimeSecondChanage listener);

    void setOnTimeOutStopListener(OnTimeOutStopListener listener);

    void startRecordCreateFile(int maxSeconds) throws IOException;

    void stopRecord();

    File getFile();

    interface OnTimeSecondChanage {
        // milliseconds recorded so far
        void onSecondChnage(int ms);
    }

    interface OnTimeOutStopListener {
        void onStop();
    }
}
