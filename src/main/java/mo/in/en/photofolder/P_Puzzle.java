/*
 * Plays a sliding puzzle built from a photo whose file path comes in the "image" extra. The photo
 * is stretched to the screen, less 150 px of height, and cut into a centre piece handed to
 * PuzzleView and four frame strips around it. Game state lives in the static PlayPuzzle.gameState
 * and readyToStart, which the buttons, the timer and PuzzleView share. A daemon Timer ticks every
 * second on its own thread, counts seconds while playing and posts messages to TimerHandler, which
 * updates the labels and overlay animations on the UI thread.
 */
package mo.in.en.photofolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

import mo.in.en.photofolder.view.PuzzleView;

public class P_Puzzle extends Activity {
	
	private ImageView topImage;
	private ImageView leftImage;
	private PuzzleView myView;
	private ImageView rightImage;
	private ImageView bottomImage;
	
	private ImageView overView;
	private TextView secondShow;
	private TextView steps_show;
	private Button startBtn;
	private Button restartBtn;
	private LinearLayout timeLayout;
	
	/**
	 * The state is PlayPuzzle.gameState, which PuzzleView reads and sets to 4 when solved (and
	 * PlayPuzzle.readyToStart shows the whole photo); onDestroy and the restart button reset it to 0. The
	 * timer reacts to MSG_PLAY 1, MSG_STOP 2, MSG_TIME_OUT 3 and MSG_SUCCESS 4.
	 */
	private final int MSG_PLAY = 1;
	private final int MSG_STOP = 2;
	private final int MSG_SUCCESS = 4;
	private final int MSG_TIME_OUT = 3;
	/**
	 * Gate for the timer task: set 2 s after a start click and in onRestart while playing, cleared
	 * by pause, destroy, restart and after the task sends a stop, timeout or success message once.
	 */
	private Boolean isCanRun = false;
	
	private Timer timer;
	private MyTimerTask task;
	/**
	 * Elapsed seconds, incremented on the timer thread and shown by TimerHandler.
	 */
	private int second = 0;
	private TimerHandler timerHandler;
	
	private Bitmap photoBit;
	
