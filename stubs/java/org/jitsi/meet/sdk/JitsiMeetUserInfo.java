// Stand-in for the Jitsi Meet SDK's JitsiMeetUserInfo (org.jitsi.meet.sdk): a plain stand-in, see
// JitsiMeetActivity.
package org.jitsi.meet.sdk;

public class JitsiMeetUserInfo {
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
