/*
 * Runs a sliding puzzle on a photo: Glide loads the picture asynchronously, and it is scaled to
 * the screen width and cut into four edge slices around a centre handed to PuzzleView. The static
 * gameState (0 unstarted, 1 playing, 2 paused, 3 timed out, 4 finished) drives togglePlay, the
 * start button and the clock. A daemon Timer runs TickTask every second off the UI thread.
 * TickTask counts only while ticking is true and reports through MessageHandler, which updates
 * views on the main thread. Restarting loads another random gallery photo, resets the board and
 * restarts play after 2 s.
 */
package mo.in.en.photofolder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;

import prefs.AppPrefs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import model.PhotoItem;
import model.PhotoList;

import mo.in.en.photofolder.view.PuzzleView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class PlayPuzzle extends BaseActivity {

	private SharedPreferences prefs;

	// 当前状态
	public static Boolean readyToStart = Boolean.TRUE;
	/**
	 * Static, so both fields outlive this activity instance; onDestroy puts them back to their
	 * initial values (0 and TRUE) for the next one.
	 */
	public static int gameState = 0;
	private ImageView overlayView;

	// 游戏用的图片
	private Bitmap sourceBitmap;

	// 移动的步数和时间
	private LinearLayout timeLayout;
	private TextView stepsText;

	// 步数和秒表计时
	private Timer timer;
	private TickTask tickTask; // timer run
	private MessageHandler handler; // message handler
	LinearLayout endLayout;
	private PuzzleView puzzleView;

	/**
	 * State codes stored in gameState; TickTask sends the same numbers, 1 to 4, as message what
	 * codes to MessageHandler.
	 */
	private final int statePlaying = 1;
	private final int statePaused = 2;
	private final int stateFinished = 4;
	private final int stateTimedOut = 3;

	// 游戏时间用的控件
	private TextView secondsText; // handler TextView
	/**
	 * Written on the UI thread and read by TickTask on the timer thread; seconds are counted only
	 * while this is true.
	 */
	private Boolean ticking = Boolean.FALSE; // timer is ticking ?
	/**
	 * Incremented only by TickTask while playing; resetGame sets it back to 0.
	 */
	private int elapsedSeconds = 0; // ticking seconds

	// 游戏控制
	private ImageButton startButton;
	private ImageButton restartButton;

	// 图片碎片
	private ImageView topImage;
	private ImageView leftImage;
	private ImageView rightImage;
	private ImageView bottomImage;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.puzzle);

		prefs = AppPrefs.get(this);

		final LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);
		setupAdLayout(adLayout);

		prepareContent();

		loadPuzzleImage(Boolean.FALSE);

		timeLayout = (LinearLayout) findViewById(R.id.timeLayout);
		timeLayout.setVisibility(View.VISIBLE);

		overlayView = (ImageView) findViewById(R.id.overView);

		secondsText = (TextView) findViewById(R.id.second_show);
		stepsText = (TextView) findViewById(R.id.steps_show);

		startButton = (ImageButton) findViewById(R.id.start_btn);
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// 按钮事件,与当前状态对应
				togglePlay();
			}
		});

		restartButton = (ImageButton) findViewById(R.id.restart_btn);
		restartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				onRestartBtn(null);
			}
		});

		// 计时器处理类
		timer = new Timer(true);
		tickTask = new TickTask(this);
		// First tick after 1 s, then one every second; Timer(true) runs the timer thread as a
		// daemon.
		timer.schedule(tickTask, 1000, 1000);
		// Created in onCreate, so the Handler binds to the main thread's looper and its
		// handleMessage may touch views. TickTask uses it only once ticking is set, which happens
		// after the start overlay.
		handler = new MessageHandler(this);

		// 结束窗口
		endLayout = (LinearLayout) findViewById(R.id.endViewLL);

		// 程序开始
		startButton.postDelayed(new Runnable() {

			@Override
			public void run() {
				// If the image has not arrived within 2 s, puzzleView is still null and togglePlay
				// does nothing, so play then waits for a button press.
				togglePlay(); // 显示开始画面
			}
		}, 2000);

		initAds();
	}

	// 获取拼图图片,nextFlag为true则为下一张
	public void loadPuzzleImage(final Boolean nextFlag) {

		// Every branch loads asynchronously: on arrival, onResourceReady stores the bitmap in
		// sourceBitmap and builds the board through buildPuzzle, so callers return before the new
		// board exists.
		RequestBuilder<Bitmap> request;

		// 如果是点击重新开始按钮
		if (nextFlag) {
			final PhotoList gallery = ((AFApplication) getApplication()).getPhotoList();
			// With no gallery or no photo nothing loads and the current puzzle stays.
			if (gallery == null || gallery.getItems().isEmpty()) {
				return;
			}
			final List<PhotoItem> photoList = gallery.getItems();
			// get(0) is a random pick.
			Collections.shuffle(photoList);
			request = Glide.with(getApplication()).asBitmap()
					.load(photoList.get(0).getPath());
			request.into(new CustomTarget<Bitmap>() {

				// Nothing is released here; the bitmap stays in sourceBitmap and in the slices cut
				// from it.
				@Override
				public void onLoadCleared(final Drawable placeholder) {
				}

				@Override
				public void onResourceReady(
						final Bitmap resource,
						final Transition<? super Bitmap> transition) {
					sourceBitmap = resource;
					buildPuzzle();
				}

			});
		} else {
			// With no image extra, the last branch falls back to a random gallery photo, as the
			// restart path does.
			String imageUri = null;
			if (getIntent().getExtras() != null) {
				imageUri = (String) getIntent().getExtras().get("image");
			}

			// 读取拼图图片
			if (imageUri != null) {
				request = Glide.with(getApplication()).asBitmap()
						.load((String) getIntent().getExtras().get("image"));
				request.into(new CustomTarget<Bitmap>() {

					@Override
					public void onLoadCleared(final Drawable placeholder) {
					}

					@Override
					public void onResourceReady(
							final Bitmap resource,
							final Transition<? super Bitmap> transition) {
						sourceBitmap = resource;
						buildPuzzle();
					}

				});
			} else {
				// 取得默认的
				final PhotoList gallery = ((AFApplication) getApplication()).getPhotoList();
				if (gallery == null || gallery.getItems().isEmpty()) {
					return;
				}
				final List<PhotoItem> photoList = gallery.getItems();
				Collections.shuffle(photoList);
				request = Glide.with(getApplication()).asBitmap()
						.load(photoList.get(0).getPath());
				request.into(new CustomTarget<Bitmap>() {

					@Override
					public void onLoadCleared(final Drawable placeholder) {
					}

					@Override
					public void onResourceReady(
							final Bitmap resource,
							final Transition<? super Bitmap> transition) {
						sourceBitmap = resource;
						buildPuzzle();
					}

				});
			}
		}
	}

	// 重置游戏状态
	public void resetGame() {

		// The board is reset only once buildPuzzle has run. After onRestartBtn it resets the
		// current board, and the newly loaded image replaces that board when ready.
		gameState = 0;
		elapsedSeconds = 0;
		readyToStart = Boolean.TRUE;
		secondsText.setText("0");
		stepsText.setText("0");
		overlayView.setVisibility(View.GONE);
		startButton.setImageResource(R.drawable.play);

		ticking = Boolean.FALSE;

		// 重置拼图
		// 移动的步数清零
		if (puzzleView == null) {
			return;
		}
		puzzleView.initBoard();
		puzzleView.setStep(0);
		puzzleView.invalidate();
	}

	// 生成拼图各部分的图片
	public void buildPuzzle() {

		final RelativeLayout puzzleLayout = (RelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.puzzleview, null);
		topImage = (ImageView) puzzleLayout.findViewById(R.id.topImage);
		leftImage = (ImageView) puzzleLayout.findViewById(R.id.leftImage);
		puzzleView = (PuzzleView) puzzleLayout.findViewById(R.id.myView);
		rightImage = (ImageView) puzzleLayout.findViewById(R.id.rightImage);
		bottomImage = (ImageView) puzzleLayout.findViewById(R.id.bottomImage);

		topImage.setAlpha(255);
		leftImage.setAlpha(255);
		rightImage.setAlpha(255);
		bottomImage.setAlpha(255);

		// factor scales the picture to exactly the screen width; factorHeight and factorDisplay
		// are the width/height ratios of picture and screen, compared below to choose the slice
		// heights.
		final int pictureWidth = sourceBitmap.getWidth();
		final int pictureHeight = sourceBitmap.getHeight();
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		final int displayWidth = display.getWidth();
		final int displayHeight = display.getHeight();
		final float factor = displayWidth / (float) pictureWidth;
		final float factorHeight = pictureWidth / (float) pictureHeight;
		final float factorDisplay = displayWidth / (float) displayHeight;
		final Matrix matrix = new Matrix();
		matrix.postScale(factor, factor);

		// All five slices are cut from this filtered, scaled copy, whose width is about
		// displayWidth.
		final Bitmap destBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
				pictureWidth,
				pictureHeight, matrix, true);

		final int topHeight = getResources().getDimensionPixelSize(
				R.dimen.puzzle_margin_60);
		final int leftWidth = getResources().getDimensionPixelSize(
				R.dimen.puzzle_margin_10);
		// leftWidth + centerWidth + rightWidth add up to displayWidth, so the three middle slices
		// span the scaled width.
		final int centerWidth = displayWidth - (leftWidth * 2);
		int centerHeight;
		final int rightWidth = leftWidth;
		int bottomHeight;

		// Taken when the picture's ratio is at most the screen's. Example: a 1080×1920 screen and
		// a 1000×2000 picture give ratios 0.5 ≤ 0.5625 and a 1080×2160 destBitmap. If topHeight
		// were 180, centerHeight = 1920 − 360 = 1560 and bottomHeight = 180, so the slices fill
		// 1920 rows and the last 240 are left out.
		if (factorHeight == factorDisplay || factorHeight < factorDisplay) {
			// 把图片宽度缩小到与屏幕宽度相同
			// 且图片宽高比相同或较小,说明会裁切上下部分
			centerHeight = displayHeight - (topHeight * 2);
			bottomHeight = displayHeight - topHeight - centerHeight;
		} else {
			// 图片宽高比较大,说明会裁切左右部分
			centerHeight = destBitmap.getHeight() - topHeight - rightWidth;
			// Wider picture, e.g. 2000×1000 on the same screen: destBitmap is 1080×540, and with
			// leftWidth 30 centerHeight = 540 − 180 − 30 = 330 and bottomHeight is 30, covering
			// all 540 rows. This branch needs destBitmap taller than topHeight + rightWidth.
			bottomHeight = rightWidth;
		}

		// 切片
		final Bitmap topBitmap = Bitmap.createBitmap(destBitmap, 0, 0,
				destBitmap.getWidth(),
				topHeight);
		// Each slice is a sub-rectangle of destBitmap: a full-width top strip of topHeight rows,
		// then the left, centre and right columns over centerHeight rows, then a full-width bottom
		// strip starting at topHeight + centerHeight.
		final Bitmap leftBitmap = Bitmap.createBitmap(destBitmap, 0, topHeight,
				leftWidth,
				centerHeight);
		final Bitmap centerBitmap = Bitmap.createBitmap(destBitmap, leftWidth,
				topHeight,
				centerWidth, centerHeight);
		final Bitmap rightBitmap = Bitmap.createBitmap(destBitmap,
				leftWidth + centerWidth, topHeight, rightWidth,
				centerHeight);
		final Bitmap bottomBitmap = Bitmap.createBitmap(destBitmap, 0,
				topHeight + centerHeight,
				destBitmap.getWidth(), bottomHeight);

		topImage.setImageBitmap(topBitmap);
		leftImage.setImageBitmap(leftBitmap);
		// Only the centre slice goes to PuzzleView; the four edge slices stay as plain images
		// around it.
		puzzleView.setBitmap(centerBitmap);
		rightImage.setImageBitmap(rightBitmap);
		bottomImage.setImageBitmap(bottomBitmap);

		final RelativeLayout pazzleRL = (RelativeLayout) findViewById(R.id.pazzleRL);
		// Clearing the container first means each new image replaces the previous board instead of
		// stacking over it.
		pazzleRL.removeAllViews();

		// The height is that of the slices: the scaled image's, or the screen's where the image is
		// cut to it.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				topHeight + centerHeight + bottomHeight);

		// 居中
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pazzleRL.addView(puzzleLayout, params);

	}

	// 加载覆盖在拼图上的图片
	public void showOverlay(final int resId) {
		// game1 animates the overlay in; togglePlay's delayed task and resetGame hide it again.
		overlayView.setVisibility(View.VISIBLE);
		overlayView.setBackgroundResource(resId);
		final Animation anim = AnimationUtils.loadAnimation(this, R.anim.game1);
		overlayView.startAnimation(anim);
	}

	// 根据当前状态,分别为点击启动按钮和暂停时的处理
	public void togglePlay() {

		// State 4 (finished) does nothing and state 1 pauses. Any other state (0, 2, 3) starts
		// play after a 2 s overlay. Before buildPuzzle has run there is no board to play.
		if (puzzleView == null) {
			return;
		}
		final int state = gameState;

		// 游戏结束时
		if (state == stateFinished) {
			// 空事件(通过Handler发送)
		} else if (state == statePlaying) {
			// 设置模式为暂停
			startButton.setImageResource(R.drawable.play);

			// 设置状态为暂停
			gameState = statePaused;

			// The play icon and readyToStart TRUE mark the pause; TickTask sees statePaused on its
			// next tick and shows the pause overlay once.
			readyToStart = Boolean.TRUE;
			puzzleView.invalidate();
		} else {

			// 按钮设为暂停图标
			startButton.setImageResource(R.drawable.pause);

			// 即将开始
			topImage.setAlpha(200);
			leftImage.setAlpha(200);
			rightImage.setAlpha(200);
			bottomImage.setAlpha(200);

			// 初始化游戏开始状态
			readyToStart = Boolean.FALSE;
			puzzleView.invalidate(); // 重新加载小图

			// 加载开始画面
			overlayView.setVisibility(View.VISIBLE);
			showOverlay(R.drawable.game_start);

			// 结束后切换视图
			overlayView.postDelayed(new Runnable() {
				// Only after the 2 s start overlay does gameState become playing and the clock
				// start, so the intro is not counted.
				@Override
				public void run() {
					overlayView.setVisibility(View.GONE);
					// 游戏状态改为游戏中
					gameState = statePlaying;

					// 允许开始计时
					ticking = Boolean.TRUE;
				}
			}, 2000);
		}
	}

	// 销毁时停止计时并释放Bitmap
	@Override
	public void onDestroy() {
		super.onDestroy();

		// The static state outlives the activity, so it is reset here for the next instance.
		gameState = 0;
		ticking = Boolean.FALSE;
		readyToStart = Boolean.TRUE;

		if (timer != null) {
			// Timer.cancel ends the timer thread and drops its scheduled tasks, so TickTask stops
			// posting to the handler.
			timer.cancel();
			timer = null;
		}
		if (tickTask != null) {
			tickTask.cancel();
			tickTask = null;
		}

		// The bitmap is Glide's, which may hand it to the next puzzle from its cache, so it is let
		// go, not recycled.
		sourceBitmap = null;
	}

	@Override
	public void onPause() {
		// Clearing ticking stops TickTask counting while the activity is away; gameState is left
		// as it is so onResume can restore the clock.
		super.onPause();

		// 游戏中途若离开窗口,自动暂停计时
		ticking = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 回来后,若状态为游戏中,则回复计时
		if (gameState == statePlaying) {
			// onResume follows every onPause, so the clock resumes on return, and only if play was
			// running.
			ticking = true;
		}
	}

	/**
	 * Order matters: resetGame sets gameState back to 0, so the delayed togglePlay takes its start
	 * branch. The new image loads meanwhile, and buildPuzzle replaces the board when it arrives.
	 */
	public void onRestartBtn(final View v) {

		// 如果点击重新开始
		// 游戏结束的窗口
		endLayout.setVisibility(View.GONE);

		loadPuzzleImage(Boolean.TRUE); // 从相册随机读取下一张图片
		resetGame(); // 重新开始

		// 程序开始
		startButton.postDelayed(new Runnable() {

			@Override
			public void run() {
				togglePlay(); // 显示开始画面
			}
		}, 2000);

	}

	private class TickTask extends TimerTask {

		/**
		 * The outer activity itself, constructed with this; the timer thread reads ticking and
		 * gameState directly and writes elapsedSeconds through this field.
		 */
		private final PlayPuzzle activity;

		public TickTask(final Context context) {
			activity = (PlayPuzzle) context;
		}

		/**
		 * Runs on the timer thread every second, so it changes no views. Each state maps to one
		 * message code, and every state but playing clears ticking, so its overlay or end window
		 * is posted only once.
		 */
		@Override
		public void run() {
			if (ticking) {

				// 正在游戏中
				if (gameState == statePlaying) {

					// 游戏时间累加
					activity.elapsedSeconds += 1;
					final Message msg = new Message();
					msg.what = 1; // 记录秒数 更新TextView的内容
					activity.handler.sendMessage(msg);

					// 点击了暂停按钮
				} else if (gameState == statePaused) {

					final Message msg = new Message();
					msg.what = 2; // 显示暂停画面
					activity.handler.sendMessage(msg);
					ticking = false; // 停止计时等第2次按下开始按钮

					// 超时,秒表停止
				} else if (gameState == stateTimedOut) {

					final Message msg = new Message();
					msg.what = 3; // 显示超时画面
					activity.handler.sendMessage(msg);
					ticking = false; // 停止计时等第2次按下开始按钮

					// 游戏完成
				} else if (gameState == stateFinished) {

					final Message msg = new Message();
					msg.what = 4; // 显示结束窗口
					activity.handler.sendMessage(msg);
					ticking = false;
				}
			}
		}

	}

	public class MessageHandler extends Handler {

		private final PlayPuzzle activity;

		public MessageHandler(final Context context) {
			activity = (PlayPuzzle) context;
		}

		/**
		 * Runs on the main thread's looper. Code 1 refreshes the seconds and PuzzleView's step
		 * count, 2 and 3 show the pause and timeout overlays, and 4 shows the end window and
		 * brings the edge slices back to full opacity.
		 */
		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
				case 1:
					activity.secondsText.setText(String
							.valueOf(activity.elapsedSeconds));
					activity.stepsText.setText(String.valueOf(activity.puzzleView
							.getStep()));
					break;
				case 2:
					showOverlay(R.drawable.game_stop);
					break;
				case 3:
					showOverlay(R.drawable.game_timeout);
					break;
				case 4:
					// 显示结束窗口
					endLayout.setVisibility(View.VISIBLE);
					// 加载动画完成
					final Animation anim = AnimationUtils.loadAnimation(
							PlayPuzzle.this, R.anim.game1);
					endLayout.startAnimation(anim);

					topImage.setAlpha(255);
					leftImage.setAlpha(255);
					rightImage.setAlpha(255);
					bottomImage.setAlpha(255);

					break;
			}
		}
	}
}
