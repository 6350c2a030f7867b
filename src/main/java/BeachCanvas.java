import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * One canvas drives every screen: currentScreen selects what paint draws, what run updates each
 * tick and how keyPressed reacts, so a screen id must stay in step across all three switches.
 */
public class BeachCanvas extends FullCanvas implements Runnable {
	static BeachMIDlet midlet;
	Thread thread;
	DirectGraphics directGraphics;
	Random random;
	SaveStore beachGameSaving;
	Player player;

	final int frameDelay = 100;
	/**
	 * The screen ids below match the literal case labels in paint, run and keyPressed; renumbering
	 * one means changing those labels too.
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
	 * Width of one full-width CJK character in the small plain system font, the same font paint
	 * sets on every frame.
	 */
	final int charWidth = Font.getFont(0, 0, 8).charWidth('国');
	final int fontHeight = Font.getFont(0, 0, 8).getHeight();
	/**
	 * Worked example: with a 12-pixel character, (240 / 12 - 1) * 2 = 38.
	 */
	final int charsPerLine = (240 / charWidth - 1) * 2;

	/**
	 * Navigation and soft keys come as negative codes; the digit keys are handled by their
	 * character codes: 50 '2' up, 52 '4' left, 53 '5' fire, 54 '6' right, 56 '8' down.
	 */
	static final int keyUp = -1;
	static final int keyDown = -2;
	static final int keyLeft = -3;
	static final int KEY_RIGHT = -4;
	static final int keyFire = -5;
	static final int keySoftLeft = -6;
	static final int keySoftRight = -7;

	private int pendingScreen;
	private int musicIndex;
	private int currentScreen;
	private int frameCounter;
	private int menuIndex;
	private int menuStart;
	private int buttonIndex;
	private int currentScene;
	private int loadStep;
	private int animFrame2;
	private int blinkCounter;
	private int animFrame;
	private int itemCount;
	private int actionTimer;
	private int choiceIndex;
	private int choiceStep;
	private int dayNumber;
	private int displayScore;
	private int jDebounce;
	private int actionsToday;
	private int money;
	private int chapter;
	private int episode;
	private int endFlag;
	private int flashTimer;
	private int bubbleCount;
	private int flagIdx;
	private int bubbleIdx;
	private int randVal;
	private int animStep2;
	private int bubbleTimer;
	private int animation;
	private int animDirection;
	private int second;
	private int cursorY;
	private int affection;
	private int extraHits;
	private int animStep;
	private int activeIndex;
	private int affectionBaseline;
	private int arrowX;
	private int dialogCount;
	private int comboTimer;
	private int failureReason;
	private int keyIdle = 0;
	private int animTimer;
	private int hitGrade;
	private int comboCount;
	private int previousMenuType;
	private int bgOffset;
	private int chapterNo;
	private int levelNo;
	private int coinReward;
	private int pendingScene;
	private int delay;
	private int choiceIndex2;
	private int heroY;
	private int charIndex;
	private int blinkTimer;
	private int goalHits;
	private int chapter1Clear;
	private int dialogLine;
	private int frameTick;
	private boolean gameOver = false;
	private boolean eventMode = false;
	private boolean dialogOpen = false;
	private boolean autoMode = false;
	private boolean jumping = false;
	private boolean paused = false;
	private boolean alive = false;
	private boolean inDialog = false;
	private boolean actionInProgress = false;
	private boolean choiceMade = false;
	private boolean messagePending = false;
	private boolean animLoaded = false;
	private boolean awaitingChoice = false;
	private boolean saveChosen = false;
	private boolean confirmMode = false;
	private String message;
	private String[] dialogLines;
	private String[][] choiceTexts;
	private String[][] extraWrappedLines;
	private String[] contactLines;
	private String playerName = "？？";
	private String dialogText;
	private int[] indexMap;
	private int flashColor = 0;
	private int[][] board;
	private int[][] cellFlags;
	private int[][] animFrameCounts;
	private byte[][] animData;
	private byte[][] cellLayout = {
			{0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0},
			{0,0,0,0,0,0,0}
		};
	private byte[][] stageFlags;
	private byte caseIndex;
	int scrollX;
	int scrollY;
	private byte[] saveData;
	private byte[] unlockBytes = new byte[8];
	private byte[] eventDone;
	private byte[] clearedStages;
	private byte[] openFlags;
	private byte[] inventory;
	private byte[] cellValues;
	boolean soundOn;
	private Image[] cutsceneFrames;
	private Image[] backImages;
	private Image[] sceneImages;
	private Image[] artFrames;
	private Image[] uiImages;
	private Image[] backgroundImages;
	private Image[] buttonImages;
	private Image[] itemImages;
	private Image[] bubbleSprites;
	private Image[] gameImages;
	private Image[] allImages;
	private Image[] gamesImages;
	private Image[] animFrames;
	private Image[] countdownImages;
	private Image titleImage;
	private Image logoImage;
	private Image backgroundImage;
	private Image frameImage;
	int exitX;
	int exitY;
	int exitFrame;
	Image exitImage;

