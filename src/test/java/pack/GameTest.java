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
    Graphics graphics;

    @BeforeClass
    public static void device() {
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "360", "640"});
    }

    /** The host starts pack.Climbing as a phone does; returns the canvas it shows, running on its own thread. */
    static GameCanvas startInHost() throws InterruptedException {
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "360", "640", "pack.Climbing"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() == null; i++) {
            Thread.sleep(50);
        }
        return (GameCanvas) Display.getDisplay(midlet).getCurrent();
    }

    /** Waits up to five seconds for the game to reach a screen. */
    static void waitForState(int state) throws InterruptedException {
        for (int i = 0; i < 100 && GameResources.state != state; i++) {
            Thread.sleep(50);
        }
    }

    @Before
    public void newGame() {
        midlet = new Climbing();
        canvas = new GameCanvas(midlet);
        game = canvas.state;
        game.soundEnabled = false;
        graphics = Image.createImage(360, 640).getGraphics();
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            canvas.paint(graphics);
        }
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
        key(code(Canvas.FIRE));
        holdClock();
        game.target.y = -2000;
        game.boss.y = -2000;
        for (int i = 0; i < 3; i++) {
            game.enemies[i].y = -2000;
            game.bullets[i].y = -2000;
        }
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
