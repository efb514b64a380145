package pack;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * MicroEmulator's headless device with a game that the test steps frame by frame: the canvas
 * thread is not started, so each paint is one frame.
 */
public abstract class GameTest {

    Climbing midlet;
    GameCanvas canvas;
    GameResources game;
    Image screen;
    Graphics graphics;

    @BeforeClass
    public static void device() {
        // Builds the emulated 360 by 640 device once per test class, before any Image or Canvas is
        // made.
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "360", "640"});
    }

    /** The host starts pack.Climbing as a phone does; returns the canvas it shows, running on its own thread. */
    static GameCanvas startInHost() throws InterruptedException {
        // The same device arguments plus the MIDlet class name, so the emulator itself starts the
        // game and runs its canvas thread.
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "360", "640", "pack.Climbing"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // Polls up to 100 times 50 ms, five seconds, for a current displayable; if none appears in
        // time, null is returned.
        for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() == null; i++) {
            Thread.sleep(50);
        }
        return (GameCanvas) Display.getDisplay(midlet).getCurrent();
    }

    /** Waits up to five seconds for the game to reach a screen. */
    static void waitForState(int state) throws InterruptedException {
        // Returns quietly on timeout; callers assert the state themselves.
        for (int i = 0; i < 100 && GameResources.state != state; i++) {
            Thread.sleep(50);
        }
    }

    @Before
    public void newGame() {
        midlet = new Climbing();
        // The canvas is built directly rather than by the host, so no thread paints it and frames
        // advance only through paint.
        canvas = new GameCanvas(midlet);
        game = canvas.state;
        // Sound starts off so no player runs unless a test turns it on.
        game.soundEnabled = false;
        // Same size as the device, so the coordinates the tests use match the canvas's.
        screen = Image.createImage(360, 640);
        graphics = screen.getGraphics();
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            canvas.paint(graphics);
        }
    }

    /** Whether the last frame shows image at x, y: the screen's pixel matches the image's at its centre. */
    boolean shows(Image image, int x, int y) {
        int[] drawn = new int[1];
        int[] own = new int[1];
        // Only one pixel is compared: a 20 by 40 image placed at 74, 595 is checked at 84, 615.
        screen.getRGB(drawn, 0, 1, x + image.getWidth() / 2, y + image.getHeight() / 2, 1, 1);
        image.getRGB(own, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
        return drawn[0] == own[0];
    }

    void key(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    int code(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    /** Starts a fresh game from the menu by keys, with the clock held and no actor near the climber. */
    void play() {
        GameResources.state = 3;
        game.timer = 1;
        // Started by key, not by tap, so touchUsed stays false and no touch buttons are drawn.
        key(code(Canvas.FIRE));
        // Held after the start so energy and the time budget stay put until a test calls tick().
        holdClock();
        // Far above the screen, so nothing collides until a test moves it.
        game.target.y = -100000;
        game.boss.y = -100000;
        for (int i = 0; i < 3; i++) {
            game.enemies[i].y = -100000;
            game.bullets[i].y = -100000;
        }
    }

    /** One frame on which the one-second tick falls due. */
    void tick() {
        set("fuelTimer", Long.valueOf(System.currentTimeMillis() - 1000L));
        // The timer a second in the past makes this frame's check find one tick due.
        frames(1);
    }

    /** The next one-second tick is an hour away. */
    void holdClock() {
        set("fuelTimer", Long.valueOf(System.currentTimeMillis() + 3600000L));
    }

    /** A private field of the canvas, or of another class, made readable for the test. */
    static Field field(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            // A misspelt field name fails the test instead of adding checked exceptions to every
            // caller.
            throw new AssertionError(e);
        }
    }

    Object get(String name) throws IllegalAccessException {
        return field(GameCanvas.class, name).get(canvas);
    }

    void set(String name, Object value) {
        try {
            field(GameCanvas.class, name).set(canvas, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
