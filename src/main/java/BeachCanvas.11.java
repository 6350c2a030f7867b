import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * This full-screen canvas draws the menu, the story scenes and the scrolling beach run, and it
 * reads and writes saved progress.
 */
public class BeachCanvas extends FullCanvas implements Runnable{
	//声音的播放器
	Player player;
	
	//可做水平镜像绘制的图形对象
	DirectGraphics directGraphics;
	final int canvasWidth;
	final int screenWidth;
	final int lineLimit;
	final int buttonGap;
	final int fontHeight;
	private int pendingScreen;

	private int menuIndex,animFrame,goalHits,dialogCount,episode;
	private int col,cursorY,dialogLine,activeIndex,endFlag,arrowX,bonusPoints,hitCount;
	private int bonusCount,bobSpeed,scrollOffset;
	private int animFrame2,cooldown,animStep2,flashTimer,cellSize2;
	private boolean eventMode;
	private boolean jumping,alive,inDialog;
	private boolean autoMode=false;
	private int blinkCounter;
	private boolean paused;
	private String playerName;
	private	int facingAngle;
	private int animStep=0;
	int decayRate=0;
	private boolean actionInProgress=false;
	private String dialogText;
	private byte []clearedStages,unlockBytes;
	private byte cellLayout[][];
	private Image [] cutsceneFrames,artFrames,allImages;
	private Image backgroundImage;
	private int[][]board,bubbles,cellFlags;
	boolean soundOn=false;

