package unnamed;

/**
 * Type 8 plays a clip: its components show for the clip's time, and at the end the listener gets
 * event 14 with the listener id. Type 12 keeps the idle music's level (the game has no sound
 * data, so nothing is heard).
 */
public final class Selector extends Component {
	public byte type;
	public Bundle clip;
	public int duration;
	public int time;
	public boolean running;
	public GameScreen listener;
	public int listenerId = -1;
	public boolean silent;
	// Slot 0 holds the idle music level; 0 is none.
	public byte[] slots = new byte[1];

	public Selector( Bundle clip, int ms, int type ) {
		this.type = (byte) type;
		this.clip = clip;
		duration = ms;
	}

	public Selector( int type ) {
		this.type = (byte) type;
	}

	public final void setListener( GameScreen l, int id ) {
		listener = l;
		listenerId = id;
	}

	public final void start() {
		running = true;
		if( clip != null )
			for( int i = 0; i < clip.items.size(); i++ )
				( (Component) clip.items.elementAt( i ) ).setVisible( true );
		show();
	}

	public final void stop() {
		running = false;
		hide();
	}

	public final void reset() {
		time = 0;
	}

	public final void rewind() {
		time = 0;
	}

	public final void release() {
		stop();
		clip = null;
		listener = null;
		listenerId = -1;
	}

	public final void setLevel( byte level ) {
		slots[0] = level;
	}

	public final void clearSlot( byte slot ) {
		slots[slot] = 0;
	}

	public final void update( int phase, int elapsed ) {
		if( !running )
			return;
		time += elapsed;
		if( time >= duration ) {
			stop();
			if( listener != null )
				listener.handleAction( this, 14, listenerId );
		}
	}
}
