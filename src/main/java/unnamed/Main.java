package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: it starts the game loop on its Canvas and ends once the saves are flushed. */
public final class Main extends MIDlet {
	private PhoneCanvas canvas;
	private long started;

	protected final void startApp() {
		if( canvas == null ) {
			started = System.currentTimeMillis();
			Scene.midlet = this;
			canvas = new PhoneCanvas();
			Display.getDisplay( this ).setCurrent( canvas );
			canvas.start();
		} else
			canvas.showNotify();
	}

	protected final void pauseApp() {
		canvas.hideNotify();
	}

	protected final void destroyApp( boolean unconditional ) {
		if( canvas != null )
			canvas.stop();
	}

	// Milliseconds since the start.
	public final int ticks() {
		return (int) ( System.currentTimeMillis() - started );
	}

	// The saves are flushed: the program may end.
	public final void notifyReady() {
		destroyApp( true );
		notifyDestroyed();
	}
}
