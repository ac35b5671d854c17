package mo.in.en.photofolder;

import android.app.Application;

import model.PhotoList;

/** Holds the photo list one screen hands to the next (viewer, slide show, games). */
public class AFApplication extends Application {

    private PhotoList photoList;

    public void setPhotoList(PhotoList photoList) {
        this.photoList = photoList;
    }

    public PhotoList getPhotoList() {
        return photoList;
    }
}
