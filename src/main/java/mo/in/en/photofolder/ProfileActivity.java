package mo.in.en.photofolder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import base.BaseActivity;
import prefs.AppPrefs;

/**
 * Edits the nickname and photo (prefs MY_NICKNAME and MY_PHOTO) that PhotoFolder's drawer header
 * shows. The photo is picked from the device's images and kept as its content URI.
 */
public class ProfileActivity extends BaseActivity {
    private static final int PICK_PHOTO = 1;
    private SharedPreferences preferences;
    private EditText nicknameField;
    private ImageView photoView;
    private String photo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_profile);
        toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = AppPrefs.get(this);
        nicknameField = (EditText) findViewById(R.id.nickname);
        nicknameField.setText(preferences.getString("MY_NICKNAME", ""));
        photoView = (ImageView) findViewById(R.id.profilePhoto);
        showPhoto(preferences.getString("MY_PHOTO", ""));

        findViewById(R.id.choosePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_PHOTO);
            }
        });
        findViewById(R.id.saveProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit()
                        .putString("MY_NICKNAME", nicknameField.getText().toString())
                        .putString("MY_PHOTO", photo)
                        .commit();
                finish();
            }
        });
    }

    private void showPhoto(String uri) {
        photo = uri;
        if (!uri.equals("")) {
            Glide.with(this).load(uri).into(photoView);
        } else {
            photoView.setImageResource(R.drawable.topback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            showPhoto(uri.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