	public BeachCanvas(BeachMIDlet m) {
		// Runs before random and midlet are assigned, so random is still null while initData runs.
		initData();
		random = new Random();
		midlet = m;

		//新建存储空间
		beachGameSaving = new SaveStore("beach");
		SaveStore progressStore = new SaveStore("beach2");

		//读取
		if (progressStore.getRecordCount() != 0) {
			unlockBytes = progressStore.getRecord(1);//解锁内容
			loadProgress(progressStore);
		} else {
			progressStore.addRecord(unlockBytes);//解锁内容
			progressStore.addRecord(unlockBytes);//解锁内容
			saveProgress(progressStore);
		}
		progressStore = null;
	}

	protected void paint(Graphics g) {
		// The DirectGraphics wrapper is taken from the first Graphics seen and then reused.
		if (directGraphics == null) {
			directGraphics = DirectUtils.getDirectGraphics(g);
		}

		g.setFont(Font.getFont(0, 0, 8));

		switch (currentScreen) {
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
			drawCharacterScene(g);
			break;

		case 6:
			drawStoryPage(g);
			break;

		case 7:
			drawTextPage(g);
			break;

		case 9:
			drawModeSelect(g);
			break;

		case 10:
			drawProfileScreen(g);
			break;

		case 11:
			drawMainScene(g);
			break;

		case 12:
			paintBackground(g);
			break;

		case 13:
			drawMainMenu(g);
			break;

		case 14:
			paintShop(g);
			break;

		case 15:
			paintIntro(g);
			break;

		case 16:
			drawStageSelect(g);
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
			drawAboutScreen(g);
			break;
		default:
			break;
		}

		// Case 0 narrows the clip, so it is reset to the full 240x320 screen before paint returns.
		g.setClip(0, 0, 240, 320);
	}

