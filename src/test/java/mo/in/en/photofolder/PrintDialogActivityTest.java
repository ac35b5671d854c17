/*
 * Drives PrintDialogActivity through a whole print job, with the system PrintManager replaced by a
 * shadow that records the job name and document adapter it is handed. The test writes a real PNG
 * into the app's files directory and launches the activity with that file's URI and a "title"
 * extra. It then plays the print dialog's part itself on the recorded adapter: onStart, onLayout
 * with A4 attributes and a wait for the layout callback, then onFinish. The checks tie both the
 * job name and the laid-out document name to the title, and the screen must stay open until
 * onFinish.
 */
package mo.in.en.photofolder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintDialogActivityTest.RecordingPrintManager.class)
public class PrintDialogActivityTest {

    /** The system print service: records the job it is handed. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static because Robolectric creates the shadow instance itself; the test reads these
         * afterwards, and they keep the last values handed over.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            adapter = documentAdapter;
            return null;
        }
    }

    @Test
    public void handsThePhotoToThePrintServiceWithItsTitle() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        // A 40x30 RGB image written with javax.imageio on the host JVM, so the photo the activity
        // loads is a real, decodable file.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
        // as ViewPhotos.showPrintDialog builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintDialogActivity.class);
        intent.setDataAndType(Uri.fromFile(photo), "image/*");
        intent.putExtra("title", "Trip");
        PrintDialogActivity activity = Robolectric.buildActivity(PrintDialogActivity.class, intent).setup().get();

        assertEquals("Trip", RecordingPrintManager.jobName);
        // The activity must still be open while the print job is pending.
        assertFalse(activity.isFinishing());

        // the print dialog lays the job out: the photo loads and the document carries the title
        final PrintDocumentInfo[] laidOut = new PrintDocumentInfo[1];
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4).build();
        RecordingPrintManager.adapter.onStart();
        // Null old attributes stand for the first layout pass; the callback only captures the
        // PrintDocumentInfo.
        RecordingPrintManager.adapter.onLayout(null, attributes, new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        laidOut[0] = info;
                    }
                }, new Bundle());
        // Layout may finish after posted or background work, so the loop alternates idling the
        // main looper with 10 ms sleeps, up to 1000 rounds (about 10 s). If the callback never
        // fires, laidOut[0] stays null and the next line throws.
        for (int i = 0; i < 1000 && laidOut[0] == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Trip", laidOut[0].getName());

        // when the print dialog is done the screen closes
        RecordingPrintManager.adapter.onFinish();
        // onFinish is the signal that closes the screen.
        assertTrue(activity.isFinishing());
    }
}
