// Stand-in for Google Play services' app invitations (play-services-appinvite): the invitation link an intent carries.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteReferral {
    private AppInviteReferral() {
    }

    /** The invitation link the intent was opened with, or null. */
    public static String getDeepLink(Intent intent) {
        return intent == null ? null : intent.getDataString();
    }
}
