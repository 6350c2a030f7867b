import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BeachCanvas extends FullCanvas implements Runnable {

	DirectGraphics directGraphics;
	final int canvasWidth;
	final int canvasHeight;
	final int toolbarHeight;
	final int bottomBarHeight;
	final int boxWidth;
	final int gridOffsetY;
	final int fontHeight;
	private int previousScreen;
	private int frameCounter;
	private int goalHits;
	private int blinkCounter;
	private int animFrame;
	private int itemCount;
	private int affection;
	private int touchMode;
	private int money;
	private int pendingScreen;
	private int dialogLine;
	private int bonusPoints;
	private int hitCount;
	private int action;
	private int animStep;
	private int facingAngle;
	private int exitCounter;
	private int pageSelect;
	private int cycleLength;
	private int col;
	private int cursorY;
	private int scrollOffset;
	private int bobSpeed;
	private int animStep2;
	private int activeIndex;
	private int actionPoints;
	private int arrowX;
	private int cooldown;
	private int cellSize2;
	private int bonusCount;
	private int musicHandle;
	private int extraHits;
	private int heroY;
	private boolean dialogOpen;
	private boolean autoMode;
	private boolean paused;
	private boolean alive;
	private boolean inDialog;
	private boolean lastFight;
	private String[][] choiceTexts;
	private int[][] bubbles;
	private int[][] cellFlags;
	private int[][] extraGrid;
	private byte[][] flags;
	private byte[][] byteTable;
	private byte[][] animData;
	private byte caseIndex;
	int counter;
	int displayScore;
	private byte[] inventory;
	private Image[] dynamicImages;
	private Image[] uiImages;
	private Image[] allImages;
	private Image bgImage;
	private Image backgroundImage;

	/**
	 * The image is drawn first so that the black bands above 37 and from 235 down crop it.
	 */
	private void drawBackground2(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.drawImage(backgroundImage, 0, 25, 0);
		graphics.fillRect(0, 0, 240, 37);
		graphics.fillRect(0, 235, 240, 85);
		graphics.drawImage(bgImage, 46, 235, Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Checks run in this order. The negative index is rejected before getPrice, which would throw
	 * on it. Every refusal shows a line and queues screen 7.
	 */
	private boolean checkPurchase(int itemIndex) {
		if (itemIndex < 0) {
			showLine("游戏未开启。", -1);
			pendingScreen = 7;
			return false;
		}
		if (money < getPrice(itemIndex)) {
			showLine("您的钱不够。", -1);
			pendingScreen = 7;
			return false;
		}
		// Item 1 also needs a positive count in one of inventory slots 10 to 13.
		if (itemIndex == 1 && !hasProtection()) {
			showLine("您没有携带防晒霜。", -1);
			pendingScreen = 7;
			return false;
		}
		return true;
	}

	/**
	 * Valid indexes are 0 to 7. Any other value throws ArrayIndexOutOfBoundsException.
	 */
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

	/**
	 * caseIndex picks the mode to set up. heroY is read from flags only outside auto mode, and the
	 * entry price is charged only then.
	 */
	private void setupScreen() {
		if (!autoMode) heroY = flags[caseIndex][4];
		switch (caseIndex) {
			case 0:
				animData = null;
				bubbles = null;
				bubbles = new int[3][2];
				// Bubbles start just off the right edge at x 240, each next one 90 to 119 px
				// further right, at y 22, 24 or 26.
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
				// Example: heroY 2 needs 15 hits.
				goalHits = (heroY + 1) * 5;
				if (!autoMode) spendMoney(getPrice(caseIndex));
				break;
			case 1:
				if (!autoMode) {
					// The first pass sizes animData. The second fills it with item id and quantity
					// pairs from inventory slots 10 upward, reusing itemCount as the write index.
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
				// Indexed by heroY, so heroY must be 0 to 9 here.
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
				initGrids();
				bubbles = null;
				bubbles = new int[3][2];
				for (int idx = 0; idx < 3; idx++) {
					bubbles[idx][0] = randomInt(9) + 1;
				}
				// Items start at 240 and each follows the previous one by 86 to 205.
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
				// heroY 0 to 4 gives a 5x5 grid with 7 marks, and 5 to 9 a 7x7 grid with 11.
				// Example: heroY 3 gives goalHits 17.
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
				// The inner bound uses bubbles.length because the grid is square.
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
				// Grid size switches at heroY 4 but the counts switch at heroY 5. So heroY 4 gets
				// a 7x7 grid with 6 marks and activeIndex 16.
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
				// Here paused only flags the first pick. The loop leaves it false, and the loop
				// needs at least bonusPoints cells that are neither 41 in bubbles nor already
				// picked.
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
				cellSize2 = 24;
				// Integer division: heroY 5 gives 6.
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
					// Example: heroY 2 gives goalHits 4, exitCounter 5, pageSelect 4 and
					// cycleLength 12.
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
		// Money and affection are snapshotted for display only outside auto mode.
		if (!autoMode) {
			counter = money;
			displayScore = affection;
		}
	}

	/**
	 * Grid of 5 rows and 4 columns with bonusPoints cells set to 1. The cap of 20 equals the cell
	 * count, so the placement loop always ends. Example: level 2 gives 9 marks and activeIndex 14,
	 * and level 8 or more fills every cell.
	 */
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

	/**
	 * Columns 0, 4, 8 and 12 each get one 5 in a random row. Columns divisible by 3 get random
	 * values 0 to 4 until 3 cells are filled. In columns 0 and 12 the 5 counts toward that limit.
	 */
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
		// dialogLine 2 is live play. dialogLine 4 keeps the previous frame instead of clearing.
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
				// Example: col 2, row 1 gives a slot at 135, 177.
				int slotX = col * 50 + 10 + (cursorY == 1 ? 25 : 0);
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
				// 8192 is DirectGraphics.FLIP_HORIZONTAL, so the sprite faces the side the aim is
				// on. 33 anchors by horizontal centre and bottom.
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
		drawBackground(graphics);
		drawOutlinedText(bonusPoints + "", 216, 13 - fontHeight / 2, graphics);
		drawOutlinedText("0:" + activeIndex, 24, 13 - fontHeight / 2, graphics);
		if (dialogLine != 2) {
			drawFancyBanner(0, 232, 88, graphics);
		}
		drawPendingScreen(graphics);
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

	/**
	 * Every 10 frames of play one tick comes off activeIndex. When it runs out, clearing every
	 * mark finishes the level, otherwise the game moves on (or stops in auto mode). A result is
	 * shown either way.
	 */
	private void updateGame() {
		if (dialogLine == 2) {
			frameCounter++;
			if (frameCounter % 10 == 0) {
				activeIndex--;
				if (activeIndex < 0) {
					activeIndex = 0;
					if (bonusPoints == 0) {
						finishLevel();
					} else if (!autoMode) {
						goNextStage();
					} else {
						alive = false;
					}
					showResult(3, true);
				}
			}
			if (animStep != 0) {
				animStep--;
			} else {
				col = 0;
				cursorY = 0;
			}
			// The aim bounces between x 10 and 230 and moves only while no shot is animating.
			if (facingAngle < 10 && bobSpeed < 0 || facingAngle > 230 && bobSpeed > 0) {
				bobSpeed = -bobSpeed;
			}
			if (animStep == 0) {
				facingAngle += bobSpeed;
			}
		}
	}

	private void handleKey(int keyCode) {
		// Fire (-5 or the 5 key) is accepted only when no shot is animating. The animStep of 10 is
		// then counted down in updateGame.
		if ((keyCode == -5 || keyCode == 53) && animStep == 0) {
			paused = false;
			col = 0;
			cursorY = 0;
			animStep = 10;
			if (facingAngle > 10 && facingAngle < 230) {
				int rowIdx = 0;
				// Rows are scanned from the top, and only the first cell holding 1 is hit and
				// turned into 2.
				while (rowIdx < bubbles.length) {
					// Odd rows are shifted 25 px right of even rows and cells are 50 px wide.
					// Example: facingAngle 130 maps to column 2 in row 0 and column 1 in row 1.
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
				// On a miss, row 0 under the aim is marked 2 unless it already shows 4.
				if (!paused && (facingAngle - 25) / 50 < 4 && bubbles[0][(facingAngle - 25) / 50] != 4) {
					bubbles[0][(facingAngle - 25) / 50] = 2;
				}
			}
		}
		if (keyCode == -6) {
			pushState();
		}
	}

	/**
	 * This method also advances the round: frameCounter, animStep and the scoring below change on
	 * every paint, so the round's pace follows the repaint rate.
	 */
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
			// A hit is scored only on frame cycleLength - 3, and only if the player's chosen side
			// equals facingAngle. Action -1 then marks the scored hit until the cycle ends.
			if (frameCounter == cycleLength - 3 && action == facingAngle) {
				action = -1;
				hitCount++;
				if (hitCount < 0) {
					hitCount = 0;
				}
				paused = true;
			}
			// Side 0 is centred at x 120, side 1 on the left at 68 and side 2 on the right at 174.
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
			// One cycle ends here. After 10 cycles the round is judged against goalHits, so the
			// counter shows 10 - bonusPoints cycles left.
			if (frameCounter == cycleLength) {
				bonusPoints++;
				frameCounter = 0;
				facingAngle = randomInt(3);
				if (action == -1) {
					action = 0;
				}
				if (bonusPoints == 10) {
					if (hitCount >= goalHits) {
						finishLevel();
					} else if (!autoMode) {
						goNextStage();
					} else {
						alive = false;
					}
					showResult(3, true);
				}
			}
		} else {
			graphics.drawImage(allImages[1], 116, 170, 33);
			graphics.drawImage(allImages[5], 86, 142, 0);
			switch (dialogLine) {
				case 0:
				case 1:
					// animStep cycles 0 to 4 and the drops are drawn on steps 0 to 3. The start y
					// comes from column 0 of cellFlags rows 0 to 4.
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
		drawBackground(graphics);
		drawOutlinedText("0:" + (10 - bonusPoints), 24, 13 - fontHeight / 2, graphics);
		drawOutlinedText(hitCount + "/" + goalHits, 216, 13 - fontHeight / 2, graphics);
		drawFancyBanner(0, 232, 88, graphics);
		drawPendingScreen(graphics);
	}

	/**
	 * A new side is accepted only while no action is pending. It then shows for 4 frames.
	 */
	private void setAction(int act) {
		if (action == 0) {
			action = act;
			animStep = 4;
			paused = false;
		}
	}

	/**
	 * Left (-3 or 4) picks side 1, right (-4 or 6) picks side 2, and -6 leaves via pushState.
	 */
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

	/**
	 * The extra sprite shows on a single frame, 27 - 4 * goalHits. Example: goalHits 4 gives frame
	 * 11.
	 */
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
		// The icon bobs 5 px on odd animFrame values.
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
}
