// Stand-in for Google Play services' app invitations (play-services-appinvite): the invitation lookup.
package com.google.android.gms.appinvite;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface AppInviteApi {
    PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity,
            boolean autoLaunchDeepLink);
}
