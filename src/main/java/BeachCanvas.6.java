import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BeachCanvas extends FullCanvas implements Runnable {

	boolean soundOn;
	
	final int canvasWidth;
	final int screenWidth;
	final int lineLimit;
	final int menuTop;
	final int columnCount;
	
	final int marginTop;
	final int buttonGap;
	final int boxWidth;
	final int charWidth;
	final int fontHeight;
	final int charsPerLine;
	
	private Image uiImages[];
	private Image backgroundImages[];
	private Image buttonImages[];
	private Image itemImages[];
	private Image gameImages[];
	
	private Image animFrames[];
    private Image backgroundImage;
    private Image cachedBackground;
    int counter;
    private boolean animLoaded;
    private byte flags[][];
    private boolean messagePending;
    SaveStore saveArchive;
    private String message;
    private String playerName;				
    private int currentScreen;
    private int dialogCount;		
    private int endFlag;				
    private int hitCount;		
    private int pageSelect;				
    private int chapter;				
    private int previousMenuType;	
    private int menuIndex;				
    private int restCounter;     	
    private int episode;				
    private int blinkCounter;
    private boolean gameOver;
    private int menuStart;		
    private int animFrame;		
    private int itemCount;				
    private boolean eventMode;			
    private byte inventory[];
    private byte caseIndex;
    private int dayNumber;
    private int goalHits;
    private int failureReason;
    private byte clearedStages[];
    private byte openFlags[];
    private int affection;
    private int cooldown;
    private int col;
    private int cursorY;
    private int scrollOffset;
    private boolean autoMode;		
    private byte eventDone[];
    private boolean inDialog;
    private int actionTimer;
    private boolean actionInProgress;
    private int keyIdle;
    private boolean paused;			
    private int flashTimer;
    private int money;
    private String dialogText;
    private boolean confirmMode;
    private int[] indexMap;
    private int buttonIndex;
    private byte animData[][];
    private int comboCount;
    private int[][] bubbles;
    private byte[] saveData;
    private byte[] unlockBytes;			
    private boolean awaitingChoice;				
    private boolean saveChosen;
    private Image[] artFrames;
    private int frameCounter;
    private Image[] bubbleSprites;
    private int delayCounter;
    private boolean dialogOpen;
    
    private void drawSparkle(Graphics g) {
    	// This runs a ten-frame cycle: a new spot is picked at frame 0, and the sprite shows on
    	// frames 4 to 9.
    	frameCounter = (frameCounter+1)%10; 
        if (frameCounter == 0) {
            col = randomInt(240);
            cursorY = randomInt(200 + 20);
        }
        if (bubbleSprites == null)
        	loadSprites(0, 4);

        // Sprites 2, 2, 3, 3, 4, 4 are shown in turn, drifting 20 pixels left and 15 down per
        // frame. By frame 9 the sprite sits 100 left and 75 below the spot.
        if (frameCounter > 3)
            g.drawImage(bubbleSprites[(frameCounter-4)/2+2], col - 20 * (frameCounter-4), cursorY + 15 * (frameCounter-4), Graphics.TOP | Graphics.LEFT);
    }
    
    private void drawStatusBar(Graphics g) {
    	drawBackground(g);
    	String[] shops = {"宾馆","商店","游泳池","树林","瞭望台","海滩"};
    	
    	if (!eventMode) {
    		// dayNumber must be 1 to 8 because it indexes the numeral string. Away from any
    		// location (episode 0), the label follows the map cursor.
    		drawOutlinedText("第"+"一二三四五六七八".charAt(dayNumber-1)+"天", 30, 13-fontHeight/2, g);
    		if (!awaitingChoice)
    			drawOutlinedText(shops[episode == 0?menuIndex: episode-1], 210, 13-fontHeight/2, g);
    		
    	} else
    		drawOutlinedText("事件回放", 35, 13-fontHeight/2, g);
	}
    
    private void drawBackground(Graphics g) {
    	g.drawImage(uiImages[7],0,0, 0);
	}

	private void drawItemIcons(Graphics g) {
    	 int[][][] item_xy = 
    	 {
    		{{102,85},{102,86},{0,0},{103,86}},
    		{{106,89},{103,88},{105,88},{108,95}}, 
    		{{120,91},{121,84},{120,82},{120,85}},
    	 };
    	 	
    	 // Negative entries draw nothing. A value of 10 or more draws the same icon as that value
    	 // minus 10, and 0 draws no icon. chapter must be 0 to 2.
    	 if (indexMap[animFrame]>=0) {
    		 g.drawImage(itemImages[chapter],120,232, Graphics.HCENTER| Graphics.BOTTOM);
    		 int index;
    		 // values of 10 and above skip the chapter's extra image
    		 if (indexMap[animFrame]<10) {
    			 switch (chapter) {
    				case 1:
    					g.drawImage(itemImages[3],110,232, Graphics.HCENTER| Graphics.BOTTOM);
    				 	break;
    					case 2:
    					g.drawImage(itemImages[4],132,228, Graphics.HCENTER| Graphics.BOTTOM);
    					break;
    			 }
    			 index = indexMap[animFrame]; 
    		 } else 
    			 index = indexMap[animFrame]-10;
    		 if (index>0)
    			g.drawImage(buttonImages[index-1],item_xy[chapter][index-1][0],item_xy[chapter][index-1][1], Graphics.TOP | Graphics.LEFT);
    	 }
    	 drawTypewriterText(g);
    }
    
    /**
     * This draws a non-negative integer as one digit image per character, 8 pixels apart; a minus
     * sign would not parse as a digit. Images game77 to game87 load on first use, with digits 0 to
     * 9 at indices 0 to 9.
     */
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

	private void drawMainScene(Graphics g) {
    	int[][] animPositions = {{92,124},{57,162},{164,163},{142,112},{159,53},{19,84}};
    	   	
    	if(animLoaded==false){
    		g.drawImage(backgroundImage, 0, 21, Graphics.LEFT|Graphics.TOP);
        }else{
            // The frame count selects the layout (4, 6 or 2 frames). Any other count draws no
            // background.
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
		// drawNumber on the line above reloads gameImages when they are null, which handleSelect
		// causes before a game. Index 10 is the image after the ten digits.
		g.drawImage(gameImages[10],180,222,Graphics.HCENTER |Graphics.VCENTER);
		drawNumber(195,221,affection,g);
		
		drawFancyBanner(0,232,88,g);
		
		if (awaitingChoice) {
			drawChoice(g);
			return;
		}
		
		if (inDialog == false) {
			if (this.messagePending == true) {
				// This compares references, not text. It matches because handleSelect assigns this
				// same literal and Java interns string literals, so a string built at run time
				// would never match.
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
                    	// Locked games (-2) show a placeholder; the others index the game names.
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
	
    /**
     * This saves the cursor, screen and goalHits before opening the pause menu on screen 12.
     * goalHits 4 gives the four-entry menu; 5, set in autoMode, adds restart.
     */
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
    
	private void drawMainMenu(Graphics g) {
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
	
	/**
	 * Up and down move along a fixed graph of the six locations and undo each other; indices
	 * without a case stay put. When endFlag is 5, every direction steps the same way: 4 goes to 5,
	 * anything else to the index before it.
	 */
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
     * Only stages 2 to 5 have a chapter and day window; any other stage returns false. For
     * example, stage 3 in chapter 1 unlocks before day 4.
     */
    private boolean canUnlock(int stmi) {
        switch (stmi) {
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

    	// When endFlag is 5, every location counts as open. The episode is the location index plus
    	// one, so the hotel is episode 1.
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
    						failureReason = 0;
    					else 
    						failureReason = 1;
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
    		// A press while the menu timer still runs only zeroes the timer. The selection is
    		// handled on a later press.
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
                   		// The unlock is stored in the separate store only the first time this game
                   		// is chosen.
                   		if (unlockBytes[caseIndex] == 0) {
                   			unlockBytes[caseIndex] = 1;
                   		    saveUnlocks(new SaveStore("beach2"));
                   		}

                   		flags[caseIndex][3] = 0;
                   		dialogOpen = false;
                   		// The scene images are released before entering the game phase, caseIndex
                   		// plus 60. drawNumber reloads the digit images on next use.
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
	    			// saveChosen comes from the hotel menu, where entry 0 saves and entry 1 loads.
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
    		
    	// Leaving (episode set to 0) marks nothing; any other visit marks that location's event as
    	// seen.
    	if (episode > 0 && eventDone != null) {
      		if (eventDone[episode-1]==0)
      			eventDone[episode-1]=1;
      	}
    	if (episode <= 3)
    		loadMapImage(episode);
    }

	private void saveGame() {
		// each slot uses six records
    	int p = chapter*6+1;
    	// Affection and money are split into hundreds and remainder so each part fits a signed
    	// byte: 1234 is stored as 12 and 34. Values must be non-negative and below 12800, or the
    	// hundreds byte wraps.
    	byte[] mydata = new byte[] {(byte)chapter,
    								(byte)(affection/100),
    								(byte)(affection%100),
    								(byte)(money/100),
    								(byte)(money%100),
    								(byte)dayNumber,
    								(byte)dialogCount,
    								(byte)restCounter};
    	// This flattens the first five columns of eight flag rows, so entry 13 is flags[2][3].
    	// loadGame reverses the same mapping.
    	byte[] atrbMap = new byte[40]; 	
    	for (int x=0; x<atrbMap.length; x++) 
    		atrbMap[x]=flags[x/5][x%5];

    	if (this.saveArchive.size()>0) {
    		
    		saveArchive.write(p, mydata);
    		saveArchive.write(p+1, eventDone);
    		saveArchive.write(p+2, clearedStages);
    		saveArchive.write(p+3, atrbMap);
    		saveArchive.write(p+4, inventory);
    		saveArchive.write(p+5, openFlags);
    	}
    	else {
    		// empty store: create the records of all three slots
    		saveArchive.append(mydata);
    		saveArchive.append(eventDone);
    		saveArchive.append(clearedStages);
    		saveArchive.append(atrbMap);
    		saveArchive.append(inventory);
    		saveArchive.append(openFlags);
    		saveArchive.append(mydata);
    		saveArchive.append(eventDone);
    		saveArchive.append(clearedStages);
    		saveArchive.append(atrbMap);
    		saveArchive.append(inventory);
    		saveArchive.append(openFlags);
       		saveArchive.append(mydata);
    		saveArchive.append(eventDone);
    		saveArchive.append(clearedStages);
    		saveArchive.append(atrbMap);
    		saveArchive.append(inventory);
    		saveArchive.append(openFlags);
    	}
    }
    
    private void loadGame() {
    	// Records are numbered from 1, so chapter 0 uses records 1 to 6 and chapter 2 uses 13 to
    	// 18.
    	int p = chapter*6+1; 
    	if (saveArchive.size() == 0) {
     		messagePending = true; 
          	inDialog =  false; 
     		message = "您还没有存档";
     		gameOver = false;
    	} else {
    		
    		byte[] mydata = saveArchive.read(p);
			// The first save into an empty store writes every slot with that save's chapter in
			// byte 0. A slot belonging to another chapter therefore counts as having no save until
			// it is written.
			if (chapter != mydata[0]) {
				
				// On screen 9, the missing-save message is suppressed.
				if (currentScreen != 9) {
					messagePending = true; 
		    		inDialog = false; 
		    		message = "您还没有存档";            	
				}
				gameOver = false;
			} else {
				gameOver = true;
				chapter = (int)mydata[0];
				affection = (int)mydata[1]*100+(int)mydata[2];
				money = (int)mydata[3]*100+(int)mydata[4];
				dayNumber = (int)mydata[5];
				dialogCount = (int)mydata[6];
				restCounter = (int)mydata[7];			
				
				this.eventDone = saveArchive.read(p+1);
				this.clearedStages = saveArchive.read(p+2);
				byte[] atrbMap = saveArchive.read(p+3);
				for (int x=0; x<atrbMap.length; x++) 
					flags[x/5][x%5] = atrbMap[x];
				this.inventory = saveArchive.read(p+4);
				this.openFlags = saveArchive.read(p+5);
				if (chapter == 1 && clearedStages[4] >= 1)
					this.playerName = "怡青";
			}    		
    	}
    }

	/**
	 * This maps each location to its games, as indices into the eight game names. Episode 1 and
	 * any other value leave saveData null.
	 */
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

	/**
	 * Stage 0 locks games 2, 4 and 7, while stages 4 and 5 open games 7 and 4. The affection test
	 * runs after the switch, so 600 or more opens game 2 even on stage 0. Column 2 is cleared for
	 * every game.
	 */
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

    private void updateAnimation() {
    	// failureReason is 0 for the shop (episode 2) and 1 for the gift entry at the other
    	// locations.
    	switch (failureReason) {
    	
			case 0: 
				if (keyIdle == 0)
					purchaseItem();
    			
			break;
			
			case 1:
				// An empty list, or a value of 10 or more, sets keyIdle to -10 instead of changing
				// affection.
				if (animData.length == 0 || animData[animFrame][0] >= 10)
					keyIdle = -10;
				else
					adjustAffection(animData[animFrame][0]);
			break;
    	}
    		
	}
    
	
}
