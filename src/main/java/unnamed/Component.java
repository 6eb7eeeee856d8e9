package unnamed;

/** Base of everything on screen: a box in its parent's coordinates that takes events. */
public class Component {
	public TileSet parent;
	public boolean visible = true;
	public short left;
	public short top;
	public short width;
	public short height;
	public boolean dirty;

	public final void setVisible( boolean v ) {
		if( visible != v ) {
			visible = v;
			invalidate();
		}
	}

	public final void setParent( TileSet p ) {
		if( parent == p )
			return;
		if( parent != null )
			parent.remove( this );
		parent = p;
		if( p != null )
			p.add( this );
		invalidate();
	}

	public final void setArea( short x, short y, short w, short h ) {
		left = x;
		top = y;
		width = w;
		height = h;
		invalidate();
	}

	public final void setPosition( short[] p ) {
		moveTo( p[0], p[1] );
	}

	public final void moveTo( short x, short y ) {
		left = x;
		top = y;
		invalidate();
	}

	public final void resize( short w, short h ) {
		width = w;
		height = h;
		invalidate();
	}

	// Events start at the target and climb the parents until one consumes them.
	public final void postEvent( Component target, int kind, int code ) {
		for( Component c = target; c != null && !c.handleInput( target, kind, code ); )
			c = c.parent;
	}

	// The component that takes the focus when this one is given it.
	public Component focusTarget() {
		return this;
	}

	// A shown component is updated on every tick of the game loop.
	public void show() {
		if( !Scene.instance.shown.contains( this ) )
			Scene.instance.shown.addElement( this );
	}

	public void hide() {
		Scene.instance.shown.removeElement( this );
	}

	public final void invalidate() {
		dirty = true;
		if( parent != null && !parent.dirty )
			parent.invalidate();
	}

	public boolean handleInput( Component source, int kind, int code ) {
		return handleAction( source, kind, code );
	}

	// Not consumed: postEvent hands the event on to the parent.
	public boolean handleAction( Component source, int kind, int code ) {
		return false;
	}

	public void update( int phase, int elapsed ) {
	}

	public void paint( Material g ) {
		dirty = false;
	}

	// Box and visibility, in the resource file's order.
	public void read( Actor in ) {
		left = in.readShort();
		top = in.readShort();
		width = in.readShort();
		height = in.readShort();
		visible = in.readBoolean();
	}
}
