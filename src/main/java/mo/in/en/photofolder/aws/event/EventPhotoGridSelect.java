/*
 * Carries an int type plus an optional updated count and folder name, each of which can be changed
 * after construction.
 */
package mo.in.en.photofolder.aws.event;

public class EventPhotoGridSelect {

    /**
     * Starts as an empty string rather than null, so getSelectedFolder returns empty until
     * setSelectedFolder runs.
     */
    String selectedFolder = "";
    int updatedCount = 0;
    int type;

    /**
     * Leaves updatedCount at 0; only the two-argument form takes a count.
     */
    public EventPhotoGridSelect(int type) {
        this.type = type;
    }

    public EventPhotoGridSelect(int type, int count) {
        updatedCount = count;
        this.type = type;
    }

    public String getSelectedFolder() {
        return selectedFolder;
    }

    public int getType() {
        return type;
    }

    public int getUpdatedCount() {
        return updatedCount;
    }

    public void setSelectedFolder(String selectedFolder) {
        this.selectedFolder = selectedFolder;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdatedCount(int updatedCount) {
        this.updatedCount = updatedCount;
    }
}
