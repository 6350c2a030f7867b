import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BeachCanvas extends FullCanvas implements Runnable {

    DirectGraphics directGraphics;
    final int canvasWidth;
    final int frameCount;
    final int screenWidth;
    final int lineLimit;
    final int cellHeight;
    final int marginTop;
    final int buttonGap;


    final int gridOffsetY;
    final int charWidth;
    final int fontHeight;

    static final int KEY_RIGHT = -4;

    private int pendingScreen;

    private int frameCounter;

    private int menuIndex;
    private int goalHits;
    private int animFrame2;
    private int blinkCounter;
    private int animFrame;
    private int itemCount;
    private int actionTimer;
    private int affection; //好感度
    private int dialogCount;
    private int money;//金钱
    private int chapter;
    private int endFlag;
    private int dialogLine;
    private int bonusPoints;
    private int hitCount;
    private int action;
    private int animStep;
    private int facingAngle;
    private int col;
    private int animStep2;
    private int activeIndex;
    private int arrowX;
    private int cooldown;
    private int bonusCount;
    private int chapterNo;
    private int levelNo;
    private int coinReward;
    private int hitGrade;
    private int delay;
    private int heroY;
    private int charIndex;
    private int restCounter;

    private boolean dialogOpen;
    private boolean autoMode;
    private boolean paused;
    private boolean alive;
    private boolean inDialog;
    private boolean actionInProgress;
    private boolean awaitingChoice;

    private String[][] choiceTexts;
    private String[][] extraWrappedLines;

    private int[][] bubbles;
    private int[][] cellFlags;
    private int[][] board;
    /**
     * Indexed by caseIndex. Column 0 is cleared on a loss and column 1 rises on every win or loss.
     * Columns 0 to 2 rise on a win. Column 4 rises on a win and stops at 9.
     */
    private byte[][] flags;
    private byte[][] animData;

    private byte caseIndex;
    int counter;
    int displayScore;

    private Image[] statusImages;
    private Image[] uiImages;
    private Image[] itemImages;
    private Image[] gameImages;
    private Image[] allImages;
    private Image[] gamesImages;
    private Image backgroundImage;


    /**
     * caseIndex must be 0 to 7. Any other value gives null, and the hint page's hints.length then
     * fails.
     */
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

    private void drawOverlay(Graphics g) {
        if (inDialog) {
            switch (dialogLine) {
                case -1:
                    String[] hints = getHints(caseIndex);
                    frameCounter++;
                    if (frameCounter < 5) {
                        // Frames 1 to 4 slide the banner in from the left. The multiply comes
                        // before the divide, so frame 4 gives 4*176/5 = 140 and x = -36. Frames 5
                        // to 9 then raise it from y 140 to 100 while its third argument grows from
                        // 5 to 65.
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
                        // Parking the counter at 20 keeps later frames in this branch, so the page
                        // holds and never reaches 30. It also makes the key handler's frameCounter
                        // > 19 test pass once the page is shown.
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
                        // The two copies meet in the middle at frame 9 (9*240/18 = 120). After
                        // that the image is hidden when frameCounter % 5 is 3 or 4, which makes it
                        // blink.
                        g.drawImage(allImages[imgIndex], frameCounter * 240 / 18, 160, Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(allImages[imgIndex], 240 - frameCounter * 240 / 18, 160, Graphics.BOTTOM | Graphics.HCENTER);
                    } else if ((frameCounter % 5 != 3 && frameCounter % 5 != 4)) {
                        g.drawImage(allImages[imgIndex], 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                    if (frameCounter == 30) {
                        // In case 0 the countdown (state 5) comes before play; every other case
                        // starts play straight after the intro.
                        if (caseIndex == 0 && dialogLine == 1) {
                            changeState(5, true);
                        } else {
                            // State 1 goes to 2 with the overlay off. State 3 goes to 4 with it
                            // on. In auto mode the text of state 4 is skipped: a win goes straight
                            // to the menu, a loss leaves the screen.
                            changeState(dialogLine + 1, dialogLine != 1);
                            if (autoMode && dialogLine == 4) {
                                if (alive) {
                                    changeState(6, true);
                                } else {
                                    inDialog = false;
                                    loadAnimFrames("animation", 4);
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
                    // Set on every frame, so the up and down keys move the selection while the
                    // menu is shown. changeState clears it for the other states.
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
            g.drawImage(statusImages[0], 120, 315, Graphics.BOTTOM | Graphics.HCENTER);
            directGraphics.drawImage(statusImages[0], 120, 294, Graphics.BOTTOM | Graphics.HCENTER, DirectGraphics.ROTATE_180);
            //页码
            drawOutlinedText((menuIndex + 1) + "/" + goalHits, 120, 308 - fontHeight, g);
            drawButtons(-1, 1, g);
            frameCounter = 20;
        }
    }

    private void changeState(int state, boolean inDialog) {
        if (state == 3) {
            // counter must hold the money from before the round; after this it holds the change,
            // so 120 before and 150 now gives 30 and "获得30". displayScore must already hold the
            // affection change, which applyWin or applyLose works out.
            counter = money - counter;
            appendLine("您" + (counter >= 0 ? "获得" : "失去") + counter + "的金钱，" +
                    "好感度" + (displayScore >= 0 ? "增加" : "减少") + displayScore + "。", -1);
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

    private void handleKeyEvent(int keyCode) {
        switch (keyCode) {
            case -7:        // 右软按键
                if (dialogLine == 6) {
                    if (autoMode) {
                        inDialog = false;
                        loadAnimFrames("animation", 4);
                        setState(50, 8);
                    } else {
                        endFlag = 0;
                        inDialog = false;
                        setPhase(10);
                        // The first time the player leaves, awaitingChoice is also set and delay
                        // is set to 1. restCounter stops this from happening again.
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
                // Outside the menu the left soft key calls pushState instead of confirming. In the
                // menu it acts like 5 and select.
                if (keyCode == -6 && dialogLine != 6) {
                    pushState();
                    return;
                }
                switch (dialogLine) {
                    case -1:
                        // Keys are ignored until the hint page is fully shown (frameCounter set to
                        // 20 by drawOverlay).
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
                        // The first press after actionTimer is set only clears it and is consumed.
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
                                    loadAnimFrames("animation", 4);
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
                // Up and down act only in states 5 and 6 while itemCount is non-zero, and in
                // practice only the menu sets it.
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
            // Column 3 is a signed streak: positive counts wins in a row, negative counts losses.
            // A win after losses restarts it at 0, so -3 becomes 1.
            if (flags[caseIndex][3] < 0) {
                flags[caseIndex][3] = 0;
            }
            flags[caseIndex][3]++;
            runFollowUp(caseIndex);
            addAffectionFor(caseIndex);
            // displayScore must hold the affection from before the round. Taking it here, after
            // addAffectionFor, counts this win's bonus: 100 before plus 45 gives 45. Money is
            // added afterwards, and changeState(3) picks it up through counter.
            displayScore = affection - displayScore;
            addMoney(getBonus(caseIndex));
            // Column 4 is capped at 9 so the byte never passes that value.
            flags[caseIndex][4] = flags[caseIndex][4] < 9 ? (byte) (flags[caseIndex][4] + 1) : (byte) 9;
        } else {
            // Auto mode keeps no per-case record and pays nothing; it only raises heroY, up to 9.
            heroY = heroY < 9 ? heroY + 1 : 9;
        }
    }

    private void applyLose() {
        animData = null;
        alive = false;
        // A loss after wins restarts column 3 at 0 before counting down, so 3 becomes -1 and -2
        // becomes -3.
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
        // One entry per caseIndex 0 to 7; for example a win in case 2 adds 250.
        increaseAffection(new int[]{10, 45, 250, 20, 25, 45, 25, 20}[index]);
    }

    private void drawChapterArt(Graphics g) {
        // Everything below is drawn relative to (30, 60), and the final translate undoes it. No
        // branch may return early, or later drawing is shifted.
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
                // When action % 10 is 1 to 4 the second pose shows, so it takes 4 of every 10
                // frames.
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
                // Counting down from above 23, the images run 55, 56, 57, 58, then 59 for 20 to
                // 17, 58 for 16 to 13, 59 for 12 to 5, then 58, 57, 56 and back to 55 at 1.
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
        // action counts down once per drawn frame, so the frame tables above play from high values
        // to low.
        if (action > 0) {
            action--;
        }
        g.translate(-30, -60);
    }

    private void drawMapScreen(Graphics g) {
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
        drawBackground(g);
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
                // levelNo runs 0 to 19, giving -1 for 0 to 4, 0 for 5 to 9, 1 for 10 to 14, and 2
                // for 15 to 19, which is folded to 0. Doubled, this is a 2-pixel bob.
                coinReward = (levelNo / 5) % 4 - 1;
                coinReward = coinReward == 2 ? 0 : coinReward;
                g.drawImage(gamesImages[0], 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                if (blinkCounter > 0) {
                    blinkCounter--;
                    int[][] bonusTable = new int[][]{{16750080, 5}, {9830655, 10}, {0xFF0000, 20}};
                    // hitGrade must be 1 to 3, picking +5, +10 or +20. The text rises hitGrade*2
                    // pixels per step as blinkCounter counts down.
                    g.setColor(bonusTable[hitGrade - 1][0]);
                    g.drawString("+" + bonusTable[hitGrade - 1][1], 40, 265 - (5 - blinkCounter) * hitGrade * 2, 0);
                }
                if (paused) {
                    directGraphics.drawImage(gamesImages[13 + (chapterNo % 2)], 65, 320, Graphics.BOTTOM | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);
                    g.drawImage(gamesImages[13 + (chapterNo % 2)], 65, 320, Graphics.BOTTOM | Graphics.LEFT);
                    // paused must be set with chapterNo above zero. Each frame swaps image 13 and
                    // 14 by parity, and play resumes when it reaches 0.
                    if (--chapterNo == 0) {
                        paused = false;
                    }
                } else {
                    g.drawImage(gamesImages[11], 44, 272 - coinReward * 2, 0);
                    if (caseIndex == 1) {
                        g.drawImage(allImages[73 + animFrame], 50, 277 - coinReward * 2, 0);
                    }
                    g.drawImage(gamesImages[16], 40, 320 - coinReward * 2, Graphics.BOTTOM | Graphics.LEFT);
                }
                // At a col of 10 or more the bob is turned off.
                coinReward = col < 10 ? coinReward : 0;
                for (int j = 0; j < bubbles.length; j++) {
                    // The highlight shows when either the bubble's left edge or the point 43
                    // pixels to its right lies in the window x 44 to 87.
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
                    // The hit effect lasts 6 frames and swaps images each frame, then itemCount is
                    // cleared so it stops.
                    if (animStep > 5) {
                        animStep = 0;
                        itemCount = 0;
                    }
                }
            }
        }
        if (dialogLine == 2) {
            // Shows how many bubbles are still to pass; the round ends when this reaches 0.
            drawOutlinedText("0:" + bonusPoints, 24, 13 - fontHeight / 2, g);
        }
        drawOutlinedText(hitCount + "/" + goalHits, 210, 13 - fontHeight / 2, g);
        drawOverlay(g);
    }

    private void checkEventsRoute1() {
        if (dialogLine == 2 && activeIndex == 2) {
            // The round ends when no bubbles remain. It is a win only if hitCount has reached
            // goalHits.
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
            // bubbles needs at least 3 rows. Movement still runs on the tick that ends the round.
            for (int i = 0; i < 3; i++) {
                bubbles[i][1] = bubbles[i][1] - col;
                // A bubble counts once, when it has fully left on the left. Parked bubbles sit at
                // -100 and fail the > -100 test, so they are not counted again.
                if (bubbles[i][1] < -gamesImages[10].getWidth() && bubbles[i][1] > -100) {
                    if (bonusPoints > 0) {
                        bonusPoints--;
                    }
                    // With 2 or fewer left, the bubbles still on screen cover the rest, so this
                    // one is parked instead of reused.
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
                        // The bubble is reused behind the rightmost of the other two. With them at
                        // 150 and 60 and randomInt giving 30, it goes to 150 + 86 + 30 = 266.
                        bubbles[i][1] = nextX + 86 + randomInt(120);
                        bubbles[i][0] = getOptionX(randomInt(2));
                    }
                }
            }
        }
    }

    private void checkEventsAlt() {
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
            // Same as checkEventsRoute1, except arrowX does not decay and the image index comes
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
}
