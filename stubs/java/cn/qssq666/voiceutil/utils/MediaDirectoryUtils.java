// Stand-in for voiceutil's MediaDirectoryUtils (cn.qssq666.voiceutil.utils), which isn't served:
// the folder <external storage>/qssqvoice/cache where recordings go.
package cn.qssq666.voiceutil.utils;

import android.os.Environment;

import java.io.File;

public class MediaDirectoryUtils {

    public static File getCachePath() {
        return new File(Environment.getExternalStorageDirectory(), "qssqvoice/cache");
    }

    public static File getTempMp3FileName() {
        return new File(getCachePath(), "temp.mp3");
    }
}
