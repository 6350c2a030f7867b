import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class BeachCanvas extends FullCanvas implements Runnable {
    static BeachMIDlet midlet;
    DirectGraphics directGraphics;

    // ===== UI constants =====
    final int canvasWidth;
    final int screenWidth;
    final int marginY;
    final int columnCount;
    final int marginTop;
    final int buttonGap;
    final int boxWidth;
    final int charWidth;
    final int fontHeight;
    static final int BACK_OFFSET = -4;

    // ===== Animation / state =====
    private int currentScene;
    private int currentScreen;
    private int frameCounter;
    private int menuIndex;
    private int buttonIndex;
    private int goalHits;
    private int animFrame2;
    private int blinkCounter;
    private int animFrame;
    private int actionTimer;
    private int dayNumber;
    private int affection;
    private int dialogCount;
    private int money;
    private int chapter;
    private int episode;
    private int endFlag;
    private int action;
    private int facingAngle;
    private int exitCounter;
    private int arrowX;
    private int bonusCount;
    private int delay;
    private int charIndex;
    private int blinkTimer;
    private int restCounter;

    // ===== Dialog / choices =====
    private boolean inDialog;
    private boolean actionInProgress;
    private boolean choiceMade;
    private boolean awaitingChoice;

    private String[] chapterTitles;
    private String[][] choiceTexts;
    private String[] contactLines;
    private String playerName;
    private String dialogText;

    private int[] indexMap;
    private int[][] bubbles;
    private int[][] cellFlags;

    private byte[][] flags;
    private byte caseIndex;
    private byte[] inventory;
    private byte[] cellValues;
    private byte[] eventDone;
    private byte[] clearedStages;
    private byte[] openFlags;

    boolean soundOn;

    private Image[] portraitImages;
    private Image[] counterImages;
    private Image[] artFrames;
    private Image[] uiImages;
    private Image[] backgroundImages;
    private Image[] buttonImages;

    Image exitImage;

    // ===== Drawing: character screen =====
    private void drawCharacterScene(Graphics graphics) {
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
            // Residues 1 and 2 each hide one of the two offset layers, and residue 0 shows both,
            // which makes the decorations flicker.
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
                    // This slides in over frames 39–40: at 39 the bottom edge sits at 362, 42 px
                    // below the screen, and at 40 it reaches 320.
                    graphics.drawImage(artFrames[14], 240, 320 + (40 - frameCounter) * 42, Graphics.BOTTOM | Graphics.RIGHT);
                } else if (frameCounter < 43) {
                    // This slides back out 37 px per frame: 320 at frame 41 and 357 at frame 42.
                    graphics.drawImage(artFrames[15], 240, 320 + (frameCounter - 41) * 37, Graphics.BOTTOM | Graphics.RIGHT);
                }
                graphics.drawImage(artFrames[8], 7, 8, 0);
            }
        }
        if (frameCounter > 43) {
            drawEndingScene(graphics);
        }
    }

    private void drawEndingScene(Graphics graphics) {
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
                // The clip is restored to the full 240x320 screen so later drawing is not confined
                // to the window.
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
            // During frames 47–48 the highlight follows buttonIndex and artFrames[14] rises from
            // 362 to 320.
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
            // From frame 49 onward artFrames[15] drops 37 px per frame with no upper bound,
            // leaving the screen after frame 49.
            graphics.drawImage(artFrames[15], 240, 320 + (frameCounter - 49) * 37, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    // ===== Drawing helpers: text / boxes / menus =====
    private void drawOutlinedText(String text, int x, int y, Graphics graphics) {
        int[][] offsets = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
        graphics.setColor(7405733);
        for (int k = 0; k < 4; k++) {
            // The text is drawn four times, offset by 1 px, in the outline colour. The white copy
            // must come last so it sits on top.
            graphics.drawString(text, x + offsets[k][0], y + offsets[k][1], Graphics.TOP | Graphics.HCENTER);
        }
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    private void drawFrameBox(int x, int y, Graphics graphics) {
        graphics.drawImage(uiImages[0], x - 3, y - 2, 0);
        // One corner image is reused for all four corners of a 40x15 box: flipped vertically
        // (16384) at bottom-left, flipped horizontally (8192) at top-right, rotated 180 at
        // bottom-right.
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
            // The boxes slide in from the right. The timer is decremented before use, so its last
            // sliding value is 0, which puts item 0 at x 60 and item 1 at 60 + 160*3/5 = 156. Each
            // later item lags three steps, and no text is drawn until the timer reaches 0.
            drawFrameBox(60 + 160 * (actionTimer + index * 3) / 5, y + (index + 1) * 40, graphics);
        }
    }

    private void drawSideBorders(int y) {
        directGraphics.drawImage(uiImages[2], 20, y, 0, 90);
        directGraphics.drawImage(uiImages[2], 220, y, Graphics.TOP | Graphics.RIGHT, 270);
    }

    private void drawStarBurst(Graphics graphics) {
        int baseX = 0;
        int baseY = 0;
        // Bursts play only during frames 5–19, at one of three spots. Outside that range baseX
        // stays 0 and nothing is drawn, so no burst can use the origin.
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
                    // Frames 2 and 3 of each five-frame cycle draw artFrames[1] or [2], once as is
                    // and once mirrored (8192 flips horizontally), so the two halves meet at the
                    // centre.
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
        // Only reached for frames 28–38, so the index stays within 0..10, one point per frame
        // across the 11-point path.
        graphics.drawImage(artFrames[7], points[frameCounter - 28][0], points[frameCounter - 28][1], 0);
    }

    // ===== Drawing: story / contact screens =====

    // Splits the lines into rows that fit the area width, grouped into pages that fit its height.
    private String[][] wrapTextGrid(String[] lines, int cellWidth, int cellHeight, int areaWidth, int areaHeight) {
        try {
            // A row holds charsPerLine + 1 characters. For example, areaWidth 200 and cellWidth 12
            // give charsPerLine 15, so rows are 16 characters and a 40-character line fills 3
            // rows.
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
            // Each source line takes ceil(length / (charsPerLine + 1)) rows, and an empty line
            // still takes one. The page count is the total rounded up; unused cells on the last
            // page stay null.
            String[][] grid = new String[totalRows / linesPerPage + (totalRows % linesPerPage == 0 ? 0 : 1)][linesPerPage];
            int row = 0;
            int col = 0;
            for (int index = 0; index < lines.length; index++) {
                if (lines[index].length() > charsPerLine) {
                    // The step is charsPerLine + 1 (both increments), so chunks do not overlap.
                    // This matches the row count computed above.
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

    private void drawStoryPage(Graphics graphics) {
        graphics.drawImage(artFrames[13], 0, 0, 0);
        drawHeaderBanner(graphics);
        // Sixteen 16 px tiles cover 256 px, enough for the 240 px width.
        for (int index = 0; index < 16; index++) {
            graphics.drawImage(artFrames[26], index * 16, 8, 0);
        }
        graphics.drawImage(artFrames[28], 120, 5, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(6422880);
        // Null entries are the padding cells on a partly filled page.
        for (int index = 0; index < choiceTexts[menuIndex].length; index++) {
            if (choiceTexts[menuIndex][index] != null) {
                graphics.drawString(choiceTexts[menuIndex][index], 120, 50 + index * fontHeight, Graphics.TOP | Graphics.HCENTER);
            }
        }
        graphics.drawImage(counterImages[0], 120, 315, Graphics.BOTTOM | Graphics.HCENTER);
        // The same counter image, rotated 180, is drawn above the first to form the backdrop for
        // the page count.
        directGraphics.drawImage(counterImages[0], 120, 294, Graphics.BOTTOM | Graphics.HCENTER, 180);
        drawOutlinedText((menuIndex + 1) + "/" + goalHits, 120, 309 - fontHeight, graphics);
        drawButtons(-1, 1, graphics);
    }

    private void drawTextPage(Graphics graphics) {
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

    // ===== Drawing: exit/about screens =====

    void drawExitConfirm(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16776089);
        graphics.drawString("确定退出？", 120, 140, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString("否", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString("是", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }

    void drawAboutScreen(Graphics graphics) {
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
            // Sound is muted and the player stopped before the request. If platformRequest throws,
            // the exception is swallowed and the MIDlet does not exit.
            stopPlayer();
            ((MIDlet) midlet).platformRequest(url);
            ((MIDlet) midlet).notifyDestroyed();
        } catch (Exception ex) {
        }
    }

    public void openLinkOrExit(String url) {
        try {
            // The MIDlet exits whether platformRequest returns true (it must exit before the
            // request is served) or false. Only an exception keeps it running.
            if (((MIDlet) midlet).platformRequest(url)) {
                ((MIDlet) midlet).notifyDestroyed();
            } else {
                ((MIDlet) midlet).notifyDestroyed();
            }
        } catch (Exception ex) {
        }
    }

    // ===== Profile screen (three girls) =====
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
            // The per-line row count here matches the one in the counting loop above. A line of
            // exactly perLine characters still yields one chunk, so wrapped is filled exactly.
            if (profiles[menuIndex][index].length() >= perLine) {
                for (int pos = 0; pos < profiles[menuIndex][index].length(); pos++) {
                    wrapped[wrappedIndex] = profiles[menuIndex][index].substring(
                            pos,
                            pos + perLine + 1 > profiles[menuIndex][index].length()
                                    ? profiles[menuIndex][index].length()
                                    : pos + perLine + 1);
                    // Together with the loop's pos++, this advances pos by perLine + 1 per chunk.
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
                // While blinkCounter counts down, every cell shifts by arrowX per frame. The
                // selected girl is drawn only in the last two steps of the slide, and her portrait
                // only once it ends.
                cellFlags[index][0] += arrowX;
            }
        }
        for (int index = 0; index < cellFlags.length; index++) {
            if (index == menuIndex && blinkCounter < 2) {
                if (menuIndex == 0) {
                    graphics.drawImage(backgroundImages[cellFlags[index][2]], cellFlags[index][0], 200, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.drawImage(backgroundImages[cellFlags[index][1]], cellFlags[index][0], 200, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.drawImage(backgroundImages[3], cellFlags[index][0] - 10, 200, Graphics.BOTTOM | Graphics.HCENTER);
                } else if (menuIndex == 1) {
                    graphics.drawImage(backgroundImages[cellFlags[index][2]], cellFlags[index][0] - 2, 200, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.drawImage(backgroundImages[cellFlags[index][1]], cellFlags[index][0], 200, Graphics.BOTTOM | Graphics.HCENTER);
                } else if (menuIndex == 2) {
                    graphics.drawImage(backgroundImages[cellFlags[index][2]], cellFlags[index][0], 200, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.drawImage(backgroundImages[cellFlags[index][1]], cellFlags[index][0], 200, Graphics.BOTTOM | Graphics.HCENTER);
                    graphics.drawImage(backgroundImages[4], cellFlags[index][0] + 11, 196, Graphics.BOTTOM | Graphics.HCENTER);
                }
                if (blinkCounter == 0) {
                    graphics.drawImage(backgroundImages[cellFlags[index][1] + 5], cellFlags[menuIndex][3], 30, 0);
                }
            } else if (cellFlags[index][0] >= -22 && cellFlags[index][0] <= 262) {
                graphics.drawImage(backgroundImages[cellFlags[index][2] + 1], cellFlags[index][0], 200, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

        drawFancyBanner(0, 200, 120, graphics);
        drawScrollingLines(wrapped, 210, 312, graphics);
        if (inDialog) {
            drawMenuItems(new String[]{"继续游戏", "重新开始"}, 40, graphics);
        } else {
            // blinkTimer cycles 0..5, so the second arrow frame shows for 3 of every 6 frames. The
            // right arrow is the left one mirrored.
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
        // The corner image is mirrored onto the right edge at x + 234. The layered rectangles that
        // follow draw the border from the outside in, then fill the interior.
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

    // ===== Generic scrolling text =====
    private void drawScrollingText(String text, int y, Graphics graphics) {
        graphics.setColor(6422880);
        graphics.setClip(6, 0, 228, 320);
        // The text starts at the right edge and the position falls by 5 px per frame. Screen 11
        // keeps its scroll position in blinkCounter, other screens in frameCounter.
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
        // The lines rise 3 px per frame and restart after lines * fontHeight + 100 px. With 9
        // lines of 16 px that is after 244.
        frameCounter = frameCounter > lines.length * fontHeight + 100 ? 0 : frameCounter + 3;
    }

    private int nextScrollPosition(int position, String text) {
        // Restarts once the text has moved its own width plus 240 px. For example, a 100 px string
        // resets after the position passes -340.
        return position < -(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(text) + 240) ? 0 : position - 5;
    }

    // ===== Game initialization =====
    private void initGame() {
        // menuIndex 0..2 maps to chapter 1, 0, 2. Any other index throws.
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
            // A fresh array is all zero, so entries 2–5 start open exactly when canUnlock returns
            // false for them. Entries 0 and 1 are always open.
            if (openFlags[index] == 0 && !canUnlock(index)) {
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
        // Whatever resetFlags(0) writes to columns 1–4 is cleared by the loop below, so only its
        // effect on column 0 survives.
        resetFlags(0);
        for (int index = 0; index < flags.length; index++) {
            flags[index][1] = 0;
            flags[index][2] = 0;
            flags[index][3] = 0;
            flags[index][4] = 0;
        }
    }

    // ===== Story / action system =====
    private void handleAction(int action, int code) {
        // Both are cleared first so the null check below can tell whether the step just run set
        // new titles. If it did not, play moves on to phase 10 or to state 14.
        chapterTitles = null;
        indexMap = null;
        if (endFlag == 0) {
            if (action == 0) {
                advanceStage();
            } else if (action == 8) {
                runFinale();
            } else {
                // Only code 1 is handled; other codes run nothing and fall through to the phase
                // change.
                switch (code) {
                    case 1:
                        runMorningMeet();
                        break;
                }
            }
        } else if (endFlag == 3) {
            advanceScene();
        }
        if (chapterTitles == null) {
            if (endFlag == 0) {
                setPhase(10);
            } else {
                setState(14, 0);
            }
        }
    }

    private void loadStage(int option) {
        // Chapter 0: option 0 adds 20 affection and plays talk 57, and any other option adds 50
        // and plays talk 58. choiceMade is true only for the non-zero option.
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
        // Other chapters: option 0 adds 50 and plays talk 192, and any other option subtracts 30
        // and plays talk 193.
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
}
