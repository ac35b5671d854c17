/*
 * Decodes a medium-size bitmap for a path through P_Common off the UI thread and stores it in
 * P_ImageCache2. It shows the bitmap only if the view's tag still equals the one captured at
 * construction.
 */
package mo.in.en.photofolder;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public class P_ImageGetTask2 extends AsyncTask<String, Void, Bitmap> {
     private Bitmap bitmap;
     private ImageView imageView;
     private String tag;
     public P_ImageGetTask2(ImageView imageView) {
         this.imageView = imageView;
         this.tag = imageView.getTag().toString();
     }
     protected Bitmap doInBackground(String... params) {
         try {
            bitmap = P_Common.decodeMedium(params[0]);
            P_ImageCache2.setImage(params[0], bitmap);
         }catch (OutOfMemoryError e){
             // Running out of memory yields null, which onPostExecute shows as the not-found
             // picture.
             bitmap = null;
             System.gc();
         } catch (Exception e){
        	 
         }
         return bitmap;
     }
     protected void onPostExecute(Bitmap result) {
         if (tag.equals(imageView.getTag())){
        	 if (result != null) {
        		    imageView.setImageBitmap(result);
        		    
        	 } else {
        		 imageView.setImageResource(R.drawable.nofound);
             }
		 }
     }
 }
