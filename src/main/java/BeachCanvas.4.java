import com.nokia.mid.ui.FullCanvas;

/**
 * Full-screen Nokia canvas that keeps the beach story state. chapter must be 0, 1 or 2: the
 * per-chapter tables below are indexed by it, so any other value throws
 * ArrayIndexOutOfBoundsException there, while switch-based branches show nothing.
 */
public class BeachCanvas extends FullCanvas implements Runnable {

    final int screenWidth;
    final int screenHeight;
    final int centerX;
    final int centerY;

    /**
     * Read as flags[event][3]. Entries are bytes, so comparisons with int constants see
     * sign-extended values: a stored -3 compares equal to 0xFFFFFFFD.
     */
    private byte[][]  flags;
    private int[][]   bubbles;
    private String    playerName;
    private int       chapter;
    private String[][] choiceTexts;
    private int       affectionBaseline;
    private int       dayNumber;
    private int       endFlag;
    private boolean   autoMode;
    /**
     * Compared against several threshold sets: 200/450 for events, 201/351 for the morning
     * meeting, and 1000/2000 for the finale. chooseOutfitReply measures it against
     * affectionBaseline.
     */
    private int       affection;
    private int       selectedIndex;
    private int       tickCount;
    private int       sceneProgress;
    int gameState;

    // Opening dialogue of the chapter, then advances the day counter.
    private void runDayIntro() {
        int[] talkIds = {1, 63, 131};
        // Rows have different lengths (4, 5, 5), matched to each chapter's opening block.
        int[][] types = {{-1, 2, 0, 0}, {-1, -1, 3, 4, -1}, {-1, -1, 0, 3, 3}};
        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
        this.showLines(talk, types[chapter]);
        // Incremented only after the lines are handed to showLines, once per call.
        dayNumber++;
    }

