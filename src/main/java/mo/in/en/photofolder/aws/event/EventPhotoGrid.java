/*
 * Holds one S3ImageItem and a reload flag: the no-argument constructor sets the flag with no item,
 * and the item constructor clears it.
 */
package mo.in.en.photofolder.aws.event;

import mo.in.en.photofolder.aws.utils.S3ImageItem;

public class EventPhotoGrid {

    /**
     * Stays null after the no-argument constructor until setItem is called.
     */
    private S3ImageItem item;
    private boolean isReloadData;

    public EventPhotoGrid() {
        isReloadData = true;
    }

    public EventPhotoGrid(S3ImageItem item) {
        isReloadData = false;
        this.item = item;
    }

    public S3ImageItem getItem() {
        return item;
    }

    public void setItem(S3ImageItem item) {
        this.item = item;
    }

    public boolean isReloadData() {
        return isReloadData;
    }

    public void setReloadData(boolean reloadData) {
        isReloadData = reloadData;
    }
}
