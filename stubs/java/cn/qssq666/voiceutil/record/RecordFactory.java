// Stand-in for voiceutil's RecordFactory (cn.qssq666.voiceutil.record), which isn't served: a
// working recorder on android.media.MediaRecorder (microphone, AAC in an MPEG-4 file, .m4a).
// startRecordCreateFile creates a new file in MediaDirectoryUtils.getCachePath() and records into
// it; every second on the main looper it reports the milliseconds recorded so far through
// OnTimeSecondChanage. stopRecord, reaching the time limit, or release stops the recording, after
// which getFile() is the recording and OnTimeOutStopListener.onStop() is called once.
// Under Robolectric the MediaRecorder writes no audio, so the file is left empty; a test may write
// into getFile() before stopping.
package cn.qssq666.voiceutil.record;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

import cn.qssq666.voiceutil.utils.MediaDirectoryUtils;

public class RecordFactory {

    public static RecordManagerI getMp3RecordInstance() {
        return new MediaRecorderManager();
    }

    public static void release(RecordManagerI manager) {
        if (manager != null) {
            manager.stopRecord();
        }
    }

    private static class MediaRecorderManager implements RecordManagerI {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private OnTimeSecondChanage secondListener;
        private OnTimeOutStopListener stopListener;
        private MediaRecorder recorder;
        private File file;
        private long startTime;
        private int maxMillis;

        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                int ms = (int) (SystemClock.uptimeMillis() - startTime);
                if (secondListener != null) {
                    secondListener.onSecondChnage(ms);
                }
                if (ms >= maxMillis) {
                    stopRecord();
                } else {
                    handler.postDelayed(this, 1000);
                }
            }
        };

        @Override
        public void setOnTimeSecondChanage(OnTimeSecondChanage listener) {
            secondListener = listener;
        }

        @Override
        public void setOnTimeOutStopListener(OnTimeOutStopListener listener) {
            stopListener = listener;
        }

        @Override
        public void startRecordCreateFile(int maxSeconds) throws IOException {
            file = File.createTempFile("rec_", ".m4a", MediaDirectoryUtils.getCachePath());
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            try {
                recorder.prepare();
                recorder.start();
            } catch (IOException | RuntimeException e) {
                recorder.release();
                recorder = null;
                throw e;
            }
            startTime = SystemClock.uptimeMillis();
            maxMillis = maxSeconds * 1000;
            handler.postDelayed(tick, 1000);
        }

        @Override
        public void stopRecord() {
            if (recorder == null) {
                return;
            }
            handler.removeCallbacks(tick);
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any audio was written: the file stays empty
            }
            recorder.release();
            recorder = null;
            if (stopListener != null) {
                stopListener.onStop();
            }
        }

        @Override
        public File getFile() {
            return file;
        }
    }
}