	/**
	 * ad part
	 */
	private SharedPreferences sp;
	private LinearLayout adLayout;
	/**
	 * 
	 * @param savedInstanceState
	 * onCreate(Bundle savedInstanceState)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.p_puzzle);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
        adLayout = (LinearLayout)findViewById(R.id.ad_layout);
        P_Common.addAdView(this, adLayout, sp);
        try{
        	//get selected photo path 
		     String thePhoto = (String)  this.getIntent().getExtras().get("image");
		     File srcFile = new File(thePhoto);
	         FileInputStream in = new FileInputStream(srcFile);
	         photoBit = BitmapFactory.decodeStream(in);
	         in.close();
	         
	      //declare all ImageView in layout
	         topImage = (ImageView) findViewById(R.id.topImage);
	         leftImage = (ImageView) findViewById(R.id.leftImage);
	         myView = (PuzzleView) findViewById(R.id.myView);
	         rightImage = (ImageView) findViewById(R.id.rightImage);
	         bottomImage = (ImageView) findViewById(R.id.bottomImage);
	         
	         //init all ImageView alpha
	         topImage.setAlpha(255);
	         leftImage.setAlpha(255);
	         rightImage.setAlpha(255);
	         bottomImage.setAlpha(255);
	         
	         int bitHeight = photoBit.getHeight();
	         int bitWidth = photoBit.getWidth();
	         
	         //get display width and height
	       	 WindowManager windowManager =(WindowManager) getSystemService(
  					Context.WINDOW_SERVICE);
	     	 Display display =windowManager.getDefaultDisplay();
	     	 int widthDis =display.getWidth();
	     	 // 150 px of screen height are kept out of the image area.
	     	 int heightDis = display.getHeight()-150;
	     	 
	     	//calculate the ratio  of bitmap width and height of display
	     	 float scaleWidth = ((float) widthDis) / bitWidth;
	     	 float scaleHeight = ((float) heightDis) /bitHeight;
	     	 
	     	 Matrix matrix = new Matrix();
	     	 matrix.postScale(scaleWidth, scaleHeight);
	  	      
	     	 Bitmap resizedBitmap = Bitmap.createBitmap(photoBit, 0, 0,
	  	         bitWidth, bitHeight, matrix, true);
	     	 
	     	// Fixed puzzle sizes for displays 480, 720 or 540 px wide; other widths leave a 50 px
	     	// side margin and 200 px less than the scaled height.
	     	int puzzleWith,puzzleHeight;
	     	//display width 480
	     	if(widthDis == 480){
	 			 puzzleWith = 400;
	 			 puzzleHeight = 500;
	 		 }
	     	//display width 720
	     	else if(widthDis == 720){
	 			 puzzleWith = 600;
	 			 puzzleHeight = 800;
	 		 }
	     	//display width 540
	     	else if(widthDis == 540){
	 			 puzzleWith = 460;
	 			 puzzleHeight = 600;
	 		 }
	     	//other size
	     	else{
	     		 puzzleWith = widthDis - 100;
				 puzzleHeight = resizedBitmap.getHeight() - 200;
	     	}
	     	
			// Example at 720 by 1280: heightDis 1130, puzzle 600 by 800, top and bottom strips 165
			// each, side strips 60 wide, with the right strip starting at x = 660. Clamping keeps
			// the centre inside the scaled bitmap.
			if(resizedBitmap.getHeight() - puzzleHeight <0){
				puzzleHeight = resizedBitmap.getHeight();
			}
	     	//calculate the top margin
			int topHeight = (resizedBitmap.getHeight() - puzzleHeight)/2;
			
			//calculate the left margin
			int leftWidth = (widthDis - puzzleWith)/2;
			
			//calculate the bottom margin
			int bitBottomHeight = heightDis - topHeight -puzzleHeight;
			
			//create top image
			Bitmap bitmapTop = Bitmap.createBitmap(resizedBitmap, 0, 0, widthDis, topHeight);
			//create left image
			Bitmap bitmapLeft = Bitmap.createBitmap(resizedBitmap, 0, topHeight, leftWidth, puzzleHeight);
			//create center puzzle image
			Bitmap bitmapView = Bitmap.createBitmap(resizedBitmap, leftWidth, topHeight, puzzleWith, puzzleHeight);
			//create right image
			Bitmap bitmapRight = Bitmap.createBitmap(resizedBitmap, leftWidth+puzzleWith, topHeight, leftWidth, puzzleHeight);
			//create bottom image
			Bitmap bitmapBottom = Bitmap.createBitmap(resizedBitmap, 0, topHeight+puzzleHeight, widthDis, bitBottomHeight);
			
			//set all pictures in each ImageView
			topImage.setImageBitmap(bitmapTop);
			leftImage.setImageBitmap(bitmapLeft);
			myView.setBitmap(bitmapView);
			rightImage.setImageBitmap(bitmapRight);
			bottomImage.setImageBitmap(bitmapBottom);
	         
			
			timeLayout = (LinearLayout) findViewById(R.id.timeLayout);
			timeLayout.setVisibility(View.VISIBLE);
			
			//animation overlay
			overView = (ImageView) findViewById(R.id.overView);
			//elapsed time and step display
			secondShow = (TextView) findViewById(R.id.second_show);
			steps_show = (TextView) findViewById(R.id.steps_show);
			
			startBtn = (Button) findViewById(R.id.start_btn);
			startBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// A solved puzzle ignores the start button until restart resets the state.
					if(PlayPuzzle.gameState == MSG_SUCCESS){
						return;
					}else if(PlayPuzzle.gameState != MSG_PLAY){
						// From any state other than playing, dim the frame, run the start
						// animation and begin play after it.
						topImage.setAlpha(200);
						leftImage.setAlpha(200);
						rightImage.setAlpha(200);
						bottomImage.setAlpha(200);
						PlayPuzzle.readyToStart = false;
						myView.invalidate();
						startBtn.setBackgroundResource(R.drawable.pause);
						overView.setVisibility(View.VISIBLE);
						overView.setBackgroundResource(R.anim.anim_miki_start);
					    AnimationDrawable frameAnimation = (AnimationDrawable) overView.getBackground();
					    frameAnimation.start();
					    // Play begins only after the 2000 ms animation, so the timer counts
					    // nothing during the intro.
					    overView.postDelayed(new Runnable() {
					    	public void run() {
					    		overView.setVisibility(View.INVISIBLE);
						    	PlayPuzzle.gameState = MSG_PLAY;
						    	isCanRun = true;
							}
						}, 2000);
						
					}else{
						// Pausing sets MSG_STOP while isCanRun stays true, so the next tick sends
						// one stop message and then clears the gate.
						startBtn.setBackgroundResource(R.drawable.play);
						PlayPuzzle.gameState = MSG_STOP;
						PlayPuzzle.readyToStart = true;
						myView.invalidate();
						
					}
					
				}
				
				
			});
			
			restartBtn = (Button) findViewById(R.id.restart_btn);
			restartBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Resets the shared state, the counters and the board; the frame stays dimmed
					// until the next solve.
					PlayPuzzle.gameState = 0;
					second = 0;
					PlayPuzzle.readyToStart = true;
					secondShow.setText("0");
					steps_show.setText("0");
					overView.setVisibility(View.INVISIBLE);
					startBtn.setBackgroundResource(R.drawable.play);
					isCanRun = false;
					myView.initBoard();
					myView.setStep(0);
					myView.invalidate();
					
				}
				
				
			});
			//start timer
			timer = new Timer(true);
			// First tick after 1 s, then every 1 s; timerHandler is set just after, and the task
			// only uses it once isCanRun is true.
			task = new MyTimerTask(this);
			timer.schedule(task, 1000, 1000);
			// Created on the UI thread, so handleMessage runs there and may touch views.
			timerHandler = new TimerHandler(this);
        }catch(OutOfMemoryError e){
        	// Shows the error and asks for a garbage collection; the dialog's OK then closes the
        	// activity.
        	showError(getString(R.string.error_memori));
        	System.gc();
        }catch(Exception e){
        	showError(getString(R.string.error_deal));
        }
		
	}
	
	/**
	 * Shows the overlay and starts the given frame animation; only the success case hides it again
	 * in this class.
	 */
	public void showAnim(int anime){
		overView.setVisibility(View.VISIBLE);
		overView.setBackgroundResource(anime);
	    AnimationDrawable frameAnimation = (AnimationDrawable) overView.getBackground();
	    frameAnimation.start();	
	}
	
