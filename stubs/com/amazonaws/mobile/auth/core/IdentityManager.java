// Stand-in for the AWS Mobile identity manager: one local user, no Cognito.
package com.amazonaws.mobile.auth.core;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;

public class IdentityManager {
    /** The one local user; the region prefix is the one the cloud screens strip. */
    public static final String LOCAL_USER_ID = "ap-northeast-1:local-user";
    private static final IdentityManager DEFAULT = new IdentityManager();
    private boolean signedIn;

    public static IdentityManager getDefaultIdentityManager() {
        return DEFAULT;
    }

    public AWSCredentialsProvider getCredentialsProvider() {
        return new AWSCredentialsProvider() {
            @Override
            public AWSCredentials getCredentials() {
                return new BasicAWSCredentials("local", "local");
            }

            @Override
            public void refresh() {
            }
        };
    }

    public String getCachedUserID() {
        return LOCAL_USER_ID;
    }

    public boolean isUserSignedIn() {
        return signedIn;
    }

    /** Called by the sign-in stand-in. */
    public void signIn() {
        signedIn = true;
    }

    public void signOut() {
        signedIn = false;
    }
}