	public void run() {
		try {
			while (true) {
				long timeA0 = System.currentTimeMillis();
				// The screen is read once, so a key press changing currentScreen during this tick
				// does not split the update across two screens.
				int screen = currentScreen;

				switch (screen) {
				case 0:
					frameCounter++;

					// At about 100 ms a tick, the logo lasts about 2 s, the splash about 1 s and
					// the slides about 3 s.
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
						// Released only after leaving screen 2, since screens 0 to 2 draw from
						// these frames.
						cutsceneFrames = null;
					}

					break;

				case 4:
					loadScene(loadStep);
					break;

				case 5:
					// Title idle loop: the counter cycles 44, 45, 46 and back to 44; after a menu
					// move sets it to 47 it runs up to 51, which is sent back to 44.
					if (frameCounter == 46) {
						frameCounter = 44;
					} else if (frameCounter > 50) {
						frameCounter = 44;
					} else
						frameCounter++;

					break;

				case 10:

					// Raised once until the key handler clears messagePending: when 10 actions are
					// used today, or when money is below 25 and endFlag is not 5.
					if (actionsToday != 10 && (money >= 25 || endFlag == 5) ||
						messagePending)
						break;

					messagePending = true;

					if (actionsToday == 10) {
						message = "今天很累了，该休息了。";
					} else if (money < 25) {
						message = "钱包空了，回去睡觉吧。";
					}

					episode = 1;
					break;

				case 18:
					if (frameCounter < (backgroundImage.getHeight() - 320) / 2 + 10) {
						frameCounter++;
					}

					break;

				case 60:
					updateAnimation2();
					break;

				case 61:
					updateStoryPage();
					break;

				case 62:
					updateAudioScreen();
					break;

				case 63:
					updateTimer();
					break;

				case 64:
					tickRoundTimer();
					break;

				case 65:
					updateGame2();
					break;

				case 67:
					updateGame();
					break;

				default:
					break;
				}

				long timeA1 = System.currentTimeMillis();

				/*---游戏图层刷新率---*/
				if (timeA1 - timeA0 < 100L) {
					Thread.sleep(100L - timeA1 + timeA0);
				}

				repaint();
				// Blocks until paint finishes, so drawing never overlaps the next update.
				serviceRepaints();
			}
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	private int randomInt(int i) {
		// Clearing the sign bit keeps the result in 0 to i - 1; i must be positive, and zero
		// throws ArithmeticException.
		return (random.nextInt() & 0x7fffffff) % i;
	}

	public synchronized void keyPressed(int key) {
		switch (currentScreen) {

		case 3:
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
			// Any key during the title intro jumps straight to the idle loop; at exactly 43 a key
			// does nothing, since confirming needs 44 or more.
			if (frameCounter < 43) {
				frameCounter = 44;
				return;
			}
			switch (key) {
			case keySoftLeft:
			case keyFire:
			case 53:
				if (frameCounter >= 44) {
					switch (menuIndex) {
					case 0:
						setPhase(9);
						break;
					case 1:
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
							playSoundLoop(musicIndex, -1);
						} else {
							stopPlayer();
						}
						break;
					case 5:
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
				if (comboCount == 5) {
					setState(comboCount, previousMenuType);
				} else {
					currentScreen = 12;
					if (!autoMode) {
						currentScene = 4;
					} else {
						currentScene = 5;
					}
					menuIndex = 0;
				}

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
				if (!inDialog) {
					setPhase(5);
				} else {
					inDialog = false;
				}
				break;
			case keySoftLeft:
			case keyFire:
			case 53:
				// The first press opens the dialog with a 5-tick timer, a press while it still
				// runs only zeroes it, and only a press after that acts on the choice.
				if (inDialog == true && actionTimer == 0) {
					if (animFrame == 0) {
						//有存档则读取
						if (beachGameSaving.getRecordCount() != 0) {
							initGame();
							loadGame();
							if (gameOver) {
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
					chapter = menuIndex;
					inDialog = true; //对话开启
					actionTimer = 5;
				}
				break;
			case keyLeft:
			case 52:
			case KEY_RIGHT:
			case 54:
				if (!inDialog && blinkCounter == 0) {//如果不在对话框上
					//画面切换动画计数器清零
					frameCounter = 0;
					if (key == keyLeft || key == 52) { //如果按左则返回上一个
						// The three entries wrap around. The row given the -160 or 400 start value
						// is one entry away from the new index, at (menuIndex + 2) % 3 going left
						// and (menuIndex + 1) % 3 going right.
						menuIndex = menuIndex == 0 ? 2 : menuIndex - 1;
						if (menuIndex == 0) {
							cellFlags[2][0] = -160;
						} else if (menuIndex == 1) {
							cellFlags[0][0] = -160;
						} else if (menuIndex == 2) {
							cellFlags[1][0] = -160;
						}
						arrowX = 28;
					} else if (key == KEY_RIGHT || key == 54) { //如果按右则返回下一个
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
					// Further left and right moves are ignored while blinkCounter is nonzero.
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
			if (awaitingChoice == true) {
				switch (key) {
				case keySoftRight:
					choiceTexts = null;
					extraWrappedLines = null;
					awaitingChoice = false;
					frameCounter = -80;
					currentScene = 6;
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

			if (messagePending == true) {
				messagePending = false;

				// With neither limit reached the player goes back to the map; otherwise the day
				// ends and the action count restarts at 0.
				if (actionsToday != 10 && money >= 25) {
					enterMap(0);
				} else {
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

					actionsToday = 0;
				}
			} else {
				switch (key) {
				case keySoftRight:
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

				case KEY_RIGHT:
				case 54:
					if (!confirmMode) {
						if (!inDialog) {
							moveRightInMenu();
						} else {
							moveSubIndex(key);
						}
						frameCounter = -80;
					} else {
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
			case KEY_RIGHT:
			case 54:
				// Keeps choiceIndex between 0 and choiceStep.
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
				if (!autoMode) {
					if (menuIndex == 0) {
						// comboCount and previousMenuType hold the screen and scene to return to.
						currentScreen = comboCount;
						currentScene = previousMenuType;
						menuIndex = menuStart;

						if (animLoaded) {
							clearAnimFrames();
						}

						if (currentScreen == 10) {
							loadAnimFrames("animation0", 6);
						}
					} else if (menuIndex == 1) {
						soundOn = !soundOn;

						if (soundOn) {
							playSoundLoop(musicIndex, -1);
						} else {
							stopPlayer();
						}
					} else if (menuIndex == 2) {
						setPhase(6);
					} else if (menuIndex == 3) {
						setPhase(5);
					}
				} else {
					// This pause menu has five entries, one more than the menu above, so the same
					// index means a different action.
					if (menuIndex == 0) {
						currentScreen = comboCount;
						currentScene = previousMenuType;
						if (animLoaded) {
							clearAnimFrames();
						}
					} else if (menuIndex == 1) {
						setupScreen();
						currentScreen = comboCount;
						currentScene = previousMenuType;

						if (animLoaded) {
							clearAnimFrames();
						}
					} else if (menuIndex == 2) {
						soundOn = !soundOn;

						if (soundOn) {
							playSoundLoop(musicIndex, -1);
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
					// updateAnimation runs only on button 0.
					buttonIndex = 1;
				} else {
					if (buttonIndex == 0) {
						updateAnimation();
					}
					confirmMode = false;
				}
				break;

			case KEY_RIGHT:
			case keyLeft:
			case 52:
			case 54:
				buttonIndex = (buttonIndex == 0) ? 1 : 0;
				break;

			case keyDown:
			case 56:
				if (!confirmMode) {
					// A 4-row window starting at cursorY follows the selection. With 10 items,
					// moving from 4 to 5 while cursorY is 1 makes cursorY 2. The upper clamp comes
					// first so that lists shorter than 4 end at 0.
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
				// Only cells holding 1 can be entered; the stage is passed 1-based.
				if (cellLayout[menuIndex][animFrame] == 1) {
					endFlag = 0;
					chapter = menuIndex;
					menuStart = menuIndex;
					eventMode = true;
					enterStage(menuIndex, animFrame + 1);

					setPhase(11);
				}
				break;

			case KEY_RIGHT:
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
				// Row 2 has 7 stages and the others 6, matching the 7 columns of cellLayout.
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
				currentScreen = pendingScreen;
				playSoundLoop(musicIndex, -1);
				break;
			}
			break;

		case 18:
			// The first key skips to the end of the scroll; once it has stopped, a key advances
			// the text.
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
				// menuIndex indexes unlockBytes, which has 8 entries, and is mapped to screens 60
				// to 67. Only an entry equal to 1 can be played.
				caseIndex = (byte) menuIndex; //获取当前菜单序号

				if (unlockBytes[caseIndex] == 1) {
					goalHits = 0;
					hitGrade = 0;
					autoMode = true;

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
						animStep = 4;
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
					// A failed load is ignored and the exit screen is still entered, so exitImage
					// may be null there.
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
				soundOn = false;
				// Music is stopped before the MIDlet tells the platform it is done.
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
}
