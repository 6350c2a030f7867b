/*
 * Runs a beach dating game on a 240×320 Nokia full-screen canvas. A background thread calls run()
 * about every 100 ms to update the active screen and then repaints, while paint() and keyPressed()
 * branch on the same currentScreen id. Screens change either directly through setState or through
 * setPhase, which parks the canvas on loading screen 4 so loadPhase can load one batch of images
 * per tick before it calls setState for the target. Story text goes from showLines into sceneLines
 * and sceneTypes, is revealed by drawTypewriterText, stepped by advanceText, and passed on by
 * finishMessage according to endFlag. Eight mini-games on screens 60 to 67 reuse the same counters
 * and arrays with a different meaning in each, and progress is kept in two record stores: chapter
 * slots in "beach" and unlock and replay flags in "beach2".
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import java.io.InputStream;
import javax.microedition.media.Manager;
import java.io.DataInputStream;

/**
 * One canvas drives every screen: currentScreen selects what paint draws, what run updates each
 * tick and how keyPressed reacts, so a screen id must stay in step across all three switches.
 *
 * Full-screen Nokia canvas that keeps the beach story state. chapter must be 0, 1 or 2: the
 * per-chapter tables below are indexed by it, so any other value throws
 * ArrayIndexOutOfBoundsException there, while switch-based branches show nothing.
 *
 * Several play modes share these fields, and bubbles and most counters change meaning between them.
 *
 * This full-screen canvas draws the menu, the story scenes and the scrolling beach run, and it
 * reads and writes saved progress.
 */
public class BeachCanvas extends FullCanvas implements Runnable {
	/**
	 * Set once by the constructor; used to end the application and to pass links to the platform.
	 */
	static BeachMIDlet midlet;
	/**
	 * Game-loop thread. startGame creates it with this canvas as the Runnable, so run() drives
	 * every tick.
	 */
	Thread thread;
	//可做水平镜像绘制的图形对象
	DirectGraphics directGraphics;
	Random random;
	/**
	 * Save-slot store. saveGame writes six records per chapter starting at chapter * 6 + 1, and
	 * loadGame and updateSaveHint read them back.
	 */
	SaveStore saveArchive;
	//声音的播放器
	Player player;

	/**
	 * Target length of one loop tick in milliseconds; run() sleeps for whatever is left of it
	 * after the update.
	 */
	final int frameDelay = 100;
	/**
	 * Screen ids. The switches in paint, run and keyPressed use the bare numbers, so renumbering a
	 * constant here has no effect unless those literals change with it.
	 */
	final int screenLogo = 0;
	final int screenSplash = 1;
	final int screenSlides = 2;
	final int screenSoundQuery = 3;
	final int screenLoading = 4;
	final int screenMainMenu = 5;
	final int screenHelp = 6;
	final int screenAbout = 7;
	final int screenBlank = 8;
	final int screenModeSelect = 9;
	final int screenMap = 10;
	final int screenDialog = 11;
	final int screenPauseMenu = 12;
	final int screenItemList = 13;
	final int screenStatus = 14;
	final int screenNotice = 15;
	final int screenStageSelect = 16;
	final int screenPaused = 17;
	final int screenCredits = 18;
	final int screenMiniGameMenu = 50;
	final int screenMiniGame0 = 60;
	final int screenMiniGame1 = 61;
	final int screenMiniGame2 = 62;
	final int screenMiniGame3 = 63;
	final int screenMiniGame4 = 64;
	final int screenMiniGame5 = 65;
	final int screenMiniGame6 = 66;
	final int screenMiniGame7 = 67;
	final int screenExitConfirm = 68;
	final int screenExit = 69;
	final int screenWidth = 240;
	final int screenHeight = 320;
	/**
	 * Width of one full-width CJK glyph in the small system font; all wrapping and box sizes count
	 * characters of this width.
	 */
	final int charWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth('国');
	final int fontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
	/**
	 * Characters per text-box page: two rows of (240 / charWidth - 1) glyphs. For a 12 px glyph
	 * that is 19 per row and 38 per page, and drawTypewriterText moves to the second row after the
	 * 19th.
	 */
	final int charsPerLine = (240 / charWidth - 1) * 2;

	/**
	 * Nokia codes for the navigation and soft keys. Number keys arrive as their character codes,
	 * so 50, 52, 53, 54 and 56 in the switches are keys 2, 4, 5, 6 and 8.
	 */
	static final int keyUp = -1;
	static final int keyDown = -2;
	static final int keyLeft = -3;
	static final int keyRight = -4;
	static final int keyFire = -5;
	static final int keySoftLeft = -6;
	static final int keySoftRight = -7;

	/**
	 * Screen to resume when the pause screen 17 is left; hideNotify stores it before switching.
	 */
	private int pendingScreen;
	private int currentScene;
	private int currentScreen;
	// 循环计时器 (取余使用)
	private int frameCounter;
	/**
	 * Cursor of whichever menu is showing: title entry, profile character, map location 0 to 5,
	 * help page, pause entry or replay chapter.
	 */
	private int menuIndex;
	/**
	 * Saved menuIndex that setState restores on entering screens 10 and 16; pushState and
	 * handleSelect also store the cursor here.
	 */
	private int menuStart;
	/**
	 * 0 or 1 in yes/no boxes, where 0 is the left button. On the title it holds the entry that is
	 * sliding away while the new one slides in.
	 */
	private int buttonIndex;
	/**
	 * Entry count that moveMenuIndex wraps against on menu screens, set through setState's second
	 * argument. Inside the mini-games it is reused as the target score, a countdown or a
	 * difficulty value.
	 */
	private int goalHits;
	/**
	 * Screen that loadPhase is preparing while the loading screen is shown.
	 */
	private int loadStep;
	/**
	 * Free-running counter for looping animations; some painters force it to 0 first to hold one
	 * frame.
	 */
	private int animFrame2;
	/**
	 * Counts down the five-step character slide on the profile screen, holds the marquee position
	 * on screen 11, and works as a blink or flash timer elsewhere.
	 */
	private int blinkCounter;
	/**
	 * Index of the line being shown in sceneLines, and the cursor of sub-menus moved by
	 * moveSubIndex.
	 */
	private int animFrame;
	// 保存有该物品的数量
	private int itemCount;
	/**
	 * Frames left of a menu's slide-in in drawMenuItems. While it is not zero, a confirm key only
	 * cuts the slide short.
	 */
	private int actionTimer;
	// 更新选择
	private int choiceIndex;
	/**
	 * Highest valid choiceIndex, set by resetChoice.
	 */
	private int choiceStep;
	// 更新天数
	private int dayNumber;
	/**
	 * Affection when a mini-game starts; applyWin and applyLose turn it into the gain that the
	 * result line reports.
	 */
	private int displayScore;
	private int jDebounce;
	/**
	 * Activities done today. At 10 the map forces a rest, and resting before 5 is refused while
	 * money lasts.
	 */
	private int dialogCount;
	// 存储金钱
	private int money;
	// 攻略对象
	private int chapter;
	/**
	 * Current location 1 to 6, where 1 is the hotel and 2 the shop; 0 means the overview map.
	 * Location tables are read with episode - 1.
	 */
	private int episode;
	/**
	 * Selects what finishMessage does when the last line ends: 0 back to the map, 1 mini-game
	 * reward, 2 gift result, 3 rest scene, 4 day change, 5 ending sequence, 6 mini-game flow, 7
	 * back into the location menu, 888 ending picture.
	 */
	private int endFlag;
	/**
	 * Stage number of the last enterStage call. triggerLineEvent fires branch events only when it
	 * matches, and finishMessage sets -1 to clear it.
	 */
	private int flashTimer;
	private int bubbleCount;
	private int flagIdx;
	private int bubbleIdx;
	private int randVal;
	/**
	 * Number of choices or lanes in the running game: sunscreens owned, oiling methods, or road
	 * lanes in the beach run.
	 */
	private int animStep2;
	private int bubbleTimer;
	private int animation;
	private int animDirection;
	private int second;
	private int cursorY;
	/**
	 * Affection with the chosen girl; it drives every story branch and is saved as hundreds and
	 * remainder, like money.
	 */
	private int affection;
	private int extraHits;
	private int animStep;
	/**
	 * Per-game phase or timer: the sunscreen game's step (0 pick sunscreen, 1 pick method, 2
	 * play), the target hit in the shooting game, seconds left on the boards, or frames left of
	 * the +10 label in the beach run.
	 */
	private int activeIndex;
	// 好感度初始值
	private int affectionBaseline;
	/**
	 * Horizontal value with a per-screen meaning: slide step of the profile characters (±28),
	 * shooting crosshair x, hit-flash timer in the note games, or the wobble of the beach-run side
	 * markers.
	 */
	private int arrowX;
	private int comboTimer;
	/**
	 * 0 when the item list is the shop, 1 when it is the gift list; set by handleSelect before
	 * screen 13 opens.
	 */
	private int itemListMode;
	// 是否购买
	private int keyIdle = 0;
	private int animTimer;
	/**
	 * Quality of the last note hit, 1 to 3, choosing colour and points of the floating bonus
	 * label.
	 */
	private int hitGrade;
	/**
	 * Screen to return to from the pause menu or the help page.
	 */
	private int comboCount;
	/**
	 * goalHits value restored together with comboCount.
	 */
	private int previousMenuType;
	private int bgOffset;
	private int levelNo;
	/**
	 * Bob offset of the girl and the notes in the note games, cycling -1, 0, 1, 0.
	 */
	private int coinReward;
	/**
	 * Colour of the text being typed, chosen by getTextColor from the line's first characters.
	 */
	private int textColor;
	/**
	 * Which tutorial set buildDialogText builds: 0 first day, 1 after the first mini-game session,
	 * 2 a location just opened.
	 */
	private int delay;
	/**
	 * Location just opened by unlockNextOption, 2 to 5, named on the tutorial page.
	 */
	private int openedLocation;
	/**
	 * Mini-game difficulty 0 to 9: copied from flags[game][4] in the story, raised by wins in
	 * mini-game mode.
	 */
	private int heroY;
	/**
	 * Index of the first tutorial page taken from extraWrappedLines.
	 */
	private int charIndex;
	/**
	 * Blink timer for prompt arrows and the profile screen's side arrows.
	 */
	private int blinkTimer;
	private int chapter1Clear;
	/**
	 * Phase of the running mini-game: -1 hints, 0 intro text, 1 start banner, 2 play, 3 result
	 * banner, 4 result text, 5 countdown, 6 retry menu.
	 */
	private int dialogLine;
	private int frameTick;
	/**
	 * Result of the last loadGame: true only when the slot held this chapter.
	 */
	private boolean saveLoaded = false;
	/**
	 * True while an event is replayed from screen 16; finishMessage then returns to the replay
	 * list and enterStage counts no progress.
	 */
	private boolean eventMode = false;
	/**
	 * Set once the hint page of a mini-game has been seen, so later rounds start at the banner.
	 */
	private boolean dialogOpen = false;
	/**
	 * True in mini-game mode from screen 50: no fees, no story effects, and difficulty rises with
	 * each win.
	 */
	private boolean autoMode = false;
	/**
	 * True while a direction or action key is held; keyReleased clears it.
	 */
	private boolean jumping = false;
	/**
	 * Game-specific flag: hit animation running, first pick during treasure placement, or special
	 * treasure found.
	 */
	private boolean paused = false;
	/**
	 * Outcome of the last round, choosing the win or lose banner image.
	 */
	private boolean alive = false;
	/**
	 * True while a menu or overlay takes the keys: the location menu on the map, the character
	 * choice, or the mini-game overlay.
	 */
	private boolean inDialog = false;
	/**
	 * True while the second-level list (games at a location, or the hotel yes/no box) is open on
	 * the map.
	 */
	private boolean actionInProgress = false;
	/**
	 * True when the second option of the branch choice in loadStage was taken; later lines then
	 * keep their background.
	 */
	private boolean choiceMade = false;
	/**
	 * A one-line map message is waiting for a key; set by the loop's rest check, closed locations
	 * and failed loads.
	 */
	private boolean messagePending = false;
	/**
	 * True while animFrames holds a background animation; its length (2, 4 or 6) decides the
	 * layout in paintScene, drawMap and paintDayChange.
	 */
	private boolean animLoaded = false;
	/**
	 * True while tutorial pages are shown over the map; keys then turn pages.
	 */
	private boolean awaitingChoice = false;
	/**
	 * True when the hotel prompt is for saving, false for loading.
	 */
	private boolean saveChosen = false;
	// 选择
	private boolean confirmMode = false;
	// 存储字符串
	private String message;
	private String[] dialogLines;
	/**
	 * Pages from wrapTextGrid for help and tutorial screens; each page is an array of rows, with
	 * null in unused rows.
	 */
	private String[][] choiceTexts;
	/**
	 * Extra tutorial pages shown after the choiceTexts pages.
	 */
	private String[][] extraWrappedLines;
	private String[] contactLines;
	// 名字
	private String playerName = "？？";
	/**
	 * Question shown in the hotel yes/no box, set by updateSaveHint.
	 */
	private String dialogText;
	/**
	 * One entry per line telling drawItemIcons which portrait and face to draw; -1 means none.
	 */
	private int[] sceneTypes;
	// 标记颜色
	private int flashColor = 0;
	/**
	 * Sprite positions for drawStageAnim, created on first use and dropped with the animation.
	 */
	private int[][] board;
	/**
	 * Reused with a different layout per screen: character slide data on the profile screen, touch
	 * points in the note games, the treasure grid, the beach-run road, and star heights on screen
	 * 66.
	 */
	private int[][] cellFlags;
	private int[][] animFrameCounts;
	/**
	 * Rows of {item id, count} listing the shop, the gift list or the owned sunscreens. The
	 * shooting game only plays while it is null.
	 */
	private byte[][] animData;
	/**
	 * Replay unlock flags, three chapters by seven events; enterStage sets an entry and
	 * saveProgress stores all 21 bytes.
	 */
	private byte[][] cellLayout = {
			{0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0}
		};
	private byte[][] stageFlags;
	/**
	 * Mini-game being played, 0 to 7; loading, hints, fees, rewards and flags are all keyed by it.
	 */
	private byte caseIndex;
	int scrollX;
	int scrollY;
	/**
	 * Mini-game ids offered at the current location, or -2 for a locked slot, built by
	 * initSlotFlags.
	 */
	private byte[] saveData;
	/**
	 * One byte per mini-game, set to 1 once it is played in the story, which unlocks it in the
	 * mini-game menu.
	 */
	private byte[] unlockBytes = new byte[8];
	// 已完成剧情事件标记
	private byte[] eventDone;
	/**
	 * Per-location story stage counter; the checkEvents routines test it so each stage fires once.
	 */
	private byte[] clearedStages;
	/**
	 * Open flag per location, 1 when open; entries 0 and 1 start open and the rest follow
	 * staysClosed.
	 */
	private byte[] openFlags;
	// 玩家物品数量
	private byte[] inventory;
	/**
	 * Shop stock per item; initGrids sets every entry to 99.
	 */
	private byte[] cellValues;
	/**
	 * Music preference; playSoundLoop starts nothing while it is false.
	 */
	boolean soundOn;
	private Image[] cutsceneFrames;
	private Image[] backImages;
	private Image[] sceneImages;
	private Image[] artFrames;
	private Image[] uiImages;
	private Image[] buttonImages;
	// 显示图片数组
	private Image[] itemImages;
	private Image[] bubbleSprites;
	private Image[] gameImages;
	/**
	 * Mini-game images indexed by their file number, sized per game by loadPhase; slots that are
	 * not loaded stay null.
	 */
	private Image[] allImages;
	private Image[] gamesImages;
	/**
	 * Current background animation frames, loaded by loadAnimation.
	 */
	private Image[] animFrames;
	/**
	 * Countdown digits drawn by drawCountdown.
	 */
	private Image[] countdownImages;
	private Image titleImage;
	private Image logoImage;
	private Image backgroundImage;
	private Image frameImage;
	int exitX;
	int exitY;
	int exitFrame;
	Image exitImage;

	/**
	 * Loads the start-up images, then reads or creates the progress store, where record 1 holds
	 * the mini-game unlocks and record 2 the replay flags.
	 */
	public BeachCanvas(BeachMIDlet m) {
		initData();
		random = new Random();
		midlet = m;

		//新建存储空间
		saveArchive = new SaveStore("beach");
		SaveStore progressStore = new SaveStore("beach2");

		//读取
		if (progressStore.getRecordCount() != 0) {
			// The stored record replaces the default eight-byte array.
			unlockBytes = progressStore.readRecord(1);//解锁内容
			// Copies the stored replay flags into cellLayout.
			loadProgress(progressStore);
		} else {
			// First run: the first record is the unlock array; the second is a placeholder that
			// saveProgress then overwrites with the 21 replay bytes.
			progressStore.addRecord(unlockBytes);//解锁内容
			progressStore.addRecord(unlockBytes);//解锁内容
			saveProgress(progressStore);
		}
		progressStore = null;
	}

	// Loads the images that the start-up screens, the text pages and the pause screen draw.
	private void initData() {
		cutsceneFrames = loadImages("logo", 5);
		backImages = loadImages("back", 2);
		bottomImages = loadImages("botton", 4);
		arrowImages = loadImages("arrow", 4);
		counterImages = loadImages("page", 1);
	}

	/**
	 * Draws one frame of the current screen. Several painters also step animation counters, so
	 * each repaint moves those animations on.
	 */
	protected void paint(Graphics g) {
		if (directGraphics == null) {
			directGraphics = DirectUtils.getDirectGraphics(g);
		}

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		switch (currentScreen) {
		// Logo: the clip widens by 10 px per tick, revealing the logo strip from left to right
		// over the first 12 ticks; from tick 14 a second image appears above it.
		case 0:
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 240, 320);

			//逐步展开标志文字
			if (frameCounter < 12) {
				g.setClip((240 - cutsceneFrames[2].getWidth()) / 2, 172, frameCounter * 10, 20);
			} else if (frameCounter > 13) {
				g.drawImage(cutsceneFrames[3], 120, 172, g.BOTTOM | g.HCENTER);
			}
			g.drawImage(cutsceneFrames[2], 120, 172, g.TOP
					| g.HCENTER);
			break;

		case 1:
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(cutsceneFrames[4], 120, 160, g.HCENTER | g.VCENTER);
			break;

		case 2:
			drawSlideFrame(g, cutsceneFrames, frameCounter);
			break;

		case 3:
			// Resetting animFrame2 makes drawBackground toggle it to 1, so this screen always
			// shows the second background tile instead of alternating.
			animFrame2 = 0;
			drawFrame(3, 1, 0, g);

			g.setColor(0xFF00CC);
			g.drawString("您需要音乐么？", 120, 160,
					g.BOTTOM | g.HCENTER);
			break;

		case 4:
			drawBackground(g, 0); //背景

			g.setColor(0xFF00CC);
			g.drawString("装载中……", 120, 160,
					g.BOTTOM | g.HCENTER);
			break;

		case 5:
			drawTitleScreen(g);
			break;

		case 6:
			drawHelpPage(g);
			break;

		case 7:
			drawAboutPage(g);
			break;

		case 9:
			drawProfileScreen(g);
			break;

		case 10:
			drawMap(g);
			break;

		case 11:
			paintScene(g);
			break;

		case 12:
			drawPauseMenu(g);
			break;

		case 13:
			paintShop(g);
			break;

		case 14:
			paintDayChange(g);
			break;

		case 15:
			drawEnding(g);
			break;

		case 16:
			drawEventReplay(g);
			break;

		case 17:
			drawFrame(3, -1, 0, g);

			g.setColor(0xFF00CC);
			g.drawString("游戏暂停", 120, 160,
					g.BOTTOM | g.HCENTER);
			break;
		case 18:
			drawScrollingTitle(g);
			break;

		case 50:
			drawMenu(g);
			break;
		case 60:
			drawPlayScreen(g);
			break;
		case 61:
			drawStageScreen(g);
			break;
		case 62:
			drawStageScreen(g);
			break;
		case 63:
			drawBoardScreen(g);
			break;
		case 64:
			drawLevelScreen(g);
			break;
		case 65:
			paintGame(g);
			break;
		case 66:
			drawRoundScreen(g);
			break;
		case 67:
			drawGame(g);
			break;
		case 68:
			drawExitConfirm(g);
			break;
		case 69:
			drawExitScreen(g);
			break;
		default:
			break;
		}

