// Stand-in for the YouTube Android Player API's YouTubeIntents (not served): builds the intent the YouTube app takes.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeIntents {

    private YouTubeIntents() {
    }

    /** A VIEW intent for the YouTube app that plays videoId, optionally full screen and closing at the end. */
    public static Intent createPlayVideoIntentWithOptions(Context context, String videoId,
            boolean fullscreen, boolean finishOnEnd) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId));
        intent.setPackage("com.google.android.youtube");
        intent.putExtra("app_package", context.getPackageName());
        intent.putExtra("force_fullscreen", fullscreen);
        intent.putExtra("finish_on_ended", finishOnEnd);
        return intent;
    }
}
