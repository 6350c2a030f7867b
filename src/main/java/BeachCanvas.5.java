import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BeachCanvas extends FullCanvas implements Runnable {

    DirectGraphics dg;
    final int canvasWidth;
    final int screenWidth;
    final int lineLimit;
    final int cellHeight;
    final int marginY;
    final int marginTop;
    final int buttonGap;
    final int boxWidth;
    final int bottomBarHeight;
    final int charWidth;
    final int fontHeight;
    final int charsPerLine;
    static final int OFFSET = -4;
    private int backgroundType;
    private int stage;
    private int idleTimer;
    private int blinkTimer;
    private int loadTotal;
    private int itemCount;
    private int messageTimer;
    private int currentTab;
    private int ruleId;
    private int dayNumber;
    private int affection;
    private int sea;
    private int chapter;
    private int episode;
    private int dialogue;
    private int action;
    private int bonusPoints;
    private int idle;
    private int currentScene;
    private int dialogCount;
    private int dialogLine;
    private int endFlag;
    private int loadIndex;
    private int restCounter;
    private boolean everySecond;
    private boolean resting;
    private boolean lightsOff;
    private boolean messageShowing;
    private boolean nextStage;
    private boolean scripting;
    private boolean spriteMode;
    private String[] shown;
    private String playerName;
    private String messageText;
    private int[] showIndex;
    private int[][] idles;
    private byte[][] flags;
    private byte[][] decisions;
    private byte decision;
    int level;
    private byte[] inventory;
    private Image[] arrowImages;
    private Image[] tileImages;
    private Image[] itemImages;
    private Image[] effectImages;
    private Image[] sceneImages;
    private Image[] dayImages;
    private Image[] backgroundImages;
    private Image effectImage;
    private Image eff;
    private Image playerImage;

    private void advanceScene()
    {
        switch(chapter)
        {
            case 0: // '\0'
                String missi[] = null;
                missi = loadTalk(readTalkLine(47));
                // On day 4, a set flags[1][2] overrides every affection tier.
                if(dayNumber==4&&flags[1][2]!=0){
                    showLine(missi[3],0);
                }else if(affection<201)
                    showLine(missi[0],0);
                else if(affection<550)
                    showLine(missi[1],4);
                else if(affection>=550)
                    showLine(missi[2],1);
                break;
                   case 1: // '\001'
            	 if(dayNumber==2&&flags[1][2]!=0){
                 	String pro[] = {playerName+"：“……你不觉得有些事情应该继续下去么？”",
                  		      "（今天那个特别的防晒霜？）",
                  		      "你跟着她去了她的房间。"};
                     int dai[] = {1,3,3};
                 	 showLines(pro, dai);
                 }
                 else if(affection<200){
                 	String pro[] = {"“等一下，小姐。”",playerName+"：“我很累了，有事明天再说。”"};
                 	int dai[] = {4,4};
                 	 showLines(pro, dai);
                 }else if(affection<550){
                 	String pro[] = {playerName+"：“送我回房间吧，有些东西想要给你。”","“好的。”","你跟着她去了她的房间。"};
                 	int dai[] = {1,1,3};
                 	   showLines(pro, dai);
                 }else if(affection>=550){
                	 String pro[] = {playerName+"：“送我回房间吧，有些东西想要给你。”","“好的。”","你跟着她去了她的房间。"};
                	 int dai[] = {1,1,3};
                	   showLines(pro, dai);
                 }
                break;

            case 2: // '\002'
                    String sandou[] = null;
                    if(affection<201){
                        sandou = loadTalk(readTalkLine(180));
                        showLinesWith(sandou,0);
                     } else if(affection<550){
                         sandou = loadTalk(readTalkLine(181));
                         int mailian[] = {2,3,-1};
                         showLines(sandou, mailian);
                     }else if(affection>=550){
                	  sandou = loadTalk(readTalkLine(182));
                     int wan1[] = {0,1,3,4};
	            	   showLines(sandou, wan1);
                     }
            
               
                 break;
        }
        dialogue++;
    }
    private void showReaction(int affection)
    {
        int i = 0;
        // Picks a reaction tier. Below 10 it is 0, 10 to 29 it is 1, 30 or more it is 2. Affection
        // 25 gives tier 1.
        if(affection >= 10)
            i++;
        if(affection >= 30)
            i++;
        final String sandou[][][] = {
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
        final int reshow[][][] = {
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
        // Each text row and its delay row must have the same length. The third chapter uses three
        // lines per tier.
        showLines(sandou[chapter][i],reshow[chapter][i]);
        // Case 1 sets dialogue to 6 after a reward, and that value is kept. Otherwise episode 1
        // goes to case 3. The value 100 has no case in finishMessage, so nothing runs when those
        // lines end.
        if(dialogue != 6)
            if(episode == 1)
                dialogue = 3;
            else
                dialogue = 100;
    }

    private void showLines(String showLines[], int showDelays[])
    {
        showIndex = null;
        shown = null;
        shown = showLines;
        showIndex = showDelays;
        loadIndex = getTextColor(0);
    }

    private void showLine(String str, int i)
    {
        showIndex = null;
        shown = null;
        String str1[] = {
     str
 };
        int ai[] = {
     i
 };
        shown = str1;
        showIndex = ai;
        loadIndex = getTextColor(0);
    }

    private void showLinesWith(String str[], int i)
    {
        showIndex = null;
        shown = null;
        shown = str;
        // showIndex has a single entry however many lines are shown.
        showIndex = (new int[] {
            i
        });
        loadIndex = getTextColor(0);
    }

    private void replaceLastLine(String str, int i)
    {
        // Writes into the arrays last passed to showLines, not a copy. They must not be empty.
        shown[shown.length - 1] = str;
        showIndex[showIndex.length - 1] = i;
    }

    private void appendLine(String lineText, int isChoice)
    {
        // Copies shown.length entries from both arrays, so showIndex must be at least as long as
        // shown.
        String temShown[] = new String[ shown.length + 1 ];
        int temIndex[] = new int[ showIndex.length + 1 ];
        for(int i = 0; i < shown.length; i++)
        {
            temShown[i] = shown[i];
            temIndex[i] = showIndex[i];
        }

        temShown[temShown.length - 1] = lineText;
        temIndex[temIndex.length - 1] = isChoice;
        shown = temShown;
        showIndex = temIndex;
    }

    private void drawTypewriterText(Graphics graphics)
    {
        int baseIndex = charsPerLine;
        // Draws only the current page. With charsPerLine 20 and itemCount 25, total is 6 and
        // characters 20 to 25 are drawn.
        int total = itemCount % baseIndex + 1;
        int startIndex = (itemCount - total + 1);
        graphics.setColor(loadIndex);
        for(int j = 0; j < total; j++)
            graphics.drawChar(shown[loadTotal].charAt(j + startIndex), 10 + j % (240 / charWidth - 1) * charWidth, j >= 240 / charWidth - 1 ? 280 : 255, 0);

        if(!isLastCharInLine())
        {
            String txt = getOptionText();
            if(txt != null)
            {
            	 // Option text longer than 10 characters is cut at its middle into two centred
            	 // rows.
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
            // Adds one character per paint until the page is complete. Only then is the option
            // text or the arrow drawn.
            itemCount++;
        }
    }

    // true while the current page of the line still has characters left to reveal
    private boolean isLastCharInLine()
    {
        return itemCount < shown[loadTotal].length() - 1 && itemCount % charsPerLine != charsPerLine - 1;
    }

    private void advanceText()
    {
        if(itemCount == shown[loadTotal].length() - 1)
            if(loadTotal == shown.length - 1)
            {
                finishMessage();
            } else
            {
                // Line events run before loadTotal moves on, so they see the index of the line
                // that just finished.
                if(stage == 11)
                    triggerLineEvent();
                loadTotal++;
                loadIndex = getTextColor(loadTotal);
                itemCount = 0;
            }
        else
        if(itemCount % charsPerLine == charsPerLine - 1)
        {
            itemCount++;
        } else
        {
            // Reveals the rest of the current page at once, stopping on its last character or the
            // line's last character.
            do
                itemCount ++;
            while(isLastCharInLine());
        }
    }

    private void finishMessage()
    {
        lightsOff = false;
        // everySecond and stage 18 take priority over the dialogue switch and return before it.
        if(everySecond)
        {
            effectImages = null;
            everySecond = false;
            loadTotal = 0;
            setPhase(16);
            return;
        }
        if(stage == 18)
        {
            loadTotal = 0;
            itemCount = 2;
            blinkTimer = 0;
            playerImage = null;
            setState(9, 3);
            return;
        }
        switch(dialogue)
        {
        default:
            break;

        case 0: // '\0'
            dialogLine = -1;
            enterMap(0);
            setPhase(10);
            break;

        case 1: // '\001'
            String s = null;
            if(decision == 0)
            {
                decisions = new byte[1][1];
                decisions[0][0] = 2;
                inventory[decisions[0][0]]++;
                s = "您获得：毛绒玩具";
            } else
            if(decision == 1)
            {
                decisions = new byte[1][1];
                decisions[0][0] = 1;
                inventory[decisions[0][0]]++;
                s = "您获得：海菲思沐浴露";
            } else
            if(decision == 2)
            {
                decisions = new byte[1][1];
                decisions[0][0] = (byte)randomInt(4);
                // Sunscreens take inventory slots 10 to 13, offset from the item slots 0 to 2.
                inventory[decisions[0][0] + 10]++;

                String s5[] = {
                    "欧来呀防晒霜", "滋生糖防晒霜", "KS-VI防晒霜", "小医生防晒霜"
                };
                s = (new StringBuffer()).append("您获得：").append(s5[decisions[0][0]]).toString();
            } else
            if(decision == 4)
            {
                decisions = new byte[1][1];
                decisions[0][0] = (byte)randomInt(3);
                inventory[decisions[0][0]]++;

                String s6[] = {
                    "芝士蛋糕", "毛绒玩具", "海菲思沐浴露"
                };
                s = (new StringBuffer()).append("您获得：").append(s6[decisions[0][0]]).toString();
            }
            showLine(s, -1);
            loadTotal = 0;
            itemCount = 0;
            // The reward line ends in case 6 on the next call.
            dialogue = 6;
            break;

        case 2: // '\002'
            scripting=true;
            setState(10, 6);
            dialogue = 0;
            break;

        case 3: // '\003'
            handleAction(dayNumber, 1);
            if(episode == 1)
            {
                loadTotal = 0;
                blinkTimer = 0;
                itemCount = 0;
                break;
            }
            dialogue = 0;
            break;

        case 4: // '\004'
            setState(14, 0);
            break;

        case 5: // '\005'
            effectImages = null;
            enterMap(1);
            setState(14, 0);
            break;
        case 7:
            dialogue = 0;
            itemImages = null;
            sceneImages = null;
            if(dayImages != null)
                dayImages = null;
            lightsOff = false;
            setState(10, 6);
            enterMap(episode);
            idleTimer = episode - 1;
            messageShowing = true;
            messageTimer = 5;
            loadTotal = 0;
            itemCount = 4;
            blinkTimer = 0;
            break;
        case 6: // '\006'
            if(action == 0)
            {
                setupScreen();
            } else
            if(sea < 10)
            {
                setFlag(6, true);
                messageTimer = 5;
            } else
            {
                dialogue = 0;
                messageShowing = false;
                setPhase(10);
            }
            break;
        case 888:
     	   loadMapImage(5);
     	   effectImage = loadImage("map8");
           setPhase(15);
        	break;
        }
    }

    private void triggerLineEvent()
    {
        if(dialogue == 0)
        {
            switch(episode)
            {
            default:
                break;
            case 2: // '\002'
                // Chapter 1 dialogue has two extra lines before the choices, so its line numbers
                // are shifted down by 2 to reach the same cases.
                switch(loadTotal - (chapter!=1?0:2))
                {
                default:
                    break;

                case 0: // '\0'
                    resetChoice(3);
                    break;

                case 1: // '\001'
                    // Rows are chapters and columns are currentTab. currentTab must stay below the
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
                if(chapter == 0 && dialogLine == 3)
                    switch(loadTotal)
                    {
                    case 1: // '\001'
                        resetChoice(1);
                        decreaseAffection(30);
                        break;
                        case 2: // '\002'
                        loadStage(currentTab);
                        break;

                    case 4: // '\004'
                        if(!nextStage)
                            loadMapImage(3);
                        break;

                    case 5: // '\005'
                        if(!nextStage)
                            loadMapImage(1);
                        break;
                    }
                break;

            case 5: // '\005'
                if(chapter == 2 && dialogLine == 3)
                {
                    switch(loadTotal)
                    {
                    case 6: // '\006'
                        playerImage = loadImage("title13");
                        resetChoice(1);
                        decreaseAffection(30);
                        break;
                        case 7: // '\007'
                        loadStage(currentTab);
                        break;

                    case 8: // '\b'
                        if(!nextStage)
                            loadMapImage(3);
                        break;

                    case 9: // '\t'
                        if(!nextStage)
                            loadMapImage(1);
                        break;

                    case 10: // '\n'
                        if(!nextStage)
                            loadMapImage(2);
                        break;

                    case 11: // '\013'
                        if(!nextStage)
                            playerImage = loadImage("title13");
                        break;
                          case 22:
                        if(nextStage)
                            loadMapImage(1);
                        break;
                    case 23:
                        if(!nextStage)
                            loadMapImage(1);
                        break;
                    }
                } else
                if(chapter == 1 && dialogLine == 3)
                    switch(loadTotal)
                    {
                    case 1: // '\001'
                        playerImage = loadImage("title13");
                        break;
                        case 14:
                         loadMapImage(1);
                        break;
                    }
                break;

            case 6: // '\006'
                if(chapter == 0 && dialogLine == 4)
                {
                    switch(loadTotal)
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
        if(dialogue == 888)
        {
            if(chapter == 2)
                switch(loadTotal)
                {
                default:
                    break;

                case 1: // '\001'
                    if(affection > 250)
                        loadMapImage(2);
                    break;
                case 2: // '\002'
                	if(affection > 2000)
                        playerImage = loadImage("title13");
                    else if(affection > 1000)
                    	loadMapImage(1);
                   break;
                }
        } else
        if(dialogue == 5)
            switch(chapter)
            {
            default:
                break;

            case 0: // '\0'
                switch(loadTotal)
                {
                default:
                    break;

                case 1: // '\001'
                    playerImage = loadImage("map7");
                    effectImage = loadImage("sp0");
                    break;

                case 3: // '\003'
                    loadTotal++;
                    break;
                }
                break;

            case 1: // '\001'
                if(episode == 1 && loadTotal == 0)
                    setPhase(10);
                else
                if(loadTotal == 9)
                    loadTotal = 11;
                break;

            case 2: // '\002'
                switch(loadTotal)
                {
                case 4: // '\004'
                    playerImage = loadImage("map7");
                    effectImage = loadImage("sp0");
                    break;

                case 9: // '\t'
                    loadTotal++;
                    break;

                }
                break;
            }
    }

    private void resetChoice(int i)
    {
        currentTab = 0;
        ruleId = i;
    }

    private void addAffection(int i[][])
    {
        affection += i[chapter][currentTab];
    }

    private void drawBlinkArrow()
    {
        blinkTimer++;
        // Toggles between 0 and 1, so the arrow bobs between y 305 and 307.
        blinkTimer %= 2;
        dg.drawImage(arrowImages[2], 116, 305 + blinkTimer * 2, 0, 0);
   }

    private void paintBackground(Graphics graphics)
    {
        if(!lightsOff)
        {
            if(spriteMode)
            {
                // The length of backgroundImages selects the layout: 4, 6 or 2.
                if(backgroundImages.length == 4)
                {
                    graphics.drawImage(playerImage, 0, 0, 0);
                    drawHeaderBanner(graphics);
                } else
                if(backgroundImages.length == 6)
                {
                    graphics.setColor(0x4ad4df);
                    graphics.fillRect(0, 20, 240, 215);
                    graphics.drawImage(playerImage, 18, 23, 20);
                    drawStageAnim(graphics);
                } else
                if(backgroundImages.length == 2)
                {
                    graphics.drawImage(playerImage, 0, 21, 20);
                    drawTitleAnim(graphics);
                }
            } else
            {
                graphics.drawImage(playerImage, 0, 21, 20);
            }
            if(dialogue == 5)
            {
                if(chapter == 2 && loadTotal > 4 || chapter == 1 && episode == 5 || chapter == 0 && loadTotal > 1 || chapter == 1 && episode == 6)
                {
                    graphics.drawImage(playerImage, 0, 0, 20);
                    graphics.drawImage(effectImage, 0, 320, 36);
                }
                if(chapter == 2 && loadTotal > 4 && dialogLine == 7 || chapter == 1 && episode == 5 && dialogLine == 6)
                {
                    drawSparkle(graphics);
                    graphics.drawImage(effectImage, 0, 320, 36);
                } else
                if(chapter == 0 && loadTotal > 1 && dialogLine == 6 || chapter == 1 && episode == 6 && dialogLine == 6)
                {
                    paintFallingItems(graphics);
                    graphics.drawImage(effectImage, 0, 320, 36);
                    if(eff != null)
                        graphics.drawImage(eff, 45, 174, 0);
                }
            }
        } else
        {
            graphics.setColor(0);
            // Blacks out from y 21 down, 20 pixels per itemCount.
            graphics.fillRect(0, 21, 240, itemCount * 20);
        }
        if(dialogue != 5 || everySecond)
            drawStatusBar(graphics);
        if(dialogue != 5 || !(chapter == 2 && loadTotal > 4 || chapter == 1 && episode == 5 || chapter == 0 && loadTotal > 1 || chapter == 1 && episode == 6))
            drawFancyBanner(0, 232, 88, graphics);
        drawItemIcons(graphics);
        if(dialogue == 5)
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
        // The status bar shows only before line k. Chapter 1 keeps k at 0, so there it never
        // shows.
        if(loadTotal < k)
            drawStatusBar(graphics);
        // The credit text is line j + 1, which triggerLineEvent skips, so it is never typed. It
        // scrolls here while line j is on screen.
        if(loadTotal == j)
        {
            graphics.setColor(0xff0160);
            graphics.setClip(0, 230, 240, 90 - fontHeight);

            // One row per fontHeight in the 90-pixel band plus one partial row. With fontHeight 16
            // that is 6 rows at an 18-pixel pitch.
            String s[] = new String[(90 / fontHeight + 1)];
            int i1 = idle;
            for(int l = 0; l < s.length; l++)
            {
                // The credit line must end with a space. Otherwise indexOf returns -1 for the last
                // word and substring throws.
                s[l] = shown[j + 1].substring(i1, shown[j + 1].indexOf(' ', i1 + 1));
                graphics.drawString(s[l], 120, 320 - fontHeight - bonusPoints + l * (fontHeight + 2), 17);
                i1 = shown[j + 1].indexOf(' ', i1 + 1) + 1;
                if(i1 == shown[j + 1].length())
                    break;
            }

            graphics.setClip(0, 0, 240, 320);
            bonusPoints += 2;
            // Once the text has moved one row past the band, the first word is dropped and the
            // offset pulled back one row. With fontHeight 16 this happens above 108.
            if(bonusPoints > 90 + (fontHeight + 2))
            {
                idle = shown[j + 1].indexOf(' ', idle + 1) + 1;
                bonusPoints -= fontHeight + 2;
                // When the last word has scrolled off, the scroll restarts from the first word.
                if(idle == shown[j + 1].length())
                {
                    idle = 0;
                    bonusPoints = 0;
                    return;
                }
            }
        }
    }

    private void loadSprites(int from, int to)
    {
        effectImages = null;
        // Sized to + 1 so sprites keep their own number as index. Slots below from stay null.
        effectImages = new Image[to + 1];
        for(int k = from; k < to + 1; k++)
            effectImages[k] = loadImage((new StringBuffer()).append("sp").append(k).toString());

    }

    private void paintFallingItems(Graphics graphics)
    {
        // loadSprites(5, 24) leaves slots 0 to 4 null. Every index drawn here is at least 5.
        if(effectImages == null)
            loadSprites(5, 24);
        // Keeps particles from drawing below y 267.
        graphics.setClip(0, 0, 240, 267);
        // Each idles row holds x, y, rise speed, frame state, sprite set (0 to 2) and a count of
        // frames to wait before moving.
        for (int i=0; i<idles.length;i++) {
        	if (idles[i][5]>0){
        		--idles[i][5];
        		continue;
        	}
            // State 11 is the last frame. The particle is placed again below the clip at a random
            // x, speed and sprite set.
            if(idles[i][3]==11)
            {
                idles[i][0] = 60 + randomInt(160);
                idles[i][1] = 320 + randomInt(50);
                idles[i][2] = 20 + randomInt(15);
                // A negative start state adds rising frames. Starting at -3 the particle rises for
                // 9 frames before state 6, starting at 0 only 6.
                idles[i][3] = 0 - randomInt(4);
                idles[i][4] = randomInt(3);
            } else
            {
                idles[i][3]++;
            }
            if(idles[i][3] < 6)
            {
                idles[i][1] -= idles[i][2];
                // Rising stops at y 40, so fast particles wait there until their state reaches 6.
                if(idles[i][1] < 40)
                    idles[i][1] = 40;
            }
            if( idles[i][3] < 8 )
              graphics.drawImage(effectImages[(idles[i][3]<6?5:idles[i][3])  +idles[i][4]*7], idles[i][0],idles[i][1], 3);
            else{
            	int offset;
          // Variant 2 at state 11 would give 11 + 14 = 25, past the 25 slots that loadSprites(5,
          // 24) creates, so it falls back to frame 11 of set 0.
          if (idles[i][4]==2&&idles[i][3]==11)
        	  offset=0;
            	else
            	offset=idles[i][4]*7;
              // States 8 to 11 draw the frame twice from the same x, once left-anchored and once
              // mirrored and right-anchored, so the two halves meet at x.
              graphics.drawImage(effectImages[idles[i][3]+offset], idles[i][0],idles[i][1], Graphics.LEFT | Graphics.VCENTER );
            dg.drawImage(effectImages[idles[i][3]+offset], idles[i][0],idles[i][1], Graphics.RIGHT | Graphics.VCENTER, DirectGraphics.FLIP_HORIZONTAL);
              // eff is shown only while a particle is in states 8 to 10. paintBackground draws it
              // at (45, 174) when it is not null.
              if(idles[i][3]==8)
                 eff=loadImage("sp00");
              else if(idles[i][3]==11)
            	  eff=null;
               }
        }
        graphics.setClip(0, 0, 240, 320);
    }
}
