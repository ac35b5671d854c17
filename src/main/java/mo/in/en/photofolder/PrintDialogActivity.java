package mo.in.en.photofolder;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.print.PrintHelper;

import java.io.FileNotFoundException;

/**
 * Hands the photo in the intent's data to the system print service, as a job named by the "title"
 * extra, and closes when the print dialog is done.
 */
public class PrintDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrintHelper printHelper = new PrintHelper(this);
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        try {
            printHelper.printBitmap(getIntent().getStringExtra("title"), getIntent().getData(), this::finish);
        } catch (FileNotFoundException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
