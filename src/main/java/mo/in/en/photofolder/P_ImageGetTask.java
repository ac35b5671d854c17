/*
 * Loads one grid thumbnail off the UI thread and shows it only if the ImageView still displays the
 * same path. The path arrives as the execute argument and also as the view's tag, which the
 * constructor captures. doInBackground fetches a MediaStore mini thumbnail when P_Common finds an
 * id for the path; otherwise it decodes the file through P_Common. Any result is cached in
 * P_ImageCache. onPostExecute then reveals the image, or a not-found picture when loading failed,
 * and hides the progress bar.
 */
package mo.in.en.photofolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class P_ImageGetTask extends AsyncTask<String, Void, Bitmap> {
     private Bitmap bitmap;
     private ImageView imageView;
     private String tag;
     private ProgressBar progress_bar;
     private RelativeLayout imagelayout; 
     private Context context;
     public P_ImageGetTask(ImageView imageView, ProgressBar progressBar, RelativeLayout imageLayout, Context context) {
         this.imageView = imageView;
         // A null tag would throw here, so callers must tag the view first.
         this.tag = imageView.getTag().toString();
         this.progress_bar = progressBar;
         this.imagelayout = imageLayout;
         this.context = context;
     }
     protected Bitmap doInBackground(String... params) {
         String photoId = P_Common.getPhotoIdFromSD(context, params[0]);
         // If parsing the id or decoding fails, or memory runs out, bitmap stays null and the view
         // gets the not-found picture.
         if ((photoId != null) && !(photoId.equals(""))) {
	        	 try {
	                 bitmap = MediaStore.Images.Thumbnails.getThumbnail(
	                 		context.getContentResolver(),
	                         Integer.parseInt(photoId),
	                         MediaStore.Images.Thumbnails.MINI_KIND,null);
	                 P_ImageCache.setImage(params[0], bitmap);
	        	 }catch (OutOfMemoryError e){
	                System.gc();
	             } catch (Exception e){
	            	 
	             }
         } else {//Don't have image data
         	 try {
         		bitmap = P_Common.decodeThumbnail(params[0]);
         		if (bitmap != null) {
         			P_ImageCache.setImage(params[0], bitmap);
         		}
             }catch (OutOfMemoryError e){
                 System.gc();
             } catch (Exception e){
            	 
             }
         }
         return bitmap;
     }
     protected void onPostExecute(Bitmap result) {
         // A recycled view now tagged with another path is left alone, so a slow task cannot
         // overwrite a newer image.
         if (tag.equals(imageView.getTag())){
        	 if (result != null) {
        		    imageView.setImageBitmap(result);
        		    imageView.setVisibility(View.VISIBLE);
    				progress_bar.setVisibility(View.GONE);
    				if (imagelayout != null)
				    imagelayout.setVisibility(View.VISIBLE);
        	 } else {
        		 imageView.setImageResource(R.drawable.nofound);
        		 imageView.setVisibility(View.VISIBLE);
    				progress_bar.setVisibility(View.GONE);
    				if (imagelayout != null)
    					imagelayout.setVisibility(View.VISIBLE);
             }
		 }
     }
     
     @Override
     protected void onCancelled() {
     	super.onCancelled();
     }
 }
