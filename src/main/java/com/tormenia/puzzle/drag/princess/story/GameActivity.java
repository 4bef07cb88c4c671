/*
 * Runs one drag-and-swap picture puzzle. inflateContent reads the game id, level and image from
 * the launching Intent, sizes the board and hands everything to GameController, then waits for the
 * start button. The controller calls back through the Listener methods to build the tile views,
 * update steps and time, and report pause, resume and win. A drag starts on a tile, follows the
 * finger across the panel and, on release, swaps with the tile whose cell centre is nearest. A win
 * saves the history, flashes the window background through the handler, and then shows an
 * interstitial before the success dialog; the static musicPlayer outlives any single instance.
 */
package com.tormenia.puzzle.drag.princess.story;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.m2factory.effects.Animations;
import com.m2factory.effects.SoundEffect;
import com.m2factory.promo.PromoManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class GameActivity extends BackAndActionActivity implements OnClickListener,
		OnTouchListener, GameController.Listener {

	private final static String TAG = GameActivity.class.getSimpleName();
	static Random random = new Random();
	private long gameId;
	private int mSize;
	private ArrayList<Point> nodeOrigins;
	private ArrayList<Point> nodeCenters;
	private NodeView[] nodeViews;
	AbsoluteLayout gamePanel;
	private GameController gameController;
	private FrameLayout gameWindow;
	private View stepsView;
	private TextView stepsValue;
	private View timeView;
	private TextView timeValue;
	private boolean wasPaused;
	private Bitmap image;
	private String imageName;
	private TextView startButton;
	private ImageView miniPreview;
	private ImageView soundIcon;
	boolean active = false;
	private int level;
	private Drawable windowBackground;
	private int flashCount;
	private boolean solved;
	private AlertDialog successDialog;
	private HistoryData history;
	
	// Music Player object.
	static MediaPlayer musicPlayer;
	MediaPlayer effectPlayer;
	private LinearLayout timeMovesLayout;
	private boolean started;
	NodeView dragged;
	private boolean dirty = false;
	/**
	 * Message 0 redraws the time text and reschedules itself every 100 ms for as long as the
	 * controller stays PLAYING. Message 1 drives the win flash, toggling the background drawable
	 * level every 200 ms.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				timeValue.setText(gameController.getTimeText());
				if (gameController.getState().equals(
						GameController.State.PLAYING)) {
					// tick every 100ms, for smoother seconds view
					handler.sendEmptyMessageDelayed(0, 100);
				}
				break;
			case 1:
				// Levels 0 and 1 become 2, and level 2 becomes 1, so successive messages alternate
				// the two states.
				int targetLevel = windowBackground.getLevel() <= 1 ? 2 : 1;
				windowBackground.setLevel(targetLevel);
				flashCount += 1;
				// onGameWon leaves flashCount at 1 before the first message, and each message
				// raises it by one (2, 3, 4, 5, 6). The fifth message reaches 6, which stops the
				// loop and moves on to the ad and success dialog.
				if (flashCount < 6) {
					handler.sendEmptyMessageDelayed(1, 200);
				} else {
					showAdThenSuccess();
				}
				break;
			}
		}
	};
	/**
	 * This is set on the first call to showAdThenSuccess and is never cleared, so the
	 * ad-then-dialog sequence starts at most once for this activity.
	 */
	private boolean finishing = false;
	private boolean dragging = false;
	private Rect bounds = new Rect();

	@Override
	protected View inflateContent(ViewStub stub) {
		stub.setLayoutResource(R.layout.game_activity);
		View view = stub.inflate();
		AppSettings.getInstance().setContext(this);
		Log.d("height", "heightPt = " + AppSettings.getInstance().getHeightPt());
		timeMovesLayout = (LinearLayout) view.findViewById(R.id.linearLayoutTimeMoves);
		soundIcon = (ImageView) view.findViewById(R.id.image_view_sound);

		timeMovesLayout.setVisibility(View.GONE);
		startButton = (TextView) view.findViewById(R.id.start);
		stepsView = view.findViewById(R.id.steps);
		stepsValue = (TextView) view.findViewById(R.id.steps_value);
		timeView = view.findViewById(R.id.time);
		timeValue = (TextView) view.findViewById(R.id.time_value);
		miniPreview = (ImageView) view.findViewById(R.id.mini_preview);

		LinearLayout gameActivityMain = (LinearLayout) this.findViewById(R.id.linearLayoutGameActivityMain);
		soundIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean opposite = !SoundSettings.isSoundOn(GameActivity.this);
				SoundSettings.setSoundOn(GameActivity.this, opposite);
				updateSound(opposite);
			}
		});

		// Pause playback if already playing, then release the previous game's player.
		if (musicPlayer != null) {
			if (musicPlayer.isPlaying()) {
				musicPlayer.pause();
			}
			musicPlayer.release();
			musicPlayer = null;
		}
		
		updateSoundIcon(SoundSettings.isSoundOn(this));
		SoundSettings.setupLayout(gameActivityMain, this);
		
		AppSettings.getInstance().setContext(this);
		ImageView adView = (ImageView)view.findViewById(R.id.my_banner_ads);
		adView.setOnTouchListener(new HideOnTouchListener(this, adView));

		gameWindow = (FrameLayout) view.findViewById(R.id.game_window);
		windowBackground = gameWindow.getBackground();
		gamePanel = (AbsoluteLayout) gameWindow.findViewById(R.id.game_panel);
		setActionEnabled(false);
		// The controller must exist before setupBoard and loadImage, because both pass values into
		// it. init and prepare run only after the board size and image are set.
		gameController = new GameController(this);

		gameId = getIntent().getLongExtra("extra_game_id", -1);
		// -1 is the default returned when the extra is absent, so a launch without a game id fails
		// here.
		if (gameId == -1) {
			throw new IllegalArgumentException("Game id should be provider!");
		}

		setupBoard(getIntent());
		loadImage(getIntent());

		gameController.init();
		gameController.prepare();

		startButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				GameController.State gameState = gameController.getState();
				// Once the game has begun, the same button toggles between pause and resume. Any
				// other state starts the game: it plays the click, reveals the time/moves row,
				// enables actions, marks started and begins music.
				if (gameState.equals(GameController.State.PLAYING)) {
					gameController.pause();
				} else if (gameState.equals(GameController.State.PAUSE)) {
					gameController.resume();
				} else {
					(new SoundEffect(GameActivity.this, false, SoundEffect.TYPE_CLICK, R.raw.click1))
							.play();
					gameController.start();
					setActionEnabled(true);
					timeMovesLayout.setVisibility(View.VISIBLE);
					Animations.scale(timeMovesLayout, 1.0f, 1.0f, 0, 1.0f, 200, false, null);
					started = true;
					// Play music.
					playMusic(SoundSettings.isSoundOn(GameActivity.this));
				}
			}
		});

		AdManager.getInstance(this).loadInterstitial(this, AdManager.AD_PLACEMENT);
		loadAd();
		
		return view;
	}

	// Applies the sound on/off setting to the icon and the music.
	private void updateSound(boolean newValue) {
		updateSoundIcon(newValue);
		playMusic(newValue);
	}

	private void updateSoundIcon(boolean newValue) {
		if (newValue) {
			soundIcon.setImageResource(R.drawable.sound_on);
		} else {
			soundIcon.setImageResource(R.drawable.sound_off);
		}
	}
	
	@Override
	protected void onPreCreate(Bundle savedInstanceState) {

	}

	private void setupBoard(Intent intent) {
		level = getIntent().getIntExtra("extra_game_level", 0);
		int difficulty = LevelUtils.getGridSize(level);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		
		// The panel is the shorter screen side scaled by the ratio resource over 10. It is then
		// rounded down to a multiple of the grid size so tiles divide it exactly. For example, a
		// side of 1080 with a ratio of 9 gives 972, and a 5-grid gives 972 / 5 * 5 = 970.
		int panelSize = Math.min(width, height) * getResources().getInteger(R.integer.game_panel_ratio) / 10;
		int boardSize = panelSize / difficulty * difficulty;

		gameController.setPanelSize(boardSize, boardSize);
		gameController.setGridSize(difficulty);
	}

	private void loadImage(Intent intent) {
		imageName = intent.getStringExtra("extra_game_image");
		// If decoding runs out of memory, the image comes from ImageCache. If that lookup throws,
		// it is decoded from the fallback path instead.
		if (imageName != null) {
			try {
				image = loadBitmap(SoundSettings.IMAGE_PATH + "/" + imageName + "." + SoundSettings.IMAGE_EXTENSION);
			} catch (java.lang.OutOfMemoryError error) {
				// If decoding runs out of memory, fall back to the cached bitmap.
				try {
					image = ImageCache.images.get(imageName);
				} catch (Exception ex) {
					image = loadBitmap(SoundSettings.FALLBACK_IMAGE_PATH + "/" + imageName + "." + SoundSettings.IMAGE_EXTENSION);
				}
			}
		}
		// This is reached both when the extra is missing and when every load path produced no
		// bitmap.
		if (image == null) {
			throw new IllegalArgumentException("Please at least provide image name!");
		}
		gameController.setImage(image);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppSettings.getInstance().setContext(this);
		// If the game is running, pause it.
		if (gameController.getState().equals(GameController.State.PLAYING)) {
			gameController.pause();
		}

		// Dropping the pending flash messages stops the sequence midway. While solved is still
		// true, onResume then calls showAdThenSuccess directly.
		if (solved) {
			handler.removeMessages(1);
		}
		
		// Stop music.
		playMusic(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.getInstance().setContext(this);
		// solved stays true until showSuccessDialog clears it, so a win interrupted by pausing
		// still reaches the ad/dialog step on return.
		if (solved) {
			showAdThenSuccess();
		}
		
		// Music resumes only if the start button has been pressed at some point.
		if (started) {
			playMusic(SoundSettings.isSoundOn(this));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static player is released and nulled so the next playMusic call creates a fresh one.
		if (musicPlayer != null) {
			musicPlayer.release();
			musicPlayer = null;
		}
		if (effectPlayer != null) {
			effectPlayer.release();
		}
	}

	@Override
	protected boolean hasProgress() {
		GameController.State gameState = gameController.getState();
		// The game counts as having progress only when at least one step was made and the game is
		// PLAYING or PAUSE.
		if ((gameController.getSteps() != 0) && (gameState.equals(GameController.State.PLAYING) || gameState.equals(GameController.State.PAUSE))) {
			return true;
		}

		return false;
	}

	@Override
	protected void pauseGame() {
		super.pauseGame();
		// This remembers whether the user had already paused. resumeGame then only resumes a game
		// that this method paused itself.
		wasPaused = gameController.getState().equals(GameController.State.PAUSE);
		if (!wasPaused) {
			gameController.pauseQuietly();
		}
	}

	@Override
	protected void restartGame() {
		gameController.restart();
	}

	@Override
	protected void resumeGame() {
		super.resumeGame();
		if (gameController.getState().equals(GameController.State.PAUSE) && !wasPaused) {
			gameController.resumeQuietly();
		}
	}

	private Bitmap loadBitmap(String path) {
		return ImageLoader.loadBitmap(this, path);
	}

	@Override
	public void onClick(View view) {
		// Besides logging when the game is not PLAYING, clicks have no effect.
		if (!gameController.getState().equals(GameController.State.PLAYING)) {
			Log.w(TAG, "Click is not allowed when the game is not started.");
			return;
		}
	}

	public void playEffect(int resId) {
		try {
			if(effectPlayer != null){
				effectPlayer.pause();
				effectPlayer.release();
			}
			// Any earlier effect is paused, released and replaced. Every exception is swallowed, so a
			// sound failure never interrupts play.
			effectPlayer = MediaPlayer.create(this, resId);
			effectPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				effectPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			effectPlayer.start();
		} catch (Exception ex) {
			// If sound effect could not be loaded, do nothing.
		}
	}

	/**
	 * The shared player is created lazily with one of four looping tracks. nextInt(4) + 1 yields 1
	 * to 4, and 1 keeps the music_1 default. A false argument only pauses the player and does not
	 * release it.
	 */
	public void playMusic(boolean play) {
		if(musicPlayer == null){
			int num = new Random().nextInt(4) + 1;
			int musicResId = R.raw.music_1;
			
			if (num == 2) {
				musicResId = R.raw.music_2;
			} else if (num == 3) {
				musicResId = R.raw.music_3;
			} else if (num == 4) {
				musicResId = R.raw.music_4;
			}
			musicPlayer = MediaPlayer.create(this, musicResId);
			musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}

		if (!play) {
			if (musicPlayer.isPlaying()) {
				musicPlayer.pause();
			}
		} else {
			// Start is attempted only when the player is not already playing, so repeated calls
			// with true do not restart the track.
			if (!musicPlayer.isPlaying()) {
				musicPlayer.setLooping(true);
				try {
					musicPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				musicPlayer.start();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 3 matches the WaitActivity launched by showAdThenSuccess.
		if (requestCode == 3) {
			// Show the interstitial and then the success dialog once it is closed, or the dialog
			// alone when the interstitial is no longer ready.
			if (AdManager.getInstance(getApplicationContext()).isInterstitialReady()) {
				AdManager.CloseListener closeListener = new AdManager.CloseListener() {
					@Override
					public void onClose() {
						showSuccessDialog();
					}
				};
				AdManager.getInstance(this).showInterstitial(closeListener);
			} else {
				showSuccessDialog();
			}
		}
	}

	/**
	 * The interstitial is reloaded first so a later game has one ready. When an ad is ready,
	 * WaitActivity is shown and onActivityResult continues the flow; otherwise the dialog appears
	 * at once. Exceptions are swallowed, and finishing stays true regardless.
	 */
	private void showAdThenSuccess() {
		if (finishing) {
			return;
		}
		
		finishing = true;

		try {
			// Request the interstitial again.
			AdManager.getInstance(this).loadInterstitial(this, AdManager.AD_PLACEMENT);

			// Once the user finished the game, show the Ad.
			if (AdManager.getInstance(getApplicationContext()).isInterstitialReady()) {
				Intent intent = new Intent(this, WaitActivity.class);
				intent.putExtra("portraitOrientation", true);
				startActivityForResult(intent, 3);
			} else {
				// If we could not play the ad, then just show the success
				// dialog.
				showSuccessDialog();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * This needs history from onGameWon. Clearing solved stops onResume from starting the sequence
	 * again. The dialog is not cancelable, so only its two buttons dismiss it, and both finish the
	 * activity. Any exception, including a null history, silently skips the dialog.
	 */
	private void showSuccessDialog() {
		try {
			playEffect(R.raw.cong);
			solved = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.success_dialog_title);
			View dialogView = getLayoutInflater().inflate(R.layout.success_dialog, null, false);
			((TextView) dialogView.findViewById(R.id.score_value)).setText(String.valueOf(history.getScore()));
			((TextView) dialogView.findViewById(R.id.time_value)).setText(LevelUtils.formatTime(history.getTime()));
			((TextView) dialogView.findViewById(R.id.steps_value)).setText(String.valueOf(history.getSteps()));
			((ImageView) dialogView.findViewById(R.id.success_dialog_star)).setImageLevel(LevelUtils.getStarLevel(history.getScore()));
			builder.setView(dialogView);
			builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            dialog.cancel();
		            GameActivity.this.finish();
		        }
		    });
			
			builder.setNeutralButton(R.string.try_zoo_game, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            PromoManager.getInstance().open(GameActivity.this, MainActivity.promoGame);
		            
		            GameActivity.this.finish();
		        }
		    });

			successDialog = builder.create();
			successDialog.setCancelable(false);
			successDialog.show();
		} catch (Exception ex) {
		}
	}
	
	@Override
    public void onBackPressed() {
        // This finishes directly without calling super, so a back press never goes through the
        // superclass's own handling.
        finish();
    }

	private void disableBoard() {
		setBoardEnabled(false);
	}

	private void enableBoard() {
		setBoardEnabled(true);
	}
	
	/**
	 * Every child is included, the background views as well as the tiles.
	 */
	private void setBoardEnabled(boolean value) {
		int childCount = gamePanel.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = gamePanel.getChildAt(i);
			view.setEnabled(value);
		}
	}

	@Override
	public void setPreview(Bitmap preview) {
		miniPreview.setImageBitmap(preview);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void buildBoard(Node[] nodes, int mSize,
			int tileSize) {
		// For each cell a background view is added first and then the tile at the same spot, so
		// the tile draws above it. nodeCenters and nodeOrigins are indexed by cell number y *
		// mSize + x, which findNodeAt and onTouch rely on. For example, with mSize 3 and tileSize
		// 100, cell (2,1) is number 5, with origin (200,100) and centre (250,150).
		gamePanel.removeAllViews();
		nodeViews = new NodeView[mSize * mSize];
		this.mSize = mSize;
		// The panel gets the touch listener too, so moves and releases over the panel reach
		// onTouch.
		gamePanel.setOnTouchListener(this);
		nodeCenters = new ArrayList<Point>();
		nodeOrigins = new ArrayList<Point>();
		for (int y = 0; y < mSize; y++) {
			boolean evenRow = y % 2 == 0;
			boolean alternate = false;
			for (int x = 0; x < mSize; x++) {
				int num = y * mSize + x;
				nodeViews[num] = new NodeView(GameActivity.this);
				nodeViews[num].setNode(nodes[num]);
				
				nodeViews[num].setOnTouchListener(this);
				View bgView = new View(this);
				bgView.setBackgroundResource(R.drawable.gradient_normal_stroked);
				gamePanel.addView(bgView, new AbsoluteLayout.LayoutParams(tileSize, tileSize, x * tileSize, y * tileSize));
				gamePanel.addView(nodeViews[num],
						new AbsoluteLayout.LayoutParams(tileSize, tileSize, x * tileSize, y * tileSize));
				nodeCenters.add(new Point(x * tileSize + tileSize / 2, y * tileSize + tileSize / 2));
				// Animate every other tile in a checkerboard pattern.
				if (evenRow ^ alternate) {
					Animations.scaleIn(nodeViews[num], 1.0f, 1.0f, 0f, 1.0f, 1500, false, null);
				}
				nodeOrigins.add(new Point(x * tileSize, y * tileSize));
				alternate = !alternate;
			}
		}
		gamePanel.getLayoutParams().width = mSize * tileSize;
		gamePanel.getLayoutParams().height = mSize * tileSize;
		gamePanel.invalidate();
	}

	@Override
	public void updateSteps(int step) {
		// The interstitial is reloaded on every step. The mini preview appears exactly when the
		// count equals 5, not on later steps.
		AdManager.getInstance(this).loadInterstitial(this, AdManager.AD_PLACEMENT);
		stepsValue.setText(String.valueOf(step));

		// Show mini preview after 5 steps.
		if (step == 5) {
			miniPreview.setVisibility(View.VISIBLE);
			 Animations.fade(miniPreview, 0, 1, 700, false, null);
		}
	}

	@Override
	public void refreshBoard() {
		gamePanel.invalidate();
	}
	
	@Override
	public void onGameEnded() {
		timeValue.setText(gameController.getTimeText());
		setBoardEnabled(false);
	}

	@Override
	public void onGameStarted() {
		// This starts the 100 ms timer loop of message 0 and resets the win-flash counter.
		handler.sendEmptyMessage(0);
		
		flashCount = 0;
		startButton.setText(R.string.pause);
		enableBoard();
	}

	@Override
	public void onGamePaused() {
		handler.removeMessages(0);
		startButton.setText(R.string.resume);
		disableBoard();
	}

	@Override
	public void stopTimer() {
		handler.removeMessages(0);
	}
	
	@Override
	public void onGameResumed() {
		handler.sendEmptyMessage(0);
		startButton.setText(R.string.pause);
		enableBoard();
	}

	@Override
	public void tickTimer() {
		handler.sendEmptyMessage(0);
	}
	
	@Override
	public void onGameWon() {
		disableBoard();
		
		// The score comes from level, elapsed time and steps. Saving is posted to the handler, so
		// it runs on a later pass of the main loop after this method returns.
		long finishedAt = System.currentTimeMillis();
		
		// Update time.
		long timeSpent = gameController.getElapsedTime();
		timeValue.setText(LevelUtils.formatTime(timeSpent));

		handler.removeMessages(0);

		// calculate score based on level, step, time
		int step = gameController.getSteps();
		int score = LevelUtils.calculateScore(level, timeSpent, step);
		history = new HistoryData(gameId, finishedAt, timeSpent, step, score);
		handler.post(new Runnable() {
			@Override
			public void run() {
				HistoryStore.save(GameActivity.this, history);
			}
		});
		
		solved = true;
		// The first flash state is set here, and message 1 continues the alternation 200 ms later.
		windowBackground.setLevel(2);
		flashCount += 1;
		handler.sendEmptyMessageDelayed(1, 200);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();

        int action = motionEvent.getAction();
		boolean handled = false;
		// A DOWN on a tile records it and returns false, leaving the event unconsumed. Every other
		// DOWN, and every MOVE, returns true. A MOVE moves the dragged tile only when it arrives
		// for the panel, so x and y there are panel coordinates.
		if (action == MotionEvent.ACTION_DOWN) {
			if (view instanceof NodeView) {
				dragged = (NodeView)view;
				gameController.onPieceGrabbed();
				Log.d("test", "down");
				dragging = true;
			} else {
				handled = true;
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (view instanceof NodeView) {
			} else {
				if (dragging) {
					Log.d("test", "move");
					centerViewAt(dragged, x, y);
					gamePanel.bringChildToFront(dragged);
					dragged.invalidate();
				}
			}
			handled = true;
		} else if (action == MotionEvent.ACTION_UP) {
			if (dragging) {
				Log.d("test", "up");
				// The target is the tile whose cell centre is nearest the release point. The
				// origins of both cells are read before swapping.
				NodeView target = findNodeAt(x, y);
				int oldNum = target.getNode().getPosition();
				int oldX = nodeOrigins.get(oldNum).x;
				int oldY = nodeOrigins.get(oldNum).y;
				target.bringToFront();
				target.getParent().bringChildToFront(target);
				oldNum = dragged.getNode().getPosition();
				int draggedX = nodeOrigins.get(oldNum).x;
				int draggedY = nodeOrigins.get(oldNum).y;
				
				NodeView.swap(dragged, target);
				// The dragged view was moved while following the finger, so it is put back at its
				// own cell's origin.
				setViewPosition(dragged, draggedX, draggedY);
				int offsetX = (int)(dragged.getWidth() / 2.0);
				target.invalidate();
				dragged.invalidate();
        		// The dragged view slides from the target cell's offset back to its cell in 400
        		// ms. For example, a target at (200,0) and dragged at (0,0) animate dx from 200 to
        		// 0. The target slides in 500 ms from the release point, shifted back by half the
        		// tile width on both axes.
        		TranslateAnimation animDragged = new TranslateAnimation(oldX - draggedX, 0, oldY - draggedY, 0);
        		animDragged.setDuration(400);
                animDragged.setFillAfter(true);
                dragged.startAnimation(animDragged);
                
                TranslateAnimation animTarget = new TranslateAnimation(x - offsetX - oldX, 0, y - offsetX - oldY, 0);
                animTarget.setDuration(500);
                animTarget.setFillAfter(true);
                target.startAnimation(animTarget);
			}
			dragging = false;
		} else {
			handled = true;
		}
		
		// Every touch is reported to the controller while the game is PLAYING, whatever the
		// action.
		if (gameController.getState().equals(GameController.State.PLAYING)) {
			gameController.onBoardTouched();
		}
		
		return handled;
	}
	
	/**
	 * Shifting by half the size puts the view's centre, not its corner, under (x, y).
	 */
	private void centerViewAt(View view, int x, int y) {
		int halfWidth = view.getWidth() / 2;
		int halfHeight = view.getHeight() / 2;
		setViewPosition(view, x - halfWidth, y - halfHeight);
	}

	private void setViewPosition(View view, int x, int y) {
		// Positions in an AbsoluteLayout live in the layout params, and setLayoutParams makes the
		// panel lay the view out again.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        lp.x = x;
        lp.y = y;
        view.setLayoutParams(lp);
	}
	
	/**
	 * This is a linear scan for the smallest Euclidean distance to a cell centre, and ties keep
	 * the lower index. The starting distance of 1000000 exceeds any on-screen distance. For
	 * example, with tileSize 100 and mSize 3, a release at (260,140) is about 14.1 from (250,150),
	 * so it selects cell 5.
	 */
	private NodeView findNodeAt(int x, int y) {
		int closestIndex = 0;
		float closestDistance = 1000000;
		int index = 0;
		for (Point center : nodeCenters) {
			float distance = (float)Math.sqrt(Math.pow(x - center.x, 2) + Math.pow(y - center.y, 2));
			if (distance < closestDistance) {
				closestDistance = distance;
				closestIndex = index;
			}
			index += 1;
		}
		return nodeViews[closestIndex];
	}
	
	private void loadAd() {
		try {
			// The banner is shared, so it is first detached from any previous RelativeLayout
			// parent, because a view can have only one parent. Each loop removes only the first
			// AdView it finds. A null banner leaves the holder unchanged, and any exception or
			// out-of-memory error is swallowed.
			AdView adView = AdManager.getInstance(this).getBanner(this);
			if (adView == null) {
				return;
			}
			ViewParent viewParent = adView.getParent();
			if (viewParent != null) {
				RelativeLayout parent = (RelativeLayout)viewParent;
				for (int i = 0; i < parent.getChildCount(); i++) {
					if (parent.getChildAt(i) instanceof AdView) {
						parent.removeViewAt(i);
						break;
					}
				}
			}
			
			RelativeLayout adHolder = (RelativeLayout)this.findViewById(R.id.relativeLayoutAdHolder);
			// Remove the adView if it was added already.
			for (int i = 0; i < adHolder.getChildCount(); i++) {
				if (adHolder.getChildAt(i) instanceof AdView) {
					adHolder.removeViewAt(i);
					break;
				}
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The banner is pinned to the bottom of the holder.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adHolder.addView(adView, params);
		} catch (Exception e) {
		} catch (java.lang.OutOfMemoryError error) {
			
		}
	}

	@Override
	protected int getIconRes() {
		return R.drawable.ic_launcher;
	}

	@Override
	protected int getRestartMessageRes() {
		return R.string.sure_to_restart;
	}

	@Override
	protected int getRestartTitleRes() {
		return R.string.action_restart;
	}
	
}
