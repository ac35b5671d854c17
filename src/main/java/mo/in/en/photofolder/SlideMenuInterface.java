/*
 * Callback for a slide menu, passed the id of the chosen item.
 */
package mo.in.en.photofolder;

public interface SlideMenuInterface {

	interface OnSlideMenuItemClickListener {

		public void onSlideMenuItemClick(int itemId);
	}
}
