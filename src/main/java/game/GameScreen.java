/*
 * Runs the game's screens outside the level as a state machine keyed by integer codes: splash
 * animation, sound prompt, main menu, options, about, per-mode scores, exit prompts, loading bar,
 * and the level itself (state 60). Every change of screen goes through setState, which frees
 * cached images, builds what the new state needs (cursor, menu images, text box, level) and
 * rebuilds the touch buttons. paint, handleKeyPress, handleKeyAction and drawButtons each switch
 * on the same state code, so a new state has to be added to all four. tick only advances the
 * loading bar, which then hands off to state 60, where GameLevel takes over painting and keys.
 * Saved progress is read once, in the constructor.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import unnamed.Chooser;
import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.ImageUtil;
import unnamed.Resources;

public final class GameScreen extends BaseScreen {
    /**
     * Current screen code. It is written only by setState, so image-cache clearing and button
     * rebuilding always go with a change of screen.
     */
    private int state;
    private int selectedOption;
    private int menuSelection;
    private int selectedLevel;
    /**
     * Entry picked on the state-16 screen. It wraps within 0..unlockedCount inclusive.
     */
    private int ladderIndex;
    /**
     * Read from the record store. It bounds ladderIndex and sets how many state-16 buttons are
     * drawn.
     */
    private int unlockedCount = 0;
    /**
     * One value per mode, loaded after unlockedCount. A value of 0 is drawn as the placeholder
     * text instead of a time.
     */
    private int[] scores = new int[4];
    protected Chooser chooser;
    private Cursor cursor;
    /**
     * Checked when state 60 is entered. The value 60 keeps the existing level, and any other value
     * builds a new one.
     */
    public byte pendingAction = -1;
    private GameLevel level = null;
    /**
     * Level to build on entering state 60. It is 0 for a new game, or the value from the chooser
     * when continuing.
     */
    private byte levelIndex = 0;
    /**
     * When true, state 3 paints and handles the exit prompt instead of the menu, and drawButtons
     * adds no menu touch regions.
     */
    private boolean exitConfirm = false;
    /**
     * Loaded on the first entry to state 3 and kept afterwards, since later entries skip loading
     * while the array exists.
     */
    private Image[] menuImages = null;
    /**
     * Shared counter. The loading bar uses it as its fill step (0..20), and menu cursor moves set
     * it to 1.
     */
    private byte animTick;
    /**
     * Splash phase 0..2, reset together with frameCounter on entering state 100 or 101.
     */
    private int logoPhase = 0;
    /**
     * Frame count within the current splash phase. It is also the paint count that delays the
     * sound prompt in state 100.
     */
    private int frameCounter = 0;
    private Image[] logoImages = new Image[3];
    /**
     * Both screen sizes are read once at construction, and all centered layout in this class uses
     * these copies.
     */
    private int screenHeight = GameConfig.getInstance().getScreenHeight();
    private int screenWidth = GameConfig.getInstance().getScreenWidth();

    /**
     * Loads saved progress, then starts at the logo and sound prompt (state 100).
     */
    public GameScreen() {
        // Saved progress: unlocked count followed by the best time of each mode
        try {
            RecordStore store;
            // Passing true creates the store when it is missing. An empty store leaves
            // unlockedCount and every score at 0.
            if ((store = RecordStore.openRecordStore("cycle", true)).getNumRecords() != 0) {
                byte[] record = store.getRecord(1);
                store.closeRecordStore();
                
                ByteArrayInputStream stream = new ByteArrayInputStream(record);
                DataInputStream dataStream = new DataInputStream(stream);
                this.unlockedCount = dataStream.readInt();
                
                // The record must hold at least five ints: unlockedCount followed by the four
                // scores, in that order.
                for (int i = 0; i < this.scores.length; i++) {
                    this.scores[i] = dataStream.readInt();
                }
            } else {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        this.chooser = new Chooser();
        this.setState(100);
    }

    /**
     * Draws one frame for the current state. The splash (default branch) and state 100 also
     * advance their frame counters here, so their timing follows the paint rate.
     */
    public final void paint(Graphics graphics) {
        switch (this.state) {
            case 1:
                graphics.drawImage(ScreenHelper.loadImage("logo"), 0, 0, 20);
                return;
            case 2:
                this.drawOptionMenu(graphics);
                return;
            case 3:
                Graphics gfx = graphics;
                GameScreen self = this;
                
                // Full-screen black prompt, with the question centered and the confirm and back
                // labels in the bottom corners (anchors 36 and 40 are bottom-left and
                // bottom-right).
                if (this.exitConfirm) {
                    gfx.setColor(0);
                    gfx.fillRect(0, 0, self.screenWidth, self.screenHeight);
                    gfx.setColor(16777215);
                    gfx.drawString("\u786e\u5b9a\u9000\u51fa\uff1f", self.screenWidth >> 1, self.screenHeight >> 1, 17);
                    gfx.drawString("\u786e\u5b9a", 0, self.screenHeight - 8, 36);
                    gfx.drawString("\u8fd4\u56de", self.screenWidth, self.screenHeight - 8, 40);
                    return;
                }
                
                // The main menu layout is fixed at pixel positions and does not scale with
                // screenWidth or screenHeight.
                gfx.drawImage(self.menuImages[0], 0, 0, 20);
                gfx.drawImage(self.menuImages[3], 0, 263, 20);
                gfx.drawImage(self.menuImages[3], 120, 263, 20);
                Util.drawImageClipped(gfx, self.menuImages[2], 72, 272, 96, 24, 0, 18);
                
                // Arrows blink outwards every 200 ms
                int shift = 0;
                // shift alternates between 0 and 2 on a 400 ms cycle. The arrows therefore move 10
                // px apart every other 200 ms, for example the left one from x 40 to 30 and the
                // right one from 182 to 192.
                if (System.currentTimeMillis() % 400L > 200L) {
                    shift = 2;
                }
                
                Util.drawImageClipped(gfx, self.menuImages[2], 40 - shift * 5, 275, 14, 15, 1, 1);
                Util.drawImageClipped(gfx, self.menuImages[2], 182 + shift * 5, 275, 14, 15, 19, 1);
                Util.drawImageClipped(gfx, self.menuImages[2], 0, 302, 17, 18, 34, 0);
                // menu1 is a vertical strip of 20 px labels, and the cursor picks the row. For
                // example, selection 2 shows the slice starting at y 40.
                Util.drawImageClipped(gfx, self.menuImages[1], 74, 274, 93, 20, 0, self.cursor.selected * 20);
                return;
            case 4:
                this.drawAboutScreen(graphics);
                return;
            case 5:
                graphics.drawImage(Util.loadImage("_bg0.png"), 0, 0, 20);
                graphics.drawImage(Util.loadImage("frame.png"), 16, 20, 20);
                graphics.drawImage(Util.loadImage("option1.png"), 27, 31, 20);
                Util.drawImageClipped(graphics, this.menuImages[2], 223, 302, 17, 18, 51, 0);
                return;
            // Covers every state without its own case, including 101, which the sound prompt
            // switches to. It plays the three-part logo animation and then moves to the main menu.
            default:
                // Animated splash logo, then switch to the main menu
                gfx = graphics;
                self = this;
                ImageUtil.drawImage(gfx, ImageUtil.loadImage("/bbx/bg.png"), 0, 0, 0);
                
                // Phase 0 lasts 10 paints, phase 1 lasts 25 and phase 2 lasts 10, so the menu
                // appears on the 45th paint after the state was entered.
                switch (self.logoPhase) {
                    case 0:
                        self.logoImages[0] = ImageUtil.loadImage("/bbx/logo2.png");
                        self.logoImages[1] = ImageUtil.loadImage("/bbx/logo0.png");
                        self.logoImages[2] = ImageUtil.loadImage("/bbx/logo1.png");
                        
                        if (++self.frameCounter == 10) {
                            self.logoPhase++;
                            self.frameCounter = 0;
                            self.logoImages[0] = ImageUtil.loadImage("/bbx/logo50.png");
                            self.logoImages[1] = ImageUtil.loadImage("/bbx/logo50.png");
                            self.logoImages[2] = ImageUtil.loadImage("/bbx/logo50.png");
                        }
                        break;
                    // In phase 1 each slot flickers between two frames by frameCounter parity. The
                    // left slot settles after frame 15, the middle after frame 20, and the right
                    // never settles.
                    case 1:
                        self.logoImages[0] = self.frameCounter > 15 ? 
                            ImageUtil.loadImage("/bbx/logo4.png") : 
                            ImageUtil.loadImage("/bbx/logo5" + (self.frameCounter % 2 + 1) + ".png");
                        
                        self.logoImages[1] = self.frameCounter > 20 ? 
                            ImageUtil.loadImage("/bbx/logo2.png") : 
                            ImageUtil.loadImage("/bbx/logo5" + ((self.frameCounter + 1) % 2 + 1) + ".png");
                        
                        self.logoImages[2] = ImageUtil.loadImage("/bbx/logo5" + (self.frameCounter % 2 + 1) + ".png");
                        
                        if (++self.frameCounter == 25) {
                            self.logoPhase++;
                            self.frameCounter = 0;
                        }
                        break;
                    case 2:
                        self.logoImages[0] = ImageUtil.loadImage("/bbx/logo4.png");
                        self.logoImages[1] = ImageUtil.loadImage("/bbx/logo2.png");
                        self.logoImages[2] = ImageUtil.loadImage("/bbx/logo3.png");
                        
                        // On the tenth paint the images and cache are dropped before leaving, and
                        // this frame returns early with only the background drawn.
                        if (++self.frameCounter == 10) {
                            ImageUtil.clearCache();
                            self.logoImages[0] = null;
                            self.logoImages[1] = null;
                            self.logoImages[2] = null;
                            System.gc();
                            self.setState(3);
                            return;
                        }
                        break;
                }
                
                // The three parts are centered 71 px apart around the screen center (anchor 3 is
                // horizontal and vertical center).
                ImageUtil.drawImage(gfx, self.logoImages[0], (self.screenWidth >> 1) - 71, self.screenHeight >> 1, 3);
                ImageUtil.drawImage(gfx, self.logoImages[1], self.screenWidth >> 1, self.screenHeight >> 1, 3);
                ImageUtil.drawImage(gfx, self.logoImages[2], (self.screenWidth >> 1) + 71, self.screenHeight >> 1, 3);
                return;
            case 7:
                this.drawOptionMenu(graphics);
                return;
            case 13:
                graphics.drawImage(ScreenHelper.loadImage("juqing"), 0, 0, 20);
                return;
            case 15:
                this.drawLadder(graphics);
                return;
            case 18:
                gfx = graphics;
                self = this;
                
                gfx.setColor(0);
                gfx.fillRect(0, 0, self.screenWidth, self.screenHeight);
                gfx.setFont(GameConfig.getInstance().getFont());
                gfx.setColor(16777215);
                self.textBox.paint(gfx);
                gfx.drawString("\u786e\u5b9a", 0, self.screenHeight - 8, 36);
                gfx.drawString("\u8fd4\u56de", self.screenWidth, self.screenHeight - 8, 40);
                return;
            case 19:
                gfx = graphics;
                self = this;
                
                gfx.setColor(0);
                gfx.fillRect(0, 0, self.screenWidth, self.screenHeight);
                ImageUtil.drawImage(gfx, ImageUtil.loadImage("/bbx/last.png"), self.screenWidth >> 1, self.screenHeight >> 1, 3);
                gfx.setFont(GameConfig.getInstance().getFont());
                gfx.setColor(16777215);
                self.textBox.paint(gfx);
                gfx.drawString("\u786e\u5b9a", 0, self.screenHeight - 8, 36);
                gfx.drawString("\u9000\u51fa", self.screenWidth, self.screenHeight - 8, 40);
                return;
            case 60:
                this.level.paint(graphics);
                break;
            case 62:
                this.drawLoading(graphics);
                return;
            // Shows the game logo. For the first 10 paints only the counter advances, and after
            // that the sound prompt is drawn at the bottom left. handleKeyPress waits for the same
            // count.
            case 100:
                gfx = graphics;
                self = this;
                
                gfx.setColor(0);
                gfx.fillRect(0, 0, self.screenWidth, self.screenHeight);
                ImageUtil.drawImage(gfx, ImageUtil.loadImage("/bbx/gamelogo.png"), self.screenWidth >> 1, self.screenHeight >> 1, 3);
                
                if (self.frameCounter < 10) {
                    self.frameCounter++;
                    break;
                }
                
                ImageUtil.drawImage(gfx, ImageUtil.loadImage("/bbx/soundask.png"), 0, self.screenHeight, 36);
                return;
        }
    }

    /**
     * Loading bar, driven by animTick from tick. At animTick 20 the fill is 80 px inside the 86 px
     * track, and the marker sits at x 147.
     */
    public final void drawLoading(Graphics graphics) {
        graphics.drawImage(Util.loadImage("_bg0.png"), 0, 0, 20);
        Util.drawImageClipped(graphics, Util.loadImage("load0.png"), 77, 260, 86, 5, 0, 25);
        Util.drawImageClipped(graphics, Util.loadImage("load0.png"), 78, 261, this.animTick << 2, 3, 0, 32);
        Util.drawImageClipped(graphics, Util.loadImage("load0.png"), 67 + (this.animTick << 2), 250, 22, 23, 0, 0);
    }

    /**
     * Draws one row per mode at y 71, 136, 201 and 266. The label comes from the 14 px-high strip
     * row for that mode, and the value is drawn to its right.
     */
    private void drawLadder(Graphics graphics) {
        graphics.drawImage(ScreenHelper.loadImage("ladder"), 0, 0, 20);
        graphics.setColor(238, 255, 43);
        
        for (int i = 0; i < this.scores.length; i++) {
            int y = 71 + i * 65;
            
            ScreenHelper.drawRegion(graphics, ScreenHelper.loadImage("gametype3"), 0, i * 14, 63, 14, 31, y);
            
            if (this.scores[i] == 0) {
                graphics.drawString("\u65e0\u6210\u7ee9", 156, y - 3, 20);
            } else {
                graphics.drawString(new StringBuffer(String.valueOf(this.scores[i] / 10)).append("\u79d2")
                        .append(this.scores[i] % 10 + 1).toString(), 156, y - 3, 20);
            }
        }
        
        ScreenHelper.drawRegion(graphics, ScreenHelper.loadImage("point1"), 20, 24, 20, 20, 213, 298);
    }

    /**
     * Same black prompt layout as the exit prompt, but with a different question. It is not called
     * by any of this class's own state branches.
     */
    public final void drawMenuConfirm(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", this.screenWidth >> 1, this.screenHeight >> 1, 17);
        graphics.drawString("\u786e\u5b9a", 0, this.screenHeight - 8, 36);
        graphics.drawString("\u8fd4\u56de", this.screenWidth, this.screenHeight - 8, 40);
    }

    /**
     * Options screen shared by states 2 and 7. The marker and the highlighted frame sit on the
     * upper row when soundOn is true and on the lower row otherwise.
     */
    public final void drawOptionMenu(Graphics graphics) {
        graphics.drawImage(Util.loadImage("_bg0.png"), 0, 0, 20);
        graphics.drawImage(Util.loadImage("frame.png"), 16, 20, 20);
        Util.drawImageClipped(graphics, Util.loadImage("option0.png"), 38, 110, 66, 31, 0, 0);
        Util.drawImageClipped(graphics, Util.loadImage("option0.png"), 165, 111, 30, 31, 3, 32);
        Util.drawImageClipped(graphics, Util.loadImage("option0.png"), 165, 159, 30, 31, 33, 32);
        
        if (soundOn) {
            Util.drawImageClipped(graphics, Util.loadImage("menu2.png"), 140, 117, 14, 15, 19, 1);
            Util.drawImageClipped(graphics, Util.loadImage("option0.png"), 165, 111, 30, 31, 3, 64);
        } else {
            Util.drawImageClipped(graphics, Util.loadImage("menu2.png"), 140, 165, 14, 15, 19, 1);
            Util.drawImageClipped(graphics, Util.loadImage("option0.png"), 165, 159, 30, 31, 33, 64);
        }
        
        Util.drawImageClipped(graphics, Util.loadImage("menu2.png"), 223, 302, 17, 18, 51, 0);
    }

    /**
     * About screen for state 4. It is a static picture plus the back icon in the bottom right.
     */
    public final void drawAboutScreen(Graphics graphics) {
        graphics.drawImage(Util.loadImage("_bg0.png"), 0, 0, 20);
        graphics.drawImage(Util.loadImage("frame.png"), 16, 20, 20);
        graphics.drawImage(Util.loadImage("option2.png"), 15, 24, 20);
        Util.drawImageClipped(graphics, Util.loadImage("menu2.png"), 223, 302, 17, 18, 51, 0);
    }

    /**
     * Used in states 2 and 7. Mask 1028 turns sound on and mask 2304 turns it off, and the same
     * masks are registered as touch buttons for state 7 in drawButtons.
     */
    private void handleSoundOption(int i) {
        if (hasFlag(i, 1028)) {
            soundOn = true;
        } else if (hasFlag(i, 2304)) {
            soundOn = false;
        }
        
        // setState(3) runs first and may start the menu music. The music is stopped again only
        // when soundOn is false.
        if (hasFlag(i, 65536)) {
            this.setState(3);
            if (!soundOn) {
                sharedData.stop();
            }
        }
    }

    /**
     * Sets the state code, releases cached images except when entering state 10, runs the
     * per-state setup, and always ends by rebuilding the touch buttons for the new state.
     */
    private void setState(int state) {
        this.state = state;
        if (state != 10) {
            ImageUtil.clearCache();
            System.gc();
        }
        
        switch (state) {
            case 3:
                // A new cursor on every entry, so the menu selection starts over. The key handler
                // acts on selections 0 through 6.
                this.cursor = new Cursor(this, (byte) 7);
                if (this.menuImages == null) {
                    this.menuImages = new Image[4];
                    for (int i = 0; i < this.menuImages.length; i++) {
                        if (this.menuImages[i] == null) {
                            this.menuImages[i] = Util.loadImage(
                                    new StringBuffer("/menu").append(i).append(".png").toString());
                        }
                    }
                }
                
                // The level is released when the main menu returns, so state 60 must build a
                // new one.
                if (this.level != null) {
                    this.level.unload();
                    this.level = null;
                }
                
                // Music runs on the main menu only while soundOn is true. The sound prompt in state
                // 100 and handleSoundOption set it.
                if (soundOn) {
                    sharedData.play("/win.mid", -1);
                }
                break;
            case 7:
                sharedData.stop();
                break;
            case 8:
                if (this.selectedOption == 0) {
                    this.selectedOption = 3;
                }
                break;
            case 12:
                this.selectedLevel = 4;
                break;
            case 18:
                // The text box is created once and shared by states 18 and 19, and each entry
                // replaces its text and layout. It fills the middle third onward of the screen,
                // with a 10 px side margin.
                if (this.textBox == null) {
                    this.textBox = new Resources();
                }
                
                this.textBox.setText("\u60a8\u786e\u5b9a\u8bbf\u95ee\u6e38\u620f\u9891\u9053\u5e76\u9000\u51fa\u6e38\u620f\u5417\uff1f", Font.getDefaultFont(),
                        10, this.screenHeight / 3, this.screenWidth - 20, this.screenHeight / 2, 0);
                this.textBox.setColor(16777215);
                this.textBox.setLineSpacing(2);
                break;
            case 19:
                if (this.textBox == null) {
                    this.textBox = new Resources();
                }
                
                this.textBox.setText("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\n\u5c3d\u5728\u6e38\u620f\u9891\u9053\nwap.games.example", Font.getDefaultFont(),
                        10, this.screenHeight / 3, this.screenWidth - 20, this.screenHeight / 2, 0);
                this.textBox.setColor(16777215);
                this.textBox.setLineSpacing(2);
                break;
            case 60:
                // A pendingAction of 60 keeps the current level. The main-menu paths that go
                // through loading set it to -1 first, so a new menu is built for levelIndex.
                if (this.pendingAction != 60) {
                    this.level = new GameLevel(this.levelIndex, this);
                }
                break;
            // Both splash states restart the frame counter so that the logo delay and the
            // animation phases count from zero.
            case 100:
            case 101:
                this.frameCounter = 0;
                this.logoPhase = 0;
                break;
        }
        
        this.drawButtons();
    }

    public final boolean handleHeldKey(int i) {
        // Held keys go to the level only while it is played. This method returns false in every
        // case.
        if (this.state == 60 && this.level.isPlaying()) {
            this.level.handleKey(i);
        }
        
        return false;
    }

    /**
     * Handles a key event for the current state. Each hasFlag mask is tested against the event
     * value, and the touch buttons are rebuilt afterwards because a key can change what is shown.
     */
    public final void handleKeyPress(int i) {
        switch (this.state) {
            case 2:
                this.handleSoundOption(i);
                break;
            case 3:
                int i1 = i;
                GameScreen self = this;
                
                // While the prompt is up, mask 32768 moves on to the exit screen (state 19) and
                // mask 65536 returns to the menu. Cursor keys are ignored.
                if (this.exitConfirm) {
                    if (hasFlag(i1, 32768)) {
                        self.exitConfirm = false;
                        self.setState(19);
                    } else if (hasFlag(i1, 65536)) {
                        self.exitConfirm = false;
                    }
                } else {
                    // Masks 5140 and 10560 step the cursor back and forward and restart animTick.
                    // The break skips the select test below.
                    if (hasFlag(i1, 5140)) {
                        self.cursor.previous();
                        self.animTick = 1;
                        break;
                    }
                    
                    if (hasFlag(i1, 10560)) {
                        self.cursor.next();
                        self.animTick = 1;
                        break;
                    }
                    
                    // Selections 0 to 6 map, in order, to: new game through loading, continue, the
                    // external page, options, about, screen 5, and the exit prompt.
                    if (hasFlag(i1, 49184)) {
                        GameScreen self2 = self;
                        
                        switch (self.cursor.selected) {
                            case 0:
                                self2.levelIndex = 0;
                                self2.pendingAction = -1;
                                self2.setState(62);
                                break;
                            case 1:
                                byte choice;
                                // A chooser result of -1 means nothing is saved, so this falls
                                // back to a new game at level 0. Otherwise state 60 is entered
                                // directly, with no loading bar.
                                if ((choice = self2.chooser.getSavedLevel()) == -1) {
                                    self2.levelIndex = 0;
                                    self2.pendingAction = -1;
                                    self2.setState(62);
                                } else {
                                    self2.levelIndex = choice;
                                    self2.setState(60);
                                }
                                break;
                            case 2:
                                // openWebsite ends the application after the request, so nothing
                                // after it in this path runs in the same session.
                                openWebsite();
                                break;
                            case 3:
                                self2.setState(7);
                                break;
                            case 4:
                                self2.setState(4);
                                break;
                            case 5:
                                self2.setState(5);
                                break;
                            case 6:
                                self2.exitConfirm = true;
                                break;
                        }
                    }
                    break;
                }
                break;
            case 4:
                i1 = i;
                self = this;
                
                if (hasFlag(i1, 5140)) {
                    self.menuSelection--;
                    if (self.menuSelection < 0) {
                        self.menuSelection = 0;
                    }
                } else if (hasFlag(i1, 10560)) {
                    self.menuSelection++;
                    if (self.menuSelection > 1) {
                        self.menuSelection = 2;
                    }
                } else if (hasFlag(i1, 65536)) {
                    self.setState(3);
                }
                break;
            case 5:
                i1 = i;
                self = this;
                
                if (hasFlag(i1, 65536)) {
                    self.setState(3);
                }
                break;
            case 7:
                this.handleSoundOption(i);
                break;
            case 12:
                i1 = i;
                self = this;
                
                // Rows are drawn with index 0 at the bottom, so mask 10560 lowers the index here.
                // Both directions wrap, for example 0 back to 4 and 4 on to 0.
                if (hasFlag(i1, 10560)) {
                    self.selectedLevel--;
                    if (self.selectedLevel < 0) {
                        self.selectedLevel = 4;
                    }
                } else if (hasFlag(i1, 5140)) {
                    self.selectedLevel++;
                    if (self.selectedLevel > 4) {
                        self.selectedLevel = 0;
                    }
                }
                break;
            case 15:
                i1 = i;
                self = this;
                
                if (hasFlag(i1, 65536)) {
                    self.setState(3);
                }
                break;
            case 16:
                i1 = i;
                self = this;
                
                if (hasFlag(i1, 65536)) {
                    self.setState(3);
                    break;
                }
                
                // With unlockedCount 2, stepping back from 0 wraps to 2, and stepping forward from
                // 2 wraps to 0.
                if (hasFlag(i1, 5140)) {
                    self.ladderIndex--;
                    if (self.ladderIndex < 0) {
                        self.ladderIndex = self.unlockedCount;
                    }
                    break;
                }
                
                if (hasFlag(i1, 10560)) {
                    self.ladderIndex++;
                    if (self.ladderIndex > self.unlockedCount) {
                        self.ladderIndex = 0;
                    }
                    break;
                }
                
                // Mask 81952 confirms the current entry and moves to state 17.
                if (hasFlag(i1, 81952)) {
                    self.setState(17);
                }
                break;
            case 18:
                if (hasFlag(i, 32768)) {
                    openWebsite();
                } else if (hasFlag(i, 65536)) {
                    this.setState(3);
                }
                break;
            // The exit screen offers the external page with 32768, and a plain quit with 65536,
            // which closes the shared audio first.
            case 19:
                if (hasFlag(i, 32768)) {
                    openWebsite();
                } else if (hasFlag(i, 65536)) {
                    sharedData.close();
                    GameCanvas.quit();
                }
                break;
            case 60:
                this.level.handleKey(i);
                break;
            // Keys are ignored until the prompt is visible (frameCounter has reached 10).
            // Accepting turns sound on and plays a one-shot jingle before the splash, while
            // declining turns it off.
            case 100:
                if (this.frameCounter >= 10) {
                    if (hasFlag(i, 32768)) {
                        soundOn = true;
                        sharedData.play("/bbx/sound1.mid", 1);
                        this.setState(101);
                    } else if (hasFlag(i, 65536)) {
                        soundOn = false;
                        this.setState(101);
                    }
                }
                break;
        }
        
        this.drawButtons();
    }

    /**
     * Handles touch or pointer actions that carry a value. It returns false when the event was
     * consumed here and true so that the caller can handle the event further.
     */
    public final boolean handleKeyAction(int i, int value) {
        switch (this.state) {
            case 3:
                if (i == 524288) {
                    this.drawButtons();
                    return false;
                }
                break;
            case 8:
                // In states 8 and 12 the unselected rows are registered with code 524288, so value
                // is taken as the row index to select.
                if (i == 524288) {
                    this.selectedOption = value;
                    this.drawButtons();
                    return false;
                }
                break;
            case 12:
                if (i == 524288) {
                    this.selectedLevel = value;
                    this.drawButtons();
                    return false;
                }
                break;
            case 16:
                // Code 32 comes from the state-16 entry buttons. It jumps the selection to the
                // last unlocked entry only when it is not already there.
                if (i == 32 && this.ladderIndex != this.unlockedCount) {
                    this.ladderIndex = this.unlockedCount;
                    this.drawButtons();
                    return false;
                }
                break;
            case 60:
                // Row selection inside the level applies only to its plain in-level menu, not to
                // its exit, about or options overlays.
                if (this.level.inMenu) {
                    if (!this.level.confirmExit) {
                        if (!this.level.showAbout) {
                            if (!this.level.showOptions) {
                                if (i == 524288) {
                                    this.level.menuIndex = (byte) value;
                                    this.drawButtons();
                                    return false;
                                }
                            }
                        }
                    }
                }
                break;
        }
        
        return true;
    }

    /**
     * Rebuilds the touch regions from scratch for the current state. Branches that break fall
     * through to add both soft buttons at the end, and branches that return choose their soft
     * buttons themselves or none.
     */
    public final void drawButtons() {
        clearButtons();
        switch (this.state) {
            case 1:
                return;
            case 2:
                this.drawRightButton();
                return;
            case 3:
                if (this.exitConfirm) {
                    break;
                }
                
                // These three regions reuse the key masks of handleKeyPress: 4112 for previous,
                // 8256 for next, and 16416 for select, over the arrows and the label.
                drawButton(4112, 24, 270, 30, 30);
                drawButton(8256, 185, 270, 30, 30);
                drawButton(16416, 75, 270, 90, 30);
                this.drawLeftButton();
                return;
            case 4:
                drawButton(4112, (this.screenWidth >> 1) - 50, this.screenHeight - 30, 30, 30);
                drawButton(8256, (this.screenWidth >> 1) + 30 - 20, this.screenHeight - 30, 30, 30);
                break;
            case 5:
                this.drawLeftButton();
                this.drawRightButton();
                return;
            case 7:
                drawButton(1028, 125, 115, 80, 30);
                drawButton(2304, 125, 160, 80, 30);
                break;
            case 8:
                if (this.exitConfirm) {
                    break;
                }
                
                int buttonY = 260;
                // The selected row gets code 16384, and the others get 524288 so that a tap can
                // select them in handleKeyAction. The rows go upward from y 260 in 39 px steps
                // (260, 221, 182, 143).
                for (int idx = 0; idx < 4; idx++) {
                    if (idx == this.selectedOption) {
                        drawButton(16384, 45, buttonY, 200, 30);
                    } else {
                        drawButton(524288, 45, buttonY, 200, 30);
                    }
                    buttonY -= 39;
                }
                this.drawLeftButton();
                return;
            case 9:
                return;
            case 11:
                this.drawLeftButton();
                return;
            case 12:
                buttonY = 260;
                for (int idx = 0; idx < 5; idx++) {
                    if (idx == this.selectedLevel) {
                        drawButton(16384, 45, buttonY, 200, 30);
                    } else {
                        drawButton(524288, 45, buttonY, 200, 30);
                    }
                    buttonY -= 38;
                }
                break;
            case 13:
                return;
            case 15:
                break;
            case 16:
                // One button per unlocked entry; cases fall through on purpose
                switch (this.unlockedCount) {
                    case 3:
                        drawButton(32, 133, 181, 91, 69);
                    case 2:
                        drawButton(32, 18, 181, 91, 69);
                    case 1:
                        drawButton(32, 133, 66, 91, 69);
                    case 0:
                        drawButton(32, 18, 66, 91, 69);
                }
                this.drawLeftButton();
                this.drawRightButton();
                return;
            case 18:
                this.drawLeftButton();
                this.drawRightButton();
                return;
            case 19:
                this.drawLeftButton();
                this.drawRightButton();
                return;
            case 60:
                if (this.level.inMenu) {
                    if (!this.level.confirmExit) {
                        if (!this.level.showAbout) {
                            if (this.level.showOptions) {
                                drawButton(1028, 125, 115, 80, 30);
                                drawButton(2304, 125, 160, 80, 30);
                                break;
                            } else {
                                // Four in-level menu rows at y 100, 126, 152 and 178, each 24 px
                                // high. The return skips the soft buttons.
                                for (int slot = 0; slot < 4; slot++) {
                                    if (slot == this.level.menuIndex) {
                                        drawButton(16384, 59, 100 + slot * 26, 122, 24);
                                    } else {
                                        drawButton(524288, 59, 100 + slot * 26, 122, 24);
                                    }
                                }
                                return;
                            }
                        }
                    }
                    break;
                } else {
                    // Two half-width regions with a 2 px gap, 50 px above the bottom. On a 240 px
                    // screen they cover x 0..118 and 121..239.
                    drawButton(4112, 0, ScreenHelper.screenHeight - 50, (ScreenHelper.screenWidth >> 1) - 1, 24);
                    drawButton(8256, (ScreenHelper.screenWidth >> 1) + 1, ScreenHelper.screenHeight - 50, (ScreenHelper.screenWidth >> 1) - 1, 24);
                }
                break;
            default:
                this.drawLeftButton();
                this.drawRightButton();
                return;
        }
        
        this.drawLeftButton();
        this.drawRightButton();
    }

    /**
     * Asks the platform to open the page. Whether or not the request fails, finally closes the
     * shared audio and exits the game.
     */
    private static void openWebsite() {
        try {
            GameMidlet.getInstance().platformRequest("http://games.example");
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        } finally {
            sharedData.close();
            GameMidlet.exitGame();
            GameCanvas.quit();
        }
    }

    /**
     * Pauses the shared audio when the screen is hidden and resumes it when the screen is shown,
     * then rebuilds the buttons.
     */
    public final void onVisibilityChanged(boolean visible) {
        if (!visible) {
            sharedData.pause();
        } else {
            sharedData.resume();
        }
        this.drawButtons();
    }

    /**
     * Only the loading state advances here. animTick runs from 0 to 20, and on reaching 21 it
     * resets and the level opens.
     */
    public final void tick() {
        switch (this.state) {
            case 62:
                this.animTick++;
                if (this.animTick >= 21) {
                    this.animTick = 0;
                    this.setState(60);
                }
                break;
        }
    }

    /**
     * Plays the looping menu tune (loop count -1), but only when sound is enabled, matching what
     * entering state 3 does.
     */
    public static void playWinMusic() {
        if (soundOn) {
            sharedData.play("/win.mid", -1);
        }
    }

    /**
     * Public way to switch screens. It narrows the code to a byte, so only codes up to 127 can be
     * passed this way.
     */
    public final void changeState(byte state) {
        this.setState(state);
    }
}
