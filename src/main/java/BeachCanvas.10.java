import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Several play modes share these fields, and board and most counters change meaning between them.
 */
public class BeachCanvas extends FullCanvas implements Runnable {
    DirectGraphics directGraphics;
    final int canvasWidth;
    final int canvasHeight;
    final int screenWidth;
    final int screenHeight;
    final int fontHeight;
    static final int KEY_RIGHT = -4;
    private int pendingScreen;
    private int frameCounter;
    private int goalHits;
    private int animFrame2;
    private int blinkCounter;
    private int animFrame;
    private int itemCount;
    private int comboCount;
    private int chapter;
    private int endFlag;
    private int dialogLine;
    private int bonusPoints;
    private int hitCount;
    private int action;
    private int animStep;
    private int facingAngle;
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
    private int chapterNo;
    private int extraHits;
    private int dialogCount;
    private int bonusCount;
    private int hitGrade;
    private boolean autoMode;
    private boolean jumping;
    private boolean paused;
    private boolean alive;
    /**
     * Its shape and meaning depend on the mode. It holds three digit/position rows, three x/image
     * rows for the scrolling game, or a square grid of tile indices.
     */
    private int[][] board;
    private int[][] cellFlags;
    private int[][] levelGrid;
    private byte[][] flags;
    private byte[][] cellLayout;
    private byte[][] animData;
    private byte[] inventory;
    private Image[] images;
    private Image[] allImages;

    // ---- KEY INPUT ----

    private void processKeyInput(int keyCode) {
        if (activeIndex != 2) {
            // moving cursor or starting action
            switch (keyCode) {
                case -5:
                case 53: // action: confirm
                    // From stage 0 this spends one of the chosen item, sets the cursor range to 4
                    // and builds the rows. activeIndex = 1 plus the increment below lands on 2,
                    // skipping stage 1.
                    if (activeIndex == 0) {
                        inventory[animData[animFrame][0]]--;
                        animStep2 = 4;
                        loadLevelMap();
                        activeIndex = 1;
                        // animData is read above before it is cleared. The play screens only run
                        // the round while it is null.
                        animData = null;
                        for (int i = 0; i < 3; i++)
                            board[i][0] = getOptionX(randomInt(2));
                        board[0][1] = 240;
                        board[1][1] = board[0][1] + 86 + randomInt(120);
                        board[2][1] = board[1][1] + 86 + randomInt(120);
                    } else if (activeIndex == 1) {
                        loadLevelMap();
                        for (int i = 0; i < 3; i++)
                            board[i][0] = getOptionX(randomInt(2));
                        board[0][1] = 240;
                        board[1][1] = board[0][1] + 86 + randomInt(120);
                        board[2][1] = board[1][1] + 86 + randomInt(120);
                    }
                    activeIndex++;
                    break;
                case -4:
                case 54: // action: cursor right
                    if (activeIndex == 2) break;
                    // Clamps to 0..animStep2-1, which is 0..3 once animStep2 is 4.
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
                    // A digit scores against the entry showing that digit while its position is in
                    // 1..87, that is, while the position or position+43 falls in 44..87.
                    if (itemCount == board[i][0] && (
                            (board[i][1] <= 87 && board[i][1] >= 44) ||
                                    (board[i][1] + 43 <= 87 && board[i][1] + 43 >= 44))) {

                        blinkCounter = 5;
                        // grade: 3=perfect 2=good 1=ok
                        if ((board[i][1] >= 43 && board[i][1] <= 45)) {
                            arrowX = 0;
                            // chapter must be 0..2 or this lookup throws.
                            action = (new int[]{14, 27, 12})[chapter];
                            hitCount += 20;
                            hitGrade = 3;
                        } else {
                            int perfectY = board[i][1] > 44 ? board[i][1] - 44 : 44 - board[i][1];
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
                        // Once bonusPoints has dropped to 2 or less, scored entries are parked at
                        // -100 instead of respawning.
                        if (bonusPoints <= 2) {
                            board[i][1] = -100; // move it offscreen
                        } else {
                            // respawn behind the furthest one
                            int rightmost = 240;
                            if (i == 0)
                                rightmost = board[1][1] > board[2][1] ? board[1][1] : board[2][1];
                            else if (i == 1)
                                rightmost = board[0][1] > board[2][1] ? board[0][1] : board[2][1];
                            else if (i == 2)
                                rightmost = board[0][1] > board[1][1] ? board[0][1] : board[1][1];
                            board[i][1] = rightmost + 86 + randomInt(120);
                            board[i][0] = getOptionX(randomInt(2));
                        }
                        arrowX = 4;
                        paused = true;
                        bonusCount = 2;
                        // Only the first matching entry scores per key press.
                        break;
                    }
                }
                // The digit is rerolled after every digit key, hit or not.
                itemCount = randomInt(9) + 1;
            }
        }
        // The left soft key works in both stages.
        if (keyCode == -6) pushState();
    }