	/**
	 * overwrite the onDestroy() event
	 */
	protected void onDestroy() {
		super.onDestroy();
		// The PlayPuzzle fields are static and outlive this activity, so they are reset for the
		// next puzzle.
		PlayPuzzle.gameState = 0;//current state
		isCanRun = false;
		
		PlayPuzzle.readyToStart = true;
		// Cancelling stops further ticks that would post to a destroyed activity.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(task != null){
			task.cancel();
			task = null;
		}
		if(photoBit != null && !photoBit.isRecycled()){
			photoBit.recycle();
  		  	photoBit = null;
		}
	}
	
	@Override
   protected void onRestart(){
		super.onRestart();
		// onPause cleared the gate, so counting resumes only if the game was still playing.
		if(PlayPuzzle.gameState == MSG_PLAY){
			isCanRun = true;
		}
		adLayout.removeAllViews();
		P_Common.addAdView(this, adLayout, sp);
	}

	@Override
	protected void onPause() {
	  super.onPause();
	  // Stops the clock while the activity is not in front.
	  isCanRun = false;
	}

	@Override
	  public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance().activityStart(this);
	  }

	@Override
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	  }
	
	/**
	 * MyTimerTask class
	 */
	private class MyTimerTask extends TimerTask{
		private P_Puzzle context;
		public MyTimerTask(Context ctx){
			this.context = (P_Puzzle)ctx;
		}
		@Override
		public void run() {
			// Runs on the timer thread; each state other than playing sends its message once and
			// closes the gate.
			if(isCanRun){
				if(PlayPuzzle.gameState == MSG_PLAY){
					second ++;
					Message msg =new Message();
					msg.what = MSG_PLAY;
					context.timerHandler.sendMessage(msg);
				}else if(PlayPuzzle.gameState == MSG_STOP){
					Message msg =new Message();
					msg.what = MSG_STOP;
					context.timerHandler.sendMessage(msg);
					isCanRun=false;
				}else if(PlayPuzzle.gameState == MSG_TIME_OUT){
					Message msg =new Message();
					msg.what = MSG_TIME_OUT;
					context.timerHandler.sendMessage(msg);
					isCanRun=false;
				}else if(PlayPuzzle.gameState == MSG_SUCCESS){
					Message msg =new Message();
					msg.what = MSG_SUCCESS;
					context.timerHandler.sendMessage(msg);
					isCanRun=false;
				}
			}
			
		}
		
	}
	
	/**
	 * TimerHandler Class
	 *
	 */
	public class TimerHandler extends Handler{
		private P_Puzzle context;
		
		public TimerHandler(Context ctx) {
			this.context = (P_Puzzle)ctx;
		}

		@Override
		public void handleMessage(final Message msg) {
			// msg.what matches the MSG_ constants, which are the gameState values the timer task
			// sends.
			switch(msg.what){
				case MSG_PLAY:
					// Refreshes the seconds and the step count PuzzleView keeps.
					this.context.secondShow.setText(String.valueOf(context.second));
					this.context.steps_show.setText(String.valueOf(context.myView.getStep()));
					break;
				case MSG_STOP:
					showAnim(R.anim.anim_miki_stop);
					break;
				case MSG_TIME_OUT:
					showAnim(R.anim.anim_miki_try);
					break;
				case MSG_SUCCESS:
					showAnim(R.anim.anim_miki_good);
					// The success animation is hidden after 2000 ms and the frame returns to full
					// opacity.
					overView.postDelayed(new Runnable(){
						public void run() {
							overView.setVisibility(View.INVISIBLE);
						}
					}, 2000);
					topImage.setAlpha(255);
					leftImage.setAlpha(255);
					rightImage.setAlpha(255);
					bottomImage.setAlpha(255);
					break;
			}
			
		}
		
	}
	
	/**
     * display error message
     * @param message String
     */
    public void showError(String message){
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);  
	    alert.setTitle("Error");  
	    alert.setMessage(message);
	    // OK also closes the activity, since the puzzle could not be built.
	    alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				P_Puzzle.this.finish();
			}
		});
	    
		alert.show();  
    }

}
