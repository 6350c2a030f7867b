import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BeachCanvas extends FullCanvas implements Runnable {

	DirectGraphics directGraphics;
	final int screenWidth;
	final int lineLimit;
	final int cellSize;

	final int columnCount;
	final int buttonGap;

	final int gridOffsetY;
	final int bottomBarHeight;

	final int fontHeight;
	final int charsPerLine;

	private int currentScene;

	private static final int STATE_SYSTEM = 11;

	// 循环计时器 (取余使用)
	private int frameCounter;
	private int menuIndex;
	private int menuStart;
	private int buttonIndex;
	private int goalHits;
	private int blinkCounter;
	private int animFrame;
	// 保存有该物品的数量
	private int itemCount;
	private int itemIndex;
	// 更新选择
	private int choiceIndex;
	// 更新天数
	private int dayNumber;
	private int affection;
	// 好感度初始值
	private int affectionBaseline;
	private int dialogCount;
	// 存储金钱
	private int money;
	// 攻略对象
	private int chapter;
	private int episode;
	private int endFlag;
	private int animStep;
	private int facingAngle;
	private int cursorY;
	private int scrollOffset;
	// 是否购买
	private int keyIdle;
	private int flashTimer;

	private int comboCount;
	private int failureReason;
	private int pendingScene;

	private int choiceIndex2;

	private boolean animLoaded;
	// 选择
	private boolean confirmMode;

	// 存储字符串
	private String message;
	// 名字
	private String playerName;
	private String dialogText;

	// 标记颜色
	private int flashColor;

	private int[][] bubbles;

	// 剧情标志位，存放故事进度
	private byte[][] flags;
	private byte[][] animData;

	int counter;
	// 玩家物品数量
	private byte[] inventory;
	private byte[] cellValues;
	// 已完成剧情事件标记
	private byte[] eventDone;
	private byte[] clearedStages;

	// 箭头图片数组
	private Image[] arrowImages;
	private Image[] artFrames;
	private Image[] uiImages;
	// 显示图片数组
	private Image[] itemImages;
	private Image[] animFrames;

	private Image bgImage;
	private Image backgroundImage;

	///////////// SHOP
	private void purchaseItem() {
		// Indexed by item id. This table must stay equal to the one in paintShop.
		int[] prices = { 50, 50, 50, 100, 150, 200, 200, 250, 300, 500, 800, 800, 800, 800 };
		if (money >= prices[animData[animFrame][0]]) {
			// keyIdle shows a message for a number of frames: positive for a purchase and negative
			// for a refusal. paintShop moves it one step toward 0 per frame.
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
		// The row is the chapter (0 to 2) and the column is the item id. Only items 0 to 9 have an
		// entry here.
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
		// delta -25 gives affection 0 and gain -10, while the message still quotes -25.
		int gain = affection - affectionBaseline;

		message = "好感度" + (deltas[chapter][i] >= 0 ? "增加" : "减少") + deltas[chapter][i];
		showReaction(gain);

		// When endFlag is 6, the gift is not used up and the state is not reset.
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

	/**
	 * Affection is clamped at 0 here, but increaseAffection has no upper bound.
	 */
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

	/**
	 * No check is made here. purchaseItem compares money with the price first.
	 */
	private void spendMoney(int i) {
		money -= i;
	}

	/**
	 * Each row of the result is {item id, count} for every item held. Counting first sizes the
	 * array exactly, and holding nothing gives a zero-length array. Any argument other than 0 or 1
	 * leaves animData unchanged.
	 */
	private void rebuildInventory(int i) { // 恢复当前拥有道具
		switch (i) {
		case 0:

			byte count = 0;
			// Only the first 14 cells are scanned, one for each item id.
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
			// The highlight is shown on 3 of every 5 frames. Its row is animFrame minus cursorY,
			// the position inside the visible window of four.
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
				// A failureReason of 0 means a purchase failed for lack of money. Any other value
				// is a refused gift.
				if (failureReason == 0) {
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
				// The rows drawn start at cursorY, and at most four are shown.
				int k = cursorY + i;
				graphics.drawImage(itemImages[animData[k][0]], 55, 40 + 50 * i,
						3);

				// In episode 2 the list is a shop and shows prices. Otherwise it shows the owned
				// count for gifting.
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
			if (cursorY != 10) {
				graphics.drawImage(arrowImages[3],
						120, 235 - (frameCounter % 2 == 0 ? 5 - 5
								: 5), 0);
			}

			if (cursorY != 0) {
				// 0x4000 is the DirectGraphics vertical flip, so the same arrow image points up.
				// Odd frames raise both arrows by 5 pixels to make them bob.
				directGraphics.drawImage(arrowImages[3],
						120,
						20 - (frameCounter % 2 == 0 ? 5 - 5 : 5), 33,
						0x4000);
			}
		}

		if (keyIdle != 0) {
			// A success stays on screen for 20 frames and a failure for 10.
			keyIdle = keyIdle > 0 ? keyIdle - 1 : keyIdle + 1;
		}

		graphics.drawImage(uiImages[1], 60, 305, 3);
		drawNumber(50, 304, money, graphics);

		graphics.drawImage(itemImages[14], 180, 308, 3);
		drawNumber(195, 304, affection, graphics);
	}

	private void paintIntro(Graphics graphics) {
		menuIndex++;
		// menuIndex counts the frames of the day change. Frames 15 to 24 paint the scene area
		// black, and the day itself advances at frame 24.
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
						// Frames 1 to 14 add 0x11 to the alpha byte each frame, so the black
						// overlay reaches 0xEE. Frames 26 to 38 add 0xEF000000, which wraps to a
						// 0x11 drop per frame: 0xEE minus 13 times 0x11 leaves 0x11 before the
						// reset.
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
				// Frame 39 ends the transition. flashColor must go back to 0 here so the next fade
				// starts from a clear overlay.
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
				// The new day pays 250 money and 25 affection. It also resets the daily dialog
				// count and the story flags for the new day.
				case 24:
					endFlag = 0;
					dialogCount = 0;
					this.addMoney(250);
					this.increaseAffection(25);
					dayNumber++;

					resetFlags(dayNumber);
					choiceIndex2 = 0;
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
		// This is checked first, so resting is refused while fewer than 5 dialogs have happened
		// and at least 25 money is left.
		if ((dialogCount < 5) && (money >= 25)) {
			// 这么早就休息,太浪费美好时光了啊~
			showLine("这么早就休息，太浪费美好时光了啊~", 0);
			pendingScene = this.getTextColor(-1);
			return true;

		}

		// Day 7 decides the ending, which needs affection over 1000. Chapter 2 uses stage 7
		// instead of stage 6.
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
			// clearedStages[0] makes the mid-route stage fire only once. Chapter 0 has no such
			// stage.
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

	/**
	 * In each episode, only the first branch that matches runs. clearedStages and eventDone are
	 * indexed by episode - 1, so episode must be at least 1.
	 */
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
					// Setting this to 1 stops the earlier day's stage from firing again after this
					// one.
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

	/**
	 * Returns null unless endFlag is 0 and the episode, chapter and frame match one of the cases.
	 */
	private String getOptionText() {
		String str = null;
		if (endFlag == 0) {
			switch (episode) {
				case 2:
					// The option sets start at animFrame 3 in chapter 1 and at 1 otherwise.
					// choiceIndex must be within the chosen row, and the second row has only two
					// entries.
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
}
