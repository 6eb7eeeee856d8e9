package unnamed;

/**
 * A screen of the game, shown over the one it came from; the type code is the screen's id. Its
 * layout is the value at its id of the part that value 0 of part 13 names for the id. Selecting a tagged item
 * runs the owner's action of that tag; back (23) returns to the screen before.
 */
public class Task extends TileSet {
	public int screenId;
	public GameScreen owner;
	public Task previous;
	public TileSet layout;
	public boolean option;
	public int[] args = new int[0];

	public Task( int id ) {
		super( 0 );
		screenId = id;
	}

	public Task( boolean option, int id ) {
		this( id );
		this.option = option;
	}

	public Task( byte arg, int id ) {
		this( id );
		args = new int[] { arg };
	}

	public Task( int arg, int id ) {
		this( id );
		args = new int[] { arg };
	}

	// A message: title, text, the two choices' labels and what else its caller passes; the
	// choices' actions are the pair at the title's index in part 14.
	public Task( int title, int text, int left, int leftCode, int right, int rightCode, boolean two, int a, int b, int played, int id ) {
		this( two, id );
		args = new int[] { title, text, left, leftCode, right, rightCode, a, b, played };
	}

	public final void setOwner( GameScreen o ) {
		owner = o;
	}

	public final void open( int action ) {
		owner.runAction( action );
	}

	public final void finish() {
		close();
	}

	public final void close() {
		GameScreen root = Scene.instance.screen;
		if( root.currentDialog != this )
			return;
		setParent( null );
		root.currentDialog = previous;
		if( previous != null )
			previous.setVisible( true );
		root.setFocus( previous != null ? (Component) previous : root );
	}

	// Shows this screen in place of the current dialog.
	public final void present( GameScreen root ) {
		previous = root.currentDialog;
		if( previous != null )
			previous.setVisible( false );
		Actor reg = root.registry;
		short[] parts = (short[]) reg.res( 13, false ).nextValue( 0 );
		layout = (TileSet) reg.res( parts[screenId], false ).nextValue( screenId );
		if( screenId == 20 )
			fill( reg );
		bind( layout );
		layout.setParent( this );
		setArea( (short) 0, (short) 0, root.width, root.height );
		setParent( root );
		root.currentDialog = this;
		root.setFocus( this );
	}

	// Message texts come from the language part 16; its choices from part 14.
	private void fill( Actor reg ) {
		Actor texts = reg.res( 16, false );
		short[] choices = (short[]) reg.res( 14, false ).nextValue( args[0] );
		( (Layer) layout.childAt( 0 ) ).setText( (TextBuffer) texts.nextValue( args[0] ) );
		( (Layer) layout.childAt( 1 ) ).setText( (TextBuffer) texts.nextValue( args[1] ) );
		TileSet list = (TileSet) layout.childAt( 2 );
		for( int i = 0; i < 2; i++ ) {
			TileSet item = (TileSet) list.childAt( i );
			item.tag = (byte) choices[2 * i];
			( (Layer) item.childAt( 0 ) ).setText( (TextBuffer) texts.nextValue( choices[2 * i + 1] ) );
		}
		list.childAt( 1 ).setVisible( option );
	}

	// The fields show the settings they stand for: the text field the player's name, the slider
	// the speed.
	private void bind( TileSet set ) {
		for( int i = 0; i < set.items.size(); i++ ) {
			Component c = set.childAt( i );
			if( c instanceof GameScreen && ( (GameScreen) c ).mode == 9 ) {
				( (GameScreen) c ).textStore.set( owner.settings.playerName );
				( (GameScreen) c ).moveCursor();
			} else if( c instanceof GameScreen ) {
				( (GameScreen) c ).index = owner.settings.speed;
				showValue( (GameScreen) c );
			} else if( c instanceof TileSet )
				bind( (TileSet) c );
		}
	}

	private static void showValue( GameScreen slider ) {
		( (Layer) slider.childAt( 0 ) ).setText( new TextBuffer( slider.index ) );
	}

	public Component focusTarget() {
		return layout == null ? this : layout.focusTarget();
	}

	// A changed field keeps its value in the settings, which are saved at the next flush.
	public boolean handleAction( Component source, int kind, int code ) {
		if( kind == -112 || kind == -114 ) {
			GameScreen field = (GameScreen) source;
			if( kind == -112 )
				owner.settings.playerName.set( field.textStore );
			else {
				owner.settings.speed = code;
				showValue( field );
			}
			owner.kitB.pending = true;
			return true;
		}
		if( kind == -125 ) {
			select( ( (TileSet) source ).tag );
			return true;
		}
		if( kind == -121 && code == 23 ) {
			close();
			return true;
		}
		return super.handleAction( source, kind, code );
	}

	// Tag 0 goes back.
	protected void select( int tag ) {
		if( tag == 0 )
			close();
		else
			owner.runAction( tag );
	}
}
