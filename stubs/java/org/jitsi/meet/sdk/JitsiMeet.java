// Stand-in for the Jitsi Meet SDK's JitsiMeet (org.jitsi.meet.sdk): a plain stand-in that keeps the
// default conference options; getDefaultConferenceOptions() lets tests read them.
package org.jitsi.meet.sdk;

public class JitsiMeet {
    private static JitsiMeetConferenceOptions defaultOptions;

    public static JitsiMeetConferenceOptions getDefaultConferenceOptions() {
        return defaultOptions;
    }

    public static void setDefaultConferenceOptions(JitsiMeetConferenceOptions options) {
        defaultOptions = options;
    }
}
