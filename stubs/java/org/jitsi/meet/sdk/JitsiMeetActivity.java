// Stand-in for the Jitsi Meet SDK's JitsiMeetActivity (org.jitsi.meet.sdk): a plain stand-in for the
// video meeting SDK and server, which can't be had here. launch() joins no meeting and starts
// nothing; it records the options.
// Test hook: JitsiMeetActivity.getLaunchedOptions() returns the options of the last launch (null
// before any), and JitsiMeet.getDefaultConferenceOptions() the defaults (server URL, token, flags).
package org.jitsi.meet.sdk;

import android.content.Context;

public class JitsiMeetActivity {
    private static JitsiMeetConferenceOptions launchedOptions;

    public static void launch(Context context, JitsiMeetConferenceOptions options) {
        launchedOptions = options;
    }

    public static JitsiMeetConferenceOptions getLaunchedOptions() {
        return launchedOptions;
    }
}
