/*
 * Runs a vertical-scrolling climbing game on an MIDP Canvas, together with its splash, menu, help,
 * about, pause, lose and win screens. The static GameResources.state selects the screen. paint
 * both advances the game and draws it, so the game moves one step per repaint, and run() requests
 * a repaint every 50 ms. Key and pointer callbacks map their raw events to small event codes and
 * pass them to per-screen handlers. These handlers either switch GameResources.state or set the
 * static moveMode and counter input flags that paint reads on the next frame. All game data lives
 * in the shared GameResources instance held in `state`, which resetGame refills before each game,
 * and tickSecond adds once-a-second timing for the clock, energy drain and effect durations.
 */
package pack;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas is also its own Runnable. run() only requests repaints, so game logic runs inside
 * paint and the input callbacks, which MIDP delivers one at a time on its event thread.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Used only to call notifyDestroyed when Exit is chosen from the menu.
     */
    private MIDlet midlet;
    /**
     * Shared per-game data and images. Screen state, input flags and the seconds counter are
     * static fields of GameResources, not fields of this instance.
     */
    GameResources state;

    /**
     * Holds the kind index of the hazard that last hit the player. 100 and 111 are values that no
     * hazard index (0 or 1) can take, so they mean "no kind recorded" and the next contact always
     * counts.
     */
    private int lastBounceIndex = 111;
    /**
     * Scale of the popup text shown when the immune effect starts. It is reset to 0.1 on pickup
     * and grows by 0.05 per frame, and the popup is drawn only while the scale is below 1.5, i.e.
     * for about 28 frames.
     */
    private float shieldScale = 1.5f;
    /**
     * Popup scale for the strength effect, with the same 0.1 to 1.5 growth as shieldScale.
     */
    private float magnetScale = 1.5f;
    /**
     * Popup scale for the enlarged effect, with the same growth. While it is below 1.5 the
     * objectImages[2] overlay also blinks.
     */
    private float boostScale = 1.5f;
    /**
     * Scale of the finish text. It shrinks from 2 by 0.03 per frame once finishCounter is
     * non-zero, and is drawn unscaled after it reaches 1 or below (about 34 frames).
     */
    private float zoom = 2f;
    /**
     * Wall-clock time in milliseconds of the last one-second tick. 0 means the clock has not
     * started, and tickSecond then stamps the current time.
     */
    private long fuelTimer = 0L;
    /**
     * Text of the "Pause" soft label. It is set only around the drawString call in drawSoftKeys
     * and nulled again before and after.
     */
    private String softLabel = null;
    /**
     * Per-frame counter during play that cycles 0 to 31. Blinking uses % 3, and contact energy
     * drain uses % 10.
     */
    private int frameCounter = 0;

    /**
     * Stage-end bonus, shown in the stage banner until the banner slides off and clears it.
     */
    private int scoreDelta = 0;
    /**
     * Cached HUD marker positions. They are recomputed every frame before the last stage and
     * frozen during it.
     */
    private int panelX = 0;
    private int panelY = 0;
    private int panelX2 = 0;
    private int panelY2 = 0;
    /**
     * Horizontal position of the sliding stage banner, 0 when no banner is running.
     */
    private int bannerX = 0;
    /**
     * Number of frames the banner has held past mid-screen. Once it exceeds 15, the banner resumes
     * sliding.
     */
    private int bannerStep = 0;
    /**
     * Number of frames since the finish condition was met. Any non-zero value stops input, the
     * clock and player drawing, and paint switches to the win screen once it exceeds 50.
     */
    private int finishCounter = 0;
    /**
     * Cause of the loss, read by drawLose: 1 means energy ran out, 2 means time ran out.
     */
    private int endReason = 0;
    /**
     * Set when the player touched the falling item on the previous frame. The next frame's climb
     * step is halved unless the immune flag is set.
     */
    private boolean hitByBonus = false;
    /**
     * Set when the player touched any block on the previous frame, with the same halving effect as
     * hitByBonus.
     */
    private boolean hitByObstacle = false;
    /**
     * Set by any pointer event on the splash screen, so that the release of the tap that left the
     * splash is not handled again by the menu.
     */
    private boolean pointerHeld = false;

    /**
     * Builds the shared resources, records screen metrics, starts on the splash screen and
     * prepares a first game.
     */
    public GameCanvas(MIDlet mainClass) {
        this.midlet = mainClass;
        // Full-screen mode is set before the getWidth and getHeight calls below, so those calls
        // read the full-screen size.
        this.setFullScreenMode(true);
        this.state = new GameResources();
        // Images must be loaded before resetGame, which reads background and player frame heights.
        this.state.loadImages();
        this.pointerHeld = false;

        // playerX and playerY hold the canvas width and height, and the rest of the class uses
        // them as screen bounds.
        this.state.playerX = this.getWidth();
        this.state.playerY = this.getHeight();
        // scrollY and speed hold half the width and half the height, i.e. the screen centre, used
        // with anchor 3 (HCENTER | VCENTER) to centre full-screen images.
        this.state.scrollY = this.state.playerX / 2;
        this.state.speed = this.state.playerY / 2;

        // Metrics of the default system font. Of these, only lineHeight is read in this class.
        this.state.charWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).charWidth('A');
        this.state.fontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight();

        // lineHeight ends up as the default font height. drawSoftKeys uses it to place the
        // "Pause" label one line above the bottom edge.
        this.state.lineHeight = this.state.fontHeight;

        // State 1 is the logo and splash screen. It stays up until a key press or a tap moves to
        // the menu (state 3).
        GameResources.state = 1;
        // resetGame runs here as well, so every game field is valid before the first frame of
        // play.
        this.resetGame();
    }

    /**
     * If the canvas is hidden during play (state 6), the game pauses (state 7) and the sound
     * stops. No other screen is affected.
     */
    protected final void hideNotify() {
        if (GameResources.state == 6) {
            GameResources.state = 7;
            this.state.stopSound();
        }
    }

    /**
     * Restores everything a new game needs: fresh actors, cleared effects and timers, stage 1,
     * full energy, and newly spawned objects. Each call from the menu, pause, lose or win screens
     * goes through here before play resumes.
     */
    private void resetGame() {
        // The old actors are released and new ones created. The three enemy and three bullet slots
        // are fixed by the array sizes below.
        System.gc();
        this.state.player = null;
        this.state.target = null;
        this.state.enemies = null;
        this.state.boss = null;
        this.state.bullets = null;

        this.state.player = new Actor();
        this.state.target = new Actor();
        this.state.enemies = new Actor[3];
        for (int i = 0; i < this.state.enemies.length; ++i) {
            this.state.enemies[i] = new Actor();
        }
        this.state.boss = new Actor();
        this.state.bullets = new Actor[3];
        for (int i = 0; i < this.state.bullets.length; ++i) {
            this.state.bullets[i] = new Actor();
        }

        // Banner and stage fields are cleared so that no banner or bonus from the previous game
        // carries over.
        this.scoreDelta = 0;
        this.bannerX = 0;
        this.bannerStep = 0;
        this.state.stageIndex = 0;
        this.state.bonusTimer = 0;
        this.state.hint = 0;
        this.state.menuState = 0;
        // The two scrolling tiles start stacked: backgrounds[0] at y 0 (hint) and backgrounds[1]
        // directly above it (scrollOffset).
        this.state.scrollOffset = -this.state.backgrounds[0].getHeight();
        this.state.bgOffset = 0;
        // soundTimer is the y position of the finish background, backgrounds[2]. It starts exactly
        // one image height above the screen. The spawn methods create objects only while it stays
        // there, so the finish scroll in the last stage stops all respawning.
        this.state.soundTimer = -this.state.backgrounds[2].getHeight();
        this.state.immune = false;
        this.state.strong = false;
        this.state.enlarged = false;
        this.state.immunityTime = 0;
        this.state.strengthTime = 0;
        this.state.enlargedTime = 0;
        this.state.progress = 0;
        // The base climb step is one hundredth of the screen height, e.g. 3 px at 320 px high. The
        // integer division gives 0 on screens under 100 px.
        this.state.fallVelocity = this.state.playerY / 100;
        this.state.jumpVelocity = this.state.fallVelocity;
        this.state.bannerShown = false;
        // The stage's time left, in seconds, is timeLimit - secondsUsed.
        this.state.timeLimit = 65;

        this.boostScale = 1.5f;
        this.magnetScale = 1.5f;
        this.shieldScale = 1.5f;
        this.zoom = 2f;
        this.finishCounter = 0;
        this.hitByBonus = false;
        this.hitByObstacle = false;
        this.endReason = 0;
        this.panelX = 0;
        this.panelY = 0;
        this.panelX2 = 0;
        this.panelY2 = 0;
        this.fuelTimer = 0L;
        // 100 marks "no hazard kind recorded" for the hit test in paint.
        this.lastBounceIndex = 100;

        // The player is centred horizontally and placed two frame heights above the bottom. The
        // third argument scales with width, e.g. 240 / 90 = 2.
        this.state.player.configure(
                this.state.scrollY,
                this.state.playerY - (this.state.playerFrames[0].getHeight() << 1),
                this.state.playerX / 90,
                0,
                0,
                0,
                true,
                1.0f);
        // frame holds the player's energy, from 100 down to 0. The HUD crops the energy bar image
        // to this many pixels in height.
        this.state.player.frame = 100;

        // The spawn calls depend on the backgrounds already set above, because each one checks
        // soundTimer and stageIndex.
        this.spawnMovingHazard();
        this.spawnPickup(0);
        this.spawnPickup(1);
        this.spawnPickup(2);
        this.spawnFallingItem();
        this.spawnBlock(0);
        this.spawnBlock(1);
        this.spawnBlock(2);

        for (int i = 0; i < this.state.bullets.length; ++i) {
            this.state.bullets[i].visible = false;
        }

        // score and leanDirection restart at zero. The static input flags below are also cleared
        // so that a key still held from the last screen does not carry into play.
        this.state.score = 0;
        this.state.leanDirection = 0;
        // counter holds steering (0 none, 1 left, 2 right), and moveMode is 3 while climb input
        // is held, 0 otherwise.
        GameResources.secondsUsed = 0;
        GameResources.counter = 0;
        GameResources.moveMode = 0;
    }

    /**
     * Places the hazard just above the top edge, at a random x and with a random kind. It does
     * nothing in the last stage or once the finish background has started moving.
     */
    private void spawnMovingHazard() {
        if (this.state.stageIndex + 1 < this.state.stageCount
                && this.state.soundTimer < -(this.state.backgrounds[2].getHeight() - 1)) {

            this.lastBounceIndex = 111;
            // randomBetween(0, 2) yields 0 or 1, so only vehicleSprites[0] and [1] are used as
            // hazards.
            this.state.target.dy = randomBetween(0, 2);
            this.state.target.configure(
                    randomBetween(0, this.state.playerX),
                    -(this.state.vehicleSprites[this.state.target.dy].getHeight() + 10),
                    0,
                    this.state.playerY / 20,
                    0,
                    this.state.target.dy,
                    true,
                    1.0f);
            // The sprite made visible here is the one paint positions from target each frame. When
            // the hazard leaves the screen, paint hides it again before respawning.
            this.state.vehicleSprites[this.state.target.dy].setVisible(true);
        }
    }

    /**
     * Respawns pickup slot `index` above the screen. The kind always equals the slot, so slots 0,
     * 1 and 2 hold immunity, strength and enlargement pickups respectively.
     */
    private void spawnPickup(int index) {
        if (this.state.stageIndex + 1 < this.state.stageCount
                && this.state.soundTimer < -(this.state.backgrounds[2].getHeight() - 1)) {

            this.state.enemies[index].dy = index;
            // x stays between half a sprite width from the left and one sprite width from the
            // right. y lies 1.5 to 2.5 screen heights above the top, e.g. -480 to -799 at 320 px
            // high, so pickups arrive only after a long climb.
            this.state.enemies[index].configure(
                    randomBetween(this.state.energySprites[this.state.enemies[index].dy].getWidth() / 2,
                            this.state.playerX - this.state.energySprites[this.state.enemies[index].dy].getWidth()),
                    -randomBetween(this.state.playerY + this.state.playerY / 2,
                            (this.state.playerY << 1) + this.state.playerY / 2),
                    0,
                    0,
                    1,
                    this.state.enemies[index].dy,
                    true,
                    1.0f);
            this.state.energySprites[this.state.enemies[index].dy].setVisible(true);
        }
    }

    /**
     * Places the falling item half to one screen height above the top, at a random x with a frame
     * choice of 0 to 2. paint moves it only while climbing.
     */
    private void spawnFallingItem() {
        if (this.state.stageIndex + 1 < this.state.stageCount
                && this.state.soundTimer < -(this.state.backgrounds[2].getHeight() - 1)) {

            // The sixth argument selects dogSprites[0..2] for collision. The image drawn comes
            // from animateFallingItem.
            this.state.boss.configure(
                    randomBetween(0, this.state.playerX),
                    -randomBetween(this.state.playerY / 2, this.state.playerY),
                    0,
                    0,
                    0,
                    randomBetween(0, 3),
                    true,
                    1.0f);
        }
    }

    /**
     * Respawns block slot `index` with a random kind of 0 to 4 (staticObjSprites index), half to
     * one screen height above the top.
     */
    private void spawnBlock(int index) {
        if (this.state.stageIndex + 1 < this.state.stageCount
                && this.state.soundTimer < -(this.state.backgrounds[2].getHeight() - 1)) {

            this.state.bullets[index].dy = randomBetween(0, 5);
            this.state.bullets[index].configure(
                    randomBetween(0, this.state.playerX),
                    -randomBetween(this.state.playerY / 2, this.state.playerY),
                    0,
                    0,
                    0,
                    this.state.bullets[index].dy,
                    true,
                    1.0f);
        }
    }

    /**
     * Draws the current screen. In play (state 6) it also runs one game step: time tick, stage
     * progress, object movement, input-driven scrolling, collisions, then drawing and the HUD. The
     * collision tests use sprite positions set by the drawing code of the previous frame.
     */
    public final void paint(Graphics graphics) {
        switch (GameResources.state) {
            case 1:
                // The logo shows for the first 50 paints. After that the splash shows with the tap
                // prompt near the bottom, until input leaves state 1.
                if (this.state.fallCount < 50) {
                    graphics.drawImage(this.state.logoImage, this.state.scrollY, this.state.speed, 3);
                    ++this.state.fallCount;
                } else {
                    graphics.drawImage(this.state.splashImage, this.state.scrollY, this.state.speed, 3);
                    graphics.drawImage(
                            this.state.tapImage,
                            this.state.scrollY,
                            this.state.playerY - this.state.tapImage.getHeight() - 5,
                            3);
                }
                break;

            case 2:
                // State 2 shows the splash for 50 paints and then opens the menu by itself.
                if (this.state.bonus < 50) {
                    graphics.drawImage(this.state.splashImage, this.state.scrollY, this.state.speed, 3);
                    ++this.state.bonus;
                } else {
                    GameResources.state = 3;
                }
                break;

            case 3:
                // The tap prompt image is dropped once the menu shows.
                this.state.tapImage = null;
                this.softLabel = null;

                Graphics g = graphics;

                g.drawImage(
                        this.state.splashImage,
                        this.state.scrollY,
                        this.state.speed,
                        3);

                // timer holds the highlighted menu item (1 Play, 2 Sound, 3 Help, 4 Exit, 5
                // About), and index [1] is the highlighted image. Anchor 0 draws from the top-left
                // corner, and each button sits 5 px above the bottom edge.
                if (this.state.timer == 1) {
                    g.drawImage(
                            this.state.playButtons[1],
                            this.state.scrollY
                                    - (this.state.playButtons[0].getWidth() / 4 + 72)
                                    - (this.state.playButtons[0].getWidth() << 1),
                            this.state.playerY - this.state.playButtons[0].getHeight() - 5,
                            0);
                } else {
                    g.drawImage(
                            this.state.playButtons[0],
                            this.state.scrollY
                                    - (this.state.playButtons[0].getWidth() / 4 + 72)
                                    - (this.state.playButtons[0].getWidth() << 1),
                            this.state.playerY - this.state.playButtons[0].getHeight() - 5,
                            0);
                }

                // The sound button shows the on or off image according to soundEnabled, and is
                // highlighted when timer is 2.
                if (this.state.timer == 2) {
                    if (this.state.soundEnabled) {
                        g.drawImage(
                                this.state.soundOnButtons[1],
                                this.state.scrollY - this.state.soundOnButtons[0].getWidth() - 66,
                                this.state.playerY - this.state.soundOnButtons[0].getHeight() - 5,
                                0);
                    } else {
                        g.drawImage(
                                this.state.soundOffButtons[1],
                                this.state.scrollY - this.state.soundOnButtons[0].getWidth() - 66,
                                this.state.playerY - this.state.soundOnButtons[0].getHeight() - 5,
                                0);
                    }
                } else if (this.state.soundEnabled) {
                    g.drawImage(
                            this.state.soundOnButtons[0],
                            this.state.scrollY - this.state.soundOnButtons[0].getWidth() - 66,
                            this.state.playerY - this.state.soundOnButtons[0].getHeight() - 5,
                            0);
                } else {
                    g.drawImage(
                            this.state.soundOffButtons[0],
                            this.state.scrollY - this.state.soundOnButtons[0].getWidth() - 66,
                            this.state.playerY - this.state.soundOnButtons[0].getHeight() - 5,
                            0);
                }

                // The Help button is highlighted when timer is 3.
                if (this.state.timer == 3) {
                    g.drawImage(
                            this.state.helpButtons[1],
                            this.state.scrollY + this.state.helpButtons[0].getWidth() / 4 - 52,
                            this.state.playerY - this.state.helpButtons[0].getHeight() - 5,
                            0);
                } else {
                    g.drawImage(
                            this.state.helpButtons[0],
                            this.state.scrollY + this.state.helpButtons[0].getWidth() / 4 - 52,
                            this.state.playerY - this.state.helpButtons[0].getHeight() - 5,
                            0);
                }

                // The About button is highlighted when timer is 5.
                if (this.state.timer == 5) {
                    g.drawImage(
                            this.state.aboutButtons[1],
                            this.state.scrollY + this.state.aboutButtons[0].getWidth() / 4 + 53,
                            this.state.playerY - this.state.aboutButtons[0].getHeight() - 5,
                            0);
                } else {
                    g.drawImage(
                            this.state.aboutButtons[0],
                            this.state.scrollY + this.state.aboutButtons[0].getWidth() / 4 + 53,
                            this.state.playerY - this.state.aboutButtons[0].getHeight() - 5,
                            0);
                }

                // The Exit button is highlighted when timer is 4.
                if (this.state.timer == 4) {
                    g.drawImage(
                            this.state.exitButtons[1],
                            this.state.scrollY + (this.state.exitButtons[0].getWidth() / 2 + 60)
                                    + this.state.exitButtons[0].getWidth(),
                            this.state.playerY - this.state.exitButtons[0].getHeight() - 5,
                            0);
                } else {
                    g.drawImage(
                            this.state.exitButtons[0],
                            this.state.scrollY + (this.state.exitButtons[0].getWidth() / 2 + 60)
                                    + this.state.exitButtons[0].getWidth(),
                            this.state.playerY - this.state.exitButtons[0].getHeight() - 5,
                            0);
                }
                break;

            case 4:
                // The about image is loaded through GameResources.loadImage on every paint of this
                // screen and centred, with the back button over it.
                graphics.drawImage(
                        GameResources.loadImage("/aboutus.jpg"),
                        this.state.scrollY,
                        this.state.speed,
                        3);

                this.drawBackButton(graphics);
                break;

            case 5:
                this.drawHelp(graphics);
                break;

            case 6:
                // frameCounter runs 0, 1, ..., 31 and then wraps to 0, a period of 32 frames.
                if (this.frameCounter > 30) {
                    this.frameCounter = 0;
                } else {
                    ++this.frameCounter;
                }

                this.state.playSound(0);

                // The finish countdown starts in the last stage once jumpVelocity is 0, which
                // happens when the finish background has fully scrolled in. After more than 50
                // frames the game is won (state 9).
                if (this.state.stageIndex + 1 > this.state.stageCount - 1
                        && this.state.jumpVelocity == 0) {

                    ++this.finishCounter;
                    if (this.finishCounter > 50) {
                        this.state.stopSound();
                        GameResources.state = 9;
                    }
                }

                // The clock tick comes first, so a loss by time or energy set there still lets the
                // rest of this frame run before the lose screen is drawn on the next paint.
                this.tickSecond();

                // Stage progress moves only while climbing, and only on frames where score is
                // a multiple of 4. score grows by 1, 3 or 5 per frame, so how often progress
                // moves depends on the active effect.
                if (GameResources.moveMode == 3
                        && this.state.score % 4 == 0) {

                    // stageIndex + 1 is the stage number, stageCount the number of stages. In the
                    // last two stages progress counts double.
                    if (this.state.stageIndex + 1 < this.state.stageCount - 1) {
                        // Before the last two stages, each qualifying frame adds 1 to progress.
                        ++this.state.progress;
                    } else {
                        this.state.progress += 2;
                    }

                    // A stage ends when progress lands on a multiple of totalProgress / stageCount
                    // after the first 10 steps. totalProgress must be at least stageCount, or the
                    // divisor is 0 and % throws ArithmeticException.
                    if (this.state.progress % (this.state.totalProgress / this.state.stageCount) == 0
                            && this.state.progress > 10
                            && this.state.stageIndex + 1 < this.state.stageCount) {

                        // The stage bonus is ten points per second left, e.g. 25 s left gives 250,
                        // added to the score.
                        this.scoreDelta = (this.state.timeLimit - GameResources.secondsUsed) * 10;
                        this.state.score += this.scoreDelta;
                        // The stage number is advanced after the bonus, so the bonus uses the time
                        // left in the stage just finished.
                        ++this.state.stageIndex;

                        // On entering the final stage, no banner is shown and the time limit stays
                        // the same. secondsUsed drops by one instead of resetting.
                        if (this.state.stageIndex + 1 > this.state.stageCount - 1) {
                            --GameResources.secondsUsed;
                        } else {
                            this.state.bannerShown = true;
                            GameResources.secondsUsed = 0;

                            // The time limit shrinks by 5 s for each stage, from 65 s for stage 1
                            // to 45 s for stage 5. Higher stage numbers keep the previous limit.
                            switch (this.state.stageIndex + 1) {
                                case 1:
                                    this.state.timeLimit = 65;
                                    break;
                                case 2:
                                    this.state.timeLimit = 60;
                                    break;
                                case 3:
                                    this.state.timeLimit = 55;
                                    break;
                                case 4:
                                    this.state.timeLimit = 50;
                                    break;
                                case 5:
                                    this.state.timeLimit = 45;
                                    break;
                            }
                        }
                    }
                }

                // The hazard falls by its own per-frame step even when the player is not climbing.
                // Once its y reaches 1.5 screen heights (480 at 320 px high), it is hidden and
                // respawned.
                if (this.state.target.y < this.state.playerY / 2 * 3) {
                    if (this.state.stageIndex + 1 < this.state.stageCount) {
                        // In the last stage, an object keeps moving only if part of it is already
                        // below the top edge (y + height > 0). Objects still waiting above the
                        // screen stay there.
                        this.state.target.y += this.state.target.height;
                    } else if (this.state.target.y + this.state.vehicleSprites[this.state.target.dy].getHeight() > 0) {
                        this.state.target.y += this.state.target.height;
                    }
                } else {
                    this.state.vehicleSprites[this.state.target.dy].setVisible(false);
                    this.spawnMovingHazard();
                }

                // Pickups scroll with the world: they move by jumpVelocity only while an input
                // flag is active, and respawn in their own slot past 1.5 screen heights.
                for (int i2 = 0; i2 < this.state.enemies.length; ++i2) {
                    if (this.state.enemies[i2].y < this.state.playerY / 2 * 3) {
                        if (GameResources.moveMode != 0) {
                            if (this.state.stageIndex + 1 < this.state.stageCount) {
                                this.state.enemies[i2].y += this.state.jumpVelocity;
                            } else if (this.state.enemies[i2].y
                                    + this.state.energySprites[this.state.enemies[i2].dy].getHeight() > 0) {

                                this.state.enemies[i2].y += this.state.jumpVelocity;
                            }
                        }
                    } else {
                        this.spawnPickup(i2);
                    }
                }

                // The falling item follows the same movement and respawn rules as the pickups,
                // with its own sprite height for the last-stage check.
                if (this.state.boss.y < this.state.playerY / 2 * 3) {
                    if (GameResources.moveMode != 0) {
                        if (this.state.stageIndex + 1 < this.state.stageCount) {
                            this.state.boss.y += this.state.jumpVelocity;
                        } else if (this.state.boss.y + this.state.dogSprites[this.state.boss.dy].getHeight() > 0) {
                            this.state.boss.y += this.state.jumpVelocity;
                        }
                    }
                } else {
                    this.spawnFallingItem();
                }

                // A block respawns once its top is a full sprite height below the bottom, and is
                // not moved this frame.
                for (int i3 = 0; i3 < this.state.bullets.length; ++i3) {
                    if (this.state.bullets[i3].y >= this.state.playerY
                            + this.state.staticObjSprites[this.state.bullets[i3].dy].getHeight()) {
                        this.spawnBlock(i3);
                        continue;
                    }
                    if (GameResources.moveMode != 0) {
                        if (this.state.stageIndex + 1 < this.state.stageCount) {
                            this.state.bullets[i3].y += this.state.jumpVelocity;
                        } else if (this.state.bullets[i3].y
                                + this.state.staticObjSprites[this.state.bullets[i3].dy].getHeight() > 0) {

                            this.state.bullets[i3].y += this.state.jumpVelocity;
                        }
                    }
                }

                // Input-driven movement runs only before the finish countdown starts. Afterwards
                // the player cannot climb or steer.
                if (this.finishCounter == 0) {
                    // Only climbing (moveMode 3) scrolls the world. In every other mode
                    // jumpVelocity keeps its last value but nothing reads it for movement.
                    switch (GameResources.moveMode) {
                        // Scroll step is the base, +4 during the strength effect or +2 during the
                        // enlarged effect.
                        case 3:
                            this.state.leanDirection = 0;
                            if (this.state.strong) {
                                // The strength effect is checked first, so it wins when both
                                // effects are active. For example, a base step of 3 gives 7 under
                                // strength and 5 under enlargement.
                                this.state.jumpVelocity = this.state.fallVelocity + 4;
                            } else if (this.state.enlarged) {
                                this.state.jumpVelocity = this.state.fallVelocity + 2;
                            } else {
                                this.state.jumpVelocity = this.state.fallVelocity;
                            }
                            // Contact halves the step unless the immune flag is set, e.g. 3 + 4 = 7
                            // halves to 3.
                            if ((this.hitByBonus || this.hitByObstacle) && !this.state.immune) {
                                this.state.jumpVelocity = this.state.jumpVelocity / 2;
                            }
                            // Score per climbing frame: 5 under strength, 3 when enlarged, 1
                            // otherwise.
                            if (this.state.strong) {
                                this.state.score += 5;
                            } else if (this.state.enlarged) {
                                this.state.score += 3;
                            } else {
                                ++this.state.score;
                            }

                            // hint and scrollOffset are the y positions of backgrounds[0] and
                            // backgrounds[1], and both scroll down by the same step.
                            this.state.hint += this.state.jumpVelocity;
                            this.state.scrollOffset += this.state.jumpVelocity;

                            // A tile that has moved past the bottom is restacked directly above
                            // the other tile. For example, at 320 px high, hint 323 becomes
                            // scrollOffset minus the height of backgrounds[1].
                            if (this.state.hint > this.getHeight()) {
                                this.state.hint = this.state.scrollOffset - this.state.backgrounds[1].getHeight();
                            }
                            if (this.state.scrollOffset > this.getHeight()) {
                                this.state.scrollOffset = this.state.hint - this.state.backgrounds[0].getHeight();
                            }

                            // In the last stage the finish background also scrolls in. Once its
                            // top reaches 0, the step is forced to 0, which freezes all scrolling
                            // and meets the finish condition checked at the top of this case.
                            if (this.state.stageIndex + 1 > this.state.stageCount - 1) {
                                if (this.state.soundTimer < 0) {
                                    this.state.soundTimer += this.state.jumpVelocity;
                                } else {
                                    this.state.jumpVelocity = 0;
                                }
                            }
                            break;
                    }

                    // player.x is the sprite's horizontal centre: collision subtracts half the
                    // width and drawing uses HCENTER. Steering stops within half a frame width of
                    // either edge, and steering sets leanDirection.
                    switch (GameResources.counter) {
                        case 1:
                            if (this.state.player.x > this.state.playerFrames[0]
                                    .getWidth() / 2) {

                                // Each steering frame moves the player by player.width pixels.
                                this.state.player.x -= this.state.player.width;
                                this.state.leanDirection = 1;
                            }
                            break;
                        case 2:
                            if (this.state.player.x < this.state.playerX
                                    - this.state.playerFrames[0].getWidth() / 2) {

                                this.state.player.x += this.state.player.width;
                                this.state.leanDirection = 2;
                            }
                            break;
                    }

                    // leanAngle, in degrees, is passed to rotateImage and eased 5° per
                    // frame toward 0 or toward -20/+20.
                    switch (this.state.leanDirection) {
                        case 0:
                            if (this.state.leanAngle < 0) {
                                this.state.leanAngle += 5;
                            } else if (this.state.leanAngle > 0) {
                                this.state.leanAngle -= 5;
                            }
                            break;
                        case 1:
                            if (this.state.leanAngle > -20) {
                                this.state.leanAngle -= 5;
                            }
                            break;
                        case 2:
                            if (this.state.leanAngle < 20) {
                                this.state.leanAngle += 5;
                            }
                            break;
                    }
                }

                // Hazard hit test against every player animation frame at the current player
                // position, with pixel-level collision (true). The loop breaks on the first
                // overlapping frame.
                for (int i4 = 0; i4 < this.state.playerFrames.length; ++i4) {
                    if (this.state.vehicleSprites[this.state.target.dy].collidesWith(
                            this.state.playerFrames[i4],
                            this.state.player.x - this.state.playerFrames[i4].getWidth() / 2,
                            this.state.player.y,
                            true)) {

                        // The first contact with a hazard sets hitLatch
                        // and records the hazard's kind. It stays set while that overlap lasts,
                        // and the player blinks. It is cleared as soon as the first frame image
                        // stops overlapping. A later overlap with a hazard of the same kind then
                        // does nothing until a new hazard is spawned.
                        if (!this.state.hitLatch && this.lastBounceIndex != this.state.target.dy) {
                            // Above 1 energy a hit costs 10 and knocks the player 10 px away from
                            // the hazard, unless that would cross near the screen edge. The immune
                            // flag blocks the hit. At 1 energy or less the game is lost with
                            // endReason 1.
                            if (this.state.player.frame > 1) {
                                if (!this.state.immune) {
                                    this.state.player.frame -= 10;
                                    this.state.hitLatch = true;
                                    this.lastBounceIndex = this.state.target.dy;

                                    // The player is pushed 10 px right when the hazard is to the
                                    // left and the player is not within half a frame width of the
                                    // right edge.
                                    if (this.state.target.x < this.state.player.x
                                            && this.state.player.x < this.state.playerX
                                                    - this.state.playerFrames[0].getWidth()
                                                            / 2) {

                                        this.state.player.configure(
                                                this.state.player.x + 10,
                                                this.state.player.y,
                                                this.state.player.width,
                                                this.state.player.height,
                                                this.state.player.dx,
                                                this.state.player.dy,
                                                this.state.player.visible,
                                                this.state.player.scale);
                                    }

                                    // The player is pushed 10 px left when the hazard is to the
                                    // right and the player is more than half a frame width plus 15
                                    // px from the left edge. After a push right, the hazard is
                                    // still to the left, so at most one push happens per hit.
                                    if (this.state.target.x > this.state.player.x
                                            && this.state.player.x > this.state.playerFrames[0].getWidth()
                                                    / 2
                                                    + 15) {

                                        this.state.player.configure(
                                                this.state.player.x - 10,
                                                this.state.player.y,
                                                this.state.player.width,
                                                this.state.player.height,
                                                this.state.player.dx,
                                                this.state.player.dy,
                                                this.state.player.visible,
                                                this.state.player.scale);
                                    }
                                }
                            } else {
                                // A hazard contact at 1 energy or less ends the game at once with
                                // the energy-loss reason and switches to the lose sound.
                                this.endReason = 1;
                                GameResources.state = 8;
                                this.state.stopSound();
                                this.state.playSound(1);
                            }
                        } else if (this.lastBounceIndex != this.state.target.dy) {
                            this.state.hitLatch = false;
                        }
                        break;
                    }
                    this.state.hitLatch = false;
                }

                // For each pickup slot, the first overlapping player frame collects it: the sprite
                // is hidden, energy and an effect are granted, and the slot respawns above the
                // screen.
                for (int i5 = 0; i5 < this.state.enemies.length; ++i5) {
                    for (int i6 = 0; i6 < this.state.playerFrames.length; ++i6) {
                        if (!this.state.energySprites[this.state.enemies[i5].dy].collidesWith(
                                this.state.playerFrames[i6],
                                this.state.player.x - this.state.playerFrames[i6].getWidth() / 2,
                                this.state.player.y,
                                true)) {
                            continue;
                        }

                        this.state.energySprites[this.state.enemies[i5].dy].setVisible(false);

                        // Energy grows by 10 and is capped at 100. For example, 95 becomes 100,
                        // and at 100 nothing changes.
                        if (this.state.player.frame < 100) {
                            this.state.player.frame += 10;
                            if (this.state.player.frame > 100) {
                                this.state.player.frame = 100;
                            }
                        }

                        // Each effect's time is counted down by tickSecond, and its popup starts
                        // at scale 0.1. Kind 2 also draws the player at 1.3 scale until it ends.
                        switch (this.state.enemies[i5].dy) {
                            case 0:
                                this.state.immune = true;
                                this.state.immunityTime = 5;
                                this.shieldScale = 0.1f;
                                break;
                            case 1:
                                this.state.strong = true;
                                this.state.strengthTime = 5;
                                this.magnetScale = 0.1f;
                                break;
                            case 2:
                                this.state.enlarged = true;
                                this.state.player.scale = 1.3f;
                                this.state.enlargedTime = 5;
                                this.boostScale = 0.1f;
                                break;
                        }

                        this.spawnPickup(i5);
                        break;
                    }
                }

                // hitByObstacle is cleared and then rebuilt for this frame, but it is read by the
                // climb-step code of the next frame, which runs earlier in paint.
                this.hitByObstacle = false;
                for (int i7 = 0; i7 < this.state.staticObjSprites.length; ++i7) {
                    for (int i8 = 0; i8 < this.state.playerFrames.length; ++i8) {
                        if (this.state.staticObjSprites[i7].collidesWith(
                                this.state.playerFrames[i8],
                                this.state.player.x - this.state.playerFrames[i8].getWidth() / 2,
                                this.state.player.y,
                                true)) {

                            this.hitByObstacle = true;
                            // While the immune flag is clear, contact drains 1 energy on each frame
                            // where frameCounter % 10 == 0.
                            if (!this.state.immune && this.frameCounter % 10 == 0) {
                                // The drain happens on frames 0, 10, 20 and 30 of each 32-frame
                                // cycle, i.e. 4 energy per cycle of continued contact.
                                --this.state.player.frame;
                            }
                            break;
                        }
                    }
                }

                // Contact with the falling item is tracked in hitByBonus the same way, with the
                // same energy drain schedule.
                this.hitByBonus = false;
                for (int i9 = 0; i9 < this.state.playerFrames.length; ++i9) {
                    if (this.state.dogSprites[this.state.boss.dy].collidesWith(
                            this.state.playerFrames[i9],
                            this.state.player.x - this.state.playerFrames[i9].getWidth() / 2,
                            this.state.player.y,
                            true)) {

                        this.hitByBonus = true;
                        if (!this.state.immune && this.frameCounter % 10 == 0) {
                            --this.state.player.frame;
                        }
                        break;
                    }
                }

                Graphics g5 = graphics;

                // The backgrounds are drawn first, so every later draw in this frame appears on
                // top of them.
                g5.drawImage(this.state.backgrounds[0], 0, this.state.hint, 0);
                g5.drawImage(this.state.backgrounds[1], 0, this.state.scrollOffset, 0);

                // The finish background, its animated flag and the finish text appear only in the
                // last stage.
                if (this.state.stageIndex + 1 > this.state.stageCount - 1) {
                    g5.drawImage(this.state.backgrounds[2], 0, this.state.soundTimer, 0);

                    this.state.flagSprite.paint(g5);
                    this.state.flagSprite.nextFrame();

                    if (this.finishCounter > 0) {
                        // The finish text is anchored TOP | HCENTER (17) at the screen centre. Its
                        // y is measured from the middle of the finish background, minus half the
                        // won image height and the text height.
                        if (this.zoom <= 1f) {
                            g5.drawImage(
                                    this.state.textImages[3],
                                    this.state.playerX / 2,
                                    this.state.soundTimer
                                            + this.state.backgrounds[2].getHeight() / 2
                                            - this.state.wonImage.getHeight() / 2
                                            - this.state.textImages[3].getHeight(),
                                    17);
                        } else {
                            g5.drawImage(
                                    scaleImage(this.state.textImages[3], this.zoom, this.zoom),
                                    this.state.playerX / 2,
                                    this.state.soundTimer
                                            + this.state.backgrounds[2].getHeight() / 2
                                            - this.state.wonImage.getHeight() / 2
                                            - this.state.textImages[3].getHeight(),
                                    17);
                        }
                    }

                    // The shrink stops at 1, so the text settles at its natural size after about
                    // 34 frames.
                    if (this.zoom > 1f && this.finishCounter != 0) {
                        this.zoom -= 0.03f;
                    }
                }

                // Blocks of the same kind share one sprite, so each block repositions that sprite
                // right before painting it. That way every block gets drawn.
                for (int i10 = 0; i10 < this.state.bullets.length; ++i10) {
                    this.state.staticObjSprites[this.state.bullets[i10].dy]
                            .setPosition(this.state.bullets[i10].x, this.state.bullets[i10].y);
                    this.state.staticObjSprites[this.state.bullets[i10].dy].paint(g5);
                }

                // The dog sprite is only positioned here, for the next frame's collision test. The
                // visible image is the current frame from animateFallingItem.
                this.state.dogSprites[this.state.boss.dy].setPosition(this.state.boss.x, this.state.boss.y);
                g5.drawImage(this.animateFallingItem(), this.state.boss.x, this.state.boss.y, 0);

                // The player and its effect overlays are drawn only before the finish countdown.
                // Once it starts, the player disappears.
                if (this.finishCounter == 0) {
                    if (this.state.immune) {
                        // The effect overlay is centred on the player, half a frame height below
                        // player.y.
                        g5.drawImage(
                                this.animateImmunity(),
                                this.state.player.x,
                                this.state.player.y + this.state.playerFrames[this.state.player.dy].getHeight() / 2,
                                3);

                        if (this.shieldScale < 1.5f) {
                            g5.drawImage(
                                    scaleImage(this.state.textImages[0], this.shieldScale, this.shieldScale),
                                    this.state.player.x,
                                    this.state.playerY / 2,
                                    3);
                            this.shieldScale += 0.05f;
                        }
                    }

                    // After a hazard hit, the player is drawn only on every third frame, which
                    // makes it blink.
                    if (this.state.hitLatch) {
                        if (this.frameCounter % 3 == 0) {
                            // At scale 1 the scaling pass is skipped. When enlarged, the frame is
                            // scaled first and then rotated by the lean angle.
                            if (this.state.player.scale == 1f) {
                                g5.drawImage(
                                        rotateImage(this.state.playerFrames[this.state.player.dy], this.state.leanAngle),
                                        this.state.player.x,
                                        this.state.player.y,
                                        17);
                            } else {
                                g5.drawImage(
                                        rotateImage(
                                                scaleImage(
                                                        this.state.playerFrames[this.state.player.dy],
                                                        this.state.player.scale,
                                                        this.state.player.scale),
                                                this.state.leanAngle),
                                        this.state.player.x,
                                        this.state.player.y,
                                        17);
                            }
                        }
                    } else {
                        if (this.state.player.scale == 1f) {
                            g5.drawImage(
                                    rotateImage(this.state.playerFrames[this.state.player.dy], this.state.leanAngle),
                                    this.state.player.x,
                                    this.state.player.y,
                                    17);
                        } else {
                            g5.drawImage(
                                    rotateImage(
                                            scaleImage(
                                                    this.state.playerFrames[this.state.player.dy],
                                                    this.state.player.scale,
                                                    this.state.player.scale),
                                            this.state.leanAngle),
                                    this.state.player.x,
                                    this.state.player.y,
                                    17);
                        }
                    }

                    // The strength overlay and its popup work like the immunity ones, using
                    // animateStrength and magnetScale.
                    if (this.state.strong) {
                        g5.drawImage(
                                this.animateStrength(),
                                this.state.player.x,
                                this.state.player.y + this.state.playerFrames[this.state.player.dy].getHeight() / 2,
                                3);

                        if (this.magnetScale < 1.5f) {
                            g5.drawImage(
                                    scaleImage(this.state.textImages[1], this.magnetScale, this.magnetScale),
                                    this.state.player.x,
                                    this.state.playerY / 2,
                                    3);
                            this.magnetScale += 0.05f;
                        }
                    }

                    // While the enlargement popup grows, the objectImages[2] overlay blinks on
                    // every third frame.
                    if (this.state.enlarged && this.boostScale < 1.5f) {
                        if (this.frameCounter % 3 == 0) {
                            g5.drawImage(
                                    this.state.objectImages[2],
                                    this.state.player.x,
                                    this.state.player.y + this.state.playerFrames[this.state.player.dy].getHeight() / 2,
                                    3);
                        }
                        g5.drawImage(
                                scaleImage(this.state.textImages[2], this.boostScale, this.boostScale),
                                this.state.player.x,
                                this.state.playerY / 2,
                                3);
                        this.boostScale += 0.05f;
                    }

                    // enlargedTime reaches 0 one tick before the effect ends, so objectImages[3]
                    // blinks during that last second as a warning.
                    if (this.state.enlarged && this.state.enlargedTime <= 0 && this.frameCounter % 3 == 0) {
                        g5.drawImage(
                                this.state.objectImages[3],
                                this.state.player.x,
                                this.state.player.y + this.state.playerFrames[this.state.player.dy].getHeight() / 2,
                                3);
                    }

                    // The walk animation advances only while steering or climbing, and wraps from
                    // the last frame back to 0.
                    if (GameResources.counter != 0 || GameResources.moveMode != 0) {
                        if (this.state.player.dy < this.state.playerFrames.length - 1) {
                            ++this.state.player.dy;
                        } else {
                            this.state.player.dy = 0;
                        }
                    }
                }

                // Pickups and then the hazard are drawn after the player, so they appear over it.
                for (int i11 = 0; i11 < this.state.enemies.length; ++i11) {
                    this.state.energySprites[this.state.enemies[i11].dy]
                            .setPosition(this.state.enemies[i11].x, this.state.enemies[i11].y);
                    this.state.energySprites[this.state.enemies[i11].dy].paint(g5);
                }

                // The hazard sprite is moved to the target actor's position before painting. The
                // hit test of the next frame uses this position.
                this.state.vehicleSprites[this.state.target.dy].setPosition(this.state.target.x, this.state.target.y);
                this.state.vehicleSprites[this.state.target.dy].paint(g5);

                // Stage banner. The loop body always ends in break, so it runs at most once per
                // paint. bannerX slides right by width / 40 per frame (6 px at 240 px wide) and
                // holds past the middle until bannerStep exceeds 15, then slides out. Once it
                // passes width plus flag width, bannerShown and the bonus are cleared.
                while (this.state.bannerShown && this.state.stageIndex + 1 < this.state.stageCount) {

                    // While the banner is still on screen, it first slides right until past
                    // mid-screen, then holds there while bannerStep counts frames.
                    if (this.bannerX < this.state.playerX + this.state.flagSprite.getWidth()) {
                        if (this.bannerX > this.state.playerX / 2) {
                            ++this.bannerStep;
                        } else {
                            this.bannerX += this.state.playerX / 40;
                        }
                        if (this.bannerStep > 15) {
                            this.bannerX += this.state.playerX / 40;
                        }

                        // The bonus image is centred horizontally (anchor 17) under the score
                        // icon, 30 px in from the right edge.
                        g5.drawImage(
                                this.state.bonusImage,
                                this.state.playerX - this.state.scoreIcon.getWidth() / 2 - 30,
                                this.state.ltextImages[0].getHeight()
                                        + this.state.scoreIcon.getHeight()
                                        + 15,
                                17);

                        // The number is moved left by font2 width / 10 for every two digits. For
                        // example, with a 220 px strip, "250" moves 22 px left. Anchor 1 makes
                        // drawBigNumber put glyph cell 10 in front of the digits.
                        this.drawBigNumber(
                                g5,
                                this.scoreDelta,
                                this.state.playerX - this.state.scoreIcon.getWidth() / 2 - 30
                                        - this.state.font2.getWidth() / 10
                                                * (String.valueOf(this.scoreDelta).length() / 2),
                                this.state.ltextImages[0].getHeight()
                                        + this.state.scoreIcon.getHeight()
                                        + this.state.bonusImage.getHeight() / 2
                                        + 12,
                                1);

                        // The flag rides at bannerX and is vertically centred on a third of the
                        // screen height, 15 px lower.
                        this.state.flagSprite.setPosition(
                                this.bannerX,
                                this.state.playerY / 3
                                        - this.state.flagSprite.getHeight() / 2
                                        + 15);
                        this.state.flagSprite.paint(g5);
                        this.state.flagSprite.nextFrame();

                        // bannerShown is only set after a stage ends, so stageIndex is at least
                        // 1 here and the index is never negative.
                        g5.drawImage(
                                this.state.lnImages[this.state.stageIndex - 1],
                                this.bannerX + 5,
                                this.state.playerY / 3
                                        + this.state.flagSprite.getHeight() / 2
                                        + 5,
                                3);
                        break;
                    }

                    this.state.bannerShown = false;
                    this.bannerX = 0;
                    this.bannerStep = 0;
                    this.scoreDelta = 0;
                    break;
                }

                // HUD markers follow the stage (21 px up per stage) and progress (1 px up per 8
                // steps). In the last stage they keep their last values.
                if (this.state.stageIndex + 1 < this.state.stageCount) {
                    // The stage marker sits two meter widths in from the right, and the progress
                    // marker two and a half widths in (width / 2 * 5). For example, with a 20 px
                    // meter, they sit at 200 and 190 on a 240 px screen.
                    this.panelX = this.state.playerX - (this.state.hmeterImages[1].getWidth() << 1);
                    this.panelY = this.state.playerY - this.state.playerY / 3
                            - 6
                            - 21 * (this.state.stageIndex + 1);
                    this.panelX2 = this.state.playerX - this.state.hmeterImages[1].getWidth() / 2 * 5;
                    this.panelY2 = this.state.playerY - this.state.playerY / 3
                            - 5
                            - this.state.progress / 8;
                }

                // Anchor 40 (BOTTOM | RIGHT) pins the meter images to the right edge, so their
                // bottoms sit at the given y values.
                g5.drawImage(this.state.hmeterImages[0], this.state.playerX,
                        this.state.playerY - this.state.playerY / 4 + 20, 40);
                g5.drawImage(this.state.hmeterImages[1], this.panelX,
                        this.panelY + 60, 40);
                g5.drawImage(this.state.hmeterImages[2], this.panelX2,
                        this.panelY2 + 60, 40);
                g5.drawImage(this.state.hmeterImages[3], this.state.playerX,
                        this.state.playerY - this.state.playerY / 4 + 20
                                + this.state.hmeterImages[3].getHeight(),
                        40);

                // Above 10 energy a static bar frame is shown. At 10 or below, the animated
                // energyBarSprite plays instead, as a warning.
                if (this.state.player.frame > 10) {
                    g5.drawImage(this.state.energyBarImages[1],
                            (this.state.energyBarImages[0].getWidth() << 1) - 3,
                            this.state.playerY - this.state.playerY / 4, 36);
                } else {
                    this.state.energyBarSprite.setPosition(
                            (this.state.energyBarImages[0].getWidth() << 1) - 9,
                            this.state.playerY - this.state.playerY / 4 - this.state.energyBarSprite.getHeight() + 6);
                    this.state.energyBarSprite.paint(g5);
                    this.state.energyBarSprite.nextFrame();
                }

                // The bar is the top `energy` rows of energyBarImages[0], e.g. the top 45 rows at
                // 45 energy. It is drawn BOTTOM | LEFT (36) so that it shrinks toward a fixed
                // bottom. The height is kept at least 1, because a zero-height region makes
                // createImage throw. The image must be at least 100 px high for full energy to
                // fit.
                g5.drawImage(Image.createImage(this.state.energyBarImages[0], 0, 0,
                        this.state.energyBarImages[0].getWidth(),
                        this.state.player.frame > 0 ? this.state.player.frame : 1, 0),
                        (this.state.energyBarImages[0].getWidth() << 1) - 1,
                        this.state.playerY - this.state.playerY / 4 - 3, 36);

                // The score icon is anchored TOP | RIGHT (24) at the right edge, and the digits
                // start half an icon width in from that edge.
                g5.drawImage(this.state.scoreIcon, this.state.playerX,
                        this.state.ltextImages[0].getHeight() - 10, 24);
                this.drawSmallNumber(g5, this.state.score,
                        this.state.playerX - this.state.scoreIcon.getWidth() / 2,
                        this.state.ltextImages[0].getHeight()
                                + this.state.scoreIcon.getHeight() / 2
                                - 15,
                        0);

                // The time icon is anchored TOP | LEFT (20) at the left edge.
                g5.drawImage(this.state.timeIcon, 0,
                        this.state.ltextImages[0].getHeight() - 10, 20);

                // More than 10 s left shows steady small digits. 10 s or less shows big digits on
                // every third frame, so they blink.
                if (this.state.timeLimit - GameResources.secondsUsed > 10) {
                    this.drawSmallNumber(g5, this.state.timeLimit - GameResources.secondsUsed,
                            this.state.timeIcon.getWidth()
                                    - this.state.timeIcon.getWidth() / 3,
                            this.state.ltextImages[0].getHeight()
                                    + this.state.timeIcon.getHeight() / 2
                                    - 15,
                            0);
                } else if (this.frameCounter % 3 == 0) {
                    this.drawBigNumber(g5, this.state.timeLimit - GameResources.secondsUsed,
                            this.state.timeIcon.getWidth()
                                    - this.state.timeIcon.getWidth() / 3,
                            this.state.ltextImages[0].getHeight()
                                    + this.state.timeIcon.getHeight() / 2
                                    - 15,
                            0);
                }

                // In play, drawSoftKeys adds either the touch buttons or the "Pause" label over
                // the HUD.
                this.drawSoftKeys(g5);
                break;

            case 7:
                // The pause, lose and win screens each have their own draw method.
                this.drawPause(graphics);
                break;

            case 8:
                this.drawLose(graphics);
                break;

            case 9:
                this.drawWin(graphics);
                break;
        }
    }

    /**
     * Called once per play frame. It advances the stage clock by at most one second per call, and
     * on each second drains energy and counts down the three effects. While finishCounter is
     * non-zero, no second is counted, so the clock freezes during the finish.
     */
    private void tickSecond() {
        // On the first call after resetGame, the clock only starts, so the first second is counted
        // from here.
        if (this.fuelTimer == 0L) {
            this.fuelTimer = System.currentTimeMillis();
        }

        // The seconds are compared as whole wall-clock seconds. For example, a stamp at 4.9 s and
        // a frame at 5.0 s count as a tick after only 100 ms. Later ticks are then about one
        // second apart because the stamp is reset.
        if (this.finishCounter == 0
                && System.currentTimeMillis() / 1000L - this.fuelTimer / 1000L >= 1L) {

            this.fuelTimer = System.currentTimeMillis();
            // While time remains, each tick uses one second. When secondsUsed already equals
            // timeLimit, the next tick is a loss. With a limit of 65, for example, the 66th tick
            // ends the game.
            if (GameResources.secondsUsed < this.state.timeLimit) {
                ++GameResources.secondsUsed;
                // The immune flag stops the per-second energy drain.
                if (!this.state.immune) {
                    // Reaching 0 energy switches to the lose screen. The effect countdowns below
                    // still run in the same tick.
                    --this.state.player.frame;
                    if (this.state.player.frame <= 0) {
                        this.endReason = 1;
                        GameResources.state = 8;
                        this.state.stopSound();
                        this.state.playSound(1);
                    }
                }

                if (this.state.immune) {
                    // immunityTime counts down once per second, and the flag clears on the tick
                    // after it reaches 0, so a value of 5 lasts six ticks. strengthTime and
                    // enlargedTime below work the same way.
                    if (this.state.immunityTime > 0) {
                        --this.state.immunityTime;
                    } else {
                        this.state.immune = false;
                        this.state.immunityTime = 0;
                    }
                }

                if (this.state.strong) {
                    if (this.state.strengthTime > 0) {
                        --this.state.strengthTime;
                    } else {
                        this.state.strong = false;
                        this.state.strengthTime = 0;
                    }
                }

                if (this.state.enlarged) {
                    if (this.state.enlargedTime > 0) {
                        --this.state.enlargedTime;
                    } else {
                        this.state.enlarged = false;
                        this.state.enlargedTime = 0;
                        this.state.player.scale = 1f;
                    }
                }

            } else {
                // Running out of time is recorded as endReason 2, and the lose sound plays.
                this.endReason = 2;
                GameResources.state = 8;
                this.state.stopSound();
                this.state.playSound(1);
            }
        }
    }

    /**
     * Each key press is passed to the handler for the current screen with event 0. Keys have no
     * effect on any state outside 1 to 9.
     */
    protected final void keyPressed(int key) {
        // Map QWERTY letter keys onto the phone keypad layout.
        if (key == 114) key = 49;
        if (key == 116) key = 50;
        if (key == 121) key = 51;
        if (key == 102) key = 52;
        if (key == 103) key = 53;
        if (key == 104) key = 54;
        if (key == 118) key = 55;
        if (key == 98) key = 56;
        if (key == 110) key = 57;
        if (key == 117) key = 42;
        if (key == 106) key = 35;
        if (key == 109) key = 48;

        // Key handlers get eventType 0 for press, 1 for repeat, 2 for release.
        switch (GameResources.state) {
            // On the splash screen (states 1 and 2), any key press opens the menu.
            case 1:
            case 2:
                this.onStartKey(0);
                break;

            case 3:
                this.handleMenuKey(0, key);
                break;

            case 4:
                this.onAboutKey(0, key);
                break;

            case 5:
                this.onHelpKey(0, key);
                break;

            case 6:
                this.handleKeyAction(0, key);
                break;

            case 7:
                this.onPauseKey(0, key);
                break;

            case 8:
                this.onLostKey(0, key);
                break;

            case 9:
                this.onWonKey(key);
                break;
        }
    }

    /**
     * Key releases use the same letter mapping and dispatch, with event 2. Play uses releases to
     * clear the climb and steer flags.
     */
    protected final void keyReleased(int key) {
        if (key == 114) key = 49;
        if (key == 116) key = 50;
        if (key == 121) key = 51;
        if (key == 102) key = 52;
        if (key == 103) key = 53;
        if (key == 104) key = 54;
        if (key == 118) key = 55;
        if (key == 98) key = 56;
        if (key == 110) key = 57;
        if (key == 117) key = 42;
        if (key == 106) key = 35;
        if (key == 109) key = 48;

        switch (GameResources.state) {
            case 1:
            case 2:
                this.onStartKey(2);
                break;

            case 3:
                this.handleMenuKey(2, key);
                break;

            case 4:
                this.onAboutKey(2, key);
                break;

            case 5:
                this.onHelpKey(2, key);
                break;

            case 6:
                this.handleKeyAction(2, key);
                break;

            case 7:
                this.onPauseKey(2, key);
                break;

            case 8:
                this.onLostKey(2, key);
                break;

            case 9:
                this.onWonKey(key);
                break;
        }
    }

    /**
     * Only play receives repeated keys, with event 1. handleKeyAction acts only on events 0 and 2,
     * so repeats leave the flags unchanged.
     */
    protected final void keyRepeated(int key) {
        if (key == 114) key = 49;
        if (key == 116) key = 50;
        if (key == 121) key = 51;
        if (key == 102) key = 52;
        if (key == 103) key = 53;
        if (key == 104) key = 54;
        if (key == 118) key = 55;
        if (key == 98) key = 56;
        if (key == 110) key = 57;
        if (key == 117) key = 42;
        if (key == 106) key = 35;
        if (key == 109) key = 48;

        switch (GameResources.state) {
            case 1:
            case 2:
                break;
            case 3:
                break;
            case 6:
                this.handleKeyAction(1, key);
                break;
        }
    }

    /**
     * Drags reach the screen handlers as event 4, which several handlers treat like a press for
     * highlighting.
     */
    protected final void pointerDragged(int x, int y) {
        switch (GameResources.state) {
            case 1:
            case 2:
                this.onPointerStart(4, x, y);
                break;
            case 3:
                this.onMenuPointer(4, x, y);
                break;
            case 4:
                this.onAboutPointer(4, x, y);
                break;
            case 5:
                this.onHelpPointer(4, x, y);
                break;
            case 6:
                this.handleButtons(4, x, y);
                break;
            case 7:
                this.onPausePointer(4, x, y);
                break;
            case 8:
                this.onLostPointer(4, x, y);
                break;
            case 9:
                this.onWonPointer(4, x, y);
                break;
        }
    }

    /**
     * Pointer handlers get 3 for press, 4 for drag, 5 for release.
     */
    protected final void pointerPressed(int x, int y) {
        // A press reaches the current screen handler as event 3.
        switch (GameResources.state) {
            case 1:
            case 2:
                this.onPointerStart(3, x, y);
                break;
            case 3:
                this.onMenuPointer(3, x, y);
                break;
            case 4:
                this.onAboutPointer(3, x, y);
                break;
            case 5:
                this.onHelpPointer(3, x, y);
                break;
            case 6:
                this.handleButtons(3, x, y);
                break;
            case 7:
                this.onPausePointer(3, x, y);
                break;
            case 8:
                this.onLostPointer(3, x, y);
                break;
            case 9:
                this.onWonPointer(3, x, y);
                break;
        }
    }

    /**
     * A release reaches the current screen handler as event 5. Most handlers act on release only
     * if the release is still inside the pressed button.
     */
    protected final void pointerReleased(int x, int y) {
        switch (GameResources.state) {
            case 1:
            case 2:
                this.onPointerStart(5, x, y);
                break;
            case 3:
                this.onMenuPointer(5, x, y);
                break;
            case 4:
                this.onAboutPointer(5, x, y);
                break;
            case 5:
                this.onHelpPointer(5, x, y);
                break;
            case 6:
                this.handleButtons(5, x, y);
                break;
            case 7:
                this.onPausePointer(5, x, y);
                break;
            case 8:
                this.onLostPointer(5, x, y);
                break;
            case 9:
                this.onWonPointer(5, x, y);
                break;
        }
    }

    /**
     * The repaint loop never ends. It sleeps 50 ms before each repaint request, so paint runs at
     * most about 20 times per second, and every frame-counted delay in paint depends on that rate.
     */
    public final void run() {
        while (true) {
            try {
                Thread.sleep(50L);
                this.repaint();
            } catch (InterruptedException ie) {
                // An interrupt is only logged, and the loop goes on requesting repaints.
                ie.printStackTrace();
            }
        }
    }

    /**
     * Rotates an image about its centre by `angle` degrees into a same-size image, using inverse
     * mapping. Each destination pixel looks up its source pixel with fixed-point sine and cosine.
     */
    private static Image rotateImage(Image source, float angle) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] srcRgb = new int[width * height];
        source.getRGB(srcRgb, 0, width, 0, 0, width, height);
        int[] dstRgb = new int[width * height];
        int i = 0;
        double angleRad = angle * Math.PI / 180.0;
        float sinT = (float) Math.sin(angleRad);
        float cosT = (float) Math.cos(angleRad);
        // sine and cosine are scaled by 256 into 8.8 fixed point, so >> 8 later divides by 256.
        // For example, at 20°, sin 0.342 becomes 87 and cos 0.940 becomes 240.
        int fixed_sinT = (int) (sinT * 256.0f);
        int fixed_cosT = (int) (cosT * 256.0f);
        // x and y run over pixel offsets from the centre. For example, a width of 21 gives x from
        // -10 to 10, which covers every column once.
        int y = -(height >> 1);
        while (y < height - (height >> 1)) {
            int x = -(width >> 1);
            while (x < width - (width >> 1)) {
                // Each destination offset is rotated back by the angle to find the source pixel.
                // The offset is then moved back from centre-relative to array coordinates.
                int srcX = (x * fixed_cosT + y * fixed_sinT) >> 8;
                int srcY = (-x * fixed_sinT + y * fixed_cosT) >> 8;
                srcX += width >> 1;
                srcY += height >> 1;
                // Source coordinates outside the image are clamped to the nearest edge pixel.
                // Corners that rotate in from outside therefore repeat border colours instead of
                // becoming transparent.
                if (srcX < 0) {
                    srcX = 0;
                }
                if (srcY < 0) {
                    srcY = 0;
                }
                if (srcX > width - 1) {
                    srcX = width - 1;
                }
                if (srcY > height - 1) {
                    srcY = height - 1;
                }
                dstRgb[i] = srcRgb[srcX + srcY * width];
                ++x;
                ++i;
            }
            ++y;
        }
        // Alpha is processed (true), so transparent pixels of the source stay transparent.
        return Image.createRGBImage(dstRgb, width, height, true);
    }

    /**
     * Resizes an image by nearest-neighbour sampling, using integer error accumulators in place of
     * per-pixel division. scale times size must give at least 1 px in each dimension, or the
     * divisions by finalWidth and finalHeight throw ArithmeticException. With popups starting at
     * scale 0.1, their images need to be at least 10 px in each dimension.
     */
    private static Image scaleImage(Image source, double scaleX, double scaleY) {
        int width = source.getWidth();
        int height = source.getHeight();
        int finalWidth = (int) (scaleX * width);
        int finalHeight = (int) (scaleY * height);
        int[] result = new int[height * width];
        source.getRGB(result, 0, width, 0, 0, width, height);
        int[] result2 = new int[finalWidth * finalHeight];
        // After one output row, the column stepping has advanced exactly `width` source pixels.
        // step then adds (height / finalHeight - 1) more rows. For example, scaling 40x20 by 1.5
        // gives step = -40, which returns the index to the row start, so rows repeat.
        int step = height / finalHeight * width - width;
        int delta = height % finalHeight;
        int deltaSum = 0;
        int counter = 0;
        int i = finalHeight;
        // Per output pixel, the column advances by step2 whole pixels plus one extra whenever
        // deltaSum2 passes finalWidth. For example, from 40 to 60 wide, step2 is 0 and the 40/60
        // remainder advances on two of every three output pixels.
        int step2 = width / finalWidth;
        int delta2 = width % finalWidth;
        int deltaSum2 = 0;
        int rowSum = 0;
        int j;
        while (i > 0) {
            j = finalWidth;
            while (j > 0) {
                result2[counter++] = result[deltaSum];
                deltaSum += step2;
                deltaSum2 += delta2;
                if (deltaSum2 >= finalWidth) {
                    deltaSum2 -= finalWidth;
                    ++deltaSum;
                }
                --j;
            }
            // The column carry resets for each row. rowSum adds one extra source row whenever the
            // leftover height fraction builds up past finalHeight. For 20 to 30 rows, this
            // advances on two of every three output rows.
            deltaSum += step;
            deltaSum2 = 0;
            if ((rowSum += delta) >= finalHeight) {
                rowSum -= finalHeight;
                deltaSum += width;
            }
            --i;
        }
        return Image.createRGBImage(result2, finalWidth, finalHeight, true);
    }

    /**
     * Draws each decimal digit of value as a cell cut from font1, a strip of 11 equal cells where
     * digit d is cell d. For example, with a 110 px strip, "42" draws cell 4 at x and cell 2 at x
     * + 10. Only digit characters are mapped, so value is expected to be non-negative, and the
     * anchor argument is not used.
     */
    private void drawSmallNumber(Graphics graphics, int value, int x, int y, int anchor) {
        String stringValue = "" + value;
        for (int j = 0; j < stringValue.length(); j++) {
            char digit = stringValue.charAt(j);
            graphics.drawRegion(
                    this.state.font1,
                    (digit - 48) * this.state.font1.getWidth() / 11,
                    0,
                    this.state.font1.getWidth() / 11,
                    this.state.font1.getHeight(),
                    0,
                    x + j * this.state.font1.getWidth() / 11,
                    y,
                    0);
        }
    }

    /**
     * Draws digits the same way from the larger font2 strip.
     */
    private void drawBigNumber(Graphics graphics, int value, int x, int y, int anchor) {
        String stringValue = "" + value;

        // With anchor 1, the extra cell 10 of font2 is drawn first, one cell to the left of x,
        // ahead of the digits.
        if (anchor == 1) {
            graphics.drawRegion(
                    this.state.font2,
                    10 * (this.state.font2.getWidth() / 11),
                    0,
                    this.state.font2.getWidth() / 11,
                    this.state.font2.getHeight(),
                    0,
                    x - this.state.font2.getWidth() / 11,
                    y,
                    0);
        }

        for (int j = 0; j < stringValue.length(); j++) {
            char digit = stringValue.charAt(j);
            graphics.drawRegion(
                    this.state.font2,
                    (digit - 48) * this.state.font2.getWidth() / 11,
                    0,
                    this.state.font2.getWidth() / 11,
                    this.state.font2.getHeight(),
                    0,
                    x + j * this.state.font2.getWidth() / 11,
                    y,
                    0);
        }
    }

    /**
     * Returns a random int from start up to but excluding end. For example, (0, 5) gives 0 to 4,
     * and when start > end it counts down from start. Equal bounds make nextInt(0) throw
     * IllegalArgumentException.
     */
    private static int randomBetween(int start, int end) {
        if (start < end) {
            return start + new Random().nextInt(Math.abs(end - start));
        } else {
            return start - new Random().nextInt(Math.abs(end - start));
        }
    }

    /**
     * Returns the next falling-item frame. state.energy serves as a call counter and
     * state.strength as the frame index. The index advances once every 8 calls, stops at 8 if the
     * array is longer, and wraps to 0 after the last image.
     */
    private Image animateFallingItem() {
        if (this.state.energy > 7) {
            if (this.state.strength < this.state.dogImages.length - 1) {
                if (this.state.strength < 8) {
                    ++this.state.strength;
                }
            } else {
                this.state.strength = 0;
            }
            this.state.energy = 0;
        }
        ++this.state.energy;
        return this.state.dogImages[this.state.strength];
    }

    /**
     * Same pattern for the strength effect overlay: a step every 5 calls, index never above 5.
     */
    private Image animateStrength() {
        // hitCount is the frame index and immunityTimer the call counter for this overlay.
        if (this.state.immunityTimer > 4) {
            if (this.state.hitCount < this.state.strengthImages.length - 1) {
                if (this.state.hitCount < 5) {
                    ++this.state.hitCount;
                }
            } else {
                this.state.hitCount = 0;
            }
            this.state.immunityTimer = 0;
        }
        ++this.state.immunityTimer;
        return this.state.strengthImages[this.state.hitCount];
    }

    /**
     * Same pattern for the immune flag overlay: a step every 8 calls, index never above 8.
     */
    private Image animateImmunity() {
        // state.frame is the frame index and tempIndex the call counter for this overlay.
        if (this.state.tempIndex > 7) {
            if (this.state.frame < this.state.immunityImages.length - 1) {
                if (this.state.frame < 8) {
                    ++this.state.frame;
                }
            } else {
                this.state.frame = 0;
            }
            this.state.tempIndex = 0;
        }
        ++this.state.tempIndex;
        return this.state.immunityImages[this.state.frame];
    }

    /**
     * Help screen: the help image is centred and loaded on each paint, with the back button drawn
     * over it.
     */
    private void drawHelp(Graphics g) {
        g.drawImage(
                GameResources.loadImage("/help.jpg"),
                this.state.scrollY,
                this.state.speed,
                3);
        this.drawBackButton(g);
    }

    /**
     * The pause screen reuses the help background, puts the pause text TOP | HCENTER near the top,
     * and adds the Menu and Resume buttons through drawSoftKeys.
     */
    private void drawPause(Graphics g) {
        g.drawImage(
                GameResources.loadImage("/help.jpg"),
                this.state.scrollY,
                this.state.speed,
                3);
        g.drawImage(
                GameResources.loadImage("/pausetext.png"),
                this.state.scrollY,
                this.state.playerY / 6 - 10,
                17);
        this.drawSoftKeys(g);
    }

    /**
     * Lose screen: black fill, the lose image centred, the final score and the Menu and Try-again
     * buttons. Both end reasons draw the same image.
     */
    private void drawLose(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        if (this.endReason == 1) {
            g.drawImage(
                    GameResources.loadImage("/tlose.jpg"),
                    this.state.scrollY,
                    this.state.speed,
                    3);
        } else if (this.endReason == 2) {
            g.drawImage(
                    GameResources.loadImage("/tlose.jpg"),
                    this.state.scrollY,
                    this.state.speed,
                    3);
        }

        // The score is placed right of centre: width / 2 + width / 6 + 10, minus one font1 width /
        // 10 for every two digits. For example, at 240 px wide, "1234" starts at 170 minus 2 ×
        // (font1 width / 10).
        this.drawSmallNumber(
                g,
                this.state.score,
                this.state.scrollY
                        + this.state.scrollY / 3
                        + 10
                        - String.valueOf(this.state.score).length() / 2
                                * (this.state.font1.getWidth() / 10),
                this.state.speed + 15,
                0);

        this.drawSoftKeys(g);
    }

    /**
     * Win screen: black fill, the win image centred, the final score placed as on the lose screen,
     * and the Menu button.
     */
    private void drawWin(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        g.drawImage(
                GameResources.loadImage("/win.jpg"),
                this.state.scrollY,
                this.state.speed,
                3);

        this.drawSmallNumber(
                g,
                this.state.score,
                this.state.scrollY
                        + this.state.scrollY / 3
                        + 10
                        - String.valueOf(this.state.score).length() / 2
                                * (this.state.font1.getWidth() / 10),
                this.state.speed + 15,
                0);

        this.drawSoftKeys(g);
    }

    /**
     * Touch controls during play: pause, climb, steer left and steer right, all laid out as
     * drawSoftKeys draws them. Press and drag set flags. A release anywhere clears both climbing
     * and steering, because actionTaken is still 0 when the release arrives.
     */
    private void handleButtons(int eventType, int x, int y) {
        int actionTaken = 0;

        if (eventType == 3
                || eventType == 4) {
            // The pause button is centred at the bottom edge. Touching it pauses the game and
            // stops the sound.
            if (isInside(
                    this.state.playerX / 2 - this.state.pauseButtons[0].getWidth() / 2,
                    this.state.playerY - this.state.pauseButtons[0].getHeight(),
                    this.state.pauseButtons[0].getWidth(),
                    this.state.pauseButtons[0].getHeight(),
                    x, y)) {

                GameResources.state = 7;
                this.state.stopSound();
            }

            // The climb button sits 5 px in from the bottom-left corner and sets moveMode 3 while
            // held.
            if (isInside(
                    5,
                    this.state.playerY - this.state.gameButtons[0].getHeight() - 5,
                    this.state.gameButtons[0].getWidth(),
                    this.state.gameButtons[0].getHeight(),
                    x, y)) {

                GameResources.moveMode = 3;
                actionTaken = 1;
            }

            // The left-steer button starts three button widths in from the right edge.
            if (isInside(
                    this.state.playerX - this.state.gameButtons[1].getWidth() * 3,
                    this.state.playerY - this.state.gameButtons[1].getHeight() - 5,
                    this.state.gameButtons[1].getWidth(),
                    this.state.gameButtons[1].getHeight(),
                    x, y)) {

                GameResources.counter = 1;
                actionTaken = 2;
            }

            // The right-steer button sits 5 px in from the bottom-right corner.
            if (isInside(
                    this.state.playerX - this.state.gameButtons[2].getWidth() - 5,
                    this.state.playerY - this.state.gameButtons[2].getHeight() - 5,
                    this.state.gameButtons[2].getWidth(),
                    this.state.gameButtons[2].getHeight(),
                    x, y)) {

                GameResources.counter = 2;
                actionTaken = 2;
            }
        }

        if (eventType == 5) {
            if (actionTaken == 0) {
                GameResources.moveMode = 0;
                GameResources.counter = 0;
            }
            if (actionTaken == 1) {
                GameResources.moveMode = 0;
            }
            if (actionTaken == 2) {
                GameResources.counter = 0;
            }
            // A release on the pause button also clears both flags, so play resumes with no input
            // held.
            if (isInside(
                    this.state.playerX / 2 - this.state.pauseButtons[0].getWidth() / 2,
                    this.state.playerY - this.state.pauseButtons[0].getHeight(),
                    this.state.pauseButtons[0].getWidth(),
                    this.state.pauseButtons[0].getHeight(),
                    x, y)) {

                GameResources.counter = 0;
                GameResources.moveMode = 0;
            }
        }
    }

    /**
     * Keyboard control during play. Presses set the climb or steer flag, or pause, and releases
     * clear them. Each key is checked both as a game action and as a raw code (Canvas KEY_NUM2,
     * KEY_NUM4, KEY_NUM6, KEY_NUM5), so devices without a game-action mapping still work. A key
     * matching both simply sets the same flag twice.
     */
    private void handleKeyAction(int eventType, int key) {
        int action = this.getGameAction(key);
        if (eventType == 0) {
            switch (action) {
                case Canvas.UP:
                    GameResources.moveMode = 3;
                    break;
                case Canvas.LEFT:
                    GameResources.counter = 1;
                    break;
                case Canvas.RIGHT:
                    GameResources.counter = 2;
                    break;
                case Canvas.FIRE:
                    GameResources.state = 7;
                    this.state.stopSound();
                    break;
            }

            switch (key) {
                case 50:
                    GameResources.moveMode = 3;
                    break;
                case 52:
                    GameResources.counter = 1;
                    break;
                case 54:
                    GameResources.counter = 2;
                    break;
                case 53:
                    GameResources.state = 7;
                    this.state.stopSound();
                    break;
            }
        }

        // On release only the flags are cleared. Releasing FIRE or key 5 does nothing, because
        // pausing happened on the press.
        if (eventType == 2) {
            switch (action) {
                case Canvas.UP:
                    GameResources.moveMode = 0;
                    break;
                case Canvas.LEFT:
                    GameResources.counter = 0;
                    break;
                case Canvas.RIGHT:
                    GameResources.counter = 0;
                    break;
            }

            switch (key) {
                case 50:
                    GameResources.moveMode = 0;
                    break;
                case 52:
                    GameResources.counter = 0;
                    break;
                case 54:
                    GameResources.counter = 0;
                    break;
            }
        }
    }

    /**
     * Any key press on the splash opens the menu with Play highlighted. Releases do nothing here.
     */
    private void onStartKey(int eventType) {
        if (eventType == 0) {
            GameResources.state = 3;
            this.state.timer = 1;
        }
    }

    /**
     * touchUsed records how the menu was last used: keys clear it, taps set it. In play,
     * drawSoftKeys shows the touch buttons only when it is set, and a "Pause" label otherwise.
     */
    private void handleMenuKey(int eventType, int key) {
        this.state.touchUsed = false;
        int action = this.getGameAction(key);
        switch (eventType) {
            case 0:
                switch (action) {
                    case Canvas.UP:
                        // UP and DOWN move the highlight between items 1 and 4 and stop at either
                        // end.
                        if (this.state.timer != 1) {
                            --this.state.timer;
                        }
                        break;
                    case Canvas.DOWN:
                        if (this.state.timer != 4) {
                            ++this.state.timer;
                        }
                        break;
                    case Canvas.FIRE:
                        // FIRE activates the highlighted item. Play resets and starts the game,
                        // Sound toggles soundEnabled, Help and About switch screens, and Exit ends
                        // the MIDlet.
                        switch (this.state.timer) {
                            case 1:
                                GameResources.state = 6;
                                this.state.timer = 0;
                                this.resetGame();
                                break;
                            case 2:
                                this.state.soundEnabled = !this.state.soundEnabled;
                                break;
                            case 3:
                                GameResources.state = 5;
                                this.state.timer = 0;
                                break;
                            case 4:
                                this.midlet.notifyDestroyed();
                                break;
                            case 5:
                                GameResources.state = 4;
                                this.state.timer = 0;
                                break;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Any pointer event on the splash sets pointerHeld. A press inside the screen bounds opens the
     * menu.
     */
    private void onPointerStart(int eventType, int x, int y) {
        this.pointerHeld = true;
        if (eventType == 3
                && isInside(0, 0, this.state.playerX, this.state.playerY, x, y)) {

            GameResources.state = 3;
        }
    }

    /**
     * Menu touch. A press, or a drag that did not start on the splash, highlights the item under
     * the pointer. A release activates whichever button it lands on. The rectangles match the
     * drawn button positions in paint, case 3.
     */
    private void onMenuPointer(int eventType, int x, int y) {
        this.state.touchUsed = true;
        if (eventType == 3
                || eventType == 4 && !this.pointerHeld) {

            if (isInside(
                    this.state.scrollY - (this.state.playButtons[0].getWidth() / 4 + 72)
                            - (this.state.playButtons[0].getWidth() << 1),
                    this.state.playerY - this.state.playButtons[0].getHeight() - 5,
                    this.state.playButtons[0].getWidth(),
                    this.state.playButtons[0].getHeight(),
                    x, y)) {

                this.state.timer = 1;

            } else if (isInside(
                    this.state.scrollY - this.state.soundOnButtons[0].getWidth() - 66,
                    this.state.playerY - this.state.soundOnButtons[0].getHeight() - 5,
                    this.state.soundOnButtons[0].getWidth(),
                    this.state.soundOnButtons[0].getHeight(),
                    x, y)) {

                this.state.timer = 2;

            } else if (isInside(
                    this.state.scrollY + this.state.helpButtons[0].getWidth() / 4 - 55,
                    this.state.playerY - this.state.helpButtons[0].getHeight() - 5,
                    this.state.helpButtons[0].getWidth(),
                    this.state.helpButtons[0].getHeight(),
                    x, y)) {

                this.state.timer = 3;

            } else if (isInside(
                    this.state.scrollY + this.state.aboutButtons[0].getWidth() / 4 + 52,
                    this.state.playerY - this.state.aboutButtons[0].getHeight() - 5,
                    this.state.aboutButtons[0].getWidth(),
                    this.state.aboutButtons[0].getHeight(),
                    x, y)) {

                this.state.timer = 5;

            } else if (isInside(
                    this.state.scrollY + (this.state.exitButtons[0].getWidth() / 2 + 60)
                            + this.state.exitButtons[0].getWidth(),
                    this.state.playerY - this.state.exitButtons[0].getHeight() - 5,
                    this.state.exitButtons[0].getWidth(),
                    this.state.exitButtons[0].getHeight(),
                    x, y)) {

                this.state.timer = 4;

            } else {
                // A press or drag outside every button clears the highlight.
                this.state.timer = 0;
            }
        }

        // The release that ends the splash tap arrives here with pointerHeld still set and is
        // ignored, so that tap cannot start the game or press a menu button.
        if (eventType == 5 && !this.pointerHeld) {
            this.state.timer = 0;

            if (isInside(
                    this.state.scrollY - (this.state.playButtons[0].getWidth() / 4 + 72)
                            - (this.state.playButtons[0].getWidth() << 1),
                    this.state.playerY - this.state.playButtons[0].getHeight() - 5,
                    this.state.playButtons[0].getWidth(),
                    this.state.playButtons[0].getHeight(),
                    x, y)) {

                GameResources.state = 6;
                this.resetGame();
            }

            if (isInside(
                    this.state.scrollY - this.state.soundOnButtons[0].getWidth() - 66,
                    this.state.playerY - this.state.soundOnButtons[0].getHeight() - 5,
                    this.state.soundOnButtons[0].getWidth(),
                    this.state.soundOnButtons[0].getHeight(),
                    x, y)) {

                this.state.soundEnabled = !this.state.soundEnabled;
            }

            if (isInside(
                    this.state.scrollY + this.state.helpButtons[0].getWidth() / 4 - 55,
                    this.state.playerY - this.state.helpButtons[0].getHeight() - 5,
                    this.state.helpButtons[0].getWidth(),
                    this.state.helpButtons[0].getHeight(),
                    x, y)) {

                GameResources.state = 5;
            }

            if (isInside(
                    this.state.scrollY + this.state.aboutButtons[0].getWidth() / 4 + 52,
                    this.state.playerY - this.state.aboutButtons[0].getHeight() - 5,
                    this.state.aboutButtons[0].getWidth(),
                    this.state.aboutButtons[0].getHeight(),
                    x, y)) {

                GameResources.state = 4;
            }

            if (isInside(
                    this.state.scrollY + (this.state.exitButtons[0].getWidth() / 2 + 60)
                            + this.state.exitButtons[0].getWidth(),
                    this.state.playerY - this.state.exitButtons[0].getHeight() - 5,
                    this.state.exitButtons[0].getWidth(),
                    this.state.exitButtons[0].getHeight(),
                    x, y)) {

                this.midlet.notifyDestroyed();
            }
        }

        // pointerHeld is cleared after one menu event, so from then on touches act normally.
        if (this.pointerHeld) {
            this.pointerHeld = !this.pointerHeld;
        }
    }

    /**
     * On help, only a press of key code -7 returns to the menu, with Play highlighted.
     */
    private void onHelpKey(int eventType, int key) {
        if (eventType == 0 && key == -7) {
            GameResources.state = 3;
            this.state.timer = 1;
        }
    }

    /**
     * The about screen has the same key rule as help.
     */
    private void onAboutKey(int eventType, int key) {
        if (eventType == 0 && key == -7) {
            GameResources.state = 3;
            this.state.timer = 1;
        }
    }

    /**
     * On pause, a press of key code -7 resumes play without a reset. Key code -6 returns to the
     * menu and resets the game.
     */
    private void onPauseKey(int eventType, int key) {
        if (eventType == 0) {
            if (key == -7) {
                GameResources.state = 6;
            }
            if (key == -6) {
                GameResources.state = 3;
                this.resetGame();
            }
        }
    }

    /**
     * This handler is called for both press and release. The first -6 moves to the menu, so the
     * matching release goes to handleMenuKey, which ignores releases.
     */
    private void onWonKey(int key) {
        if (key == -6) {
            GameResources.state = 3;
            this.state.stopSound();
            this.resetGame();
        }
    }

    /**
     * Help screen: timer 101 highlights the back button drawn by drawBackButton, and a release on
     * it returns to the menu.
     */
    private void onHelpPointer(int eventType, int x, int y) {
        // The press highlights the back button through timer 101. The release clears the highlight
        // and returns to the menu only if it is still on the button.
        if (eventType == 3
                && isInside(
                        this.state.playerX - this.state.backButtons[0].getWidth() - 5,
                        this.state.playerY - this.state.backButtons[0].getHeight() - 5,
                        this.state.backButtons[0].getWidth(),
                        this.state.backButtons[0].getHeight(),
                        x, y)) {

            this.state.timer = 101;
        }
        if (eventType == 5) {
            this.state.timer = 0;
            if (isInside(
                    this.state.playerX - this.state.backButtons[0].getWidth() - 5,
                    this.state.playerY - this.state.backButtons[0].getHeight() - 5,
                    this.state.backButtons[0].getWidth(),
                    this.state.backButtons[0].getHeight(),
                    x, y)) {

                GameResources.state = 3;
                this.state.timer = 1;
            }
        }
    }

    /**
     * About-screen touch follows the same press-highlight, release-activate pattern as
     * onHelpPointer.
     */
    private void onAboutPointer(int eventType, int x, int y) {
        if (eventType == 3
                && isInside(
                        this.state.playerX - this.state.backButtons[0].getWidth() - 5,
                        this.state.playerY - this.state.backButtons[0].getHeight() - 25,
                        this.state.backButtons[0].getWidth(),
                        this.state.backButtons[0].getHeight(),
                        x, y)) {

            this.state.timer = 101;
        }
        if (eventType == 5) {
            this.state.timer = 0;
            if (isInside(
                    this.state.playerX - this.state.backButtons[0].getWidth() - 5,
                    this.state.playerY - this.state.backButtons[0].getHeight() - 25,
                    this.state.backButtons[0].getWidth(),
                    this.state.backButtons[0].getHeight(),
                    x, y)) {

                GameResources.state = 3;
                this.state.timer = 1;
            }
        }
    }

    /**
     * Pause-screen touch. The bottom-left button (timer 1) returns to the menu with a reset, and
     * the bottom-right button (timer 2) resumes play. Both are sized like the back button.
     */
    private void onPausePointer(int eventType, int x, int y) {
        if (eventType == 3) {
            if (isInside(
                    0,
                    this.state.playerY - this.state.backButtons[0].getHeight() - 5,
                    this.state.backButtons[0].getWidth(),
                    this.state.backButtons[0].getHeight(),
                    x, y)) {

                this.state.timer = 1;
            }
            if (isInside(
                    this.state.playerX - this.state.backButtons[0].getWidth() - 5,
                    this.state.playerY - this.state.backButtons[0].getHeight() - 5,
                    this.state.backButtons[0].getWidth(),
                    this.state.backButtons[0].getHeight(),
                    x, y)) {

                this.state.timer = 2;
            }
        }
        if (eventType == 5) {
            this.state.timer = 0;
            if (isInside(
                    0,
                    this.state.playerY - this.state.backButtons[0].getHeight() - 5,
                    this.state.backButtons[0].getWidth(),
                    this.state.backButtons[0].getHeight(),
                    x, y)) {

                GameResources.state = 3;
                this.resetGame();
                this.state.timer = 1;
            }
            if (isInside(
                    this.state.playerX - this.state.backButtons[0].getWidth() - 5,
                    this.state.playerY - this.state.backButtons[0].getHeight() - 5,
                    this.state.backButtons[0].getWidth(),
                    this.state.backButtons[0].getHeight(),
                    x, y)) {

                GameResources.state = 6;
            }
        }
    }

    /**
     * On the lose screen, key code -7 restarts play at once with a fresh game, and key code -6
     * goes to the menu with a reset.
     */
    private void onLostKey(int eventType, int key) {
        if (eventType == 0) {
            if (key == -7) {
                GameResources.state = 6;
                this.state.stopSound();
                this.resetGame();
            }
            if (key == -6) {
                GameResources.state = 3;
                this.resetGame();
            }
        }
    }

    /**
     * Lose-screen touch. The bottom-left button returns to the menu, and the bottom-right button
     * stops the lose sound and starts a new game.
     */
    private void onLostPointer(int eventType, int x, int y) {
        if (eventType == 3) {
            if (isInside(
                    0,
                    this.state.playerY - this.state.backButtons[0].getHeight() - 5,
                    this.state.backButtons[0].getWidth(),
                    this.state.backButtons[0].getHeight(),
                    x, y)) {

                this.state.timer = 1;
            }
            if (isInside(
                    this.state.playerX - this.state.backButtons[0].getWidth() - 5,
                    this.state.playerY - this.state.backButtons[0].getHeight() - 5,
                    this.state.backButtons[0].getWidth(),
                    this.state.backButtons[0].getHeight(),
                    x, y)) {

                this.state.timer = 2;
            }
        }
        if (eventType == 5) {
            this.state.timer = 0;
            if (isInside(
                    0,
                    this.state.playerY - this.state.backButtons[0].getHeight() - 5,
                    this.state.backButtons[0].getWidth(),
                    this.state.backButtons[0].getHeight(),
                    x, y)) {

                GameResources.state = 3;
                this.resetGame();
                this.state.timer = 1;
            }
            if (isInside(
                    this.state.playerX - this.state.backButtons[0].getWidth() - 5,
                    this.state.playerY - this.state.backButtons[0].getHeight() - 5,
                    this.state.backButtons[0].getWidth(),
                    this.state.backButtons[0].getHeight(),
                    x, y)) {

                GameResources.state = 6;
                this.state.stopSound();
                this.resetGame();
            }
        }
    }

    /**
     * Win-screen touch: only the bottom-left button, which returns to the menu with the sound
     * stopped and a fresh game.
     */
    private void onWonPointer(int eventType, int x, int y) {
        if (eventType == 3
                && isInside(
                        0,
                        this.state.playerY - this.state.backButtons[0].getHeight() - 5,
                        this.state.backButtons[0].getWidth(),
                        this.state.backButtons[0].getHeight(),
                        x, y)) {

            this.state.timer = 1;
        }
        if (eventType == 5) {
            this.state.timer = 0;
            if (isInside(
                    0,
                    this.state.playerY - this.state.backButtons[0].getHeight() - 5,
                    this.state.backButtons[0].getWidth(),
                    this.state.backButtons[0].getHeight(),
                    x, y)) {

                GameResources.state = 3;
                this.state.stopSound();
                this.resetGame();
                this.state.timer = 1;
            }
        }
    }

    /**
     * Draws the back button in the bottom-right corner, using the highlighted image while timer is
     * 101.
     */
    private void drawBackButton(Graphics g) {
        this.softLabel = null;

        if (this.state.timer == 101) {
            g.drawImage(this.state.backButtons[1],
                    this.state.playerX - this.state.backButtons[0].getWidth() - 5,
                    this.state.playerY - this.state.backButtons[0].getHeight() - 5,
                    0);
        } else {
            g.drawImage(this.state.backButtons[0],
                    this.state.playerX - this.state.backButtons[0].getWidth() - 5,
                    this.state.playerY - this.state.backButtons[0].getHeight() - 5,
                    0);
        }
    }

    /**
     * Draws the soft buttons for the current screen. Each button uses its highlighted image [1]
     * when timer matches the number the pointer handlers set on press (1 for the left button, 2
     * for the right).
     */
    private void drawSoftKeys(Graphics g) {
        this.softLabel = null;

        if (GameResources.state == 9) {
            if (this.state.timer == 1) {
                g.drawImage(this.state.menuButtons[1], 0,
                        this.state.playerY - this.state.menuButtons[0].getHeight() - 5, 0);
            } else {
                g.drawImage(this.state.menuButtons[0], 0,
                        this.state.playerY - this.state.menuButtons[0].getHeight() - 5, 0);
            }
        }

        if (GameResources.state == 8) {
            if (this.state.timer == 1) {
                g.drawImage(this.state.menuButtons[1], 0,
                        this.state.playerY - this.state.menuButtons[0].getHeight() - 5, 0);
            } else {
                g.drawImage(this.state.menuButtons[0], 0,
                        this.state.playerY - this.state.menuButtons[0].getHeight() - 5, 0);
            }
            if (this.state.timer == 2) {
                g.drawImage(this.state.tryButtons[1],
                        this.state.playerX - this.state.tryButtons[0].getWidth() - 5,
                        this.state.playerY - this.state.tryButtons[0].getHeight() - 5, 0);
            } else {
                g.drawImage(this.state.tryButtons[0],
                        this.state.playerX - this.state.tryButtons[0].getWidth() - 5,
                        this.state.playerY - this.state.tryButtons[0].getHeight() - 5, 0);
            }
        }

        if (GameResources.state == 7) {
            if (this.state.timer == 1) {
                g.drawImage(this.state.menuButtons[1], 0,
                        this.state.playerY - this.state.menuButtons[0].getHeight() - 5, 0);
            } else {
                g.drawImage(this.state.menuButtons[0], 0,
                        this.state.playerY - this.state.menuButtons[0].getHeight() - 5, 0);
            }
            if (this.state.timer == 2) {
                g.drawImage(this.state.playPressedButtons[1],
                        this.state.playerX - this.state.playPressedButtons[0].getWidth() - 5,
                        this.state.playerY - this.state.playPressedButtons[0].getHeight() - 5, 0);
            } else {
                g.drawImage(this.state.playPressedButtons[0],
                        this.state.playerX - this.state.playPressedButtons[0].getWidth() - 5,
                        this.state.playerY - this.state.playPressedButtons[0].getHeight() - 5, 0);
            }
        }

        // In play, the touch buttons appear only after the menu was last used by touch. Otherwise
        // a black "Pause" label is drawn at the bottom centre.
        if (GameResources.state == 6) {
            if (this.state.touchUsed) {
                g.drawImage(
                        this.state.pauseButtons[0],
                        this.state.playerX / 2
                                - this.state.pauseButtons[0].getWidth() / 2,
                        this.state.playerY
                                - this.state.pauseButtons[0].getHeight(),
                        0);

                g.drawImage(
                        this.state.gameButtons[0],
                        5,
                        this.state.playerY
                                - this.state.gameButtons[0].getHeight()
                                - 5,
                        0);

                g.drawImage(
                        this.state.gameButtons[2],
                        this.state.playerX
                                - this.state.gameButtons[2].getWidth()
                                - 5,
                        this.state.playerY
                                - this.state.gameButtons[2].getHeight()
                                - 5,
                        0);

                g.drawImage(
                        this.state.gameButtons[1],
                        this.state.playerX
                                - this.state.gameButtons[1].getWidth()
                                    * 3,
                        this.state.playerY
                                - this.state.gameButtons[1].getHeight()
                                - 5,
                        0);

            } else {
                g.setColor(0, 0, 0);
                this.softLabel = "Pause";
                // Placed one font height above the bottom, using lineHeight from the constructor.
                g.drawString(
                        this.softLabel,
                        this.state.playerX / 2 - 5,
                        this.state.playerY - this.state.lineHeight,
                        17);
            }
        }

        this.softLabel = null;
    }

    /**
     * Strict hit test: points on the rectangle's border do not count. For example, x 5 with width
     * 40 accepts px from 6 to 44 only.
     */
    private static boolean isInside(int x, int y, int width, int height, int px, int py) {
        if (px > x && px < x + width && py > y && py < y + height) {
            return true;
        }
        return false;
    }
}
