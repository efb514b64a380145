package pack;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Each call to startApp builds a fresh canvas and starts a new thread on it, so a resume after
 * pauseApp begins from a newly created canvas.
 */
public class Climbing extends MIDlet {
    
    private GameCanvas canvas;
    
    public void startApp() {
        System.gc();
        canvas=new GameCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
        Thread thread=new Thread(canvas);
        thread.start();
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
