/*
 * MIDlet lifecycle holder that owns one GameCanvas. startApp reads the canvas's running flag
 * before calling startLoop, and only when that flag was false does it run the canvas on a new
 * thread; pauseApp clears the flag.
 */
package runaway2;

import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    static GameMidlet instance;
    GameCanvas screen;
    
    public GameMidlet() {
        instance = this;
        
        screen = new GameCanvas();
    }
    
    public void startApp() {
        // pauseApp ends the game loop, so a resume starts a new one.
        boolean paused = !screen.running;
        screen.startLoop();
        if (paused) {
            new Thread(screen).start();
        }
    }

    public void pauseApp() {
        screen.running = false;
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