	private void updateGame2() {
		int maxFacing,minFacing;

		// Lane keys are read only once the player stands on its lane. Lane n sits at x
		// 120+(n-3)*32, so lane 1 is x 56 and lane 5 is x 184.
		if(jumping&&col==120+(facingAngle-3)*32){
			// With animStep2 above 3 the lanes are 1..4, otherwise 2..5. This matches the cell
			// column origin of 56 or 88 used in drawScene and tryHitTile.
			maxFacing=animStep2>3?1:2;
			minFacing=animStep2<5?4:5;

			// 50, 52, 53 and 54 are the character codes of the keys '2', '4', '5' and '6'. The
			// first press starts at speed 4, and presses at 10 or more add 2, capped at 20. Speeds
			// 1..9 ignore the press.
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
			
			// Every 10 ticks the timer shown as "0:"+cellSize2 drops by one. While time remains,
			// speed moves by 2 toward 10, and exactly 10 stays unchanged.
			if(blinkCounter%10==0){

				if (cellSize2>0)
					cellSize2--;

				blinkCounter=0;
				
				if (cellSize2>0){
					if (bobSpeed>0&&bobSpeed<10)
						bobSpeed+=2;
					else if(bobSpeed>10&&!jumping)
						bobSpeed-=2;
				}
			}
			
			// Beyond 21 cell rows (1344 px) this runs on every tick.
			if (scrollOffset>64*21){
				fillOverlayItems();
			}
			
			// Once time is up, jumping ends and speed falls by decayRate each tick. The stage is
			// decided only when speed reaches 0, so decayRate must be positive for a moving run to
			// end.
			if(cellSize2==0&&bobSpeed>=0){ 
				jumping=false;
			bobSpeed-=decayRate;
			if(bobSpeed<=0){
				bobSpeed=0;
				// Outside autoMode, reaching the goal pays 10 per extra hit. For example, 7 hits
				// on a goal of 5 pays 20.
				if(hitCount>=goalHits){
					completeStage();
					if (!autoMode)
						addMoney((hitCount-goalHits)*10);
				}
				else{
                    if(!autoMode)
                        finishStage();
                    else
                        alive=false;
				}
				// Both outcomes lead to screen 3.
				showScreen(3,true);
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
				// The count drops before drawing, so the popup rises 3 px per frame, from 3 to 15
				// px above the player.
				activeIndex--;
				g.setColor(0xf6ed04);
				g.drawString("+10", col, cursorY-(5-activeIndex)*3,Graphics.BOTTOM|Graphics.HCENTER);
			}
			
        	//画面底部的指示条
            	g.drawImage(allImages[121],120,305,Graphics.HCENTER|Graphics.VCENTER);
            	// The gauge image shifts 6 px per speed unit and is clipped to the 126x11 window,
            	// so speed 20 moves it 120 px. The full 240x320 clip must be restored before
            	// anything else draws.
            	g.setClip(59,298,126,11);
            	g.drawImage(allImages[120], 0+bobSpeed*6,305,Graphics.HCENTER|Graphics.VCENTER);
            	g.setClip(0,0,240,320);
        }
        QUILabel(g);
        
		//时间与连击次数
		if(dialogLine>1&&dialogLine<3){
			drawOutlinedText("0:"+cellSize2, 24, 13-fontHeight/2, g);
		}

		if(!(dialogLine==2||dialogLine==1)){
			drawFancyBanner(0, 232,88, g);
		}
		drawOutlinedText(hitCount+"/"+goalHits, 216, 13-fontHeight/2, g);

		//6、基础公告图层
		drawPendingScreen(g);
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
				// The player moves 6 px per frame toward its lane and is clamped so it never
				// overshoots. The right-moving case draws the same sprite mirrored through
				// directGraphics.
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
			// bonusCount 5 and 4 draw the player plus overlay 126 or 127, and 3 and 2 draw 128 or
			// 129 alone. At 1 the run ends, so the stage closes on the fifth frame after the hit.
			if(bonusCount>3){
				g.drawImage(allImages[103], col,cursorY+2*(animFrame2%2), Graphics.HCENTER|Graphics.VCENTER);
				g.drawImage(allImages[131-bonusCount], col,cursorY+2*(animFrame2%2), Graphics.HCENTER|Graphics.VCENTER);
			}
			else if(bonusCount>1)
				g.drawImage(allImages[131-bonusCount], col,cursorY+2*(animFrame2%2), Graphics.HCENTER|Graphics.VCENTER);
			else if(bonusCount==1){
                if(!autoMode)
                    finishStage();
                else
                    alive=false;
				showScreen(3,true);
			}
			bonusCount--;
		}
	}
	//滚动场景的动画与场景绘制
	private void drawScene(Graphics g) {

		if(bobSpeed>0){
		    // Every scanline the player will pass this frame is tested, so a fast run of up to 20
		    // px cannot step over a tile. Only the first hit in a frame counts.
		    for(int step=0;step<bobSpeed;step++){
			    if(tryHitTile(col, scrollOffset+step)){
				    break;
			    }
		    }
		}
		
		// This runs after the collision pass, so a hit that slows or stops the player already
		// limits this frame's scroll.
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
		    
			// Each bubble owns a 64-px column. After it scrolls below the 320-px screen, it
			// respawns as image 101 or 102 up to 320 px above the top.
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
			// startLine is the top of the partly scrolled cell row, and row k is drawn at
			// startLine+(scrollOffset/64-k)*64. With scrollOffset 400, startLine is -48, row 6
			// sits at -48 and row 0 at 336.
			int baseX=animStep2>3?56:88,startLine=-(64-scrollOffset%64);
			// Once scrollOffset reaches 384, seven rows are drawn, counting down from
			// scrollOffset/64.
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
		// top is how far the scanned row lies below the player's drawn height, and baseRow is the
		// 64-pixel cell row it falls in. For example, row 500 with cursorY 270 gives top 230 and
		// baseRow 3.
		int baseX=col,top=row-cursorY,baseRow=(row-cursorY)/64,localRow;
		localRow=(row-cursorY+allImages[103].getHeight()/2)/64;

		for(int i=0;i<cellFlags.length;i++){

		int baseX2=animStep2>3?56:88;

		// A hit needs a present cell in rows 0..15, the player within 20 px of the cell centre
		// (baseX2+i*32), and top in the last 19 px of that row band. For baseRow 3 that band is
		// top 237..255.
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
			// A breakable rock cuts speed 8 or more by 4, drops 4..7 to 4, and keeps anything
			// below 4. For example, 12 becomes 8, 6 becomes 4 and 3 stays 3.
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
			// This starts the five-frame bonus animation in drawPlayer, which ends the stage.
			bonusCount=5;
			break;

		//投送机
		case(4):
			// The launcher cell is not removed, so every pass over it resets speed to 2.
			bobSpeed=2;
			break;

		//加财宝
		case(5):
			// A treasure touched while the previous "+10" popup is still counting down is left in
			// place and not scored.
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
        		// Locked entries hold the normalItem reference itself, so this identity test gives
        		// them the dimmer colour.
        		g.setColor((temp==normalItem)?0xf2afd8:0xfe87d0);
        		
        		// The selected entry gets a white one-pixel halo from four offset draws, and then
        		// the coloured text is drawn on top.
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
		
		// The 3x7 cellLayout is stored row-major in 21 bytes. For example, byte 9 is
		// cellLayout[1][2].
		for(int i=0;i<progress.length;i++)
			progress[i]=cellLayout[i/7][i%7];

		out.writeRecord(2,progress);
	}
	private void loadProgress(SaveStore in){
		byte [] progress=in.readRecord(2);
		
		// The stored record must not exceed 21 bytes, one per cell.
		for(int i=0;i<progress.length;i++)
			cellLayout[i/7][i%7]=progress[i];
	}
	/**
	 * The text must end with '\n', and each '\n' closes one line. For example, "a\nb\n" gives two
	 * lines.
	 */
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
		InputStream inputstream=null;
		byte[] data;
		try{
			inputstream=getClass().getResourceAsStream(name);
			if(pos>0)
				inputstream.skip(pos);
			data=new byte[num];
			inputstream.read(data);
			inputstream.close();
			// The last of the num bytes read is dropped before UTF-8 decoding. On any exception
			// the result is "".
			modified = new String(data,0,num-1,"UTF-8");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return modified;
	}
	/**
	 * Line n of talkData, counted from 1, has the form "offset;length" and becomes
	 * {offset,length}. For example, "1200;340" gives {1200,340}.
	 */
	public int[] readTalkLine(int scene){
		int[] loc=new int[2];
		
		int num=0,currentIndex = 0,temp=0;
		// Only the first 1784 bytes of talkData are read.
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
				int [] headOffsetsTemp={-1,-1,2,-1,0,-1,2,-1,0,2,-1,0,-1,-1,2,-1};
				headOffsets=headOffsetsTemp;
				lines=loadTalk(readTalkLine(54));
				showLines(lines, headOffsets);
				break;
			case(2):
				loadMapImage(3);
				int [] headOffsetsTemp2={-1,-1,0,-1,0,-1,0,-1,1,-1,-1,-1,-1,2,-1};
				headOffsets=headOffsetsTemp2;
				lines=loadTalk(readTalkLine(55));
				showLines(lines, headOffsets);
				break;
			case(3):
				int [] headOffsetsTemp3={-1,-1,-1};
				headOffsets=headOffsetsTemp3;
				lines=loadTalk(readTalkLine(56));
				showLines(lines, headOffsets);
				break;
			case(4):
				backgroundImage=loadImage("title13");
				int [] headOffsetsTemp4={2,2,-1,-1,2,-1,4,-1,-1,1,-1,2,-1,0,-1,-1,0,-1,-1,-1};
				headOffsets=headOffsetsTemp4;
				lines=loadTalk(readTalkLine(59));
				showLines(lines, headOffsets);
				break;
			case(5):
				loadMapImage(5);
				int [] headOffsetsTemp5={0,1,0,0,0,0};
				headOffsets=headOffsetsTemp5;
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
				int [] headOffsetsTemp6={2,2,-1,-1,-1,-1,-1,-1,-1,-1};
				headOffsets=headOffsetsTemp6;
				lines=loadTalk(readTalkLine(61));
				showLines(lines, headOffsets);
				// The closing stage of each area resets endFlag, bonusPoints and animStep.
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
                int [] headOffsetsTemp7={4,4,4,0,-1,-1,1,0,-1,-1,0,-1,0,-1};
                headOffsets=headOffsetsTemp7;
                lines=loadTalk(readTalkLine(124));
                showLines(lines, headOffsets);
                loadMapImage(5);
                break;
			case(2):
				int [] headOffsetsTemp2={-1,-1,-1,3,3,3,-1,-1,-1};
				headOffsets=headOffsetsTemp2;
                lines=loadTalk(readTalkLine(125));

                showLines(lines, headOffsets);
                backgroundImage=loadImage("title13");
                break;
			case(3):
				int [] headOffsetsTemp3={-1,4,4,4,-1,-1,1,-1,-1,0,0,0,1,1,0,-1,-1,-1};
				headOffsets=headOffsetsTemp3;
                lines=loadTalk(readTalkLine(126));
                lines[6]=playerName+lines[6];
                lines[9]=playerName+lines[9];
                lines[12]=playerName+lines[12];
                lines[14]=playerName+lines[14];

                showLines(lines, headOffsets);
                backgroundImage=loadImage("title13");
                break;
			case(4):
                int [] headOffsetsTemp4={-1,-1,4,4,4};
                headOffsets=headOffsetsTemp4;
                lines=loadTalk(readTalkLine(127));
                lines[2]=playerName+lines[2];

                showLines(lines, headOffsets);
                loadMapImage(5);
                break;
			case(5):
				int [] headOffsetsTemp5={-1,-1,0,2,0,1,0,-1,-1,-1,-1,-1,3,0,0,-1,-1,-1,-1,-1,-1,-1};
				headOffsets=headOffsetsTemp5;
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
                int [] headOffsetsTemp6={-1,-1};
                headOffsets=headOffsetsTemp6;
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
				int [] headOffsetsTemp={-1,1,0,3,1,1,3,1,3,1,1,1,1,3,3,-1};
				headOffsets=headOffsetsTemp;
				lines=loadTalk(readTalkLine(189));
				showLines(lines, headOffsets);
				break;
			case(2):
				int [] headOffsetsTemp2={0,0,-1,0,0,0,0,0,0,0,1,1,1,2,0,0,0,0,1,3,1,3,3};
				headOffsets=headOffsetsTemp2;
				lines=loadTalk(readTalkLine(190));
				showLines(lines, headOffsets);
				backgroundImage=loadImage("title13");
				break;
			case(3):
				int [] headOffsetsTemp3={-1,-1,-1,-1,-1,-1,-1,-1};
				headOffsets=headOffsetsTemp3;
				lines=loadTalk(readTalkLine(191));
				showLines(lines, headOffsets);
				backgroundImage=loadImage("title13");
				break;
			case(4):
				int [] headOffsetsTemp4={-1,-1,-1,0,-1,-1,-1,-1,4,0,4,0,-1,1,-1,3};
				headOffsets=headOffsetsTemp4;
				lines=loadTalk(readTalkLine(194));
				showLines(lines, headOffsets);
				break;
			case(5):
				int [] headOffsetsTemp5={-1,-1,3,3,3,3,3,3,3,3,3,3,3,3,3};
				headOffsets=headOffsetsTemp5;
				lines=loadTalk(readTalkLine(195));
				showLines(lines, headOffsets);
				loadMapImage(5);
				break;
			case(6):
				int [] headOffsetsTemp6={-1,-1,-1,1,3,3,1,-1,-1,-1,-1,-1,-1,-1,-1,3,3,1,1,1,3,3,-1,-1,-1};
				headOffsets=headOffsetsTemp6;
				lines=loadTalk(readTalkLine(196));
				showLines(lines, headOffsets);
				break;
			case(7):
				int [] headOffsetsTemp7={-1,-1,1,1,3,-1,-1,-1,-1,-1,-1,-1,-1,-1};
				headOffsets=headOffsetsTemp7;
				lines=loadTalk(readTalkLine(197));
				showLines(lines, headOffsets);
				endFlag=5;
				bonusPoints=0;
				animStep=0;
				break;
			}
			break;
		}
		// Stages are numbered from 1. Areas 0 and 1 have six stages and area 2 has seven. Unless
		// eventMode is set, the episode is counted in clearedStages[episode-1]; area 2 stage 7,
		// for example, counts episode 1.
		int [][] plot={{6,3,3,6,5,1},{5,6,5,5,1,1},{3,6,5,3,5,1,1}};
		episode=plot[area][stage-1];//area0~2,stage1~
		if(!eventMode)	
		 clearedStages[episode-1]++;
		// Every entry marks the stage as seen and saves progress at once.
		cellLayout[area][stage-1]=1;
        saveProgress(new SaveStore("beach2"));
	}
	//音效播放
	private void playSound(int soundId){
		InputStream is;
		try{
		// Any previous player is closed before a MIDI player is created from /Image/sound<id>. The
		// new player is not started here.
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
			// With sound off, the previous player is still stopped and nothing new plays. count
			// follows Player.setLoopCount, where -1 loops forever.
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
    
}
