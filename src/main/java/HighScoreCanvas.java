/*
 * Keeps a six-place high-score table of scores and names, stored as one record in a record store,
 * and draws it on a tiled screen. The constructor loads the table, or rebuilds the store with zero
 * scores and the default name when it does not hold exactly one record. insertScore moves lower
 * entries down and opens a name form. That form's OK command writes the name into the chosen slot,
 * rewrites the store and returns to this canvas. The back command returns to whichever screen was
 * last passed to show or insertScore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class HighScoreCanvas extends Canvas implements CommandListener {
	public final String recordStoreName = "Flintstone HighScore";
	
	public final int maxEntries = 6;
	
	public Sprite title, tile;
	
	/**
	 * Parallel arrays of length maxEntries, ordered from the highest score at index 0 downward;
	 * entry i of one matches entry i of the other.
	 */
	public String[] names;
	public int[] scores;
	
	public MainMidlet midlet;
	public Displayable previous;
	
	//Dialog
	public int insertIndex;
	public TextField nameField;
	/**
	 * Name prefilled in the entry form; it becomes the last name entered and is saved at the end
	 * of the record, so it survives restarts.
	 */
	public String defaultName;
	private Command okCommand = new Command(TextTable.getText(8), Command.BACK, 1);
	private Command backCommand = new Command(TextTable.getText(9), Command.BACK, 1);
	
	public HighScoreCanvas(MainMidlet midlet) throws Exception {
		previous = null;
		defaultName = TextTable.getText(16);
		this.midlet = midlet;
		
		title = new Sprite("highscores.png");
		tile = new Sprite("highscoretile.png");
		
		addCommand(backCommand);
		setCommandListener(this);
		
		names = new String[maxEntries];
		scores = new int[maxEntries];
		
		RecordStore mRecordStore = null;
		try {
			mRecordStore = RecordStore.openRecordStore(recordStoreName, true);
			
			// The store must hold a single record: six pairs of an int score and a UTF name, then
			// the UTF default name. Any other record count, including zero on first run, deletes
			// and recreates the store with a blank table.
			if(mRecordStore.getNumRecords() != 1) {
				mRecordStore.closeRecordStore();
				RecordStore.deleteRecordStore(recordStoreName);
				
				mRecordStore = RecordStore.openRecordStore(recordStoreName, true);
				
				ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
				DataOutputStream dataOut = new DataOutputStream(bytesOut);
				
				String name = TextTable.getText(16);
				
				for(int i=0; i<maxEntries; i++){
					scores[i] = 0;
					names[i] = name;
					dataOut.writeInt(0);
					dataOut.writeUTF(name);
				}
				
				dataOut.writeUTF(defaultName);
				
				byte[] record = bytesOut.toByteArray();
				mRecordStore.addRecord(record, 0, record.length);
				mRecordStore.closeRecordStore();
			} else {
				
				//grab the one record
				ByteArrayInputStream bytesIn = new ByteArrayInputStream(mRecordStore.getRecord(1));
				// Fields are read in the same order they are written; 1 is the id of the first
				// record added to a freshly created store.
				DataInputStream dataIn = new DataInputStream(bytesIn);
				
				for(int i=0; i<maxEntries; i++){
					scores[i] = dataIn.readInt();
					names[i] = dataIn.readUTF();
				}
				
				defaultName = dataIn.readUTF();
				
				mRecordStore.closeRecordStore();
			}
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			MainCanvas.closeStore(mRecordStore);
		}
	}
	
	public void commandAction(Command c, Displayable d){
		if(c == okCommand){
			//Store our high scores and names
			RecordStore mRecordStore = null;
			try {
				//	Store the new name in the array
				defaultName = nameField.getString();
				names[insertIndex] = defaultName;
				
				// The whole table is written again as a new single record rather than updated in
				// place, which keeps the one-record layout the constructor checks for.
				RecordStore.deleteRecordStore(recordStoreName);
				
				mRecordStore = RecordStore.openRecordStore(recordStoreName, true);
				
				//Create the output stream stuff
				ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
				DataOutputStream dataOut = new DataOutputStream(bytesOut);
				
				for(byte i=0; i<maxEntries; i++){
					dataOut.writeInt(scores[i]);
					dataOut.writeUTF(names[i]);
				}
				dataOut.writeUTF(defaultName);
				
				byte[] record = bytesOut.toByteArray();
				mRecordStore.addRecord(record, 0, record.length);
				mRecordStore.closeRecordStore();
			} catch (Exception e) {
				System.out.println(e.toString());
				e.printStackTrace();
				MainCanvas.closeStore(mRecordStore);
			}
			
			Display.getDisplay(midlet).setCurrent(this);
		} else if(c == backCommand){
			Display.getDisplay(midlet).setCurrent(previous);
		}
		
	}
	
	public void paint(Graphics g) {
		int x = 0, y, margin = 5;
		
		//Fill the background
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());

		//Tiling
		y = title.height;
		// Tile counts round up so a partial 16-pixel tile covers the far edge: a 176-pixel width
		// gives 11 columns, while 180 gives 11 plus 1, so 12.
		int tw = getWidth() / 16;
		int th = getHeight() / 16;
		if ((getWidth() % 16) != 0) {
			tw++;
		}
		if ((getHeight() % 16) != 0){
			th++;
		}
		
		for (byte i = 0; i < tw; i++) {
			int tileY = 0;
			for (byte j = 0; j < th; j++) {
				tile.drawAnchored(g, x, tileY, Graphics.TOP | Graphics.LEFT);
				tileY += 16;
			}
			x += 16;
		}
		
		title.drawAnchored(g, getWidth()/2, 0, Graphics.HCENTER | Graphics.TOP);
		// Rows start 6 pixels below the title image, and each row sits one font height below the
		// last.
		y += 6;
		
		g.setColor(0x000000);
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
    	
    	for(byte i = 0; i < maxEntries; i++){
			//Number and name
			g.drawString((i + 1) + ". " + names[i], margin, y, Graphics.TOP | Graphics.LEFT);
			//The score
			g.drawString("" + scores[i], getWidth() - margin, y, Graphics.TOP | Graphics.RIGHT);
			
			y += font.getHeight();
    	}
  	}
	
	//Inserts the correct score into the list by name, and handles name retrieval
	public boolean insertScore(int score, Displayable previous){
		this.previous = previous;
		
		// Finds the first slot the new score strictly beats, so a tie ranks below the existing
		// entry. Example: with scores 50,40,30,20,10,0 a new 35 stops at i=2. The inner loop moves
		// entries 2, 3 and 4 down one place and drops the old 0, giving 50,40,35,30,20,10.
		for(byte i = 0; i < maxEntries; i++) {
			if(score > scores[i]) {
        		for(byte j = (byte)(maxEntries - 1); j > i; j--) {
          			scores[j] = scores[j - 1];
          			names[j] = names[j - 1];
          		}
        		
        		// Slot i still holds the name that was moved down until the OK command stores the
        		// entered name.
        		insertIndex = i;
        		scores[i] = score;
			
        		Form nameForm = new Form(TextTable.getText(17));
			
        		String strings[] = new String[2];
        		strings[0] = "" + (insertIndex + 1);
        		strings[1] = "" + score;
			
        		// The prompt fills its placeholders with the 1-based place and the score, and the
        		// field accepts at most 6 characters.
        		nameField = new TextField(TextTable.getFormattedText(18, strings), defaultName, 6, TextField.ANY);
        		nameForm.append(nameField);
        		nameForm.addCommand(okCommand);
        		nameForm.setCommandListener(this);
			
        		Display.getDisplay(midlet).setCurrent(nameForm);
        		return true;
        	}
        }
        // False means the score beat no entry and no form was shown, so the caller keeps control
        // of the display.
        return false;
	}
	
	public void show(Displayable previous){
		this.previous = previous;
		Display.getDisplay(midlet).setCurrent(this);
	}
}
