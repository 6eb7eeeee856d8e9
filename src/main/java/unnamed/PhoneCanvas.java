package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Runs the game: on each tick it loads a queued part, updates the shown components and repaints
 * the root. Keys reach the root's dispatchKey with the game's key codes.
 */
public final class PhoneCanvas extends Canvas implements Runnable {
	public static final int TICK = 50;
	private final Object lock = new Object();
	private final Material target = new Material( 0 );
	private volatile boolean running;
	private int phase;
	public GameScreen root;

	public PhoneCanvas() {
		setFullScreenMode( true );
		new Scene( 0 );
		Scene.screenInfo = new Scene( 13 );
		Scene.screenInfo.bounds[2] = (short) getWidth();
		Scene.screenInfo.bounds[3] = (short) getHeight();
		root = new GameScreen( 8 );
	}

	public final void start() {
		running = true;
		new Thread( this ).start();
	}

	public final void stop() {
		running = false;
	}

	public final void run() {
		long last = System.currentTimeMillis();
		while( running ) {
			long now = System.currentTimeMillis();
			synchronized( lock ) {
				tick( (int) ( now - last ) );
			}
			last = now;
			repaint();
			try {
				Thread.sleep( TICK );
			} catch( InterruptedException e ) {
				return;
			}
		}
	}

	// One step of the game: the first queued part loads, then each shown component updates.
	public static void tick( int elapsed ) {
		Scene game = Scene.instance;
		if( !game.loadQueue.isEmpty() ) {
			Actor part = (Actor) game.loadQueue.elementAt( 0 );
			game.loadQueue.removeElementAt( 0 );
			part.load();
		}
		Object[] shown = new Object[game.shown.size()];
		game.shown.copyInto( shown );
		for( int i = 0; i < shown.length; i++ )
			( (Component) shown[i] ).update( i, elapsed );
	}

	// The game's code of a phone key: digits 6 to 15, star 16, pound 17, up 18, down 19, left 20,
	// right 21, select 22, clear 23, left softkey 1, enter 24, right softkey 25, escape 26.
	public final int code( int key ) {
		if( key >= KEY_NUM0 && key <= KEY_NUM9 )
			return 6 + key - KEY_NUM0;
		switch( key ) {
		case KEY_STAR: return 16;
		case KEY_POUND: return 17;
		case -6: return 1;
		case -7: return 25;
		case -8: return 23;
		case 10: return 24;
		case 27: return 26;
		default:
			break;
		}
		switch( getGameAction( key ) ) {
		case UP: return 18;
		case DOWN: return 19;
		case LEFT: return 20;
		case RIGHT: return 21;
		case FIRE: return 22;
		default: return 0;
		}
	}

	protected final void keyPressed( int key ) {
		int c = code( key );
		if( c != 0 )
			synchronized( lock ) {
				root.dispatchKey( c, false );
			}
		repaint();
	}

	protected final void keyReleased( int key ) {
		int c = code( key );
		if( c != 0 )
			synchronized( lock ) {
				root.dispatchKey( c, true );
			}
		repaint();
	}

	// Hidden by the phone: the game is saved or paused; shown again, it goes on.
	protected final void hideNotify() {
		synchronized( lock ) {
			root.setMuted( true );
		}
	}

	protected final void showNotify() {
		synchronized( lock ) {
			root.setMuted( false );
		}
	}

	protected final void paint( Graphics g ) {
		synchronized( lock ) {
			g.setColor( 0 );
			g.fillRect( 0, 0, getWidth(), getHeight() );
			target.graphics = g;
			target.width = (short) getWidth();
			target.height = (short) getHeight();
			root.paint( target );
		}
	}
}
