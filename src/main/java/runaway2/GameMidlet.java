package runaway2;

import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    static GameMidlet instance;
    GameCanvas screen;
    
    public GameMidlet() {
        // Assigned before the canvas is built, so the GameCanvas constructor can already read
        // instance.
        instance = this;
        
        screen = new GameCanvas();
    }
    
    public void startApp() {
        screen.startLoop();
    }

    public void pauseApp() {
        screen.resumeDisplay();
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
