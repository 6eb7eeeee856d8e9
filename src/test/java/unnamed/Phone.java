package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;

/** Test helper: sets the phone up as the emulator does, then runs the game's loop by hand. */
final class Phone {
	/** The MIDlet that Headless starts so that the device is set up; the game is built apart. */
	public static final class Probe extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp( boolean unconditional ) {
		}
	}

	static PhoneCanvas canvas;

	// A fresh phone (empty record stores) with the Flight-Language property and the locale given,
	// either may be null.
	static void reset( String language, String locale ) throws IOException {
		File jad = File.createTempFile( "game", ".jad" );
		jad.deleteOnExit();
		FileWriter w = new FileWriter( jad );
		if( language != null )
			w.write( "Flight-Language: " + language + "\n" );
		w.close();
		if( locale == null )
			System.clearProperty( "microedition.locale" );
		else
			System.setProperty( "microedition.locale", locale );
		Headless.main( new String[] { "--appclassloader", "system", "--rms", "memory", "--propertiesjad", jad.getPath(), Probe.class.getName() } );
	}

	// Starts the game as Main does and runs its start-up.
	static GameScreen start() {
		Scene.midlet = new Main();
		canvas = new PhoneCanvas();
		run( 3 );
		return canvas.root;
	}

	// A new game of the settings' kind (0 alone, 2 a match, 1 the cup) on the game screen.
	static Task newGame( int kind ) {
		canvas.root.settings.kind = kind;
		canvas.root.runAction( 87 );
		return canvas.root.currentDialog;
	}

	// A ball of the given pins on the game screen, and its result screen to its end.
	static void ball( int pins ) {
		Task game = canvas.root.currentDialog;
		Scene unit = Scene.activeTeam();
		int mask = unit.shownValue;
		for( int i = 0; i < 10 && pins > 0; i++ )
			if( !Scene.hasFlag( (short) mask, i ) ) {
				mask |= 1 << i;
				pins--;
			}
		game.score( (short) ( mask & ~unit.shownValue ) );
		while( game.result != null )
			run( 1 );
	}

	static void run( int ticks ) {
		for( int i = 0; i < ticks; i++ )
			PhoneCanvas.tick( 50 );
	}

	static void press( int code ) {
		canvas.root.dispatchKey( code, false );
		canvas.root.dispatchKey( code, true );
	}

	static String text( Component layer ) {
		return Scene.toJavaString( ( (Layer) layer ).text );
	}
}
