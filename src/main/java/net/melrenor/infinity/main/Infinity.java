package net.melrenor.infinity.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainScreen;

/** 
 * "Infinity" MIDlet entry point.
 */
public class Infinity extends MIDlet {
    
    public Display getDisplay() {
		return Display.getDisplay(this);
	}
    
	public Infinity()
	{
		
	}
    
    /**
     * Creates the main screen, starts its thread and shows it.
     */
    public void startApp() {
		MainScreen screen = null;
		try {
			screen = new MainScreen(this);
        } catch(Exception e) {
			e.printStackTrace();
        }
        // Set before the thread starts, so the running thread sees the start time from its first
        // pass.
        screen.splashStartTime = System.currentTimeMillis();
		Thread t = new Thread(screen);
		t.start();
		Display display = Display.getDisplay(this);
		display.setCurrent(screen);
    }
    
	/**
	 * Pause.
	 */
    public void pauseApp() {
		
    }
	/**
	 * Destroy application.
	 * @param unconditional
	 */
    public void destroyApp(boolean unconditional) {
		// Tells the platform the MIDlet has ended, whether or not the destroy is unconditional.
		notifyDestroyed();
    }
    
}
