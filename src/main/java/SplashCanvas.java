/*
 * Shows a logo and a loading message while a background thread loads texts, resources, the
 * high-score table and sounds. When loading finishes it switches the display to the main menu
 * canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Runnable{
	
	public MainMidlet midlet;
    public Image logo;
    
	public SplashCanvas(MainMidlet midlet) {
        try {
            this.midlet = midlet;
     
            logo = Image.createImage("/base_logo.png");
            
            new Thread(this).start();
        } catch(Exception e){
        }
	}
	
	public void run(){
		try{
			// Texts load first because HighScoreCanvas reads them through TextTable in its field
			// initializers and its constructor.
			TextTable.loadTexts("/local.bin");
			GameCanvas.loadResources();
			
			midlet.highScores = new HighScoreCanvas(midlet);
			
      		SoundManager.loadAll();
			
			Display.getDisplay(midlet).setCurrent(new MainCanvas(midlet, true));
		}
		catch (Exception e){
			e.printStackTrace();
			// Any load failure replaces the splash with an error alert, and the main menu is never
			// shown.
			MainMidlet.showError(e.toString() + "\n" + "Error initialising.");
		}
	}
	
    public void paint(Graphics g) {
    	Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
        // The logo is centred on the upper third of the screen and the text on the lower third.
        g.drawImage(logo, getWidth() / 2, getHeight() / 3 - logo.getHeight() / 2,
                    Graphics.HCENTER | Graphics.TOP);
        
        g.setColor(0x000000);
        g.setFont(font);
        g.drawString("Loading...", getWidth() / 2,
                     2 * getHeight() / 3 - font.getHeight() / 2,
                     Graphics.HCENTER | Graphics.TOP);
    }
}
