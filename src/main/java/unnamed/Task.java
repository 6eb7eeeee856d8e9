package unnamed;

/**
 * A screen of the game, shown over the one it came from; the type code is the screen's id. Its
 * layout is the value at its id of the part that value 0 of part 13 names for the id. Selecting
 * an item runs the owner's action of its tag; back (23) returns to the screen before, if any.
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

	// The screen ends and the main menu comes, from where the saved game goes on.
	public final void finish() {
		close();
		if( owner.currentDialog == null )
			owner.runAction( 40 );
	}

	public final void close() {
		GameScreen root = Scene.instance.screen;
		if( root.currentDialog != this )
			return;
		hide();
		if( result != null ) {
			result.unload();
			endTurn();
		}
		if( view != null ) {
			hud.leave();
			hud.unload();
			view.unload();
		}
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
		if( screenId == 19 )
			play( root );
		else
			layout = (TileSet) reg.res( parts[screenId], false ).nextValue( screenId );
		if( screenId == 20 )
			fill( reg );
		bind( layout );
		layout.setParent( this );
		setArea( (short) 0, (short) 0, root.width, root.height );
		setParent( root );
		root.currentDialog = this;
		if( screenId == 19 ) {
			view.enter();
			hud.setParent( this );
			show();
			goOn();
		} else
			root.setFocus( this );
	}

	// ── The game screen (19): the lane in its view, the info panel over it ──

	public GameScreen view;
	public GameScreen hud;

	private void play( GameScreen root ) {
		root.registry.res( 50, false );
		view = new GameScreen( 3 );
		view.bindLayout();
		view.attach();
		layout = view;
		GameScreen lane = root.getNested();
		lane.bindLayout();
		lane.attach();
		hud = new GameScreen( 13 );
		hud.bindLayout();
		hud.setVisible( true );
		hud.showPanel( 3, true );
	}

	// A new ball for the unit in play; its sheet's pins down stay out.
	private void nextBall() {
		Scene kit = owner.gameKit;
		Scene unit = Scene.activeTeam();
		kit.ready( unit.shownValue );
		GameScreen lane = owner.getNested();
		lane.postEvent( lane, 1, unit.shownValue );
		lane.setProgress( lean(), true );
		lane.applyPalette();
		showScores();
	}

	// The info panel: who throws, their total and the rival's, as the sheets hold them.
	private void showScores() {
		hud.applyResult( 0, 258 );
		hud.applyResult( 1, 250 );
		hud.applyResult( 2, owner.gameKit.board.count > 1 ? 252 : 251 );
	}

	// The lane leans toward the spot: 0 at its left edge, 255 at its right.
	private int lean() {
		return 255 * owner.gameKit.spot().z / Scene.LANE;
	}

	// The ball's pins go to the sheet of the unit in play: the first ball of a frame through
	// place, the second through play, the tenth frame's third through apply; a ball from off the
	// lane is a foul. Its result screen follows: mode 14, or 12 at the end of a game alone.
	public final void score( short knocked ) {
		Board match = owner.gameKit.board;
		Scene unit = Scene.activeTeam();
		Board sheet = unit.board;
		short before = unit.shownValue;
		short after = (short) ( before | knocked );
		int count = 0;
		for( int i = 0; i < 10; i++ )
			if( Scene.hasFlag( knocked, i ) && !Scene.hasFlag( before, i ) )
				count++;
		boolean split = Scene.isSplit( after ) && after != 1023;
		boolean foul = owner.gameKit.spot().z < 0 || owner.gameKit.spot().z > Scene.LANE;
		int column = sheet.step;
		// A ball without a mark of its own.
		sheet.action = 2;
		if( sheet.turn == 0 )
			sheet.place( count, foul, split );
		else if( sheet.step < 9 || sheet.turn == 1 )
			sheet.play( before, count, foul, split );
		else
			sheet.apply( before, count, foul );
		match.pending = true;
		frameDone = sheet.step != column || sheet.finished;
		if( !frameDone )
			unit.shownValue = after == 1023 ? unit.mask : after;
		GameScreen lane = owner.getNested();
		lane.postEvent( lane, 1, after );
		boolean over = match.allDone();
		owner.gameKit.kind = over ? match.count > 1 ? 15 : 12 : 0;
		result = new GameScreen( over && match.count == 1 ? 12 : 14 );
		result.bindLayout();
		result.attach();
		result.setParent( this );
		result.enter();
	}

	public GameScreen result;
	public boolean frameDone;

	// Event 18: the result screen is done; the turn passes once a frame is, then the next ball
	// or, at the game's end, the info panel's buttons.
	private void next() {
		result.leave();
		result.unload();
		result.setParent( null );
		result = null;
		view.enter();
		endTurn();
		goOn();
	}

	// A frame's end passes the turn. After the second player's frame of a match, the header
	// shows their total in place of the panel until the first player's frame is done.
	private void endTurn() {
		if( !frameDone )
			return;
		Board match = owner.gameKit.board;
		boolean second = Scene.activeTeam() == match.units[1];
		if( second ) {
			hud.applyResult( 4, 253 );
			hud.applyResult( 5, 255 );
			hud.applyResult( 6, 260 );
		}
		hud.showPanel( second ? 7 : 3, true );
		match.advanceTurn();
	}

	// The next ball in turn, or at the game's end its final scores over the buttons, again or
	// the menu.
	private void goOn() {
		if( !owner.gameKit.board.allDone() ) {
			nextBall();
			owner.setFocus( this );
			return;
		}
		showScores();
		hud.showPanel( 9, true );
		hud.active2 = true;
		hud.restoreFocus();
	}

	// The game screen plays the throw on each tick.
	public void update( int phase, int elapsed ) {
		Scene kit = owner.gameKit;
		if( view != null && kit.rolling && kit.tick( elapsed ) ) {
			kit.rolling = false;
			score( kit.knocked );
		}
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
			} else if( c instanceof GameScreen && ( (GameScreen) c ).mode == 0 ) {
				( (GameScreen) c ).index = owner.settings.speed;
				showValue( (GameScreen) c );
			} else if( c instanceof TileSet && !( c instanceof GameScreen ) )
				bind( (TileSet) c );
		}
	}

	private static void showValue( GameScreen slider ) {
		( (Layer) slider.childAt( 0 ) ).setText( new TextBuffer( slider.index ) );
	}

	public Component focusTarget() {
		return hud != null ? hud : layout == null ? this : layout.focusTarget();
	}

	// A changed field keeps its value in the settings, which are saved at the next flush.
	public boolean handleAction( Component source, int kind, int code ) {
		if( view != null && play( kind, code ) )
			return true;
		if( kind == -112 || kind == -114 ) {
			GameScreen field = (GameScreen) source;
			if( kind == -112 )
				owner.settings.playerName.set( field.textStore );
			else {
				owner.settings.speed = code;
				showValue( field );
			}
			owner.saves.pending = true;
			return true;
		}
		if( kind == -125 ) {
			select( ( (TileSet) source ).tag );
			return true;
		}
		if( kind == -121 && code == 23 ) {
			back();
			return true;
		}
		return super.handleAction( source, kind, code );
	}

	// On the game screen: left and right move the spot, up and down turn the heading, select
	// (event 22 of the info panel) throws; after a ball its result screen, which select closes
	// at the end of a game alone; at the game's end the info panel's buttons: again (5) or the
	// menu (6).
	private boolean play( int kind, int code ) {
		Scene kit = owner.gameKit;
		if( kind == -121 && !kit.rolling && result == null && code >= 18 && code <= 21 ) {
			kit.aim( code == 20 ? -3277 : code == 21 ? 3277 : 0, code == 18 ? -655 : code == 19 ? 655 : 0 );
			owner.getNested().setIndex( lean() );
			return true;
		}
		if( kind == 22 && code == 4 && !kit.rolling && kit.time == 0 && result == null ) {
			kit.launch();
			owner.getNested().setState( (byte) 8 );
			return true;
		}
		if( kind == 22 && code > 4 ) {
			owner.runAction( code == 5 ? 87 : 40 );
			return true;
		}
		if( kind == 18 && result != null ) {
			next();
			return true;
		}
		if( kind == -121 && code == 22 && result != null && result.mode == 12 ) {
			result.closeScreen();
			return true;
		}
		return false;
	}

	// Tag 0 goes back.
	protected void select( int tag ) {
		if( tag == 0 )
			back();
		else
			owner.runAction( tag );
	}

	// Back returns to the screen before. A screen with none stays, but the game screen opens
	// the pause menu, whose Resume goes on with the game.
	private void back() {
		if( previous != null )
			close();
		else if( screenId == 19 )
			open( 44 );
	}
}
