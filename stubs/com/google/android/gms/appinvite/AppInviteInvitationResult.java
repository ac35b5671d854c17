// Stand-in for Google Play services' app invitations (play-services-appinvite): the result of an invitation lookup.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;

public interface AppInviteInvitationResult extends Result {
    Intent getInvitationIntent();
}
