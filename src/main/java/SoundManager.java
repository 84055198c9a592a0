/*
 * Loads every named MIDI sound into a realized player at start and plays at most one at a time,
 * tracked in current. play stops the current sound and starts the new one only if its type, effect
 * or music, is switched on in the game settings. As listener for every player, it restarts the
 * current sound at each end of media until its loop count runs out. It then plays the sound queued
 * by setNext or releases the player.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundManager implements PlayerListener{
	
	/**
	 * The index into this array is the sound number passed to play and stopSound; volumes, types,
	 * players and loaded use the same index.
	 */
	public static String[] soundNames = {"pick_up_food", "pick_up_last_food", "die", "finish_level",
										 "kill_monster", "theme", "level_start", "extra_life", "hammer_stone",
										 "", "wilma_appears", "background"};
	public static Player[] players = new Player[soundNames.length];
	
	public static Player current;
	/**
	 * Volume levels on the 0 to 100 scale are applied at load; the two music entries are set
	 * quieter than the effects.
	 */
	public static int[] volumes = {70, 70, 70, 70, 70, 40, 70, 70, 70, 70, 70, 40};
	public static boolean[] loaded = new boolean[soundNames.length];
	
	public static int sfxType = 0;
	public static int musicType = 1;
	
	// 0 = sound effect, 1 = music
	public static int[] types = {0, 0, 0, 0, 0, 1,
								 0, 0, 0, 0, 0, 1};
	
	public static int loopCount = 0;
	public static SoundManager instance = new SoundManager();
	public static int nextIndex = -1;
	public static int nextLoops = -1;
	
	public static void loadAll () {
		int numSounds = soundNames.length;
		
		VolumeControl volumeControl;
		InputStream in;
		
		for(int i=0; i<numSounds; i++){
			try {
				//load
				loaded[i] = false;
				
				in = GameCanvas.openResource(soundNames[i] + ".mid");
				players[i] = Manager.createPlayer(in, "audio/midi");
				
				players[i].realize();
				players[i].addPlayerListener(instance);
				
				loaded[i] = true;
					
				//Set the default volumes
				try {
					volumeControl = (VolumeControl)players[i].getControl("VolumeControl");
					
					if(volumeControl != null)
						volumeControl.setLevel(volumes[i]);
				}
				catch(Exception e) {
				}
			} catch(Exception e) {
			}
		}
	}
	
	public static void stopCurrent(){
		try{
			if(current != null){
				current.stop();
				current.deallocate();
				current = null;
			}
		} catch (Exception e) {
		}
	}
	
	//StopCurrent + start the new sound
	public static void play(int n, int loop){
        	if(!loaded[n]) {
        		return;
        	}
        	
			try{
				if(current!=null){
					current.stop();
					current.deallocate();
					current=null;
				}
				
			  if((types[n]==musicType && GameCanvas.musicOn) || (types[n]==sfxType && GameCanvas.soundOn))
				{
					current = players[n];
					// A loop value of 0 is stored as -1, which playerUpdate treats as repeat
					// forever. A positive value counts plays, so 2 plays the sound twice before
					// the queued sound starts.
					loopCount = loop;
					if (loopCount == 0)
						loopCount = -1; // 0 means loop forever
					
					current.start();
					// Starting a sound clears any queued follow-up, so setNext only takes effect
					// when it is called after play.
					nextIndex = -1;
				}
			} catch (Exception e){
			}
	}
	
	public static void stopSound(int n){
		// Once sound n is known to be loaded, this stops whichever sound is current.
		if(!loaded[n]) return;
		
		try{
			if(current != null){
				current.stop();
				current.deallocate();
				current = null;
			}
		} catch (Exception e) {
		}
	}
		
	public static void setNext(int next, int loops){
		nextIndex = next;
		nextLoops = loops;
	}
	
	/**
	 * Counts down on each end of media of the current sound; at zero it plays the queued sound if
	 * one is set, otherwise releases the player.
	 */
	public void playerUpdate(Player player, String info, Object obj) {
		try {
			if(info==PlayerListener.END_OF_MEDIA && player==current) {
				if(loopCount==-1) {
					// relooping
					player.start();
				} else {
					// counted looping
					loopCount--;
					if(loopCount == 0) {
						if(nextIndex != -1){
							play(nextIndex, nextLoops);
						} else if(current != null){
							current.stop();
							current.deallocate();
							current = null;
						}
					} else {
						player.start();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
