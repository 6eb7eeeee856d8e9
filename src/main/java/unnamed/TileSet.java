package unnamed;

/**
 * A container whose items are its children, painted in order. Type 1 is a list: up and down move
 * the selection, and select on an item reports -125 from that item.
 */
public class TileSet extends Bundle {
	public byte tag;
	public int selection = -1;
	// Offset of the children, moved by scrollTo to keep one in view.
	public short scrollX;
	public short scrollY;

	public TileSet( int type ) {
		super( type );
	}

	public final Component childAt( int i ) {
		return (Component) items.elementAt( i );
	}

	// Selects child i and gives it the focus.
	public final void setSelection( int i ) {
		if( i < 0 || i >= items.size() )
			return;
		selection = i;
		Scene.instance.screen.setFocus( childAt( i ) );
		scrollTo( childAt( i ), false );
	}

	// Moves the children so that c lies inside this box.
	public final void scrollTo( Component c, boolean horizontal ) {
		if( horizontal ) {
			int x = c.left + scrollX;
			if( x < 0 )
				scrollX = (short) -c.left;
			else if( x + c.width > width )
				scrollX = (short) ( width - c.left - c.width );
			if( c.left + c.width <= width )
				scrollX = 0;
		} else {
			int y = c.top + scrollY;
			if( y < 0 )
				scrollY = (short) -c.top;
			else if( y + c.height > height )
				scrollY = (short) ( height - c.top - c.height );
		}
		invalidate();
	}

	// A list gives the focus to its selected item, another container to the first list inside.
	public Component focusTarget() {
		if( type == 1 && items.size() > 0 )
			return childAt( selection < 0 ? 0 : selection );
		for( int i = 0; i < items.size(); i++ )
			if( childAt( i ) instanceof TileSet && childAt( i ).focusTarget() != childAt( i ) )
				return childAt( i ).focusTarget();
		return this;
	}

	public boolean handleAction( Component source, int kind, int code ) {
		if( type == 1 && kind == -121 && items.size() > 0 ) {
			int i = selection < 0 ? 0 : selection;
			if( code == 18 || code == 19 ) {
				// Hidden items are passed over.
				do
					i = ( i + ( code == 18 ? items.size() - 1 : 1 ) ) % items.size();
				while( !childAt( i ).visible );
				setSelection( i );
				return true;
			}
			// Fields (GameScreens) take select themselves.
			if( code == 22 && childAt( i ) instanceof TileSet && !( childAt( i ) instanceof GameScreen ) ) {
				Component item = childAt( i );
				item.postEvent( item, -125, 0 );
				return true;
			}
		}
		return super.handleAction( source, kind, code );
	}

	public void update( int phase, int elapsed ) {
		for( int i = 0; i < items.size(); i++ )
			childAt( i ).update( phase, elapsed );
	}

	public void paint( Material g ) {
		super.paint( g );
		for( int i = 0; i < items.size(); i++ ) {
			Component c = childAt( i );
			if( c.visible ) {
				int x = left + scrollX;
				int y = top + scrollY;
				g.translate( x, y );
				if( type == 1 && i == ( selection < 0 ? 0 : selection ) ) {
					g.graphics.setColor( 0x2060c0 );
					g.graphics.fillRect( c.left, c.top, c.width, c.height );
				}
				c.paint( g );
				g.translate( -x, -y );
			}
		}
	}

	public void read( Actor in ) {
		super.read( in );
		tag = in.readByte();
		for( int i = 0; i < items.size(); i++ )
			childAt( i ).parent = this;
	}
}
