/*
 * Draws either a whole image or a fixed rectangle cut from another sprite's image, so many frames
 * can share one loaded image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
	public Image image;
	
	private boolean isRegion;
	
	private int regionX = 0;
	private int regionY = 0;
	
	public int width;
	public int height;
	
	public Sprite(Sprite source, int subImgX, int subImgY, int subImgW, int subImgH, int adjustX, int adjustY){
		image = source.image;
		
		width = subImgW;
		height = subImgH;
		
		// The region is one cell in a grid of subImgW by subImgH cells, shifted by the adjust
		// offsets: cell 2,1 of 16-pixel cells with no adjustment starts at 32,16.
		regionX = subImgX * subImgW + adjustX;
		regionY = subImgY * subImgH + adjustY;
		
		isRegion = true;
	}
	
	public Sprite(String filename) throws Exception{
		try{
			byte[] res = GameCanvas.findResource(filename);
			this.image = Image.createImage(res, 0, res.length);
		} catch (Exception e) {
			this.image = Image.createImage("/" + filename);
		}
		
		width = image.getWidth();
		height = image.getHeight();
		
		isRegion = false;
	}
	
	public void drawAnchored(Graphics g, int x, int y, int anchor){
		if(isRegion)
			g.drawRegion(image, regionX, regionY, width, height, 0, x, y, anchor);
		else g.drawImage(image, x, y, anchor);
	}
	
	public void drawTopLeft(Graphics g, int x, int y){
		if(isRegion)
			g.drawRegion(image, regionX, regionY, width, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
		else g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
