/*
 * Runs a 4×4 memory game built from eight gallery photos, each dealt twice. setupBoard shuffles
 * the photos, deals sixteen card maps into cards, and inflates one touch-listening layout per card
 * whose tag is its index in cards; onRestart rebuilds the board the same way. Every
 * CardTouchListener shares the activity's firstCardId, first-card views, locked flag and
 * matchCount, so taps are handled in pairs: the first tap is stored, and the second locks the
 * board for one second before both photos either stay shown or are covered again. Eight matches
 * show the end layout.
 */
package mo.in.en.photofolder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import base.BaseActivity;

import model.PhotoItem;
import model.PhotoList;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.request.RequestOptions;

public class PlayMemory extends BaseActivity {

	private LinearLayout adLayout;
	LinearLayout endLayout;

	private TableLayout tableLayout;
	/**
	 * Views of the card turned first in the current pair; set on the first tap and cleared to null
	 * when the pair resolves.
	 */
	private ImageView firstImage;
	private ImageView firstFace;
	private ImageView firstAnim;
	/**
	 * Read in onCreate from the application; setupBoard shuffles the list getItems returns each
	 * round and takes its first eight items.
	 */
	private PhotoList gallery;

	// 游戏开始时的图片
	private ImageView startImage;

	// 游戏完成时的图片
	private ImageView endImage;

	// 卡片数据列表
	private final ArrayList<Map<String, String>> cards = new ArrayList<Map<String, String>>();

	// 游戏一开始为0, 翻开第一张图卡片时设为图片ID
	private int firstCardId = 0;

	// 是否锁定卡片
	// 默认是不锁定的
	private Boolean locked = Boolean.FALSE;

	// 匹配成功的卡片对数
	private int matchCount = 0;

	// 卡片背面的图标
	int cardResId;
	/**
	 * setupBoard picks one of these five at random each round as the back pattern drawn under the
	 * card_waku frame.
	 */
	private final int[] cardImages = { 
			R.drawable.card_01, 
			R.drawable.card_02, 
			R.drawable.card_03,
			R.drawable.card_04, 
			R.drawable.card_05
		};