    private void handleDigitKey(int keyCode) {
        if (keyCode > 48 && keyCode < 58) {
            itemCount = keyCode - 48;
            for (int i = 0; i < 3; i++) {
                if (itemCount == board[i][0] && (
                        (board[i][1] <= 87 && board[i][1] >= 44) ||
                                (board[i][1] + 43 <= 87 && board[i][1] + 43 >= 44))) {

                    blinkCounter = 5;
                    if ((board[i][1] >= 43 && board[i][1] <= 45)) {
                        arrowX = 0;
                        action = (new int[]{14, 27, 12})[chapter];
                        hitCount += 20;
                        hitGrade = 3;
                    } else {
                        int perfectY = board[i][1] > 44 ? board[i][1] - 44 : 44 - board[i][1];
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
                        board[i][1] = -100;
                    } else {
                        int rightmost = 240;
                        if (i == 0)
                            rightmost = board[1][1] > board[2][1] ? board[1][1] : board[2][1];
                        else if (i == 1)
                            rightmost = board[0][1] > board[2][1] ? board[0][1] : board[2][1];
                        else if (i == 2)
                            rightmost = board[0][1] > board[1][1] ? board[0][1] : board[1][1];
                        board[i][1] = rightmost + 86 + randomInt(120);
                        // Unlike processKeyInput, a respawned entry gets its digit from
                        // randomInt(9)+1 instead of getOptionX, and itemCount keeps the pressed
                        // digit.
                        board[i][0] = randomInt(9) + 1;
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
        // The literal builds fresh arrays on each call, so edits to cellFlags do not carry into
        // the next load.
        cellFlags = mapData[chapter];
    }

    // ---- DRAW PLAY SCREEN ----

    private void drawPlayScreen(Graphics g) {
        g.setColor(0x753D06);
        g.fillRect(0, 0, 240, 320);
        // 0x14 is TOP|LEFT. The 16|8 below is TOP|RIGHT, so the mirrored piece ends at the right
        // edge.
        g.drawImage(allImages[28], 0, 21, 0x14);
        g.drawImage(allImages[29], 0, 180 + scrollOffset, 0x14);
        directGraphics.drawImage(allImages[29], 240, 180 + scrollOffset, 16 | 8, DirectGraphics.FLIP_HORIZONTAL);

        // Thirteen 16 px tiles fill x 16..223 between the end pieces.
        for (int i = 0; i < 13; i++) {
            g.drawImage(allImages[30], 16 + i * 16, 180 + scrollOffset, 0x14);
            g.drawImage(allImages[31], 16 + i * 16, 200 + scrollOffset, 0x14);
        }

        if (dialogLine == 2 && animData == null) {
            g.drawImage(allImages[32 + frameCounter], 3, 184 + scrollOffset, 0x14);
            g.drawImage(allImages[33 - frameCounter], 237, 184 + scrollOffset, 8 | 16);

            for (int i = 0; i < board.length; i++)
                g.drawImage(allImages[board[i][1]], board[i][0], 180 + scrollOffset, 4 | 0x20);

            if (paused) {
                if (animStep == 0) {
                    // Centred on the hit entry at the height the arrow had when it hit, which
                    // checkHits stored in animStep2.
                    g.drawImage(allImages[34], board[activeIndex][0] + allImages[board[activeIndex][1]].getWidth() / 2, animStep2 + scrollOffset, 1 | 2);
                    g.drawImage(allImages[37], board[activeIndex][0] + allImages[board[activeIndex][1]].getWidth() / 2, (animStep2 - 5) + scrollOffset, 1 | 2);
                }
                if (animStep == 1) {
                    g.drawImage(allImages[35], board[activeIndex][0] + allImages[board[activeIndex][1]].getWidth() / 2, animStep2 + scrollOffset, 1 | 2);
                    g.drawImage(allImages[38], board[activeIndex][0] + allImages[board[activeIndex][1]].getWidth() / 2, (animStep2 - 5) + scrollOffset, 1 | 2);
                }
            }

            // Centred (anchor 3) on the point checkHits tests.
            g.drawImage(allImages[36], arrowX, cursorY, 3);
            for (int i = 0; i < actionPoints; i++)
                g.drawImage(allImages[39], 105 + i * 18, 260, 0);
        } else {
            g.drawImage(allImages[32], 3, 184, 0x14);
            g.drawImage(allImages[33], 237, 184, 8 | 16);
        }

        drawBackground(g);
        // Text is centred vertically on y 13.
        drawOutlinedText("" + hitCount + "/" + goalHits, 216, 13 - fontHeight / 2, g);
        if (dialogLine != 2) drawFancyBanner(0, 232, 88, g);
        drawPendingScreen(g);
    }

    // ---- MOVE KEY ----

    private void queueKey(int keyCode) {
        // FullCanvas codes -1..-4 are the arrows, -5 is select and -6 is the left soft key. 50,
        // 56, 52, 54 and 53 are digits 2, 8, 4, 6 and 5 used as the same keys.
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
                // The direction is kept in cooldown. updateAnimation2 moves the arrow 5 px per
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

    // ---- UPDATE ANIMATION 2 ----

    private void updateAnimation2() {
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
            // frameCounter alternates 0 and 1 to swap images 32 and 33 between the two posts.
            frameCounter = (frameCounter + 1) % 2;
            for (int i = 0; i < board.length; i++)
                if (board[i][0] > 110 && board[i][0] > 130) updateSpeed();
            for (int i = 0; i < board.length; i++) {
                board[i][0] -= col;
                if (board[i][0] < -30) {
                    // Entry 0 wraps behind entry 2 and the others behind the previous one, so the
                    // three cycle as a ring spaced 90 plus a random amount apart.
                    if (i != 0)
                        board[i][0] = board[i - 1][0] + 90 + randomInt(30);
                    else board[i][0] = board[2][0] + 90 + randomInt(30);
                    // randomInt(3)*2+22 is always even, so a wrapped entry becomes hittable again.
                    board[i][1] = randomInt(3) * 2 + 22;
                }
            }
            if (paused) {
                animStep++;
                // paused lasts five ticks, but drawPlayScreen shows the hit overlay only for
                // animStep 0 and 1.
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
            // An entry is skipped unless the arrow lies within 2 px of its sprite horizontally,
            // strictly inside its height above the baseline 180+scrollOffset, and its image index
            // is even. Odd indices mark entries already hit.
            if (board[i][0] + allImages[board[i][1]].getWidth() + 2 <= arrowX || board[i][0] - 2 > arrowX || 180 + scrollOffset - allImages[board[i][1]].getHeight() >= cursorY
                    || 180 + scrollOffset <= cursorY || board[i][1] % 2 != 0) {
                i++;
                continue;
            }
            hit = true;
            paused = true;
            animStep2 = cursorY;
            activeIndex = i;
            // Moving to the odd neighbour index shows the hit frame and stops the entry scoring
            // again until updateAnimation2 gives it a new even index.
            board[activeIndex][1]++;
            hitCount++;
            // The level ends only on the hit that makes hitCount exactly equal to goalHits.
            if (hitCount == goalHits) {
                clearLevel();
                if (!autoMode)
                    endFlag = 1;
                endRound(3, true);
                scrollOffset = 0;
            }
            bonusPoints++;
            // Speed changes only at exactly 21 and 41, and the negative value also resets the bob
            // direction.
            if (bonusPoints == 21) {
                bobSpeed = -5;
            } else if (bonusPoints == 41) {
                bobSpeed = -8;
            }
            break;
        }
        // A miss costs one action point. The round ends when they reach exactly 0.
        if (!hit)
            actionPoints--;
        if (actionPoints == 0) {
            if (!autoMode) {
                loseLevel();
                endRound(3, true);
            } else {
                alive = false;
                endRound(3, true);
            }
            scrollOffset = 0;
        }
    }

    private void updateSpeed() {
        // Pixels scrolled per tick rise in bonusPoints tiers: 5, 5+randomInt(6), 10,
        // 10+randomInt(5), then 15. From 51 up, col keeps its last value.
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
        // The direction flips once the offset reaches ±40, so it can overshoot by less than one
        // step. At speed 5 from 0 it turns at exactly 40.
        if (scrollOffset <= -40 || scrollOffset >= 40) bobSpeed = -bobSpeed;
        scrollOffset += bobSpeed;
    }

    // ---- DRAW BOARD ----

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
            for (int row = 0; row < board.length; row++) {
                // Columns also run to board.length, so the board is taken to be square.
                for (int col2 = 0; col2 < board.length; col2++) {
                    if (dialogLine != 4) g.drawImage(allImages[48], 72 + col2 * 16, 110 + row * 16, 0);
                    // In stage 2, marks (41) show only on two of every three action ticks. In
                    // stage 4 every non-40 cell flashes that way. In stage 3 they are all drawn
                    // steadily.
                    if ((board[row][col2] == 41 || dialogLine != 2) && dialogLine != 3) {
                        if (action > 0 && (action % 3 == 1 || action % 3 == 2) && board[row][col2] != 40)
                            drawTile(board[row][col2], row, col2, g);
                    } else if (board[row][col2] != 40) {
                        drawTile(board[row][col2], row, col2, g);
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
                    // animStep is stepped by drawing, so the effect lasts three repaints and the
                    // number rises 4 px per repaint.
                    animStep--;
                }
            }
        }

        drawBackground(g);
        if (dialogLine == 2)
            drawOutlinedText("0:" + goalHits, 24, 13 - fontHeight / 2, g);
        drawOutlinedText("" + hitCount + "/" + bonusPoints, 216, 13 - fontHeight / 2, g);
        if (dialogLine != 2) drawFancyBanner(0, 232, 88, g);
        drawPendingScreen(g);
    }

    private void updateTimer() {
        if (dialogLine == 2) {
            // action counts down the reveal, then activeIndex a start delay. Only after both does
            // goalHits drop once per 10 ticks.
            if (action != 0) action--;
            if (action == 0 && activeIndex != 0) activeIndex--;
            if (action == 0 && activeIndex == 0) {
                frameCounter = (frameCounter + 1) % 10;
                if (frameCounter == 0) {
                    goalHits--;
                    // Reaching the target wins even if time runs out on the same tick.
                    if (goalHits == 0 || hitCount >= bonusPoints) {
                        if (hitCount >= bonusPoints) {
                            clearLevel();
                        } else if (!autoMode) {
                            loseLevel();
                        } else {
                            alive = false;
                        }
                        endRound(3, true);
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
        // count must be between 0 and the number of cells not already 41, or the loop never ends.
        // Picks that land on a mark are retried.
        while (remaining != 0) {
            int row = randomInt(board.length);
            int col2 = randomInt(board[row].length);
            if (board[row][col2] != 41) {
                board[row][col2] = 41;
                remaining--;
            }
        }
    }

    private void moveCursorKey(int keyCode) {
        // Input waits for the reveal countdown and the three-frame effect.
        if (action == 0 && animStep == 0) {
            switch (keyCode) {
                case -1:
                case 50:
                    if (cursorY > 0) cursorY--;
                    break;
                case -2:
                case 56:
                    if (cursorY < board.length - 1) cursorY++;
                    break;
                case -3:
                case 52:
                    if (col > 0) col--;
                    break;
                case -4:
                case 54:
                    if (col < board.length - 1) col++;
                    break;
                case -5:
                case 53:
                    // Opening also needs the start delay in activeIndex to have run out.
                    if (animStep == 0 && action == 0 && activeIndex == 0) {
                        animStep = 3;
                        // Only 40 and 41 change, so an opened cell cannot score twice. The effect
                        // still plays.
                        switch (board[cursorY][col]) {
                            case 40:
                                board[cursorY][col] = 43;
                                break;
                            case 41:
                                board[cursorY][col] = 42;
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

    // ---- DRAW LEVEL ----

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
            // The grid shifts one cell right when goalHits is below 4 and one cell down when it is
            // below 7.
            int colOffset = goalHits < 4 ? 1 : 0;
            int rowOffset = goalHits < 7 ? 1 : 0;

            for (int row = 0; row < board.length; row++) {
                for (int col2 = 0; col2 < board[row].length; col2++) {
                    g.drawImage(allImages[48], 62 + (colOffset + col2) * 16, 100 + (rowOffset + row) * 16, 0);
                    if (board[row][col2] != 40)
                        g.drawImage(allImages[board[row][col2]], 62 + (colOffset + col2) * 16, 100 + (rowOffset + row) * 16, 0);

                    // cellFlags is indexed with board's row and column counts, so it must be at
                    // least that large in both dimensions.
                    if (cellFlags[row][col2] == 0)
                        g.drawImage(allImages[47], 62 + (colOffset + col2) * 16, 100 + (rowOffset + row) * 16, 0);
                    else if (cellFlags[row][col2] == 1) {
                        // animFrame2 flips per flagged cell drawn, so neighbouring flagged cells
                        // show opposite frames of 98/99.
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
                    // facingAngle is passed as the DirectGraphics manipulation, so it must be 0,
                    // 90, 180 or 270. These rotate counter-clockwise, which makes 90 face left.
                    directGraphics.drawImage(allImages[44],
                            70 + offset[0] + (col + colOffset) * 16,
                            108 + offset[1] + (cursorY + rowOffset) * 16,
                            1 | 2, facingAngle);
                    g.setColor(0x2C66A0);
                    // offset*4 moves the frame 16 px, a whole cell, so it outlines the faced cell.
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

        drawBackground(g);
        if (dialogLine == 2)
            drawOutlinedText("0:" + (activeIndex >= 0 ? activeIndex : 0), 24, 13 - fontHeight / 2, g);
        drawOutlinedText("" + hitCount + "/" + bonusPoints, 216, 13 - fontHeight / 2, g);
        if (dialogLine != 2) drawFancyBanner(0, 232, 88, g);
        drawPendingScreen(g);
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
        // Any other angle leaves both offsets 0.
        return offsets;
    }

    private void handleMoveKey(int keyCode) {
        // Every key is remembered in cooldown, even one ignored below.
        this.cooldown = keyCode;
        if (action == 0 && animStep == 0) {
            switch (keyCode) {
                case -1:
                case 50: // up
                    // The first press of a direction only turns. A second press moves unless the
                    // target cell holds 41.
                    if (facingAngle != 0)
                        facingAngle = 0;
                    else if (cursorY > 0 && board[cursorY - 1][col] != 41)
                        cursorY--;
                    break;
                case -2:
                case 56: // down
                    if (facingAngle != 180)
                        facingAngle = 180;
                    else if (cursorY < board.length && cursorY != board.length - 1 && board[cursorY + 1][col] != 41)
                        cursorY++;
                    else if (cursorY == board.length - 1)
                        cursorY++;
                    break;
                case -3:
                case 52: // left
                    if (facingAngle != 90)
                        facingAngle = 90;
                    else if (col > 0 && cursorY < board.length && board[cursorY][col - 1] != 41)
                        col--;
                    else if (col > 0 && cursorY >= board.length)
                        col--;
                    break;
                case -4:
                case 54: // right
                    if (facingAngle != 270)
                        facingAngle = 270;
                    else if (col < board[0].length - 1 && cursorY < board.length && board[cursorY][col + 1] != 41)
                        col++;
                    else if (col < board[0].length - 1 && cursorY >= board.length)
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
                        // Facing out over an edge changes nothing, but the effect still plays
                        // because animStep is set first.
                        if (toolCol >= 0 && toolCol < board[0].length && toolRow >= 0 && toolRow < board.length) {
                            switch (board[toolRow][toolCol]) {
                                case 40:
                                    board[toolRow][toolCol] = 43;
                                    break;
                                case 41:
                                    board[toolRow][toolCol] = 42;
                                    break;
                            }
                            // Scoring through cellFlags is separate from the board change: -1
                            // becomes 1 and pauses, 47 becomes 0.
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
                    // Same rules as updateTimer, but activeIndex is the clock here, and a clear
                    // outside autoMode also sets endFlag.
                    if (activeIndex == 0 || hitCount >= bonusPoints) {
                        if (hitCount >= bonusPoints) {
                            clearLevel();
                            if (!autoMode)
                                endFlag = 1;
                        } else if (!autoMode) {
                            loseLevel();
                        } else {
                            alive = false;
                        }
                        endRound(3, true);
                    }
                }
            } else {
                action--;
            }
        }
    }

    private void handleKeyWhenReady(int keyCode) {
        if (cellSize2 > 0) {
            // Down is absent, so it starts no move here, and '#' recentres the bob.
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
        // The soft key works even while cellSize2 is 0.
        if (keyCode == -6) pushState();
    }
}
