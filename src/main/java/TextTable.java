/*
 * Loads localized strings from a resource that holds an int count followed by that many UTF
 * strings. It serves them by index and fills simple placeholders.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public class TextTable {
	
	public static TextTable instance = null;
	public static String[] texts;
	
	public TextTable(){
		instance = this;
	}

	public static int loadTexts (String filename) throws Exception{
		DataInputStream data = null;
		
		// The instance exists only to supply a Class for getResourceAsStream.
		new TextTable();
		
		texts = null;
		
		InputStream in = instance.getClass().getResourceAsStream(filename);
		
		data = new DataInputStream(in);
		texts = new String[data.readInt()];
		
		for(int i=0; i<texts.length; i++){
			texts[i] = data.readUTF();
		}
		data.close();
		
		return texts.length;
	}

	public static String getText (int num){
		// An index at or past the end of the table returns a visible marker instead of throwing.
		if(num<texts.length)
			return texts[num];
		else return("No text: "+num);
	}
	
	public static String getFormattedText(int num, String[] arrStr){
		// Each %U placeholder is filled in order by the next array item, so Place %U, score %U
		// with 3 and 35 becomes Place 3, score 35.
		String text = getText(num);
		if(arrStr.length == 1){
			text = replaceFirst(text,"%U", arrStr[0]);
		}
		else{
			for(int i=0;i<arrStr.length;i++){
				text = replaceFirst(text,"%U", arrStr[i]);
			}
		}
		return text;
		
	}
	
	/**
	 * Matches a plain substring, not a pattern; when replace is absent the original is returned
	 * unchanged.
	 */
	public static String replaceFirst(String original, String replace, String replacement){
		String result = "";
		int start = 0;
		
		start = original.indexOf(replace);
		if (start >= 0) {
			result = original.substring(0, start) + replacement + original.substring(start + replace.length());
		} else
			result = original;
		return result;
	}
}
