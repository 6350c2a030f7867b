import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends FullCanvas implements Runnable {
    private Image[] uiImages;
    private Image[] backgroundImages;
    private Image[] animFrames;
    private Image[] countdownImages;
    private Image backgroundImage;
    private Image cachedBackground;

    DirectGraphics directGraphics;
    Player player;
    private boolean paused;
    private boolean actionInProgress;

    final int screenWidth;
    final int cellHeight;
    final int cellSize;
    final int marginTop;
    final int buttonGap;
    final int boxWidth;
    final int charWidth;
    final int fontHeight;
    static final int KEY_RIGHT = -4;

    private int currentScreen;
    private int pendingScreen;

    private int frameCounter;
    private int menuIndex;
    private int buttonIndex;
    private int goalHits;
    private int charIndex;
    private int blinkCounter;
    private int endFlag;
    private int scrollOffset;
    private int flashTimer;
    private int stateTimer;
    private int animTick;
    private int bgOffset;
    private int delay;

    private String[] chapterTitles;
    private String[][] choiceTexts;
    private String[][] extraWrappedLines;
    private String dialogText;

    private int[][] bubbles;
    private int[][] board;
    private byte[][] cellLayout;

    private boolean saveChosen;

    private int choiceIndex2;
    private SaveStore saveArchive;
    int counter;
    private byte[] openFlags;
    private boolean awaitingChoice;
    private int animFrame;
    private boolean animLoaded;
    private int dialogCount;
    private Image[] cutsceneFrames;
    private Image[] artFrames;
    private int chapter;

    private void stopPlayer() {
        try {
            // Only a started player is stopped and released. In any other state the player stays
            // open and referenced.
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
        // Skipping screen 17 keeps a second hide from overwriting pendingScreen with the pause
        // screen itself.
        if (currentScreen != 17) {
            pendingScreen = currentScreen;
            currentScreen = 17;
            repaint();
            // Forces the pause screen to be painted before the player is stopped.
            serviceRepaints();
            if (player != null && player.getState() == Player.STARTED) {
                stopPlayer();
            }
        }
    }

    private void drawDialogScreen(Graphics graphics) {
        String[][] texts = {
                {"美味便当", "初次见面", "走失事件", "受伤事件", "海上日落", "二人烟花"},
                {"初次见面", "一丝睡意", "受伤事件", "海上日落", "借用浴室", "烟花/流星"},
                {"美味便当", "聊天", "走失事件", "受伤事件", "海上日落", "借用浴室", "看流星雨"}
        };
        int color;
        // frameCounter stops at 10. Below 5, image 27 slides in by 30 px per frame; from 5 on, the
        // list is drawn.
        if (frameCounter < 10) {
            frameCounter = frameCounter + 1;
        }
        graphics.drawImage(this.artFrames[13], 0, 0, 0);
        this.drawHeaderBanner(graphics);
        int tileCount = 16;
        int tile = 0;
        while (tile < tileCount) {
            // Sixteen 16 px tiles cover 256 px across.
            graphics.drawImage(this.artFrames[26], tile * 16, 8, 0);
            ++tile;
            tileCount = 16;
        }
        if (frameCounter >= 5) {
            graphics.drawImage(this.artFrames[28], 150, 5, 8 | 16);
            int row = 0;
            while (true) {
                // cellLayout[menuIndex] needs at least as many entries as this row has texts, and
                // menuIndex must be 0..2.
                int rowCount = texts[this.menuIndex].length;
                if (row >= rowCount) {
                    break;
                }
                if (this.cellLayout[this.menuIndex][row] == 1) {
                    color = 16680912;
                } else {
                    color = 15904728;
                }
                // The highlighted row is drawn four times in white, offset by one pixel each way,
                // to form an outline under the colored text.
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
        // Anchor 33 pins the picture's bottom centre at (160, 320).
        graphics.drawImage(this.backgroundImages[menuIndex], 160, 320, 33);
        switch (menuIndex) {
            case 1:
                graphics.drawImage(this.backgroundImages[3], 151, 320, 33);
                break;
            case 2:
                graphics.drawImage(this.backgroundImages[4], 172, 317, 33);
                break;
            default:
                break;
        }
        drawButtons(3, 1, graphics);
    }

    private void drawHeaderBanner(Graphics graphics) {
        // animTick cycles 0..8, so animTick/3 is 0..2 and frames 1..3 are shown. drawStageAnim and
        // drawTitleAnim share this counter with different ranges.
        this.animTick = this.animTick > 7 ? 0 : this.animTick + 1;
        graphics.drawImage(this.animFrames[this.animTick / 3 + 1], 0, 157, 0);
        graphics.drawImage(this.animFrames[0], 240, 77, 24);
    }

    private void drawStageAnim(Graphics graphics) {
        if (this.board == null) {
            // Built lazily on first draw. clearAnimFrames drops it so that it is rebuilt for the
            // next stage.
            this.board = new int[][]{{147, 29}, {176, 20}, {149, 25}};
        }
        this.animTick = this.animTick > 7 ? 0 : this.animTick + 1;
        graphics.drawImage(this.animFrames[this.animTick / 3], 0, 21, 0);
        if (this.endFlag != 5 && this.openFlags[4] == 1) {
            // bgOffset advances only once per full animTick cycle, on the tick equal to 7.
            this.bgOffset = this.animTick == 7 ? this.bgOffset + 1 : this.bgOffset;
            this.bgOffset = this.bgOffset > 3 ? 0 : this.bgOffset;
            // bgOffset steps 0,1,2,3 and then wraps, so frame runs 0,1,2,1. That picks the images
            // animFrames[3..5] and the matching board row as a back-and-forth cycle.
            int frame = this.bgOffset % 2 == 0 ? this.bgOffset : 1;
            graphics.drawImage(this.animFrames[3 + frame], this.board[frame][0], this.board[frame][1], 0);
        }
    }

    private void drawTitleAnim(Graphics graphics) {
        // Here animTick cycles 0..9, so animTick/5 selects frame 0 or 1.
        this.animTick = this.animTick > 8 ? 0 : this.animTick + 1;
        graphics.drawImage(this.animFrames[this.animTick / 5], 0, 31, 0);
    }

    private void loadAnimFrames(String prefix, int count) {
        this.animFrames = null;
        // This compares by reference. Only a "game" string identical to the literal takes the
        // two-image branch; any other string goes through loadImages.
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
        // -1 gets the same color as lines whose third character is a full-width colon.
        if (index == -1) {
            color = 14703248;
        } else if (this.chapterTitles[index].length() == 0) {
            color = 9008088;
        } else if (this.chapterTitles[index].charAt(0) == ' ') {
            color = 9008088;
        } else if (this.chapterTitles[index].charAt(0) == '\u201c') {
            color = 1839056;
        } else if (this.chapterTitles[index].length() >= 3 && this.chapterTitles[index].charAt(2) == '\uff1a') {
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
                // choiceIndex2 must be 2..5, mapping to places 0..3.
                String place = places[this.choiceIndex2 - 2];
                lines = new String[]{
                        new StringBuffer().append(place).append("已经开放，不妨去看看哦~").toString()};
                break;
            }
            default:
                lines = null;
                break;
        }
        this.choiceTexts = wrapTextGrid(lines, this.charWidth, this.fontHeight, 200, 140);
        this.goalHits = this.choiceTexts.length;
        if (this.extraWrappedLines != null) {
            // charIndex marks the row at which the help lines from case 0 begin within the
            // combined goalHits rows.
            this.charIndex = this.goalHits;
            this.goalHits += this.extraWrappedLines.length;
        }
        this.menuIndex = 0;
        this.frameCounter = 0;
    }

    private void unlockNextOption() {
        for (int index = 2; index < 6; ++index) {
            // There is no break, so every eligible option from 2 to 5 is opened in one call.
            // choiceIndex2 ends on the last one opened.
            if (this.openFlags[index] == 0 && !this.canUnlock(index)) {
                this.openFlags[index] = 1;
                this.choiceIndex2 = index;
                this.awaitingChoice = true;
                this.delay = 2;
            }
        }
    }

    private int getOptionX(int index) {
        int option;

        switch (this.animFrame) {
            case 0:
                // index must be 0 or 1. Any animFrame outside 0..3 yields 0.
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
        // The image moves 2 px per frame, so it stops after half the overflow. For example, a 480
        // px image gives maxScroll 80, and the final shift of 160 puts its bottom edge at y 320.
        int maxScroll = (this.backgroundImage.getHeight() - 320) / 2;
        if (this.frameCounter > maxScroll) {
            scroll = (this.backgroundImage.getHeight() - 320) / 2;
        } else {
            scroll = this.frameCounter;
        }
        graphics.drawImage(this.backgroundImage, 0, -scroll * 2, 0);
        // Equality test, so the banner and the text appear only while frameCounter equals exactly
        // maxScroll + 10.
        if (this.frameCounter == (this.backgroundImage.getHeight() - 320) / 2 + 10) {
            this.drawFancyBanner(0, 232, 88, graphics);
            this.drawTypewriterText(graphics);
        }
    }

    private void drawLockMarkers(Graphics graphics) {
        int[][] positions = {{158, 157}, {177, 110}, {188, 61}, {61, 96}};
        // positions holds four entries, so openFlags may have at most six elements.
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
        // Reuses one corner image for all four corners. The right-hand ones are flipped
        // horizontally, vertically, or rotated 180 degrees, and the anchors put them inside the
        // given rectangle.
        this.directGraphics.drawImage(this.uiImages[9], right, top, 24, 8192);
        this.directGraphics.drawImage(this.uiImages[9], left, bottom, 36, 16384);
        this.directGraphics.drawImage(this.uiImages[9], right, bottom, 40, 180);
        graphics.setColor(22910);
        // Five 1 px lines, each in a different color, run along every side, inset 16 px from the
        // corners. A 2 px band follows at offset 5.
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
        // The Yes and No buttons sit two characters left and right of x 120. buttonIndex must be 0
        // or 1.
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
        // frameCounter 0..9 shows image 2, 10..19 shows image 1, and 20..29 shows image 0. Values
        // outside 0..29 leave the array range.
        graphics.drawImage(this.countdownImages[(29 - this.frameCounter) / 10], 120, 150, 3);
    }

    private void updateSaveHint() {
        // Each chapter spans six record ids, starting at chapter*6+1. For example, chapter 2 reads
        // record 13.
        int recordId = this.chapter * 6 + 1;
        byte[] record;
        if (this.saveArchive.getRecordCount() != 0) {
            record = this.saveArchive.readRecord(recordId);
        } else {
            // An empty store yields -1 as the stored chapter, so no chapter of 0 or more matches
            // it.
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

    private Image loadImage2(String path) {
        Image image = null;
        try {
            byte[] data = this.loadResourceBytes(path);
            // If loadResourceBytes returned null, data.length throws here. The catch turns that
            // into a null image.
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
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(new StringBuffer().append("/Image/").append(path).toString()));
            byte[] header = new byte[4];
            int index = 0;
            while (index < 4) {
                header[index] = stream.readByte();
                ++index;
            }
            // Assembles the payload length from the header, low byte first. For example, header
            // bytes 0x10, 0x02, 0x00, 0x00 give 0x0210 = 528.
            int size = (header[3] & 255) << 24 | (header[2] & 255) << 16 | (header[1] & 255) << 8 | header[0] & 255;
            byte[] data = new byte[size];
            stream.read(data);
            result = data;
            // Payloads under 100 bytes use 10-byte blocks and larger ones use 100-byte blocks.
            // Only boundaries strictly below size/blocksize are swapped. For 528 bytes, the pairs
            // 99/100, 199/200, 299/300 and 399/400 are exchanged, but 499/500 is left alone.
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
            // On any failure the method returns null. loadImage2 then fails inside its own try and
            // also returns null.
            System.out.println("getStream err!");
        }
        return result;
    }

}
