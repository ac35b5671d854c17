/*
 * Shows a list of seven entries built at runtime: populateMenu inflates one row per label, tags
 * each row with its label text and sends taps to onClick, which matches the tag against menuItems
 * by position. The first entry opens a version dialog, the second opens the store page through
 * FileUtils, and the rest start an e-mail or browser intent. Two extra handlers open web pages
 * directly for any view they are attached to.
 */
package mo.in.en.photofolder;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;
import prefs.AppPrefs;
import util.FileUtils;

public class Others extends BaseActivity implements View.OnClickListener {

    /**
     * Labels from string resources; their text doubles as the row tags, so two labels with equal
     * text would both match the lower index in onClick.
     */
    private String[] menuItems;

    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.others);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_item_others);
        toolbar.setTitleTextColor(getResources().getColor(R.color.nabi_text));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button

        preferences = AppPrefs.get(this);

        populateMenu();
    }

    /**
     * Must run after setContentView, since it looks up listLL; a second call would append another
     * set of rows and replace menuItems.
     */
    public void populateMenu() {
        menuItems = new String[7];
        menuItems[0] = getString(R.string.new_ver_info_title);
        menuItems[1] = getString(R.string.comment);
        menuItems[2] = getString(R.string.contect_us);
        menuItems[3] = getString(R.string.apppage);
        menuItems[4] = getString(R.string.facebook);
        menuItems[5] = getString(R.string.twitter);
        menuItems[6] = getString(R.string.terms);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.listLL);
        for (int i = 0; i < menuItems.length; i++) {
            String menuItem = menuItems[i];
            // Inflated without a parent, then added to the list; the tag set next is what onClick
            // reads.
            LinearLayout item = (LinearLayout) View.inflate(this, R.layout.item_list, null);
            item.setTag(menuItem);
            item.setOnClickListener(this);
            linearLayout.addView(item);

            TextView text = (TextView) item.findViewById(R.id.text1);
            text.setText(menuItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the installed version name in the title; if the package lookup fails, the title gets an
     * empty version string. The positive button opens the store page with the same argument as the
     * second row.
     */
    public void showVersionInfo() {
        LayoutInflater inflater = getLayoutInflater();
        View dialog = inflater.inflate(R.layout.new_ver_info, null);

        String versionName = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ((TextView) dialog.findViewById(R.id.new_ver_title)).setText(getString(R.string.new_ver_title, versionName));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialog);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.setPositiveButton(getString(R.string.comment), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                FileUtils.openStorePage(Others.this, 3);
            }
        });

        builder.show();
    }

    @Override
    public void onClick(View v) {
        // Rows that show a dialog or open the store return early; the others leave an intent to
        // start below. A tag matching no label returns without action, and a non-String tag fails
        // the cast.
        Intent intent = null;
        String tag = (String) v.getTag();
        if (tag.equals(menuItems[0])) {
            showVersionInfo();
            return;
        } else if (tag.equals(menuItems[1])) {
            FileUtils.openStorePage(this, 3);
            return;
        } else if (tag.equals(menuItems[2])) {
            // The subject is set both in the mailto query and as EXTRA_SUBJECT.
            String url = "mailto:contact@photos.example?subject=Example Gallery";
            intent = new Intent(Intent.ACTION_SENDTO, Uri
                    .parse(url));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Example Gallery");
        } else if (tag.equals(menuItems[3])) {
            String url = "https://photos.example/";

            intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(url));
        } else if (tag.equals(menuItems[4])) {
            String url = "https://www.facebook.com/ExampleGallery/";
            intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(url));
        } else if (tag.equals(menuItems[5])) {
            String url = "https://x.com/i/lists/123456789";
            intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(url));
        } else if (tag.equals(menuItems[6])) {
            String url = "https://photos.example/terms/";
            intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(url));
        } else {
            return;
        }
        // Needs an installed app that handles the intent. Otherwise the tap does nothing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Opens the page for any view it is attached to; unlike onClick, ActivityNotFoundException is
     * not caught here.
     */
    public void onClickFacebook(View view) {
        String url = "https://www.facebook.com/ExampleGallery/";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse(url));
        startActivity(intent);
    }

    /**
     * Same pattern as onClickFacebook, with its own page URL.
     */
    public void onClickTwitter(View view) {
        String url = "https://twitter.com/ExampleGallery/lists/example-gallery";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse(url));
        startActivity(intent);
    }
}
