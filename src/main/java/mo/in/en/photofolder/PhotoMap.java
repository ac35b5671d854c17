/*
 * Plots geotagged photos from the device image store on a clustered map and opens ViewPhotos for a
 * tapped marker or cluster. setUpMap wires a ClusterManager to the map and starts LoadPhotosTask.
 * That task fills photoList off the main thread, reading EXIF coordinates and skipping paths
 * already stored in PhotoDatabase. When it finishes, MapHandler asks Glide for a thumbnail of each
 * photo and adds a cluster item as each bitmap arrives, so markers appear one by one.
 * PhotoClusterRenderer draws a lone photo as a framed thumbnail and a group of two or more as a
 * stack of up to four with a count.
 */
package mo.in.en.photofolder;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import model.PhotoClusterItem;
import model.PhotoItem;
import model.PhotoList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import util.FileUtils;
import util.PhotoDatabase;
import util.StackedDrawable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoMap extends BaseMapActivity implements ClusterManager.OnClusterClickListener<PhotoClusterItem>, ClusterManager.OnClusterInfoWindowClickListener<PhotoClusterItem>, ClusterManager.OnClusterItemClickListener<PhotoClusterItem>, ClusterManager.OnClusterItemInfoWindowClickListener<PhotoClusterItem> {

    /**
     * Created in setUpMap before loading starts, so the handler always finds it when adding items.
     */
    private ClusterManager<PhotoClusterItem> clusterManager;

    /**
     * Filled on the background thread and read on the main thread only after the load task has
     * finished.
     */
    private final PhotoList photoList = new PhotoList();

    @Override
    protected void setUpMap() {

        // Registered as the camera-idle, marker-click and info-window listener, so the manager
        // reclusters after camera moves and routes taps to the callbacks below.
        clusterManager = new ClusterManager<>(this, getMap());
        clusterManager.setRenderer(new PhotoClusterRenderer());
        getMap().setOnCameraIdleListener(clusterManager);
        getMap().setOnMarkerClickListener(clusterManager);
        getMap().setOnInfoWindowClickListener(clusterManager);
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterInfoWindowClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterItemInfoWindowClickListener(this);
        clusterManager.cluster();
        startLoading();
    }

    /**
     * Returns every path stored in PhotoDatabase; photos found here are kept off the map. A null
     * cursor gives an empty list, and the database is closed either way.
     */
    public ArrayList<String> loadExistingPaths() {
        final PhotoDatabase database = new PhotoDatabase(this);
        final ArrayList<String> existingPaths = new ArrayList<>();
        Cursor cursor = database.queryPaths();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("path"));
                existingPaths.add(path);
            }

            cursor.close();
        }

        database.close();
        return existingPaths;
    }

    public void loadGeotaggedPhotos() {
        photoList.clear();
        ArrayList<String> existingPaths = loadExistingPaths();
        // Null projection and sort order request every column in the provider's default order.
        String columns[] = null;

        String sortOrder = null;
        Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, sortOrder);
        // No cursor or no rows leaves photoList empty, which the handler reports with a toast.
        if (cur != null && cur.moveToFirst()) {
            int pathColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
            int dateColumnIndex = cur.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
            int titleColumn = cur.getColumnIndex(MediaStore.Images.Media.TITLE);

            if (!androidx.core.os.BuildCompat.isAtLeastQ()) {
                cur.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE);
            }
            if (!androidx.core.os.BuildCompat.isAtLeastQ()) {
                cur.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE);

            }

            int idColumn = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);

            String id = "";

            String path;

            do {
                id = cur.getString(idColumn);

                path = cur.getString(pathColumn);

                String latString = null;
                String lngString = null;

                // Coordinates come from the file's EXIF tags, not the media store. A file that
                // cannot be read logs the exception and is treated as having no location.
                try {
                    ExifInterface exif = new ExifInterface(path);
                    float latlng[] = new float[2];
                    if (exif.getLatLong(latlng)) {
                        latString = String.valueOf(latlng[0]);
                        lngString = String.valueOf(latlng[1]);

                    }
                } catch (IOException e) {
                    e.printStackTrace();

                }
                // check whether image has valid geolocation

                if (latString != null && lngString != null && !latString.equals("0.0") && !lngString.equals("0.0")) {
                    // A value of exactly "0.0" on either axis counts as missing. So a photo at
                    // latitude 0.0 is skipped whatever its longitude.
                    String title = cur.getString(titleColumn);

                    Log.v("PhotoMap", title + "---" + latString + "----" + lngString);

                    // check if the image has been already added to DB
                    if (path != null && !existingPaths.contains(path)) {

                        // get date from media database
                        String date = cur.getString(dateColumnIndex);

                        // date_added is in seconds, convert to milliseconds
                        Long update = Long.parseLong(date);
                        // For example, 60 seconds becomes 60000 milliseconds before formatting.
                        update *= 1000;

                        // Formatted as year/month/day in the device's default time zone.
                        date = new SimpleDateFormat("yyyy/MM/dd").format(new Date(update));

                        PhotoItem p = new PhotoItem();
                        p.setId(id);
                        p.setPath(path);

                        p.setTitle(title);
                        p.setDate(date);
                        p.setLatitude(latString);
                        p.setLongitude(lngString);

                        photoList.add(p);

                    }

                }

            } while (cur.moveToNext());
        }

        // The cursor is closed whether or not it had rows.
        if (cur != null) {
            cur.close();
        }

    }

    /**
     * Kept so onDestroy can cancel it.
     */
    PhotoMap.LoadPhotosTask loadTask;

    /**
     * Message code 1 is the only one MapHandler acts on.
     */
    public void startLoading() {

        loadTask = new PhotoMap.LoadPhotosTask(1);
        loadTask.execute();

    }

    /**
     * Runs loadGeotaggedPhotos off the main thread, then posts messageWhat to the handler from
     * onPostExecute on the main thread. A cancelled task does not reach onPostExecute, so it sends
     * no message.
     */
    public class LoadPhotosTask extends AsyncTask<Void, Void, Void> {
        public int messageWhat;

        public LoadPhotosTask(int msg) {
            messageWhat = msg;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadGeotaggedPhotos();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            handler.sendEmptyMessage(messageWhat);
        }
    }

    /**
     * Created by the no-argument constructor during activity construction, so messages are handled
     * on the activity's thread.
     */
    private final MapHandler handler = new MapHandler(this);


    private static class MapHandler extends Handler {

        private final WeakReference<PhotoMap> mapRef;

        public MapHandler(PhotoMap map) {
            super();
            // use WeakReference to avoid memory leak
            mapRef = new WeakReference<>(map);
        }

        @Override
        public void handleMessage(Message msg) {
            final PhotoMap map = mapRef.get();
            // The message is dropped when the activity has been collected or destroyed, or when
            // the code is not 1.
            if (map != null && !map.isDestroyed() && msg.what == 1) {
                // loading done
                if (map.photoList.getItems() == null || map.photoList.getItems().size() == 0) {
                    // Nothing was left after filtering, so the user is told no photos were found.
                    Toast.makeText(map, map.getResources().getString(R.string.photo_map_no_found), Toast.LENGTH_LONG).show();
                } else {
                    for (final PhotoItem item : map.photoList.getItems()) {

                        // Each thumbnail is loaded at 300x400 through the activity, so the request
                        // follows this activity's lifecycle and ends with it.
                        RequestBuilder<Bitmap> request = Glide.with(map).asBitmap().load(item.getPath()).override(300, 400);
                        // Each item is added only once its 300x400 bitmap is ready, and cluster()
                        // runs after every addition, so the map reclusters once per loaded photo.
                        request.into(new CustomTarget<Bitmap>() {

                                 @Override
                                 public void onLoadCleared(Drawable placeholder) {


                                 }

                                 @Override
                                 public void onResourceReady(Bitmap loadedImage, Transition<? super Bitmap> anim) {
                                     try {
                                         // The stored coordinate strings are parsed back to
                                         // doubles; if one fails to parse, the exception is
                                         // swallowed and that photo gets no marker.
                                         map.clusterManager.addItem(new PhotoClusterItem(new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude())), item.getDate(), item.getPath(), loadedImage));
                                         map.clusterManager.cluster();

                                     } catch (NumberFormatException e) {
                                     }

                                 }
                             }
                        );

                    }
                }
            }
        }
    }

    /**
     * A single marker opens the viewer on a one-photo list that holds only the path. Returning
     * true marks the tap as handled, so the map skips its default marker behaviour.
     */
    @Override
    public boolean onClusterItemClick(PhotoClusterItem item) {
        PhotoList dataList = new PhotoList();
        PhotoItem i = new PhotoItem();
        i.setPath(item.path);
        dataList.add(i);
        showPhotos(dataList);

        return true;
    }

    @Override
    public void onClusterItemInfoWindowClick(PhotoClusterItem item) {

    }


    /**
     * Hands the list to ViewPhotos through the application object. The viewer starts at index 0,
     * with folerType 1, an empty folder name and a fixed colour.
     */
    public void showPhotos(PhotoList data) {
        ((AFApplication) getApplication()).setPhotoList(data);
        Intent i = new Intent();
        i.putExtra("selected", 0);
        i.putExtra("folerType", 1);
        i.putExtra("folder_name", "");
        i.putExtra("folder_color", "#fff19ca7");
        i.setClass(PhotoMap.this, ViewPhotos.class);
        startActivity(i);
        FileUtils.applyTransition(this);
    }

    /**
     * Opens every photo of the tapped cluster, as paths only, in the order the cluster returns
     * them.
     */
    @Override
    public boolean onClusterClick(Cluster<PhotoClusterItem> cluster) {
        PhotoList dataList = new PhotoList();
        for (PhotoClusterItem item : cluster.getItems()) {
            PhotoItem i = new PhotoItem();
            i.setPath(item.path);

            dataList.add(i);
        }

        showPhotos(dataList);
        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<PhotoClusterItem> cluster) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FileUtils.applyTransition(this);
    }

    /**
     * A running load is cancelled so it posts no finish message; if the task had already finished,
     * the handler's isDestroyed check stops the map work.
     */
    @Override
    public void onDestroy() {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Two icon generators: one built around a reused ImageView for single photos, one around the
     * multi_profile layout for clusters. Each makeIcon call renders the current view into a new
     * bitmap, so the same view serves every marker.
     */
    private class PhotoClusterRenderer extends DefaultClusterRenderer<PhotoClusterItem> {

        private final IconGenerator singleIconGenerator = new IconGenerator(getApplicationContext());
        private final IconGenerator clusterIconGenerator = new IconGenerator(getApplicationContext());

        private final ImageView clusterImage;
        private final ImageView singleImage;

        private final int itemWidth;
        private final int itemHeight;

        public PhotoClusterRenderer() {
            super(getApplicationContext(), PhotoMap.this.getMap(), clusterManager);

            View view = getLayoutInflater().inflate(R.layout.multi_profile, null);
            clusterIconGenerator.setContentView(view);
            clusterImage = (ImageView) view.findViewById(R.id.image);

            singleImage = new ImageView(getApplicationContext());
            singleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Pixel dimensions, truncated to int, set both the single thumbnail size and the
            // bounds of each stacked cluster image.
            itemWidth = (int) getResources().getDimension(R.dimen.custom_profile_image_width);
            itemHeight = (int) getResources().getDimension(R.dimen.custom_profile_image_height);
            singleImage.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
            int padding = (int) getResources().getDimension(R.dimen.custom_profile_padding);
            singleImage.setPadding(padding, padding, padding, padding);

            singleIconGenerator.setContentView(singleImage);
        }

        /**
         * Stacks at most four thumbnails; for example, a cluster of 7 draws 4 bitmaps and the
         * label "7". Every drawable gets the same bounds, and StackedDrawable arranges them.
         */
        @Override
        protected void onBeforeClusterRendered(Cluster<PhotoClusterItem> cluster, MarkerOptions markerOptions) {
            final List<Drawable> profilePhotos = new ArrayList<>(Math.min(4, cluster.getSize()));
            int width = itemWidth;
            int height = itemHeight;
            for (PhotoClusterItem p : cluster.getItems()) {
                if (profilePhotos.size() == 4) break;
                Drawable drawable = new BitmapDrawable(getResources(), p.bitmap);
                drawable.setBounds(0, 0, width, height);
                profilePhotos.add(drawable);
            }

            StackedDrawable stackedDrawable = new StackedDrawable(profilePhotos);
            stackedDrawable.setBounds(0, 0, width, height);
            clusterImage.setImageDrawable(stackedDrawable);
            Bitmap icon = clusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }


        /**
         * A pair is already drawn as a cluster; only a lone item gets a thumbnail marker.
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // more than 1 item to combine multiple items
            return cluster.getSize() > 1;
        }

        /**
         * The shared ImageView takes this item's bitmap and is rendered to an icon; the marker is
         * titled with the item's title field.
         */
        @Override
        protected void onBeforeClusterItemRendered(PhotoClusterItem item, MarkerOptions markerOptions) {
            singleImage.setImageBitmap(item.bitmap);
            Bitmap icon = singleIconGenerator.makeIcon();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(item.title);
        }
    }
}
