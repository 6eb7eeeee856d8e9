package unnamed;

import java.util.Vector;

/** An ordered group of components: a clip of the resource file, or a list the root updates. */
public class Bundle extends Component {
	public byte type;
	public final Vector items = new Vector();
	// Where insert puts a component by default: the end of the group.
	public int layout;

	public Bundle( int type ) {
		this.type = (byte) type;
	}

	public final void add( Component c ) {
		if( !items.contains( c ) )
			items.addElement( c );
		layout = items.size();
	}

	public final void remove( Component c ) {
		items.removeElement( c );
		layout = items.size();
	}

	public final void insert( Component c, int at ) {
		items.removeElement( c );
		items.insertElementAt( c, Math.min( at, items.size() ) );
		layout = items.size();
	}

	public void update( int phase, int elapsed ) {
		for( int i = 0; i < items.size(); i++ )
			( (Component) items.elementAt( i ) ).update( phase, elapsed );
	}

	public void read( Actor in ) {
		super.read( in );
		int n = in.readShort();
		for( int i = 0; i < n; i++ )
			add( (Component) in.readObject( (short) 0, true, false ) );
	}
}
