/*
 * Runs one level of a vertical scroller in which rows of platforms rise up a 240 by 320 screen and
 * the player must keep landing on them. The screen calls paint once per frame and handleKey for
 * input. Both branch on the integer state field, which goes from loading (0) to play (1) and then
 * to one of the result screens 2 to 7. In play, paint advances scrolling, collisions, timed
 * effects and drawing in a single pass. Rows come from weighted random picks against Util tables,
 * and the summed platform weights also set how many row shifts finish the level. changeLevel and
 * the restart branch of handleKey reset the per-level fields without reloading the sprite,
 * platform or HUD images.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLevel {
    /**
     * Supplies the loading, pause-submenu and button drawing, the level chooser and the screen
     * state changes used by this class.
     */
    private GameScreen screen;

    /**
     * Level index. It picks bg<index>.png and the rows of Util.platformWeights and Util.itemWeights.
     */
    private byte bgIndex = 0;
    /**
     * Shared by pickValue and pickType for every row drawn.
     */
    private Random random = new Random();
    /**
     * 0 draws the loading screen once, 1 is play, 2 follows the last life lost, 3 follows any
     * other life lost, 4 and 5 follow items 7 and 8, 6 is a level won, and 7 is winning when
     * bgIndex is 4.
     */
    private int state = 1;
    /**
     * Row of Util.platformWeights for the current level; pickValue reads its first seven entries
     * as the weights of platform kinds 0 to 6.
     */
    private int[] weights;
    public boolean inMenu = false;
    /**
     * Counts row shifts in this level, moved by 10 either way by items 5 and 6; play ends once it
     * reaches totalWeight.
     */
    private int progress = 0;
    /**
     * Sum of weights, so it serves both as the modulus of every random pick and as the level
     * length in row shifts.
     */
    private int totalWeight = 0;
    /**
     * Cycles 0 to 29, one step per frame; platform kinds 1, 3, 5 and 6 take their animation phase
     * from it.
     */
    private byte frame = 0;

    /**
     * Nine platform rows, row i drawn at y = scroll + i * 50; each value packs kind * 1000 plus a
     * random 0 to 162, and is negated while the player stands on it.
     */
    private int[] lanes = new int[9];
    /**
     * Pixel offset of the rows, kept between 0 and -49 by paint, which shifts the rows up one slot
     * each time it reaches -50.
     */
    private short scroll = 0;
    private byte scrollSpeed = 0;
    /**
     * Speed of kind-2 platforms, both for their texture and for how far they carry the player; 5
     * normally, 1 while slowed.
     */
    private byte hazardSpeed = 0;

    /**
     * Walk frame 0 to 3, used as the column of the player sprite cell.
     */
    private byte animFrame = 0;
    /**
     * Index of the row last landed on; landing and pickup searches start here, and paint
     * decrements it when rows shift so it keeps naming the same row.
     */
    private byte lane = 0;
    /**
     * Static, so it carries across instances and level changes; only loadLevel resets it to 2, and
     * adjustEnergy keeps it at most 3.
     */
    private static byte lives = 0;
    /**
     * Energy from 1 to 12; adjustEnergy turns a drop to 0 or below into a lost life and a refill
     * to 12.
     */
    private byte energy = 0;
    /**
     * playerX is the sprite's left edge and playerY its bottom, since the sprite is drawn at
     * playerY minus its height.
     */
    private short playerX = 0;
    private short playerY = 0;
    /**
     * 0 after a move toward larger x and 1 toward smaller x; it picks the sprite row and the
     * direction of the item-3 push.
     */
    private byte direction;
    private boolean falling = true;
    private boolean moving = false;
    /**
     * Set on damage and cleared after 8 frames; the damage checks in drawStep for kinds 3 and 6
     * and for item 11 skip while it is set.
     */
    private boolean blinking = false;
    private byte blinkTick = 0;
    private byte fallSpeed = 0;

    /**
     * Item on each row: 0 none, 1 to 9 pickups handled in paint, 11 and 12 sweeping sprites drawn
     * by drawStep; it shifts along with lanes.
     */
    private int[] itemTypes = new int[9];
    /**
     * Frame counters for timed effects; only indices 2, 3 and 4 are read, for boosted, pushing and
     * slowed.
     */
    private byte[] timers = new byte[12];
    /**
     * 0 gives normal left and right keys, 1 swaps them; item 1 toggles it.
     */
    private byte controlMode = 0;
    private boolean boosted = false;
    private boolean pushing = false;
    private boolean slowed = false;

    /**
     * x of the sweeping sprites, moving 1 pixel per frame and reversing at 240 and at 0 as
     * sweepDir flips.
     */
    private short sweepX = 0;
    private byte spriteFrame = 0;
    private byte sweepDir = 0;
    /**
     * Drives the effect drawn at the top edge by drawOther at hitFlashX for up to 11 frames.
     */
    private boolean hitFlash = false;
    private byte hitFlashTick = 0;
    private short hitFlashX = 0;

    private Image background = null;
    private Image[] spriteImages = new Image[6];
    private Image[] toolImages = new Image[7];
    private Image[] hudImages = new Image[5];

    /**
     * Goes up by one for every six row shifts.
     */
    private int distance = 0;
    /**
     * Selected pause-menu entry, 0 to 3, wrapping both ways in handleKey.
     */
    public byte menuIndex = 0;
    public boolean confirmExit = false;
    public boolean showAbout = false;
    public boolean showOptions = false;
    private int distanceTick = 0;

    /**
     * level must be a valid row index of Util.platformWeights and Util.itemWeights.
     */
    public GameLevel(byte level, GameScreen screen) {
        this.screen = screen;
        this.bgIndex = level;
        // loadLevel leaves state at 0, so the first paint draws the loading screen and switches to
        // play.
        loadLevel(this.bgIndex);
    }

    /**
     * True only during play with no pause menu open.
     */
    public final boolean isPlaying() {
        if(1 == state && !inMenu)
            return true;
        else
            return false;
    }

    /**
     * Resets player and scroll fields, loads the level's images and fills the rows. weights and
     * totalWeight must be set before initLanes, because pickValue and pickType take a modulus by
     * totalWeight.
     */
    private void loadLevel(byte level) {
        try {
            state = 0;
            frame = 0;
            scroll = 0;
            scrollSpeed = 3;
            hazardSpeed = 5;
            animFrame = 0;
            lane = 0;
            // The only place lives is reset; later level changes keep the current count.
            lives = 0x02;
            energy = 0x0c;
            playerX = 50;
            playerY = 50;
            controlMode = 0;
            direction = 0;
            falling = true;
            moving = false;
            blinking = false;
            blinkTick = 0;
            fallSpeed = 7;
            weights = Util.platformWeights[level];
            totalWeight = 0;

            // With weights {4,2,2,0,0,1,1}, totalWeight is 10, so rows are drawn from 0 to 9 and
            // the level lasts 10 shifts.
            for(int i = 0; i < weights.length; i++)
                totalWeight += weights[i];

            // Anchor 20 used throughout is Graphics.TOP | LEFT; the background is named from the
            // level, e.g. level 3 loads bg3.png.
            background = Util.loadImage(new StringBuffer().append("bg").append(level).append(".png").toString());

            for(int i = 0; i < spriteImages.length; i++)
                spriteImages[i] = Util.loadImage(new StringBuffer().append("game").append(i).append(".png").toString());

            for(int i = 0; i < toolImages.length; i++)
                toolImages[i] = Util.loadImage(new StringBuffer().append("tool").append(i).append(".png").toString());

            for(int i = 0; i < hudImages.length; i++)
                hudImages[i] = Util.loadImage(new StringBuffer().append("frame").append(i).append(".png").toString());

            initLanes();
            GameScreen.playWinMusic();
        } catch(Exception ex) {
            Util.logError("Tool", "init(byte byeToolgate)", ex.toString());
            return;
        }
    }

    /**
     * Fills every row with a random platform and item, except row 2, which is always kind 0 with
     * value 77 and keeps whatever itemTypes[2] already holds.
     */
    private void initLanes() {
        try {
            for(int i = 0; i < lanes.length; i++) {
                if(i == 2)
                    lanes[i] = 0x4D;
                else {
                    lanes[i] = pickValue(weights);
                    itemTypes[i] = pickType(Util.itemWeights[bgIndex]);
                }
            }

            return;
        } catch(Exception ex) {
            Util.logError("Tool", "IncStep()", ex.toString());
            return;
        }
    }

    private int pickValue(int pb[]) {
        try {
            // Cumulative pick: with weights {4,2,2,0,0,1,1} and random2 = 7, the bounds grow 4, 6,
            // 8, so the third test hits and the result is 2000 plus a random 0 to 162. A
            // totalWeight of 0 throws, which is logged, and 0 is returned.
            int random2 = Math.abs(random.nextInt() % totalWeight);
            int pbt = pb[0];

            if(random2 < pbt)
                return 0 + Math.abs(random.nextInt() % 163);

            if((random2 >= pbt) && (random2 < (pbt += pb[1])))
                return 1000 + Math.abs(random.nextInt() % 163);

            if((random2 >= pbt) && (random2 < (pbt += pb[2])))
                return 2000 + Math.abs(random.nextInt() % 163);

            if((random2 >= pbt) && (random2 < (pbt += pb[3])))
                return 3000 + Math.abs(random.nextInt() % 163);

            if((random2 >= pbt) && (random2 < (pbt += pb[4])))
                return 4000 + Math.abs(random.nextInt() % 163);

            if((random2 >= pbt) && (random2 < (pbt += pb[5])))
                return 5000 + Math.abs(random.nextInt() % 163);

            // The last bound is not stored back into pbt; the kind-0 result here is reached only
            // when random2 is at or past the sum of the first seven weights.
            if((random2 >= pbt) && (random2 < pbt + pb[6]))
                return 6000 + Math.abs(random.nextInt() % 163);
            else
                return 0 + Math.abs(random.nextInt() % 163);
        } catch(Exception ex) {
            Util.logError("Tool", "RetrunValue(int[] pb)", ex.toString());
        }

        return 0;
    }

    private int pickType(int pb[]) {
        try {
            // The draw runs over totalWeight, the platform sum, not over the item row's own sum.
            // If the 12 item weights add to 6 while totalWeight is 10, draws 6 to 9 fall through
            // every test and give 0, no item.
            int random2 = Math.abs(random.nextInt() % totalWeight);
            int pbt = pb[0];

            if(random2 < pbt)
                return 1;

            if((random2 >= pbt) && (random2 < (pbt += pb[1])))
                return 2;

            if((random2 >= pbt) && (random2 < (pbt += pb[2])))
                return 3;

            if((random2 >= pbt) && (random2 < (pbt += pb[3])))
                return 4;

            if((random2 >= pbt) && (random2 < (pbt += pb[4])))
                return 5;

            if((random2 >= pbt) && (random2 < (pbt += pb[5])))
                return 6;

            if((random2 >= pbt) && (random2 < (pbt += pb[6])))
                return 7;

            if((random2 >= pbt) && (random2 < (pbt += pb[7])))
                return 8;

            if((random2 >= pbt) && (random2 < (pbt += pb[8])))
                return 9;

            if((random2 >= pbt) && (random2 < (pbt += pb[9])))
                return 10;

            if((random2 >= pbt) && (random2 < (pbt += pb[10])))
                return 11;

            if((random2 >= pbt) && (random2 < pbt + pb[11]))
                return 12;
            else
                return 0;
        } catch(Exception ex) {
            Util.logError("Tool", "RetrunValueTool(int[] pb)", ex.toString());
        }

        return 0;
    }

    /**
     * State 0 sets play before drawing the loading screen, so the loading screen shows for one
     * frame only.
     */
    protected final void paint(Graphics g) {
        switch (state) {
            case 0: {
                state = 1;

                screen.drawLoading(g);
            }
            break;

            case 1: {
                g.drawImage(background, 0, 0, 20);

                if(!inMenu) {
                    // At scrollSpeed 3, scroll goes 0, -3, …, -48, -51, then becomes -1 as the
                    // rows shift up one slot.
                    scroll -= scrollSpeed;
                    if (scroll <= -50) {
                        scroll += 50;

                        // Rows and items move together so each item stays on its platform; the new
                        // bottom row gets fresh random values.
                        for(int i = 0; i < lanes.length - 1; i++) {
                            lanes[i] = lanes[i + 1];
                            itemTypes[i] = itemTypes[i + 1];
                        }

                        lanes[lanes.length - 1] = pickValue(weights);
                        itemTypes[lanes.length - 1] = pickType(Util.itemWeights[bgIndex]);
                        progress++;

                        // After the shift, the row the player stood on now has an index one lower.
                        if (lane > 0)
                            lane--;

                        // The level ends on the shift where the row count reaches totalWeight.
                        // Item 6 can already have put it there.
                        if (progress >= totalWeight) {
                            if (bgIndex == 4)
                                state = 7;
                            else
                                state = 6;

                            GameScreen.playWinMusic();
                        }

                        // distanceTick passes 5 on every sixth shift, adding one to distance.
                        distanceTick++;
                        if (distanceTick > 5) {
                            distanceTick = 0;
                            distance++;
                        }
                    }

                    // Platforms are drawn and their hazards applied first, so falling and energy
                    // changes made there are seen by the physics below in the same frame.
                    drawStep(g);

                    // A move started by handleKey plays frames 0 to 3 and then stops by itself.
                    if (moving) {
                        animFrame++;
                        if (animFrame >= 4) {
                            animFrame = 0;
                            moving = false;
                        }
                    }

                    if (blinking) {
                        blinkTick++;
                        if (blinkTick >= 8) {
                            blinking = false;
                            blinkTick = 0;
                        }
                    }

                    // Source cells run left to right by animFrame; falling uses columns 4 to 7 of
                    // the first row, standing uses row 0 or row 1 by direction, and while blinking
                    // the even frames show a fixed cell instead.
                    if (falling) {
                        if (blinking && animFrame % 2 == 0)
                            Util.drawImageClipped(g, spriteImages[0], playerX, playerY - Util.playerSize[1], Util.playerSize[0], Util.playerSize[1], 120, 29);
                        else
                            Util.drawImageClipped(g, spriteImages[0], playerX, playerY - Util.playerSize[1], Util.playerSize[0], Util.playerSize[1], 4 * Util.playerSize[0] + Util.playerSize[0] * animFrame, 0);
                    } else {
                        switch (direction) {
                            case 0: {
                                if (blinking && animFrame % 2 == 0) {
                                    Util.drawImageClipped(g, spriteImages[0], playerX, playerY - Util.playerSize[1], Util.playerSize[0], Util.playerSize[1], 144, 29);
                                    break;
                                }

                                Util.drawImageClipped(g, spriteImages[0], playerX, playerY - Util.playerSize[1], Util.playerSize[0], Util.playerSize[1], Util.playerSize[0] * animFrame, 0);
                                break;
                            }

                            case 1: {
                                if (blinking && animFrame % 2 == 0) {
                                    Util.drawImageClipped(g, spriteImages[0], playerX, playerY - Util.playerSize[1], Util.playerSize[0], Util.playerSize[1], 96, 29);
                                    break;
                                }

                                Util.drawImageClipped(g, spriteImages[0], playerX, playerY - Util.playerSize[1], Util.playerSize[0], Util.playerSize[1], Util.playerSize[0] * animFrame, Util.playerSize[1]);
                            }

                            break;
                        }
                    }

                    // HUD is drawn after the player so it stays on top.
                    drawOther(g);
                    // Falling drops 7 pixels per frame; standing rises with the rows by
                    // scrollSpeed.
                    if (falling) {
                        playerY += fallSpeed;
                    } else {
                        playerY -= scrollSpeed;
                    }

                    boolean bFindPlatform = false;

                    // Landing needs the feet within fallSpeed pixels above a row's top and the
                    // sprite's centre within the platform's 77 pixels. With the row at y 100,
                    // playerY must be 93 to 100. The first match snaps playerY to the row.
                    for(int i = lane; i < lanes.length; i++) {
                        // Clears last frame's standing mark before testing, so at most one row
                        // stays negative.
                        lanes[i] = Math.abs(lanes[i]);
                        if(playerY <= i * 50 + scroll && playerY >= i * 50 + scroll - fallSpeed && playerX + Util.playerSize[0] / 2 >= Math.abs(lanes[i] % 163) && (playerX + Util.playerSize[0] / 2) <= Math.abs(lanes[i] % 163) + 77) {
                            playerY = (short)(i * 50 + scroll);
                            lane = (byte)i;
                            bFindPlatform = true;
                            // a negative value marks the platform the player stands on
                            lanes[i] = -lanes[i];
                            break;
                        }
                    }

                    if(bFindPlatform) {
                        falling = false;
                    } else {
                        falling = true;
                    }

                    // Rows above lane are skipped; types 10 to 12 cannot be picked up, and one
                    // pickup at most happens per frame.
                    for(int i = lane; i < itemTypes.length; i++) {
                        if (itemTypes[i] == 0 || itemTypes[i] == 10 || itemTypes[i] == 11 || itemTypes[i] == 12)
                            continue;

                        // The item is a 16 by 16 box at platform x + 30, standing on the row; the
                        // test needs the player's box to overlap it vertically and horizontally.
                        if((playerY - Util.playerSize[1]) <= i * 50 + scroll && (playerY) >= i * 50 + scroll - 16 && playerX >= Math.abs(lanes[i] % 163) + 30 - Util.playerSize[0] && playerX <= Math.abs(lanes[i] % 163) + 46) {
                            switch(itemTypes[i]) {
                                case 1:
                                    if(controlMode == 0)
                                        controlMode = 1;
                                    else
                                        controlMode = 0;
                                    break;

                                case 2:
                                    boosted = true;
                                    break;

                                case 3:
                                    pushing = true;
                                    break;

                                case 4:
                                    hazardSpeed = 1;
                                    slowed = true;
                                    break;

                                case 5:
                                    // Clamped at zero: progress 7 becomes 0, progress 25 becomes
                                    // 15.
                                    if(progress >= 10)
                                        progress -= 10;
                                    else
                                        progress = 0;
                                    break;

                                case 6:
                                    // Clamped at totalWeight, so this can put progress at the end
                                    // mark before the next shift checks it.
                                    if(progress + 10 <= totalWeight)
                                        progress += 10;
                                    else
                                        progress = totalWeight;
                                    break;

                                case 7:
                                    state = 4;
                                    break;

                                case 8:
                                    state = 5;
                                    break;

                                case 9:
                                    adjustEnergy((byte)12);
                                    break;

                                default:
                                    break;
                            }

                            // The item is removed from its row once taken.
                            itemTypes[i] = 0;
                            break;
                        }
                    }

                    // Lasts 20 frames, during which handleKey ignores every key.
                    if (boosted) {
                        timers[2]++;
                        if (timers[2] >= 20) {
                            timers[2] = 0;
                            boosted = false;
                        }
                    }

                    // Moves the player 10 pixels per frame in the facing direction for 10 frames,
                    // within the bounds movePlayer keeps.
                    if (pushing) {
                        timers[3]++;

                        switch (direction) {
                            case 0: {
                                movePlayer(10);
                                break;
                            }

                            case 1: {
                                movePlayer(-10);
                                break;
                            }
                        }

                        if (timers[3] >= 10) {
                            timers[3] = 0;
                            pushing = false;
                        }
                    }

                    // Holds hazardSpeed at 1 for 30 frames, then restores 5.
                    if (slowed) {
                        timers[4]++;

                        if (timers[4] >= 30) {
                            timers[4] = 0;
                            slowed = false;
                            hazardSpeed = 5;
                        }
                    }

                    // While the player is above the top edge, each frame costs 1 energy, shows the
                    // hit effect and forces a fall; falling below y 295 costs 12 energy, which
                    // always empties the bar and loses a life.
                    if ((playerY - Util.playerSize[0]) < 0) {
                        adjustEnergy((byte) -1);
                        hitFlash = true;
                        hitFlashX = playerX;
                        blinking = true;
                        falling = true;
                    } else if (falling && playerY > 295)
                        adjustEnergy((byte) -12);
                } else {
                    // Submenus take priority in this order, and each replaces the pause menu for
                    // that frame.
                    if (confirmExit) {
                        screen.drawMenuConfirm(g);
                        break;
                    }

                    if (showAbout) {
                        screen.drawAboutScreen(g);
                        break;
                    }

                    if (showOptions) {
                        screen.drawOptionMenu(g);
                        break;
                    }

                    g.drawImage(Util.loadImage("_bg2.png"), 40, 60, 20);

                    g.drawImage(Util.loadImage("pause0.png"), 59, 100, 20);

                    // Highlights the selected entry by redrawing pause1.png only inside its
                    // 26-pixel band, e.g. menuIndex 2 clips to y 152 to 177.
                    switch (menuIndex) {
                        case 0:
                            g.setClip(59, 100, 122, 26);
                            break;
                        case 1:
                            g.setClip(59, 126, 122, 26);
                            break;
                        case 2:
                            g.setClip(59, 152, 122, 26);
                            break;
                        case 3:
                            g.setClip(59, 178, 122, 26);
                            break;
                        default:
                            break;
                    }

                    g.drawImage(Util.loadImage("pause1.png"), 59, 100, 20);
                    // Restores the full-screen clip so later drawing is not cut to the highlight
                    // band.
                    g.setClip(0, 0, 240, 320);
                }

                break;
            }

            // States 2 and 3 draw the same screen; only handleKey treats them differently.
            case 2: {
                try {
                    g.drawImage(Util.loadImage("_bg0.png"), 0, 0, 20);
                    g.drawImage(Util.loadImage("_bg1.png"), 40, 60, 20);
                    g.drawImage(Util.loadImage("fail0.png"), 73, 100, 20);
                    // Copies an 17 by 18 cell from x 34 of menu2.png into the bottom-left corner;
                    // every result screen draws it.
                    Util.drawImageClipped(g, Util.loadImage("menu2.png"), 0, 302, 17, 18, 34, 0);
                } catch(Exception ex) {
                    Util.logError("Tool", "drawGameOver(Graphics g)", ex.toString());
                }

                break;
            }

            case 3: {
                try {
                    g.drawImage(Util.loadImage("_bg0.png"), 0, 0, 20);
                    g.drawImage(Util.loadImage("_bg1.png"), 40, 60, 20);
                    g.drawImage(Util.loadImage("fail0.png"), 73, 100, 20);
                    Util.drawImageClipped(g, Util.loadImage("menu2.png"), 0, 302, 17, 18, 34, 0);
                } catch(Exception ex) {
                    Util.logError("Tool", "drawGameRetry(Graphics g)", ex.toString());
                }

                break;
            }

            case 4: {
                try {
                    g.drawImage(Util.loadImage("_bg0.png"), 0, 0, 20);
                    g.drawImage(Util.loadImage("_bg1.png"), 40, 60, 20);
                    g.drawImage(Util.loadImage("back0.png"), 68, 100, 20);
                    Util.drawImageClipped(g, Util.loadImage("menu2.png"), 0, 302, 17, 18, 34, 0);
                } catch(Exception ex) {
                    Util.logError("Tool", "drawGameGoback(Graphics g)", ex.toString());
                }

                break;
            }

            // Reached when item 8 is picked up; a key press then moves to the next level.
            case 5: {
                g.drawImage(Util.loadImage("_bg0.png"), 0, 0, 20);
                g.drawImage(Util.loadImage("_bg2.png"), 40, 60, 20);
                g.drawImage(Util.loadImage("forward0.png"), 60, 88, 20);
                Util.drawImageClipped(g, Util.loadImage("menu2.png"), 0, 302, 17, 18, 34, 0);
            }

            break;

            // Level won; a key press loads the next level.
            case 6: {
                try {
                    g.drawImage(Util.loadImage("_bg0.png"), 0, 0, 20);
                    g.drawImage(Util.loadImage("_bg2.png"), 40, 60, 20);
                    g.drawImage(Util.loadImage("win0.png"), 64, 100, 20);
                    Util.drawImageClipped(g, Util.loadImage("menu2.png"), 0, 302, 17, 18, 34, 0);
                } catch(Exception ex) {
                    Util.logError("Tool", "drawGameWinend(Graphics g)", ex.toString());
                }

                break;
            }

            // Shown instead of state 6 when the level with bgIndex 4 is completed.
            case 7: {
                try {
                    g.drawImage(Util.loadImage("end.png"), 0, 0, 20);
                    Util.drawImageClipped(g, Util.loadImage("menu2.png"), 0, 302, 17, 18, 34, 0);
                } catch(Exception ex) {
                    Util.logError("Tool", "drawGameWinend(Graphics g)", ex.toString());
                }

                break;
            }
        }
    }

    /**
     * Advances the shared animation counters once per frame, then draws every row's platform and
     * item and applies their effects on the player.
     */
    private void drawStep(Graphics graphics) {
        try {
            frame++;

            if(frame >= 30)
                frame = 0;

            spriteFrame++;

            if(spriteFrame >= 4)
                spriteFrame = 0;

            // sweepX rises to 240, then falls to 0, and repeats.
            switch(sweepDir) {
                case 0:
                    sweepX++;
                    if (sweepX >= 240)
                        sweepDir = 1;
                    break;
                case 1:
                    sweepX--;
                    if (sweepX <= 0)
                        sweepDir = 0;
                    break;
            }

            // For example 2077 is kind 2 at x 2077 % 163 = 121; because of Math.abs, a negated
            // value such as -2077 decodes to the same kind and x.
            for(int i = 0; i < lanes.length; i++) {
                // thousands digit selects the platform kind, the value mod 163 is its x position
                switch(Math.abs(lanes[i] / 1000)) {
                    case 0:
                        Util.drawImageClipped(graphics, toolImages[0], Math.abs(lanes[i] % 163), scroll + i * 50, 77, 13, 0, 0);
                        break;

                    case 1:
                        // Phase is (frame / 4) % 3: frames 0–3 give 0, 4–7 give 1, 8–11 give 2;
                        // since frame wraps at 30, frames 28–29 give phase 1 just before frame 0
                        // restarts phase 0.
                        switch((frame / 4) % 3) {
                            case 0: {
                                Util.drawImageClipped(graphics, toolImages[1], Math.abs(lanes[i] % 163), scroll + i * 50, 77, 13, 0, 0);
                                break;
                            }

                            case 1: {
                                Util.drawImageClipped(graphics, toolImages[1], Math.abs(lanes[i] % 163), scroll + i * 50, 77, 13, 0, 13);
                                break;
                            }

                            case 2: {
                                // In phase 2 this kind is not drawn and drops a player standing on
                                // it.
                                if(lane == i && !falling)
                                    falling = true;
                                break;
                            }
                        }

                        break;

                    case 2: {
                        // Two copies 77 pixels apart let the texture scroll; at hazardSpeed 5 the
                        // offset reaches 5 * 29 / 2 = 72 before frame wraps.
                        Util.drawImageClipped(graphics, toolImages[2], Math.abs(lanes[i] % 163), scroll + i * 50, 77, 13, hazardSpeed * frame / 2, 0);
                        Util.drawImageClipped(graphics, toolImages[2], Math.abs(lanes[i] % 163), scroll + i * 50, 77, 13, hazardSpeed * frame / 2 - 77, 0);

                        // The player standing here is carried toward smaller x by hazardSpeed each
                        // frame, outside movePlayer's bounds.
                        if(lane == i && !falling)
                            playerX -= hazardSpeed;

                        break;
                    }

                    case 3:
                        switch((frame / 4) % 3) {
                            case 0: {
                                Util.drawImageClipped(graphics, toolImages[3], Math.abs(lanes[i] % 163), scroll + i * 50, 77, 22, 0, 0);
                                break;
                            }

                            case 1: {
                                Util.drawImageClipped(graphics, toolImages[3], Math.abs(lanes[i] % 163), scroll + i * 50, 77, 22, 0, 22);
                                break;
                            }

                            // The third phase hurts a standing player; setting blinking makes this
                            // count once rather than on every frame of the phase.
                            case 2: {
                                Util.drawImageClipped(graphics, toolImages[3], Math.abs(lanes[i] % 163), scroll + i * 50, 77, 22, 0, 44);
                                if(lane == i) {
                                    if(!blinking && !falling) {
                                        adjustEnergy((byte) -1);
                                        blinking = true;
                                    }
                                }

                                break;
                            }
                        }

                        break;

                    case 4:
                        Util.drawImageClipped(graphics, toolImages[4], Math.abs(lanes[i] % 163), scroll + i * 50, 77, 13, 0, 0);
                        break;

                    case 5:
                        switch((frame / 4) % 3) {
                            case 0:
                            case 1:
                                Util.drawImageClipped(graphics, toolImages[5], Math.abs(lanes[i] % 163), scroll + i * 50, 77, 13, 0, 0);
                                break;
                            case 2:
                                // In phase 2 the platform is drawn as two halves outside its usual
                                // span and drops a standing player.
                                Util.drawImageClipped(graphics, toolImages[5], Math.abs(lanes[i] % 163) - 38, scroll + i * 50, 38, 13, 0, 0);
                                Util.drawImageClipped(graphics, toolImages[5], Math.abs(lanes[i] % 163) + 77, scroll + i * 50, 37, 13, 38, 0);
                                if(lane == i && !falling)
                                    falling = true;
                                break;
                        }

                        break;

                    case 6: {
                        switch((frame / 4) % 3) {
                            case 0: {
                                Util.drawImageClipped(graphics, toolImages[6], Math.abs(lanes[i] % 163), scroll + i * 50, 77, 21, 0, 0);
                                break;
                            }

                            case 1: {
                                Util.drawImageClipped(graphics, toolImages[6], Math.abs(lanes[i] % 163), scroll + i * 50, 77, 21, 0, 21);
                                break;
                            }

                            case 2: {
                                Util.drawImageClipped(graphics, toolImages[6], Math.abs(lanes[i] % 163), scroll + i * 50, 77, 21, 0, 42);
                                // Same hazard rule as kind 3, with 21-pixel-tall cells.
                                if(lane == i && !blinking && !falling) {
                                    adjustEnergy((byte) -1);
                                    blinking = true;
                                }

                                break;
                            }
                        }

                        break;
                    }
                }

                // Pickups 1 to 9 sit 30 pixels into their platform and 16 above it.
                switch (itemTypes[i]) {
                    case 1: {
                        // Source x is (type - 1) * 16, so type 9 reads the cell at x 128.
                        Util.drawImageClipped(graphics, spriteImages[1], Math.abs(lanes[i] % 163) + 30, scroll + i * 50 - 16, 16, 16, (itemTypes[i] - 1) << 4, 0);
                        break;
                    }
                    case 2: {
                        Util.drawImageClipped(graphics, spriteImages[1], Math.abs(lanes[i] % 163) + 30, scroll + i * 50 - 16, 16, 16, (itemTypes[i] - 1) << 4, 0);
                        break;
                    }

                    case 3: {
                        Util.drawImageClipped(graphics, spriteImages[1], Math.abs(lanes[i] % 163) + 30, scroll + i * 50 - 16, 16, 16, (itemTypes[i] - 1) << 4, 0);
                        break;
                    }

                    case 4: {
                        Util.drawImageClipped(graphics, spriteImages[1], Math.abs(lanes[i] % 163) + 30, scroll + i * 50 - 16, 16, 16, (itemTypes[i] - 1) << 4, 0);
                        break;
                    }

                    case 5: {
                        Util.drawImageClipped(graphics, spriteImages[1], Math.abs(lanes[i] % 163) + 30, scroll + i * 50 - 16, 16, 16, (itemTypes[i] - 1) << 4, 0);
                        break;
                    }

                    case 6: {
                        Util.drawImageClipped(graphics, spriteImages[1], Math.abs(lanes[i] % 163) + 30, scroll + i * 50 - 16, 16, 16, (itemTypes[i] - 1) << 4, 0);
                        break;
                    }

                    case 7: {
                        Util.drawImageClipped(graphics, spriteImages[1], Math.abs(lanes[i] % 163) + 30, scroll + i * 50 - 16, 16, 16, (itemTypes[i] - 1) << 4, 0);
                        break;
                    }

                    case 8: {
                        Util.drawImageClipped(graphics, spriteImages[1], Math.abs(lanes[i] % 163) + 30, scroll + i * 50 - 16, 16, 16, (itemTypes[i] - 1) << 4, 0);
                        break;
                    }

                    case 9: {
                        Util.drawImageClipped(graphics, spriteImages[1], Math.abs(lanes[i] % 163) + 30, scroll + i * 50 - 16, 16, 16, (itemTypes[i] - 1) << 4, 0);
                        break;
                    }

                    case 11:
                        // Item 11 follows sweepX, not its platform's x; its 43 by 68 cell comes
                        // from columns 4 to 7 while moving right and 0 to 3 while moving left.
                        switch(sweepDir) {
                            case 0:
                                Util.drawImageClipped(graphics, spriteImages[2], sweepX - 21, scroll + i * 50, 43, 68, 4 * 43 + 43 * spriteFrame, 0);
                                break;
                            case 1:
                                Util.drawImageClipped(graphics, spriteImages[2], sweepX - 21, scroll + i * 50, 43, 68, 0 + 43 * spriteFrame, 0);
                                break;
                        }

                        // Touching the sweeper costs 1 energy and starts blinking, which blocks
                        // further hits until it ends.
                        if(!blinking && playerX > (sweepX - 21 - Util.playerSize[0]) && playerX < (sweepX - 21 + 43) && playerY > scroll + i * 50 && playerY < (scroll + i * 50 + 68 + Util.playerSize[1])) {
                            adjustEnergy((byte) -1);
                            blinking = true;
                        }

                        break;

                    case 12:
                        // Item 12 sweeps the same way but has no collision check.
                        Util.drawImageClipped(graphics, spriteImages[4], sweepX - 21, scroll + i * 50, 44, 43, 44 * (spriteFrame / 2), 0);
                        break;

                    default:
                        break;
                }
            }
        } catch(Exception ex) {
            Util.logError("Tool", "drawStep(Graphics g)", ex.toString());
        }
    }

    private void drawOther(Graphics graphics) {
        try {
            // progress 5 of totalWeight 10 fills 229 * 5 / 10 = 114 pixels; a totalWeight of 0
            // throws and is logged, skipping the HUD for that frame.
            int progressWidth = (229 * progress) / totalWeight;
            Util.drawImageClipped(graphics, hudImages[4], 5, 6, 229, 5, 0, 0);
            Util.drawImageClipped(graphics, hudImages[4], 5, 7, progressWidth, 3, 0, 5);
            // The marker's left edge sits 13 pixels left of the fill's end.
            graphics.drawImage(hudImages[3], (progressWidth - 13), 0, 20);
            graphics.drawImage(hudImages[0], 0, 295, 20);

            // Draws 3 - lives icons starting at x 98 + 24 * lives; with 2 lives, one icon at x
            // 146.
            for(int i = lives; i < 3; i++)
                graphics.drawImage(hudImages[1], 98 + i * 24, 296, 20);

            // Covers the lost part of the 84-pixel bar: energy 6 gives width 42, so the cover runs
            // from x 49 to 91.
            int energyWidth = (84 * energy) / 12;
            Util.drawImageClipped(graphics, hudImages[2], energyWidth + 7, 306, 84 - energyWidth, 6, energyWidth, 0);

            // Ticks 0 to 3 show the first cell, 4 to 7 the second, 8 to 10 the third, then the
            // effect ends.
            if(hitFlash) {
                hitFlashTick++;

                if(hitFlashTick >= 11) {
                    hitFlashTick = 0;
                    hitFlash = false;
                }

                switch(hitFlashTick / 4) {
                    case 0:
                        Util.drawImageClipped(graphics, spriteImages[3], hitFlashX - 11, 0, 13, 59, 47, 0);
                        break;

                    case 1:
                        Util.drawImageClipped(graphics, spriteImages[3], hitFlashX - 17, 0, 21, 59, 27, 0);
                        break;

                    case 2:
                        Util.drawImageClipped(graphics, spriteImages[3], hitFlashX - 15, 0, 29, 59, 0, 0);
                        break;
                }
            }

            return;
        } catch(Exception ex) {
            Util.logError("Tool", "drawOther(Graphics g)", ex.toString());
            return;
        }
    }

    /**
     * key is a bit set from the screen; only the masks tested below matter, and the submenu
     * branches apply only while inMenu is set.
     */
    protected final void handleKey(int key) {
        if (!inMenu) {
            switch (state) {
                case 1: {
                    // While boosted every key is ignored, including the pause key.
                    if (!boosted) {
                        // In controlMode 0 mask 4112 moves 7 pixels toward smaller x and mask 8256
                        // toward larger x; controlMode 1 swaps them.
                        if(hasFlag(key, 4112)) {
                            moving = true;
                            switch(controlMode) {
                                case 0: {
                                    movePlayer(-7);
                                    direction = 1;
                                    break;
                                }

                                case 1: {
                                    movePlayer(7);
                                    direction = 0;
                                    break;
                                }
                            }
                        }else if(hasFlag(key, 8256)) {
                            moving = true;
                            switch(controlMode) {
                                case 0: {
                                    movePlayer(7);
                                    direction = 0;
                                    break;
                                }

                                case 1: {
                                    movePlayer(-7);
                                    direction = 1;
                                    break;
                                }
                            }
                        } else if ((key & 65536) != 0) {
                            inMenu = true;
                            confirmExit = false;
                            showAbout = false;
                            GameScreen.sharedData.onPause();
                        } else {
                            animFrame = 0;
                            moving = false;
                        }
                    }

                    break;
                }

                case 2: {
                    // 49184 is the confirm mask; it includes bit 32768, the one the exit
                    // confirmation tests.
                    if ((key & 49184) != 0) {
                        // Stores the current level in the chooser, reads it back into bgIndex,
                        // then hands control to screen state 3.
                        screen.chooser.setLevel(bgIndex);
                        inMenu = false;
                        bgIndex = screen.chooser.getLevel();
                        screen.pendingAction = -1;
                        screen.changeState((byte) 3);
                    }

                    break;
                }

                case 3: {
                    if ((key & 49184) != 0) {
                        // Restarts the same level in place; energy, lives and distance keep their
                        // values and the images are not reloaded.
                        state = 1;
                        frame = 0;
                        scroll = 0;
                        scrollSpeed = 0x03;
                        hazardSpeed = 0x05;
                        animFrame = 0;
                        lane = 0;
                        playerX = 0x32;
                        playerY = 0x32;
                        direction = 0;
                        falling = true;
                        moving = false;
                        blinking = false;
                        blinkTick = 0;
                        fallSpeed = 7;
                        weights = Util.platformWeights[bgIndex];
                        inMenu = false;
                        progress = 0;
                        totalWeight = 0;
                        controlMode = 0;
                        boosted = false;
                        pushing = false;
                        slowed = false;
                        timers = new byte[12];
                        hitFlash = false;
                        hitFlashTick = 0;
                        hitFlashX = 0;

                        // totalWeight must be rebuilt before initLanes, which draws modulo it.
                        for (int i = 0; i < weights.length; i++)
                            totalWeight += weights[i];

                        initLanes();
                    }

                    break;
                }

                case 4: {
                    if ((key & 49184) != 0) {
                        // The caller must keep bgIndex - 1 a valid row of the weight tables.
                        changeLevel((byte) (bgIndex - 1));
                        state = 1;
                        System.out.println(" IN_GOBACKIN_GOBACK");
                    }

                    break;
                }

                case 5: {
                    if ((key & 49184) != 0) {
                        // Same rule for bgIndex + 1 as for the level going back.
                        changeLevel((byte) (bgIndex + 1));
                        state = 1;
                    }

                    break;
                }

                case 6: {
                    if ((key & 49184) != 0) {
                        changeLevel((byte) (bgIndex + 1));
                        state = 1;
                    }

                    break;
                }

                case 7: {
                    // After the final win, the confirm key passes control to screen state 4.
                    if ((key & 49184) != 0)
                        screen.changeState((byte) 4);

                    break;
                }
            }
        } else if (confirmExit) {
            // Bit 32768 leaves to screen state 3; mask 65536 cancels and returns to the pause
            // list.
            if ((key & 32768) != 0) {
                inMenu = false;
                screen.changeState((byte) 3);
            } else if ((key & 65536) != 0) {
                confirmExit = false;
            }
        } else if (showAbout) {
            if ((key & 65536) != 0)
                showAbout = false;
        } else if (showOptions) {
            // The same up and down masks that move through the menu set or clear GameScreen.soundOn
            // here.
            if ((key & 1028) != 0)
                GameScreen.soundOn = true;
            else if ((key & 2304) != 0)
                GameScreen.soundOn = false;

            if ((key & 65536) != 0)
                showOptions = false;
        } else if ((key & 1028) != 0) {
            menuIndex--;
            if (menuIndex < 0)
                menuIndex = 3;
        } else if ((key & 2304) != 0) {
            menuIndex++;
            if (menuIndex > 3)
                menuIndex = 0;
        } else if ((key & 49184) != 0) {
            // 0 resumes play with the music restarted, 1 opens options, 2 about, 3 the exit
            // confirmation.
            switch (menuIndex) {
                case 0: {
                    inMenu = false;
                    GameScreen.playWinMusic();
                    break;
                }

                case 1: {
                    showOptions = true;
                    break;
                }

                case 2: {
                    showAbout = true;
                    break;
                }

                case 3: {
                    confirmExit = true;
                    break;
                }
            }
        }

        // Buttons are redrawn after every key, whatever branch ran.
        screen.drawButtons();
    }

    private static boolean hasFlag(int key, int flag) {
        return (key & flag) != 0;
    }

    /**
     * Moves only while the sprite is within the screen before the step: leftward steps stop once
     * playerX is below 0 (3 becomes -4, then no more), rightward steps need the right edge at or
     * before x 240.
     */
    private void movePlayer(int dx) {
        if(dx < 0) {
            if (playerX >= 0)
                playerX += dx;
        } else if (playerX + Util.playerSize[0] <= 240)
            playerX += dx;
    }

    /**
     * Energy 12 with change -1 gives 11; energy 1 with -1 reaches 0, so a life is spent and energy
     * refills to 12, or the game ends at 0 lives. A sum of 12 or more leaves energy unchanged and
     * adds a life up to 3, as item 9's +12 always does.
     */
    private void adjustEnergy(byte change) {
        if((energy + change) <= 0) {
            if (lives <= 0) {
                state = 2;
            } else {
                state = 3;

                lives--;
                energy = 0x0c;
            }
        } else {
            if((energy + change) >= 0x0c) {
                if (lives < 3)
                    lives++;
            } else
                energy += change;
        }
    }

    /**
     * Loads a new level without reloading the sprite images; energy, lives and distance carry
     * over. The caller sets state afterwards.
     */
    private void changeLevel(byte newLevel) {
        screen.chooser.setLevel(newLevel);

        // The old background is dropped from Util's cache before the new one is loaded.
        Util.removeFromCache(new StringBuffer().append("bg").append(bgIndex).append(".png").toString());

        background = Util.loadImage(new StringBuffer().append("bg").append(newLevel).append(".png").toString());
        bgIndex = newLevel;
        frame = 0;
        scroll = 0;
        scrollSpeed = 0x03;
        hazardSpeed = 0x05;
        animFrame = 0;
        lane = 0;
        playerX = 0x32;
        playerY = 0x32;
        direction = 0;
        falling = true;
        moving = false;
        blinking = false;
        blinkTick = 0;
        fallSpeed = 7;
        weights = Util.platformWeights[bgIndex];
        inMenu = false;
        progress = 0;
        totalWeight = 0;
        controlMode = 0;
        boosted = false;
        pushing = false;
        slowed = false;
        timers = new byte[12];
        hitFlash = false;
        hitFlashTick = 0;
        hitFlashX = 0;

        for(int i = 0; i < weights.length; i++)
            totalWeight += weights[i];

        initLanes();
    }

    /**
     * Drops every image reference and nulls the arrays; paint and drawStep index these arrays, so
     * the level must not be painted after this.
     */
    protected final void unload() {
        background = null;

        for(int i = 0; i < spriteImages.length; i++)
            spriteImages[i] = null;

        spriteImages = null;

        for(int i = 0; i < toolImages.length; i++)
            toolImages[i] = null;

        toolImages = null;

        for(int i = 0; i < hudImages.length; i++)
            hudImages[i] = null;

        hudImages = null;
    }
}
