import java.util.Vector;

/**
 * Runs the one-time setup for currentState; each case prepares its screen and returns, and any
 * state without a case is a no-op.
 */
public final class GameScreen extends GameState {
    /* Screen setup handler, run for the current state */
    public static void update() {
        switch (currentState) {
            case 0:
                clearScreenState();
                screenReady = false;
                // screenParams is zeroed before launchMode is stored in slot 1, so that value
                // survives.
                for (int _i = 0; _i < screenParams.length; _i ++) screenParams[_i] = 0;
                setViewport(0,0,320,480,true,false,false);
                if (effectsEnabled) drawCell(0,0,0, false);
                
                screenParams[1] = launchMode;
                
                if (launchMode == 1) {
                    // saveData[692] being 0 selects locale detection; otherwise the stored index
                    // in saveData[693] is reused.
                    if (saveData[692] == 0) {
                        // pick the language from the device locale
                        String language = System.getProperty("microedition.locale").substring(0, 2);
                        int i=0;
                        int size = languageCodes.length;

                        int lang_num = 0;
                        for (i = 0; i<size; i++)
                        {
                                // indexOf matches anywhere in the entry, so the first entry
                                // containing the two letters wins.
                                if (languageCodes[i].indexOf(language)>= 0) {
                                        lang_num = i;
                                        break;
                                }
                        }
                        
                        // i equals size only when the loop ran to the end without a match;
                        // lang_num then stays 0, so the first language is the fallback.
                        if (i==size) {
                            System.out.println("No Lang detect");
                            languageNotDetected = true;
                        }
                        languageIndex = lang_num;
                    } else {
                        languageIndex = saveData[693];
                    }
                    
                    // A failed load is swallowed so the setup still completes.
                    try {
                        loadRecord(139);
                    } catch (Exception ex) { /* ignore */ }
                    
                    setBitFlags(new int[] {0});
                    setBitFlags(new int[] {1});
                }
                
                if (launchMode == 4) {
                    // Each item takes two entries in pairTable; the second one selects a bit, and
                    // % 32 keeps the shift inside an int.
                    screenParams[3] =  (1<<(pairTable[(selectedItem<<1)+1]%32));

                    backgroundReady  = false;
                    resetTimers();
                    
                    frameCounter = 0;
                    int _sound_id = getIconIndex();
                    try {
                        // Record number is offset from the icon index by 186.
                        loadRecord(_sound_id + 188 - 2);
                    } catch (Exception ex) { /* ignore */ }
                    playMusic(_sound_id, 0);
                }
                
                if (launchMode == 2) {
                    setBitFlags(new int[] {1});
                    screenObjects[10] = null;
                    screenObjects[1] = null;
                } 

                fadeLevel = 100; fadeStep = -2;
                resetTouchState();
                
                clearButtons();
                addButton(100, 80, 50, 220, 516, false);
                addButton(220, 80, 50, 220, 2049, false);
            return;

            case 1:
                System.out.println("Game2.On_Logo_Active()+++++++++");
            return;

            case 2:
                enterMenu();
            return;

            case 3:
                playMusic(0,0);
            return;

            case 4:
                for (int _i = 0;_i < levelMenuItems.length;_i ++) {
                    levelMenuItems[_i][8]  = currentCategory;
                    // Each level takes three consecutive entries of levelTable for the category.
                    levelMenuItems[_i][10] = levelTable[currentCategory][_i*3];
                    levelMenuItems[_i][11] = levelTable[currentCategory][_i*3+1];
                    levelMenuItems[_i][14] = levelTable[currentCategory][_i*3+2];
                }
                
                load(levelMenuItems, levelMenuState);
                reset();
                selectedItem = 0;
                levelMenuState[9] = 0;
                
                // Only the first five items get a lock state, matching five levels per category in
                // the isUnlocked index.
                for (int _i = 0;_i < 5;_i ++)
                    levelMenuItems[_i][2] = isUnlocked(currentCategory*5+_i) ? 1:0;

                menuAnimating = false;
            return;

            case 5:
                load(glassesMenuItems, glassesMenuState);
                reset();
                gameMode = 0;
                glassesMenuState[9] = 0;
                clearButtons();
                
                prepareSubMenu();
            return;

            case 6: {
                optionCursor = 0;
                load(optionMenuItems, optionMenuState);
                reset();
                int _c = currentCategory;
                // Modes 2 and 3 override the category with fixed values 5 and 6 for every option
                // item.
                if (gameMode == 2) _c = 5;
                if (gameMode == 3) _c = 6;
                for (int _i = 0;_i < optionMenuItems.length;_i ++) optionMenuItems[_i][8] = _c;
                optionMenuState[9] = 0;
                updateMenuLabels();

                menuAnimating = false;
            return;
            }
            
            case 7:
                MiniGameSetup.setupAchievements();
            return;
            
            case 8:
                pool = new ObjectPool(2,16,0);
                secondaryPool = new ObjectPool(1,16,1);
                
                tileActors = new SpriteActor[5][6];
                MiniGameSetup.buildTileGrid(difficulty);
            return;
            
            case 9:
                tileMap = (byte[][])resources[0];
                
                pool = new ObjectPool(3, 6, 0);
                initTiles();
                
                resetBoard();
                roundPhase = 2;
                spritePool = new ObjectPool(1,8,2);
                
                countdown = 30;
                
                elapsedTime = 0L;
                pendingEvents = new Vector<>();
            return;
            
            case 10:
                if (needsReset) clearScreenState();
                
                scrollOffset = 0;
                // pathIndex is -1 while the tab is selected and only becomes 0 afterwards; the
                // order is kept.
                pathIndex = -1; pathActive = true; resetTouchState();
                // screenObjects[6] must be non-null here.
                screenObjects[6].select(selectedTab);

                pathIndex = 0;
                
                beginPlay(); raceFinished = false;
            return;
            
            case 11:
                MiniGameSetup.setupCombat();
            return;
            
            case 12: {
                saveRecord(31);
                perfectRun = false;
                bonusAwarded = false;
                
                // With no hits the accuracy is 0 and the division is skipped; when hitCount is
                // positive the denominator is at least 1.
                if (hitCount == 0) {
                    accuracy = 0;
                } else {
                    // Integer percentage, truncated: 7 hits and 2 misses give 77.
                    accuracy = hitCount*100/(hitCount + missCount);
                }
                if(currentCombo > bestCombo)
                    bestCombo = currentCombo;
                
                StageLoader.computeSpeedRating();
                StageLoader.computeComments();
                StageLoader.computeCategory();
                
                // roundScores is created lazily with 5 slots, so roundIndex must stay in 0..4.
                if (roundScores == null) {
                    roundScores = new byte[5];
                }
                // The cast to byte keeps stars as-is only for values in -128..127.
                roundScores[roundIndex] = (byte)stars;
                
                int _t = finishTime;
                int _p = 0; timeRank = 13;
                
                // rank the finish time
                if (_t <= 1000) {
                    _p = 1; timeRank = 13;
                }
                if (_t <= 800)  {
                    _p = 2; timeRank = 11;
                }
                if (_t <= 600)  {
                    _p = 3; timeRank = 9;
                }
                if (_t <= 400)  {
                    _p = 4; timeRank = 7;
                }
                if (_t <= 200)  {
                    _p = 5; timeRank = 5;
                }
                if (_t <= 100)  {
                    _p = 6; timeRank = 3;
                }
                
                if (gameMode == 1 && playMode == 0) {
                    if(isDemo()) {
                        // Integer division truncates, so difficulty 1 adds 3 and difficulty 2 adds
                        // 6.
                        skillRatings[currentCategory] += difficulty * 10 / 3;
                    } 
                    else {
                        // move the rating towards the finish time
                        if (_t > 1000) {
                            skillRatings[currentCategory] += 60;
                        } else {
                            // Maps the 0..1000 rating onto an expected time of 200..500, so a
                            // rating of 1000 expects 500 and a rating of 0 expects 200.
                            int normBest = 200 + skillRatings[currentCategory]*300/1000;
                            // Skipping equality leaves the rating unchanged when the time matches
                            // exactly.
                            if (_t != normBest) {
                                int bonus = 0;
                                // A finish faster than normBest lowers the rating by up to 30 (at
                                // time 0); slower adds up to 60 (at 1000). With rating 500,
                                // normBest is 350, so a time of 175 gives -15 and 675 gives +30.
                                if (_t < normBest) bonus = ((_t - normBest)*30/(normBest));
                                if (_t > normBest) bonus = ((_t - normBest)*60/(1000 - normBest));
                                skillRatings[currentCategory] += bonus; 
                            }
                        }
                        // The rating is clamped to 0..1000 so normBest stays within 200..500 and
                        // the divisors normBest and 1000 - normBest never reach zero.
                        if (skillRatings[currentCategory] > 1000) skillRatings[currentCategory] = 1000;
                        if (skillRatings[currentCategory] < 0) skillRatings[currentCategory] = 0;
                    }
                }
                saveRecord(getIconIndex());
                commitRecord(33);
                
                if (gameMode == 1) {
                    roundStars[roundIndex] = stars;
                    
                    // Category of a new best time depends on playMode: the category in mode 0,
                    // otherwise the selected item.
                    if (finishTime < bestTime) {
                        bestTime = finishTime;
                        if (playMode == 0) bestTimeCategory = currentCategory;
                        else bestTimeCategory = selectedItem;
                    }
                    if (finishTime > worstTime) {
                        worstTime = finishTime;
                        worstTimeCategory = currentCategory;
                    }
                }
                
                resultTimer = 0L;
            return;
            }

            case 13:
                MiniGameSetup.setupMenu();
            return;
            
            case 14:
                hitTotal = 0;
                pool = new ObjectPool(6,128,0);
                
                MiniGameSetup.setupParticles(difficulty);
                
                scrollY = -30;
                startTimer();
            return;
            
            case 15:
                popperData = (int[][])resources[2];
                initPopper();
                
                pool = new ObjectPool(4,4,0);
                
                MiniGameSetup.countBehind();
            return;
            
            case 16:
                echoData = (int[][])resources[4];
                pool = new ObjectPool(7,20,0);
                
                echoIndex = -1;
                
                MiniGameSetup.setupEcho();
                startTimer();
            return;
                
            case 17:
                pool = new ObjectPool(1,6,0);
                MiniGameSetup.loadPuzzleLayout(difficulty);
                
                initPuzzle();
            return;
                
            case 18:
                pool = new ObjectPool(1,256,0);
                // The second pool exists only for mode 2 or for mode 1 with playMode 1, the same
                // condition that sets versusMode in case 20.
                if(gameMode == 2 || (gameMode == 1 && playMode == 1))
                    secondaryPool = new ObjectPool(13, 4, 0);
                MiniGameSetup.loadMazeLayout(difficulty);
            return;
            
            case 19:
                zenData = (int[][])resources[7];
                pool = new ObjectPool(10,10,0);
                MiniGameSetup.setupOrder();
                spritePool = new ObjectPool(1, 10, 2);
            return;
            
            case 20:
                versusMode = gameMode == 2 || (gameMode == 1 && playMode == 1);
                pool = new ObjectPool(1,32,0);
                StageLoader.setupStage(difficulty);
            return;
            
            case 21:
                hitTotal = 0;
                dialData = (int[][])resources[9];
                initDial();
                pool = new ObjectPool(9, 5, 0);
                
                StageLoader.resetSlots();
            return;
            
            case 22:
                StageLoader.createSprites();
            return;
            
            case 23:
                quartetData = (int[][])resources[10];
                inputLocked = false;
                
                StageLoader.buildOperations();
                
                hitTotal = 0;
                countdown = 30;
                
                startTimer();
                
                addButton(275, 450, 45, 30, 202, false);
            return;
                
            case 24:
                enterRoundSummary();
            return;

            case 25:
                perfectRun = false;
                bonusAwarded = false;
                
                StageLoader.computeSpeedRating();
                StageLoader.computeComments();
                StageLoader.computeCategory();
                
                // show the result banner
                if (stars == 0) {
                    showBanner(311, 0, 40);
                } else {
                    // Three banner variants per star count, picked at random: 1 star uses
                    // 312..314, 2 stars 315..317, assuming randomInt includes both bounds.
                    int _f = 312+(stars-1)*3 + MathUtil.randomInt(0,2); showBanner(_f, 0, 40);
                }
                
                resetTouchState();
                resultTimer = 0L;
                
                clearButtons();
                addButton(125, 230, 100, 70, 2049,false);
                addButton(0, 230, 100, 70, 516,false);
            return;
            
            case 26:
                StageLoader.loadStage(difficulty);
            return;
            
            case 27:
                routeData = (int[][])resources[12];
                inputLocked = false;
                StageLoader.buildRoute();
                initRoute();
            return;
            
            case 28:
                StageLoader.setupChallenge(difficulty);
            return;
            
            case 29:
                StageLoader.setupDuel();
            return;
            
            case 30:
                boardData = (int[][])resources[17];
                inputLocked = false;
                StageLoader.buildBoard();
                initBoardState();
            return;
            
            case 31:
            return;
            
            case 32:
                StageLoader.setupBonus();
            return;
            
            case 33:
                StageLoader.setupBonusLevel(difficulty);
                startBonus();
            return;
            
            case 34:
                gridData = (int[][])resources[28];
                inputLocked = false;
                StageLoader.buildGrid();
            return;
            
            case 35:
                pathData = (int[][])resources[20];
                inputLocked = false;
                StageLoader.buildPath();
            return;
            
            case 36:
                ExtraScreens.setupTrack(difficulty);
                initTrack();
            return;
            
            case 37:
                targetData = (int[][])resources[23];
                targetPositions = new int[2][2];
                setupTargets();
            return;
            
            case 38:
                resetTargets();
                startTargets();
            return;
            
            case 39:
                bookData = (int[][])resources[25];
                ExtraScreens.setupBook();
            return;
            
            case 40:
                // Key code 67 picks the first choice; any other key picks the second.
                if (lastKey == 67) {
                    choiceIndex = 0;
                } else {
                    choiceIndex = 1;
                }
                resetTouchState();
                clearButtons();
                addButton(98, 119, 130, 40, 0, false);
                addButton(98, 159, 130, 40, 1, false);
                menuAnimating = false;
                menuRefresh = true;
            return;
            
            case 41:
                ExtraScreens.setupPage();
            return;
            
            case 42:
                ExtraScreens.setupGallery();
            return;
            
            case 43:
                ExtraScreens.setupStory();
            return;
            
            case 44:
                coinsEarned = 0;
                resultTimer = 0L;
                roundPhase = 1;
                // timeLeft counts tenths of a second.
                timeLeft = timeLimitSeconds * 10;
                startTime = System.currentTimeMillis();
                currentCategory = 0;
                // Banner frame advances by one per 20 points of total score.
                showBanner(305 + StageLoader.totalScore() / 20, 0, 0);
                addScore(StageLoader.totalScore());
                updateHighScores();
                rewardIndex = 0;
                saveData[400] = (byte) bestTimeCategory;
                saveProgress();
                newRecord = false;
                // The stored byte holds totalScore / 5; a higher value replaces it and flags a new
                // record.
                if (saveData[403] < StageLoader.totalScore() / 5) {
                    // The byte cast wraps once totalScore / 5 exceeds 127.
                    saveData[403] = (byte) (StageLoader.totalScore() / 5);
                    newRecord = true;
                }
                saveData[395] = (byte) lastLevel;
                // In demo mode progress is updated in memory but not saved here.
                if (!isDemo()) {
                    saveGame(true);
                }
                resultStep = 0;
                clearButtons();
                addButton(125, 230, 100, 70, 2049, false);
                addButton(0, 230, 100, 70, 516, false);
            return;
            
            case 45:
                addButton(125, 230, 100, 70, 2049, false);
                addButton(0, 230, 100, 70, 516, false);
                resultTimer = 0L;
                currentCategory = 0;
                if (playMode == 2) {
                    roundPhase = 0;
                    maxPercent = 70;
                    // Three rounds are summed and 18 is treated as the maximum, i.e. 6 stars per
                    // round.
                    int total = roundStars[0] + roundStars[1] + roundStars[2];
                    int value;
                    if (total == 0) {
                        value = 20;
                    } else if (total == 18) {
                        value = 70;
                    } else {
                        // Scales total into 20..70 with a random jitter of -1..1: total 9 gives 20
                        // + 25 = 45, then 44..46.
                        value = 20 + total * 50 / 18 + MathUtil.randomSigned(-1, 1);
                    }
                    // Clamping is needed because the jitter can push the value outside 20..70 near
                    // either end.
                    if (value < 20) {
                        value = 20;
                    }
                    if (value > 70) {
                        value = 70;
                    }
                    percent = value;
                    ExtraScreens.showGauge(86, 85, (byte) percent);
                    // Exactly 20 is the floor and gets its own banner.
                    if (percent == 20) {
                        showBanner(330, 0, 40);
                    } else {
                        // Banner frame from 331 in steps of 10 percent: 21..30 gives 331 and 70
                        // gives 335.
                        int _f = 331 + (percent - 21) / 10; showBanner(_f, 0, 40);
                    }
                    addScore(percent);
                    saveData[402] = (byte) bestTimeCategory;
                    saveData[397] = (byte) lastLevel;
                } else {
                    roundPhase = 1;
                    maxPercent = 100;
                    int total = roundStars[0] + roundStars[1] + roundStars[2];
                    int value;
                    if (total == 0) {
                        value = 0;
                    } else if (total == 18) {
                        value = 100;
                    } else {
                        // Scales total to 0..100 with jitter of -2..2: total 9 gives 50, then
                        // 48..52; the clamp below absorbs overshoot.
                        value = total * 100 / 18 + MathUtil.randomSigned(-2, 2);
                    }
                    if (value < 0) {
                        value = 0;
                    }
                    if (value > 100) {
                        value = 100;
                    }
                    percent = value;
                    ExtraScreens.showGauge(94, 84, (byte) percent);
                    int _pc = percent;
                    // Banner frames 336..345 step through the bands 0, <15, <30, <50, <60, <70,
                    // <80, <90, <100 and 100.
                    if (_pc == 0) {
                        showBanner(336, 0, 40);
                    } else if (_pc < 15) {
                        showBanner(337, 0, 40);
                    } else if (_pc < 30) {
                        showBanner(338, 0, 40);
                    } else if (_pc < 50) {
                        showBanner(339, 0, 40);
                    } else if (_pc < 60) {
                        showBanner(340, 0, 40);
                    } else if (_pc < 70) {
                        showBanner(341, 0, 40);
                    } else if (_pc < 80) {
                        showBanner(342, 0, 40);
                    } else if (_pc < 90) {
                        showBanner(343, 0, 40);
                    } else if (_pc < 100) {
                        showBanner(344, 0, 40);
                    } else {
                        showBanner(345, 0, 40);
                    }
                    addScore(percent);
                    saveData[401] = (byte) bestTimeCategory;
                    saveData[396] = (byte) lastLevel;
                }
                saveGame(true);
            return;
            
            case 46:
                load(bookMenuItems, bookMenuState);
                reset();
                bookMenuState[9] = 0;
            return;
            
            case 47:
            return;
            
            case 48:
                ExtraScreens.setupHelp();
            return;
            
            case 49:
                moreScroll = 0;
                clearEvents();
                
                showScrollText(0x230, 0, 70, 22, 225, 127, 80, 0x1000, 4);
                
                addButton(50, -135, 110, 28, 205, false);
                addButton(180, -135, 110, 28, 206,false);

                addButton(125, 230, 100, 70, 2049,false);
                addButton(0, 230, 100, 70, 516,false);

                addButton(275, 450, 45, 30, 202, false);
                
                menuAnimating = false;
            return;
            
            case 50:
                load(mainMenuItems, mainMenuState);
                reset();
                
                mainMenuState[9] = 0;
                // The third main menu item is disabled in demo mode.
                mainMenuItems[2][2] = isDemo()?0:1;
                menuRefresh = true; pendingDialog = null;
            return;
            
            case 51:
                addButton(100, 52, 148, 34, 0, false);
                addButton(100, 90, 148, 34, 1, false);
                
                addButton(275, 450, 45, 30, 202, false);
                
                menuAnimating = false;
                load(memberMenuItems, memberMenuState);
                reset();
                
                memberMenuState[9] = 0;
                menuRefresh = true; pendingDialog = null;
            return;
            
            case 52:
                ExtraScreens.layoutMenu();
            return;
            
            case 53:
                clearButtons();
                addButton(18,85,150,40,203,true);
            return;
                
            case 54:
                ExtraScreens.setupScoreBoard();
            return;

            case 55:
                // The toggle is read from saved data only when bit 1 of saveData[394] is set;
                // otherwise it keeps its current value.
                if ((saveData[394] & 2) == 2) {
                    toggleSetting = saveData[382] == 0 ? 0 : 1;
                }
                showBanner(132, 0, 40);
                clearButtons();
                addButton(80, -100, 80, 80, 0, false);
                addButton(180, -100, 80, 80, 1, false);
                addButton(0, 450, 45, 30, 201, false);
                addButton(275, 450, 45, 30, 202, false);
                menuAnimating = false;
            return;
            
            case 56:
                ExtraScreens.initNameEntry();
            return;
            
            case 57:
                ExtraScreens.setupCredits();
            return;
            
            case 58:
                creditsScroll = 0;
                showScrollText(136, 0, 0, 25, 60, 130, 140, 0x1000, 7);
                clearButtons();
                addButton(125, 230, 100, 70, 2049,false);
                addButton(0, 230, 100, 70, 516,false);
                addButton(0, 450, 45, 30, 201, false);
            return;
            
            case 59:
                resultTimer = 0L;
                // The first banner and tutorial step 0 are used only when saveData[327] is 5 in
                // playMode 0.
                if (saveData[327] == 5 && playMode == 0) {
                    tutorialStep = 0;
                    showBanner(1512, 0, 40);
                } else {
                    showBanner(122, 0, 40);
                    tutorialStep = 1;
                }
                addButton(0, 450, 45, 30, 201, false);
            return;
            
            case 60:
                resetTouchState();
                startTime = System.currentTimeMillis();
                updateMenuLabels();
                resetTimers();
            return;
            
            case 61:
            return;
            
            case 62:
                setupLevel(difficulty);
                startLevel();
            return;
            
            case 63:
                levelLayout = (int[][])resources[26];
                buildLevel();
                initLevel();
            return;
            
            case 64:
                placeObjects();
                initObjects();
            return;
            
            case 65:
                placeEnemies();
                initEnemies();
            return;
            
            case 66:
                beginPlay();
            return;
            
            case 67:
                load(shopItems, shopState);
                reset();
                clearButtons();
                // This resets menuState, not shopState, which was just loaded.
                menuState[9] = 0;
                selectedTab = 0;
                initShop();
                menuRefresh = true;
            return;
            
            case 68:
                initAchievements();
            return;
            
            case 69:
                initStats();
            return;
            
            case 70:
                initOptions();
            return;
            
            case 71:
                initHelp();
            return;
            
            case 72:
                initAbout();
            return;
            
            case 73:
                initExit();
            break;

            default:
            break;
        }
    }

}
