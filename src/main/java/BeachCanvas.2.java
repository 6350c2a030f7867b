import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BeachCanvas extends FullCanvas implements Runnable {

  Thread thread;

  final int lineLimit;

  final int marginTop;

  final int charWidth;

  final int fontHeight;

  final int charsPerLine;

  final int statusBarHeight;

  final int statusTextX;

  final int statusTextY;

  final int numberOfChapters;

  private int currentScene;

  private int currentScreen;

  private int frameCounter;

  private int menuIndex;

  private int menuStart;

  private int buttonIndex;

  private int goalHits;

  private int loadStep;

  private int animFrame2;

  private int blinkCounter;

  private int animFrame;

  private int itemCount;

  private int actionTimer;

  private int dayNumber;

  private int chapter;

  private int episode;

  private int endFlag;

  private int bonusPoints;

  private int col;

  private int cursorY;

  private int bobSpeed;

  private int activeIndex;

  private int arrowX;

  private int failureReason;

  private boolean eventMode;

  private boolean autoMode;

  private boolean jumping;

  private boolean paused;

  private boolean inDiary;

  private boolean actionInProgress;

  private boolean newDaySceneRendered;

  private String[] chapterTitles;

  private String[][] choiceTexts;

  private String[] contactLines;

  private int[] itemList;

  private int[][] bubbles;

  private int[][] cellFlags;

  private byte[][] animData;

  private byte caseIndex;

  int counter;

  private Image[] backImages;

  private Image[] bottomImages;

  private Image[] artFrames;

  private Image[] uiImages;

  private Image[] girlImages;

  private Image[] buttonImages;

  private Image[] itemImages;

  private Image[] bubbleSprites;

  private Image[] gameImages;

  private Image[] allImages;

  private Image[] gamesImages;

  private Image[] countdownImages;

  private Image bgImage;

  private Image effectImage;

  private Image backgroundImage;

  private Image cachedBackground;

  int offsetX;

  int decayRate;

  int offsetStep;

  // Keys -2/-4 and 6/8 step forward, -1/-3 and 4/2 step back, wrapping around.
  private void moveMenuIndex(int keyCode) {
    if (keyCode == -2 || keyCode == -4 || keyCode == 54 || keyCode == 56) {
      // goalHits is the item count set by setState. With goalHits 0, stepping back from 0 would
      // give -1, so count must be at least 1.
      menuIndex = (menuIndex == goalHits - 1 ? 0 : menuIndex + 1);
    } else if (keyCode == -1 || keyCode == -3 || keyCode == 52 || keyCode == 50) {
      menuIndex = (menuIndex == 0 ? goalHits - 1 : menuIndex - 1);
    }
  }

  /**
   * This is the same key mapping as moveMenuIndex, but it wraps animFrame within itemCount.
   */
  private void moveSubIndex(int keyCode) {
    if (keyCode == -2 || keyCode == -4 || keyCode == 54 || keyCode == 56) {
      animFrame = (animFrame == itemCount - 1 ? 0 : animFrame + 1);
    } else if (keyCode == -1 || keyCode == -3 || keyCode == 52 || keyCode == 50) {
      animFrame = (animFrame == 0 ? itemCount - 1 : animFrame - 1);
    }
  }

  public void keyReleased(int keyCode) {
    // Any key release clears jumping, not only the key that started it.
    jumping = false;
  }

  private void startGame() {
    thread = new Thread(this);
    thread.start();
    backImages = loadImages("back", 2);
    bottomImages = loadImages("botton", 4);
    setPhase(5);
  }

  private void setPhase(int phase) {
    // Screen 4 shows while loading, and loadStep remembers which screen loadPhase should build.
    setState(4, 0);
    loadStep = phase;
  }

  // Loads the resources of a screen one step per call; frameCounter counts the steps.
  private void loadPhase(int screen) {
    frameCounter++;
    switch (screen) {
    case 5:
      // There is no break here, but the later tests all fail on step 1, so only this block runs.
      if (frameCounter == 1) {
        countdownImages = null;
        artFrames = null;
        artFrames = new Image[29];
        loadImageRange(0, 10, artFrames, "title");
      }
      if (frameCounter == 2) {
        loadImageRange(11, 21, artFrames, "title");
        break;
      }
      if (frameCounter == 3) {
        loadImageRange(22, 25, artFrames, "title");
        break;
      }
      if (frameCounter == 4) {
        loadImageRange(25, 28, artFrames, "title");
        break;
      }
      if (frameCounter == 5) {
        uiImages = loadImages("menu", 11);
        break;
      }
      if (frameCounter == 6) {
        chapterTitles = null;
        itemList = null;
        buttonImages = null;
        backgroundImage = null;
        buttonImages = loadImages("face1", 4);
        choiceTexts = null;
        contactLines = null;
        bgImage = null;
        break;
      }
      if (frameCounter == 7) {
        eventMode = false;
        endFlag = 0;
        paused = false;
        autoMode = false;
        inDiary = false;
        bubbleSprites = null;
        bgImage = null;
        effectImage = null;
        currentScene = 3;
        playSoundLoop(currentScene, -1);
        // The count 8 becomes goalHits, the number of entries moveMenuIndex wraps over.
        setState(screen, 8);
      }
      break;
    case 6:
      switch (frameCounter) {
      case 1:
        if (artFrames == null) {
          artFrames = new Image[29];
          artFrames[13] = loadImage("title13");
          artFrames[26] = loadImage("title26");
          artFrames[28] = loadImage("title28");
        }
        loadAnimation("animation", 4);
        break;
      case 2: {
        String[] help = {"\u4e00. \u6545\u4e8b\u6982\u8ff0",
            "\u5728\u6c14\u5019\u5b9c\u4eba\u7684\u5047\u65e5\u6c99\u6ee9\u548c\u5fc3\u4eea\u7684\u5973\u5b69\u5ea6\u8fc7\u81ea\u5df1\u7684\u5047\u65e5\uff0c\u4e0e\u5973\u5b69\u4e00\u540c\u6e38\u4e50\u548c\u9001\u5979\u4eec\u559c\u6b22\u7684\u793c\u7269\u53ef\u662f\u4eb2\u8fd1\u5bf9\u65b9\u7684\u91cd\u8981\u624b\u6bb5\uff0c\u591a\u53bb\u5404\u4e2a\u5730\u65b9\u95f2\u901b\u4e5f\u8bb8\u8fd8\u4f1a\u6709\u610f\u60f3\u4e0d\u5230\u7684\u6536\u83b7\u3002",
            "\u53ef\u4f9b\u9009\u62e9\u7684\u4e09\u4e2a\u5973\u5b69\u5b50\u6027\u683c\u5404\u5f02\uff0c\u63a5\u8fd1\u5979\u4eec\u662f\u9700\u8981\u4e0d\u540c\u7684\u65b9\u6cd5\u548c\u624b\u6bb5\u7684\uff0c\u5728\u4e03\u5929\u4e4b\u5185\u8ba9\u7f8e\u5a9a\u503e\u5fc3\u4e8e\u4f60\u662f\u6e38\u620f\u7684\u4e3b\u8981\u76ee\u7684\u3002",
            "\u4e8c. \u6309\u952e\u4ecb\u7ecd",
            "\u5bfc\u822a\u952e\u548c2\uff0c4\uff0c6\uff0c8\u63a7\u5236\u65b9\u5411\uff0c5\u952e\u786e\u5b9a\u548c\u52a0\u5feb\u5bf9\u767d\u3002",
            "\u4e09. \u6e38\u620f\u89c4\u5219",
            "\u5973\u5b69\u7684\u4eb2\u5bc6\u5ea6\u51b3\u5b9a\u4e86\u6e38\u620f\u8fdb\u7a0b\u3002",
            "\u8d60\u9001\u9053\u5177\u548c\u53c2\u4e0e\u5c0f\u6e38\u620f\u90fd\u53ef\u4ee5\u589e\u52a0\u4eb2\u5bc6\u5ea6\uff0c\u4f46\u662f\u6bcf\u5929\u6d3b\u52a8\u7684\u6b21\u6570\u662f\u6709\u9650\u7684\uff0c\u52aa\u529b\u5427\uff01",
            "\u5f53\u6bcf\u5929\u7684\u6d3b\u52a8\u6b21\u6570\u8fbe\u5230\u4e0a\u9650\u540e\u4f1a\u5f3a\u5236\u56de\u5bbe\u9986\u4f11\u606f\u3002",
            "\u573a\u666f\u4f1a\u968f\u7740\u65f6\u95f4\u7684\u8fdb\u7a0b\u800c\u9010\u4e2a\u5f00\u542f\u3002"};
        if (choiceTexts == null) {
          // This is built only once and kept while choiceTexts is non-null. Screen 5 clears it so
          // it is rebuilt.
          choiceTexts = wrapText(help, statusTextX, statusTextY, 150, 250);
        }
        // The number of wrapped entries becomes the count handed to setState in step 3.
        goalHits = choiceTexts.length;
        break;
      }
      case 3:
        setState(screen, goalHits);
        break;
      default:
        break;
      }
      break;
    case 7:
      switch (frameCounter) {
      case 1:
        if (artFrames == null) {
          artFrames = new Image[29];
          artFrames[13] = loadImage("title13");
          artFrames[26] = loadImage("title26");
          artFrames[28] = loadImage("title28");
        }
        loadAnimation("animation", 4);
        break;
      case 2:
        contactLines = new String[] {"\u540d\u79f0\uff1a\u793a\u4f8b\u4e92\u52a8\u5a31\u4e50",
            "\u6e38\u620f\u5de5\u4f5c\u5ba4",
            "\u7b80\u79f0\uff1a\u793a\u4f8b\u4e92\u52a8", "\u5ba2\u670d\u90ae\u7bb1\uff1a",
            "support@studio.example", "\u5ba2\u670d\u7535\u8bdd\uff1a", "000-00000000"};
        goalHits = 1;
        break;
      case 3:
        setState(screen, goalHits);
        break;
      default:
        break;
      }
      break;
    case 9:
      if (frameCounter == 1) {
        artFrames = null;
        buttonImages = null;
        // Column 0 is set here and columns 1 to 3 in step 4, so cellFlags is complete only after
        // step 4.
        cellFlags = new int[3][4];
        cellFlags[0][0] = -20;
        cellFlags[1][0] = 120;
        cellFlags[2][0] = 260;
        break;
      }
      if (frameCounter == 2) {
        girlImages = new Image[14];
        loadImageRange(0, 6, girlImages, "girl");
        break;
      }
      if (frameCounter == 3) {
        loadImageRange(7, 13, girlImages, "girl");
        break;
      }
      if (frameCounter == 4) {
        cellFlags[0][1] = 1;
        cellFlags[1][1] = 0;
        cellFlags[2][1] = 2;
        cellFlags[0][2] = 8;
        cellFlags[1][2] = 10;
        cellFlags[2][2] = 12;
        cellFlags[0][3] = 30;
        cellFlags[1][3] = 23;
        cellFlags[2][3] = 30;
        break;
      }
      if (frameCounter == 5) {
        showDialog("\u201c\u5728\u63a5\u4e0b\u6765\u7684\u516b\u5929\u4e2d\uff0c\u6211\u5c06\u5728\u8fd9\u5145\u6ee1\u9633\u5149\u548c\u6c99\u6ee9\u7684\u5c0f\u5c9b\u4e0a\u5ea6\u8fc7\uff0c\u771f\u4e0d\u77e5\u9053\u6211\u5728\u8fd9\u671f\u95f4\u4f1a\u6709\u4ec0\u4e48\u6837\u7684\u8273\u9047\u5462\uff1f\u201d",
            -1);
        animFrame = 0;
        itemCount = 0;
        currentScene = 0;
        loadMap(9);
        playSoundLoop(currentScene, -1);
        setState(18, 0);
      }
      break;
    case 10:
      if (frameCounter == 1) {
        countdownImages = null;
        itemImages = null;
        buttonImages = null;
        allImages = null;
        if (gamesImages != null) {
          gamesImages = null;
        }
        inDiary = false;
        paused = false;
        bgImage = null;
        effectImage = null;
        loadFaces(chapter);
        break;
      }
      if (frameCounter == 2) {
        gameImages = new Image[11];
        for (int i = 0; i < 11; i++) {
          gameImages[i] = loadImage("game" + (i + 77));
        }
        break;
      }
      if (frameCounter == 3) {
        cachedBackground = loadImage("nopass");
        // randomInt(5) must return 0 to 4. Each value picks one of five sound loops.
        currentScene = (new int[] {0, 1, 3, 5, 6})[randomInt(5)];
        playSoundLoop(currentScene, -1);
        break;
      }
      if (frameCounter == 4) {
        setEpisode(0);
        setState(screen, 6);
        // This must follow setState, because setState has just reset menuIndex to menuStart for
        // screen 10.
        if (endFlag == 5) {
          menuIndex = 5;
        }
        if (newDaySceneRendered) {
          // This runs after setEpisode and setState, so the restored progress is not overwritten
          // by their resets.
          restoreProgress();
        }
      }
      break;
    case 11:
      if (frameCounter == 1) {
        if (!eventMode) {
          startDayEvent(dayNumber, episode);
        }
        break;
      }
      if (frameCounter == 2) {
        buttonImages = null;
        loadFaces(chapter);
        break;
      }
      if (frameCounter == 3) {
        setEpisode(episode);
        setState(screen, 0);
      }
      break;
    case 13:
      if (frameCounter == 1) {
        loadMemory(failureReason);
        break;
      }
      if (frameCounter == 2) {
        itemImages = loadImages("item", 15);
        break;
      }
      if (frameCounter == 3) {
        cursorY = 0;
        // This relies on step 1's loadMemory having filled animData. If step 3 ran first, the
        // array could be missing.
        itemCount = animData.length;
        animFrame = 0;
        setState(screen, 0);
      }
      break;
    case 15:
      if (frameCounter == 1) {
        girlImages = null;
        buttonImages = null;
        itemImages = null;
        loadMap(5);
        break;
      }
      if (frameCounter == 2) {
        setState(screen, 0);
      }
      break;
    case 16:
      switch (frameCounter) {
      case 1:
        artFrames = null;
        buttonImages = null;
        girlImages = loadImages("girl", 8);
        break;
      case 2:
        artFrames = new Image[29];
        loadImageRange(25, 28, artFrames, "title");
        artFrames[13] = loadImage("title13");
        break;
      case 3:
        animFrame = 0;
        actionTimer = 10;
        blinkCounter = 0;
        setState(screen, 3);
        break;
      default:
        break;
      }
      break;
    case 60:
      if (frameCounter == 1) {
        allImages = new Image[40];
        allImages[39] = loadImage("game87");
        countdownImages = loadImages("num", 3);
        loadGameImages(19, 21);
        break;
      }
      if (frameCounter == 2) {
        loadGameImages(22, 30);
        break;
      }
      if (frameCounter == 3) {
        loadGameImages(31, 38);
        break;
      }
      if (frameCounter == 4) {
        col = 5;
        runScene(caseIndex);
        break;
      }
      if (frameCounter == 5) {
        currentScene = 5;
        playSoundLoop(currentScene, -1);
        setState(screen, 0);
      }
      break;
    case 61:
      if (frameCounter == 1) {
        allImages = new Image[93];
        gamesImages = new Image[17];
        // Only chapters 0 to 2 load a chapter-specific set. Other chapters leave those slots null.
        switch (chapter) {
        case 0:
          loadGameImages(49, 53);
          loadGameImages(90, 90);
          break;
        case 1:
          loadGameImages(54, 61);
          loadGameImages(91, 91);
          break;
        case 2:
          loadGameImages(62, 66);
          loadGameImages(92, 92);
          break;
        default:
          break;
        }
        break;
      }
      if (frameCounter == 2) {
        loadGameImages(67, 76);
        break;
      }
      if (frameCounter == 3) {
        loadGameImages(19, 21);
        itemImages = loadImages("item", 14);
        // Only slots 9 to 13 are kept. If any of the 14 images fails, loadImages returns null
        // instead of an array.
        for (int i = 0; i < 9; i++) {
          itemImages[i] = null;
        }
        break;
      }
      if (frameCounter == 4) {
        loadGameImages(78, 89);
        runScene(caseIndex);
        break;
      }
      if (frameCounter == 5) {
        gamesImages = loadImages("games", 17);
        offsetX = 10;
        decayRate = 20;
        offsetStep = 10;
        break;
      }
      if (frameCounter == 6) {
        currentScene = 4;
        playSoundLoop(currentScene, -1);
        setState(screen, 0);
      }
      break;
    case 62:
      if (frameCounter == 1) {
        allImages = new Image[93];
        gamesImages = new Image[17];
        switch (chapter) {
        case 0:
          loadGameImages(49, 53);
          loadGameImages(90, 90);
          break;
        case 1:
          loadGameImages(54, 61);
          loadGameImages(91, 91);
          break;
        case 2:
          loadGameImages(62, 66);
          loadGameImages(92, 92);
          break;
        default:
          break;
        }
        break;
      }
      if (frameCounter == 2) {
        loadGameImages(69, 70);
        loadGameImages(19, 21);
        break;
      }
      if (frameCounter == 3) {
        loadGameImages(88, 89);
        gamesImages = loadImages("games", 17);
        break;
      }
      if (frameCounter == 4) {
        loadGameImages(78, 87);
        break;
      }
      if (frameCounter == 5) {
        runScene(caseIndex);
        break;
      }
      if (frameCounter == 6) {
        currentScene = 2;
        playSoundLoop(currentScene, -1);
        setState(screen, 0);
      }
      break;
    case 63:
      if (frameCounter == 1) {
        paused = true;
        allImages = new Image[90];
        loadGameImages(39, 43);
        break;
      }
      if (frameCounter == 2) {
        loadGameImages(44, 48);
        loadGameImages(19, 21);
        break;
      }
      if (frameCounter == 3) {
        runScene(caseIndex);
        break;
      }
      if (frameCounter == 4) {
        currentScene = 1;
        playSoundLoop(currentScene, -1);
        setState(screen, 0);
      }
      break;
    case 64:
      if (frameCounter == 1) {
        allImages = new Image[100];
        loadGameImages(39, 43);
        break;
      }
      if (frameCounter == 2) {
        loadGameImages(44, 48);
        loadGameImages(19, 21);
        break;
      }
      if (frameCounter == 3) {
        loadGameImages(98, 99);
        runScene(caseIndex);
        break;
      }
      if (frameCounter == 4) {
        currentScene = 5;
        playSoundLoop(currentScene, -1);
        setState(screen, 0);
      }
      break;
    case 65:
      if (frameCounter == 1) {
        allImages = new Image[130];
        break;
      }
      if (frameCounter == 2) {
        loadGameImages(100, 107);
        break;
      }
      if (frameCounter == 3) {
        loadGameImages(108, 116);
        break;
      }
      if (frameCounter == 4) {
        loadGameImages(117, 121);
        break;
      }
      if (frameCounter == 5) {
        loadGameImages(122, 125);
        break;
      }
      if (frameCounter == 6) {
        loadGameImages(126, 129);
        break;
      }
      if (frameCounter == 7) {
        loadGameImages(19, 21);
        runScene(caseIndex);
        break;
      }
      if (frameCounter == 8) {
        arrowX = 1;
        bobSpeed = 0;
        offsetX = 10;
        offsetStep = 1;
        decayRate = 1;
        currentScene = 6;
        playSoundLoop(currentScene, -1);
        setState(screen, 0);
      }
      break;
    case 66:
      if (frameCounter == 1) {
        allImages = new Image[22];
        loadGameImages(0, 8);
        break;
      }
      if (frameCounter == 2) {
        loadGameImages(9, 16);
        break;
      }
      if (frameCounter == 3) {
        loadGameImages(17, 21);
        break;
      }
      if (frameCounter == 4) {
        runScene(caseIndex);
        bubbles = new int[][] {{-31, -20}, {-43, 1}, {-23, 23}, {31, 16}, {36, -17}};
        // Each row holds one value, unlike the four-column cellFlags of screen 9.
        cellFlags = new int[][] {{163}, {168}, {158}, {165}, {173}};
        break;
      }
      if (frameCounter == 5) {
        currentScene = 5;
        bonusPoints = 0;
        playSoundLoop(currentScene, -1);
        setState(screen, 0);
      }
      break;
    case 67:
      if (frameCounter == 1) {
        allImages = new Image[98];
        loadGameImages(0, 4);
        break;
      }
      if (frameCounter == 2) {
        loadGameImages(10, 12);
        loadGameImages(17, 18);
        loadGameImages(19, 21);
        break;
      }
      if (frameCounter == 3) {
        loadGameImages(93, 97);
        break;
      }
      if (frameCounter == 4) {
        runScene(caseIndex);
        break;
      }
      if (frameCounter == 5) {
        currentScene = 1;
        playSoundLoop(currentScene, -1);
        setState(screen, 0);
        // activeIndex is set after setState, which does not touch it.
        activeIndex = 0;
      }
      break;
    default:
      break;
    }
  }

  private void setState(int screen, int count) {
    this.currentScreen = screen;
    this.goalHits = count;
    frameCounter = 0;
    // a negative counter delays the loading of these screens
    if (screen == 13 || screen == 10 && !newDaySceneRendered) {
      frameCounter = -80;
    }
    if (screen != 10 && screen != 16) {
      // Screens 10 and 16 resume at menuStart, while every other screen starts at 0. Screen 9 then
      // overrides this with 1.
      menuIndex = 0;
    } else {
      menuIndex = menuStart;
    }
    if (screen == 9) {
      menuIndex = 1;
    }
  }

  private void setEpisode(int value) {
    this.episode = value;
    // Only episodes 0 to 3 have a map. Higher values keep the previous background and animation.
    if (value <= 3) {
      loadMap(value);
    }
    animFrame = 0;
    itemCount = 0;
    blinkCounter = 0;
  }

  private void loadMap(int index) {
    backgroundImage = loadImage("map" + index);
    // map0 gets the 6-frame "animation0" and map3 gets the 2-frame "game" set. All other maps stop
    // any animation.
    if (index == 0) {
      loadAnimation("animation0", 6);
    } else if (index == 3) {
      loadAnimation("game", 2);
    } else {
      clearAnimation();
    }
  }

  private void loadFaces(int girl) {
    // Girl 0 uses the face0x names and leaves slot 2 null. Other girls use face<girl>0 to
    // face<girl>3.
    if (girl != 0) {
      buttonImages = loadImages("face" + girl, 4);
    } else {
      buttonImages = new Image[4];
      buttonImages[0] = loadImage("face00");
      buttonImages[1] = loadImage("face01");
      buttonImages[3] = loadImage("face03");
    }
  }

  private void loadGameImages(int from, int to) {
    for (int i = from; i < to + 1; i++) {
      // The range is inclusive of to, and allImages must be longer than to. Slot 92 comes from
      // "item2" instead of "game92", which is why screens 61 and 62 size allImages to 93.
      if (i == 92) {
        allImages[i] = loadImage("item2");
      } else {
        allImages[i] = loadImage("game" + i);
      }
    }
  }

  private Image loadImage(String name) {
    Image image;
    try {
      image = createImage(name);
    } catch (Exception e) {
      // On failure this logs the exception and returns null, so drawing code must tolerate null
      // slots.
      image = null;
      System.err.println(e);
    }
    // This compares references, not contents. It matches only when the caller passes the literal
    // "title13". A name built at run time, such as "title" + 13, would not reload the animation.
    if (name == "title13") {
      loadAnimation("animation", 4);
    }
    return image;
  }

  // Returns null if any image fails to load.
  private Image[] loadImages(String name, int count) {
    Image[] images = new Image[count];
    try {
      for (int i = 0; i < count; i++) {
        // This is a reference comparison, so only the literal "item" counts. Slot 14 comes from
        // "game87", which only matters when count is at least 15, as in screen 13.
        if (i == 14 && name == "item") {
          images[i] = createImage("game87");
        } else {
          images[i] = createImage(name + i);
        }
      }
      return images;
    } catch (Exception e) {
      images = null;
    }
    return images;
  }

  // Stops at the first image that fails to load.
  private void loadImageRange(int from, int to, Image[] images, String name) {
    try {
      for (int i = from; i < to + 1; i++) {
        images[i] = createImage(name + i);
        // The same literal-identity rule applies here. Reaching index 13 of "title" reloads the
        // 4-frame animation, as loadImage does for "title13".
        if (name == "title" && i == 13) {
          loadAnimation("animation", 4);
        }
      }
    } catch (Exception e) {
    }
  }

  private void releaseGirlImages(int girl) {
    // girlImages needs at least 8 slots. Any girl value other than 0, 1 or 2 frees only slots 5 to
    // 7.
    if (girl == 0) {
      for (int i = 1; i < 5; i++) {
        girlImages[i] = null;
      }
    } else if (girl == 1) {
      girlImages[0] = null;
      girlImages[2] = null;
      girlImages[4] = null;
    } else if (girl == 2) {
      girlImages[0] = null;
      girlImages[1] = null;
      girlImages[3] = null;
    }
    girlImages[5] = null;
    girlImages[6] = null;
    girlImages[7] = null;
  }

  private void drawBackground(Graphics g, int color) {
    g.setColor(color);
    g.fillRect(0, 0, 240, 320);
    // The tile alternates between the two back images on each repaint. Screen 13 pins it to image
    // 0.
    animFrame2 = (animFrame2 + 1) % 2;
    if (currentScreen == 13) {
      animFrame2 = 0;
    }
    // 20 rows × 16 px cover the 320 px height, which assumes 16 px tall tiles.
    for (int i = 0; i < 20; i++) {
      g.drawImage(backImages[animFrame2], 0, i * 16, 0);
    }
  }

  private void drawButtons(int left, int right, Graphics g) {
    // -1 means no button on that side. Buttons anchor to the bottom corners, 2 px in from the
    // edges.
    if (left != -1) {
      g.drawImage(bottomImages[left], 2, 318,
          Graphics.BOTTOM | Graphics.LEFT);
    }
    if (right != -1) {
      g.drawImage(bottomImages[right], 238, 318,
          Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  private void drawFrame(int left, int right, int color, Graphics g) {
    drawBackground(g, color);
    drawButtons(left, right, g);
  }

  private void drawSlideFrame(Graphics g, Image[] images, int progress) {
    int imgW = images[0].getWidth();
    int imgH = images[0].getHeight();
    // The image is centred. For example, a 200 × 100 image gives x = 20 and y = 110.
    int x = (240 - imgW) >> 1;
    int y = (320 - imgH) >> 1;

    g.setColor(0);
    g.fillRect(0, 0, 240, 320);

    g.setClip(x, y, imgW, imgH);
    g.setColor(0x00FC0C11);
    g.fillRect(x, y, imgW, imgH);

    g.setColor(0);
    // progress runs from 0 to 20 over the image height. With progress 10 and imgH 100, stripeY is
    // 50.
    int stripeY = progress * imgH / 20;
    g.fillRect(x, y + stripeY, imgW, 77 + imgH - (y + stripeY));

    g.drawImage(images[1], x, y + progress * imgH / 20, Graphics.TOP | Graphics.LEFT);
    // images[0] is drawn last so it covers the sliding images[1].
    g.drawImage(images[0], x, y, Graphics.TOP | Graphics.LEFT);
    // The full-screen clip is restored so later drawing is not confined to the image.
    g.setClip(0, 0, 240, 320);
  }

}
