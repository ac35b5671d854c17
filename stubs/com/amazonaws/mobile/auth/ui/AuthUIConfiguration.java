// Stand-in for the AWS sign-in UI configuration; the local sign-in shows no screen, so it is kept unread.
package com.amazonaws.mobile.auth.ui;

public class AuthUIConfiguration {

    public static class Builder {
        public Builder userPools(boolean enabled) {
            return this;
        }

        public Builder logoResId(int logoResId) {
            return this;
        }

        public Builder signInButton(Class<?> button) {
            return this;
        }

        public Builder canCancel(boolean canCancel) {
            return this;
        }

        public AuthUIConfiguration build() {
            return new AuthUIConfiguration();
        }
    }
}
