/*
 * Shows a feedback form in which eight check boxes share one click handler that keeps the digits
 * of the ticked boxes in selections. The Send button shows a short toast and closes the screen,
 * and the toolbar's up arrow acts as back.
 */
package mo.in.en.photofolder;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

/**
 * Feedback screen with eight check boxes and a text field. Each tick of a box appends that box's
 * digit to selections; unticking takes that digit out again.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Digits of the ticked boxes in tick order, e.g. "13" after ticking boxes 1 and 3; created in
     * onCreate.
     */
    private StringBuilder selections;

    @Override
    public void onClick(View view) {
        // The clicked box's digit is appended before its new state is read, so the untick branch
        // below finds it at the end.
        if (view.getId() == R.id.c1) {
            selections.append("1");
        } else if (view.getId() == R.id.c2) {
            selections.append("2");
        } else if (view.getId() == R.id.c3) {
            selections.append("3");
        } else if (view.getId() == R.id.c4) {
            selections.append("4");
        } else if (view.getId() == R.id.c5) {
            selections.append("5");
        } else if (view.getId() == R.id.c6) {
            selections.append("6");
        } else if (view.getId() == R.id.c7) {
            selections.append("7");
        } else if (view.getId() == R.id.c8) {
            selections.append("8");
        }
        // On untick every copy of the digit is stripped: "13" with box 1 unticked becomes "131",
        // then "3".
        if (!((CheckBox) view).isChecked()) {
            String digit = selections.substring(selections.length() - 1);
            selections = new StringBuilder(selections.toString().replace(digit, ""));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be in place before the toolbar and boxes are looked up.
        setContentView(R.layout.feedback);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.feedback);
        toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar only after setSupportActionBar above; its up
        // arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CheckBox c1 = (CheckBox)findViewById(R.id.c1);
        CheckBox c2 = (CheckBox)findViewById(R.id.c2);
        CheckBox c3 = (CheckBox)findViewById(R.id.c3);
        CheckBox c4 = (CheckBox)findViewById(R.id.c4);
        CheckBox c5 = (CheckBox)findViewById(R.id.c5);
        CheckBox c6 = (CheckBox)findViewById(R.id.c6);
        CheckBox c7 = (CheckBox)findViewById(R.id.c7);
        CheckBox c8 = (CheckBox)findViewById(R.id.c8);
        c1.setOnClickListener(this);
        c2.setOnClickListener(this);
        c3.setOnClickListener(this);
        c4.setOnClickListener(this);
        c5.setOnClickListener(this);
        c6.setOnClickListener(this);
        c7.setOnClickListener(this);
        c8.setOnClickListener(this);
        // Ready before any click can arrive, since click events are delivered only after onCreate
        // returns.
        selections = new StringBuilder();

        EditText editText = (EditText) findViewById(R.id.edit);
        Button send = (Button) findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast toast = Toast.makeText(FeedbackActivity.this, "ご協力ありがとうございます。", Toast.LENGTH_SHORT);
                toast.show();
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
