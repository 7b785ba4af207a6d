// Stand-in for the Jitsi Meet SDK's JitsiMeetConferenceOptions (org.jitsi.meet.sdk): a plain
// stand-in holding what the app sets; the getters let tests read it (see JitsiMeetActivity).
package org.jitsi.meet.sdk;

import android.os.Bundle;

import java.net.URL;

/**
 * Unlike the SDK class, which implements Parcelable, this stub is a plain object, and its Builder
 * keeps only the server URL, room, token, user info and boolean feature flags.
 */
public class JitsiMeetConferenceOptions {
    private final URL serverURL;
    private final String room;
    private final String token;
    private final JitsiMeetUserInfo userInfo;
    private final Bundle featureFlags;

    private JitsiMeetConferenceOptions(Builder builder) {
        serverURL = builder.serverURL;
        room = builder.room;
        token = builder.token;
        userInfo = builder.userInfo;
        featureFlags = builder.featureFlags;
    }

    public URL getServerURL() {
        return serverURL;
    }

    public String getRoom() {
        return room;
    }

    public String getToken() {
        return token;
    }

    public JitsiMeetUserInfo getUserInfo() {
        return userInfo;
    }

    public Bundle getFeatureFlags() {
        return featureFlags;
    }

    public static class Builder {
        private URL serverURL;
        private String room;
        private String token;
        private JitsiMeetUserInfo userInfo;
        private final Bundle featureFlags = new Bundle();

        public Builder setServerURL(URL serverURL) {
            this.serverURL = serverURL;
            return this;
        }

        public Builder setRoom(String room) {
            this.room = room;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setUserInfo(JitsiMeetUserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }

        public Builder setFeatureFlag(String flag, boolean value) {
            featureFlags.putBoolean(flag, value);
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            return new JitsiMeetConferenceOptions(this);
        }
    }
}
