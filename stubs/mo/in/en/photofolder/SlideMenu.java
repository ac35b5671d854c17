// Replacement for the slide-in menu library the old screens carried in this package: a list of the menu resource's items that slides in from the left.
package mo.in.en.photofolder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SlideMenu extends LinearLayout {

	public static class SlideMenuItem {
		public int id;
		public Drawable icon;
		public String label;
	}

	private final List<SlideMenuItem> items = new ArrayList<SlideMenuItem>();
	private ListView listView;
	private ArrayAdapter<SlideMenuItem> adapter;
	private SlideMenuInterface.OnSlideMenuItemClickListener callback;
	private int slideDuration;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
	}

	/** Reads the items (id, icon, title) of menuResource; a tapped item is passed to cb. */
	public void init(Activity act, int menuResource, SlideMenuInterface.OnSlideMenuItemClickListener cb, int slideDuration) {
		this.callback = cb;
		this.slideDuration = slideDuration;
		Menu menu = new PopupMenu(act, this).getMenu();
		act.getMenuInflater().inflate(menuResource, menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem m = menu.getItem(i);
			SlideMenuItem item = new SlideMenuItem();
			item.id = m.getItemId();
			item.icon = m.getIcon();
			item.label = String.valueOf(m.getTitle());
			items.add(item);
		}

		// The menu column takes part of the width; a tap beside it closes the menu.
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hide();
			}
		});
		listView = new ListView(act);
		listView.setBackgroundColor(Color.DKGRAY);
		adapter = new ArrayAdapter<SlideMenuItem>(act, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) convertView;
				if (row == null) {
					row = new TextView(getContext());
					row.setGravity(Gravity.CENTER_VERTICAL);
					row.setPadding(20, 20, 20, 20);
					row.setCompoundDrawablePadding(20);
					row.setTextColor(Color.WHITE);
				}
				SlideMenuItem item = getItem(position);
				row.setText(item.label);
				if (item.icon != null) {
					item.icon.setBounds(0, 0, 64, 64);
				}
				row.setCompoundDrawables(item.icon, null, null, null);
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hide();
				callback.onSlideMenuItemClick(items.get(position).id);
			}
		});
		addView(listView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 2));
		View rest = new View(act);
		rest.setBackgroundColor(0x66000000);
		addView(rest, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public void addMenuItem(SlideMenuItem item) {
		items.add(item);
		adapter.notifyDataSetChanged();
	}

	public void show() {
		setVisibility(View.VISIBLE);
		TranslateAnimation slideIn = new TranslateAnimation(-getResources().getDisplayMetrics().widthPixels, 0, 0, 0);
		slideIn.setDuration(slideDuration);
		startAnimation(slideIn);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
