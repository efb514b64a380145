/*
 * Loads and holds the game's images, sprites and two MIDI players, and carries the counters and
 * flags the game shares. loadImages must run before any image, sprite or sound member is used: the
 * arrays start null, and it fills them, then calls loadSprites, then creates the players.
 * playSound and stopSound work as a pair: stopSound stops and deallocates both players, and
 * playSound later replaces any player that is not started with a fresh one before starting it. The
 * static fields are shared by every instance; Climbing.pauseApp reads and sets state.
 */
package pack;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameResources
{

    /**
     * Static, so Climbing reads it without an instance; pauseApp changes it from 6 to 7 and stops
     * the sound.
     */
    static int state = 0;
    static int counter = 0;
    static int moveMode = 0;
    /**
     * Stores various common variables.
     */
    int playerX = 0;
    int playerY = 0;
    int scrollY = 0;
    int speed = 0;
    int fontHeight = 0;
    int charWidth = 0;
    int lineHeight = 0;
    int timer = 0;
    int leanDirection;
    int leanAngle;
    int score = 0;
    int fallCount = 0;
    int bonus = 0;
    int energy = 0;
    int strength = 0;
    int immunityTimer = 0;
    int hitCount = 0;
    int tempIndex = 0;
    int frame = 0;
    int timeLimit = 65;
    static int secondsUsed = 0;

    /**
     * Tells whether the menu was last used by touch.
     */
    boolean touchUsed = false;
    /**
     * Specifies whether to enable or disable sound.
     */
    boolean soundEnabled = true;
    /**
     * Set while a hazard hit lasts.
     */
    boolean hitLatch = false;
    /**
     * Stores an array of player images.
     */
    Image playerFrames[];
    /**
     * Stores an array of background images.
     */
    Image backgrounds[];
    /**
     * Stores the first font.
     */
    Image font1;
    /**
     * Stores the second font.
     */
    Image font2;
    /**
     * Stores the images of all game buttons.
     */
    Image gameButtons[];
    /**
     * Stores an image of scoreIcon.
     */
    Image scoreIcon;
    /**
     * Stores an image of timeIcon.
     */
    Image timeIcon;
    /**
     * Tells the position of player in the state
     */
    Actor player;
    /**
     * Tells the position of target [in the game] movement in the state
     */
    Actor target;
    /**
     * Tells the position of enemies in the state
     */
    Actor[] enemies;
    /**
     * Represents the sprite of vehicle.
     */
    Sprite[] vehicleSprites;
    /**
     * Represents the sprite of energy
     */
    Sprite[] energySprites;
    /**
     * Static like state, so its value is shared rather than kept per instance.
     */
    static int tickCount = 0;
    Image logoImage;
    /**
     * Stores an image of splash screen.
     */
    Image splashImage;
    Image tapImage; // stores the image of touch screen
    Image[] textImages;
    Image bonusImage;
    Image[] dogImages;
    Image[] strengthImages;
    Image[] immunityImages;
    Image[] energyBarImages;
    Image[] objectImages;
    Image[] hmeterImages;
    Image[] lnImages;
    Image[] ltextImages;
    Image wonImage;
    int jumpVelocity = 0;
    int fallVelocity = 0;
    int totalProgress = 1000;
    int progress = 0;
    int stageCount = 6;
    int stageIndex = 0;
    int bonusTimer = 0;
    int hint = 0;
    int menuState = 0;
    int scrollOffset = 0;
    int bgOffset = 0;
    int soundTimer = 0;
    Image[] backButtons;
    Image[] menuButtons;
    Image[] playButtons;
    Image[] playPressedButtons;
    Image[] pauseButtons;
    Image[] tryButtons;
    Image[] helpButtons;
    Image[] aboutButtons;
    Image[] exitButtons;
    Image[] soundOnButtons;
    Image[] soundOffButtons;
    boolean immune = false;
    boolean strong = false;
    boolean enlarged = false;
    boolean bannerShown = false;
    int immunityTime = 0;
    int strengthTime = 0;
    int enlargedTime = 0;
    Sprite flagSprite;
    Sprite energyBarSprite;
    Sprite[] dogSprites;
    Sprite[] staticObjSprites;
    Actor boss;
    Actor[] bullets;
    //sound
    private Player sound[];

    /**
     * Sets nothing beyond the field initializers; every image, sprite and player stays null until
     * loadImages runs.
     */
    public GameResources()
    {
    }

    /**
     * Paths without a leading slash get one from loadImage, so "bg0.jpg" and "/logo.jpg" both
     * resolve from the resource root. A file that fails to load leaves its slot null rather than
     * stopping the loading.
     */
    public final void loadImages()
    {

        backgrounds = new Image[3];
        backgrounds[0] = loadImage("bg0.jpg");
        backgrounds[1] = loadImage("bg1.jpg");
        backgrounds[2] = loadImage("bg2.jpg");
        font1 = loadImage("font1.png");
        font2 = loadImage("font2.png");

        playerFrames = new Image[8];

        for (int i = 0; i < playerFrames.length; i++) {
            // i runs from 0, so the names are numbered from 1: "climber (1).png" up to "climber
            // (8).png".
            playerFrames[i] = loadImage("/player/climber (" + (i + 1) + ").png");
        }

        scoreIcon = loadImage("score.png");
        timeIcon = loadImage("time.png");
        logoImage = loadImage("/logo.jpg");
        splashImage = loadImage("/splash.jpg");
        tapImage = loadImage("/tap.png");
        dogImages = new Image[3];
        dogImages[0] = loadImage("dog11.png");
        dogImages[1] = loadImage("dog12.png");
        dogImages[2] = loadImage("dog13.png");
        strengthImages = new Image[3];
        strengthImages[0] = loadImage("strength1.png");
        strengthImages[1] = loadImage("strength2.png");
        strengthImages[2] = loadImage("strength3.png");
        immunityImages = new Image[2];
        immunityImages[0] = loadImage("immunity0.png");
        immunityImages[1] = loadImage("immunity1.png");
        energyBarImages = new Image[2];
        energyBarImages[0] = loadImage("ebar.png");
        energyBarImages[1] = loadImage("ebar1.png");
        objectImages = new Image[4];
        objectImages[0] = loadImage("/object/immunity.png");
        objectImages[1] = loadImage("/object/strength.png");
        objectImages[2] = loadImage("/object/hinc.png");
        objectImages[3] = loadImage("/object/hdec.png");
        textImages = new Image[4];
        textImages[0] = loadImage("/text0.png");
        textImages[1] = loadImage("/text1.png");
        textImages[2] = loadImage("/text2.png");
        textImages[3] = loadImage("/text3.png");
        hmeterImages = new Image[4];
        hmeterImages[0] = loadImage("/hmeter.png");
        hmeterImages[1] = loadImage("/target.png");
        hmeterImages[2] = loadImage("/ply.png");
        hmeterImages[3] = loadImage("/hmetertext.png");
        lnImages = new Image[4];
        lnImages[0] = loadImage("/ln2.png");
        lnImages[1] = loadImage("/ln3.png");
        lnImages[2] = loadImage("/ln4.png");
        lnImages[3] = loadImage("/ln5.png");
        ltextImages = new Image[6];
        ltextImages[0] = loadImage("/ltext1.png");
        ltextImages[1] = loadImage("/ltext2.png");
        ltextImages[2] = loadImage("/ltext3.png");
        ltextImages[3] = loadImage("/ltext4.png");
        ltextImages[4] = loadImage("/ltext5.png");
        ltextImages[5] = loadImage("/ltext6.png");
        wonImage = loadImage("/playerwon.png");
        bonusImage = loadImage("/tbonus.png");

        gameButtons = new Image[3];
        gameButtons[0] = loadImage("/gbutton.png");
        // The rotated copies depend on gameButtons[0], so gbutton.png must load or getWidth throws
        // here. For a w by h image the 270 and 90 degree copies are h by w; index 1 holds the 270
        // turn, index 2 the 90 turn.
        gameButtons[1] = Image.createImage(gameButtons[0], 0, 0, gameButtons[0].getWidth(), gameButtons[0].getHeight(), Sprite.TRANS_ROT270);
        gameButtons[2] = Image.createImage(gameButtons[0], 0, 0, gameButtons[0].getWidth(), gameButtons[0].getHeight(), Sprite.TRANS_ROT90);

        backButtons = new Image[2];
        menuButtons = new Image[2];
        helpButtons = new Image[2];
        aboutButtons = new Image[2];
        exitButtons = new Image[2];
        tryButtons = new Image[2];
        playButtons = new Image[2];
        playPressedButtons = new Image[2];
        pauseButtons = new Image[2];
        soundOnButtons = new Image[2];
        soundOffButtons = new Image[2];
        // Each button gets two images from the suffix i, e.g. "/buttons/back0.png" and
        // "/buttons/back1.png"; menu and play-pressed add a literal 0 first, giving "menu00" and
        // "menu01".
        for (int i = 0; i < 2; ++i) {
            backButtons[i] = loadImage("/buttons/back" + i + ".png");
            menuButtons[i] = loadImage("/buttons/menu0" + i + ".png");
            helpButtons[i] = loadImage("/buttons/help" + i + ".png");
            aboutButtons[i] = loadImage("/buttons/aboutus" + i + ".png");
            exitButtons[i] = loadImage("/buttons/exit" + i + ".png");
            tryButtons[i] = loadImage("/buttons/try" + i + ".png");
            playButtons[i] = loadImage("/buttons/play" + i + ".png");
            playPressedButtons[i] = loadImage("/buttons/play0" + i + ".png");
            pauseButtons[i] = loadImage("/buttons/pause" + i + ".png");
            soundOnButtons[i] = loadImage("/buttons/soundon" + i + ".png");
            soundOffButtons[i] = loadImage("/buttons/soundoff" + i + ".png");
        }
        // Sprites are built after the plain images, and before the players.
        loadSprites();

        //sound
        try {
            // The array is created before either player, so if the first createPlayer throws,
            // sound[1] stays null; the empty catches leave such slots null, which playSound and
            // stopSound test for.
            sound = new Player[2];
            sound[0] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/bg.mid"), "audio/midi");
            sound[1] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/go.mid"), "audio/midi");
        } catch (IOException e) {
        } catch (MediaException ex) {
        }
    }

    /**
     * Loads the sprites used in the game.
     */
    private void loadSprites()
    {
        vehicleSprites = new Sprite[2];
        energySprites = new Sprite[3];

        for (int i = 0; i < vehicleSprites.length; i++) {
            // The single-argument Sprite constructor uses the whole image as one frame.
            vehicleSprites[i] = new Sprite(loadImage("/vehicle/vehicle (" + (i + 1) + ").png"));
        }
        for (int i = 0; i < energySprites.length; i++) {
            energySprites[i] = new Sprite(loadImage("/object/Energy" + i + ".png"));
        }
        // The image is cut into 90 by 145 frames; MIDP requires the image's width and height to be
        // multiples of the frame size.
        flagSprite = new Sprite(loadImage("flagsprite.png"), 90, 145);
        // Frames here are 29 by 121, so the same multiple rule applies to ebar2.png.
        energyBarSprite = new Sprite(loadImage("ebar2.png"), 29, 121);
        staticObjSprites = new Sprite[5];
        for (int i = 0; i < staticObjSprites.length; i++) {
            staticObjSprites[i] = new Sprite(loadImage("/staticobj" + (i + 1) + ".png"));
        }
        dogSprites = new Sprite[3];
        for (int i = 0; i < dogSprites.length; i++) {
            dogSprites[i] = new Sprite(loadImage("/dog" + (i + 1) + ".png"));
        }
    }

    /**
     * type 0 is the bg.mid player and type 1 the go.mid player. Only MediaException is caught, so
     * a type outside 0 and 1 throws out of this method. Nothing plays when sound is off or the
     * slot is null.
     */
    public final void playSound(int type)
    {
        try {
            if (this.soundEnabled && sound[type] != null) {
                switch (type) {
                    case 0:
                        // A player that is not playing is replaced with a fresh one, and the old
                        // one is closed. This covers players that stopSound has stopped and
                        // deallocated.
                        if (sound[0].getState() != Player.STARTED) {
                            // If the new player cannot be created, the old one stays in the slot
                            // and start is tried on it below.
                            try {
                                Player old = sound[0];
                                sound[0] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/bg.mid"), "audio/midi");
                                // The old player is closed only after its replacement exists, so
                                // the slot is never left holding a closed player.
                                old.close();
                            } catch (IOException e) {
                            } catch (MediaException ex) {
                            }
                        }
                        break;
                    case 1:
                        // Same replacement as case 0, with go.mid for slot 1.
                        if (sound[1].getState() != Player.STARTED) {
                            try {
                                Player old = sound[1];
                                sound[1] = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/go.mid"), "audio/midi");
                                old.close();
                            } catch (IOException e) {
                            } catch (MediaException ex) {
                            }
                        }
                        break;
                }
                // A player found in STARTED is not replaced, so the one already playing gets this
                // start call.
                sound[type].start();
            }
        } catch (MediaException e) {
        }
    }

    /**
     * Each player that was created is stopped before it is deallocated, so it releases its
     * resources only when not running. pauseApp calls this to silence the game.
     */
    public final void stopSound()
    {
        // Both players share one try, so a MediaException from slot 0 skips slot 1.
        try {
            if (sound[0] != null) {
                sound[0].stop();
                sound[0].deallocate();
            }
            if (sound[1] != null) {
                sound[1].stop();
                sound[1].deallocate();
            }
        } catch (MediaException e) {
        }
    }

    /**
     * Returns null on IOException, so callers receive null for a missing file.
     */
    public static Image loadImage(String src)
    {
        Image image = null;
        try {
            // Adds the slash that makes Image.createImage look the name up from the root of the
            // resources, e.g. "score.png" becomes "/score.png".
            if (src.charAt(0) != '/') {
                src = "/" + src;
            }
            image = Image.createImage(src);
        } catch (IOException e) {
            image = null;
        }
        return image;
    }
}
