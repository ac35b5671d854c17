/*
 * Tests the in-app web page screen in its two modes, chosen by the pageType extra. With 0 it loads
 * the url extra and wires the back, forward, refresh and close buttons to the WebView, and its
 * client turns tel and mailto links into dial and send intents. With 1 it builds an
 * auto-submitting HTML form from the book info held in PhotoBookInfoHolder, asks before leaving,
 * and treats backto links as the end of the print flow.
 */
package mo.in.en.photofolder.aws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import mo.in.en.photofolder.R;
import photobook.PhotoBookInfoHolder;
import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class NFWebviewActivityTest {

    /**
     * Every screen gets the title extra, but url is added only when given, so photobook mode can
     * start without one.
     */
    private NFWebviewActivity start(int pageType, String url) {
        Intent intent = new Intent().putExtra("title", "Help").putExtra("pageType", pageType);
        if (url != null) intent.putExtra("url", url);
        return Robolectric.buildActivity(NFWebviewActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(NFWebviewActivity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView));
    }

    @Test
    public void urlModeLoadsTheUrlAndItsButtonsDriveTheWebView() {
        NFWebviewActivity a = start(0, "http://localhost/help");
        ShadowWebView web = web(a);
        assertEquals("http://localhost/help", web.getLastLoadedUrl());
        // Back starts disabled, before any page has entered history.
        assertFalse(a.findViewById(R.id.web_view_btn_back).isEnabled());
        // Two history entries give the shadow something to go back and forward over; the test then
        // expects exactly one call of each from the buttons.
        web.pushEntryToHistory("http://localhost/help");
        web.pushEntryToHistory("http://localhost/help/page2");
        a.findViewById(R.id.web_view_btn_refresh).performClick();
        a.findViewById(R.id.web_view_btn_back).performClick();
        a.findViewById(R.id.web_view_btn_forward).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(1, web.getGoForwardInvocations());
        assertEquals(1, web.getReloadInvocations());
        a.findViewById(R.id.closePage).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void opensWithoutExtras() {
        // An intent with no extras must still open the screen rather than finish it.
        NFWebviewActivity a = Robolectric.buildActivity(NFWebviewActivity.class, new Intent()).setup().get();
        assertFalse(a.isFinishing());
    }

    @Test
    public void telAndMailtoLinksBecomeIntents() {
        NFWebviewActivity a = start(0, "http://localhost/help");
        WebView view = a.findViewById(R.id.webView);
        WebViewClient client = web(a).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:0312345678"));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:0312345678"), dial.getData());
        // The space after the colon is trimmed from the address placed in EXTRA_EMAIL.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto: info@example.com"));
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(a.isFinishing());
    }

    @Test
    public void photobookModeLoadsTheBookPageAndAsksBeforeLeaving() {
        PhotoBookInfoHolder.getInstance().setBookInfo("{\"url\":\"http://localhost/book\",\"book_id\":\"7&8\",\"title\":\"旅行 #1 100%\"}");
        NFWebviewActivity a = start(1, null);
        // Photobook mode passes its page to loadData in Base64, so it is decoded as UTF-8 to keep
        // the non-ASCII title intact.
        String html = new String(Base64.decode(web(a).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("name=\"title\" value=\"旅行 #1 100%\""));
        assertTrue(html, html.contains("action=\"http://localhost/book\""));
        // The ampersand in book_id is escaped as &amp;, while the title's #, % and non-ASCII text
        // pass through unchanged.
        assertTrue(html, html.contains("name=\"book_id\" value=\"7&amp;8\""));
        assertTrue(html, html.contains("onload=\"document.forms[0].submit()\""));

        a.findViewById(R.id.closePage).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Negative keeps the screen open; the back key raises the same question, and positive
        // finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    @Test
    public void successLinkCountsThePrintAndCloses() {
        // Empty book info is enough for the backto links to be handled.
        PhotoBookInfoHolder.getInstance().setBookInfo("{}");
        NFWebviewActivity a = start(1, null);
        WebViewClient client = web(a).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading((WebView) a.findViewById(R.id.webView), "backto:success"));
        assertEquals(1, AppPrefs.get(a).getInt("photobook_print_finish", 0));
        assertTrue(a.isFinishing());

        // Prefs carry over into the second screen, so a count still at 1 after backto:cancel shows
        // that cancel closes without counting.
        NFWebviewActivity b = start(1, null);
        web(b).getWebViewClient().shouldOverrideUrlLoading((WebView) b.findViewById(R.id.webView), "backto:cancel");
        assertEquals(1, AppPrefs.get(b).getInt("photobook_print_finish", 0));
        assertTrue(b.isFinishing());
    }
}