		// The logo case leaves a clip set, so it is cleared for the next frame.
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Game loop: update the current screen, sleep to fill the tick, then repaint and wait for the
	 * paint to finish.
	 */
	public void run() {
		try {
			while (true) {
				long tickStart = System.currentTimeMillis();
				// The switch uses this snapshot, so a key that changes the screen during the tick
				// does not mix two screens' updates.
				int screen = currentScreen;

				switch (screen) {
				case 0:
					frameCounter++;

					// Logo lasts 20 ticks, splash 10 and slides 30, about two, one and three
					// seconds at 100 ms per tick.
					if (frameCounter == 20) {
						setState(1, 0);
					}

					break;

				case 1:
					frameCounter++;

					if (frameCounter == 10) {
						setState(2, 0);
					}

					break;

				case 2:
					frameCounter++;

					if (frameCounter > 30) {
						setState(3, 0);
						// The cut-scene frames are dropped only after leaving screen 2, the last
						// painter that uses them.
						cutsceneFrames = null;
					}

					break;

				case 4:
					// One loading step per tick; loadPhase ends with setState to the target
					// screen.
					loadPhase(loadStep);
					break;

				case 5:
					// Title counter: 0 to 43 is the intro, 44 to 46 loop the idle menu, and 47 to
					// 50 (set by a cursor key) play the slide before falling back to 44. Example:
					// 47, 48, 49, 50, 51, then 44.
					if (frameCounter == 46) {
						frameCounter = 44;
					} else if (frameCounter > 50) {
						frameCounter = 44;
					} else
						frameCounter++;

					break;

				case 10:

					// Raises the rest message once when ten activities are done, or when money
					// drops below 25 outside the ending; episode 1 sends the player to the hotel
					// when it is closed.
					if (dialogCount != 10 && (money >= 25 || endFlag == 5) ||
						messagePending)
						break;

					messagePending = true;

					if (dialogCount == 10) {
						message = "今天很累了，该休息了。";
					} else if (money < 25) {
						message = "钱包空了，回去睡觉吧。";
					}

					episode = 1;
					break;

				case 18:
					// Scrolls the intro picture until its end plus 10 ticks, where the text box
					// appears.
					if (frameCounter < (backgroundImage.getHeight() - 320) / 2 + 10) {
						frameCounter++;
					}

					break;

				case 60:
					updateShootingGame();
					break;

				case 61:
					updateSunscreenGame();
					break;

				case 62:
					updateRhythmGame();
					break;

				case 63:
					updateTimer();
					break;

				case 64:
					tickRoundTimer();
					break;

				case 65:
					updateBeachRun();
					break;

				case 67:
					updateGame();
					break;

				default:
					break;
				}

				long tickEnd = System.currentTimeMillis();

				/*---游戏图层刷新率---*/
				if (tickEnd - tickStart < frameDelay) {
					Thread.sleep(frameDelay - tickEnd + tickStart);
				}

				repaint();
				serviceRepaints();
			}
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	/**
	 * Clears the sign bit before the remainder, so the result lies in 0 to i - 1 and i must be
	 * positive. Example: nextInt -7 becomes 2147483641, and % 5 gives 1.
	 */
	private int randomInt(int i) {
		return (random.nextInt() & 0x7fffffff) % i;
	}

	/**
	 * Routes each key to the handler of the current screen.
	 */
	public synchronized void keyPressed(int key) {
		switch (currentScreen) {

		case 3:
			// Left soft key answers yes to music, right soft key no; both continue to the title
			// through the loader.
			if (key == keySoftLeft) {
				soundOn = true;
				setPhase(5);
			} else if (key == keySoftRight) {
				soundOn = false;
				setPhase(5);
			}
			break;

		//标题
		case 5:
			// Any key during the intro jumps straight to the idle menu.
			if (frameCounter < 43) {
				frameCounter = 44;
				return;
			}
			switch (key) {
			case keySoftLeft:
			case keyFire:
			case 53:
				if (frameCounter >= 44) {
					// Title entries: 0 story, 1 mini-game menu, 2 event replay, 3 link, 4 music
					// toggle, 5 help, 6 about, 7 exit.
					switch (menuIndex) {
					case 0:
						setPhase(9);
						break;
					case 1:
						// 8 is the entry count of the mini-game menu.
						setState(50, 8);
						break;
					case 2:
						menuStart = 0;
						setPhase(16);
						break;
					case 3:
						openLinkOrExit("http://portal.example/spchannel.do?url=http://games.example/wap/s.do?j=3channel");
						break;
					case 4:
						soundOn = !soundOn;
						if (soundOn) {
							playSoundLoop(currentScene, -1);
						} else {
							stopPlayer();
						}
						break;
					case 5:
						// Help and about return to screen 5 with its eight entries when closed.
						comboCount = 5;
						previousMenuType = 8;
						setPhase(6);
						break;
					case 6:
						comboCount = 5;
						previousMenuType = 8;
						setPhase(7);
						break;
					case 7:
						setState(68, 0);
						break;
					}
				}
				break;
			case keyDown:
			case keyUp:
			case 50:
			case 56:
				// Moves only while no slide is running; 47 starts the slide and buttonIndex keeps
				// the entry that slides out.
				if (frameCounter < 50) {
					frameCounter = 47;
					buttonIndex = menuIndex;
					moveMenuIndex(key);
				}
				break;
			}
			break;
		case 6:
			switch (key) {
			case keySoftRight:
				// Opened from the title, help returns there; opened from the pause menu, it goes
				// back to it with four entries, or five in mini-game mode.
				if (comboCount == 5) {
					setState(comboCount, previousMenuType);
				} else {
					currentScreen = 12;
					if (!autoMode) {
						goalHits = 4;
					} else {
						goalHits = 5;
					}
					menuIndex = 0;
				}

				// Drops the wrapped pages so they are rebuilt on the next visit.
				choiceTexts = null;
				break;

			case keyUp:
			case keyDown:
			case 50:
			case 56:
				moveMenuIndex(key);
				break;
			}
			break;

		case 7:
			switch (key) {
			case keySoftRight:
				setState(comboCount, previousMenuType);
				contactLines = null;
				break;
			}
			break;

		case 9:
			switch (key) {
			case keySoftRight:
				// Right soft key closes the continue/new menu first and leaves the screen only
				// when it is already closed.
				if (!inDialog) {
					setPhase(5);
				} else {
					inDialog = false;
				}
				break;
			case keySoftLeft:
			case keyFire:
			case 53:
				// Confirm works in three stages: open the menu for the current character, skip its
				// slide, then act on the highlighted entry (0 continue, 1 new game).
				if (inDialog == true && actionTimer == 0) {
					if (animFrame == 0) {
						//有存档则读取
						if (saveArchive.getRecordCount() != 0) {
							initGame();
							loadGame();
							if (saveLoaded) {
								awaitingChoice = false;
								setPhase(10);
							} else {
								setPhase(11);
								inDialog = false;
							}
						} else {
							initGame();
							setPhase(11);
							inDialog = false;
						}
					} else {//如果是新游戏
						initGame();
						setPhase(11);
						inDialog = false;
					}
				} else if (inDialog == true && actionTimer != 0) {
					actionTimer = 0; //清空计数器
				} else {
					// Provisional value; initGame remaps menuIndex to the real chapter.
					chapter = menuIndex;
					inDialog = true; //对话开启
					actionTimer = 5;
				}
				break;
			case keyLeft:
			case 52:
			case keyRight:
			case 54:
				// Turning is ignored while the previous slide is still running.
				if (!inDialog && blinkCounter == 0) {//如果不在对话框上
					//画面切换动画计数器清零
					frameCounter = 0;
					// The incoming character is placed 140 px beyond its target, so five steps of
					// 28 px land it there while the others shift by the same amount. Example:
					// entering from the left at -160, it stops at -20.
					if (key == keyLeft || key == 52) { //如果按左则返回上一个
						menuIndex = menuIndex == 0 ? 2 : menuIndex - 1;
						if (menuIndex == 0) {
							cellFlags[2][0] = -160;
						} else if (menuIndex == 1) {
							cellFlags[0][0] = -160;
						} else if (menuIndex == 2) {
							cellFlags[1][0] = -160;
						}
						arrowX = 28;
					} else if (key == keyRight || key == 54) { //如果按右则返回下一个
						menuIndex = menuIndex == 2 ? 0 : menuIndex + 1;
						if (menuIndex == 0) {
							cellFlags[1][0] = 400;
						} else if (menuIndex == 1) {
							cellFlags[2][0] = 400;
						} else if (menuIndex == 2) {
							cellFlags[0][0] = 400;
						}
						arrowX = -28;
					}
					blinkCounter = 5;
				}
				break;
			case keyUp:
			case keyDown:
			case 50:
			case 56:
				if (inDialog)
					moveSubIndex(key);
				break;
			}
			break;
		case 10:
			// Tutorial pages: right soft key closes them and restores the map with six locations;
			// up and down turn pages.
			if (awaitingChoice == true) {
				switch (key) {
				case keySoftRight:
					choiceTexts = null;
					extraWrappedLines = null;
					awaitingChoice = false;
					// -80 restarts the location slogan at x 160.
					frameCounter = -80;
					goalHits = 6;
					menuIndex = 0;
					break;

				case keyUp:
				case keyDown:
				case 50:
				case 56:
					moveMenuIndex(key);
					break;
				}
				return;
			}

			// A pending message is closed by any key. If the player can still act, the map
			// returns; otherwise the hotel loads and either a rest story or the rest scene
			// follows, and the activity count starts over.
			if (messagePending == true) {
				messagePending = false;

				if (dialogCount != 10 && money >= 25) {
					enterMap(0);
				} else {
					// The loop set episode to 1, so this loads the hotel background.
					loadMapImage(episode);

					if (checkStoryTrigger()) {
						inDialog = false;
						setState(11, 0);
						animFrame = 0;
						itemCount = 0;
					} else {
						inDialog = false;
						endFlag = 3;
						setPhase(11);
					}

					dialogCount = 0;
				}
			} else {
				switch (key) {
				case keySoftRight:
					// Right soft key steps back one level: closes a yes/no box, closes the
					// second-level list back to the location menu, or leaves the location.
					if (!confirmMode) {
						if (actionInProgress) {
							actionInProgress = false;
							inDialog = true;
							actionTimer = 5;
							itemCount = 4;
							animFrame = 0;
						} else {
							inDialog = false;
							enterMap(0);
						}
					} else {
						confirmMode = false;
					}
					break;

				case keySoftLeft:
					// Left soft key opens the pause menu only when no menu is open; otherwise it
					// confirms like the fire key.
					if (!inDialog && !actionInProgress) {
						pushState();
					} else {
						handleSelect();
					}
					break;

				case keyFire:
				case 53:
					frameCounter = -80;
					handleSelect();
					break;

				case keyRight:
				case 54:
					if (!confirmMode) {
						if (!inDialog) {
							moveRightInMenu();
						} else {
							moveSubIndex(key);
						}
						frameCounter = -80;
					} else {
						// In a yes/no box left and right only swap the highlighted button.
						buttonIndex = (buttonIndex == 0) ? 1 : 0;
					}
					break;

				case keyLeft:
				case 52:
					if (!confirmMode) {
						if (!inDialog) {
							moveLeftInMenu();
						} else {
							moveSubIndex(key);
						}
						frameCounter = -80;
					} else {
						buttonIndex = (buttonIndex == 0) ? 1 : 0;
					}
					break;

				case keyDown:
				case 56:
					if (!confirmMode) {
						if (!inDialog) {
							moveDownInMenu();
						} else {
							moveSubIndex(key);
						}
						frameCounter = -80;
					}
					break;

				case keyUp:
				case 50:
					if (!confirmMode) {
						if (!inDialog) {
							moveUpInMenu();
						} else {
							moveSubIndex(key);
						}
						frameCounter = -80;
					}
					break;
				}
			}
			break;

		case 11:
			switch (key) {
			case keySoftLeft:
				pushState();
				break;
			case keyFire:
			case 53:
				advanceText();
				break;
			case keyRight:
			case 54:
				// Left and right pick an option for the current line within 0 to choiceStep.
				choiceIndex = (choiceIndex == choiceStep) ? choiceStep : (choiceIndex + 1);
				break;
			case keyLeft:
			case 52:
				choiceIndex = choiceIndex == 0 ? 0 : (choiceIndex - 1);
				break;
			}
			break;

		case 12:
			switch (key) {
			case keySoftLeft:
			case keyFire:
			case 53:
				// Story pause menu: resume, music, help, main menu. The mini-game pause menu adds
				// restart at index 1.
				if (!autoMode) {
					if (menuIndex == 0) {
						// Resume restores the paused screen with its menu size and cursor.
						currentScreen = comboCount;
						goalHits = previousMenuType;
						menuIndex = menuStart;

						if (animLoaded) {
							clearAnimFrames();
						}

						// The overview's background animation was freed on pause, so it is loaded
						// again.
						if (currentScreen == 10) {
							loadAnimation("animation0", 6);
						}
					} else if (menuIndex == 1) {
						soundOn = !soundOn;

						if (soundOn) {
							playSoundLoop(currentScene, -1);
						} else {
							stopPlayer();
						}
					} else if (menuIndex == 2) {
						setPhase(6);
					} else if (menuIndex == 3) {
						setPhase(5);
					}
				} else {
					if (menuIndex == 0) {
						currentScreen = comboCount;
						goalHits = previousMenuType;
						if (animLoaded) {
							clearAnimFrames();
						}
					} else if (menuIndex == 1) {
						// Restart runs setupScreen again for the same game, then returns to it.
						setupScreen();
						currentScreen = comboCount;
						goalHits = previousMenuType;

						if (animLoaded) {
							clearAnimFrames();
						}
					} else if (menuIndex == 2) {
						soundOn = !soundOn;

						if (soundOn) {
							playSoundLoop(currentScene, -1);
						} else {
							stopPlayer();
						}
					} else if (menuIndex == 3) {
						setPhase(6);
					} else if (menuIndex == 4) {
						setPhase(5);
					}
				}
				break;

			case keyUp:
			case keyDown:
			case 50:
			case 56:
				moveMenuIndex(key);
				break;
			}
			break;

		case 13:
			// Any key clears the purchase or refusal message.
			keyIdle = 0;

			switch (key) {
			case keySoftRight:
				if (!confirmMode) {
					setPhase(10);
				} else {
					confirmMode = false;
				}
				break;
			case keySoftLeft:
			case keyFire:
			case 53:
				if (!confirmMode) {
					confirmMode = true;
					// Button 1 is preselected, so confirming at once only closes the prompt;
					// useSelectedItem runs only on button 0.
					buttonIndex = 1;
				} else {
					if (buttonIndex == 0) {
						useSelectedItem();
					}
					confirmMode = false;
				}
				break;

			case keyRight:
			case keyLeft:
			case 52:
			case 54:
				buttonIndex = (buttonIndex == 0) ? 1 : 0;
				break;

			case keyDown:
			case 56:
				if (!confirmMode) {
					// Down moves the selection and scrolls the four-row window so the selection
					// stays inside. Example: 6 items, window at 0, selection from 3 to 4: cursorY
					// becomes 1, and it never exceeds itemCount - 4.
					animFrame = animFrame == itemCount - 1 ? itemCount - 1 : animFrame + 1;
					cursorY = cursorY + 3 >= animFrame ? cursorY : cursorY + 1;
					if (cursorY > itemCount - 4) {
						cursorY = itemCount - 4;
					}
					if (cursorY < 0) {
						cursorY = 0;
					}
					frameCounter = -80;
				}
				break;
			case keyUp:
			case 50:
				if (!confirmMode) {
					// Up scrolls the window when the selection moves above its first row.
					animFrame = animFrame == 0 ? 0 : animFrame - 1;
					cursorY = animFrame >= cursorY ? cursorY : cursorY - 1;
					if (cursorY < 0) {
						cursorY = 0;
					}
					frameCounter = -80;
				}
				break;
			}
			break;

		case 15:
			// Any key on the ending picture goes back to the title.
			setPhase(5);
			break;

		case 16:
			switch (key) {
			case keySoftRight:
				setPhase(5);
				break;

			case keySoftLeft:
			case keyFire:
			case 53:
				// Only events already reached in the story can be replayed.
				if (cellLayout[menuIndex][animFrame] == 1) {
					endFlag = 0;
					chapter = menuIndex;
					menuStart = menuIndex;
					// Replay mode: enterStage counts no progress and finishMessage returns here
					// afterwards.
					eventMode = true;
					enterStage(menuIndex, animFrame + 1);

					setPhase(11);
				}
				break;

			case keyRight:
			case keyLeft:
			case 52:
			case 54:
				moveMenuIndex(key);
				animFrame = 0;
				frameCounter = 0;
				break;

			case keyDown:
			case keyUp:
			case 50:
			case 56:
				// Chapter 2 lists seven events, the others six, matching drawEventReplay.
				itemCount = menuIndex == 2 ? 7 : 6;
				moveSubIndex(key);
				break;
			}
			break;

		case 17:
			switch (key) {
			case keySoftLeft:
			case keyFire:
			case 53:
				// Resumes the paused screen and restarts its music.
				currentScreen = pendingScreen;
				playSoundLoop(currentScene, -1);
				break;
			}
			break;

		case 18:
			// The first key skips the scroll to its end; later keys advance the intro text.
			if (frameCounter < (backgroundImage.getHeight() - 320) / 2 + 10) {
				frameCounter = (backgroundImage.getHeight() - 320) / 2 + 10;
			} else {
				advanceText();
			}
			break;

		case 50:
			switch (key) {
			case keySoftRight:
				if (!inDialog) {
					setPhase(5);
				} else {
					inDialog = false;
				}
				break;
			case keySoftLeft:
			case keyFire:
			case 53:
				caseIndex = (byte) menuIndex; //获取当前菜单序号

				// Only mini-games already played in the story can be chosen here.
				if (unlockBytes[caseIndex] == 1) {
					heroY = 0;
					hitGrade = 0;
					autoMode = true;
					dialogOpen = false;

					// Games 1 and 2 first ask which girl to use; the second confirm takes
					// animFrame as the chapter and sets four oiling methods. Other games start at
					// once on screen 60 + game number.
					if (menuIndex != 1 && menuIndex != 2) {
						itemCount = 0;
						animFrame = 0;
						blinkCounter = 0;
						inDialog = true;
						setPhase(caseIndex + 60); //加60
					} else if (!inDialog) {
						inDialog = true;
						actionTimer = 5;
						itemCount = 3;
						animFrame = 0;
						blinkCounter = 0;
					} else {
						chapter = animFrame;
						animFrame = 0;
						activeIndex = 1;
						animStep2 = 4;
						setPhase(caseIndex + 60);
					}
				}
				break;
			case keyUp:
			case keyDown:
			case 50:
			case 56:
				if (!inDialog) {
					moveMenuIndex(key);
				} else {
					moveSubIndex(key);
				}
				break;
			}
			break;

		case 60:
			// During the overlay phases (hints, banners, text, retry menu) keys go to
			// handleDialogKey; during play they go to the game's own handler.
			if (inDialog) {
				handleDialogKey(key);
			} else {
				queueKey(key);
			}
			break;

		case 61:
			if (inDialog) {
				handleDialogKey(key);
			} else {
				processKeyInput(key);
			}
			break;

		case 62:
			if (inDialog) {
				handleDialogKey(key);
			} else {
				handleDigitKey(key);
			}
			break;

		case 63:
			if (inDialog) {
				handleDialogKey(key);
			} else {
				moveCursorKey(key);
			}
			break;

		case 64:
			if (inDialog) {
				handleDialogKey(key);
			} else {
				handleMoveKey(key);
			}
			break;

		case 65:
			if (inDialog) {
				handleDialogKey(key);
			} else {
				handleKeyWhenReady(key);
			}
			break;

		case 66:
			if (inDialog) {
				handleDialogKey(key);
			} else {
				handleKeyCode(key);
			}
			break;

		case 67:
			if (inDialog) {
				handleDialogKey(key);
			} else {
				handleKey(key);
			}
			break;

		case 68:
			switch (key) {
			case keySoftRight:
				try {
					// The exit picture is loaded only when the player confirms leaving.
					exitImage = Image.createImage("/logo/exit.png");
				} catch (Exception e) {
				}

				setState(69, 0);
				break;
			case keySoftLeft:
				setPhase(5);
				break;
			}
			break;
		case 69:
			switch (key) {
			case keySoftRight:
				// Right soft key quits at once; left opens the link and then quits.
				soundOn = false;
				stopPlayer();
				//退出游戏
				midlet.notifyDestroyed();
				break;
			case keySoftLeft:
				openLinkThenExit("http://portal.example/spchannel.do?url=http://games.example/wap/s.do?j=3channel");
				break;
			}
			break;
		default:
			break;
		}
	}

  /**
   * Counter reused per game: notes left in the note games, hits in the shooting game, melons or
   * treasures to find, rounds played in game 6, and the scroll offset of the ending credits.
   */
  private int bonusPoints;

  /**
   * Column, x position or speed depending on the game: target speed in the shooting game, note
   * speed in the note games, cursor column on the boards, runner x in the beach run.
   */
  private int col;

  /**
   * Signed speed: bob speed of the shooting strip, hammer speed in game 7, runner speed 0 to 20 in
   * the beach run.
   */
  private int bobSpeed;

  private boolean inDiary;


  private String[] sceneLines;

  private int[] itemList;

  /**
   * Per-game table: shooting targets {x, image}, notes {digit, x}, board cells, star offsets on
   * screen 66, or ending particles {x, y, speed, state, set, delay}.
   */
  private int[][] bubbles;

  /**
   * Money when a game starts; changeState replaces it with the difference for the result line.
   */
  int counter;

  private Image[] bottomImages;

  private Image[] girlImages;

  private Image bgImage;


  /**
   * Lock marker drawn over closed locations.
   */
  private Image cachedBackground;

  int offsetX;

  int decayRate;

  int offsetStep;

  // Down, right, 8 and 6 step forward, up, left, 2 and 4 step back, wrapping around.
  private void moveMenuIndex(int keyCode) {
    if (keyCode == keyDown || keyCode == keyRight || keyCode == 54 || keyCode == 56) {
      menuIndex = (menuIndex == goalHits - 1 ? 0 : menuIndex + 1);
    } else if (keyCode == keyUp || keyCode == keyLeft || keyCode == 52 || keyCode == 50) {
      menuIndex = (menuIndex == 0 ? goalHits - 1 : menuIndex - 1);
    }
  }

  private void moveSubIndex(int keyCode) {
    if (keyCode == keyDown || keyCode == keyRight || keyCode == 54 || keyCode == 56) {
      animFrame = (animFrame == itemCount - 1 ? 0 : animFrame + 1);
    } else if (keyCode == keyUp || keyCode == keyLeft || keyCode == 52 || keyCode == 50) {
      animFrame = (animFrame == 0 ? itemCount - 1 : animFrame - 1);
    }
  }

  public void keyReleased(int keyCode) {
    jumping = false;
  }

  private void startGame() {
    thread = new Thread(this);
    thread.start();
    backImages = loadImages("back", 2);
    bottomImages = loadImages("botton", 4);
    setPhase(5);
  }

  private void setPhase(int phase) {
    setState(4, 0);
    loadStep = phase;
  }

  // Loads the resources of a screen one step per call; frameCounter counts the steps.
  private void loadPhase(int screen) {
    frameCounter++;
    switch (screen) {
    case 5:
      if (frameCounter == 1) {
        countdownImages = null;
        artFrames = null;
        artFrames = new Image[29];
        loadImageRange(0, 10, artFrames, "title");
      }
      if (frameCounter == 2) {
        loadImageRange(11, 21, artFrames, "title");
        break;
      }
      if (frameCounter == 3) {
        loadImageRange(22, 25, artFrames, "title");
        break;
      }
      if (frameCounter == 4) {
        loadImageRange(25, 28, artFrames, "title");
        break;
      }
      if (frameCounter == 5) {
        uiImages = loadImages("menu", 11);
        break;
      }
      if (frameCounter == 6) {
        sceneLines = null;
        itemList = null;
        buttonImages = null;
        backgroundImage = null;
        buttonImages = loadImages("face1", 4);
        choiceTexts = null;
        contactLines = null;
        bgImage = null;
        break;
      }
      if (frameCounter == 7) {
        eventMode = false;
        endFlag = 0;
        paused = false;
        autoMode = false;
        inDiary = false;
        bubbleSprites = null;
        bgImage = null;
        currentScene = 3;
        playSoundLoop(currentScene, -1);
        setState(screen, 8);
      }
      break;
    case 6:
      switch (frameCounter) {
      case 1:
        if (artFrames == null) {
          artFrames = new Image[29];
          artFrames[13] = loadImage("title13");
          artFrames[26] = loadImage("title26");
          artFrames[28] = loadImage("title28");
        }
        loadAnimation("animation", 4);
        break;
      case 2: {
        String[] help = {"\u4e00. \u6545\u4e8b\u6982\u8ff0",
            "\u5728\u6c14\u5019\u5b9c\u4eba\u7684\u5047\u65e5\u6c99\u6ee9\u548c\u5fc3\u4eea\u7684\u5973\u5b69\u5ea6\u8fc7\u81ea\u5df1\u7684\u5047\u65e5\uff0c\u4e0e\u5973\u5b69\u4e00\u540c\u6e38\u4e50\u548c\u9001\u5979\u4eec\u559c\u6b22\u7684\u793c\u7269\u53ef\u662f\u4eb2\u8fd1\u5bf9\u65b9\u7684\u91cd\u8981\u624b\u6bb5\uff0c\u591a\u53bb\u5404\u4e2a\u5730\u65b9\u95f2\u901b\u4e5f\u8bb8\u8fd8\u4f1a\u6709\u610f\u60f3\u4e0d\u5230\u7684\u6536\u83b7\u3002",
            "\u53ef\u4f9b\u9009\u62e9\u7684\u4e09\u4e2a\u5973\u5b69\u5b50\u6027\u683c\u5404\u5f02\uff0c\u63a5\u8fd1\u5979\u4eec\u662f\u9700\u8981\u4e0d\u540c\u7684\u65b9\u6cd5\u548c\u624b\u6bb5\u7684\uff0c\u5728\u4e03\u5929\u4e4b\u5185\u8ba9\u7f8e\u5a9a\u503e\u5fc3\u4e8e\u4f60\u662f\u6e38\u620f\u7684\u4e3b\u8981\u76ee\u7684\u3002",
            "\u4e8c. \u6309\u952e\u4ecb\u7ecd",
            "\u5bfc\u822a\u952e\u548c2\uff0c4\uff0c6\uff0c8\u63a7\u5236\u65b9\u5411\uff0c5\u952e\u786e\u5b9a\u548c\u52a0\u5feb\u5bf9\u767d\u3002",
            "\u4e09. \u6e38\u620f\u89c4\u5219",
            "\u5973\u5b69\u7684\u4eb2\u5bc6\u5ea6\u51b3\u5b9a\u4e86\u6e38\u620f\u8fdb\u7a0b\u3002",
            "\u8d60\u9001\u9053\u5177\u548c\u53c2\u4e0e\u5c0f\u6e38\u620f\u90fd\u53ef\u4ee5\u589e\u52a0\u4eb2\u5bc6\u5ea6\uff0c\u4f46\u662f\u6bcf\u5929\u6d3b\u52a8\u7684\u6b21\u6570\u662f\u6709\u9650\u7684\uff0c\u52aa\u529b\u5427\uff01",
            "\u5f53\u6bcf\u5929\u7684\u6d3b\u52a8\u6b21\u6570\u8fbe\u5230\u4e0a\u9650\u540e\u4f1a\u5f3a\u5236\u56de\u5bbe\u9986\u4f11\u606f\u3002",
            "\u573a\u666f\u4f1a\u968f\u7740\u65f6\u95f4\u7684\u8fdb\u7a0b\u800c\u9010\u4e2a\u5f00\u542f\u3002"};
        if (choiceTexts == null) {
          choiceTexts = wrapTextGrid(help, charWidth, fontHeight, 150, 250);
        }
        goalHits = choiceTexts.length;
        break;
      }
      case 3:
        setState(screen, goalHits);
        break;
      default:
        break;
      }
      break;
    case 7:
      switch (frameCounter) {
      case 1:
        if (artFrames == null) {
          artFrames = new Image[29];
          artFrames[13] = loadImage("title13");
          artFrames[26] = loadImage("title26");
          artFrames[28] = loadImage("title28");
        }
        loadAnimation("animation", 4);
        break;
      case 2:
        contactLines = new String[] {"\u540d\u79f0\uff1a\u793a\u4f8b\u4e92\u52a8\u5a31\u4e50",
            "\u6e38\u620f\u5de5\u4f5c\u5ba4",
            "\u7b80\u79f0\uff1a\u793a\u4f8b\u4e92\u52a8", "\u5ba2\u670d\u90ae\u7bb1\uff1a",
            "support@studio.example", "\u5ba2\u670d\u7535\u8bdd\uff1a", "000-00000000"};
        goalHits = 1;
        break;
      case 3:
        setState(screen, goalHits);
        break;
      default:
        break;
      }
      break;
    case 9:
      if (frameCounter == 1) {
        artFrames = null;
        buttonImages = null;
        cellFlags = new int[3][4];
        cellFlags[0][0] = -20;
        cellFlags[1][0] = 120;
        cellFlags[2][0] = 260;
        break;
      }
      if (frameCounter == 2) {
        girlImages = new Image[14];
        loadImageRange(0, 6, girlImages, "girl");
        break;
      }
      if (frameCounter == 3) {
        loadImageRange(7, 13, girlImages, "girl");
        break;
      }
      if (frameCounter == 4) {
        cellFlags[0][1] = 1;
        cellFlags[1][1] = 0;
        cellFlags[2][1] = 2;
        cellFlags[0][2] = 8;
        cellFlags[1][2] = 10;
        cellFlags[2][2] = 12;
        cellFlags[0][3] = 30;
        cellFlags[1][3] = 23;
        cellFlags[2][3] = 30;
        break;
      }
      if (frameCounter == 5) {
        showLine("\u201c\u5728\u63a5\u4e0b\u6765\u7684\u516b\u5929\u4e2d\uff0c\u6211\u5c06\u5728\u8fd9\u5145\u6ee1\u9633\u5149\u548c\u6c99\u6ee9\u7684\u5c0f\u5c9b\u4e0a\u5ea6\u8fc7\uff0c\u771f\u4e0d\u77e5\u9053\u6211\u5728\u8fd9\u671f\u95f4\u4f1a\u6709\u4ec0\u4e48\u6837\u7684\u8273\u9047\u5462\uff1f\u201d",
            -1);
        animFrame = 0;
        itemCount = 0;
        currentScene = 0;
        loadMapImage(9);
        playSoundLoop(currentScene, -1);
        setState(18, 0);
      }
      break;
    case 10:
      if (frameCounter == 1) {
        countdownImages = null;
        itemImages = null;
        buttonImages = null;
        allImages = null;
        if (gamesImages != null) {
          gamesImages = null;
        }
        inDiary = false;
        paused = false;
        bgImage = null;
        loadFaces(chapter);
        break;
      }
      if (frameCounter == 2) {
        gameImages = new Image[11];
        for (int i = 0; i < 11; i++) {
          gameImages[i] = loadImage("game" + (i + 77));
        }
        break;
      }
      if (frameCounter == 3) {
        cachedBackground = loadImage("nopass");
        currentScene = (new int[] {0, 1, 3, 5, 6})[randomInt(5)];
        playSoundLoop(currentScene, -1);
        break;
      }
      if (frameCounter == 4) {
        enterMap(0);
        setState(screen, 6);
        if (endFlag == 5) {
          menuIndex = 5;
        }
        if (awaitingChoice) {
          // This runs after enterMap and setState, so the restored progress is not overwritten
          // by their resets.
          buildDialogText();
        }
      }
      break;
    case 11:
      if (frameCounter == 1) {
        if (!eventMode) {
          handleAction(dayNumber, episode);
        }
        break;
      }
      if (frameCounter == 2) {
        buttonImages = null;
        loadFaces(chapter);
        break;
      }
      if (frameCounter == 3) {
        enterMap(episode);
        setState(screen, 0);
      }
      break;
    case 13:
      if (frameCounter == 1) {
        rebuildInventory(itemListMode);
        break;
      }
      if (frameCounter == 2) {
        itemImages = loadImages("item", 15);
        break;
      }
      if (frameCounter == 3) {
        cursorY = 0;
        // This relies on step 1's rebuildInventory having filled animData. If step 3 ran first, the
        // array could be missing.
        itemCount = animData.length;
        animFrame = 0;
        setState(screen, 0);
      }
      break;
    case 15:
      if (frameCounter == 1) {
        girlImages = null;
        buttonImages = null;
        itemImages = null;
        loadMapImage(5);
        break;
      }
      if (frameCounter == 2) {
        setState(screen, 0);
      }
      break;
    case 16:
      switch (frameCounter) {
      case 1:
        artFrames = null;
        buttonImages = null;
        girlImages = loadImages("girl", 8);
        break;
      case 2:
        artFrames = new Image[29];
        loadImageRange(25, 28, artFrames, "title");
        artFrames[13] = loadImage("title13");
        break;
      case 3:
        animFrame = 0;
        actionTimer = 10;
        blinkCounter = 0;
        setState(screen, 3);
        break;
      default:
        break;
      }
      break;
    case 60:
      if (frameCounter == 1) {
        allImages = new Image[40];
        allImages[39] = loadImage("game87");
        countdownImages = loadImages("num", 3);
        loadGameImages(19, 21);
        break;
      }
      if (frameCounter == 2) {
        loadGameImages(22, 30);
        break;
      }
      if (frameCounter == 3) {
        loadGameImages(31, 38);
        break;
      }
      if (frameCounter == 4) {
        col = 5;
        runScene(caseIndex);
        break;
      }
      if (frameCounter == 5) {
        currentScene = 5;
        playSoundLoop(currentScene, -1);
        setState(screen, 0);
      }
      break;
    case 61:
      if (frameCounter == 1) {
        allImages = new Image[93];
        gamesImages = new Image[17];
        switch (chapter) {
        case 0:
          loadGameImages(49, 53);
          loadGameImages(90, 90);
          break;
        case 1:
          loadGameImages(54, 61);
          loadGameImages(91, 91);
          break;
        case 2:
          loadGameImages(62, 66);
          loadGameImages(92, 92);
          break;
        default:
          break;
        }
        break;
      }
      if (frameCounter == 2) {
        loadGameImages(67, 76);
        break;
      }
      if (frameCounter == 3) {
        loadGameImages(19, 21);
        itemImages = loadImages("item", 14);
        for (int i = 0; i < 9; i++) {
          itemImages[i] = null;
        }
        break;
      }
      if (frameCounter == 4) {
        loadGameImages(78, 89);
        runScene(caseIndex);
        break;
      }
      if (frameCounter == 5) {
        gamesImages = loadImages("games", 17);
        offsetX = 10;
        decayRate = 20;
        offsetStep = 10;
        break;
      }
      if (frameCounter == 6) {
        currentScene = 4;
        playSoundLoop(currentScene, -1);
        setState(screen, 0);
      }
      break;
    case 62:
      if (frameCounter == 1) {
        allImages = new Image[93];
        gamesImages = new Image[17];
        switch (chapter) {
        case 0:
          loadGameImages(49, 53);
          loadGameImages(90, 90);
          break;
        case 1:
          loadGameImages(54, 61);
          loadGameImages(91, 91);
          break;
        case 2:
          loadGameImages(62, 66);
          loadGameImages(92, 92);
          break;
        default:
          break;
        }
        break;
      }
      if (frameCounter == 2) {
        loadGameImages(69, 70);
        loadGameImages(19, 21);
        break;
      }
      if (frameCounter == 3) {
        loadGameImages(88, 89);
        gamesImages = loadImages("games", 17);
        break;
      }
      if (frameCounter == 4) {
        loadGameImages(78, 87);
        break;
      }
      if (frameCounter == 5) {
        runScene(caseIndex);
        break;
      }
      if (frameCounter == 6) {
        currentScene = 2;
        playSoundLoop(currentScene, -1);
        setState(screen, 0);
      }
      break;
    case 63:
      if (frameCounter == 1) {
        paused = true;
        allImages = new Image[90];
        loadGameImages(39, 43);
        break;
      }
      if (frameCounter == 2) {
        loadGameImages(44, 48);
        loadGameImages(19, 21);
        break;
      }
      if (frameCounter == 3) {
        runScene(caseIndex);
        break;
      }
      if (frameCounter == 4) {
        currentScene = 1;
        playSoundLoop(currentScene, -1);
        setState(screen, 0);
      }
      break;
    case 64:
      if (frameCounter == 1) {
        allImages = new Image[100];
        loadGameImages(39, 43);
        break;
      }
      if (frameCounter == 2) {
        loadGameImages(44, 48);
        loadGameImages(19, 21);
        break;
      }
      if (frameCounter == 3) {
        loadGameImages(98, 99);
        runScene(caseIndex);
        break;
      }
      if (frameCounter == 4) {
        currentScene = 5;
        playSoundLoop(currentScene, -1);
        setState(screen, 0);
      }
      break;
    case 65:
      if (frameCounter == 1) {
        allImages = new Image[130];
        break;
      }
      if (frameCounter == 2) {
        loadGameImages(100, 107);
        break;
      }
      if (frameCounter == 3) {
        loadGameImages(108, 116);
        break;
      }
      if (frameCounter == 4) {
        loadGameImages(117, 121);
        break;
      }
      if (frameCounter == 5) {
        loadGameImages(122, 125);
        break;
      }
      if (frameCounter == 6) {
        loadGameImages(126, 129);
        break;
      }
      if (frameCounter == 7) {
        loadGameImages(19, 21);
        runScene(caseIndex);
        break;
      }
      if (frameCounter == 8) {
        arrowX = 1;
        bobSpeed = 0;
        offsetX = 10;
        offsetStep = 1;
        decayRate = 1;
        currentScene = 6;
        playSoundLoop(currentScene, -1);
        setState(screen, 0);
      }
      break;
    case 66:
      if (frameCounter == 1) {
        allImages = new Image[22];
        loadGameImages(0, 8);
        break;
      }
      if (frameCounter == 2) {
        loadGameImages(9, 16);
        break;
      }
      if (frameCounter == 3) {
        loadGameImages(17, 21);
        break;
      }
      if (frameCounter == 4) {
        runScene(caseIndex);
        bubbles = new int[][] {{-31, -20}, {-43, 1}, {-23, 23}, {31, 16}, {36, -17}};
        cellFlags = new int[][] {{163}, {168}, {158}, {165}, {173}};
        break;
      }
      if (frameCounter == 5) {
        currentScene = 5;
        bonusPoints = 0;
        playSoundLoop(currentScene, -1);
        setState(screen, 0);
      }
      break;
    case 67:
      if (frameCounter == 1) {
        allImages = new Image[98];
        loadGameImages(0, 4);
        break;
      }
      if (frameCounter == 2) {
        loadGameImages(10, 12);
        loadGameImages(17, 18);
        loadGameImages(19, 21);
        break;
      }
      if (frameCounter == 3) {
        loadGameImages(93, 97);
        break;
      }
      if (frameCounter == 4) {
        runScene(caseIndex);
        break;
      }
      if (frameCounter == 5) {
        currentScene = 1;
        playSoundLoop(currentScene, -1);
        setState(screen, 0);
        activeIndex = 0;
      }
      break;
    default:
      break;
    }
  }

  private void setState(int screen, int count) {
    this.currentScreen = screen;
    this.goalHits = count;
    frameCounter = 0;
    // a negative counter delays the loading of these screens
    if (screen == 13 || screen == 10 && !awaitingChoice) {
      frameCounter = -80;
    }
    if (screen != 10 && screen != 16) {
      menuIndex = 0;
    } else {
      menuIndex = menuStart;
    }
    if (screen == 9) {
      menuIndex = 1;
    }
  }

  private void enterMap(int value) {
    this.episode = value;
    if (value <= 3) {
      loadMapImage(value);
    }
    animFrame = 0;
    itemCount = 0;
    blinkCounter = 0;
  }

  private void loadMapImage(int index) {
    backgroundImage = loadImage("map" + index);
    if (index == 0) {
      loadAnimation("animation0", 6);
    } else if (index == 3) {
      loadAnimation("game", 2);
    } else {
      clearAnimFrames();
    }
  }

  private void loadFaces(int girl) {
    if (girl != 0) {
      buttonImages = loadImages("face" + girl, 4);
    } else {
      buttonImages = new Image[4];
      buttonImages[0] = loadImage("face00");
      buttonImages[1] = loadImage("face01");
      buttonImages[3] = loadImage("face03");
    }
  }

  private void loadGameImages(int from, int to) {
    for (int i = from; i < to + 1; i++) {
      if (i == 92) {
        allImages[i] = loadImage("item2");
      } else {
        allImages[i] = loadImage("game" + i);
      }
    }
  }

  private Image loadImage(String name) {
    Image image;
    try {
      image = createImage(name);
    } catch (Exception e) {
      image = null;
      System.err.println(e);
    }
    if (name == "title13") {
      loadAnimation("animation", 4);
    }
    return image;
  }

  // Returns null if any image fails to load.
  private Image[] loadImages(String name, int count) {
    Image[] images = new Image[count];
    try {
      for (int i = 0; i < count; i++) {
        if (i == 14 && name == "item") {
          images[i] = createImage("game87");
        } else {
          images[i] = createImage(name + i);
        }
      }
      return images;
    } catch (Exception e) {
      images = null;
    }
    return images;
  }

  // Stops at the first image that fails to load.
  private void loadImageRange(int from, int to, Image[] images, String name) {
    try {
      for (int i = from; i < to + 1; i++) {
        images[i] = createImage(name + i);
        if (name == "title" && i == 13) {
          loadAnimation("animation", 4);
        }
      }
    } catch (Exception e) {
    }
  }

  private void releaseGirlImages(int girl) {
    if (girl == 0) {
      for (int i = 1; i < 5; i++) {
        girlImages[i] = null;
      }
    } else if (girl == 1) {
      girlImages[0] = null;
      girlImages[2] = null;
      girlImages[4] = null;
    } else if (girl == 2) {
      girlImages[0] = null;
      girlImages[1] = null;
      girlImages[3] = null;
    }
    girlImages[5] = null;
    girlImages[6] = null;
    girlImages[7] = null;
  }

  private void drawBackground(Graphics g, int color) {
    g.setColor(color);
    g.fillRect(0, 0, 240, 320);
    animFrame2 = (animFrame2 + 1) % 2;
    if (currentScreen == 13) {
      animFrame2 = 0;
    }
    for (int i = 0; i < 20; i++) {
      g.drawImage(backImages[animFrame2], 0, i * 16, 0);
    }
  }

  private void drawButtons(int left, int right, Graphics g) {
    if (left != -1) {
      g.drawImage(bottomImages[left], 2, 318,
          Graphics.BOTTOM | Graphics.LEFT);
    }
    if (right != -1) {
      g.drawImage(bottomImages[right], 238, 318,
          Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  private void drawFrame(int left, int right, int color, Graphics g) {
    drawBackground(g, color);
    drawButtons(left, right, g);
  }

  private void drawSlideFrame(Graphics g, Image[] images, int progress) {
    int imgW = images[0].getWidth();
    int imgH = images[0].getHeight();
    int x = (240 - imgW) >> 1;
    int y = (320 - imgH) >> 1;

    g.setColor(0);
    g.fillRect(0, 0, 240, 320);

    g.setClip(x, y, imgW, imgH);
    g.setColor(0x00FC0C11);
    g.fillRect(x, y, imgW, imgH);

    g.setColor(0);
    int stripeY = progress * imgH / 20;
    g.fillRect(x, y + stripeY, imgW, 77 + imgH - (y + stripeY));

    g.drawImage(images[1], x, y + progress * imgH / 20, Graphics.TOP | Graphics.LEFT);
    g.drawImage(images[0], x, y, Graphics.TOP | Graphics.LEFT);
    g.setClip(0, 0, 240, 320);
  }


    static final int BACK_OFFSET = -4;

    private int action;
    private int facingAngle;
    private int exitCounter;
    private int bonusCount;
    private int restCounter;

    /**
     * Read as flags[event][3]. Entries are bytes, so comparisons with int constants see
     * sign-extended values: a stored -3 compares equal to 0xFFFFFFFD.
     */
	// 剧情标志位，存放故事进度
    private byte[][] flags;

    private Image[] portraitImages;
    private Image[] counterImages;

    private void drawTitleScreen(Graphics graphics) {
        graphics.drawImage(artFrames[13], 0, 0, 0);
        drawHeaderBanner(graphics);
        if (frameCounter > 6) {
            graphics.drawImage(artFrames[9], 6, 68, 0);
        }
        if (frameCounter > 11) {
            graphics.drawImage(artFrames[10], 113, 101, 0);
        }
        if (frameCounter > 16) {
            graphics.drawImage(artFrames[11], 15, 188, 0);
        }
        if (frameCounter > 21) {
            if (frameCounter < 28) {
                if (frameCounter < 25) {
                    graphics.drawImage(buttonImages[2], 62, 242, 0);
                }
                graphics.drawImage(artFrames[5], 48, 271, 0);
            } else if (frameCounter < 34) {
                if (frameCounter < 31) {
                    graphics.drawImage(buttonImages[1], 60, 241, 0);
                }
                graphics.drawImage(artFrames[6], 10, 275, 0);
            }
        }
        drawStarBurst(graphics);
        if (frameCounter > 19) {
            if (frameCounter % 3 != 1) {
                drawDecorations(0, graphics);
            }
            if (frameCounter % 3 != 2) {
                drawDecorations(7, graphics);
            }
        }
        if (frameCounter > 27) {
            if (frameCounter < 39) {
                drawMarker(graphics);
            } else {
                if (frameCounter > 40) {
                    graphics.drawImage(artFrames[16], 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
                }
                if (frameCounter < 41) {
                    graphics.drawImage(artFrames[14], 240, 320 + (40 - frameCounter) * 42, Graphics.BOTTOM | Graphics.RIGHT);
                } else if (frameCounter < 43) {
                    graphics.drawImage(artFrames[15], 240, 320 + (frameCounter - 41) * 37, Graphics.BOTTOM | Graphics.RIGHT);
                }
                graphics.drawImage(artFrames[8], 7, 8, 0);
            }
        }
        if (frameCounter > 43) {
            drawTitleMenu(graphics);
        }
    }

    private void drawTitleMenu(Graphics graphics) {
        drawButtons(3, -1, graphics);
        graphics.drawImage(artFrames[12], 200, 268, 0);
        graphics.drawImage(artFrames[12], 200, 308, 0);
        if (frameCounter < 47) {
            if (menuIndex != 4) {
                graphics.drawImage(artFrames[17 + menuIndex], 240, 276, Graphics.TOP | Graphics.RIGHT);
            } else {
                graphics.drawImage(artFrames[17 + menuIndex], 210, 276, Graphics.TOP | Graphics.RIGHT);
                graphics.setClip(210, 276, 22, 30);
                graphics.drawImage(artFrames[25], 210 - (soundOn ? 0 : 22), 276, 0);
                graphics.setClip(0, 0, 240, 320);
            }
        } else if (frameCounter < 49) {
            if (buttonIndex != 4) {
                graphics.drawImage(artFrames[17 + buttonIndex], 240, 276, Graphics.TOP | Graphics.RIGHT);
            } else {
                graphics.drawImage(artFrames[17 + buttonIndex], 210, 276, Graphics.TOP | Graphics.RIGHT);
                graphics.setClip(210, 276, 22, 30);
                graphics.drawImage(artFrames[25], 210 - (soundOn ? 0 : 22), 276, 0);
                graphics.setClip(0, 0, 240, 320);
            }
            graphics.drawImage(artFrames[14], 240, 320 + (48 - frameCounter) * 42, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            if (menuIndex != 4) {
                graphics.drawImage(artFrames[17 + menuIndex], 240, 276, Graphics.TOP | Graphics.RIGHT);
            } else {
                graphics.drawImage(artFrames[17 + menuIndex], 210, 276, Graphics.TOP | Graphics.RIGHT);
                graphics.setClip(210, 276, 22, 30);
                graphics.drawImage(artFrames[25], 210 - (soundOn ? 0 : 22), 276, 0);
                graphics.setClip(0, 0, 240, 320);
            }
            graphics.drawImage(artFrames[15], 240, 320 + (frameCounter - 49) * 37, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    private void drawOutlinedText(String text, int x, int y, Graphics graphics) {
        int[][] offsets = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
        graphics.setColor(7405733);
        for (int k = 0; k < 4; k++) {
            graphics.drawString(text, x + offsets[k][0], y + offsets[k][1], Graphics.TOP | Graphics.HCENTER);
        }
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    private void drawFrameBox(int x, int y, Graphics graphics) {
        graphics.drawImage(uiImages[0], x - 3, y - 2, 0);
        directGraphics.drawImage(uiImages[0], x - 3, y + 15 - 2, 0, 16384);
        directGraphics.drawImage(uiImages[0], x + 40 - 3, y - 2, 0, 8192);
        directGraphics.drawImage(uiImages[0], x + 40 - 3, y + 15 - 2, 0, 180);
    }

    private void drawMenuItems(String[] items, int y, Graphics graphics) {
        if (actionTimer == 0) {
            for (int index = 0; index < items.length; index++) {
                drawFrameBox(60, y + (index + 1) * 40, graphics);
                drawOutlinedText(items[index], 115, y + 53 + index * 40 - fontHeight / 2 + 3, graphics);
            }
            graphics.drawImage(uiImages[4], 25, y + 5 + (animFrame + 1) * 40, 0);
            return;
        }
        actionTimer--;
        for (int index = 0; index < items.length; index++) {
            drawFrameBox(60 + 160 * (actionTimer + index * 3) / 5, y + (index + 1) * 40, graphics);
        }
    }

    private void setPromptY(int y) {
        directGraphics.drawImage(uiImages[2], 20, y, 0, 90);
        directGraphics.drawImage(uiImages[2], 220, y, Graphics.TOP | Graphics.RIGHT, 270);
    }

    private void drawStarBurst(Graphics graphics) {
        int baseX = 0;
        int baseY = 0;
        switch (frameCounter / 5) {
            case 1: baseX = 46;  baseY = 102; break;
            case 2: baseX = 142; baseY = 144; break;
            case 3: baseX = 56;  baseY = 227; break;
        }
        if (baseX != 0) {
            switch (frameCounter % 5) {
                case 0:
                    graphics.setColor(16777215);
                    graphics.fillArc(baseX, baseY, 60, 60, 0, 360);
                    graphics.setColor(11248374);
                    graphics.drawArc(baseX, baseY, 60, 60, 0, 360);
                    break;
                case 1: {
                    int[][] points = {{-36, -7}, {4, -37}, {6, 7}, {-20, 38}, {32, 35}, {47, -10}};
                    for (int k = 0; k < points.length; k++) {
                        graphics.drawImage(artFrames[0], points[k][0] + baseX, points[k][1] + baseY, 0);
                    }
                    break;
                }
                case 2:
                case 3: {
                    int k = frameCounter % 5 - 1;
                    graphics.drawImage(artFrames[k], baseX + 30, baseY + 30, Graphics.VCENTER | Graphics.LEFT);
                    directGraphics.drawImage(artFrames[k], baseX + 30, baseY + 30, Graphics.VCENTER | Graphics.RIGHT, 8192);
                    break;
                }
            }
        }
    }

    private void drawDecorations(int offset, Graphics graphics) {
        int[][] points = {
            {-7, 70}, {93, 54}, {201, 128}, {88, 176}, {117, 225}, {12, 202}
        };
        for (int index = 0; index < points.length; index++) {
            graphics.drawImage(artFrames[index < 3 ? 3 : 4], points[index][0] + offset, points[index][1] + offset / 2, 0);
        }
    }

    private void drawMarker(Graphics graphics) {
        int[][] points = {
            {24, 277}, {2, 250}, {10, 210}, {38, 183}, {72, 157},
            {103, 173}, {131, 136}, {174, 103}, {205, 64}, {187, 19}, {148, 38}
        };
        graphics.drawImage(artFrames[7], points[frameCounter - 28][0], points[frameCounter - 28][1], 0);
    }

    // Splits the lines into rows that fit the area width, grouped into pages that fit its height.
    private String[][] wrapTextGrid(String[] lines, int cellWidth, int cellHeight, int areaWidth, int areaHeight) {
        try {
            int charsPerLine = areaWidth / cellWidth - 1;
            int linesPerPage = areaHeight / cellHeight - 1;
            int totalRows = 0;
            int unusedCount = 0;
            for (int index = 0; index < lines.length; index++) {
                if (lines[index].length() % (charsPerLine + 1) == 0) {
                    totalRows += lines[index].length() / (charsPerLine + 1) == 0
                            ? 1
                            : lines[index].length() / (charsPerLine + 1);
                } else {
                    totalRows += lines[index].length() / (charsPerLine + 1) + 1;
                }
            }
            String[][] grid = new String[totalRows / linesPerPage + (totalRows % linesPerPage == 0 ? 0 : 1)][linesPerPage];
            int row = 0;
            int col = 0;
            for (int index = 0; index < lines.length; index++) {
                if (lines[index].length() > charsPerLine) {
                    for (int pos = 0; pos < lines[index].length(); pos += charsPerLine, pos++) {
                        grid[row][col] = lines[index].substring(pos,
                                pos + charsPerLine + 1 > lines[index].length() ? lines[index].length() : pos + charsPerLine + 1);
                        if (++col == linesPerPage) {
                            col = 0;
                            row++;
                        }
                    }
                } else {
                    grid[row][col] = lines[index];
                    if (++col == linesPerPage) {
                        col = 0;
                        row++;
                    }
                }
            }
            return grid;
        } catch (Exception ex) {
            return null;
        }
    }

    private void drawHelpPage(Graphics graphics) {
        graphics.drawImage(artFrames[13], 0, 0, 0);
        drawHeaderBanner(graphics);
        for (int index = 0; index < 16; index++) {
            graphics.drawImage(artFrames[26], index * 16, 8, 0);
        }
        graphics.drawImage(artFrames[28], 120, 5, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(6422880);
        for (int index = 0; index < choiceTexts[menuIndex].length; index++) {
            if (choiceTexts[menuIndex][index] != null) {
                graphics.drawString(choiceTexts[menuIndex][index], 120, 50 + index * fontHeight, Graphics.TOP | Graphics.HCENTER);
            }
        }
        graphics.drawImage(counterImages[0], 120, 315, Graphics.BOTTOM | Graphics.HCENTER);
        directGraphics.drawImage(counterImages[0], 120, 294, Graphics.BOTTOM | Graphics.HCENTER, 180);
        drawOutlinedText((menuIndex + 1) + "/" + goalHits, 120, 309 - fontHeight, graphics);
        drawButtons(-1, 1, graphics);
    }

    private void drawAboutPage(Graphics graphics) {
        graphics.drawImage(artFrames[13], 0, 0, 0);
        drawHeaderBanner(graphics);
        for (int index = 0; index < 16; index++) {
            graphics.drawImage(artFrames[26], index * 16, 8, 0);
        }
        graphics.drawImage(artFrames[28], 120, 5, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(6422880);
        for (int index = 0; index < contactLines.length; index++) {
            graphics.drawString(contactLines[index], 120, 50 + index * fontHeight, Graphics.TOP | Graphics.HCENTER);
        }
        drawButtons(-1, 1, graphics);
    }

    void drawExitConfirm(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16776089);
        graphics.drawString("确定退出？", 120, 140, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString("否", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString("是", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }

    void drawExitScreen(Graphics graphics) {
        graphics.drawImage(exitImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
        graphics.setColor(16776089);
        graphics.drawString("更多精彩游戏", 120, 150, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString("尽在游戏频道", 120, 170, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString("wap.games.example", 120, 190, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString("确定", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString("退出", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public void openLinkThenExit(String url) {
        try {
            soundOn = false;
            stopPlayer();
            midlet.platformRequest(url);
            midlet.notifyDestroyed();
        } catch (Exception ex) {
        }
    }

    public void openLinkOrExit(String url) {
        try {
            if (midlet.platformRequest(url)) {
                midlet.notifyDestroyed();
            } else {
                midlet.notifyDestroyed();
            }
        } catch (Exception ex) {
        }
    }

    private void drawProfileScreen(Graphics graphics) {
        String[][] profiles = {
            {"姓名：怡青", "年龄：24岁", "身高：169cm", "体重：48kg ", "三围：90D/62/91", "血型：O型", "生日：5.21",
                "性格：寡言，喜欢独来独往。", "爱好：泡吧，睡觉，购物。"},
            {"姓名：子琦", "年龄：17岁", "身高：159cm", "体重：42kg", "三围：80B/59/81", "血型：AB型", "生日：10.9",
                "性格：开朗，喜欢新鲜事物。", "爱好：烹饪，打电话，流行乐。"},
            {"\u59d3\u540d\uff1a\u82cf\u5881", "年龄：21岁", "身高：163cm", "体重：45kg", "三围：85C/57/86", "血型：B型", "生日：11.16",
                "性格：单纯，羞涩，很倔强", "爱好：读书，酗酒，发呆"}
        };
        int total = 0;
        int perLine = 200 / charWidth - 1;
        for (int index = 0; index < profiles[menuIndex].length; index++) {
            if (profiles[menuIndex][index].length() % (perLine + 1) == 0) {
                total += profiles[menuIndex][index].length() / (perLine + 1) == 0
                        ? 1
                        : profiles[menuIndex][index].length() / (perLine + 1);
            } else {
                total += profiles[menuIndex][index].length() / (perLine + 1) + 1;
            }
        }
        String[] wrapped = new String[total];
        int wrappedIndex = 0;
        for (int index = 0; index < profiles[menuIndex].length; index++) {
            if (profiles[menuIndex][index].length() >= perLine) {
                for (int pos = 0; pos < profiles[menuIndex][index].length(); pos++) {
                    wrapped[wrappedIndex] = profiles[menuIndex][index].substring(
                            pos,
                            pos + perLine + 1 > profiles[menuIndex][index].length()
                                    ? profiles[menuIndex][index].length()
                                    : pos + perLine + 1);
                    pos += perLine;
                    wrappedIndex++;
                }
            } else {
                wrapped[wrappedIndex] = profiles[menuIndex][index];
                wrappedIndex++;
            }
        }

        animFrame2 = 0;
        drawFrame(3, 1, 0, graphics);
        if (blinkCounter != 0) {
            blinkCounter--;
            for (int index = 0; index < cellFlags.length; index++) {
                cellFlags[index][0] += arrowX;
            }
        }
        for (int index = 0; index < cellFlags.length; index++) {
            if (index == menuIndex && blinkCounter < 2) {
                if (menuIndex == 0) {
                    graphics.drawImage(girlImages[cellFlags[index][2]], cellFlags[index][0], 200, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.drawImage(girlImages[cellFlags[index][1]], cellFlags[index][0], 200, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.drawImage(girlImages[3], cellFlags[index][0] - 10, 200, Graphics.BOTTOM | Graphics.HCENTER);
                } else if (menuIndex == 1) {
                    graphics.drawImage(girlImages[cellFlags[index][2]], cellFlags[index][0] - 2, 200, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.drawImage(girlImages[cellFlags[index][1]], cellFlags[index][0], 200, Graphics.BOTTOM | Graphics.HCENTER);
                } else if (menuIndex == 2) {
                    graphics.drawImage(girlImages[cellFlags[index][2]], cellFlags[index][0], 200, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.drawImage(girlImages[cellFlags[index][1]], cellFlags[index][0], 200, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.drawImage(girlImages[4], cellFlags[index][0] + 11, 196, Graphics.BOTTOM | Graphics.HCENTER);
                }
                if (blinkCounter == 0) {
                    graphics.drawImage(girlImages[cellFlags[index][1] + 5], cellFlags[menuIndex][3], 30, 0);
                }
            } else if (cellFlags[index][0] >= -22 && cellFlags[index][0] <= 262) {
                graphics.drawImage(girlImages[cellFlags[index][2] + 1], cellFlags[index][0], 200, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

        drawFancyBanner(0, 200, 120, graphics);
        drawScrollingLines(wrapped, 210, 312, graphics);
        if (inDialog) {
            drawMenuItems(new String[]{"继续游戏", "重新开始"}, 40, graphics);
        } else {
            blinkTimer = (blinkTimer + 1) % 6;
            int frame = blinkTimer < 3 ? 0 : 1;
            graphics.drawImage(uiImages[5], 20, 120, 0);
            directGraphics.drawImage(uiImages[5], 205, 120, 0, 8192);
            if (frame == 1) {
                graphics.drawImage(uiImages[6], 20, 120, 0);
                directGraphics.drawImage(uiImages[6], 207, 120, 0, 8192);
            }
        }
    }

    private void drawFancyBanner(int x, int y, int height, Graphics graphics) {
        graphics.drawImage(uiImages[3], x + 0, y, 0);
        directGraphics.drawImage(uiImages[3], x + 240 - 6, y, 0, 8192);
        graphics.setColor(16711935);
        graphics.drawLine(x + 6, y, x + 240 - 7, y);
        graphics.drawRect(x + 0, y + 6, 239, height - 7);
        graphics.setColor(16756223);
        graphics.drawLine(x + 6, y + 1, x + 240 - 7, y + 1);
        graphics.drawRect(x + 1, y + 6, 237, height - 8);
        graphics.setColor(16777215);
        graphics.drawRect(x + 6, y + 2, 227, 1);
        graphics.drawRect(x + 2, y + 6, 235, height - 9);
        graphics.drawRect(x + 3, y + 6, 233, height - 10);
        graphics.setColor(10086143);
        graphics.drawRect(x + 6, y + 4, 227, 1);
        graphics.fillRect(x + 4, y + 6, 232, height - 10);
    }

    private void drawScrollingText(String text, int y, Graphics graphics) {
        graphics.setColor(6422880);
        graphics.setClip(6, 0, 228, 320);
        graphics.drawString(text, (currentScreen == 11 ? blinkCounter : frameCounter) + 240, y, 0);
        graphics.setClip(0, 0, 240, 320);
        if (currentScreen == 11) {
            blinkCounter = nextScrollPosition(blinkCounter, text);
        } else {
            frameCounter = nextScrollPosition(frameCounter, text);
        }
    }

    private void drawScrollingLines(String[] lines, int top, int bottom, Graphics graphics) {
        graphics.setColor(9008088);
        graphics.setClip(6, top, 228, bottom - top);
        for (int index = 0; index < lines.length; index++) {
            graphics.drawString(lines[index], 8, bottom + index * fontHeight - (currentScreen == 11 ? blinkCounter : frameCounter), 0);
        }
        graphics.setClip(0, 0, 240, 320);
        frameCounter = frameCounter > lines.length * fontHeight + 100 ? 0 : frameCounter + 3;
    }

    private int nextScrollPosition(int position, String text) {
        return position < -(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(text) + 240) ? 0 : position - 5;
    }

    private void initGame() {
        chapter = new int[]{1, 0, 2}[menuIndex];
        releaseGirlImages(chapter);
        episode = 1;
        dialogCount = 0;
        affection = 0;
        dayNumber = 0;
        money = 500;
        endFlag = 0;
        delay = 0;
        awaitingChoice = true;
        restCounter = 0;
        initGrids();
        if (chapter == 1) {
            playerName = "？？";
        }
        openFlags = new byte[6];
        openFlags[0] = 1;
        openFlags[1] = 1;
        for (int index = 2; index < 6; index++) {
            // A fresh array is all zero, so entries 2–5 start open exactly when staysClosed returns
            // false for them. Entries 0 and 1 are always open.
            if (openFlags[index] == 0 && !staysClosed(index)) {
                openFlags[index] = 1;
            }
        }
    }

    private void initGrids() {
        cellValues = new byte[14];
        inventory = new byte[14];
        for (int index = 0; index < 14; index++) {
            cellValues[index] = 99;
            inventory[index] = 0;
        }
        eventDone = new byte[6];
        clearedStages = new byte[6];
        for (int index = 0; index < 6; index++) {
            eventDone[index] = 0;
            clearedStages[index] = 0;
        }
        flags = new byte[8][5];
        resetFlags(0);
        for (int index = 0; index < flags.length; index++) {
            flags[index][1] = 0;
            flags[index][2] = 0;
            flags[index][3] = 0;
            flags[index][4] = 0;
        }
    }

    private void handleAction(int action, int code) {
        sceneLines = null;
        sceneTypes = null;
        if (endFlag == 0) {
            if (action == 0) {
                runDayIntro();
            } else if (action == 8) {
                runFinale();
            } else {
                switch (code) {
                    case 1:
                        runMorningMeet();
                        break;
                }
            }
        } else if (endFlag == 3) {
            advanceScene();
        }
        if (sceneLines == null) {
            if (endFlag == 0) {
                setPhase(10);
            } else {
                setState(14, 0);
            }
        }
    }

    private void loadStage(int option) {
        if (chapter == 0) {
            if (option == 0) {
                choiceMade = false;
                increaseAffection(20);
                int[] talk = {-1, -1, -1, -1, -1, -1, -1, -1, 2, 2, 0, 2, 0, 0};
                showLines(loadTalk(readTalkLine(57)), talk);
                return;
            }
            choiceMade = true;
            increaseAffection(50);
            int[] talk = {0, 0, 0, -1, -1, -1, -1, -1, 4, 4, 1};
            showLines(loadTalk(readTalkLine(58)), talk);
            return;
        }
        if (option == 0) {
            choiceMade = false;
            increaseAffection(50);
            int[] talk = {0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1, -1, 4, 4, 4, 4, 4, 3, 3, 2, 2, 2, 2, -1, 0, 0, 0, 0};
            showLines(loadTalk(readTalkLine(192)), talk);
            return;
        }
        choiceMade = true;
        decreaseAffection(30);
        int[] talk = {0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1, 0, 0, 4, 4, 4, 0, 4, 0, -1, -1, -1, -1, 12, 12, 13, 13, 11, 11, 13, 13, 11, 13, 11, 11};
        showLines(loadTalk(readTalkLine(193)), talk);
    }
    private int       selectedIndex;
    private int       tickCount;
    int gameState;

    // Opening dialogue of the chapter, then advances the day counter.
    private void runDayIntro() {
        int[] talkIds = {1, 63, 131};
        int[][] types = {{-1, 2, 0, 0}, {-1, -1, 3, 4, -1}, {-1, -1, 0, 3, 3}};
        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
        this.showLines(talk, types[chapter]);
        dayNumber++;
    }

    private void runScene(int i) {
        // Both are reset before the autoMode early return, so mini-game mode also starts with
        // endFlag 6 and dialogLine 0.
        endFlag = 6;
        dialogLine = 0;
        if (autoMode) {
            this.showLine("小游戏模式，挑战您的极限", -1);
            return;
        }
        switch (i) {
            case 0: {
                String[] talk = this.loadTalk(this.readTalkLine(173));
                this.showLinesWith(talk, -1);
                return;
            }

            case 1: {
                if (chapter != 1) {
                    int[] talkIds = {27, 0, 158};
                    int[] types = {-1, -1};
                    String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                    this.showLines(talk, types);
                    return;
                }
                String[][] texts = {
                    {playerName + "：“每次一个人擦防晒霜都特别费劲……”"},
                    {playerName + "：“……”", "（原来她也会有害羞的表情啊。）"}
                };
                int[][] types = {{-1}, {-1, -1}};
                if (affection > 450) {
                    this.showLines(texts[1], types[1]);
                    return;
                }
                if (affection > 200) {
                    this.showLines(texts[0], types[0]);
                }
                return;
            }

            case 2: {
                int[] talkIds = {36, 98, 165};
                String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                this.showLinesWith(talk, -1);
                return;
            }

            case 3: {
                if (chapter == 0) {
                    String[] talk = this.loadTalk(this.readTalkLine(4));
                    this.showLinesWith(talk, -1);
                    return;
                }
                if (chapter != 1) {
                    if (chapter == 2) {
                        if (affection > 200) {
                            String[] talk = this.loadTalk(this.readTalkLine(138));
                            this.showLinesWith(talk, -1);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(137));
                        this.showLinesWith(talk, -1);
                        return;
                    }
                    return;
                }
                String[] talk = this.loadTalk(this.readTalkLine(69));
                talk[1] = playerName + talk[1];
                int[] talkTypes = {-1, -1};
                if (affection > 200) {
                    this.showLines(talk, talkTypes);
                    return;
                }
                talk = this.loadTalk(this.readTalkLine(68));
                this.showLinesWith(talk, -1);
                return;
            }

            case 4: {
                switch (chapter) {
                    case 0: {
                        if (affection > 200) {
                            String[] talk = this.loadTalk(this.readTalkLine(10));
                            this.showLinesWith(talk, -1);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(9));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    case 1: {
                        if (affection > 200) {
                            String[] talk = this.loadTalk(this.readTalkLine(74));
                            this.showLinesWith(talk, -1);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(73));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    case 2: {
                        if (affection > 200) {
                            String[] talk = this.loadTalk(this.readTalkLine(143));
                            this.showLinesWith(talk, -1);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(142));
                        this.showLinesWith(talk, -1);
                        return;
                    }
                }
                return;
            }

            case 5: {
                switch (chapter) {
                    case 0:
                    case 2: {
                        String[] talk = this.loadTalk(this.readTalkLine(40));
                        this.showLinesWith(talk, -1);
                        return;
                    }
                    case 1: {
                        int talkIndex = 40;
                        if (affection > 450) {
                            talkIndex = 104;
                        } else if (affection > 200) {
                            talkIndex = 103;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(talkIndex));
                        this.showLinesWith(talk, -1);
                        return;
                    }
                }
                return;
            }

            case 6: {
                switch (chapter) {
                    case 0: {
                        if (affection > 200) {
                            String[] talk = this.loadTalk(this.readTalkLine(17));
                            this.showLinesWith(talk, -1);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(16));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    case 1: {
                        String[] talk = {
                            playerName + "：“呵呵呵呵……”",
                            "“这么大把锤子，被砸一下肯定很疼……”"
                        };
                        int[] types = {-1, -1};
                        this.showLines(talk, types);
                        return;
                    }

                    case 2: {
                        if (affection > 200) {
                            String[] talk = this.loadTalk(this.readTalkLine(148));
                            this.showLinesWith(talk, -1);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(147));
                        this.showLinesWith(talk, -1);
                        return;
                    }
                }
                return;
            }

            case 7: {
                int[][] talkIds = {{23, 22}, {85, 84}, {154, 153}};
                if (affection > 200) {
                    String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][0]));
                    this.showLinesWith(talk, -1);
                    return;
                }
                String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][1]));
                this.showLinesWith(talk, -1);
                return;
            }
        }
    }

    // Dialogue for event i, chosen per chapter.
    private void runFollowUp(int i) {
        switch (i) {
            case 0: {
                int[][] talkIds = {{45}, {112}, {177, 176}};
                int[] types = {-1, -1};
                if (chapter == 2 && flags[0][3] < 3) {
                    String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][1]));
                    this.showLines(talk, types);
                    return;
                }
                String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][0]));
                this.showLines(talk, types);
                return;
            }

            case 1: {
                switch (chapter) {
                    case 2:
                    case 0: {
                        int[][] talkIds = {{32, 31, 30}, new int[0], {161, 160, 159}};
                        int[] types = {-1, -1};
                        if (affection > 450) {
                            String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][0]));
                            this.showLines(talk, types);
                            return;
                        }
                        if (affection > 200) {
                            String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][1]));
                            this.showLines(talk, types);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][2]));
                        this.showLines(talk, types);
                        return;
                    }

                    case 1: {
                        if (affection > 450) {
                            this.showLine(playerName + "： “还不错，下次再继续帮我吧。”", -1);
                            return;
                        }
                        if (affection > 200) {
                            String[] lines = {playerName + "：“……。”", "她给了你一个微笑，然后去跳水了。"};
                            int[] types = {-1, -1};
                            this.showLines(lines, types);
                            return;
                        }
                        this.showLine(" ", -1);
                        return;
                    }

                    default:
                        return;
                }
            }

            case 2: {
                switch (chapter) {
                    case 0:
                    case 2: {
                        int[] talkIds = {37, 0, 166};
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    case 1: {
                        String[] lines = {playerName + "：“……”", "（她什么也没说，但是却用一种非常温柔的眼神看着你。）"};
                        int[] types = {-1, -1};
                        this.showLines(lines, types);
                        return;
                    }

                    default:
                        return;
                }
            }

            case 3: {
                int[] talkIds = {6, 70, 139};
                String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                this.showLinesWith(talk, -1);
                return;
            }

            case 4: {
                switch (chapter) {
                    case 0: {
                        int talkIndex = 11;
                        if (flags[4][3] == 10) {
                            endFlag = 0;
                            talkIndex = 14;
                        } else if (flags[4][3] == 5) {
                            talkIndex = 13;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(talkIndex));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    case 1: {
                        if (flags[4][3] == 10) {
                            endFlag = 0;
                            String[] lines = {
                                playerName + "：“不错，你是第一个打破我记录的人呢……”",
                                "她说完微微的一笑，然后走了。"
                            };
                            int[] types = {-1, -1};
                            this.showLines(lines, types);
                            return;
                        }
                        if (flags[4][3] == 5) {
                            String[] lines = {
                                "（你知道这个时候肯定有个人在看着你，然后故意摆出了一副胜利的姿态。）",
                                playerName + "：“呵……现在高兴还早了点。”"
                            };
                            int[] types = {-1, -1};
                            this.showLines(lines, types);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(75));
                        talk[1] = playerName + talk[1];
                        int[] types = {-1, -1};
                        this.showLines(talk, types);
                        return;
                    }

                    case 2: {
                        String[] talk = this.loadTalk(this.readTalkLine(144));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    default:
                        return;
                }
            }

            case 5: {
                switch (chapter) {
                    case 2:
                    case 0: {
                        int[] talkIds = {41, 0, 170};
                        int[] talkIndices = {-1, -1};
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                        this.showLines(talk, talkIndices);
                        return;
                    }

                    case 1: {
                        String[] talk;
                        if (affection > 450) {
                            talk = this.loadTalk(this.readTalkLine(106));
                            this.showLinesWith(talk, -1);
                            return;
                        }
                        talk = this.loadTalk(this.readTalkLine(105));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    default:
                        return;
                }
            }

            case 6: {
                int[] talkIds = {18, 81, 149};
                String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                this.showLinesWith(talk, -1);
                return;
            }

            case 7: {
                switch (chapter) {
                    case 0:
                    case 2: {
                        int[][] talkIds = {{26, 24}, new int[0], {157, 155}};
                        int[] types = {-1, -1, -1};
                        if (flags[7][3] == 10) {
                            endFlag = 0;
                            String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][0]));
                            this.showLines(talk, types);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][1]));
                        this.showLines(talk, types);
                        return;
                    }

                    case 1: {
                        this.showLine(playerName + "：“做得不错嘛。”", -1);
                        return;
                    }

                    default:
                        return;
                }
            }
        }
    }

    // Alternative dialogue for event i, chosen per chapter and by the
    // affection and flag checks of each branch.
    private void runAltScene(int i) {
        switch (i) {
            case 0: {
                int[] talkIds = {46, 113, 178};
                int[] types = {-1, -1};
                String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                this.showLines(talk, types);
                return;
            }

            case 1: {
                switch (chapter) {
                    case 2:
                    case 0: {
                        int[] talkIds = {33, 0, 162};
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    case 1: {
                        this.showLine(playerName + "：“我还是自己来吧。”（她走到一边自己又开始擦了……因为我没擦好吧？）", -1);
                        return;
                    }

                    default:
                        return;
                }
            }

            case 2: {
                switch (chapter) {
                    case 2:
                    case 0: {
                        int[] talkIds = {38, 0, 167};
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    case 1: {
                        this.showLine(playerName + "：“……”（她什么也没说，转身去游泳了）", -1);
                        return;
                    }

                    default:
                        return;
                }
            }

            case 3: {
                int[] talkIds = {7, 71, 140};
                String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                this.showLinesWith(talk, -1);
                return;
            }

            case 4: {
                int[] talkIds = {12, 76, 145};
                String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                this.showLinesWith(talk, -1);
                return;
            }

            case 5: {
                switch (chapter) {
                    case 2:
                    case 0: {
                        int[] talkIds = {42, 0, 171};
                        int[] talkIndices = {-1, -1};
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                        this.showLines(talk, talkIndices);
                        return;
                    }

                    case 1: {
                        if (flags[5][3] == 0xFFFFFFFD) {
                            endFlag = 0;
                            this.showLine(playerName + "：“不过如此……”（她转身的时候一脸失望的表情……）", -1);
                            return;
                        }
                        if (affection > 450) {
                            String[] talk = this.loadTalk(this.readTalkLine(108));
                            this.showLinesWith(talk, -1);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(107));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    default:
                        return;
                }
            }

            case 6: {
                int[][] talkIds = {{20, 19}, {82}, {151, 150}};
                int[] types = {-1, -1, -1, -1};
                switch (chapter) {
                    case 0:
                    case 2: {
                        if (flags[6][3] == 0xFFFFFFFD) {  // flag value -3
                            endFlag = 0;
                            String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][0]));
                            this.showLines(talk, types);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][1]));
                        this.showLines(talk, types);
                        return;
                    }

                    case 1: {
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][0]));
                        this.showLines(talk, types);
                        return;
                    }

                    default:
                        return;
                }
            }

            case 7: {
                switch (chapter) {
                    case 2:
                    case 0: {
                        int[] talkIds = {25, 0, 156};
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    case 1: {
                        this.showLine(playerName + "：“……”（她什么也没有说，应该是对我很失望吧。）", -1);
                        return;
                    }

                    default:
                        return;
                }
            }
        }
    }

    // Chapter-indexed ending dialogue.
    // Each branch checks affection thresholds:
    //   > 2000  → best-ending dialogue block
    //   > 1000  → mid-ending dialogue block
    //   else    → basic ending
    private void runFinale() {
        endFlag = 888;
        switch (chapter) {
            case 0: {
                if (affection > 2000) {
                    int[] types = {-1, -1, -1, -1};
                    String[] talk = this.loadTalk(this.readTalkLine(50));
                    this.showLines(talk, types);
                    return;
                }
                if (affection > 1000) {
                    int[] types = {-1, -1, 1, -1, 4, -1, 2, -1};
                    String[] talk = this.loadTalk(this.readTalkLine(49));
                    this.showLines(talk, types);
                    return;
                }
                int[] types = {0, -1};
                String[] talk = this.loadTalk(this.readTalkLine(48));
                this.showLines(talk, types);
                return;
            }

            case 1: {
                if (affection > 2000) {
                    String[] talk = this.loadTalk(this.readTalkLine(120));
                    talk[5] = playerName + talk[5];
                    talk[7] = playerName + talk[7];
                    talk[9] = playerName + talk[9];
                    int[] types = {-1, -1, 4, -1, 0, 2, 0, 1, 0, 2, 4, -1};
                    this.showLines(talk, types);
                    return;
                }
                if (affection > 1000) {
                    String[] talk = this.loadTalk(this.readTalkLine(119));
                    talk[6] = playerName + talk[6];
                    talk[8] = playerName + talk[8];
                    talk[10] = playerName + talk[10];
                    int[] types = {-1, -1, 4, 0, -1, 1, 2, 0, 1, 0, 2, 3, -1, -1, -1};
                    this.showLines(talk, types);
                    return;
                }
                int[] types = {-1, -1};
                String[] talk = this.loadTalk(this.readTalkLine(118));
                this.showLines(talk, types);
                return;
            }

            case 2: {
                if (affection > 2000) {
                    int[] types = {-1, -1, -1, 2, 1, 3, 1, 4, 4, 1, 3};
                    String[] talk = this.loadTalk(this.readTalkLine(185));
                    this.showLines(talk, types);
                    return;
                }
                if (affection > 1000) {
                    int[] types = {-1, -1, -1, -1, 0, 0, 1, 3, -1};
                    String[] talk = this.loadTalk(this.readTalkLine(184));
                    this.showLines(talk, types);
                    return;
                }
                int[] types = {-1, -1, -1};
                String[] talk = this.loadTalk(this.readTalkLine(183));
                this.showLines(talk, types);
                return;
            }
        }
    }

    // Morning meeting: 3 chapter branches with 3 affection-gated mini-scenes
    // (< 201, < 351, > 350).
    private void runMorningMeet() {
        switch (chapter) {
            case 0: {
                String[] talk = this.loadTalk(this.readTalkLine(2));
                if (affection < 201) {
                    this.showLine(talk[0], 0);
                    return;
                }
                if (affection < 351) {
                    this.showLine(talk[1], 2);
                    return;
                }
                if (affection > 350) {
                    this.showLine(talk[2], 1);
                    return;
                }
                return;
            }

            case 1: {
                if (affection < 201) {
                    String[] talk = {
                        "“是那个女孩……”",
                        "“小姐！请问……”",
                        playerName + "：“你挡我的路了。”",
                        "女孩子看了你一眼，走掉了。"
                    };
                    int[] types = {-1, 3, 4, -1};
                    this.showLines(talk, types);
                    return;
                }
                if (affection < 351) {
                    String[] talk = {
                        "“恩？她又在呢……早上好！”",
                        playerName + "：“哦，早……”",
                        "“有什么我可以帮忙的吗？”",
                        playerName + "：“……帮我把这个搬进去吧。”",
                        "“哎？好的！”",
                        "（没想到竟然这么重，她一个女孩子是怎么挪动它的？）"
                    };
                    int[] types = {3, 4, 4, 1, 4, -1};
                    this.showLines(talk, types);
                    return;
                }
                if (affection > 350) {
                    String[] talk = {
                        playerName + "：“您早。”",
                        "“恩？早。”",
                        "（今天她的样子有点奇怪。）",
                        playerName + "：“陪我出去走走吧。”"
                    };
                    int[] types = {1, 1, 1, 2};
                    this.showLines(talk, types);
                    return;
                }
                return;
            }

            case 2: {
                if (affection < 201) {
                    String[] talk = loadTalk(readTalkLine(132));
                    int[] types = {0, 3, 3};
                    showLines(talk, types);
                    return;
                }
                if (affection < 351) {
                    String[] talk = loadTalk(readTalkLine(133));
                    int[] types = {0, 1, 1};
                    showLines(talk, types);
                    return;
                }
                if (affection > 350) {
                    String[] talk = loadTalk(readTalkLine(135));
                    int[] types = {-1, -1, 0, 3, 3};
                    showLines(talk, types);
                    return;
                }
            }
        }
    }

    // Replaces the reply line according to how much affection was gained
    // (delta = affection - affectionBaseline).
    private void chooseOutfitReply() {
        int delta = affection - affectionBaseline;
        switch (chapter) {
            case 0: {
                if (delta > 30) {
                    this.replaceLastLine("好可爱，能帮我穿上吗？", 1);
                    return;
                }
                this.replaceLastLine("这个样式我很喜欢，谢谢。", 2);
                return;
            }

            case 1: {
                if (delta > 30) {
                    this.replaceLastLine("还好了，我可以勉强穿上。", 1);
                    return;
                }
                this.replaceLastLine("恩，你能更有品味一点吗？", 0);
                return;
            }

            case 2: {
                if (delta > 30) {
                    if (delta < 50) {
                        this.replaceLastLine("嗯？", 1);
                        return;
                    }
                    this.replaceLastLine("谢谢。", 3);
                    return;
                }
                this.replaceLastLine("（一句话也没说，难道是不合适……）", 2);
                return;
            }
        }
    }


    static final int OFFSET = -4;
    private int backgroundType;
    private boolean resting;
    private boolean lightsOff;
    private String messageText;
    private byte[][] decisions;
    int level;
	// 箭头图片数组
    private Image[] arrowImages;
    private Image[] tileImages;
    private Image[] dayImages;
    private Image effectImage;

    private void advanceScene()
    {
        switch(chapter)
        {
            case 0: // '\0'
                String talk[] = loadTalk(readTalkLine(47));
                if(dayNumber==4&&flags[1][2]!=0){
                    showLine(talk[3],0);
                }else if(affection<201)
                    showLine(talk[0],0);
                else if(affection<550)
                    showLine(talk[1],4);
                else if(affection>=550)
                    showLine(talk[2],1);
                break;
                   case 1: // '\001'
            	 if(dayNumber==2&&flags[1][2]!=0){
                 	String lines[] = {playerName+"：“……你不觉得有些事情应该继续下去么？”",
                  		      "（今天那个特别的防晒霜？）",
                  		      "你跟着她去了她的房间。"};
                     int types[] = {1,3,3};
                 	 showLines(lines, types);
                 }
                 else if(affection<200){
                 	String lines[] = {"“等一下，小姐。”",playerName+"：“我很累了，有事明天再说。”"};
                 	int types[] = {4,4};
                 	 showLines(lines, types);
                 }else if(affection<550){
                 	String lines[] = {playerName+"：“送我回房间吧，有些东西想要给你。”","“好的。”","你跟着她去了她的房间。"};
                 	int types[] = {1,1,3};
                 	   showLines(lines, types);
                 }else if(affection>=550){
                	 String lines[] = {playerName+"：“送我回房间吧，有些东西想要给你。”","“好的。”","你跟着她去了她的房间。"};
                	 int types[] = {1,1,3};
                	   showLines(lines, types);
                 }
                break;

            case 2: // '\002'
                    String lines[] = null;
                    if(affection<201){
                        lines = loadTalk(readTalkLine(180));
                        showLinesWith(lines,0);
                     } else if(affection<550){
                         lines = loadTalk(readTalkLine(181));
                         int types[] = {2,3,-1};
                         showLines(lines, types);
                     }else if(affection>=550){
                	  lines = loadTalk(readTalkLine(182));
                     int types[] = {0,1,3,4};
	            	   showLines(lines, types);
                     }
            
               
                 break;
        }
        endFlag++;
    }
    private void showReaction(int affection)
    {
        int i = 0;
        if(affection >= 10)
            i++;
        if(affection >= 30)
            i++;
        final String replies[][][] = {
            {
                {
                            "子琦：“这个，我太喜欢这个……。”", "完了……看样子她不喜欢这个礼物呢。"
                         },{
                            "子琦：“谢谢你，那我就不客气啦！”","看样子她还比较喜欢这个礼物。"
                         },{
                            "子琦：“送我么！？哈哈，真是太谢谢你啦！！”","看给她高兴的……"    	                    }
                        }, {
                {
                            playerName+"：“……”", "她收下了……恩？她把礼物给丢垃圾桶里了……"
                         },{
                            playerName+"：“谢谢……”","她微微一笑……"
                         },{
                            playerName+"：“送给我的？……”",   "她注视着礼物，一脸开心的表情。"
                                }
                        }, {
                {
                            "“嘿，这是送给你的。”", "她正在发呆，没有理我。"
                         },{
                            "“嘿，这是送给你的。”","苏墁：“谢谢你。”","她收下了，但并不是特别开心。"
                         },{
                            "“嘿，这个送你了~”","苏墁：“送给我的？真的？好开心！”", "我话还没有说完礼物就被她抢去了。"
                                }
                        }
                    };
        final int types[][][] = {
            {
                {
                       4, 4
                   },
                {
                       0, 0
                   },
                {
                       2, 2
                   }
               }, {
                {
                       4, 4
                   },
                {
                       0, 0
                   },
                {
                       3, 3
                   }
               }, {
                {
                       4, 4, 4
                   },
                {
                       0, 0, 0
                   },
                {
                       3, 3, 3
                   }
               }
      };
        showLines(replies[chapter][i],types[chapter][i]);
        // Case 1 sets endFlag to 6 after a reward, and that value is kept. Otherwise episode 1
        // goes to case 3. The value 100 has no case in finishMessage, so nothing runs when those
        // lines end.
        if(endFlag != 6)
            if(episode == 1)
                endFlag = 3;
            else
                endFlag = 100;
    }

    private void showLines(String lines[], int types[])
    {
        sceneLines = lines;
        sceneTypes = types;
        textColor = getTextColor(0);
    }

    private void showLine(String str, int i)
    {
        sceneLines = new String[] {str};
        sceneTypes = new int[] {i};
        textColor = getTextColor(0);
    }

    private void showLinesWith(String str[], int i)
    {
        sceneLines = str;
        // sceneTypes has a single entry however many lines are shown.
        sceneTypes = new int[] {i};
        textColor = getTextColor(0);
    }

    private void replaceLastLine(String str, int i)
    {
        sceneLines[sceneLines.length - 1] = str;
        sceneTypes[sceneTypes.length - 1] = i;
    }

    private void appendLine(String lineText, int isChoice)
    {
        // Copies sceneLines.length entries from both arrays, so sceneTypes must be at least as long
        // as sceneLines.
        String lines[] = new String[ sceneLines.length + 1 ];
        int types[] = new int[ sceneTypes.length + 1 ];
        for(int i = 0; i < sceneLines.length; i++)
        {
            lines[i] = sceneLines[i];
            types[i] = sceneTypes[i];
        }

        lines[lines.length - 1] = lineText;
        types[types.length - 1] = isChoice;
        sceneLines = lines;
        sceneTypes = types;
    }

    private void drawTypewriterText(Graphics graphics)
    {
        int baseIndex = charsPerLine;
        int total = itemCount % baseIndex + 1;
        int startIndex = (itemCount - total + 1);
        graphics.setColor(textColor);
        for(int j = 0; j < total; j++)
            graphics.drawChar(sceneLines[animFrame].charAt(j + startIndex), 10 + j % (240 / charWidth - 1) * charWidth, j >= 240 / charWidth - 1 ? 280 : 255, 0);

        if(!isLastCharInLine())
        {
            String txt = getOptionText();
            if(txt != null)
            {
            	 if(txt.length() > 10){
    	            	String texts[] = new String[2];
    	            	texts[0] = txt.substring(0, txt.length()/2);
	                 	texts[1] = txt.substring(txt.length()/2, txt.length());
	                 	graphics.drawString(texts[0], 120, 250, Graphics.HCENTER|Graphics.TOP);
	                 	graphics.drawString(texts[1], 120, 280, Graphics.HCENTER|Graphics.TOP);
	                    setPromptY(265);
    	                }
                 else
                {
                    graphics.drawString(txt, 120, 280, 17);
                    setPromptY(281);
                }
            }
            else
            {
                drawBlinkArrow();
            }
        } else
        {
            itemCount++;
        }
    }

    // true while the current page of the line still has characters left to reveal
    private boolean isLastCharInLine()
    {
        return itemCount < sceneLines[animFrame].length() - 1 && itemCount % charsPerLine != charsPerLine - 1;
    }

    private void advanceText()
    {
        if(itemCount == sceneLines[animFrame].length() - 1)
            if(animFrame == sceneLines.length - 1)
            {
                finishMessage();
            } else
            {
                // Line events run before animFrame moves on, so they see the index of the line
                // that just finished.
                if(currentScreen == 11)
                    triggerLineEvent();
                animFrame++;
                textColor = getTextColor(animFrame);
                itemCount = 0;
            }
        else
        if(itemCount % charsPerLine == charsPerLine - 1)
        {
            itemCount++;
        } else
        {
            do
                itemCount ++;
            while(isLastCharInLine());
        }
    }

    private void finishMessage()
    {
        lightsOff = false;
        // eventMode and screen 18 take priority over the endFlag switch and return before it.
        if(eventMode)
        {
            bubbleSprites = null;
            eventMode = false;
            animFrame = 0;
            setPhase(16);
            return;
        }
        if(currentScreen == 18)
        {
            animFrame = 0;
            itemCount = 2;
            blinkTimer = 0;
            backgroundImage = null;
            setState(9, 3);
            return;
        }
        switch(endFlag)
        {
        default:
            break;

        case 0: // '\0'
            flashTimer = -1;
            enterMap(0);
            setPhase(10);
            break;

        case 1: // '\001'
            String s = null;
            if(caseIndex == 0)
            {
                decisions = new byte[1][1];
                decisions[0][0] = 2;
                inventory[decisions[0][0]]++;
                s = "您获得：毛绒玩具";
            } else
            if(caseIndex == 1)
            {
                decisions = new byte[1][1];
                decisions[0][0] = 1;
                inventory[decisions[0][0]]++;
                s = "您获得：海菲思沐浴露";
            } else
            if(caseIndex == 2)
            {
                decisions = new byte[1][1];
                decisions[0][0] = (byte)randomInt(4);
                inventory[decisions[0][0] + 10]++;

                String sunscreens[] = {
                    "欧来呀防晒霜", "滋生糖防晒霜", "KS-VI防晒霜", "小医生防晒霜"
                };
                s = "您获得：" + sunscreens[decisions[0][0]];
            } else
            if(caseIndex == 4)
            {
                decisions = new byte[1][1];
                decisions[0][0] = (byte)randomInt(3);
                inventory[decisions[0][0]]++;

                String gifts[] = {
                    "芝士蛋糕", "毛绒玩具", "海菲思沐浴露"
                };
                s = "您获得：" + gifts[decisions[0][0]];
            }
            showLine(s, -1);
            animFrame = 0;
            itemCount = 0;
            endFlag = 6;
            break;

        case 2: // '\002'
            messagePending=true;
            setState(10, 6);
            endFlag = 0;
            break;

        case 3: // '\003'
            handleAction(dayNumber, 1);
            if(episode == 1)
            {
                animFrame = 0;
                blinkTimer = 0;
                itemCount = 0;
                break;
            }
            endFlag = 0;
            break;

        case 4: // '\004'
            setState(14, 0);
            break;

        case 5: // '\005'
            bubbleSprites = null;
            enterMap(1);
            setState(14, 0);
            break;
        case 7:
            endFlag = 0;
            itemImages = null;
            sceneImages = null;
            if(dayImages != null)
                dayImages = null;
            lightsOff = false;
            setState(10, 6);
            enterMap(episode);
            menuIndex = episode - 1;
            inDialog = true;
            actionTimer = 5;
            animFrame = 0;
            itemCount = 4;
            blinkCounter = 0;
            break;
        case 6: // '\006'
            if(dialogLine == 0)
            {
                setupScreen();
            } else
            if(dialogCount < 10)
            {
                changeState(6, true);
                actionTimer = 5;
            } else
            {
                endFlag = 0;
                inDialog = false;
                setPhase(10);
            }
            break;
        case 888:
     	   loadMapImage(5);
     	   bgImage = loadImage("map8");
           setPhase(15);
        	break;
        }
    }

    private void triggerLineEvent()
    {
        if(endFlag == 0)
        {
            switch(episode)
            {
            default:
                break;
            case 2: // '\002'
                switch(animFrame - (chapter!=1?0:2))
                {
                default:
                    break;

                case 0: // '\0'
                    resetChoice(3);
                    break;

                case 1: // '\001'
                    // Rows are chapters and columns are choiceIndex. choiceIndex must stay below the
                    // row length: 4 here, only 2 in the next case.
                    addAffection(new int[][] {
                        {
                            0, 20, 10, 5
                        },{
                            0, 10, 10, 20
                        },{
                            0, 0, 30, 0
                        }
                    }
);
                    resetChoice(1);
                    break;

                case 2: // '\002'
                    addAffection(new int[][] {
                        {
                            5, 10
                        },{
                            10, 5
                        },{
                            15, 0
                        }
                    }
);
                    resetChoice(3);
                    break;

                case 3: // '\003'
                    addAffection(new int[][] {
                        {
                            15, 20, 10, 5
                        },{
                            5, 15, 20, 10
                        },{
                            0, 0, 10, 20
                        }
                    }
);
                    decreaseAffection(30);
                    chooseOutfitReply();
                    break;
                }
                break;

            case 3: // '\003'
                if(chapter == 0 && flashTimer == 3)
                    switch(animFrame)
                    {
                    case 1: // '\001'
                        resetChoice(1);
                        decreaseAffection(30);
                        break;
                        case 2: // '\002'
                        loadStage(choiceIndex);
                        break;

                    case 4: // '\004'
                        if(!choiceMade)
                            loadMapImage(3);
                        break;

                    case 5: // '\005'
                        if(!choiceMade)
                            loadMapImage(1);
                        break;
                    }
                break;

            case 5: // '\005'
                if(chapter == 2 && flashTimer == 3)
                {
                    switch(animFrame)
                    {
                    case 6: // '\006'
                        backgroundImage = loadImage("title13");
                        resetChoice(1);
                        decreaseAffection(30);
                        break;
                        case 7: // '\007'
                        loadStage(choiceIndex);
                        break;

                    case 8: // '\b'
                        if(!choiceMade)
                            loadMapImage(3);
                        break;

                    case 9: // '\t'
                        if(!choiceMade)
                            loadMapImage(1);
                        break;

                    case 10: // '\n'
                        if(!choiceMade)
                            loadMapImage(2);
                        break;

                    case 11: // '\013'
                        if(!choiceMade)
                            backgroundImage = loadImage("title13");
                        break;
                          case 22:
                        if(choiceMade)
                            loadMapImage(1);
                        break;
                    case 23:
                        if(!choiceMade)
                            loadMapImage(1);
                        break;
                    }
                } else
                if(chapter == 1 && flashTimer == 3)
                    switch(animFrame)
                    {
                    case 1: // '\001'
                        backgroundImage = loadImage("title13");
                        break;
                        case 14:
                         loadMapImage(1);
                        break;
                    }
                break;

            case 6: // '\006'
                if(chapter == 0 && flashTimer == 4)
                {
                    switch(animFrame)
                    {
                        case 14:
                         loadMapImage(1);
                      break;
                    }
                    break;
                }
                break;
            }
        } else
        if(endFlag == 888)
        {
            if(chapter == 2)
                switch(animFrame)
                {
                default:
                    break;

                case 1: // '\001'
                    if(affection > 250)
                        loadMapImage(2);
                    break;
                case 2: // '\002'
                	if(affection > 2000)
                        backgroundImage = loadImage("title13");
                    else if(affection > 1000)
                    	loadMapImage(1);
                   break;
                }
        } else
        if(endFlag == 5)
            switch(chapter)
            {
            default:
                break;

            case 0: // '\0'
                switch(animFrame)
                {
                default:
                    break;

                case 1: // '\001'
                    backgroundImage = loadImage("map7");
                    bgImage = loadImage("sp0");
                    break;

                case 3: // '\003'
                    animFrame++;
                    break;
                }
                break;

            case 1: // '\001'
                if(episode == 1 && animFrame == 0)
                    setPhase(10);
                else
                if(animFrame == 9)
                    animFrame = 11;
                break;

            case 2: // '\002'
                switch(animFrame)
                {
                case 4: // '\004'
                    backgroundImage = loadImage("map7");
                    bgImage = loadImage("sp0");
                    break;

                case 9: // '\t'
                    animFrame++;
                    break;

                }
                break;
            }
    }

    private void resetChoice(int i)
    {
        choiceIndex = 0;
        choiceStep = i;
    }

    private void addAffection(int i[][])
    {
        affection += i[chapter][choiceIndex];
    }

    private void drawBlinkArrow()
    {
        blinkTimer++;
        blinkTimer %= 2;
        directGraphics.drawImage(arrowImages[2], 116, 305 + blinkTimer * 2, 0, 0);
   }

    private void paintScene(Graphics graphics)
    {
        if(!lightsOff)
        {
            if(animLoaded)
            {
                // The length of animFrames selects the layout: 4, 6 or 2.
                if(animFrames.length == 4)
                {
                    graphics.drawImage(backgroundImage, 0, 0, 0);
                    drawHeaderBanner(graphics);
                } else
                if(animFrames.length == 6)
                {
                    graphics.setColor(0x4ad4df);
                    graphics.fillRect(0, 20, 240, 215);
                    graphics.drawImage(backgroundImage, 18, 23, 20);
                    drawStageAnim(graphics);
                } else
                if(animFrames.length == 2)
                {
                    graphics.drawImage(backgroundImage, 0, 21, 20);
                    drawTitleAnim(graphics);
                }
            } else
            {
                graphics.drawImage(backgroundImage, 0, 21, 20);
            }
            if(endFlag == 5)
            {
                if(chapter == 2 && animFrame > 4 || chapter == 1 && episode == 5 || chapter == 0 && animFrame > 1 || chapter == 1 && episode == 6)
                {
                    graphics.drawImage(backgroundImage, 0, 0, 20);
                    graphics.drawImage(bgImage, 0, 320, 36);
                }
                if(chapter == 2 && animFrame > 4 && flashTimer == 7 || chapter == 1 && episode == 5 && flashTimer == 6)
                {
                    drawSparkle(graphics);
                    graphics.drawImage(bgImage, 0, 320, 36);
                } else
                if(chapter == 0 && animFrame > 1 && flashTimer == 6 || chapter == 1 && episode == 6 && flashTimer == 6)
                {
                    paintFallingItems(graphics);
                    graphics.drawImage(bgImage, 0, 320, 36);
                    if(effectImage != null)
                        graphics.drawImage(effectImage, 45, 174, 0);
                }
            }
        } else
        {
            graphics.setColor(0);
            graphics.fillRect(0, 21, 240, itemCount * 20);
        }
        if(endFlag != 5 || eventMode)
            drawStatusBar(graphics);
        if(endFlag != 5 || !(chapter == 2 && animFrame > 4 || chapter == 1 && episode == 5 || chapter == 0 && animFrame > 1 || chapter == 1 && episode == 6))
            drawFancyBanner(0, 232, 88, graphics);
        drawItemIcons(graphics);
        if(endFlag == 5)
            paintScrollingCredits(graphics);
    }

    private void paintScrollingCredits(Graphics graphics)
    {
        int j = 0;
        int k = 0;
        switch(chapter)
        {
        case 0: // '\0'
            j = 3;
            k = 2;
            break;
        case 1: // '\001'
            j = 9;
            break;
        case 2: // '\002'
            k = 5;
            j = 9;
            break;
        }
        if(animFrame < k)
            drawStatusBar(graphics);
        if(animFrame == j)
        {
            graphics.setColor(0xff0160);
            graphics.setClip(0, 230, 240, 90 - fontHeight);

            String s[] = new String[(90 / fontHeight + 1)];
            int wordStart = animStep;
            for(int l = 0; l < s.length; l++)
            {
                s[l] = sceneLines[j + 1].substring(wordStart, sceneLines[j + 1].indexOf(' ', wordStart + 1));
                graphics.drawString(s[l], 120, 320 - fontHeight - bonusPoints + l * (fontHeight + 2), 17);
                wordStart = sceneLines[j + 1].indexOf(' ', wordStart + 1) + 1;
                if(wordStart == sceneLines[j + 1].length())
                    break;
            }

            graphics.setClip(0, 0, 240, 320);
            bonusPoints += 2;
            if(bonusPoints > 90 + (fontHeight + 2))
            {
                animStep = sceneLines[j + 1].indexOf(' ', animStep + 1) + 1;
                bonusPoints -= fontHeight + 2;
                if(animStep == sceneLines[j + 1].length())
                {
                    animStep = 0;
                    bonusPoints = 0;
                    return;
                }
            }
        }
    }

    private void loadSprites(int from, int to)
    {
        bubbleSprites = null;
        bubbleSprites = new Image[to + 1];
        for(int k = from; k < to + 1; k++)
            bubbleSprites[k] = loadImage("sp" + k);

    }

    private void paintFallingItems(Graphics graphics)
    {
        if(bubbleSprites == null)
            loadSprites(5, 24);
        graphics.setClip(0, 0, 240, 267);
        // Each bubbles row holds x, y, rise speed, frame state, sprite set (0 to 2) and a count of
        // frames to wait before moving.
        for (int i=0; i<bubbles.length;i++) {
        	if (bubbles[i][5]>0){
        		--bubbles[i][5];
        		continue;
        	}
            if(bubbles[i][3]==11)
            {
                bubbles[i][0] = 60 + randomInt(160);
                bubbles[i][1] = 320 + randomInt(50);
                bubbles[i][2] = 20 + randomInt(15);
                bubbles[i][3] = 0 - randomInt(4);
                bubbles[i][4] = randomInt(3);
            } else
            {
                bubbles[i][3]++;
            }
            if(bubbles[i][3] < 6)
            {
                bubbles[i][1] -= bubbles[i][2];
                if(bubbles[i][1] < 40)
                    bubbles[i][1] = 40;
            }
            if( bubbles[i][3] < 8 )
              graphics.drawImage(bubbleSprites[(bubbles[i][3]<6?5:bubbles[i][3])  +bubbles[i][4]*7], bubbles[i][0],bubbles[i][1], 3);
            else{
            	int offset;
          if (bubbles[i][4]==2&&bubbles[i][3]==11)
        	  offset=0;
            	else
            	offset=bubbles[i][4]*7;
              graphics.drawImage(bubbleSprites[bubbles[i][3]+offset], bubbles[i][0],bubbles[i][1], Graphics.LEFT | Graphics.VCENTER );
            directGraphics.drawImage(bubbleSprites[bubbles[i][3]+offset], bubbles[i][0],bubbles[i][1], Graphics.RIGHT | Graphics.VCENTER, DirectGraphics.FLIP_HORIZONTAL);
              // effectImage is shown only while a particle is in states 8 to 10. paintScene draws it
              // at (45, 174) when it is not null.
              if(bubbles[i][3]==8)
                 effectImage=loadImage("sp00");
              else if(bubbles[i][3]==11)
            	  effectImage=null;
               }
        }
        graphics.setClip(0, 0, 240, 320);
    }
    private int hitCount;		
    private int pageSelect;				
    private int cooldown;
    private int scrollOffset;
    private int delayCounter;
    
    private void drawSparkle(Graphics g) {
    	frameCounter = (frameCounter+1)%10; 
        if (frameCounter == 0) {
            col = randomInt(240);
            cursorY = randomInt(200 + 20);
        }
        if (bubbleSprites == null)
        	loadSprites(0, 4);

        if (frameCounter > 3)
            g.drawImage(bubbleSprites[(frameCounter-4)/2+2], col - 20 * (frameCounter-4), cursorY + 15 * (frameCounter-4), Graphics.TOP | Graphics.LEFT);
    }
    
    private void drawStatusBar(Graphics g) {
    	drawTopBar(g);
    	String[] shops = {"宾馆","商店","游泳池","树林","瞭望台","海滩"};
    	
    	if (!eventMode) {
    		drawOutlinedText("第"+"一二三四五六七八".charAt(dayNumber-1)+"天", 30, 13-fontHeight/2, g);
    		if (!awaitingChoice)
    			drawOutlinedText(shops[episode == 0?menuIndex: episode-1], 210, 13-fontHeight/2, g);
    		
    	} else
    		drawOutlinedText("事件回放", 35, 13-fontHeight/2, g);
	}
    
    private void drawTopBar(Graphics g) {
    	g.drawImage(uiImages[7],0,0, 0);
	}

	private void drawItemIcons(Graphics g) {
    	 int[][][] facePositions = 
    	 {
    		{{102,85},{102,86},{0,0},{103,86}},
    		{{106,89},{103,88},{105,88},{108,95}}, 
    		{{120,91},{121,84},{120,82},{120,85}},
    	 };
    	 	
    	 if (sceneTypes[animFrame]>=0) {
    		 g.drawImage(girlImages[chapter],120,232, Graphics.HCENTER| Graphics.BOTTOM);
    		 int index;
    		 // values of 10 and above skip the chapter's extra image
    		 if (sceneTypes[animFrame]<10) {
    			 switch (chapter) {
    				case 1:
    					g.drawImage(girlImages[3],110,232, Graphics.HCENTER| Graphics.BOTTOM);
    				 	break;
    					case 2:
    					g.drawImage(girlImages[4],132,228, Graphics.HCENTER| Graphics.BOTTOM);
    					break;
    			 }
    			 index = sceneTypes[animFrame]; 
    		 } else 
    			 index = sceneTypes[animFrame]-10;
    		 if (index>0)
    			g.drawImage(buttonImages[index-1],facePositions[chapter][index-1][0],facePositions[chapter][index-1][1], Graphics.TOP | Graphics.LEFT);
    	 }
    	 drawTypewriterText(g);
    }
    
    private void drawNumber(int x, int y, int money, Graphics g) {
		if  (gameImages==null) {
	    	 this.gameImages= new Image[11];
	    	 for (int i=0;i<11;i++)
	    		 this.gameImages[i] =loadImage("game"+(i+77));
		}
		String moneyStr = Integer.toString(money);
		int v;
		for (int i=0;i<moneyStr.length();i++) {
			v = Integer.parseInt(moneyStr.charAt(i)+ "");
			g.drawImage(gameImages[v],x+i*8,y,0);
		}
	}

	private void drawMap(Graphics g) {
    	int[][] animPositions = {{92,124},{57,162},{164,163},{142,112},{159,53},{19,84}};
    	   	
    	if(animLoaded==false){
    		g.drawImage(backgroundImage, 0, 21, Graphics.LEFT|Graphics.TOP);
        }else{
            if(animFrames.length==4){
                g.drawImage(backgroundImage, 0, 0, 0);
                drawHeaderBanner(g);
            }else if(animFrames.length==6){
                g.setColor(0x4ad4df);
                g.fillRect(0, 20, 240, 215);
                g.drawImage(backgroundImage, 18, 23, Graphics.TOP|Graphics.LEFT);
                drawStageAnim(g);
            }
             else if(animFrames.length==2){
                g.drawImage(backgroundImage, 0, 21, Graphics.TOP|Graphics.LEFT);
                drawTitleAnim(g);
            }
        }
    	drawStatusBar(g);
    	
		g.drawImage(uiImages[1] ,60,222,Graphics.HCENTER |Graphics.VCENTER);
		drawNumber(45,221,money,g);
		g.drawImage(gameImages[10],180,222,Graphics.HCENTER |Graphics.VCENTER);
		drawNumber(195,221,affection,g);
		
		drawFancyBanner(0,232,88,g);
		
		if (awaitingChoice) {
			drawTutorialPage(g);
			return;
		}
		
		if (inDialog == false) {
			if (this.messagePending == true) {
				if (dialogCount==10||message == "此地区暂未开放")
					drawLockMarkers(g);
				
				g.setColor(0x620160);
				
				g.drawString(this.message, 240/2, 320-fontHeight-35, Graphics.TOP|Graphics.HCENTER);
				
				drawBlinkArrow();
			} else {
				if (endFlag != 5)
					drawLockMarkers(g);
				
				g.drawImage(uiImages[4], animPositions[menuIndex][0],animPositions[menuIndex][1], 0);
				
				String[] slogans = {"你住的宾馆，任何时候回去都有一种舒心放松的感觉。",
			    		  "海滨的小商店，让你在品尝各种美食的同时，还可以尽情挑选有情趣的小物品送给美眉。",
			    		  "凉爽而清洁的池水，让你在炎炎夏日中也会偶尔选择在泳池中体验一下假日的岛上生活。",
			    		  "诗意、安静的树林，也是很容易和伴侣迷失流连的场所。",
			    		  "地处海边小山坡上的瞭望台，可以看到宁静的海面和碧空下的鸥鹭。",
			    		  "水天相连的美丽海滩，以及众多养眼的比基尼美女。"};
				drawScrollingText(slogans [menuIndex] ,320-fontHeight-35,g);
			}
    	} else {
    		
    		if (!actionInProgress) {
        		if (episode != 1) {

        			itemCount = 3;
        			
                	String[] mapMenu = new String[] {"小游戏", episode == 2 ? "进入商店" : "赠送物品", "离开"};
        			drawMenuItems(mapMenu,0,g);
        			
        		} else {
        			
        			String[] mainMenu = new String[] {"保存游戏", "载入存档", "休息", "离开"};
        			drawMenuItems(mainMenu,0,g);
    			} 
    			
    		} else {
    			
    			String[][] attackSlogans = {
    					{"有奖射击：外星生物入侵地球，快拿起武器维护世界安宁吧！"},
    					{"亲密接触：没有防晒霜的话可是亲密不了的哦~","非常男女：没有防晒霜？那也没关系哦~"},
    					{"沙地寻瓜：拿上锤子，找出西瓜，用力砸下！","沙滩寻宝：西瓜不是关键，隐藏的宝藏才是目标哦~"},
    					{"乘风破浪：勇往直前，驾驶摩托艇体验真正的海滩假日~"},
    					{"爱不爱我：爱我的话，让我打打有什么关系呢？","疯狂发泄：使劲！用力！别泄气！把西瓜当作敌人的疯狂游戏~"},
    			};
    			
    			if (episode != 1) {

                    if (!confirmMode) {
                    	int i;
                    	String[] items = {"有奖射击", "亲密接触", "非常男女", "沙地寻瓜", "沙滩寻宝", "乘风破浪", "爱不爱我", "疯狂发泄" };
                    	String[] shopMenu = new String[saveData.length];
                    	for (i=0;i<shopMenu.length;i++)
                    		shopMenu[i] = (saveData[i]==-2)?"未开启":items[saveData[i]];
                    	       	
                    	drawMenuItems(shopMenu,0,g);
                    	if (saveData[animFrame] != -2)
                    		drawScrollingText(attackSlogans[menuIndex-1][animFrame],320-fontHeight-25,g);                    		
                    } else {
            			String[] checkMenu = new String[] {"是否进入游戏", "游戏费用：" + getPrice(caseIndex) + "$"};    
            			drawConfirmDialog(g, checkMenu, 30, 80, 210, 200);
                    }
    				
    			} else {
    				
    				String[] id = new String[] {"是", "否"};
    				itemCount = 2;
    				drawMenuItems(id,0,g);
    				drawOutlinedText(dialogText,240/2,320-fontHeight*2,g);			
    			}
    		}
    	}
    }
	
    private void pushState() {
    	menuStart = menuIndex;
    	menuIndex = 0;
		comboCount = currentScreen;
		previousMenuType = goalHits;
		currentScreen = 12;
		if (autoMode)
			goalHits = 5;
		else
			goalHits = 4;
	}
    
	private void drawPauseMenu(Graphics g) {
		String[] menu;
		int[] menuPos;
		
		drawFrame(3,-1,0,g);
		if (goalHits == 4) {
			menu = new String[] {"继续游戏", "音乐:" + (this.soundOn ? "开":"关"), "帮助", "主菜单"};
			menuPos = new int[] {77,52,42,68};
		} else {
			menu = new String[] {"继续游戏","重新开始","音乐:" + (this.soundOn ? "开":"关"), "帮助", "主菜单"};
			menuPos = new int[] {77,52,32,42,68};
		}
		for (int i=0; i<menu.length; i++) {
			drawFrameBox(menuPos[i],50+40*i, g);	
			drawOutlinedText(menu[i],menuPos[i]+28+30,64+40*i-charWidth/2, g);
		}
		
		g.drawImage(uiImages[4],menuPos[menuIndex]-20-7,55+40*menuIndex, 0); 
	}
	
	private void moveUpInMenu() {
		if (endFlag == 5) {
			menuIndex = (menuIndex == 4 ? menuIndex+1:menuIndex-1);		
		} else {
			switch (menuIndex) {
				case 0:
					 menuIndex=5; break;
				case 2:
					menuIndex=1; break;
				case 3:
					menuIndex=0; break;
			}
    	}
	}
	
	private void moveDownInMenu() {
		if (endFlag == 5) {
			menuIndex = (menuIndex == 4?menuIndex+1:menuIndex-1);		
		} else {			
			switch (menuIndex) {
				case 0:
					menuIndex=3; break;
				case 1:
					menuIndex=2; break;
				case 5:
					menuIndex=0; break;
			} 
    	}
	}
	
	private void moveLeftInMenu() {
		if (endFlag == 5) {
			menuIndex = (menuIndex == 4?menuIndex+1:menuIndex-1);		
		} else {			
	    	switch (menuIndex) {
				case 1:
					menuIndex=0; break;
				case 2:
					menuIndex=3; break;
				case 3:
					menuIndex=4; break;
	    	} 	
		}
	}
	
	private void moveRightInMenu() {
		if (endFlag == 5) {
			menuIndex = (menuIndex == 4?menuIndex+1:menuIndex-1);		
		} else {
			switch (menuIndex) {
				case 0:
					menuIndex=1; break;
				case 3:
					menuIndex=2; break;
				case 4:
					menuIndex=3; break;
		    }  
		}
	}
	
    /**
     * Only locations 2 to 5 have a chapter and day window in which they stay closed; any other
     * location returns false. For example, location 3 in chapter 1 stays closed before day 4.
     */
    private boolean staysClosed(int location) {
        switch (location) {
	     	case 2: if ((chapter != 1) && (dayNumber < 4)) return true; break; 
	    	case 3: if ((chapter < 2) && (dayNumber < chapter * 2 + 2)) return true; break;
	    	case 4: if ( (chapter < 2 && dayNumber < 3) || (dayNumber < 2)) return true; break;
	    	case 5: if ((chapter > 0) && (dayNumber < chapter + 1)) return true; break;
		}
    	
        return false;
    }
    
    private void handleSelect() {
    	if (!eventMode) 
    		menuStart = menuIndex;

    	if (endFlag != 5 && openFlags[menuIndex] == 0) {
    		messagePending = true; 
    		message = "此地区暂未开放";
    		return;
    	} else
    		episode = menuIndex+1;
    	
    	if (!inDialog && !actionInProgress && handleCharacterEvents()) {
    		setState(11,0);
    		animFrame=0;
    	} else if (!inDialog && !actionInProgress) {
    		inDialog = true;
    		actionTimer=5;
    		animFrame=0; 
    		itemCount = 4;
    		blinkCounter = 0; 
    	} else if (!actionInProgress && (actionTimer==0)) {
    		if (episode != 1) {      				
    			switch (animFrame) {
    				case 0:
    					actionInProgress = true;
        				actionTimer=5; 
        				initSlotFlags();	
        				itemCount = saveData.length;
    				break;
    				case 1:
    					if (episode == 2) 
    						itemListMode = 0;
    					else 
    						itemListMode = 1;
    					inDialog =  false;
    					actionInProgress = false;
    					setPhase(13);
    				break;
    				case 2:
    					this.inDialog = false;
    					this.episode = 0;
    				break;
    			}     
    		} else {               		
    			switch (animFrame) {
    				case 0: 
    					actionInProgress =true;
    					actionTimer=5; 
    					animFrame=0; 
    					saveChosen = true;
    					updateSaveHint();
    				break;
    				case 1: 
    					actionInProgress =true;
    					actionTimer=5; 
    					animFrame=0; 
    					saveChosen = false;
    					updateSaveHint();
    				break;
    				case 2:
    					if (checkStoryTrigger()){
    						inDialog=false;
    						setState(11,0);
    						animFrame=0;
    						itemCount = 0;
    						break;
    					}
    					inDialog=false;
    					endFlag=3; 
    					setPhase(11);
    				break;         		
    				case 3:
    					inDialog = false;        
    					enterMap(0);
    				break;
    			}
    		}
    	} else if (actionTimer != 0) {
    		actionTimer = 0;
    	} else if (actionInProgress && (actionTimer==0)) {
    		if (episode != 1) {
    			if (!confirmMode) {
	    			caseIndex = saveData[animFrame];
	    	
	            	if (checkPurchase(caseIndex)) {
	            		confirmMode = true;
	            		buttonIndex = 1;
	            	} else {                		
	        			setState(11,0);	
	                  	enterMap(episode);
	                  	actionInProgress = false; 
	                  	inDialog =  false; 	        			
	            	}
    			} else {           			
            		confirmMode = false;
            		if (buttonIndex == 0) {
                   		dialogCount++;
                   		if (unlockBytes[caseIndex] == 0) {
                   			unlockBytes[caseIndex] = 1;
                   		    saveUnlocks(new SaveStore("beach2"));
                   		}

                   		flags[caseIndex][3] = 0;
                   		dialogOpen = false;
                   		this.backgroundImage = null;
                   		this.gameImages = null;
                   		this.cachedBackground = null;
                   		setPhase(caseIndex + 60);
                   		
                   		actionInProgress = false; 
                   		inDialog = true;
                   		hitCount = 0;
                   		animFrame = 0;
                   		itemCount = 0;
                   		blinkCounter = 0;
            		}    			
    			}
    		} else {
        		if (animFrame == 0) {
	    			if (this.saveChosen) {
	    				saveGame();
	    				showLine("保存成功。", -1);
	            		setState(11,0);	
	                  	enterMap(episode);
	                  	actionInProgress = false; 
	                  	inDialog =  false;
	                  	endFlag=7;
	    			} else {
	    				loadGame();
	    				actionInProgress = false;
	    				if (!messagePending)
	    					setPhase(10);
	    			}
	    		} else {
	    			actionInProgress = false;
	    			inDialog = true; 
	    			actionTimer = 5; 
	    			itemCount = 4;
	            	animFrame = 0;
	    		}    			
    		}
    	}
    		
    	if (episode > 0 && eventDone != null) {
      		if (eventDone[episode-1]==0)
      			eventDone[episode-1]=1;
      	}
    	if (episode <= 3)
    		loadMapImage(episode);
    }

	private void saveGame() {
		// each slot uses six records
    	int firstRecord = chapter*6+1;
    	byte[] status = new byte[] {(byte)chapter,
    								(byte)(affection/100),
    								(byte)(affection%100),
    								(byte)(money/100),
    								(byte)(money%100),
    								(byte)dayNumber,
    								(byte)dialogCount,
    								(byte)restCounter};
    	byte[] flagBytes = new byte[40]; 	
    	for (int x=0; x<flagBytes.length; x++) 
    		flagBytes[x]=flags[x/5][x%5];

    	if (this.saveArchive.getRecordCount()>0) {
    		
    		saveArchive.writeRecord(firstRecord, status);
    		saveArchive.writeRecord(firstRecord+1, eventDone);
    		saveArchive.writeRecord(firstRecord+2, clearedStages);
    		saveArchive.writeRecord(firstRecord+3, flagBytes);
    		saveArchive.writeRecord(firstRecord+4, inventory);
    		saveArchive.writeRecord(firstRecord+5, openFlags);
    	}
    	else {
    		// empty store: create the records of all three slots
    		saveArchive.addRecord(status);
    		saveArchive.addRecord(eventDone);
    		saveArchive.addRecord(clearedStages);
    		saveArchive.addRecord(flagBytes);
    		saveArchive.addRecord(inventory);
    		saveArchive.addRecord(openFlags);
    		saveArchive.addRecord(status);
    		saveArchive.addRecord(eventDone);
    		saveArchive.addRecord(clearedStages);
    		saveArchive.addRecord(flagBytes);
    		saveArchive.addRecord(inventory);
    		saveArchive.addRecord(openFlags);
       		saveArchive.addRecord(status);
    		saveArchive.addRecord(eventDone);
    		saveArchive.addRecord(clearedStages);
    		saveArchive.addRecord(flagBytes);
    		saveArchive.addRecord(inventory);
    		saveArchive.addRecord(openFlags);
    	}
    }
    
    private void loadGame() {
    	int firstRecord = chapter*6+1; 
    	if (saveArchive.getRecordCount() == 0) {
     		messagePending = true; 
          	inDialog =  false; 
     		message = "您还没有存档";
     		saveLoaded = false;
    	} else {
    		
    		byte[] status = saveArchive.readRecord(firstRecord);
			if (chapter != status[0]) {
				
				if (currentScreen != 9) {
					messagePending = true; 
		    		inDialog = false; 
		    		message = "您还没有存档";            	
				}
				saveLoaded = false;
			} else {
				saveLoaded = true;
				chapter = status[0];
				affection = status[1]*100+status[2];
				money = status[3]*100+status[4];
				dayNumber = status[5];
				dialogCount = status[6];
				restCounter = status[7];			
				
				this.eventDone = saveArchive.readRecord(firstRecord+1);
				this.clearedStages = saveArchive.readRecord(firstRecord+2);
				byte[] flagBytes = saveArchive.readRecord(firstRecord+3);
				for (int x=0; x<flagBytes.length; x++) 
					flags[x/5][x%5] = flagBytes[x];
				this.inventory = saveArchive.readRecord(firstRecord+4);
				this.openFlags = saveArchive.readRecord(firstRecord+5);
				if (chapter == 1 && clearedStages[4] >= 1)
					this.playerName = "怡青";
			}    		
    	}
    }

	private void initSlotFlags() {
    	saveData = null; 
    	switch (episode) {
	    	case 2:
	    		saveData = new byte[1];
				saveData[0] = slotFlag(0);
	    	break;
	    	case 3:
	    		saveData = new byte[2];
				saveData[0] = slotFlag(1);
				saveData[1] = slotFlag(2);
	    	break;
	    	case 4:
	    		saveData = new byte[2];
				saveData[0] = slotFlag(3);
				saveData[1] = slotFlag(4);
	    	break;
	    	case 5:      			
	    		saveData = new byte[1];
				saveData[0] = slotFlag(5);
	    	break;
	    	case 6:      			
	    		saveData = new byte[2];
				saveData[0] = slotFlag(6);
				saveData[1] = slotFlag(7);
	    	break;
    	}
	}
    
	// -2 marks a locked slot
    private byte slotFlag(int i) {
    	if (flags[i][0] == -2)
    		return -2;
    	else
    		return (byte)i;
	}

	private void resetFlags(int stage) {
    	
    	switch (stage) {
    		case 0:
		    	flags[0][0] = -1;
		    	flags[1][0] = -1;
		    	flags[2][0] = -2;
		    	flags[3][0] = -1;
		    	flags[4][0] = -2;
		    	flags[5][0] = -1;
		    	flags[6][0] = -1;
		    	flags[7][0] = -2;
    		break;
    		case 4:
    			flags[7][0] = -1;
    		break; 
    		case 5:
    			flags[4][0] = -1;
    		break;
    	}

    	if (affection>=600)
    		flags[2][0] = -1;
    	
    	for (int x=0; x<flags.length;x++)
    		flags[x][2] = 0;
	}

    private void useSelectedItem() {
    	// itemListMode is 0 for the shop (episode 2) and 1 for the gift entry at the other
    	// locations.
    	switch (itemListMode) {
    	
			case 0: 
				if (keyIdle == 0)
					purchaseItem();
    			
			break;
			
			case 1:
				if (animData.length == 0 || animData[animFrame][0] >= 10)
					keyIdle = -10;
				else
					adjustAffection(animData[animFrame][0]);
			break;
    	}
    		
	}
    
	
	private static final int STATE_SYSTEM = 11;
	private int itemIndex;

	///////////// SHOP
	private void purchaseItem() {
		int[] prices = { 50, 50, 50, 100, 150, 200, 200, 250, 300, 500, 800, 800, 800, 800 };
		if (money >= prices[animData[animFrame][0]]) {
			keyIdle = 20;
			spendMoney(prices[animData[animFrame][0]]);
			inventory[animData[animFrame][0]]++;
		} else {
			keyIdle = -10;
		}
	}

	//////////// Effect
	/**
	 * 赠送礼物并更新属性
	 * 
	 * @param i 物品编号
	 */
	private void adjustAffection(int i) {
		int[][] deltas = {
				{ 25, 0, 10, 25, 25, -25, 25, -10, 10, 25 },
				{ -25, 10, -25, 10, 0, 25, 25, 25, 10, 10 },
				{ 10, 25, 10, -10, 10, 10, 25, 10, 25, -10 }
		};

		affectionBaseline = affection;
		affection += deltas[chapter][i];

		if (affection < 0) {
			affection = 0;
		}

		// gain is the change after clamping, not the table value. For example, affection 10 with
		// delta -25 gives affection 0 and gain -10, while the message still quotes 25.
		int gain = affection - affectionBaseline;

		message = "好感度" + (deltas[chapter][i] >= 0 ? "增加" : "减少") + Math.abs(deltas[chapter][i]);
		showReaction(gain);

		if (endFlag != 6) {
			inventory[i]--;
			setState(STATE_SYSTEM, 0);
			animFrame = 0;
			blinkCounter = 0;
			itemCount = 0;
			endFlag = 2;
			goalHits = 6;
		}
	}

	private void increaseAffection(int i) {
		affection += i;
	}

	private void decreaseAffection(int i) {
		affection -= i;

		if (affection < 0) {
			affection = 0;
		}
	}

	/////////////// 购物
	private void addMoney(int i) { // 加钱
		money += i;
	}

	private void spendMoney(int i) {
		money -= i;
	}

	private void rebuildInventory(int i) { // 恢复当前拥有道具
		switch (i) {
		case 0:

			byte count = 0;
			for (int k = 0; k < 14; k++) {
				if (cellValues[k] > 0) {
					count++;
				}
			}

			animData = new byte[count][2];
			byte pos = 0;
			for (int k = 0; k < 14; k++) {
				if (cellValues[k] > 0) {
					animData[pos][0] = (byte) k;
					animData[pos][1] = cellValues[k];
					pos++;
				}
			}
			break;
		case 1:
			count = 0;
			for (int k = 0; k < inventory.length; k++) {
				if (inventory[k] > 0) {
					count++;
				}
			}

			animData = new byte[count][2];
			pos = 0;
			for (int k = 0; k < inventory.length; k++) {
				if (inventory[k] > 0) {
					animData[pos][0] = (byte) k;
					animData[pos][1] = inventory[k];
					pos++;
				}
			}
			break;
		}
	}

	private void paintShop(Graphics graphics) {
		drawFrame(3, 1, 0, graphics);
		drawFancyBanner(0, 240, 50, graphics);

		for (int i = 0; i < 4; i++) {
			graphics.setColor(0xffffff);
			graphics.fillArc(36, 23 + 50 * i, 37, 37, 0, 360);
		}
		if (itemCount != 0) {
			blinkCounter = (blinkCounter + 1) % 5;
			if (blinkCounter == 0 || blinkCounter == 1 || blinkCounter == 2) {
				graphics.setColor(0xfff200);
				graphics.fillArc(36, 23 + 50 * (animFrame - cursorY), 37, 37, 0, 360);
			}
		}
		for (int i = 0; i < 4; i++) {
			graphics.drawImage(uiImages[8], 120, 20 + 50 * i, 17);
		}

		if (itemCount != 0) {
			String[] names = {
					"芝士蛋糕", "海菲思沐浴露",
					"毛绒玩具", "海鲜烧烤",
					"冰镇橙汁", "散文选集",
					"一束玫瑰", "红葡萄酒",
					"音乐唱片", "紫色睡衣",
					"欧来呀防晒霜", "滋生糖防晒霜",
					"KS-VI防晒霜", "小医生防晒霜"
			};

			String[] descs = { "：奶油多多，滋味多多~",
					"：玩了一天，快使用海菲思沐浴露来去掉身上的汗渍和污渍吧~",
					"：毛茸茸，软绵绵，超级卡哇依的毛绒玩具限量发售啦~",
					"：来点辣椒吗？啊，不要辣椒也很鲜美的~",
					"：夏日炎炎，来杯清凉可口冰镇橙汁将是一种独特的享受~",
					"：椰子树下，吊床上，看看作家们的结晶，没有比这更能陶冶情操的了~",
					"：你爱我吗？那么送我一束玫瑰吧~",
					"：不在乎天长地久，只在乎曾经拥有~",
					"：限量发售，附赠音乐家亲笔签名~",
					"：雍容华贵，方显女人本色~",
					"：价格便宜，量又足，我们一直都用它~",
					"：防晒精华，富含维他命ABCDEFG~",
					"：防晒，美容和养颜~",
					"：看这里，看这里，用了小医生，全部都没有晒黑哟~", };
			int[] prices = { 50, 50, 50, 100, 150, 200, 200, 250, 300, 500, 800, 800, 800, 800 };
			if (keyIdle > 0) {
				graphics.setColor(0x620160);
				graphics.drawString("成功购入：" + names[animData[animFrame][0]], 120, 265 - this.fontHeight / 2, 17);
			} else if (keyIdle < 0) {
				graphics.setColor(0x620160);
				// An itemListMode of 0 means a purchase failed for lack of money. Any other value
				// is a refused gift.
				if (itemListMode == 0) {
					graphics.drawString("您的钱不够", 120, 265 - this.fontHeight / 2, 17);
				} else {
					graphics.drawString("不能赠送", 120, 265 - this.fontHeight / 2, 17);
				}
			} else {
				drawScrollingText(names[animData[animFrame][0]] + descs[animData[animFrame][0]], 265 - this.fontHeight / 2,
						graphics);
			}

			for (int i = 0; i < Math.min(itemCount, 4); i++) {
				int offset = i + (animFrame < 4 ? 0 : animFrame - 3);
				int k = cursorY + i;
				graphics.drawImage(itemImages[animData[k][0]], 55, 40 + 50 * i,
						3);

				if (episode == 2) {
					drawOutlinedText("" + prices[animData[k][0]], 175, 23 + 50 * i, graphics);
				} else {
					drawOutlinedText("x" + animData[k][1], 175, 23 + 50 * i, graphics);
				}
			}

			if (confirmMode) {
				if (episode == 2) {
					drawConfirmDialog(graphics,
							new String[] {
									"是否购买：", "" + names[animData[animFrame][0]], "物品价格："
											+ prices[animData[animFrame][0]] + "$"
							}, 30, 70, 210, 210);
				} else {
					drawConfirmDialog(graphics,
							new String[] {
									"是否赠送：", "" + names[animData[animFrame][0]]
							}, 30, 80, 210, 200);
				}
			}
		} else {
			graphics.setColor(0x620160);
			graphics.drawString("您目前没有道具", 120, 265 - this.fontHeight / 2, 17);
		}

		if (itemCount > 4 && !confirmMode) {
			if (cursorY != itemCount - 4) {
				graphics.drawImage(arrowImages[3],
						120, 235 - (frameCounter % 2 == 0 ? 5 - 5
								: 5), 0);
			}

			if (cursorY != 0) {
				directGraphics.drawImage(arrowImages[3],
						120,
						20 - (frameCounter % 2 == 0 ? 5 - 5 : 5), 33,
						0x4000);
			}
		}

		if (keyIdle != 0) {
			keyIdle = keyIdle > 0 ? keyIdle - 1 : keyIdle + 1;
		}

		graphics.drawImage(uiImages[1], 60, 305, 3);
		drawNumber(50, 304, money, graphics);

		graphics.drawImage(itemImages[14], 180, 308, 3);
		drawNumber(195, 304, affection, graphics);
	}

	private void paintDayChange(Graphics graphics) {
		menuIndex++;
		if (menuIndex <= 14 || menuIndex >= 25) {
			if (menuIndex < 39) {
				if (animLoaded) {
					if (animFrames.length == 4) {
						graphics.drawImage(backgroundImage, 0, 0, 0);
						drawHeaderBanner(graphics);
					} else if (animFrames.length == 6) {
						graphics.setColor(0x4ad4df);
						graphics.fillRect(0, 20, 240, 215);

						graphics.drawImage(backgroundImage, 18, 23,
								0x14);

						drawStageAnim(graphics);
					} else if (animFrames.length == 2) {
						graphics.drawImage(backgroundImage, 0, 21,
								0x14);

						drawTitleAnim(graphics);
					}
				} else {
					graphics.drawImage(backgroundImage, 0, 21, 0);
				}

				if (menuIndex > 0) {
					if (menuIndex < 15) {
						flashColor += 0x11000000;
					} else if (menuIndex > 25) {
						flashColor += 0xEF000000;
					}
					int[] xs = {
							0, 240, 240, 0
					};
					int[] ys = {
							21, 21, 240, 240
					};
					directGraphics.fillPolygon(xs, 0, ys, 0, 4, flashColor);
				}
			} else {
				flashColor = 0;
				menuStart = 0;

				handleAction(dayNumber, 1);
				setState(STATE_SYSTEM, 0);

				enterMap(1);
			}
		} else {
			switch (menuIndex) {
				case 23:
					if (episode == 0) {
						enterMap(1);
					}
					break;
				case 24:
					endFlag = 0;
					dialogCount = 0;
					this.addMoney(250);
					this.increaseAffection(25);
					dayNumber++;

					resetFlags(dayNumber);
					openedLocation = 0;
					unlockNextOption();

					break;
			}
			graphics.setColor(0);

			graphics.fillRect(0, 21, 240, 240);
		}

		if (menuIndex < 25) {
			graphics.drawImage(uiImages[7], 0, 0, 0);
		} else {
			drawStatusBar(graphics);
		}

		drawFancyBanner(0, 232, 88, graphics);
	}

	private boolean checkStoryTrigger() {
		if ((dialogCount < 5) && (money >= 25)) {
			// 这么早就休息,太浪费美好时光了啊~
			showLine("这么早就休息，太浪费美好时光了啊~", 0);
			textColor = this.getTextColor(-1);
			return true;

		}

		if (dayNumber == 7) {
			animStep = 0;
			switch (chapter) {
				case 0:
					if (affection > 1000) {
						enterStage(chapter, 6);
						return true;
					}
					break;
				case 1:
					if (affection > 1000) {
						enterStage(chapter, 6);
						return true;
					}
					break;
				case 2:
					if (affection > 1000) {
						enterStage(chapter, 7);
						return true;
					}
					break;
			}

		} else if ((chapter == 1 && affection > 449)
				|| (chapter == 2 && affection > 499)) {
			if (clearedStages[0] == 0) {
				endFlag = 4;
				clearedStages[0]++;
				if (chapter == 1) {
					enterStage(chapter, 5);
					return true;
				} else {
					enterStage(chapter, 6);
					return true;
				}
			}
		}
		return false;
	}

	private boolean handleCharacterEvents() { // 好感度事件
		boolean handled = false;
		switch (chapter) {
			case 0:
				handled = checkEventsRoute0();
				break;
			case 1:

				if (endFlag == 5) {
					String[] lines = loadTalk(readTalkLine(130));
					lines[1] = playerName + lines[1];
					lines[4] = playerName + lines[4];
					lines[7] = playerName + lines[7];
					lines[12] = playerName + lines[12];
					showLines(
							lines,
							new int[] {
									-1, -1, -1, -1, -1, -1, -1, -1,
									-1, -1, -1, -1, -1, -1, -1, -1
							}
							);

					backgroundImage = loadImage("map7");

					bgImage = loadImage("sp0");

					return true;
				}
				handled = checkEventsRoute1();
				break;
			case 2:
				handled = checkEventsRoute2();
				break;
		}
		return handled;
	}

	private boolean checkEventsRoute0() {
		switch (episode) {
			case 2:
				if (flags[0][0] == -1) {
					showLinesWith(loadTalk(readTalkLine(43)), -1);
					endFlag = 7;
					flags[0][0] = 0;
					return true;

				} else if (clearedStages[episode - 1] == 0
						&& affection >= 400) {
					int[] opts = {
							1, -1, -1, -1, -1
					};
					showLines(loadTalk(readTalkLine(62)), opts);
					clearedStages[episode - 1]++;
					affectionBaseline = affection;
					return true;
				}
				break;
			case 3:
				if (clearedStages[episode - 1] == 0
						&& affection >= 700 && dayNumber == 5) {
					enterStage(chapter, 3);
					return true;

				} else if (clearedStages[episode - 1] != 2
						&& affection >= 800 && dayNumber == 6) {
					clearedStages[episode - 1] = 1;
					enterStage(chapter, 2);
					return true;
				}
				break;
			case 4:
				if (eventDone[episode - 1] == 0) {
					int[] opts = {
							0, 0
					};
					endFlag = 7;
					showLines(loadTalk(readTalkLine(3)), opts);
					return true;
				}
				break;
			case 5:
				if (eventDone[episode - 1] == 0) {
					endFlag = 7;
					showLinesWith(loadTalk(readTalkLine(39)), 2);
					return true;

				} else if (clearedStages[episode - 1] == 0
						&& affection >= 500 && dayNumber == 3) {
					enterStage(chapter, 5);
					return true;
				}
				break;
			case 6:
				if (flags[7][0] == -1) {
					endFlag = 7;
					showLinesWith(loadTalk(readTalkLine(21)), -1);
					return true;

				} else if (affection >= 100 && dayNumber == 1
						&& clearedStages[episode - 1] == 0) {
					enterStage(chapter, 1);
					return true;
				} else if (affection >= 300 && dayNumber == 2
						&& clearedStages[episode - 1] != 2) {
					clearedStages[episode - 1] = 1;
					enterStage(chapter, 4);
					return true;
				}
				break;
		}
		return false;
	}

	private boolean checkEventsRoute1() {
		switch (episode) {
			case 2:
				if (flags[0][0] == -1) {
					endFlag = 7;
					showLinesWith(loadTalk(readTalkLine(110)), -1);
					flags[0][0] = 0;
					return true;

				} else if (clearedStages[episode - 1] == 0
						&& affection >= 400) {
					int[] opts = {
							1, 1, 1, -1, -1, -1, -1
					};
					showLines(loadTalk(readTalkLine(114)), opts);
					clearedStages[episode - 1]++;
					return true;
				}
				break;
			case 3:
				if (affection < 100) {
					showLinesWith(loadTalk(readTalkLine(89)), -1);
					return true;

				} else if (flags[1][0] == -1) {
					String[] lines = loadTalk(readTalkLine(90));
					lines[2] = playerName + lines[2];
					showLines(lines, new int[] {
							1, 4, 4
					});
					endFlag = 7;
					return true;

				} else if (!hasProtection() && affection > 349) {
					int[] options = {
							-1, 3
					};
					showLines(loadTalk(readTalkLine(97)), options);
					endFlag = 7;
					return true;
				}
				break;
			case 4:
				if (eventDone[episode - 1] == 0) {
					int[] opts = {
							4, -1
					};
					endFlag = 7;
					showLines(loadTalk(readTalkLine(67)), opts);
					return true;

				} else if (flags[4][0] == -1) {
					endFlag = 7;
					showLinesWith(loadTalk(readTalkLine(72)), -1);
					return true;
				}
				break;
			case 5:
				if (eventDone[episode - 1] == 0) {
					int[] opts = {
							4, -1
					};
					endFlag = 7;
					showLines(loadTalk(readTalkLine(101)), opts);
					return true;

				} else if (affection >= 400
						&& clearedStages[episode - 1] == 0 && dayNumber == 3) {
					enterStage(chapter, 1);
					return true;

				} else if (affection >= 600
						&& clearedStages[episode - 1] != 2 && dayNumber == 4) {
					clearedStages[episode - 1] = 1;
					enterStage(chapter, 3);
					return true;

				} else if (affection >= 800
						&& clearedStages[episode - 1] != 3 && dayNumber == 6) {
					clearedStages[episode - 1] = 2;
					enterStage(chapter, 4);
					return true;
				}
				break;
			case 6:
				if (flags[7][0] == -1) {
					endFlag = 7;
					String[] lines = loadTalk(readTalkLine(83));
					lines[3] = playerName + lines[3];
					showLines(lines, new int[] {
							-1, -1, -1, 2
					});
					return true;

				} else if (affection > 149
						&& clearedStages[episode - 1] == 0) {
					int[] opts = {
							-1, 14, 13, 13
					};
					showLines(loadTalk(readTalkLine(88)), opts);
					clearedStages[episode - 1]++;
					backgroundImage = loadImage("title13");
					return true;

				} else if (affection >= 200
						&& clearedStages[episode - 1] == 1 && dayNumber == 2) {
					enterStage(chapter, 2);
					return true;
				}
				break;
		}
		return false;
	}

	private boolean checkEventsRoute2() {
		switch (episode) {
			case 2:
				if (flags[0][0] == -1) {
					endFlag = 7;
					showLinesWith(loadTalk(readTalkLine(172)), -1);
					flags[0][0] = 0;
					return true;

				} else if (affection >= 400 && clearedStages[episode - 1] == 0) {
					int[] opts = {
							1, -1, -1, -1, -1
					};
					showLines(loadTalk(readTalkLine(179)), opts);
					clearedStages[episode - 1]++;
					return true;
				}
				break;
			case 3:
				if (affection >= 450
						&& clearedStages[episode - 1] == 0 && dayNumber == 4) {
					enterStage(chapter, 1);
					return true;

				} else if (affection >= 650
						&& clearedStages[episode - 1] != 1 && dayNumber == 5) {
					enterStage(chapter, 4);
					return true;
				}
				break;
			case 4:
				if (eventDone[episode - 1] == 0) {
					int[] opts = {
							0, 2
					};
					endFlag = 7;
					showLines(loadTalk(readTalkLine(136)), opts);
					return true;

				} else if (flags[4][0] == -1) {
					endFlag = 7;
					showLinesWith(loadTalk(readTalkLine(141)), -1);
					return true;
				}
				break;
			case 5:
				if (eventDone[episode - 1] == 0) {
					showLinesWith(loadTalk(readTalkLine(168)), -1);
					endFlag = 7;
					return true;

				} else if (affection >= 100
						&& clearedStages[episode - 1] == 0 && dayNumber == 2) {
					enterStage(chapter, 3);
					return true;

				} else if (affection >= 800
						&& clearedStages[episode - 1] != 2 && dayNumber == 6) {
					clearedStages[episode - 1] = 1;
					enterStage(chapter, 5);
					return true;
				}
				break;
			case 6:
				if (flags[7][0] == -1) {
					int[] opts = {
							0, 1
					};
					endFlag = 7;
					showLines(loadTalk(readTalkLine(152)), opts);
					return true;

				} else if (affection >= 300
						&& clearedStages[episode - 1] == 0 && dayNumber == 3) {
					enterStage(chapter, 2);
					return true;
				}
				break;
		}
		return false;
	}

	private String getOptionText() {
		String str = null;
		if (endFlag == 0) {
			switch (episode) {
				case 2:
					int idx = animFrame + (chapter == 1 ? -3 : -1);
					if (idx >= 0 && idx < 3) {
						String[][] optionTexts = {
								{
										"A", "B", "C", "D"
								},
								{
										"前扣式", "后扣式"
								},
								{
										"白色", "粉色", "紫色", "黑色"
								},
						};

						str = optionTexts[idx][choiceIndex];
					}
					break;
				case 3:
					if (chapter == 0) {
						if (flashTimer == 3 && animFrame == 2) {
							String[] opts = {
									"她肯定是迷路了，我得去找他。",
									"这里她很熟悉，肯定不会迷路的。"
							};
							str = opts[choiceIndex];
						}
					}
					break;
				case 5:
					if (chapter == 2) {
						if (flashTimer == 3 && animFrame == 7) {
							String[] opts = {
									"她肯定是迷路了，我得去找他。",
									"这里她很熟悉，肯定不会迷路的。"
							};
							str = opts[choiceIndex];
						}
					}
					break;
			}

		}
		return str;
	}
	private int previousScreen;
	private int touchMode;
	private int cycleLength;
	private int actionPoints;
	private int secondsLeft;
	private int musicHandle;
	private boolean lastFight;
	private int[][] extraGrid;
	private byte[][] byteTable;
	private Image[] dynamicImages;

	private void drawEnding(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.drawImage(backgroundImage, 0, 25, 0);
		graphics.fillRect(0, 0, 240, 37);
		graphics.fillRect(0, 235, 240, 85);
		graphics.drawImage(bgImage, 46, 235, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Checks run in this order. The negative index is rejected before getPrice, which would throw
	 * on it. Every refusal shows a line and sets endFlag 7, which reopens the location menu.
	 */
	private boolean checkPurchase(int itemIndex) {
		if (itemIndex < 0) {
			showLine("游戏未开启。", -1);
			endFlag = 7;
			return false;
		}
		if (money < getPrice(itemIndex)) {
			showLine("您的钱不够。", -1);
			endFlag = 7;
			return false;
		}
		if (itemIndex == 1 && !hasProtection()) {
			showLine("您没有携带防晒霜。", -1);
			endFlag = 7;
			return false;
		}
		return true;
	}

	private int getPrice(int index) {
		int[] prices = new int[]{25, 100, 250, 50, 100, 100, 50, 150};
		return prices[index];
	}

	private int getBonus(int index) {
		int[] bonuses = new int[]{50, 250, 0, 150, 350, 300, 150, 450};
		return bonuses[index];
	}

	private boolean hasProtection() {
		for (int idx = 10; idx < 14; idx++) {
			if (inventory[idx] > 0) {
				return true;
			}
		}
		return false;
	}

	private void setupScreen() {
		if (!autoMode) heroY = flags[caseIndex][4];
		switch (caseIndex) {
			case 0:
				animData = null;
				bubbles = null;
				bubbles = new int[3][2];
				bubbles[0][0] = 240;
				bubbles[0][1] = randomInt(3) * 2 + 22;
				bubbles[1][0] = bubbles[0][0] + 90 + randomInt(30);
				bubbles[1][1] = randomInt(3) * 2 + 22;
				bubbles[2][0] = bubbles[1][0] + 90 + randomInt(30);
				bubbles[2][1] = randomInt(3) * 2 + 22;
				alive = false;
				paused = false;
				animStep = 0;
				action = 0;
				cursorY = 185;
				arrowX = 120;
				activeIndex = -1;
				bobSpeed = -2;
				scrollOffset = 0;
				bonusPoints = 0;
				actionPoints = 3;
				goalHits = (heroY + 1) * 5;
				if (!autoMode) spendMoney(getPrice(caseIndex));
				break;
			case 1:
				if (!autoMode) {
					itemCount = 0;
					for (int idx = 10; idx < inventory.length; idx++) {
						if (inventory[idx] > 0) {
							itemCount++;
						}
					}
					animData = new byte[itemCount][2];
					itemCount = 0;
					for (byte itemId = 10; itemId < inventory.length; itemId++) {
						if (inventory[itemId] > 0) {
							animData[itemCount][0] = itemId;
							animData[itemCount][1] = inventory[itemId];
							itemCount++;
						}
					}
					animStep2 = itemCount;
					activeIndex = 0;
				} else {
					activeIndex = 1;
				}
				bonusPoints = 30;
				goalHits = 120 + (heroY + 1) * 10;
				animStep = 0;
				col = new int[]{8, 8, 9, 10, 10, 11, 11, 12, 13, 15}[heroY];
				blinkCounter = 0;
				animFrame = 0;
				paused = false;
				action = 0;
				cursorY = 0;
				arrowX = 0;
				cellFlags = null;
				bubbles = new int[3][2];
				bobSpeed = 0;
				if (!autoMode) spendMoney(getPrice(caseIndex));
				dialogLine = 0;
				break;
			case 2:
				goalHits = 170 + (heroY + 1) * 20;
				bonusPoints = 30;
				blinkCounter = 0;
				itemCount = 0;
				animFrame = 0;
				activeIndex = 2;
				paused = false;
				action = 0;
				animStep = 0;
				col = new int[]{8, 8, 9, 10, 10, 11, 11, 12, 13, 15}[heroY];
				loadLevelMap();
				bubbles = null;
				bubbles = new int[3][2];
				for (int idx = 0; idx < 3; idx++) {
					bubbles[idx][0] = randomInt(9) + 1;
				}
				bubbles[0][1] = 240;
				bubbles[1][1] = bubbles[0][1] + 86 + randomInt(120);
				bubbles[2][1] = bubbles[1][1] + 86 + randomInt(120);
				animStep2 = randomInt(9) + 1;
				bobSpeed = 0;
				if (!autoMode) spendMoney(getPrice(caseIndex));
				dialogLine = 0;
				break;
			case 3:
				cellFlags = null;
				facingAngle = 0;
				animStep = 0;
				col = 3;
				cursorY = 3;
				activeIndex = 0;
				if (!autoMode) spendMoney(getPrice(caseIndex));
				bubbles = null;
				if (heroY < 5) {
					goalHits = 20 - heroY;
					bonusPoints = 7;
					bubbles = new int[5][5];
					action = 30;
				} else if (heroY < 10) {
					goalHits = 40 - heroY;
					bonusPoints = 11;
					bubbles = new int[7][7];
					action = 20;
				}
				for (int idx = 0; idx < bubbles.length; idx++) {
					for (int idx2 = 0; idx2 < bubbles.length; idx2++) {
						bubbles[idx][idx2] = 40;
					}
				}
				scatterMarks(bonusPoints);
				break;
			case 4: {
				animData = null;
				goalHits = heroY;
				int layoutPreset = 0;
				if (heroY < 5) {
					activeIndex = 20 - heroY;
					bonusPoints = 6;
					layoutPreset = 4;
				} else if (heroY < 10) {
					activeIndex = 40 - heroY;
					bonusPoints = 9;
					layoutPreset = 5;
				}
				facingAngle = 0;
				action = 30;
				animStep = 0;
				if (!autoMode) spendMoney(getPrice(caseIndex));
				int rows = heroY < 4 ? 5 : 7;
				int cols = heroY < 4 ? 5 : 7;
				bubbles = new int[rows][cols];
				cellFlags = new int[rows][cols];
				for (int rowIdx = 0; rowIdx < bubbles.length; rowIdx++) {
					for (int colIdx = 0; colIdx < bubbles[rowIdx].length; colIdx++) {
						bubbles[rowIdx][colIdx] = 40;
						cellFlags[rowIdx][colIdx] = 40;
					}
				}
				scatterMarks(layoutPreset);
				int remaining = bonusPoints;
				paused = true;
				// The first picked cell gets -1, the others 47
				while (remaining != 0) {
					int row = randomInt(cellFlags.length);
					int colPick = randomInt(cellFlags[row].length);
					if (cellFlags[row][colPick] != 47 && bubbles[row][colPick] != 41 && cellFlags[row][colPick] != -1) {
						cellFlags[row][colPick] = 47;
						if (paused) {
							cellFlags[row][colPick] = -1;
							paused = false;
						}
						remaining--;
					}
				}
				col = 3;
				cursorY = bubbles.length;
				break;
			}
			case 5:
				secondsLeft = 24;
				goalHits = 4 + heroY / 2;
				bobSpeed = 0;
				action = 0;
				facingAngle = 3;
				animStep2 = 5;
				cursorY = 260;
				col = 120;
				if (!autoMode) spendMoney(getPrice(caseIndex));
				animStep = 0;
				activeIndex = 0;
				paused = false;
				bonusPoints = 0;
				cooldown = 0;
				bonusCount = 0;
				bubbles = new int[3][2];
				for (int idx = 0; idx < bubbles.length; idx++) {
					bubbles[idx][0] = 101 + randomInt(2);
					bubbles[idx][1] = randomInt(320);
				}
				cellFlags = new int[animStep2][16];
				fillOverlayItems();
				break;
			case 6:
				bonusPoints = 0;
				goalHits = heroY / 2 + 3;
				frameCounter = 0;
				if (heroY < 4) {
					exitCounter = 9 - goalHits;
					pageSelect = 8 - goalHits;
				} else if (heroY < 6) {
					exitCounter = 10 - goalHits;
					pageSelect = 9 - goalHits;
				} else if (heroY < 9) {
					exitCounter = 4;
					pageSelect = 3;
				} else {
					exitCounter = 3;
					pageSelect = 3;
				}
				cycleLength = exitCounter + pageSelect + 3;
				paused = false;
				animStep = 0;
				action = 0;
				facingAngle = randomInt(3);
				if (!autoMode) spendMoney(getPrice(caseIndex));
				break;
			case 7:
				initRandomGrid(heroY);
				if (!autoMode) spendMoney(getPrice(caseIndex));
				break;
		}
		hitCount = 0;
		inDialog = true;
		if (!dialogOpen) {
			dialogLine = -1;
		} else {
			dialogLine = 1;
		}
		if (!autoMode) {
			counter = money;
			displayScore = affection;
		}
	}

	private void initRandomGrid(int level) {
		bonusPoints = 5 + 2 * level;
		if (bonusPoints > 20) {
			bonusPoints = 20;
		}
		paused = false;
		animStep = 0;
		action = 0;
		if (level < 6) {
			activeIndex = 10 + level * 2;
		} else if (level < 8) {
			activeIndex = 22;
		} else {
			activeIndex = 24;
		}
		bobSpeed = 7 + level;
		facingAngle = 120;
		col = 0;
		cursorY = 0;
		bubbles = new int[5][4];
		int remaining = bonusPoints;
		while (remaining != 0) {
			int row = randomInt(5);
			int colPick = randomInt(4);
			if (bubbles[row][colPick] != 1) {
				bubbles[row][colPick] = 1;
				remaining--;
			}
		}
	}

	private void fillOverlayItems() {
		scrollOffset = 0;
		for (int idx = 0; idx < cellFlags.length; idx++) {
			for (int idx2 = 0; idx2 < cellFlags[idx].length; idx2++) {
				cellFlags[idx][idx2] = -1;
			}
		}
		for (int idx2 = 0; idx2 < cellFlags[0].length; idx2++) {
			if (idx2 % 4 == 0) {
				int row = randomInt(animStep2);
				cellFlags[row][idx2] = 5;
			}
		}
		for (int idx2 = 0; idx2 < cellFlags[0].length; idx2++) {
			int filled = 0;
			for (int idx3 = 0; idx3 < cellFlags.length; idx3++) {
				if (cellFlags[idx3][idx2] == 5) {
					filled++;
				} else if (idx2 % 3 == 0 && filled < 3) {
					int pick = randomInt(10);
					if (pick < 5) {
						cellFlags[idx3][idx2] = pick;
						filled++;
					}
				}
			}
		}
	}

	private void drawGame(Graphics graphics) {
		if (dialogLine != 4) {
			graphics.setColor(16773824);
			graphics.fillRect(0, 0, 240, 320);
		}
		graphics.drawImage(allImages[0], 0, 21, 0);
		if (dialogLine == 2) {
			if (frameCounter > 0 && animStep < 7) {
				graphics.drawImage(allImages[2], 120, 145, 33);
			}
			if (animStep > 6 && paused) {
				int slotX = col * 50 + 10 + (cursorY % 2 == 1 ? 25 : 0);
				int slotY = 152 + cursorY * 25;
				if (animStep == 8) {
					drawHitEffect(slotX, slotY, graphics);
				} else if (animStep == 7) {
					bubbles[cursorY][col] = 4;
				}
			}
			for (int row = 0; row < bubbles.length; row++) {
				for (int column = 0; column < bubbles[row].length; column++) {
					int offsetX = row % 2 == 1 ? 35 : 10;
					if (bubbles[row][column] == 2) {
						graphics.drawImage(allImages[18], offsetX + column * 50, 170 + row * 25, 0);
					}
					if (bubbles[row][column] == 1) {
						graphics.drawImage(allImages[17], offsetX + column * 50, 152 + row * 25, 0);
					}
					if (bubbles[row][column] == 4) {
						graphics.drawImage(allImages[18], offsetX + column * 50, 170 + row * 25, 0);
						drawBombEffect(offsetX + column * 50, 152 + row * 25, graphics);
					}
				}
			}
			if (frameCounter > 0 && animStep > 6) {
				directGraphics.drawImage(allImages[3], facingAngle, 150 + cursorY * 25, 33, facingAngle < 120 ? 0 : 8192);
				int shift = facingAngle < 120 ? -10 : 10;
				if (animStep == 9) {
					directGraphics.drawImage(allImages[12], facingAngle, 165 + cursorY * 25, 33, facingAngle < 120 ? 0 : 8192);
					directGraphics.drawImage(allImages[4], facingAngle, 165 + cursorY * 25, 33, facingAngle < 120 ? 0 : 8192);
					directGraphics.drawImage(allImages[10], facingAngle + shift, 165 + cursorY * 25, 33, facingAngle < 120 ? 0 : 8192);
					graphics.drawImage(allImages[11], facingAngle - shift, 165 + cursorY * 25, 33);
				} else if (animStep == 8) {
					directGraphics.drawImage(allImages[12], facingAngle, 165 + cursorY * 25, 33, facingAngle < 120 ? 0 : 8192);
					directGraphics.drawImage(allImages[4], facingAngle, 165 + cursorY * 25, 33, facingAngle < 120 ? 0 : 8192);
					directGraphics.drawImage(allImages[10], facingAngle + shift, 165 + cursorY * 25, 33, facingAngle < 120 ? 0 : 8192);
					graphics.drawImage(allImages[11], facingAngle - (shift + 10), 165 + cursorY * 25, 33);
				}
			}
			if (animStep == 0) {
				directGraphics.drawImage(uiImages[5], facingAngle, 140, Graphics.HCENTER | Graphics.VCENTER, 90);
			}
		} else {
			graphics.drawImage(allImages[1], 116, 150, 33);
		}
		drawTopBar(graphics);
		drawOutlinedText(bonusPoints + "", 216, 13 - fontHeight / 2, graphics);
		drawOutlinedText("0:" + activeIndex, 24, 13 - fontHeight / 2, graphics);
		if (dialogLine != 2) {
			drawFancyBanner(0, 232, 88, graphics);
		}
		drawGameOverlay(graphics);
	}

	private void drawHitEffect(int baseX, int baseY, Graphics graphics) {
		graphics.drawImage(allImages[97], baseX, baseY + 16, 0);
		graphics.drawImage(allImages[96], baseX + 20, baseY + 10, 0);
		graphics.drawImage(allImages[94], baseX - 4, baseY + 1, 0);
		graphics.drawImage(allImages[95], baseX - 15, baseY + 11, 0);
		graphics.drawImage(allImages[95], baseX + 31, baseY - 2, 0);
		graphics.drawImage(allImages[93], baseX - 25, baseY - 2, 0);
		graphics.drawImage(allImages[93], baseX + 50, baseY + 9, 0);
	}

	private void drawBombEffect(int baseX, int baseY, Graphics graphics) {
		graphics.drawImage(allImages[97], baseX, baseY + 16, 0);
		graphics.drawImage(allImages[96], baseX + 20, baseY + 10, 0);
		graphics.drawImage(allImages[94], baseX - 8, baseY + 22, 0);
		graphics.drawImage(allImages[95], baseX - 15, baseY + 18, 0);
		graphics.drawImage(allImages[95], baseX + 28, baseY + 20, 0);
		graphics.drawImage(allImages[93], baseX - 24, baseY + 20, 0);
		graphics.drawImage(allImages[93], baseX + 49, baseY + 22, 0);
	}

	private void updateGame() {
		if (dialogLine == 2) {
			frameCounter++;
			if (frameCounter % 10 == 0) {
				activeIndex--;
				if (activeIndex < 0) {
					activeIndex = 0;
					if (bonusPoints == 0) {
						applyWin();
					} else if (!autoMode) {
						applyLose();
					} else {
						alive = false;
					}
					changeState(3, true);
				}
			}
			if (animStep != 0) {
				animStep--;
			} else {
				col = 0;
				cursorY = 0;
			}
			if (facingAngle < 10 && bobSpeed < 0 || facingAngle > 230 && bobSpeed > 0) {
				bobSpeed = -bobSpeed;
			}
			if (animStep == 0) {
				facingAngle += bobSpeed;
			}
		}
	}

	private void handleKey(int keyCode) {
		if ((keyCode == -5 || keyCode == 53) && animStep == 0) {
			paused = false;
			col = 0;
			cursorY = 0;
			animStep = 10;
			if (facingAngle > 10 && facingAngle < 230) {
				int rowIdx = 0;
				while (rowIdx < bubbles.length) {
					col = (facingAngle - (rowIdx % 2 == 1 ? 50 : 25)) / 50;
					if (col >= 4 || bubbles[rowIdx][col] != 1) {
						rowIdx++;
						continue;
					}
					paused = true;
					bubbles[rowIdx][col] = 2;
					bonusPoints--;
					cursorY = rowIdx;
					if (bonusPoints == 0) {
						activeIndex = 0;
					}
					extraHits++;
					break;
				}
				if (!paused && (facingAngle - 25) / 50 < 4 && bubbles[0][(facingAngle - 25) / 50] != 4) {
					bubbles[0][(facingAngle - 25) / 50] = 2;
				}
			}
		}
		if (keyCode == -6) {
			pushState();
		}
	}

	private void drawRoundScreen(Graphics graphics) {
		graphics.setColor(16773824);
		graphics.fillRect(0, 0, 240, 320);
		graphics.drawImage(allImages[0], 0, 21, 0);
		graphics.drawImage(allImages[16], 120, 200, 0);
		directGraphics.drawImage(allImages[16], 120, 200, 24, 8192);
		if (dialogLine == 2) {
			frameCounter++;
			if (animStep != 0) {
				animStep--;
			} else {
				action = 0;
			}
			if (frameCounter == cycleLength - 3 && action == facingAngle) {
				action = -1;
				hitCount++;
				if (hitCount < 0) {
					hitCount = 0;
				}
				paused = true;
			}
			int baseX = facingAngle == 0 ? 120 : (facingAngle == 1 ? 68 : 174);
			int baseY = facingAngle == 0 ? 193 : 185;
			if (frameCounter > 0 && frameCounter <= cycleLength - 3) {
				graphics.drawImage(allImages[2], 120, 165, 33);
			} else {
				directGraphics.drawImage(allImages[3], 120, 165, 33, facingAngle < 2 ? 0 : 8192);
			}
			if (action == -1) {
				if (facingAngle > 0) {
					drawPrompt(facingAngle, graphics);
				} else {
					graphics.drawImage(allImages[7], 120, 207, 33);
				}
				directGraphics.drawImage(allImages[12], baseX + (facingAngle < 2 ? -1 : 0), baseY + 12, 33, facingAngle < 2 ? 0 : 8192);
				for (int idx = 0; idx < 5; idx++) {
					graphics.drawImage(allImages[13], baseX + bubbles[idx][0], baseY + bubbles[idx][1], 33);
				}
				drawCharacter(baseX, baseY, frameCounter, graphics);
				graphics.drawImage(allImages[11], baseX, baseY + 1, 33);
			} else {
				if (frameCounter == 0 || frameCounter > cycleLength - 3) {
					drawCharacter(baseX, baseY, frameCounter, graphics);
				}
				if (action == 0) {
					graphics.drawImage(allImages[5], 86, 142, 0);
					if (paused) {
						graphics.drawImage(allImages[14], 110, 138, 0);
					}
				} else {
					drawPrompt(action, graphics);
				}
			}
			if (frameCounter > pageSelect) {
				drawStatusIcon(graphics);
			}
			if (frameCounter == cycleLength) {
				bonusPoints++;
				frameCounter = 0;
				facingAngle = randomInt(3);
				if (action == -1) {
					action = 0;
				}
				if (bonusPoints == 10) {
					if (hitCount >= goalHits) {
						applyWin();
					} else if (!autoMode) {
						applyLose();
					} else {
						alive = false;
					}
					changeState(3, true);
				}
			}
		} else {
			graphics.drawImage(allImages[1], 116, 170, 33);
			graphics.drawImage(allImages[5], 86, 142, 0);
			switch (dialogLine) {
				case 0:
				case 1:
					animStep = (animStep + 1) % 5;
					if (animStep < 4) {
						for (int idx = 0; idx < 5; idx++) {
							graphics.drawImage(allImages[8], 95 + idx * 10, cellFlags[idx][0] + animStep * 3, 0);
						}
					}
					break;
				case 3:
					if (frameCounter < 7) {
						graphics.drawImage(allImages[9], 120, 160 + frameCounter / 2 * 6, Graphics.TOP | Graphics.HCENTER);
					}
					break;
			}
		}
		drawTopBar(graphics);
		drawOutlinedText("0:" + (10 - bonusPoints), 24, 13 - fontHeight / 2, graphics);
		drawOutlinedText(hitCount + "/" + goalHits, 216, 13 - fontHeight / 2, graphics);
		drawFancyBanner(0, 232, 88, graphics);
		drawGameOverlay(graphics);
	}

	private void setAction(int act) {
		if (action == 0) {
			action = act;
			animStep = 4;
			paused = false;
		}
	}

	private void handleKeyCode(int keyCode) {
		switch (keyCode) {
			default:
				break;
			case -3:
			case 52:
				setAction(1);
				break;
			case -4:
			case 54:
				setAction(2);
				break;
			case -6:
				pushState();
				break;
		}
	}

	private void drawCharacter(int baseX, int baseY, int frame, Graphics graphics) {
		directGraphics.drawImage(allImages[4], baseX, baseY, 33, facingAngle < 2 ? 0 : 8192);
		if (frame == 27 - 4 * goalHits) {
			directGraphics.drawImage(allImages[10], baseX + (facingAngle < 2 ? -20 : 20), baseY, 33, facingAngle < 2 ? 0 : 8192);
		}
	}

	private void drawPrompt(int kind, Graphics graphics) {
		switch (kind) {
			default:
				break;
			case 1:
				graphics.drawImage(allImages[6], 83, 208, 33);
				if (animStep == 2) {
					graphics.drawImage(allImages[15], 91, 198, 33);
				}
				break;
			case 2:
				directGraphics.drawImage(allImages[6], 157, 208, 33, 8192);
				if (animStep == 2) {
					directGraphics.drawImage(allImages[15], 165, 198, 33, 8192);
				}
				break;
		}
	}

	private void drawStatusIcon(Graphics graphics) {
		int bob = animFrame % 2 == 0 ? 0 : 5;
		switch (facingAngle) {
			case 0:
				directGraphics.drawImage(uiImages[5], 120, 160 - bob, Graphics.BOTTOM | Graphics.HCENTER, 90);
				break;
			case 1:
				graphics.drawImage(uiImages[5], 2 + bob, 190, 0);
				break;
			case 2:
				directGraphics.drawImage(uiImages[5], 215 - bob, 190, 0, 8192);
				break;
		}
	}



    private String[] getHints(int index) {
        String[] lines = null;
        switch (index) {
            case 0:
                lines = new String[]{"•射击玩偶", "•2468移动准星", "•5键射击", "•三次未命中失败"};
                break;
            case 1:
                lines = new String[]{"•根据屏幕提示按键", "•限时内达到要求分数"};
                break;
            case 2:
                lines = new String[]{"•根据屏幕提示按键", "•限时内达到要求分数"};
                break;
            case 3:
                lines = new String[]{"•打碎隐藏的西瓜", "•2468控制移动", "•5向前击打"};
                break;
            case 4:
                lines = new String[]{"•寻找隐藏的宝物", "•2468控制移动", "•5向前击打"};
                break;
            case 5:
                lines = new String[]{"•得到要求数量的金币", "•4和6控制方向", "•5控制加速"};
                break;
            case 6:
                lines = new String[]{"•用头迎接女孩的锤子", "•4和6控制移动方向", "•达到要求分数胜利"};
                break;
            case 7:
                lines = new String[]{"•打碎所有西瓜", "•5键击打", "•需在限定时间内完成"};
                break;

        }
        return lines;
    }

    private void drawGameOverlay(Graphics g) {
        if (inDialog) {
            switch (dialogLine) {
                case -1:
                    String[] hints = getHints(caseIndex);
                    frameCounter++;
                    if (frameCounter < 5) {
                        drawFancyBanner(-176 + frameCounter * 176 / 5, 140, 10, g);
                    } else if (frameCounter < 10) {
                        drawFancyBanner(0, 140 - (frameCounter - 5) * 10, 5 + (frameCounter - 5) * 15, g);
                    } else if (frameCounter < 30) {
                        drawFancyBanner(0, 50, 160, g);
                        g.setColor(0x91268F);
                        g.drawString("游戏教学", 120, 64, Graphics.TOP | Graphics.HCENTER);
                        for (int i = 0; i < hints.length; i++) {
                            g.drawString(hints[i], 20, 82 + i * (fontHeight + 2), 0);
                        }
                        frameCounter = 20;
                    }
                    break;
                case 0:
                case 4:
                    drawTypewriterText(g);
                    if (dialogLine == 4) {
                        g.drawImage(allImages[alive ? 20 : 21], 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                    break;
                case 1:
                case 3:
                    frameCounter++;
                    int imgIndex = 19;
                    if (dialogLine == 3) {
                        imgIndex = alive ? 20 : 21;
                    }
                    if (frameCounter < 10) {
                        g.drawImage(allImages[imgIndex], frameCounter * 240 / 18, 160, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(allImages[imgIndex], 240 - frameCounter * 240 / 18, 160, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if ((frameCounter % 5 != 3 && frameCounter % 5 != 4)) {
                        g.drawImage(allImages[imgIndex], 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                    if (frameCounter == 30) {
                        if (caseIndex == 0 && dialogLine == 1) {
                            changeState(5, true);
                        } else {
                            changeState(dialogLine + 1, dialogLine != 1);
                            if (autoMode && dialogLine == 4) {
                                if (alive) {
                                    changeState(6, true);
                                } else {
                                    inDialog = false;
                                    loadAnimation("animation", 4);
                                    setState(50, 8);
                                }
                            }
                        }
                        frameCounter = 0;
                    }
                    break;
                case 5:
                    drawCountdown(g);
                    frameCounter++;
                    if (frameCounter == 30) {
                        changeState(2, false);
                    }
                    break;
                case 6:
                    itemCount = 2;
                    drawMenuItems(new String[]{autoMode ? "下一关" : "再来一次", "离开"}, 60, g);
                    break;
            }
        }
    }

    private void drawTutorialPage(Graphics g) {
        frameCounter++;  //动画桢计数
        if (frameCounter < 5) { // 在前5帧内，图片从屏幕左侧慢慢移动到屏幕中央
            drawFancyBanner(-176 + frameCounter * 176 / 5, 140, 10, g);
        } else if (frameCounter < 10) {
            drawFancyBanner(0, 140 - (frameCounter - 5) * 10, 5 + (frameCounter - 5) * 15, g);
        } else if (frameCounter < 30) { // 从第10到第30帧，保持图片在屏幕中央
            drawFancyBanner(0, 50, 160, g);
            g.setColor(0x91268F);
            if (delay < 2) {
                g.drawString("游戏教学", 120, 64, Graphics.TOP | Graphics.HCENTER);
            }
            if (delay == 0) {
                if (menuIndex == 0) {
                    g.drawString("“", 20, 82, 0);
                    g.drawImage(uiImages[1], 20 + charWidth, 82, 0);
                    g.drawString("”", 20 + uiImages[1].getWidth() + charWidth, 82, 0);
                } else if (menuIndex == charIndex) {
                    g.drawString("“", 20, 82, 0);
                    g.drawImage(gameImages[10], 20 + charWidth, 82, 0);
                    g.drawString("”", 20 + gameImages[10].getWidth() + charWidth, 82, 0);
                }
                if (menuIndex < charIndex) {
                    for (int i = 0; i < choiceTexts[menuIndex].length; i++) {
                        if (choiceTexts[menuIndex][i] != null) {
                            g.drawString(choiceTexts[menuIndex][i], 20, 82 + i * fontHeight, 0);
                        }
                    }
                } else {
                    for (int i = 0; i < extraWrappedLines[menuIndex - charIndex].length; i++) {
                        if (extraWrappedLines[menuIndex - charIndex][i] != null) {
                            g.drawString(extraWrappedLines[menuIndex - charIndex][i], 20, 82 + i * fontHeight, 0);
                        }
                    }
                }
            } else {
                for (int i = 0; i < choiceTexts[menuIndex].length; i++) {
                    if (choiceTexts[menuIndex][i] != null) {
                        g.drawString(choiceTexts[menuIndex][i], 20, 82 + i * fontHeight, 0);
                    }
                }
            }
            g.drawImage(counterImages[0], 120, 315, Graphics.BOTTOM | Graphics.HCENTER);
            directGraphics.drawImage(counterImages[0], 120, 294, Graphics.BOTTOM | Graphics.HCENTER, DirectGraphics.ROTATE_180);
            //页码
            drawOutlinedText((menuIndex + 1) + "/" + goalHits, 120, 308 - fontHeight, g);
            drawButtons(-1, 1, g);
            frameCounter = 20;
        }
    }

    private void changeState(int state, boolean inDialog) {
        if (state == 3) {
            counter = money - counter;
            appendLine("您" + (counter >= 0 ? "获得" : "失去") + Math.abs(counter) + "的金钱，" +
                    "好感度" + (displayScore >= 0 ? "增加" : "减少") + Math.abs(displayScore) + "。", -1);
        }
        this.dialogLine = state;
        this.inDialog = inDialog;
        menuIndex = 0;
        frameCounter = 0;
        animFrame = 0;
        itemCount = 0;
        blinkCounter = 0;
        animStep = 0;
        if (state == 5) {
            paused = false;
        }
    }

    private void handleDialogKey(int keyCode) {
        switch (keyCode) {
            case -7:        // 右软按键
                if (dialogLine == 6) {
                    if (autoMode) {
                        inDialog = false;
                        loadAnimation("animation", 4);
                        setState(50, 8);
                    } else {
                        endFlag = 0;
                        inDialog = false;
                        setPhase(10);
                        if (restCounter == 0) {
                            restCounter = 1;
                            awaitingChoice = true;
                            delay = 1;
                        }
                    }
                }
                return;
            case -6:        // 左软键
            case -5:
            case 53:// 5
                if (keyCode == -6 && dialogLine != 6) {
                    pushState();
                    return;
                }
                switch (dialogLine) {
                    case -1:
                        // Keys are ignored until the hint page is fully shown (frameCounter set to
                        // 20 by drawGameOverlay).
                        if (frameCounter > 19) {
                            dialogOpen = true;
                            dialogLine = 1;
                            changeState(1, true);
                        }
                        break;
                    case 0:
                    case 4:
                        advanceText();
                        break;
                    case 6:
                        if (actionTimer != 0) {
                            actionTimer = 0;
                            return;
                        }
                        switch (animFrame) {
                            case 0:
                                if (autoMode || checkPurchase(caseIndex)) {
                                    this.dialogCount++;
                                    setupScreen();
                                } else {
                                    changeState(4, true);
                                    endFlag = 0;
                                }
                                break;
                            case 1:
                                if (autoMode) {
                                    inDialog = false;
                                    loadAnimation("animation", 4);
                                    setState(50, 8);
                                } else {
                                    endFlag = 0;
                                    inDialog = false;
                                    setPhase(10);
                                    if (restCounter == 0) {
                                        restCounter = 1;
                                        awaitingChoice = true;
                                        delay = 1;
                                    }
                                }
                                break;
                        }
                        break;
                }
                return;
            case -2:
            case -1:
            case 50:// 2
            case 56:// 8
                if (dialogLine > 4 && itemCount != 0) {
                    moveSubIndex(keyCode);
                    return;
                } else {
                    return;
                }
        }
    }

    private void applyWin() {
        animData = null;
        alive = true;
        if (!autoMode) {
            flags[caseIndex][0]++;
            flags[caseIndex][1]++;
            flags[caseIndex][2]++;
            if (flags[caseIndex][3] < 0) {
                flags[caseIndex][3] = 0;
            }
            flags[caseIndex][3]++;
            runFollowUp(caseIndex);
            addAffectionFor(caseIndex);
            displayScore = affection - displayScore;
            addMoney(getBonus(caseIndex));
            flags[caseIndex][4] = flags[caseIndex][4] < 9 ? (byte) (flags[caseIndex][4] + 1) : (byte) 9;
        } else {
            heroY = heroY < 9 ? heroY + 1 : 9;
        }
    }

    private void applyLose() {
        animData = null;
        alive = false;
        if (flags[caseIndex][3] > 0) {
            flags[caseIndex][3] = 0;
        }
        flags[caseIndex][3]--;
        runAltScene(caseIndex);
        flags[caseIndex][0] = 0;
        flags[caseIndex][1]++;
        displayScore = affection - displayScore;
    }

    private void addAffectionFor(int index) {
        increaseAffection(new int[]{10, 45, 250, 20, 25, 45, 25, 20}[index]);
    }

    private void drawChapterArt(Graphics g) {
        g.translate(30, 60);
        switch (chapter) {
            case 0:
                g.drawImage(allImages[49], 74, 18, 0);
                g.drawImage(allImages[90], 19, 96, 0);
                if (arrowX > 0) {
                    g.drawImage(allImages[53], 91, 39, 0);
                    g.drawImage(allImages[52], 90, 34, 0);
                }
                if (action > 0) {
                    g.drawImage(allImages[53], 91, 39, 0);
                }
                if ((caseIndex == 2 && action > 0) || ((action > 8 && action < 11) && caseIndex == 1)) {
                    g.drawImage(allImages[52], 90, 34, 0);
                }
                if ((action % 10 < 5) && (action % 10 > 0)) {
                    g.drawImage(allImages[51], 39, 108, 0);
                } else {
                    g.drawImage(allImages[50], 40, 108, 0);
                }
                break;
            case 1:
                g.drawImage(allImages[54], 12, 21, 0);
                g.drawImage(allImages[91], 40, 125, 0);
                if (arrowX > 0) {
                    g.drawImage(allImages[61], 37, 39, 0);
                    g.drawImage(allImages[60], 34, 37, 0);
                }
                if (action > 0) {
                    g.drawImage(allImages[61], 37, 39, 0);
                }
                if ((caseIndex == 2 && action > 0) || (action > 8 && caseIndex == 1)) {
                    g.drawImage(allImages[60], 34, 37, 0);
                }
                if (action == 1 || action > 23) {
                    g.drawImage(allImages[55], 74, 82, 0);
                }
                if (action == 23 || action == 2) {
                    g.drawImage(allImages[56], 74, 66, 0);
                }
                if (action == 22 || action == 3) {
                    g.drawImage(allImages[57], 74, 46, 0);
                }
                if (action == 21 || (action > 12 && action < 17) || action == 4) {
                    g.drawImage(allImages[58], 58, 44, 0);
                }
                if ((action > 16 && action < 21) || (action > 4 && action < 13)) {
                    g.drawImage(allImages[59], 52, 51, 0);
                }
                break;
            case 2:
                g.drawImage(allImages[62], 6, 70, 0);
                g.drawImage(allImages[92], 22, 138, 0);
                if (arrowX > 0) {
                    g.drawImage(allImages[66], 24, 89, 0);
                    g.drawImage(allImages[65], 22, 88, 0);
                }
                if (action > 0) {
                    g.drawImage(allImages[66], 24, 89, 0);
                }
                if ((caseIndex == 2 && action > 0) || ((action > 4 && action < 9) && caseIndex == 1)) {
                    g.drawImage(allImages[65], 22, 88, 0);
                }
                if ((action % 8 < 5) && (action % 8 > 0)) {
                    g.drawImage(allImages[64], 91, 68, 0);
                } else {
                    g.drawImage(allImages[63], 95, 70, 0);
                }
                break;
        }
        if (action > 0) {
            action--;
        }
        g.translate(-30, -60);
    }

    private void drawStageScreen(Graphics g) {
        if (backgroundImage == null) {
            backgroundImage = loadImage("map3");
        }
        g.drawImage(backgroundImage, 0, 21, 0);
        animFrame2 = (animFrame2 + 1) % 10;
        int waveIndex = animFrame2 < 5 ? 0 : 1;
        g.drawImage(allImages[88 + waveIndex], 0, 31, 0);
        if (activeIndex == 2 && dialogLine < 3 && dialogLine != -1 && dialogLine != 0) {
            g.setColor(0xC8D167);
            g.fillRect(0, 253, 240, 67);
        } else {
            drawFancyBanner(0, 232, 88, g);
        }
        drawTopBar(g);
        if ((dialogLine > 0 && dialogLine < 4) && activeIndex != 3) {
            drawChapterArt(g);
        }
        if (dialogLine == 2 && activeIndex != 3) {
            if (activeIndex == 0) {
                drawOutlinedText("请选择防晒霜", 120, 160, g);
                for (int i = 0; i < animStep2; i++) {
                    g.drawImage(allImages[i == animFrame ? 72 : 71], 50 + 48 * i, 275, 3);
                    g.drawImage(itemImages[animData[i][0]], 50 + 48 * i, 275, 3);
                }
            } else if (activeIndex == 1) {
                drawOutlinedText("请选择抹油方式", 120, 160, g);
                for (int i = 0; i < animStep2; i++) {
                    g.drawImage(allImages[i == animFrame ? 72 : 71], 50 + 48 * i, 275, 3);
                    g.drawImage(allImages[73 + i], 50 + 48 * i, 275, 3);
                }
            } else {
                levelNo = (levelNo + 1) % 20;
                coinReward = (levelNo / 5) % 4 - 1;
                coinReward = coinReward == 2 ? 0 : coinReward;
                g.drawImage(gamesImages[0], 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                if (blinkCounter > 0) {
                    blinkCounter--;
                    int[][] bonusTable = new int[][]{{16750080, 5}, {9830655, 10}, {0xFF0000, 20}};
                    g.setColor(bonusTable[hitGrade - 1][0]);
                    g.drawString("+" + bonusTable[hitGrade - 1][1], 40, 265 - (5 - blinkCounter) * hitGrade * 2, 0);
                }
                if (paused) {
                    directGraphics.drawImage(gamesImages[13 + (bonusCount % 2)], 65, 320, Graphics.BOTTOM | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);
                    g.drawImage(gamesImages[13 + (bonusCount % 2)], 65, 320, Graphics.BOTTOM | Graphics.LEFT);
                    // paused must be set with bonusCount above zero. Each frame swaps image 13 and
                    // 14 by parity, and play resumes when it reaches 0.
                    if (--bonusCount == 0) {
                        paused = false;
                    }
                } else {
                    g.drawImage(gamesImages[11], 44, 272 - coinReward * 2, 0);
                    if (caseIndex == 1) {
                        g.drawImage(allImages[73 + animFrame], 50, 277 - coinReward * 2, 0);
                    }
                    g.drawImage(gamesImages[16], 40, 320 - coinReward * 2, Graphics.BOTTOM | Graphics.LEFT);
                }
                coinReward = col < 10 ? coinReward : 0;
                for (int j = 0; j < bubbles.length; j++) {
                    if ((bubbles[j][1] <= 87 && bubbles[j][1] >= 44) || (bubbles[j][1] + 43 <= 87 && bubbles[j][1] + 43 >= 44)) {
                        g.drawImage(gamesImages[12], 43, 271 - coinReward * 2, 0);
                    }
                    g.drawImage(gamesImages[10], bubbles[j][1], 272 - coinReward * 2, 0);
                    g.drawImage(gamesImages[bubbles[j][0]], bubbles[j][1] + 10, 281 - coinReward * 2, 0);
                    g.drawImage(gamesImages[16], bubbles[j][1] - 4, 320 - coinReward * 2, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawImage(gamesImages[15], bubbles[j][1] + 5, 320, Graphics.BOTTOM | Graphics.LEFT);
                }
                if (itemCount > 0) {
                    if (caseIndex == 1) {
                        g.drawImage(allImages[67 + animStep % 2], cellFlags[itemCount - 1][0] + 30, cellFlags[itemCount - 1][1] + 60, Graphics.BOTTOM | Graphics.HCENTER);
                    } else {
                        g.drawImage(allImages[69 + animStep % 2], cellFlags[itemCount - 1][0] + 30, cellFlags[itemCount - 1][1] + 60, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                    animStep++;
                    if (animStep > 5) {
                        animStep = 0;
                        itemCount = 0;
                    }
                }
            }
        }
        if (dialogLine == 2) {
            drawOutlinedText("0:" + bonusPoints, 24, 13 - fontHeight / 2, g);
        }
        drawOutlinedText(hitCount + "/" + goalHits, 210, 13 - fontHeight / 2, g);
        drawGameOverlay(g);
    }

    private void updateSunscreenGame() {
        if (dialogLine == 2 && activeIndex == 2) {
            if (bonusPoints == 0) {
                if (hitCount >= goalHits) {
                    applyWin();
                    if (!autoMode) {
                        endFlag = 1;
                    }
                    changeState(3, true);
                } else {
                    if (!autoMode) {
                        applyLose();
                    } else {
                        alive = false;
                    }
                    changeState(3, true);
                }
            }
            if (arrowX != 0) {
                arrowX--;
            }
            for (int i = 0; i < 3; i++) {
                bubbles[i][1] = bubbles[i][1] - col;
                if (bubbles[i][1] < -gamesImages[10].getWidth() && bubbles[i][1] > -100) {
                    if (bonusPoints > 0) {
                        bonusPoints--;
                    }
                    if (bonusPoints <= 2) {
                        bubbles[i][1] = -100;
                    } else {
                        int nextX = 240;
                        if (i == 0) {
                            nextX = bubbles[1][1] > bubbles[2][1] ? bubbles[1][1] : bubbles[2][1];
                        } else if (i == 1) {
                            nextX = bubbles[0][1] > bubbles[2][1] ? bubbles[0][1] : bubbles[2][1];
                        } else if (i == 2) {
                            nextX = bubbles[0][1] > bubbles[1][1] ? bubbles[0][1] : bubbles[1][1];
                        }
                        bubbles[i][1] = nextX + 86 + randomInt(120);
                        bubbles[i][0] = getOptionX(randomInt(2));
                    }
                }
            }
        }
    }

    private void updateRhythmGame() {
        if (dialogLine == 2 && activeIndex == 2) {
            if (bonusPoints == 0) {
                if (hitCount >= goalHits) {
                    applyWin();
                    if (!autoMode) {
                        endFlag = 1;
                    }
                } else if (!autoMode) {
                    applyLose();
                } else {
                    alive = false;
                }
                changeState(3, true);
            }
            // Same as updateSunscreenGame, except arrowX does not decay and the image index comes
            // from randomInt(9) + 1.
            for (int i = 0; i < 3; i++) {
                bubbles[i][1] -= col;
                if (bubbles[i][1] < -gamesImages[10].getWidth() && bubbles[i][1] > -100) {
                    if (bonusPoints > 0) {
                        bonusPoints--;
                    }
                    if (bonusPoints <= 2) {
                        bubbles[i][1] = -100;
                    } else {
                        int nextX = 240;
                        if (i == 0) {
                            nextX = bubbles[1][1] > bubbles[2][1] ? bubbles[1][1] : bubbles[2][1];
                        } else if (i == 1) {
                            nextX = bubbles[0][1] > bubbles[2][1] ? bubbles[0][1] : bubbles[2][1];
                        } else if (i == 2) {
                            nextX = bubbles[0][1] > bubbles[1][1] ? bubbles[0][1] : bubbles[1][1];
                        }
                        bubbles[i][1] = nextX + 86 + randomInt(120);
                        bubbles[i][0] = randomInt(9) + 1;
                    }
                }
            }
        }
    }
    private int[][] levelGrid;
    private Image[] images;

    private void processKeyInput(int keyCode) {
        if (activeIndex != 2) {
            // moving cursor or starting action
            switch (keyCode) {
                case -5:
                case 53: // action: confirm
                    if (activeIndex == 0) {
                        inventory[animData[animFrame][0]]--;
                        animStep2 = 4;
                        loadLevelMap();
                        activeIndex = 1;
                        animData = null;
                        for (int i = 0; i < 3; i++)
                            bubbles[i][0] = getOptionX(randomInt(2));
                        bubbles[0][1] = 240;
                        bubbles[1][1] = bubbles[0][1] + 86 + randomInt(120);
                        bubbles[2][1] = bubbles[1][1] + 86 + randomInt(120);
                    } else if (activeIndex == 1) {
                        loadLevelMap();
                        for (int i = 0; i < 3; i++)
                            bubbles[i][0] = getOptionX(randomInt(2));
                        bubbles[0][1] = 240;
                        bubbles[1][1] = bubbles[0][1] + 86 + randomInt(120);
                        bubbles[2][1] = bubbles[1][1] + 86 + randomInt(120);
                    }
                    activeIndex++;
                    break;
                case -4:
                case 54: // action: cursor right
                    if (activeIndex == 2) break;
                    animFrame = (animFrame == animStep2 - 1) ? animStep2 - 1 : animFrame + 1;
                    break;
                case -3:
                case 52: // action: cursor left
                    animFrame = (animFrame == 0) ? 0 : animFrame - 1;
                    break;
            }
        } else {
            // in-game: check digit keys
            if (keyCode > 48 && keyCode < 58) {
                itemCount = keyCode - 48;
                for (int i = 0; i < 3; i++) {
                    if (itemCount == bubbles[i][0] && (
                            (bubbles[i][1] <= 87 && bubbles[i][1] >= 44) ||
                                    (bubbles[i][1] + 43 <= 87 && bubbles[i][1] + 43 >= 44))) {

                        blinkCounter = 5;
                        // grade: 3=perfect 2=good 1=ok
                        if ((bubbles[i][1] >= 43 && bubbles[i][1] <= 45)) {
                            arrowX = 0;
                            action = (new int[]{14, 27, 12})[chapter];
                            hitCount += 20;
                            hitGrade = 3;
                        } else {
                            int perfectY = bubbles[i][1] > 44 ? bubbles[i][1] - 44 : 44 - bubbles[i][1];
                            if (perfectY <= 13) {
                                hitCount += 10;
                                hitGrade = 2;
                            } else {
                                hitCount += 5;
                                hitGrade = 1;
                            }
                        }
                        if (bonusPoints > 0)
                            bonusPoints--;
                        if (bonusPoints <= 2) {
                            bubbles[i][1] = -100; // move it offscreen
                        } else {
                            // respawn behind the furthest one
                            int rightmost = 240;
                            if (i == 0)
                                rightmost = bubbles[1][1] > bubbles[2][1] ? bubbles[1][1] : bubbles[2][1];
                            else if (i == 1)
                                rightmost = bubbles[0][1] > bubbles[2][1] ? bubbles[0][1] : bubbles[2][1];
                            else if (i == 2)
                                rightmost = bubbles[0][1] > bubbles[1][1] ? bubbles[0][1] : bubbles[1][1];
                            bubbles[i][1] = rightmost + 86 + randomInt(120);
                            bubbles[i][0] = getOptionX(randomInt(2));
                        }
                        arrowX = 4;
                        paused = true;
                        bonusCount = 2;
                        break;
                    }
                }
                itemCount = randomInt(9) + 1;
            }
        }
        if (keyCode == -6) pushState();
    }

    private void handleDigitKey(int keyCode) {
        if (keyCode > 48 && keyCode < 58) {
            itemCount = keyCode - 48;
            for (int i = 0; i < 3; i++) {
                if (itemCount == bubbles[i][0] && (
                        (bubbles[i][1] <= 87 && bubbles[i][1] >= 44) ||
                                (bubbles[i][1] + 43 <= 87 && bubbles[i][1] + 43 >= 44))) {

                    blinkCounter = 5;
                    if ((bubbles[i][1] >= 43 && bubbles[i][1] <= 45)) {
                        arrowX = 0;
                        action = (new int[]{14, 27, 12})[chapter];
                        hitCount += 20;
                        hitGrade = 3;
                    } else {
                        int perfectY = bubbles[i][1] > 44 ? bubbles[i][1] - 44 : 44 - bubbles[i][1];
                        if (perfectY <= 13) {
                            hitCount += 10;
                            hitGrade = 2;
                        } else {
                            hitCount += 5;
                            hitGrade = 1;
                        }
                    }
                    if (bonusPoints > 0)
                        bonusPoints--;
                    if (bonusPoints <= 2) {
                        bubbles[i][1] = -100;
                    } else {
                        int rightmost = 240;
                        if (i == 0)
                            rightmost = bubbles[1][1] > bubbles[2][1] ? bubbles[1][1] : bubbles[2][1];
                        else if (i == 1)
                            rightmost = bubbles[0][1] > bubbles[2][1] ? bubbles[0][1] : bubbles[2][1];
                        else if (i == 2)
                            rightmost = bubbles[0][1] > bubbles[1][1] ? bubbles[0][1] : bubbles[1][1];
                        bubbles[i][1] = rightmost + 86 + randomInt(120);
                        bubbles[i][0] = randomInt(9) + 1;
                    }
                    arrowX = 4;
                    paused = true;
                    bonusCount = 2;
                    break;
                }
            }
        }
        if (keyCode == -6) pushState();
    }

    private void loadLevelMap() {
        int[][][] mapData = new int[][][]{
                {{95, 50}, {109, 63}, {121, 75}, {84, 81}, {106, 81}, {96, 102}, {73, 129}, {107, 122}, {115, 145}},
                {{28, 42}, {47, 55}, {61, 70}, {40, 96}, {58, 99}, {73, 82}, {74, 127}, {107, 107}, {145, 126}},
                {{12, 108}, {44, 90}, {31, 132}, {54, 111}, {78, 127}, {94, 140}, {111, 122}, {134, 138}, {144, 116}},
        };
        cellFlags = mapData[chapter];
    }

    private void drawPlayScreen(Graphics g) {
        g.setColor(0x753D06);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(allImages[28], 0, 21, 0x14);
        g.drawImage(allImages[29], 0, 180 + scrollOffset, 0x14);
        directGraphics.drawImage(allImages[29], 240, 180 + scrollOffset, 16 | 8, DirectGraphics.FLIP_HORIZONTAL);

        for (int i = 0; i < 13; i++) {
            g.drawImage(allImages[30], 16 + i * 16, 180 + scrollOffset, 0x14);
            g.drawImage(allImages[31], 16 + i * 16, 200 + scrollOffset, 0x14);
        }

        if (dialogLine == 2 && animData == null) {
            g.drawImage(allImages[32 + frameCounter], 3, 184 + scrollOffset, 0x14);
            g.drawImage(allImages[33 - frameCounter], 237, 184 + scrollOffset, 8 | 16);

            for (int i = 0; i < bubbles.length; i++)
                g.drawImage(allImages[bubbles[i][1]], bubbles[i][0], 180 + scrollOffset, 4 | 0x20);

            if (paused) {
                if (animStep == 0) {
                    g.drawImage(allImages[34], bubbles[activeIndex][0] + allImages[bubbles[activeIndex][1]].getWidth() / 2, animStep2 + scrollOffset, 1 | 2);
                    g.drawImage(allImages[37], bubbles[activeIndex][0] + allImages[bubbles[activeIndex][1]].getWidth() / 2, (animStep2 - 5) + scrollOffset, 1 | 2);
                }
                if (animStep == 1) {
                    g.drawImage(allImages[35], bubbles[activeIndex][0] + allImages[bubbles[activeIndex][1]].getWidth() / 2, animStep2 + scrollOffset, 1 | 2);
                    g.drawImage(allImages[38], bubbles[activeIndex][0] + allImages[bubbles[activeIndex][1]].getWidth() / 2, (animStep2 - 5) + scrollOffset, 1 | 2);
                }
            }

            g.drawImage(allImages[36], arrowX, cursorY, 3);
            for (int i = 0; i < actionPoints; i++)
                g.drawImage(allImages[39], 105 + i * 18, 260, 0);
        } else {
            g.drawImage(allImages[32], 3, 184, 0x14);
            g.drawImage(allImages[33], 237, 184, 8 | 16);
        }

        drawTopBar(g);
        drawOutlinedText("" + hitCount + "/" + goalHits, 216, 13 - fontHeight / 2, g);
        if (dialogLine != 2) drawFancyBanner(0, 232, 88, g);
        drawGameOverlay(g);
    }

    private void queueKey(int keyCode) {
        switch (keyCode) {
            case -5:
            case 53:
                checkHits();
                break;
            case -6:
                pushState();
                break;
            case -1:
            case 50:
                jumping = true;
                // The direction is kept in cooldown. updateShootingGame moves the arrow 5 px per
                // tick that way while jumping is set.
                this.cooldown = keyCode;
                break;
            case -2:
            case 56:
                jumping = true;
                this.cooldown = keyCode;
                break;
            case -3:
            case 52:
                jumping = true;
                this.cooldown = keyCode;
                break;
            case -4:
            case 54:
                jumping = true;
                this.cooldown = keyCode;
                break;
        }
    }

    private void updateShootingGame() {
        if (jumping) {
            if (this.cooldown == -1 || this.cooldown == 50)
                cursorY -= 5;
            else if (this.cooldown == -2 || this.cooldown == 56)
                cursorY += 5;
            else if (this.cooldown == -3 || this.cooldown == 52)
                arrowX -= 5;
            else if (this.cooldown == -4 || this.cooldown == 54)
                arrowX += 5;
        }

        if (dialogLine == 2 && animData == null) {
            updateBob();
            frameCounter = (frameCounter + 1) % 2;
            for (int i = 0; i < bubbles.length; i++)
                if (bubbles[i][0] > 110 && bubbles[i][0] < 130) updateSpeed();
            for (int i = 0; i < bubbles.length; i++) {
                bubbles[i][0] -= col;
                if (bubbles[i][0] < -30) {
                    if (i != 0)
                        bubbles[i][0] = bubbles[i - 1][0] + 90 + randomInt(30);
                    else bubbles[i][0] = bubbles[2][0] + 90 + randomInt(30);
                    bubbles[i][1] = randomInt(3) * 2 + 22;
                }
            }
            if (paused) {
                animStep++;
                if (animStep >= 5) {
                    animStep = 0;
                    paused = false;
                    return;
                }
            }
            return;
        }
    }

    private void checkHits() {
        boolean hit = false;
        int i = 0;
        while (i < 3) {
            if (bubbles[i][0] + allImages[bubbles[i][1]].getWidth() + 2 <= arrowX || bubbles[i][0] - 2 > arrowX || 180 + scrollOffset - allImages[bubbles[i][1]].getHeight() >= cursorY
                    || 180 + scrollOffset <= cursorY || bubbles[i][1] % 2 != 0) {
                i++;
                continue;
            }
            hit = true;
            paused = true;
            animStep2 = cursorY;
            activeIndex = i;
            // Moving to the odd neighbour index shows the hit frame and stops the entry scoring
            // again until updateShootingGame gives it a new even index.
            bubbles[activeIndex][1]++;
            hitCount++;
            if (hitCount == goalHits) {
                applyWin();
                if (!autoMode)
                    endFlag = 1;
                changeState(3, true);
                scrollOffset = 0;
            }
            bonusPoints++;
            if (bonusPoints == 21) {
                bobSpeed = -5;
            } else if (bonusPoints == 41) {
                bobSpeed = -8;
            }
            break;
        }
        if (!hit)
            actionPoints--;
        if (actionPoints == 0) {
            if (!autoMode) {
                applyLose();
                changeState(3, true);
            } else {
                alive = false;
                changeState(3, true);
            }
            scrollOffset = 0;
        }
    }

    private void updateSpeed() {
        if (bonusPoints < 11) {
            col = 5;
        } else if (bonusPoints < 21) {
            col = 5 + randomInt(6);
        } else if (bonusPoints < 31) {
            col = 10;
        } else if (bonusPoints < 41) {
            col = 10 + randomInt(5);
        } else if (bonusPoints < 51) {
            col = 15;
        }
    }

    private void updateBob() {
        // The direction flips once the offset reaches ±40 moving outward, so it can overshoot by
        // less than one step. At speed 5 from 0 it turns at exactly 40.
        if (scrollOffset <= -40 && bobSpeed < 0 || scrollOffset >= 40 && bobSpeed > 0) bobSpeed = -bobSpeed;
        scrollOffset += bobSpeed;
    }

    private void drawBoardScreen(Graphics g) {
        for (int row = 0; row < 19; row++)
            for (int col2 = 0; col2 < 15; col2++)
                g.drawImage(allImages[40], 8 + col2 * 16, 14 + row * 16, 0);

        for (int i = 0; i < 6; i++) {
            g.drawImage(allImages[39], 0, 20 + i * 48, 0);
            directGraphics.drawImage(allImages[39], 200 - i * 48, 293, 0, DirectGraphics.ROTATE_90);
            directGraphics.drawImage(allImages[39], 213, 260 - i * 48, 0, DirectGraphics.ROTATE_180);
            directGraphics.drawImage(allImages[39], i * 48, 21, 0, DirectGraphics.ROTATE_270);
        }

        if (dialogLine == 2 || dialogLine == 3 || dialogLine == 4) {
            for (int row = 0; row < bubbles.length; row++) {
                // Columns also run to bubbles.length, so the board is taken to be square.
                for (int col2 = 0; col2 < bubbles.length; col2++) {
                    if (dialogLine != 4) g.drawImage(allImages[48], 72 + col2 * 16, 110 + row * 16, 0);
                    if ((bubbles[row][col2] == 41 || dialogLine != 2) && dialogLine != 3) {
                        if (action > 0 && (action % 3 == 1 || action % 3 == 2) && bubbles[row][col2] != 40)
                            drawTile(bubbles[row][col2], row, col2, g);
                    } else if (bubbles[row][col2] != 40) {
                        drawTile(bubbles[row][col2], row, col2, g);
                    }
                }
            }
            if (action <= 0) {
                if (animStep == 0) {
                    g.drawImage(allImages[44], 72 + col * 16, 118 + cursorY * 16, 0);
                    g.setColor(0x2C66A0);
                    g.drawRect(72 + col * 16, 110 + cursorY * 16, 15, 15);
                } else {
                    g.drawImage(allImages[46], 80 + col * 16, 110 + cursorY * 16, 3);
                    drawTile(45, cursorY, col, g);
                    if (facingAngle != 0) {
                        g.setColor(facingAngle > 0 ? 0xff00 : 0xff0000);
                        g.drawString((facingAngle > 0 ? "+" : "") + facingAngle, 80 + col * 16, 110 + cursorY * 16 - (3 - animStep) * 4, 33);
                    }
                    animStep--;
                }
            }
        }

        drawTopBar(g);
        if (dialogLine == 2)
            drawOutlinedText("0:" + goalHits, 24, 13 - fontHeight / 2, g);
        drawOutlinedText("" + hitCount + "/" + bonusPoints, 216, 13 - fontHeight / 2, g);
        if (dialogLine != 2) drawFancyBanner(0, 232, 88, g);
        drawGameOverlay(g);
    }

    private void updateTimer() {
        if (dialogLine == 2) {
            if (action != 0) action--;
            if (action == 0 && activeIndex != 0) activeIndex--;
            if (action == 0 && activeIndex == 0) {
                frameCounter = (frameCounter + 1) % 10;
                if (frameCounter == 0) {
                    goalHits--;
                    if (goalHits == 0 || hitCount >= bonusPoints) {
                        if (hitCount >= bonusPoints) {
                            applyWin();
                        } else if (!autoMode) {
                            applyLose();
                        } else {
                            alive = false;
                        }
                        changeState(3, true);
                    }
                }
            }
        }
    }

    private void drawTile(int tile, int row, int col2, Graphics g) {
        g.drawImage(allImages[tile], 72 + col2 * 16, 110 + row * 16, 0);
    }

    private void scatterMarks(int count) {
        int remaining = count;
        while (remaining != 0) {
            int row = randomInt(bubbles.length);
            int col2 = randomInt(bubbles[row].length);
            if (bubbles[row][col2] != 41) {
                bubbles[row][col2] = 41;
                remaining--;
            }
        }
    }

    private void moveCursorKey(int keyCode) {
        if (action == 0 && animStep == 0) {
            switch (keyCode) {
                case -1:
                case 50:
                    if (cursorY > 0) cursorY--;
                    break;
                case -2:
                case 56:
                    if (cursorY < bubbles.length - 1) cursorY++;
                    break;
                case -3:
                case 52:
                    if (col > 0) col--;
                    break;
                case -4:
                case 54:
                    if (col < bubbles.length - 1) col++;
                    break;
                case -5:
                case 53:
                    if (animStep == 0 && action == 0 && activeIndex == 0) {
                        animStep = 3;
                        switch (bubbles[cursorY][col]) {
                            case 40:
                                bubbles[cursorY][col] = 43;
                                break;
                            case 41:
                                bubbles[cursorY][col] = 42;
                                hitCount++;
                                if (autoMode) extraHits++;
                                break;
                        }
                    }
                    break;
            }
        }
        if (keyCode == -6) pushState();
    }

    private void drawLevelScreen(Graphics g) {
        for (int row = 0; row < 19; row++)
            for (int col2 = 0; col2 < 15; col2++)
                g.drawImage(allImages[40], 8 + col2 * 16, 14 + row * 16, 0);

        for (int i = 0; i < 6; i++) {
            g.drawImage(allImages[39], 0, 20 + i * 48, 0);
            directGraphics.drawImage(allImages[39], 200 - i * 48, 293, 0, DirectGraphics.ROTATE_90);
            directGraphics.drawImage(allImages[39], 213, 260 - i * 48, 0, DirectGraphics.ROTATE_180);
            directGraphics.drawImage(allImages[39], i * 48, 21, 0, DirectGraphics.ROTATE_270);
        }

        if (dialogLine == 2 || dialogLine == 3 || dialogLine == 4) {
            int colOffset = goalHits < 4 ? 1 : 0;
            int rowOffset = goalHits < 7 ? 1 : 0;

            for (int row = 0; row < bubbles.length; row++) {
                for (int col2 = 0; col2 < bubbles[row].length; col2++) {
                    g.drawImage(allImages[48], 62 + (colOffset + col2) * 16, 100 + (rowOffset + row) * 16, 0);
                    if (bubbles[row][col2] != 40)
                        g.drawImage(allImages[bubbles[row][col2]], 62 + (colOffset + col2) * 16, 100 + (rowOffset + row) * 16, 0);

                    // cellFlags is indexed with bubbles' row and column counts, so it must be at
                    // least that large in both dimensions.
                    if (cellFlags[row][col2] == 0)
                        g.drawImage(allImages[47], 62 + (colOffset + col2) * 16, 100 + (rowOffset + row) * 16, 0);
                    else if (cellFlags[row][col2] == 1) {
                        animFrame2 = (animFrame2 + 1) % 2;
                        g.drawImage(allImages[98 + animFrame2], 62 + (colOffset + col2) * 16, 100 + (rowOffset + row) * 16, 0);
                    }
                }
            }

            if (action != 0 && action % 3 != 0) {
                for (int row = 0; row < cellFlags.length; row++)
                    for (int col2 = 0; col2 < cellFlags[row].length; col2++)
                        if (cellFlags[row][col2] != 40)
                            g.drawImage(allImages[47], 62 + (col2 + colOffset) * 16, 100 + (row + rowOffset) * 16, 0);
            }

            if (action == 0) {
                int[] offset = directionOffset(facingAngle);
                if (animStep == 0) {
                    directGraphics.drawImage(allImages[44],
                            70 + offset[0] + (col + colOffset) * 16,
                            108 + offset[1] + (cursorY + rowOffset) * 16,
                            1 | 2, facingAngle);
                    g.setColor(0x2C66A0);
                    g.drawRect(62 + offset[0] * 4 + (col + colOffset) * 16,
                            100 + offset[1] * 4 + (cursorY + rowOffset) * 16, 15, 15);
                } else {
                    int toolCol = col, toolRow = cursorY;
                    switch (facingAngle) {
                        case 0:
                            toolRow--;
                            break;
                        case 90:
                            toolCol--;
                            break;
                        case 180:
                            toolRow++;
                            break;
                        case 270:
                            toolCol++;
                            break;
                    }
                    g.drawImage(allImages[46], 70 + (toolCol + colOffset) * 16, 108 + (toolRow + rowOffset) * 16, 3);
                    directGraphics.drawImage(allImages[45],
                            70 + offset[0] + (col + colOffset) * 16,
                            108 + 2 * offset[1] + (cursorY + rowOffset) * 16,
                            1 | 2, facingAngle);
                    animStep--;
                }
            }
        }

        drawTopBar(g);
        if (dialogLine == 2)
            drawOutlinedText("0:" + (activeIndex >= 0 ? activeIndex : 0), 24, 13 - fontHeight / 2, g);
        drawOutlinedText("" + hitCount + "/" + bonusPoints, 216, 13 - fontHeight / 2, g);
        if (dialogLine != 2) drawFancyBanner(0, 232, 88, g);
        drawGameOverlay(g);
    }

    // direction offsets: 0=up 90=left 180=down 270=right
    private int[] directionOffset(int dir) {
        int[] offsets = new int[2];
        switch (dir) {
            case 0:
                offsets[0] = 0;
                offsets[1] = -4;
                break;
            case 90:
                offsets[0] = -4;
                offsets[1] = 0;
                break;
            case 180:
                offsets[0] = 0;
                offsets[1] = 4;
                break;
            case 270:
                offsets[0] = 4;
                offsets[1] = 0;
                break;
        }
        return offsets;
    }

    private void handleMoveKey(int keyCode) {
        this.cooldown = keyCode;
        if (action == 0 && animStep == 0) {
            switch (keyCode) {
                case -1:
                case 50: // up
                    if (facingAngle != 0)
                        facingAngle = 0;
                    else if (cursorY > 0 && bubbles[cursorY - 1][col] != 41)
                        cursorY--;
                    break;
                case -2:
                case 56: // down
                    if (facingAngle != 180)
                        facingAngle = 180;
                    else if (cursorY < bubbles.length && cursorY != bubbles.length - 1 && bubbles[cursorY + 1][col] != 41)
                        cursorY++;
                    else if (cursorY == bubbles.length - 1)
                        cursorY++;
                    break;
                case -3:
                case 52: // left
                    if (facingAngle != 90)
                        facingAngle = 90;
                    else if (col > 0 && cursorY < bubbles.length && bubbles[cursorY][col - 1] != 41)
                        col--;
                    else if (col > 0 && cursorY >= bubbles.length)
                        col--;
                    break;
                case -4:
                case 54: // right
                    if (facingAngle != 270)
                        facingAngle = 270;
                    else if (col < bubbles[0].length - 1 && cursorY < bubbles.length && bubbles[cursorY][col + 1] != 41)
                        col++;
                    else if (col < bubbles[0].length - 1 && cursorY >= bubbles.length)
                        col++;
                    break;
                case -5:
                case 53: // action on the faced cell
                    if (animStep == 0) {
                        animStep = 3;
                        int toolCol = col, toolRow = cursorY;
                        switch (facingAngle) {
                            case 0:
                                toolRow--;
                                break;
                            case 90:
                                toolCol--;
                                break;
                            case 180:
                                toolRow++;
                                break;
                            case 270:
                                toolCol++;
                                break;
                        }
                        if (toolCol >= 0 && toolCol < bubbles[0].length && toolRow >= 0 && toolRow < bubbles.length) {
                            switch (bubbles[toolRow][toolCol]) {
                                case 40:
                                    bubbles[toolRow][toolCol] = 43;
                                    break;
                                case 41:
                                    bubbles[toolRow][toolCol] = 42;
                                    break;
                            }
                            switch (cellFlags[toolRow][toolCol]) {
                                case -1:
                                    cellFlags[toolRow][toolCol] = 1;
                                    hitCount++;
                                    paused = true;
                                    break;
                                case 47:
                                    cellFlags[toolRow][toolCol] = 0;
                                    hitCount++;
                                    break;
                            }
                        }
                    }
                    break;
            }
        }
        if (keyCode == -6) pushState();
    }

    private void tickRoundTimer() {
        if (dialogLine == 2 && animData == null) {
            if (action == 0) {
                frameCounter++;
                if (frameCounter % 10 == 0) {
                    frameCounter = 0;
                    activeIndex--;
                    if (activeIndex == 0 || hitCount >= bonusPoints) {
                        if (hitCount >= bonusPoints) {
                            applyWin();
                            if (!autoMode)
                                endFlag = 1;
                        } else if (!autoMode) {
                            applyLose();
                        } else {
                            alive = false;
                        }
                        changeState(3, true);
                    }
                }
            } else {
                action--;
            }
        }
    }

    private void handleKeyWhenReady(int keyCode) {
        if (secondsLeft > 0) {
            switch (keyCode) {
                case -5:
                case 53:
                case -3:
                case 52:
                case -4:
                case 54:
                case -1:
                    jumping = true;
                    this.cooldown = keyCode;
                    break;
                case '#':
                    scrollOffset = 0;
                    break;
            }
        }
        // The soft key works even while secondsLeft is 0.
        if (keyCode == -6) pushState();
    }

	private void updateBeachRun() {
		int maxFacing,minFacing;

		if(jumping&&col==120+(facingAngle-3)*32){
			// The lanes run over the animStep2 cell columns from origin 56 (animStep2 above 3) or
			// 88, as in drawScene and tryHitTile: 1..5 for the 5 columns set up here.
			maxFacing=animStep2>3?1:2;
			minFacing=animStep2<5?4:5;

			if(cooldown==-1||cooldown==50||cooldown==53||cooldown==-5){
				if(bobSpeed==0)
					bobSpeed=4;
				else if(bobSpeed>=10){
					animStep=30;
					bobSpeed+=2;
					if(bobSpeed>20)
						bobSpeed=20;
				}
			}
			else if(cooldown==-3||cooldown==52){
				if(facingAngle>maxFacing)
					facingAngle--;
			}
			else if(cooldown==-4||cooldown==54){
				if(facingAngle<minFacing)
					facingAngle++;
			}
		}
        //游戏开始
		if(dialogLine==2){

			blinkCounter++;
			
			// Every 10 ticks the timer shown as "0:"+secondsLeft drops by one. While time remains,
			// speed moves by 2 toward 10, and exactly 10 stays unchanged.
			if(blinkCounter%10==0){

				if (secondsLeft>0)
					secondsLeft--;

				blinkCounter=0;
				
				if (secondsLeft>0){
					if (bobSpeed>0&&bobSpeed<10)
						bobSpeed+=2;
					else if(bobSpeed>10&&!jumping)
						bobSpeed-=2;
				}
			}
			
			if (scrollOffset>64*21){
				fillOverlayItems();
			}
			
			if(secondsLeft==0&&bobSpeed>=0){ 
				jumping=false;
			bobSpeed-=decayRate;
			if(bobSpeed<=0){
				bobSpeed=0;
				if(hitCount>=goalHits){
					applyWin();
					if (!autoMode)
						addMoney((hitCount-goalHits)*10);
				}
				else{
                    if(!autoMode)
                        applyLose();
                    else
                        alive=false;
				}
				changeState(3,true);
			}
		}
	}

}
	//滚动背景绘制函数
	private void paintGame(Graphics g) {
		
		//1、滚动背景绘制
		this.drawScene(g);
		//2、主角绘制及动画
        if(dialogLine==2||dialogLine==1){
        	this.drawPlayer(g);
			if(activeIndex>0){
				activeIndex--;
				g.setColor(0xf6ed04);
				g.drawString("+10", col, cursorY-(5-activeIndex)*3,Graphics.BOTTOM|Graphics.HCENTER);
			}
			
        	//画面底部的指示条
            	g.drawImage(allImages[121],120,305,Graphics.HCENTER|Graphics.VCENTER);
            	g.setClip(59,298,126,11);
            	g.drawImage(allImages[120], 0+bobSpeed*6,305,Graphics.HCENTER|Graphics.VCENTER);
            	g.setClip(0,0,240,320);
        }
        drawTopBar(g);
        
		//时间与连击次数
		if(dialogLine>1&&dialogLine<3){
			drawOutlinedText("0:"+secondsLeft, 24, 13-fontHeight/2, g);
		}

		if(!(dialogLine==2||dialogLine==1)){
			drawFancyBanner(0, 232,88, g);
		}
		drawOutlinedText(hitCount+"/"+goalHits, 216, 13-fontHeight/2, g);

		//6、基础公告图层
		drawGameOverlay(g);
	}
	//绘制主角
	private void drawPlayer(Graphics g){
		//角色高度
		cursorY=bobSpeed>0?270:260;
		if(bonusCount==0){
			if(col==120+(facingAngle-3)*32){
				//静态绘制
				g.drawImage(allImages[103], col,cursorY+2*(animFrame2%2), Graphics.HCENTER|Graphics.VCENTER);
			}
			else if(col>120+(facingAngle-3)*32){
				col=col-6;
				//不越过目标位置
				if(col<120+(facingAngle-3)*32)
					col=120+(facingAngle-3)*32;
				
				g.drawImage(allImages[104], col,cursorY,Graphics.HCENTER|Graphics.VCENTER);
			}
			else if(col<120+(facingAngle-3)*32){
				col=col+6;
				//不越过目标位置
				if(col>120+(facingAngle-3)*32)
					col=120+(facingAngle-3)*32;
				
				directGraphics.drawImage(allImages[104], col,cursorY,Graphics.HCENTER|Graphics.VCENTER,DirectGraphics.FLIP_HORIZONTAL);
			}
		
			if(bobSpeed>0){
				g.drawImage(allImages[122], col,cursorY+2*(animFrame2%2),Graphics.TOP|Graphics.HCENTER);
				g.drawImage(allImages[124+animFrame2%2], col,cursorY+24,Graphics.TOP|Graphics.HCENTER);
			}
		}

		//撞到特殊物块后的动画
		else if(bonusCount!=0){
			if(bonusCount>3){
				g.drawImage(allImages[103], col,cursorY+2*(animFrame2%2), Graphics.HCENTER|Graphics.VCENTER);
				g.drawImage(allImages[131-bonusCount], col,cursorY+2*(animFrame2%2), Graphics.HCENTER|Graphics.VCENTER);
			}
			else if(bonusCount>1)
				g.drawImage(allImages[131-bonusCount], col,cursorY+2*(animFrame2%2), Graphics.HCENTER|Graphics.VCENTER);
			else if(bonusCount==1){
                if(!autoMode)
                    applyLose();
                else
                    alive=false;
				changeState(3,true);
			}
			bonusCount--;
		}
	}
	//滚动场景的动画与场景绘制
	private void drawScene(Graphics g) {

		if(bobSpeed>0){
		    for(int step=0;step<bobSpeed;step++){
			    if(tryHitTile(col, scrollOffset+step)){
				    break;
			    }
		    }
		}
		
		scrollOffset+=bobSpeed;
		animFrame2=(animFrame2+1)%20;			
			
		//背景的动画
		if(animFrame2%10==0&&bobSpeed==0)
			arrowX=0-arrowX;
		
		for(int i=0;i<23;i++)
			for(int j=0;j<8;j++)
			    g.drawImage(allImages[100], j*32, -16+scrollOffset%16+i*16,0);

		if(dialogLine>0){
			for(int j,i=0;i<bubbles.length;i++){
		    
			if(scrollOffset-bubbles[i][1]>-allImages[bubbles[i][0]].getHeight()
					&&scrollOffset-bubbles[i][1]<320){
				g.drawImage(allImages[bubbles[i][0]], i*64,scrollOffset-bubbles[i][1],0);  
			}
			else if(scrollOffset-bubbles[i][1]>320){
				j=randomInt(2);
		    	bubbles[i][0]=101+j;
		    	bubbles[i][1]=randomInt(320)+scrollOffset;
			}
			}
			int baseX=animStep2>3?56:88,startLine=-(64-scrollOffset%64);
			int minY=scrollOffset<384?0:scrollOffset/64-5-1;
			int []frameBase={110,112,113,106,108,118};
			for(int j=animFrame2%6,i=0;i<cellFlags.length;i++){
			for(int k=scrollOffset/64;k>=minY;k--){
				if(k<0||k>=cellFlags[0].length)
					continue;
				if(cellFlags[i][k]==-1)
					continue;
				switch(cellFlags[i][k]){
				case 0:
					int floatOffset=0;
					if(animFrame2<5)
						floatOffset=-2;
					else if(animFrame2>9&&animFrame2<15)
						floatOffset=2;

					j=frameBase[cellFlags[i][k]]+(animFrame2<15&&animFrame2>9?0:1);
					g.drawImage(allImages[j], i*32+baseX,floatOffset+startLine+(scrollOffset/64-k)*64,Graphics.TOP|Graphics.HCENTER);
					break;
				case 1:
					j=frameBase[cellFlags[i][k]];
					g.drawImage(allImages[j], i*32+baseX,startLine+(scrollOffset/64-k)*64,Graphics.TOP|Graphics.HCENTER);
					j=116+(animFrame2<10?0:1);
					g.drawImage(allImages[j], i*32+baseX,11+startLine+(scrollOffset/64-k)*64,Graphics.TOP|Graphics.HCENTER);
					break;
				case 2:
					int bounceOffset=0;
					if(animFrame2>6&&animFrame2<13)
						bounceOffset=1;
					else if(animFrame2>12&&animFrame2<20)
						bounceOffset=2;
					
					j=frameBase[cellFlags[i][k]]+bounceOffset;
					g.drawImage(allImages[j], i*32+baseX,-bounceOffset+startLine+(scrollOffset/64-k)*64,Graphics.TOP|Graphics.HCENTER);
					j=116+(bounceOffset==0||bounceOffset==2?0:1);
					g.drawImage(allImages[j], i*32+baseX,14+startLine+(scrollOffset/64-k)*64,Graphics.TOP|Graphics.HCENTER);
					break;
				case 3:
					floatOffset=0;
					if(animFrame2<5)
						floatOffset=-2;
					else if(animFrame2>9&&animFrame2<15)
						floatOffset=2;

					j=frameBase[cellFlags[i][k]]+(animFrame2<15&&animFrame2>9?0:1);
					g.drawImage(allImages[j], i*32+baseX,floatOffset+startLine+(scrollOffset/64-k)*64,Graphics.TOP|Graphics.HCENTER);
					break;
				case 4:
					j=frameBase[cellFlags[i][k]]+(animFrame2<10?0:1);
					g.drawImage(allImages[j], i*32+baseX,startLine+(scrollOffset/64-k)*64,Graphics.TOP|Graphics.HCENTER);
					break;
				case 5:
					j=frameBase[cellFlags[i][k]]+(animFrame2<5||(animFrame2>10&&animFrame2<15)?0:1);
					g.drawImage(allImages[j], i*32+baseX,startLine+(scrollOffset/64-k)*64,Graphics.TOP|Graphics.HCENTER);
					break;
				}
			}
			}
		}
		    for(int j,i=0;i<14;i++){
			    j=i%2==0?arrowX:-arrowX;
		    	g.drawImage(allImages[105],20+10+j, arrowX-25+scrollOffset%25+4+i*25,0);
		    	g.drawImage(allImages[105],190+10+j, arrowX-25+scrollOffset%25+4+i*25,0);
		    }
	}
	//检测角色在该行是否撞到物块
	private boolean tryHitTile(int col, int row){
		boolean found=false;
		int baseX=col,top=row-cursorY,baseRow=(row-cursorY)/64,localRow;
		localRow=(row-cursorY+allImages[103].getHeight()/2)/64;

		for(int i=0;i<cellFlags.length;i++){

		int baseX2=animStep2>3?56:88;

		if(baseRow<0||baseRow>=16||top<=0||cellFlags[i][baseRow]==-1||Math.abs(baseX2+i*32-baseX)>=20||Math.abs((baseRow+1)*64-top)>=20)
			continue;

		hitTile(i,baseRow);
		found=true;
		break;
		}

		return found;
	}
	private void hitTile(int cellX,int cellY){
		switch (cellFlags[cellX][cellY]){
		//可被打掉的岩石
		case(0):
			cellFlags[cellX][cellY]=-1;
			bobSpeed=bobSpeed>=8?(bobSpeed-4):(bobSpeed<4?bobSpeed:4);
			break;

		//打击停滞
		case (1):
			bobSpeed=0;
			break;

		//打击减速
		case(2):
			bobSpeed=bobSpeed>=2?(bobSpeed-2):0;
			break;

		//bonus块
		case(3):
			bobSpeed=0;
			cellFlags[cellX][cellY]=-1;
			bonusCount=5;
			break;

		//投送机
		case(4):
			bobSpeed=2;
			break;

		//加财宝
		case(5):
			if(activeIndex==0){
			cellFlags[cellX][cellY]=-1;
			activeIndex=5;
			hitCount++;
			}
			break;

		default: break;
		}
	}
	private void drawMenu(Graphics g){
		String normalItem="\u672a\u5f00\u542f",temp;
		String [] menu={"未开启","未开启","未开启","未开启","未开启","未开启","未开启","未开启"},female={"\u5b50\u7426","\u6021\u9752","\u82cf\u5881"};
		int i;
		
		//背景
		g.drawImage(artFrames[13], 0, 0, 0);
		//Banner

		drawHeaderBanner(g);

		for(i=0;i<16;i++)
		    g.drawImage(artFrames[26], i*16, 8, 0);

		//自机
		g.drawImage(artFrames[28], 120, 5, Graphics.TOP|Graphics.HCENTER);

		//底栏按钮
		drawButtons(3,1,g);
				
		menu[0]=unlockBytes[0]==1?"有奖射击":normalItem;
		menu[1]=unlockBytes[1]==1?"亲密接触":normalItem;
		menu[2]=unlockBytes[2]==1?"非常男女":normalItem;
		menu[3]=unlockBytes[3]==1?"沙地寻瓜":normalItem;
		menu[4]=unlockBytes[4]==1?"沙滩寻宝":normalItem;
		menu[5]=unlockBytes[5]==1?"乘风破浪":normalItem;
		menu[6]=unlockBytes[6]==1?"爱不爱我":normalItem;
		menu[7]=unlockBytes[7]==1?"疯狂发泄":normalItem;
		
        if(!inDialog){
        	for(i=0;i<menu.length;i++){
        		temp=menu[i];
        		g.setColor((temp==normalItem)?0xf2afd8:0xfe87d0);
        		
        		if(i==menuIndex){
        			g.setColor(0xffffff);
        			
        			g.drawString(menu[i], 119, 50+i*30,Graphics.TOP|Graphics.HCENTER);
        			g.drawString(menu[i], 121, 50+i*30,Graphics.TOP|Graphics.HCENTER);
        			g.drawString(menu[i], 120, 50+1+i*30,Graphics.TOP|Graphics.HCENTER);
        			g.drawString(menu[i], 120, 50-1+i*30,Graphics.TOP|Graphics.HCENTER);
        			g.setColor((temp==normalItem)?0xf2afd8:0xfe87d0);
        			g.drawString(menu[i], 120, 50+i*30,Graphics.TOP|Graphics.HCENTER);
        		}
        		else
        			g.drawString(menu[i], 120, 50+i*30,Graphics.TOP|Graphics.HCENTER);
        	}
        }
        else
        {
        	for(i=0;i<female.length;i++){
        		temp=female[i];
        		
        		if(temp==normalItem)
        			g.setColor(0xf2afd8);
        		else
        			g.setColor(0xfe87d0);

        		
        		if(i==animFrame)
        			drawOutlinedText(female[i], 120, 50+i*30, g);
        		else
                    g.drawString(female[i], 120, 50+i*30,Graphics.TOP|Graphics.HCENTER); 
        	}
        }
	}
	//记录存取
	private void saveUnlocks(SaveStore out){
		out.writeRecord(1, unlockBytes);
	}
	private void saveProgress(SaveStore out){
		byte [] progress=new byte[21];
		
		for(int i=0;i<progress.length;i++)
			progress[i]=cellLayout[i/7][i%7];

		out.writeRecord(2,progress);
	}
	private void loadProgress(SaveStore in){
		byte [] progress=in.readRecord(2);
		
		for(int i=0;i<progress.length;i++)
			cellLayout[i/7][i%7]=progress[i];
	}
	private String[] loadTalk(int[] loc){
		String []talk;
		String allText=readResource("talk", loc[0], loc[1]);
		int currentIndex=allText.indexOf('\n'),talkLines=0;
		
		while(currentIndex!=allText.length()-1){
			currentIndex=allText.indexOf('\n',currentIndex+1);
			talkLines++;
		}

		talk=new String[talkLines+1];

		currentIndex=allText.indexOf('\n');
		int pos=0,temp=0;
		do
		{
			talk[temp]=allText.substring(pos,currentIndex);
			pos=currentIndex+1;
			currentIndex=allText.indexOf('\n',currentIndex+1);
			temp++;
		}while(temp!=talk.length);
		
		return talk;
	}
	public String readResource(String name,int pos,int num){
		String modified="";
		InputStream stream=null;
		byte[] data;
		try{
			stream=getClass().getResourceAsStream(name);
			if(pos>0)
				stream.skip(pos);
			data=new byte[num];
			stream.read(data);
			stream.close();
			modified = new String(data,0,num-1,"UTF-8");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return modified;
	}
	public int[] readTalkLine(int scene){
		int[] loc=new int[2];
		
		int num=0,currentIndex = 0,temp=0;
		String text=null,allText=readResource("talkData",0,1784);
		
	    if(scene==1)
	    	text=allText.substring(0,allText.indexOf('\n'));
	    else
	    for(int index=0;index<allText.length();index++){
		    temp=currentIndex;
			currentIndex=allText.indexOf('\n',temp+1);
			num++;
			if(num==scene)
				text=allText.substring(temp+1, currentIndex);
		}
	    
	    loc[0]=Integer.parseInt(text.substring(0,text.indexOf(';')));
	    loc[1]=Integer.parseInt(text.substring(text.indexOf(';')+1,text.length()));
	    
		return loc;
	}
	//剧情编辑
	private void enterStage(int area,int stage){
		int [] headOffsets={-1,-1,-1};
		String [] lines={};
		flashTimer=stage;
		switch(area){
		case(0):
			switch(flashTimer)
			{
			case(1):
				backgroundImage=loadImage("title13");
				headOffsets=new int[]{-1,-1,2,-1,0,-1,2,-1,0,2,-1,0,-1,-1,2,-1};
				lines=loadTalk(readTalkLine(54));
				showLines(lines, headOffsets);
				break;
			case(2):
				loadMapImage(3);
				headOffsets=new int[]{-1,-1,0,-1,0,-1,0,-1,1,-1,-1,-1,-1,2,-1};
				lines=loadTalk(readTalkLine(55));
				showLines(lines, headOffsets);
				break;
			case(3):
				headOffsets=new int[]{-1,-1,-1};
				lines=loadTalk(readTalkLine(56));
				showLines(lines, headOffsets);
				break;
			case(4):
				backgroundImage=loadImage("title13");
				headOffsets=new int[]{2,2,-1,-1,2,-1,4,-1,-1,1,-1,2,-1,0,-1,-1,0,-1,-1,-1};
				lines=loadTalk(readTalkLine(59));
				showLines(lines, headOffsets);
				break;
			case(5):
				loadMapImage(5);
				headOffsets=new int[]{0,1,0,0,0,0};
				lines=loadTalk(readTalkLine(60));
				showLines(lines, headOffsets);
				break;
			case(6):
				bubbles=new int[2][6];
				for(int i=0;i<bubbles.length;i++){
					bubbles[i][0]=60+randomInt(160);
					bubbles[i][1]=290+randomInt(50);
					bubbles[i][2]=20+randomInt(15);
					bubbles[i][3]=0;
					bubbles[i][4]=randomInt(3);
					bubbles[i][5]=i*5;
				}
				headOffsets=new int[]{2,2,-1,-1,-1,-1,-1,-1,-1,-1};
				lines=loadTalk(readTalkLine(61));
				showLines(lines, headOffsets);
				endFlag=5;
				bonusPoints=0;
				animStep=0;
				break;
			}
			break;
		case(1):
			switch(flashTimer)
			{
			case(1):
				playerName="怡青";
                headOffsets=new int[]{4,4,4,0,-1,-1,1,0,-1,-1,0,-1,0,-1};
                lines=loadTalk(readTalkLine(124));
                showLines(lines, headOffsets);
                loadMapImage(5);
                break;
			case(2):
				headOffsets=new int[]{-1,-1,-1,3,3,3,-1,-1,-1};
                lines=loadTalk(readTalkLine(125));

                showLines(lines, headOffsets);
                backgroundImage=loadImage("title13");
                break;
			case(3):
				headOffsets=new int[]{-1,4,4,4,-1,-1,1,-1,-1,0,0,0,1,1,0,-1,-1,-1};
                lines=loadTalk(readTalkLine(126));
                lines[6]=playerName+lines[6];
                lines[9]=playerName+lines[9];
                lines[12]=playerName+lines[12];
                lines[14]=playerName+lines[14];

                showLines(lines, headOffsets);
                backgroundImage=loadImage("title13");
                break;
			case(4):
                headOffsets=new int[]{-1,-1,4,4,4};
                lines=loadTalk(readTalkLine(127));
                lines[2]=playerName+lines[2];

                showLines(lines, headOffsets);
                loadMapImage(5);
                break;
			case(5):
				headOffsets=new int[]{-1,-1,0,2,0,1,0,-1,-1,-1,-1,-1,3,0,0,-1,-1,-1,-1,-1,-1,-1};
                lines=loadTalk(readTalkLine(128));
                lines[3]=playerName+lines[3];
                lines[13]=playerName+lines[13];
                
                showLines(lines, headOffsets);
                break;
			case(6):
				bubbles=new int[2][6];
                for(int i=0;i<bubbles.length;i++){
                	bubbles[i][0]=60+randomInt(160);
                	bubbles[i][1]=290+randomInt(50);
                	bubbles[i][2]=20+randomInt(15);
                	bubbles[i][3]=0;
                	bubbles[i][4]=randomInt(3);
                	bubbles[i][5]=i*5;
                }
                headOffsets=new int[]{-1,-1};
                lines=new String[]{"“听说今晚外面会有好看的东西，可到底是什么呢？”"," "};
                showLines(lines, headOffsets);
                endFlag=5;
                bonusPoints=0;
                animStep=0;
                break;
			}
			break;
		case(2):
			switch(flashTimer)
			{
			case(1):
				headOffsets=new int[]{-1,1,0,3,1,1,3,1,3,1,1,1,1,3,3,-1};
				lines=loadTalk(readTalkLine(189));
				showLines(lines, headOffsets);
				break;
			case(2):
				headOffsets=new int[]{0,0,-1,0,0,0,0,0,0,0,1,1,1,2,0,0,0,0,1,3,1,3,3};
				lines=loadTalk(readTalkLine(190));
				showLines(lines, headOffsets);
				backgroundImage=loadImage("title13");
				break;
			case(3):
				headOffsets=new int[]{-1,-1,-1,-1,-1,-1,-1,-1};
				lines=loadTalk(readTalkLine(191));
				showLines(lines, headOffsets);
				backgroundImage=loadImage("title13");
				break;
			case(4):
				headOffsets=new int[]{-1,-1,-1,0,-1,-1,-1,-1,4,0,4,0,-1,1,-1,3};
				lines=loadTalk(readTalkLine(194));
				showLines(lines, headOffsets);
				break;
			case(5):
				headOffsets=new int[]{-1,-1,3,3,3,3,3,3,3,3,3,3,3,3,3};
				lines=loadTalk(readTalkLine(195));
				showLines(lines, headOffsets);
				loadMapImage(5);
				break;
			case(6):
				headOffsets=new int[]{-1,-1,-1,1,3,3,1,-1,-1,-1,-1,-1,-1,-1,-1,3,3,1,1,1,3,3,-1,-1,-1};
				lines=loadTalk(readTalkLine(196));
				showLines(lines, headOffsets);
				break;
			case(7):
				headOffsets=new int[]{-1,-1,1,1,3,-1,-1,-1,-1,-1,-1,-1,-1,-1};
				lines=loadTalk(readTalkLine(197));
				showLines(lines, headOffsets);
				endFlag=5;
				bonusPoints=0;
				animStep=0;
				break;
			}
			break;
		}
		int [][] plot={{6,3,3,6,5,1},{5,6,5,5,1,1},{3,6,5,3,5,1,1}};
		episode=plot[area][stage-1];//area0~2,stage1~
		if(!eventMode)	
		 clearedStages[episode-1]++;
		cellLayout[area][stage-1]=1;
        saveProgress(new SaveStore("beach2"));
	}
	//音效播放
	private void playSound(int soundId){
		InputStream is;
		try{
		if(player!=null)
			player.close();

		is=getClass().getResourceAsStream("/Image/sound"+soundId);
        player=Manager.createPlayer(is, "audio/midi");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void playSoundLoop(int soundId,int count){
        stopPlayer();
		try{
			if(soundOn){ 
				playSound(soundId);
				player.setLoopCount(count);
				player.start();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
    
    private int stateTimer;
    private int animTick;

    private void stopPlayer() {
        try {
            if (player != null && player.getState() == Player.STARTED) {
                player.stop();
                player.close();
                player = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideNotify() {
        if (currentScreen != 17) {
            pendingScreen = currentScreen;
            currentScreen = 17;
            repaint();
            serviceRepaints();
            if (player != null && player.getState() == Player.STARTED) {
                stopPlayer();
            }
        }
    }

    private void drawEventReplay(Graphics graphics) {
        String[][] texts = {
                {"美味便当", "初次见面", "走失事件", "受伤事件", "海上日落", "二人烟花"},
                {"初次见面", "一丝睡意", "受伤事件", "海上日落", "借用浴室", "烟花/流星"},
                {"美味便当", "聊天", "走失事件", "受伤事件", "海上日落", "借用浴室", "看流星雨"}
        };
        int color;
        if (frameCounter < 10) {
            frameCounter = frameCounter + 1;
        }
        graphics.drawImage(this.artFrames[13], 0, 0, 0);
        this.drawHeaderBanner(graphics);
        int tileCount = 16;
        int tile = 0;
        while (tile < tileCount) {
            graphics.drawImage(this.artFrames[26], tile * 16, 8, 0);
            ++tile;
            tileCount = 16;
        }
        if (frameCounter >= 5) {
            graphics.drawImage(this.artFrames[28], 150, 5, 8 | 16);
            int row = 0;
            while (true) {
                int rowCount = texts[this.menuIndex].length;
                if (row >= rowCount) {
                    break;
                }
                if (this.cellLayout[this.menuIndex][row] == 1) {
                    color = 16680912;
                } else {
                    color = 15904728;
                }
                if (row == this.animFrame) {
                    graphics.setColor(16777215);
                    graphics.drawString(texts[this.menuIndex][row], 69, 55 + row * 30, 17);
                    graphics.drawString(texts[this.menuIndex][row], 71, 55 + row * 30, 17);
                    graphics.drawString(texts[this.menuIndex][row], 70, 56 + row * 30, 17);
                    graphics.drawString(texts[this.menuIndex][row], 70, 54 + row * 30, 17);
                    graphics.setColor(color);
                    graphics.fillArc(20, 60 + row * 30, 6, 6, 0, 360);
                    graphics.drawString(texts[this.menuIndex][row], 70, 55 + row * 30, 17);
                } else {
                    graphics.setColor(color);
                    graphics.drawString(texts[this.menuIndex][row], 70, 55 + row * 30, 17);
                }
                ++row;
            }
        } else {
            graphics.drawImage(this.artFrames[27], frameCounter * 30, 5, 8 | 16);
        }
        graphics.drawImage(this.girlImages[menuIndex], 160, 320, 33);
        switch (menuIndex) {
            case 1:
                graphics.drawImage(this.girlImages[3], 151, 320, 33);
                break;
            case 2:
                graphics.drawImage(this.girlImages[4], 172, 317, 33);
                break;
            default:
                break;
        }
        drawButtons(3, 1, graphics);
    }

    private void drawHeaderBanner(Graphics graphics) {
        this.animTick = this.animTick > 7 ? 0 : this.animTick + 1;
        graphics.drawImage(this.animFrames[this.animTick / 3 + 1], 0, 157, 0);
        graphics.drawImage(this.animFrames[0], 240, 77, 24);
    }

    private void drawStageAnim(Graphics graphics) {
        if (this.board == null) {
            this.board = new int[][]{{147, 29}, {176, 20}, {149, 25}};
        }
        this.animTick = this.animTick > 7 ? 0 : this.animTick + 1;
        graphics.drawImage(this.animFrames[this.animTick / 3], 0, 21, 0);
        if (this.endFlag != 5 && this.openFlags[4] == 1) {
            this.bgOffset = this.animTick == 7 ? this.bgOffset + 1 : this.bgOffset;
            this.bgOffset = this.bgOffset > 3 ? 0 : this.bgOffset;
            int frame = this.bgOffset % 2 == 0 ? this.bgOffset : 1;
            graphics.drawImage(this.animFrames[3 + frame], this.board[frame][0], this.board[frame][1], 0);
        }
    }

    private void drawTitleAnim(Graphics graphics) {
        this.animTick = this.animTick > 8 ? 0 : this.animTick + 1;
        graphics.drawImage(this.animFrames[this.animTick / 5], 0, 31, 0);
    }

    private void loadAnimation(String prefix, int count) {
        this.animFrames = null;
        if (prefix == "game" && count == 2) {
            this.animFrames = new Image[2];
            this.animFrames[0] = this.loadImage("game88");
            this.animFrames[1] = this.loadImage("game89");
        } else {
            this.animFrames = this.loadImages(prefix, count);
        }
        this.animLoaded = true;
    }

    private void clearAnimFrames() {
        this.animLoaded = false;
        this.animFrames = null;
        if (this.board != null) {
            this.board = null;
        }
    }

    private int getTextColor(int index) {
        int color;
        if (index == -1) {
            color = 14703248;
        } else if (this.sceneLines[index].length() == 0) {
            color = 9008088;
        } else if (this.sceneLines[index].charAt(0) == ' ') {
            color = 9008088;
        } else if (this.sceneLines[index].charAt(0) == '\u201c') {
            color = 1839056;
        } else if (this.sceneLines[index].length() >= 3 && this.sceneLines[index].charAt(2) == '\uff1a') {
            color = 14703248;
        } else {
            color = 9008088;
        }
        return color;
    }

    private void buildDialogText() {
        String[] lines;
        switch (this.delay) {
            case 0: {
                String[] moneyHelp = {
                        "", "表示当前拥有的金钱，金钱可以参加小游戏或者也可以给自己心仪的女孩购买礼物；"};
                String[] affectionHelp = {
                        "", "表示和女孩的好感度，通过参加小游戏或者购买正确的礼物赠予女孩，都能博得女孩的欢心哦，好感度越高，女孩对你的依赖性就越强哦~"};
                lines = moneyHelp;
                this.extraWrappedLines = wrapTextGrid(affectionHelp, this.charWidth, this.fontHeight, 200, 140);
            }
            break;
            case 1:
                lines = new String[]{
                        "多参加各种游戏活动，是快速提升和女孩的好感度的捷径。"
                };
                break;

            case 2: {
                String[] places = {"游泳池", "树林", "瞭望台", "海滩"};
                // openedLocation must be 2..5, mapping to places 0..3.
                String place = places[this.openedLocation - 2];
                lines = new String[]{
                        place + "已经开放，不妨去看看哦~"};
                break;
            }
            default:
                lines = null;
                break;
        }
        this.choiceTexts = wrapTextGrid(lines, this.charWidth, this.fontHeight, 200, 140);
        this.goalHits = this.choiceTexts.length;
        if (this.extraWrappedLines != null) {
            this.charIndex = this.goalHits;
            this.goalHits += this.extraWrappedLines.length;
        }
        this.menuIndex = 0;
        this.frameCounter = 0;
    }

    private void unlockNextOption() {
        for (int index = 2; index < 6; ++index) {
            // There is no break, so every eligible option from 2 to 5 is opened in one call.
            // openedLocation ends on the last one opened.
            if (this.openFlags[index] == 0 && !this.staysClosed(index)) {
                this.openFlags[index] = 1;
                this.openedLocation = index;
                this.awaitingChoice = true;
                this.delay = 2;
            }
        }
    }

    private int getOptionX(int index) {
        int option;

        switch (this.animFrame) {
            case 0:
                option = new int[]{2, 4}[index];
                break;
            case 1:
                option = new int[]{6, 8}[index];
                break;
            case 2:
                option = new int[]{1, 3}[index];
                break;
            case 3:
                option = new int[]{7, 9}[index];
                break;
            default:
                option = 0;
                break;
        }
        return option;
    }

    private void drawScrollingTitle(Graphics graphics) {
        int scroll;
        int maxScroll = (this.backgroundImage.getHeight() - 320) / 2;
        if (this.frameCounter > maxScroll) {
            scroll = (this.backgroundImage.getHeight() - 320) / 2;
        } else {
            scroll = this.frameCounter;
        }
        graphics.drawImage(this.backgroundImage, 0, -scroll * 2, 0);
        if (this.frameCounter == (this.backgroundImage.getHeight() - 320) / 2 + 10) {
            this.drawFancyBanner(0, 232, 88, graphics);
            this.drawTypewriterText(graphics);
        }
    }

    private void drawLockMarkers(Graphics graphics) {
        int[][] positions = {{158, 157}, {177, 110}, {188, 61}, {61, 96}};
        for (int index = 2; index < this.openFlags.length; ++index) {
            if (this.openFlags[index] == 0) {
                graphics.drawImage(this.cachedBackground, positions[index - 2][0], positions[index - 2][1], 0);
            }
        }
    }

    private void drawFrame(Graphics graphics, int left, int top, int right, int bottom) {
        graphics.setColor(46335);
        graphics.fillRect(left + 6, top + 6, right - left - 12, bottom - top - 12);
        graphics.drawImage(this.uiImages[9], left, top, 0);
        this.directGraphics.drawImage(this.uiImages[9], right, top, 24, 8192);
        this.directGraphics.drawImage(this.uiImages[9], left, bottom, 36, 16384);
        this.directGraphics.drawImage(this.uiImages[9], right, bottom, 40, 180);
        graphics.setColor(22910);
        graphics.drawLine(left + 16, top, right - 16, top);
        graphics.drawLine(left + 16, bottom - 1, right - 16, bottom - 1);
        graphics.drawLine(left, top + 16, left, bottom - 16);
        graphics.drawLine(right - 1, top + 16, right - 1, bottom - 16);
        graphics.setColor(31662);
        graphics.drawLine(left + 16, top + 1, right - 16, top + 1);
        graphics.drawLine(left + 16, bottom - 2, right - 16, bottom - 2);
        graphics.drawLine(left + 1, top + 16, left + 1, bottom - 16);
        graphics.drawLine(right - 2, top + 16, right - 2, bottom - 16);
        graphics.setColor(13303295);
        graphics.drawLine(left + 16, top + 2, right - 16, top + 2);
        graphics.drawLine(left + 16, bottom - 3, right - 16, bottom - 3);
        graphics.drawLine(left + 2, top + 16, left + 2, bottom - 16);
        graphics.drawLine(right - 3, top + 16, right - 3, bottom - 16);
        graphics.setColor(60159);
        graphics.drawLine(left + 16, top + 3, right - 16, top + 3);
        graphics.drawLine(left + 16, bottom - 4, right - 16, bottom - 4);
        graphics.drawLine(left + 3, top + 16, left + 3, bottom - 16);
        graphics.drawLine(right - 4, top + 16, right - 4, bottom - 16);
        graphics.setColor(38355);
        graphics.drawLine(left + 16, top + 4, right - 16, top + 4);
        graphics.drawLine(left + 16, bottom - 5, right - 16, bottom - 5);
        graphics.drawLine(left + 4, top + 16, left + 4, bottom - 16);
        graphics.drawLine(right - 5, top + 16, right - 5, bottom - 16);
        graphics.setColor(238308);
        graphics.fillRect(left + 16, top + 5, right - left - 22, 2);
        graphics.fillRect(left + 16, bottom - 7, right - left - 22, 2);
        graphics.fillRect(left + 5, top + 16, 2, bottom - top - 22);
        graphics.fillRect(right - 7, top + 16, 2, bottom - top - 22);
    }

    private void drawConfirmDialog(Graphics graphics, String[] lines, int left, int top, int right, int bottom) {
        int[] buttonOffsets = {-this.charWidth * 2, this.charWidth * 2};
        this.drawFrame(graphics, left, top, right, bottom);
        graphics.setColor(0);
        if (this.currentScreen != 13) {
            int line = 0;
            while (line < lines.length) {
                graphics.drawString(lines[line], 120, top + this.fontHeight * line + this.fontHeight, 17);
                ++line;
            }
        } else if (lines.length == 3) {
            graphics.drawString(lines[0], 30 + this.charWidth, top + this.fontHeight, 20);
            graphics.drawString(lines[1], 210 - this.charWidth, top + this.fontHeight * 2, 24);
            graphics.drawString(lines[2], 120, top + this.fontHeight * 3, 17);
        } else {
            graphics.drawString(lines[0], 30 + this.charWidth, top + this.fontHeight, 20);
            graphics.drawString(lines[1], 210 - this.charWidth, top + this.fontHeight * 2, 24);
        }
        graphics.drawImage(this.uiImages[10], 120 + buttonOffsets[this.buttonIndex], bottom - this.fontHeight * 2 + 8, 3);
        this.drawOutlinedText("是", 120 + buttonOffsets[0], bottom - this.fontHeight * 2, graphics);
        this.drawOutlinedText("否", 120 + buttonOffsets[1], bottom - this.fontHeight * 2, graphics);
    }

    private void drawCountdown(Graphics graphics) {
        graphics.drawImage(this.countdownImages[(29 - this.frameCounter) / 10], 120, 150, 3);
    }

    private void updateSaveHint() {
        int recordId = this.chapter * 6 + 1;
        byte[] record;
        if (this.saveArchive.getRecordCount() != 0) {
            record = this.saveArchive.readRecord(recordId);
        } else {
            record = new byte[1];
            record[0] = -1;
        }
        if (this.saveChosen) {
            if (this.chapter == record[0]) {
                this.dialogText = "已有存档,是否替换";
            } else {
                this.dialogText = "是否存档";
            }
        } else {
            this.dialogText = "是否载入存档";
        }
    }

    private Image createImage(String path) {
        Image image = null;
        try {
            byte[] data = this.loadResourceBytes(path);
            image = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            System.out.println("creatImage err!");
        }
        return image;
    }

    // Reads a resource whose first four bytes hold the little-endian payload length;
    // the payload has neighbouring bytes swapped at every block boundary.
    private byte[] loadResourceBytes(String path) {
        byte[] result = null;
        try {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/Image/" + path));
            byte[] header = new byte[4];
            int index = 0;
            while (index < 4) {
                header[index] = stream.readByte();
                ++index;
            }
            int size = (header[3] & 255) << 24 | (header[2] & 255) << 16 | (header[1] & 255) << 8 | header[0] & 255;
            byte[] data = new byte[size];
            stream.readFully(data);
            result = data;
            if (size < 100) {
                int block = 1;
                while (block < size / 10) {
                    byte swapped = result[block * 10];
                    result[block * 10] = result[block * 10 - 1];
                    result[block * 10 - 1] = swapped;
                    ++block;
                }
            } else {
                int block = 1;
                while (block < size / 100) {
                    byte swapped = result[block * 100];
                    result[block * 100] = result[block * 100 - 1];
                    result[block * 100 - 1] = swapped;
                    ++block;
                }
            }
            stream.close();
        } catch (Exception e) {
            // On any failure the method returns null. createImage then fails inside its own try and
            // also returns null.
            System.out.println("getStream err!");
        }
        return result;
    }

}
