/*
 * Entry point that shows the splash screen on first start and holds the shared game and high-score
 * screens. It also offers static helpers for shutdown and error display, which work through the
 * single stored instance.
 */
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {
	
	public static MainMidlet instance = null;
	
	/** Instance of the game canvas class. */
	public GameCanvas game = null;
	public HighScoreCanvas highScores;
	
	/** Timer cancelled on shutdown. */
	public Timer timer = null;
  
    public void startApp() {
        // The instance check stops later calls to startApp, such as a resume after a pause, from
        // creating the splash screen again.
        if(instance == null) {
			instance = this;
			Display.getDisplay(this).setCurrent(new SplashCanvas(this));
        }
    }
	
	public void destroyApp(boolean unconditional) {}
	
	/**
	 * Requests a pause and calls hideNotify, which consumes the request and pauses the running
	 * game while the application is paused.
	 */
	public void pauseApp(){
		if(game != null) {
			game.pauseOnHide = true;
			game.hideNotify();
		}
	}
	
	public static void shutdown() {
		if(instance.timer != null) {
			instance.timer.cancel();
			instance.timer = null;
		}
		
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
  
  public void startGame() {
	  try {
		  // The game canvas and its thread are created only once; later calls reuse them and
		  // re-enter the level given by GameCanvas.startMode.
		  if(game == null) {
			  game = new GameCanvas(this);
			  new Thread(game).start();
		  } else {
			  game.enterLevel(GameCanvas.startMode);
		  }
		  
		  Display.getDisplay(this).setCurrent(game);
	  } catch(Exception e) {
		  e.printStackTrace();
		  showError(e.toString() + "\n" + "Error starting game");
	  }
  }
	
	public static void showError(String msg) {
		Alert alert = new Alert("An exception has occured", msg, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(instance).setCurrent(alert);
	}
	
}
