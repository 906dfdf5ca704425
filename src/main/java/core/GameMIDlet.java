/*
 * On the first startApp, it publishes itself as instance, gets its Display and builds MainCanvas.
 * The display null check stops later resumes from repeating this.
 */
package core;

public class GameMIDlet extends javax.microedition.midlet.MIDlet{
	public static GameMIDlet instance;

	public javax.microedition.lcdui.Display display;
	public void destroyApp(boolean unconditional) {
        
    }
	public final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
	protected void startApp() {
		if(display == null) {
			instance = this;
			display = javax.microedition.lcdui.Display.getDisplay(instance);
			new core.MainCanvas();
		}
	}
	protected void pauseApp() {
		
	}

}
