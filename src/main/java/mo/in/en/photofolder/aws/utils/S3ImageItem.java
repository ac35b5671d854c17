/*
 * Mutable holder for one image's ids, name, path, size, selection flag, state and S3 transfer
 * observer, read and written through plain getters and setters with no checks or derived values.
 */
package mo.in.en.photofolder.aws.utils;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

public class S3ImageItem {

    String imageId;
    String imageName;
    String imagePath;
    /**
     * Kept apart from imageId, and both stay null until their setters run.
     */
    String imageIdInDynamo;
    /**
     * Starts false, so a new item is unselected until setCheck(true).
     */
    boolean isCheck = false;
    /**
     * getObserver returns null until setObserver has been called.
     */
    TransferObserver observer;
    /**
     * Starts at 0 and changes only through setState.
     */
    int state = 0;

    /**
     * Defaults to 0 when never set, so every unset item shares that same sort key.
     */
    long sortId;

    /**
     * Width and height both start at 0 and change only through their setters.
     */
    int width = 0;
    int height = 0;

    public int getHeight() {
        return height;
    }

    public String getImageId() {
        return imageId;
    }

    public String getImageIdInDynamo() {
        return imageIdInDynamo;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public TransferObserver getObserver() {
        return observer;
    }

    public long getSortId() {
        return sortId;
    }

    public int getState() {
        return state;
    }

    public int getWidth() {
        return width;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setImageIdInDynamo(String imageIdInDynamo) {
        this.imageIdInDynamo = imageIdInDynamo;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setObserver(TransferObserver observer) {
        this.observer = observer;
    }

    public void setSortId(long sortId) {
        this.sortId = sortId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
