package model;

/** One video: a MediaStore file, a video_tb row, or a "YOUTUBE:<id>" link. */
public class VideoItem extends MediaItem {

    private String duration;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
