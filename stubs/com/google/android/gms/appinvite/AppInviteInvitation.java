// Stand-in for Google Play services' app invitations (play-services-appinvite): builds the intent the Play services invitation screen would take.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {
    static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    private AppInviteInvitation() {
    }

    /** The ids of the invitations a successful send reports; none otherwise. */
    public static String[] getInvitationIds(int resultCode, Intent data) {
        String[] ids = data == null ? null : data.getStringArrayExtra(EXTRA_INVITATION_IDS);
        return resultCode == android.app.Activity.RESULT_OK && ids != null ? ids : new String[0];
    }

    public static final class IntentBuilder {
        private final Intent intent = new Intent("com.google.android.gms.appinvite.ACTION_APP_INVITE")
                .setPackage("com.google.android.gms");

        public IntentBuilder(CharSequence title) {
            with("TITLE", title);
        }

        /**
         * There is no length check here, while the library's builder throws
         * IllegalArgumentException for a message over its limit.
         */
        public IntentBuilder setMessage(CharSequence message) {
            return with("MESSAGE", message);
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            return with("DEEP_LINK", deepLink);
        }

        public IntentBuilder setCustomImage(Uri image) {
            return with("CUSTOM_IMAGE", image);
        }

        public IntentBuilder setCallToActionText(CharSequence text) {
            return with("CALL_TO_ACTION", text);
        }

        private IntentBuilder with(String name, Object value) {
            intent.putExtra("com.google.android.gms.appinvite." + name, String.valueOf(value));
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