    private void runScene(int i) {
        // Both are reset before the autoMode early return, so mini-game mode also starts with
        // endFlag 6 and sceneProgress 0.
        endFlag = 6;
        sceneProgress = 0;
        if (autoMode) {
            this.showLine("小游戏模式，挑战您的极限", -1);
            return;
        }
        switch (i) {
            case 0: {
                String[] talk = this.loadTalk(this.readTalkLine(173));
                this.showLinesWith(talk, -1);
                return;
            }

            case 1: {
                if (chapter != 1) {
                    // The middle entry is never read because chapter 1 takes the inline branch
                    // below.
                    int[] talkIds = {27, 0, 158};
                    int[] types = {-1, -1};
                    String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                    this.showLines(talk, types);
                    return;
                }
                String[][] texts = {
                    {playerName + "：“每次一个人擦防晒霜都特别费劲……”"},
                    {playerName + "：“……”", "（原来她也会有害羞的表情啊。）"}
                };
                int[][] types = {{-1}, {-1, -1}};
                // The higher threshold must be tested first. At affection 200 or below, chapter 1
                // shows no line for this event.
                if (affection > 450) {
                    this.showLines(texts[1], types[1]);
                    return;
                }
                if (affection > 200) {
                    this.showLines(texts[0], types[0]);
                }
                return;
            }

            case 2: {
                int[] talkIds = {36, 98, 165};
                String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                this.showLinesWith(talk, -1);
                return;
            }

            case 3: {
                if (chapter == 0) {
                    String[] talk = this.loadTalk(this.readTalkLine(4));
                    this.showLinesWith(talk, -1);
                    return;
                }
                // A chapter outside 0 to 2 reaches the bare return and shows nothing.
                if (chapter != 1) {
                    if (chapter == 2) {
                        if (affection > 200) {
                            String[] talk = this.loadTalk(this.readTalkLine(138));
                            this.showLinesWith(talk, -1);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(137));
                        this.showLinesWith(talk, -1);
                        return;
                    }
                    return;
                }
                String[] talk = this.loadTalk(this.readTalkLine(69));
                // Needs a block of at least two lines, and prefixes the player name to the second.
                // At affection 200 or below the block is replaced by talk 68, so the prefix is
                // dropped.
                talk[1] = playerName + talk[1];
                int[] talkTypes = {-1, -1};
                if (affection > 200) {
                    this.showLines(talk, talkTypes);
                    return;
                }
                talk = this.loadTalk(this.readTalkLine(68));
                this.showLinesWith(talk, -1);
                return;
            }

            case 4: {
                switch (chapter) {
                    case 0: {
                        if (affection > 200) {
                            String[] talk = this.loadTalk(this.readTalkLine(10));
                            this.showLinesWith(talk, -1);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(9));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    case 1: {
                        if (affection > 200) {
                            String[] talk = this.loadTalk(this.readTalkLine(74));
                            this.showLinesWith(talk, -1);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(73));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    case 2: {
                        if (affection > 200) {
                            String[] talk = this.loadTalk(this.readTalkLine(143));
                            this.showLinesWith(talk, -1);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(142));
                        this.showLinesWith(talk, -1);
                        return;
                    }
                }
                return;
            }

            case 5: {
                switch (chapter) {
                    case 0:
                    case 2: {
                        String[] talk = this.loadTalk(this.readTalkLine(40));
                        this.showLinesWith(talk, -1);
                        return;
                    }
                    case 1: {
                        // The starting value 40 is the same block chapters 0 and 2 use. Testing
                        // 450 before 200 gives 104 above 450, 103 from 201 to 450, else 40.
                        int talkIndex = 40;
                        if (affection > 450) {
                            talkIndex = 104;
                        } else if (affection > 200) {
                            talkIndex = 103;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(talkIndex));
                        this.showLinesWith(talk, -1);
                        return;
                    }
                }
                return;
            }

            case 6: {
                switch (chapter) {
                    case 0: {
                        if (affection > 200) {
                            String[] talk = this.loadTalk(this.readTalkLine(17));
                            this.showLinesWith(talk, -1);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(16));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    case 1: {
                        String[] talk = {
                            playerName + "：“呵呵呵呵……”",
                            "“这么大把锤子，被砸一下肯定很疼……”"
                        };
                        int[] types = {-1, -1};
                        this.showLines(talk, types);
                        return;
                    }

                    case 2: {
                        if (affection > 200) {
                            String[] talk = this.loadTalk(this.readTalkLine(148));
                            this.showLinesWith(talk, -1);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(147));
                        this.showLinesWith(talk, -1);
                        return;
                    }
                }
                return;
            }

            case 7: {
                // Each pair is {id above 200, id at 200 or below}, one pair per chapter.
                int[][] talkIds = {{23, 22}, {85, 84}, {154, 153}};
                if (affection > 200) {
                    String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][0]));
                    this.showLinesWith(talk, -1);
                    return;
                }
                String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][1]));
                this.showLinesWith(talk, -1);
                return;
            }
        }
    }

    // ── runFollowUp(int i) ────────────────────────────────────────────────────
    // Dialogue for event i, chosen per chapter.
    private void runFollowUp(int i) {
        switch (i) {
            case 0: {
                int[][] talkIds = {{45}, {112}, {177, 176}};
                int[] types = {-1, -1};
                // Only chapter 2's row has a second id. The chapter test comes first, so
                // flags[0][3] is read and [1] indexed only for chapter 2.
                if (chapter == 2 && flags[0][3] < 3) {
                    String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][1]));
                    this.showLines(talk, types);
                    return;
                }
                String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][0]));
                this.showLines(talk, types);
                return;
            }

            case 1: {
                switch (chapter) {
                    case 2:
                    case 0: {
                        // The empty row for chapter 1 is never indexed, because chapter 1 goes to
                        // its own case. Columns are ordered above 450, above 200, else.
                        int[][] talkIds = {{32, 31, 30}, new int[0], {161, 160, 159}};
                        int[] types = {-1, -1};
                        if (affection > 450) {
                            String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][0]));
                            this.showLines(talk, types);
                            return;
                        }
                        if (affection > 200) {
                            String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][1]));
                            this.showLines(talk, types);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][2]));
                        this.showLines(talk, types);
                        return;
                    }

                    case 1: {
                        if (affection > 450) {
                            this.showLine(playerName + "： “还不错，下次再继续帮我吧。”", -1);
                            return;
                        }
                        if (affection > 200) {
                            String[] lines = {playerName + "：“……。”", "她给了你一个微笑，然后去跳水了。"};
                            int[] types = {-1, -1};
                            this.showLines(lines, types);
                            return;
                        }
                        // A single space is shown, so this path still produces one line at low
                        // affection.
                        this.showLine(" ", -1);
                        return;
                    }

                    default:
                        return;
                }
            }

            case 2: {
                switch (chapter) {
                    case 0:
                    case 2: {
                        int[] talkIds = {37, 0, 166};
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    case 1: {
                        String[] lines = {playerName + "：“……”", "（她什么也没说，但是却用一种非常温柔的眼神看着你。）"};
                        int[] types = {-1, -1};
                        this.showLines(lines, types);
                        return;
                    }

                    default:
                        return;
                }
            }

            case 3: {
                int[] talkIds = {6, 70, 139};
                String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                this.showLinesWith(talk, -1);
                return;
            }

            case 4: {
                switch (chapter) {
                    case 0: {
                        int talkIndex = 11;
                        // 10 is checked before 5, and only 10 sets endFlag to 0. Any other flag
                        // value gives talk 11.
                        if (flags[4][3] == 10) {
                            endFlag = 0;
                            talkIndex = 14;
                        } else if (flags[4][3] == 5) {
                            talkIndex = 13;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(talkIndex));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    case 1: {
                        // Same flag rule as chapter 0: 10 sets endFlag to 0, and 5 gives the
                        // middle reply.
                        if (flags[4][3] == 10) {
                            endFlag = 0;
                            String[] lines = {
                                playerName + "：“不错，你是第一个打破我记录的人呢……”",
                                "她说完微微的一笑，然后走了。"
                            };
                            int[] types = {-1, -1};
                            this.showLines(lines, types);
                            return;
                        }
                        if (flags[4][3] == 5) {
                            String[] lines = {
                                "（你知道这个时候肯定有个人在看着你，然后故意摆出了一副胜利的姿态。）",
                                playerName + "：“呵……现在高兴还早了点。”"
                            };
                            int[] types = {-1, -1};
                            this.showLines(lines, types);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(75));
                        // The loaded block must have at least two lines. The player name is
                        // prefixed to the second.
                        talk[1] = playerName + talk[1];
                        int[] types = {-1, -1};
                        this.showLines(talk, types);
                        return;
                    }

                    case 2: {
                        String[] talk = this.loadTalk(this.readTalkLine(144));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    default:
                        return;
                }
            }

            case 5: {
                switch (chapter) {
                    case 2:
                    case 0: {
                        // The middle entry is never read because chapter 1 has its own case.
                        int[] talkIds = {41, 0, 170};
                        int[] talkIndices = {-1, -1};
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                        this.showLines(talk, talkIndices);
                        return;
                    }

                    case 1: {
                        String[] talk;
                        if (affection > 450) {
                            talk = this.loadTalk(this.readTalkLine(106));
                            this.showLinesWith(talk, -1);
                            return;
                        }
                        talk = this.loadTalk(this.readTalkLine(105));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    default:
                        return;
                }
            }

            case 6: {
                int[] talkIds = {18, 81, 149};
                String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                this.showLinesWith(talk, -1);
                return;
            }

            case 7: {
                switch (chapter) {
                    case 0:
                    case 2: {
                        // Column 0 is used when flags[7][3] is 10, which also sets endFlag to 0.
                        // Column 1 is used otherwise. The empty row for chapter 1 is never
                        // indexed.
                        int[][] talkIds = {{26, 24}, new int[0], {157, 155}};
                        int[] types = {-1, -1, -1};
                        if (flags[7][3] == 10) {
                            endFlag = 0;
                            String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][0]));
                            this.showLines(talk, types);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][1]));
                        this.showLines(talk, types);
                        return;
                    }

                    case 1: {
                        this.showLine(playerName + "：“做得不错嘛。”", -1);
                        return;
                    }

                    default:
                        return;
                }
            }
        }
    }

    // ── runAltScene(int i) ────────────────────────────────────────────────────
    // Alternative dialogue for event i, chosen per chapter and by the
    // affection and flag checks of each branch.
    private void runAltScene(int i) {
        switch (i) {
            case 0: {
                int[] talkIds = {46, 113, 178};
                int[] types = {-1, -1};
                String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                this.showLines(talk, types);
                return;
            }

            case 1: {
                switch (chapter) {
                    case 2:
                    case 0: {
                        int[] talkIds = {33, 0, 162};
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    case 1: {
                        this.showLine(playerName + "：“我还是自己来吧。”（她走到一边自己又开始擦了……因为我没擦好吧？）", -1);
                        return;
                    }

                    default:
                        return;
                }
            }

            case 2: {
                switch (chapter) {
                    case 2:
                    case 0: {
                        int[] talkIds = {38, 0, 167};
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    case 1: {
                        this.showLine(playerName + "：“……”（她什么也没说，转身去游泳了）", -1);
                        return;
                    }

                    default:
                        return;
                }
            }

            case 3: {
                int[] talkIds = {7, 71, 140};
                String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                this.showLinesWith(talk, -1);
                return;
            }

            case 4: {
                int[] talkIds = {12, 71, 145};
                String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                this.showLinesWith(talk, -1);
                return;
            }

            case 5: {
                switch (chapter) {
                    case 2:
                    case 0: {
                        int[] talkIds = {42, 0, 171};
                        int[] talkIndices = {-1, -1};
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                        this.showLines(talk, talkIndices);
                        return;
                    }

                    case 1: {
                        // Matches a stored byte -3 after sign extension. It is checked before
                        // affection, so this ending wins even above 450 and also sets endFlag to
                        // 0.
                        if (flags[5][3] == 0xFFFFFFFD) {
                            endFlag = 0;
                            this.showLine(playerName + "：“不过如此……”（她转身的时候一脸失望的表情……）", -1);
                            return;
                        }
                        if (affection > 450) {
                            String[] talk = this.loadTalk(this.readTalkLine(108));
                            this.showLinesWith(talk, -1);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(107));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    default:
                        return;
                }
            }

            case 6: {
                // Chapter 1's row holds one id, and its branch reads only index 0. Chapters 0 and
                // 2 read [0] on flag -3 (setting endFlag to 0) and [1] otherwise.
                int[][] talkIds = {{20, 19}, {82}, {151, 150}};
                int[] types = {-1, -1, -1, -1};
                switch (chapter) {
                    case 0:
                    case 2: {
                        if (flags[6][3] == 0xFFFFFFFD) {  // flag value -3
                            endFlag = 0;
                            String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][0]));
                            this.showLines(talk, types);
                            return;
                        }
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][1]));
                        this.showLines(talk, types);
                        return;
                    }

                    case 1: {
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter][0]));
                        this.showLines(talk, types);
                        return;
                    }

                    default:
                        return;
                }
            }

            case 7: {
                switch (chapter) {
                    case 2:
                    case 0: {
                        int[] talkIds = {25, 0, 156};
                        String[] talk = this.loadTalk(this.readTalkLine(talkIds[chapter]));
                        this.showLinesWith(talk, -1);
                        return;
                    }

                    case 1: {
                        this.showLine(playerName + "：“……”（她什么也没有说，应该是对我很失望吧。）", -1);
                        return;
                    }

                    default:
                        return;
                }
            }
        }
    }

    // ── runFinale() ──────────────────────────────────────────────────────────
    // Chapter-indexed ending dialogue.
    // Each branch checks affection thresholds:
    //   > 2000  → best-ending dialogue block
    //   > 1000  → mid-ending dialogue block
    //   else    → basic ending
    private void runFinale() {
        // Set before the chapter switch, so it holds even when no case matches.
        endFlag = 888;
        switch (chapter) {
            case 0: {
                // Both thresholds are strict: 2000 exactly gets the middle ending, and 1000
                // exactly gets the basic one.
                if (affection > 2000) {
                    int[] types = {-1, -1, -1, -1};
                    String[] talk = this.loadTalk(this.readTalkLine(50));
                    this.showLines(talk, types);
                    return;
                }
                if (affection > 1000) {
                    // In the inline dialogues, types has one entry per line. These lengths follow
                    // the size of each loaded block.
                    int[] types = {-1, -1, 1, -1, 4, -1, 2, -1};
                    String[] talk = this.loadTalk(this.readTalkLine(49));
                    this.showLines(talk, types);
                    return;
                }
                int[] types = {0, -1};
                String[] talk = this.loadTalk(this.readTalkLine(48));
                this.showLines(talk, types);
                return;
            }

            case 1: {
                if (affection > 2000) {
                    String[] talk = this.loadTalk(this.readTalkLine(120));
                    talk[5] = playerName + talk[5];
                    talk[7] = playerName + talk[7];
                    talk[9] = playerName + talk[9];
                    int[] types = {-1, -1, 4, -1, 0, 2, 0, 1, 0, 2, 4, -1};
                    this.showLines(talk, types);
                    return;
                }
                if (affection > 1000) {
                    String[] talk = this.loadTalk(this.readTalkLine(119));
                    talk[6] = playerName + talk[6];
                    talk[8] = playerName + talk[8];
                    talk[10] = playerName + talk[10];
                    int[] types = {-1, -1, 4, 0, -1, 1, 2, 0, 1, 0, 2, 3, -1, -1, -1};
                    this.showLines(talk, types);
                    return;
                }
                int[] types = {-1, -1};
                String[] talk = this.loadTalk(this.readTalkLine(118));
                this.showLines(talk, types);
                return;
            }

            case 2: {
                if (affection > 2000) {
                    int[] types = {-1, -1, -1, 2, 1, 3, 1, 4, 4, 1, 3};
                    String[] talk = this.loadTalk(this.readTalkLine(185));
                    this.showLines(talk, types);
                    return;
                }
                if (affection > 1000) {
                    int[] types = {-1, -1, -1, -1, 0, 0, 1, 3, -1};
                    String[] talk = this.loadTalk(this.readTalkLine(184));
                    this.showLines(talk, types);
                    return;
                }
                int[] types = {-1, -1, -1};
                String[] talk = this.loadTalk(this.readTalkLine(183));
                this.showLines(talk, types);
                return;
            }
        }
    }

    // ── runMorningMeet() ─────────────────────────────────────────────────────
    // Morning meeting: 3 chapter branches with 3 affection-gated mini-scenes
    // (< 201, < 351, > 350).
    private void runMorningMeet() {
        switch (chapter) {
            case 0: {
                String[] talk = this.loadTalk(this.readTalkLine(2));
                // The bands are 200 or below, 201 to 350, and 351 or above, so the third test
                // always holds when reached. Block 2 must have three lines, one per band.
                if (affection < 201) {
                    this.showLine(talk[0], 0);
                    return;
                }
                if (affection < 351) {
                    this.showLine(talk[1], 2);
                    return;
                }
                if (affection > 350) {
                    this.showLine(talk[2], 1);
                    return;
                }
                return;
            }

            case 1: {
                // Same bands as chapter 0, with inline lines whose types arrays match their
                // length.
                if (affection < 201) {
                    String[] talk = {
                        "“是那个女孩……”",
                        "“小姐！请问……”",
                        playerName + "：“你挡我的路了。”",
                        "女孩子看了你一眼，走掉了。"
                    };
                    int[] types = {-1, 3, 4, -1};
                    this.showLines(talk, types);
                    return;
                }
                if (affection < 351) {
                    String[] talk = {
                        "“恩？她又在呢……早上好！”",
                        playerName + "：“哦，早……”",
                        "“有什么我可以帮忙的吗？”",
                        playerName + "：“……帮我把这个搬进去吧。”",
                        "“哎？好的！”",
                        "（没想到竟然这么重，她一个女孩子是怎么挪动它的？）"
                    };
                    int[] types = {3, 4, 4, 1, 4, -1};
                    this.showLines(talk, types);
                    return;
                }
                if (affection > 350) {
                    String[] talk = {
                        playerName + "：“您早。”",
                        "“恩？早。”",
                        "（今天她的样子有点奇怪。）",
                        playerName + "：“陪我出去走走吧。”"
                    };
                    int[] types = {1, 1, 1, 2};
                    this.showLines(talk, types);
                    return;
                }
                return;
            }

            case 2: {
                // Bands as above. Blocks 132, 133 and 135 are chosen by band, with 134 not used
                // here.
                if (affection < 201) {
                    String[] talk = loadTalk(readTalkLine(132));
                    int[] types = {0, 3, 3};
                    showLines(talk, types);
                    return;
                }
                if (affection < 351) {
                    String[] talk = loadTalk(readTalkLine(133));
                    int[] types = {0, 1, 1};
                    showLines(talk, types);
                    return;
                }
                if (affection > 350) {
                    String[] talk = loadTalk(readTalkLine(135));
                    int[] types = {-1, -1, 0, 3, 3};
                    showLines(talk, types);
                    return;
                }
            }
        }
    }

    // ── chooseOutfitReply() ──────────────────────────────────────────────────
    // Replaces the reply line according to how much affection was gained
    // (delta = affection - affectionBaseline).
    private void chooseOutfitReply() {
        // Worked example: baseline 300 and affection 340 give delta 40. That is above 30, so
        // chapter 2 says "嗯？", while affection 360 (delta 60) gives "谢谢。". A negative delta falls
        // to the low reply.
        int delta = affection - affectionBaseline;
        switch (chapter) {
            case 0: {
                // Strictly greater: a gain of exactly 30 gets the low reply.
                if (delta > 30) {
                    this.replaceLastLine("好可爱，能帮我穿上吗？", 1);
                    return;
                }
                this.replaceLastLine("这个样式我很喜欢，谢谢。", 2);
                return;
            }

            case 1: {
                if (delta > 30) {
                    this.replaceLastLine("还好了，我可以勉强穿上。", 1);
                    return;
                }
                this.replaceLastLine("恩，你能更有品味一点吗？", 0);
                return;
            }

            case 2: {
                if (delta > 30) {
                    // Chapter 2 splits the high band: 31 to 49 gives one reply and 50 or more
                    // another.
                    if (delta < 50) {
                        this.replaceLastLine("嗯？", 1);
                        return;
                    }
                    this.replaceLastLine("谢谢。", 3);
                    return;
                }
                this.replaceLastLine("（一句话也没说，难道是不合适……）", 2);
                return;
            }
        }
    }

}
