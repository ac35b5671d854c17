/*
 * Runs a timed, fading slideshow of one folder's photos in an ImageSwitcher. When the intent's
 * class flag is 0, photo rows are loaded from the database for a folder id; otherwise a serialized
 * list of photo maps is taken from the intent. A Timer ticks on its own thread and posts message 1
 * to a Handler, which moves to the next path on the main thread, decodes it and shows it. A
 * settings dialog lets the user pick an interval of 1 to 5 seconds, saves it to default
 * preferences and restarts the timer.
 */
package mo.in.en.photofolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewSwitcher;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class P_Slider extends Activity implements ViewSwitcher.ViewFactory{

	
    /**
     * Keys of each photo map; FOLDER_ID and TABLE_PHOTO also name the database column and table in
     * the query, and MYCLASS is the intent extra key.
     */
    private final String PATH          	= "path",
    					 PHOTO_NAME    	= "photo_name",
	                     COMMENT     	= "comment",
	                     FOLDER_ID   	= "folder_id",
	                     ORDER       	= "myorder",
	                     DATE        	= "date",
	                     ID      		= "id",
	                     TABLE_PHOTO 	= "photo_tb",
	                     MYCLASS   		= "myclass";
	
	    private SharedPreferences sharedPreferences;
		
		private int selectedFolder_id;
		private P_PhotoDataList dataList;
		private int theClass;
		private ImageSwitcher imageSwitcher;
		/**
		 * Slide period in milliseconds, used directly as the Timer period.
		 */
		private int interval;
		/**
		 * Never reset; it is reduced modulo the list size before use, so with 3 photos an index of
		 * 4 shows photo 1.
		 */
		private int currentimageindex=0;
		private List<Map<String,String>> list=new ArrayList<Map<String,String>>();
		
		 @Override
		    public void onCreate(Bundle savedInstanceState)
		    {
		        super.onCreate(savedInstanceState);

		        setContentView(R.layout.p_slider);
		        
		        
		        //Preferences
		        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		      
		        // The same key is written by the settings dialog, so a saved choice is picked up
		        // on the next launch.
		        interval=sharedPreferences.getInt("IMAGE_INTERVAL_SWITCHING_SLIDER", 2000);
		        
		        //Intent
		        
		        theClass=(Integer) getIntent().getExtras().get(MYCLASS);	      	        	        
		        // 0 selects the database path; any other value expects a P_PhotoDataList under
		        // "photoFolder".
		        if(theClass==0)
		        {
		        	selectedFolder_id=(Integer) getIntent().getExtras().get("selectedFolder_id");
		        	getPhotos();
		        }
		        else
		        {
		        	dataList=(P_PhotoDataList) getIntent().getSerializableExtra("photoFolder");
			 	    list=dataList.getDataList();      	
		        }
		         
		      	
		      	//Set up swither
		        imageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher);
		        imageSwitcher.setFactory(this);
		        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
		                android.R.anim.fade_in));
		        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
		                android.R.anim.fade_out));       
		        // Started last because each tick draws into imageSwitcher, which must already have
		        // its factory and animations.
		        setSchdeule();
		    }
		 
		//*************************Timer Stuff***************//
		        private Timer timer;//timer
		        
		        public void setSchdeule()
		        { 
			        // Cancelling first keeps only one timer running when the interval changes;
			        // otherwise the old and new periods would both post ticks.
			        if (timer != null)
			        {
			            timer.cancel();
			            timer = null;
			        }
			     
			        timer = new Timer();
			     
			        int delay = 100;		 
			        // The task runs on the Timer thread, so it only posts a message and leaves
			        // view work to the handler; the first tick comes after 100 ms.
			        timer.scheduleAtFixedRate(new TimerTask()
			        {
			 
			            @Override
			            public void run()
			            {
			                handler.sendMessage(handler.obtainMessage(1));
			            }
			        }, delay, interval);
		        }
		 
		        /**
		         * Created during activity construction on the main thread, so handleMessage runs
		         * there and may touch views.
		         */
		        final Handler handler = new Handler() 
		        {
		            public void handleMessage(Message msg)
		            {
		                switch (msg.what)
		                {
		                    case 1:			
		                    	AnimateandSlideShow();
		                        break;
		                    default:
		                        break;
		                }
		            }

		        };
		 
				@Override
				protected void onDestroy() 
				{
				   super.onDestroy();
				   // Stops further ticks once the activity is gone.
				   if(timer!=null)
				   {timer.cancel();}
				}
				//*********************Google Analytics*******************//
			    @Override
				public void onStart() 
			    {
					super.onStart();	
					EasyTracker.getInstance().activityStart(this);
				}				
				@Override
				public void onStop() 
				{
					super.onStop();	
					EasyTracker.getInstance().activityStop(this);
				}	
		//Setting Staff
				public void goSetting(View v)
				{
					showDialog();
				}
				
				
				public void showDialog()    
				{
					
					final View view = getLayoutInflater().inflate(R.layout.p_setting_slider, null); 
					final RadioGroup radioGroup=(RadioGroup) view.findViewById(R.id.radioGroup);
					
					// Preselects the button matching the current interval.
					radioGroup.check(getCheckId(interval));
				 	
					//Create Dialog
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setView(view);
					
					//Postive manipulate
					alert.setPositiveButton(getString(R.string.setting),	new android.content.DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog,int which) 
						{	
															
							// The checked button's label is mapped back to milliseconds, saved,
							// and the timer rescheduled so the new period takes effect at once.
							RadioButton radioButton=(RadioButton) view.findViewById(radioGroup.getCheckedRadioButtonId());
							int theInterval=getInterval(radioButton.getText().toString());
							interval=theInterval;
							SharedPreferences.Editor editor=sharedPreferences.edit();
							editor.putInt("IMAGE_INTERVAL_SWITCHING_SLIDER",theInterval);
							editor.commit();
							
							dialog.cancel();	
							setSchdeule();
						}
					});
					
					//Negative Manipulte
					alert.setNegativeButton(getString(R.string.cancel),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});

					alert.show();
				}
				/**
				 * Only 1000 to 5000 in steps of 1000 have buttons; any other value falls back to
				 * r1.
				 */
				public int getCheckId(int interval)
				{
					int id=R.id.r1;
					
					if(interval==1000){id=R.id.r1;}
					else if(interval==2000){id=R.id.r2;}else if(interval==3000){id=R.id.r3;}
			        else if(interval==4000){id=R.id.r4;}
			        else if(interval==5000){id=R.id.r5;}
					
					return id;
				}
				/**
				 * Labels are compared against localized strings; an unmatched label yields 1000.
				 */
				public int getInterval(String label)
				{
					int interval=1000;
					
					
					if(label.equals(getString(R.string.s1))){interval=1000;}
					else if(label.equals(getString(R.string.s2))){interval=2000;}
					else if(label.equals(getString(R.string.s3))){interval=3000;}
			        else if(label.equals(getString(R.string.s4))){interval=4000;}
			        else if(label.equals(getString(R.string.s5))){interval=5000;}
					
					return interval;
				}	
		
		//Get Photos
		public void getPhotos()
	    {
	    	// Cleared so a repeated load does not duplicate photos.
	    	list.clear();
	    	P_DBHelper dBHelper =new P_DBHelper(this);
	    	// The int id is concatenated into the where clause, e.g. "folder_id = 7".
	    	String where=FOLDER_ID+" = "+selectedFolder_id;

	    	Cursor cur=dBHelper.getData(TABLE_PHOTO,where);//DatabaseHelper
	    	while (cur.moveToNext()) 
	    	{
	  	      HashMap<String,String> map = new HashMap<String, String>();
	  	      
	  	      // Values are read by column position, so the table's column order must be id, path,
	  	      // name, comment, folder id, order, date.
	  	      map.put(ID, cur.getString(Integer.valueOf(0)));
	  	      map.put(PATH, cur.getString(Integer.valueOf(1)));
	  	      map.put(PHOTO_NAME, cur.getString(Integer.valueOf(2)));
	  	      map.put(COMMENT, cur.getString(Integer.valueOf(3)));
	  	      map.put(FOLDER_ID, cur.getString(Integer.valueOf(4)));
	  	      map.put(ORDER, cur.getString(Integer.valueOf(5)));
	  	      map.put(DATE, cur.getString(Integer.valueOf(6)));
	  	      
	  	      list.add(map);
	    	}
	    	cur.close();
	    	dBHelper.close();    	

	    }
		private void AnimateandSlideShow() 
		{  
			//Nothing to show for an empty folder
			if(list.isEmpty())
			{
				return;
			}
			
			// Wraps around so the slideshow loops endlessly.
			String path=list.get(currentimageindex % list.size()).get(PATH);
			
			Bitmap bitmap=P_Common.decodeLarge(path);
			
			// A failed decode still advances the index, so the next tick tries the following photo
			// while the current one stays on screen.
			if(bitmap==null)
			{
				currentimageindex++;	  
			}
			else
			{	
				imageSwitcher.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
		        
		        currentimageindex++;
		        
			}
		}
		@Override
		public View makeView() 
		{		
	            // Called by the ImageSwitcher for each of its child views; FIT_CENTER scales the
	            // whole photo into the full frame.
	            ImageView imageView = new ImageView(this);
	            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	            imageView.setLayoutParams(new FrameLayout.LayoutParams(
	                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	            return imageView;
	        
			
			
		}
	
	
}
