// Stand-in for Google Play services' app invitations (play-services-appinvite): no Play services app here; the invitation is read from the launch intent.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class AppInvite {
    private static final Api.ClientKey<LocalClient> CLIENT_KEY = new Api.ClientKey<LocalClient>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("AppInvite.API",
            new Api.AbstractClientBuilder<LocalClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocalClient buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failed) {
                    // Unlike the library's client, this one needs no Play services app, and
                    // connect marks it connected at once, before the posted success callback runs.
                    return new LocalClient(looper);
                }
            }, CLIENT_KEY);

    /** An invitation is present when the activity was opened through the invitation link. */
    public static final AppInviteApi AppInviteApi = new AppInviteApi() {
        @Override
        public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity,
                boolean autoLaunchDeepLink) {
            // The library asks Play services for the invitation, but here any launch intent with a
            // data URI counts as one and gives SUCCESS; without one the status is CANCELED and the
            // intent null.
            final Intent intent = activity.getIntent();
            final boolean found = AppInviteReferral.getDeepLink(intent) != null;
            return PendingResults.immediatePendingResult((AppInviteInvitationResult) new AppInviteInvitationResult() {
                @Override
                public Status getStatus() {
                    return new Status(found ? CommonStatusCodes.SUCCESS : CommonStatusCodes.CANCELED);
                }

                @Override
                public Intent getInvitationIntent() {
                    return found ? intent : null;
                }
            });
        }
    };

    private AppInvite() {
    }

    /** A connection that needs no Play services app: it connects at once. */
    static class LocalClient implements Api.Client {
        private final Handler handler;
        private boolean connected;

        LocalClient(Looper looper) {
            handler = new Handler(looper);
        }

        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            connected = true;
            handler.post(new Runnable() {
                public void run() {
                    callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                }
            });
        }

        public void disconnect() {
            connected = false;
        }

        public boolean isConnected() {
            return connected;
        }

        public boolean isConnecting() {
            return false;
        }

        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
        }

        public boolean requiresSignIn() {
            return false;
        }

        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        }

        public boolean requiresAccount() {
            return false;
        }

        public boolean requiresGooglePlayServices() {
            return false;
        }

        public boolean providesSignIn() {
            return false;
        }

        public Intent getSignInIntent() {
            return null;
        }

        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        public IBinder getServiceBrokerBinder() {
            return null;
        }

        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        public String getEndpointPackageName() {
            return "";
        }

        public int getMinApkVersion() {
            return 0;
        }

        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