	// 卡片后面的背景
	int backgroundResId;
	private final int[] backgroundImages = { 
			R.drawable.game_bg1, 
			R.drawable.game_bg2, 
			R.drawable.game_bg3,
			R.drawable.game_bg4, 
			R.drawable.game_bg5
		};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_memory);

		adLayout = (LinearLayout) findViewById(R.id.ad_layout);
		setupAdLayout(adLayout);

		prepareContent();

		// Must be set before setupBoard runs, because setupBoard reads its items.
		gallery = ((AFApplication) getApplication()).getPhotoList();

		startImage = (ImageView) findViewById(R.id.startView);
		endImage = (ImageView) findViewById(R.id.endView);

		endLayout = (LinearLayout) findViewById(R.id.endViewLL);

		// 在程序中获取tableLayout
		tableLayout = (TableLayout) findViewById(R.id.tableLayout);
		setupBoard();

		initAds();
	}

	// 重新开始
	public void onRestart(final View v) {
		setupBoard();
	}

	// 加载游戏数据
	private void setupBoard() {

		// 清除TableLayout里所有的子View
		tableLayout.removeAllViews();
		// 初始化卡片数据
		cards.clear();

		// firstCardId 0 means no card is waiting for a partner; card ids run from 1 to 8, so 0
		// never clashes with a real card.
		matchCount = 0;
		firstCardId = 0;

		// 修改背景和卡片背面图标
		final int num = (int) (Math.random() * 5);
		// Math.random() is below 1, so num is 0 to 4 and always a valid index into the
		// five-element arrays.
		cardResId = cardImages[num];

		final int bg = (int) (Math.random() * 5);
		backgroundResId = backgroundImages[bg];

		final ImageView picture = (ImageView) findViewById(R.id.picture);
		picture.setImageResource(backgroundResId);

		// 每张卡片宽为屏幕宽度的1/4, 高宽比为4:3
		final int displayWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 4;
		// Example: a 1080 px wide display gives 270 px cards (integer division), and 270 / 3 × 4 =
		// 360 px tall.
		final int displayHeight = (int) (displayWidth / 3.0f * 4.0f);

		// 打乱图片列表
		final List<PhotoItem> photoList = gallery.getItems();
		// Shuffling first makes the eight photos taken below a random pick; get(j) for j up to 7
		// requires at least eight items.
		Collections.shuffle(photoList);

		// 复制两次8个小图到ArrayList中
		for (int i = 0; i < 2; i++) {
			// Each photo j yields two maps with the same id j+1, so ids 1 to 8 each appear twice;
			// matching compares these ids, not the image paths.
			for (int j = 0; j < 8; j++) {
				final Map<String, String> map = new HashMap<String, String>();
				map.put("id", String.valueOf(j + 1));
				map.put("img1", photoList.get(j).getImageUrl());
				map.put("img2", photoList.get(j).getPath());
				cards.add(map);
			}
		}
		// Shuffling the 16 maps spreads each pair over random cells; map i of cards becomes grid
		// cell i in row-major order.
		Collections.shuffle(cards);

		int index = 0;
		// 嵌套在循环里，就是在4行4列表格里都加入卡片，并为之设置图片
		for (int i = 0; i < 4; i++) {
			// 创建一个TableRow组件
			final TableRow tableRow = new TableRow(this);
			// 将TableRow添加到TableLayout中
			tableLayout.addView(tableRow);

			// 依次将4张卡片添加到TableRow中
			for (int j = 0; j < 4; j++) {

				// 加载TableRow要显示的布局
				final RelativeLayout cardLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.play_memory_item, null);
				// 设置触摸事件
				cardLayout.setOnTouchListener(new CardTouchListener());
				// The tag holds the index into cards; onTouch parses it back to find this card's
				// id.
				cardLayout.setTag(String.valueOf(index));

				// 取得卡片中的ImageView
				final ImageView photoImage = (ImageView) cardLayout.findViewById(R.id.imageView);

				final String url1 = cards.get(index).get("img1");
				final String url2 = cards.get(index).get("img2");
				final RequestOptions options = new RequestOptions()
						.format(com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
						.centerInside()
						.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
				// 图片网址优先
				if (url1 != null && !url1.equals("")) {
					// A non-empty URL is loaded without the options; only the path branch uses
					// RGB_565 decoding, centerInside, resource disk caching and a half-size
					// thumbnail. With both empty, the photo view is left unset.
					final RequestBuilder<Drawable> request = Glide.with(getApplicationContext()).load(url1);
					request.into(photoImage);
				} else if (url2 != null && !url2.equals("")) {
					final RequestBuilder<Drawable> request = Glide.with(getApplicationContext())
							.load(url2)
							.apply(options)
							.thumbnail(0.5f);
					request.into(photoImage);
				}

				// 设置正面图标
				final ImageView faceImage = (ImageView) cardLayout.findViewById(R.id.faceView);
				// faceView covers the photo as the card back; onTouch hides it to reveal the photo
				// beneath.
				faceImage.setImageDrawable(buildCardDrawable());

				// 设置长宽
				tableRow.addView(cardLayout, displayWidth, displayHeight);

				index++;
			}
		}

		// 加载开始动画
		startImage.setVisibility(View.VISIBLE);
		final Animation anim = AnimationUtils.loadAnimation(this, R.anim.game1);
		startImage.startAnimation(anim);
		// Hides the start image 2 s after the game1 animation begins; the delay is a fixed time,
		// not the animation's end.
		startImage.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 动画结束时执行,隐藏图片
				startImage.setVisibility(View.INVISIBLE);
			}
		}, 2000);

		// 结束提示窗口
		endLayout.setVisibility(View.GONE);
	}

	// 生成卡片图标: 背面图案上叠加边框
	public LayerDrawable buildCardDrawable() {

		final Resources r = getResources();
		// Layer order matters: d1 is drawn first and card_waku on top of it, framing the chosen
		// back pattern.
		final Drawable d1 = r.getDrawable(cardResId);
		final Drawable d2 = r.getDrawable(R.drawable.card_waku);

		// 定义组合图层
		final LayerDrawable sprite = new LayerDrawable(new Drawable[] { d1, d2 });

		return sprite;
	}

	// 卡片触摸监听类
	class CardTouchListener implements View.OnTouchListener {
		
		// 动画
		private Animation fadeAnim;
		/**
		 * Each card gets its own listener, so these always refer to that card's views; they are
		 * fields so the delayed Runnable can read them.
		 */
		ImageView cardImage;
		ImageView animView;
		ImageView faceView;

		@Override
		public boolean onTouch(final View v, final MotionEvent event) {

			// 如果locked为真,则该方法将直接返回,相当于未配置该监听器
			if (locked) {
				// While a pair is being shown, locked stays true for 1 s, so every tap in that
				// time is ignored.
				return false;
			}
			
			// 取得正面的图片
			faceView = (ImageView) v.findViewById(R.id.faceView);
			// The face is hidden before any other check, so a repeat tap on the waiting first card
			// keeps it face up and changes nothing else.
			faceView.setVisibility(View.INVISIBLE);

			// 取得背面的图片
			cardImage = (ImageView) v.findViewById(R.id.imageView);
			animView = (ImageView) v.findViewById(R.id.animView);

			// The tag index into cards gives this card's pair id, 1 to 8.
			final int i = Integer.parseInt((String) v.getTag());
			// 当前卡片的ID
			final int cardId = Integer.parseInt(cards.get(i).get("id"));

			if (cardImage.getVisibility() == View.INVISIBLE) {
				return false;
			}

			// 锁定卡片
			locked = Boolean.TRUE;

			// 如果这是第一张翻起的卡片
			if (firstCardId == 0) {

				// 保存这张卡片的ID和图片对像
				firstCardId = cardId;
				// The first card's views are kept so the second tap can reveal or re-cover both
				// cards together.
				firstImage = cardImage;
				firstFace = faceView;
				firstAnim = animView;

				// 解除卡片锁定
				locked = Boolean.FALSE;

			} else {

				// 如果不是同一张卡片
				if (firstImage != cardImage) {
					
					// 如果两个卡片是对应的
					if (firstCardId == cardId) {
							// For a matched pair, both overlays switch to item2 before being
							// shown; for a mismatch they keep their current image.
							animView.setImageResource(R.drawable.item2);
							firstAnim.setImageResource(R.drawable.item2);
					}

					// 显示动画
					animView.setVisibility(View.VISIBLE);
					firstAnim.setVisibility(View.VISIBLE);

					// 淡出动画
					fadeAnim = AnimationUtils.loadAnimation(PlayMemory.this, R.anim.alpha_out2);
					// One Animation object drives both overlays, so they fade in step.
					animView.setAnimation(fadeAnim);
					firstAnim.setAnimation(fadeAnim);

					animView.postDelayed(new Runnable() {
						// Runs on the UI thread after 1000 ms; cardId is captured from this tap,
						// while firstCardId and the first-card fields are read from the activity,
						// which no other tap can change while locked.
						@Override
						public void run() {

							// 如果两张图片的ID相同
							if (firstCardId == cardId) {

								// 隐藏后去掉Listener, 以后不再响应Touch Event
								((RelativeLayout) cardImage.getParent()).setOnTouchListener(null);
								((RelativeLayout) firstImage.getParent()).setOnTouchListener(null);

								cardImage.setVisibility(View.VISIBLE);
								firstImage.setVisibility(View.VISIBLE);

								// 匹配成功计数
								matchCount++;

								// 匹配成功的数目达到8对时,显示结束画面
								if (matchCount == 8) {
									// matchCount reaches 8 only when all sixteen cards are paired;
									// only setupBoard resets it. Matched cards lost their
									// listeners just above, so they stay face up.
									endLayout.setVisibility(View.VISIBLE);

									final Animation anim = AnimationUtils.loadAnimation(PlayMemory.this, R.anim.game1);
									endImage.startAnimation(anim);
								}

							} else {
								cardImage.setVisibility(View.VISIBLE);
								firstImage.setVisibility(View.VISIBLE);

								// Mismatch: restoring both faces covers the photos again, and
								// their listeners stay active.
								faceView.setVisibility(View.VISIBLE);
								firstFace.setVisibility(View.VISIBLE);
							}

							// 隐藏动画
							firstAnim.setVisibility(View.INVISIBLE);
							animView.setVisibility(View.INVISIBLE);

							// 初始化
							firstCardId = 0;
							// Clearing the pair state lets the next tap start a new pair.
							firstImage = null;
							firstFace = null;
							firstAnim = null;

							// 解除卡片锁定
							locked = Boolean.FALSE;
						}
					}, 1000);

				} else {
					// 解除卡片锁定
					locked = Boolean.FALSE;
				}
			}

			// Returning false leaves the event unconsumed.
			return false;
		}
	}
}
