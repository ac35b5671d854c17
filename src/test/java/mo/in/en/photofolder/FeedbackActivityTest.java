/*
 * Checks that the feedback screen, after two choices are clicked and a note typed, shows the
 * thanks toast on send and closes.
 */
package mo.in.en.photofolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendThanksAndCloses() {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        a.findViewById(R.id.c2).performClick();
        a.findViewById(R.id.c8).performClick();
        ((EditText) a.findViewById(R.id.edit)).setText("more folders");
        a.findViewById(R.id.send).performClick();
        // The toast text is compared exactly, so changing that string breaks this test.
        assertEquals("ご協力ありがとうございます。", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
