// Stand-in for the Google sign-in button of the AWS sign-in UI (no Google sign-in here).
package com.amazonaws.mobile.auth.google;

public class GoogleButton {
}
