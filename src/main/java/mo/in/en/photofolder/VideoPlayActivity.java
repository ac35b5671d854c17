/*
 * Plays one video in a VideoView, taking its path from the intent's data URI or, failing that, the
 * "VIDEO_PATH" extra, and finishes at once if neither gives a path. Playback starts when the video
 * is prepared, and on recreation the saved path and position are restored. A floating button,
 * hidden after five seconds, flips between portrait and landscape. A delete button removes the
 * video's database rows and file, broadcasts that data changed and goes back.
 */
package mo.in.en.photofolder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import base.BaseActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import util.FileDeleter;
import util.PhotoDatabase;

public class VideoPlayActivity extends BaseActivity {

    RelativeLayout rootLayout;
    VideoView videoView;

    String videoPath = "";

    FloatingActionButton orientationButton;

    /**
     * Tracks the orientation last requested; onCreate sets it from the current configuration so
     * that the first toggle asks for the other orientation.
     */
    private Boolean landscapeMode = false;

    /**
     * Requests the opposite of landscapeMode, then flips the flag, so true requests portrait and
     * leaves the flag false.
     */
    public void toggleOrientation() {
        if (landscapeMode) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        landscapeMode = !landscapeMode;
    }

    /**
     * The broadcast action is the package name plus ".PHOTOGRID", carrying the boolean extra
     * IS_UPDATED_DATA.
     */
    public void sendUpdateBroadcast(Boolean value){
        Intent intent = new Intent(getPackageName() + ".PHOTOGRID");

        intent.putExtra("IS_UPDATED_DATA", value);
        sendBroadcast(intent);
    }

    public void deleteVideo(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle( getString(R.string.confirmation) );
        builder.setMessage( getString(R.string.confirmation_message2) );
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                    PhotoDatabase photoDb = new PhotoDatabase(VideoPlayActivity.this);
                    SQLiteDatabase db = photoDb.getWritableDatabase();

                    photoDb.deleteByPath(videoPath);

                    videoPath = videoPath.replace("file://", "");

                    // Any exception from the row or file delete is dropped, so the database is
                    // still closed, the broadcast sent and the screen left.
                    try {
                        db.delete("video_tb", "path = ?", new String[]{videoPath});

                        FileDeleter fileDeleter = new FileDeleter(VideoPlayActivity.this);
                        fileDeleter.delete(videoPath);
                    } catch (Exception e) {
                    }

                    // Closing db connection
                    photoDb.close();

                    sendUpdateBroadcast(true);
                    VideoPlayActivity.this.onBackPressed();
                }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        try {
            // getData() is null when the activity is started with only the extra; the exception
            // from toString is caught, and videoPath stays "".
            videoPath = getIntent().getData().toString();
        } catch (Exception e) {
        }

        // path passed as an extra by the in-app grid
        if ("".equals(videoPath))
            videoPath = getIntent().getStringExtra("VIDEO_PATH");

        // After recreation the saved path wins; if none was saved, getString returns null and the
        // check below finishes the activity.
        if (savedInstanceState != null)
            videoPath = savedInstanceState.getString("VideoPath");

        if (videoPath == null || videoPath.equals("")) {
            finish();
            return;
        }

        // Landscape also hides the status bar.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // for full screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

            landscapeMode = true;
        }else  if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscapeMode = false;
        }

        rootLayout = (RelativeLayout) findViewById(R.id.rootRL);

        videoView = (VideoView) findViewById(R.id.videoview);

        videoView.setVideoPath(videoPath);

        // MediaController is the ui control panel for the VideoView (Play/Pause/Fw/Rw, etc)
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        // assign the media controller to the VideoView
        videoView.setMediaController(mediaController);

        // start playback when the video is ready
        videoView
            .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                }
            });

        // Restores the saved playback position in milliseconds.
        if (savedInstanceState != null) {
            int pos = savedInstanceState.getInt("pos");
            videoView.seekTo(pos);
        }

        orientationButton = (FloatingActionButton)findViewById(R.id.favoriteFB);

        // The button hides itself 5000 ms after creation and comes back only when the activity is
        // recreated.
        orientationButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                orientationButton.setVisibility(View.GONE);
            }
        }, 5000);

        orientationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleOrientation();
                    }
                });

        ImageButton deleteButton = (ImageButton)findViewById(R.id.deleteIV);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteVideo();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Position and path are saved only while the VideoView is enabled; otherwise the restore
        // in onCreate finds no path and finishes.
        if (videoView.isEnabled()) {
            outState.putInt("pos", videoView.getCurrentPosition());
            outState.putString("VideoPath", videoPath);
        }
    }

}
