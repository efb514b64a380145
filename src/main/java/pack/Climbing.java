package pack;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The first call to startApp builds the canvas and starts its thread; every call shows that same
 * canvas, so a resume after pauseApp returns to the same game.
 */
public class Climbing extends MIDlet {
    
    private GameCanvas canvas;
    
    public void startApp() {
        System.gc();
        if(canvas == null){
            canvas=new GameCanvas(this);
            Thread thread=new Thread(canvas);
            thread.start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
        // move from state 6 to state 7 and silence the music
        if(GameResources.state == 6){
            GameResources.state = 7;
            canvas.state.stopSound();
            System.gc();
        }
    }

    public void destroyApp(boolean param) {
        System.gc();
        this.notifyDestroyed();
    }
}
