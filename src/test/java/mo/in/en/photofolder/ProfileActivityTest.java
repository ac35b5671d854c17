/*
 * Checks that ProfileActivity saves a nickname and a picked photo to AppPrefs, where the drawer
 * header reads them. The test types a nickname and presses choose-photo. It checks that the pick
 * intent targets the MediaStore image collection and returns a content URI as an OK result. After
 * save, it checks MY_NICKNAME and MY_PHOTO and that the screen closes. A second launch confirms
 * the saved nickname is filled back into the field.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void setsNicknameAndPhotoForTheDrawerHeader() {
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.nickname)).setText("Miki");
        a.findViewById(R.id.choosePhoto).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // receiveResult routes the result to the activity as an answer to the pick intent; only
        // the URI's string form is stored, so no image needs to exist behind it.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        a.findViewById(R.id.saveProfile).performClick();

        SharedPreferences prefs = AppPrefs.get(a);
        assertEquals("Miki", prefs.getString("MY_NICKNAME", ""));
        assertEquals(photo.toString(), prefs.getString("MY_PHOTO", ""));
        assertTrue(a.isFinishing());

        // A fresh instance reading the same preferences proves the nickname is loaded on start,
        // not just kept in memory.
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Miki", ((EditText) again.findViewById(R.id.nickname)).getText().toString());
    }
}
