// Stand-in for the AWS Mobile client: starts at once and hands out the local sign-in and credentials.
package com.amazonaws.mobile.client;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobile.auth.core.IdentityManager;
import com.amazonaws.mobile.auth.ui.SignInUI;

public class AWSMobileClient {
    private static final AWSMobileClient INSTANCE = new AWSMobileClient();

    public static AWSMobileClient getInstance() {
        return INSTANCE;
    }

    public InitializeBuilder initialize(Context context, AWSStartupHandler handler) {
        return new InitializeBuilder(handler);
    }

    public AWSCredentialsProvider getCredentialsProvider() {
        return IdentityManager.getDefaultIdentityManager().getCredentialsProvider();
    }

    /** The only client asked for is the sign-in UI. */
    public Object getClient(Context context, Class<?> clientClass) {
        return new SignInUI(context);
    }

    public static class InitializeBuilder {
        private final AWSStartupHandler handler;

        InitializeBuilder(AWSStartupHandler handler) {
            this.handler = handler;
        }

        public void execute() {
            handler.onComplete(new AWSStartupResult());
        }
    }
}
