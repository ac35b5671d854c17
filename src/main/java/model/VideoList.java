package model;

import java.util.ArrayList;
import java.util.List;

/** The videos a grid shows. */
public class VideoList {

    private final List<VideoItem> items = new ArrayList<VideoItem>();

    public List<VideoItem> getItems() {
        return items;
    }
}
