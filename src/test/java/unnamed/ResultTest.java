/*
 * Plays balls and checks the result screen that game.score opens: the state it picks, the replay
 * after a foul, and how long it stays up. It also covers the info panel's texts and buttons,
 * palette swaps between teams, and frames decoded from part 50. resultText reads the message on
 * layer 8 of part 50. state() builds a mode 12 result screen on the current game and returns the
 * state its setup chose. Tests wait on ticks until game.result becomes null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Result screens and the replay, the info panel, team colours, images. */
public class ResultTest {
	GameScreen root;
	Task game;

	@Before
	public void start() throws Exception {
		Phone.reset( "en", null );
		root = Phone.start();
	}

	void newGame( int kind ) {
		game = Phone.newGame( kind );
	}

	void roll() {
		Phone.press( 22 );
		while( root.gameKit.rolling )
			Phone.run( 1 );
	}

	/**
	 * Value 8 of part 50 is the layer that shows the result screen's message.
	 */
	String resultText() {
		return Scene.toJavaString( ( (Layer) root.registry.res( 50, false ).nextValue( 8 ) ).text );
	}

	@Test
	public void aBallBringsItsResultScreenWhichGoesOnToTheNextBall() {
		newGame( 0 );
		roll();
		GameScreen result = game.result;
		assertEquals( 14, result.mode );
		Board sheet = Scene.activeTeam().board;
		// Maps the sheet's action to the result state; for example, action 1 gives state 4, as the
		// foul test confirms.
		int[] states = { 0, 4, 6, 0, 3, 1, 1, 1, 1, 2, 8, 7 };
		assertEquals( states[sheet.action], result.state );
		// The text shown is entry 225 + state of part 50.
		assertEquals( Scene.toJavaString( (TextBuffer) root.registry.res( 50, false ).nextValue( 225 + result.state ) ), resultText() );
		// The flat view at the end of the throw, and the idle music level of the state.
		assertEquals( 9, root.getNested().currentState() );
		int level = root.idleMenu.slots[0];
		assertTrue( level == 6 || level == 7 || level == 8 );
		// The screen is still up after 84 ticks, and two more close it.
		Phone.run( 84 );
		assertNotNullResult( false );
		Phone.run( 2 );
		assertNull( game.result );
		assertEquals( 7, root.getNested().currentState() );
	}

	/**
	 * Passing true asserts that the result screen has closed.
	 */
	void assertNotNullResult( boolean gone ) {
		assertEquals( gone, game.result == null );
	}

	@Test
	public void aFoulIsReplayedAlongTheTrack() {
		newGame( 0 );
		// Thirteen presses of 20 before the throw give action 1, a value of 12 on the sheet and
		// result state 4.
		for( int i = 0; i < 13; i++ )
			Phone.press( 20 );
		roll();
		GameScreen result = game.result;
		assertEquals( 4, result.state );
		assertEquals( 1, Scene.activeTeam().board.action );
		assertEquals( 12, Scene.activeTeam().board.valueAt( 0, 0 ) );
		Transform camera = root.gameKit.transform;
		assertTrue( camera.playing );
		// After 21 ticks the replay starts: active2 is set and the header is shown. Over the next
		// 10 ticks boardKit's y falls as the ball runs again.
		Phone.run( 21 );
		// From the selector's end the ball runs again along the track.
		assertTrue( result.active2 );
		assertTrue( root.getNested().header.visible );
		int y = root.getNested().boardKit.location.y;
		Phone.run( 10 );
		assertTrue( root.getNested().boardKit.location.y < y );
		Phone.run( 120 );
		assertNull( game.result );
	}

	// The state that showResult picks, on a result screen of mode 12.
	int state() {
		// A new mode 12 screen built on each call, so each call sees the values the test has just
		// set on the game kit and the sheet.
		GameScreen result = new GameScreen( 12 );
		result.bindLayout();
		result.attach();
		result.enter();
		return result.state;
	}

	@Test
	public void setIconPicksTheStateFromTheOutcomeOrTheEndOfAGameOrMatch() {
		newGame( 2 );
		Board sheet = Scene.activeTeam().board;
		int[][] outcomes = { { 1, 4 }, { 2, 6 }, { 3, 0 }, { 4, 3 }, { 5, 1 }, { 8, 1 }, { 9, 2 }, { 10, 8 }, { 11, 7 } };
		for( int i = 0; i < outcomes.length; i++ ) {
			sheet.action = outcomes[i][0];
			assertEquals( "outcome " + outcomes[i][0], outcomes[i][1], state() );
		}
		// Game kind 12 gives state 5, whose text in a later test is "Game over".
		root.gameKit.kind = 12;
		assertEquals( 5, state() );

		// With kind 15 the state follows the two units' totals: 90 against 120 gives 15, a tie at
		// 90 gives 16, and 90 against 10 gives 14. Match kind 0 then gives 9, registered gives 11,
		// and enabled as well gives 10.
		root.gameKit.kind = 15;
		Board match = root.gameKit.board;
		match.units[0].board.current = 90;
		match.units[1].board.current = 120;
		assertEquals( 15, state() );
		match.units[1].board.current = 90;
		assertEquals( 16, state() );
		match.units[1].board.current = 10;
		assertEquals( 14, state() );
		match.kind = 0;
		assertEquals( 9, state() );
		root.resultKit.result.registered = true;
		assertEquals( 11, state() );
		root.resultKit.result.enabled = true;
		assertEquals( 10, state() );

		// On this two-unit board, unit 1 at 10 against 0 gives 13, and both at 10 gives 16, the
		// same state as the earlier tie.
		root.gameKit.board = new Board( 2, 2, null, null, null, 2 );
		match = root.gameKit.board;
		match.units[1].board.current = 10;
		assertEquals( 13, state() );
		match.units[0].board.current = 10;
		assertEquals( 16, state() );
	}

	@Test
	public void theGameEndsOnAResultScreenThatSelectCloses() {
		newGame( 0 );
		Board sheet = Scene.activeTeam().board;
		// Nine frames of place 0 and play 0, then a mask of 3 (pins 0 and 1), end the game on the
		// last frame.
		for( int i = 0; i < 9; i++ ) {
			sheet.place( 0, false, false );
			sheet.play( (short) 0, 0, false, false );
		}
		sheet.place( 3, false, false );
		game.score( (short) 3 );
		assertEquals( 12, game.result.mode );
		assertEquals( 5, game.result.state );
		assertEquals( "Game over", resultText() );
		Phone.press( 22 );
		assertNull( game.result );
		assertTrue( game.hud.helper.visible );
		// The sub-label shows the sheet's total.
		assertEquals( "Score " + sheet.current, Phone.text( game.hud.subLabel ) );
		// Paused and resumed, the game is still over.
		Phone.press( 23 );
		Phone.press( 22 );
		assertTrue( root.currentDialog.hud.helper.visible );
		// Another select starts a new game, so the active team holds a new board.
		Phone.press( 22 );
		assertFalse( sheet == Scene.activeTeam().board );
	}

	@Test
	public void theInfoPanelShowsNamesAndScoresAndItsButtonsSendEvent22() {
		newGame( 2 );
		GameScreen hud = game.hud;
		assertEquals( "P1 to throw", Phone.text( hud.label ) );
		assertEquals( "Score 0", Phone.text( hud.subLabel ) );
		// The rival's score is shown on progressBar.
		assertEquals( "Rival 0", Phone.text( hud.progressBar ) );
		// After the second player's frame the header shows their total for the first player's.
		Phone.ball( 3 );
		Phone.ball( 4 );
		Phone.ball( 5 );
		Phone.ball( 3 );
		assertTrue( hud.header.visible );
		assertFalse( hud.panel.visible );
		// Player 1 scored 3 + 4 = 7 and player 2 scored 5 + 3 = 8, so the header shows player 2's
		// total while the sub-label shows player 1's score.
		assertEquals( "Total 8", Phone.text( hud.detailText1 ) );
		assertEquals( "P2 waits", Phone.text( hud.detailText2 ) );
		assertEquals( "Well done, P2!", Phone.text( hud.detailText3 ) );
		assertEquals( "Score 7", Phone.text( hud.subLabel ) );
		// A ball of 10 puts the panel in place of the header.
		Phone.ball( 10 );
		assertTrue( hud.panel.visible );
		assertFalse( hud.header.visible );
		// At a game's end: "again" (tag 22) starts a new game, "menu" (tag 23) the main menu.
		hud.showPanel( 9, true );
		// With the panel's focus restored, select picks "again", while 19 followed by select picks
		// "menu".
		hud.active2 = true;
		hud.restoreFocus();
		Board old = root.gameKit.board;
		Phone.press( 22 );
		assertFalse( old == root.gameKit.board );
		game = root.currentDialog;
		game.hud.showPanel( 9, true );
		game.hud.active2 = true;
		game.hud.restoreFocus();
		Phone.press( 19 );
		Phone.press( 22 );
		assertEquals( 21, root.currentDialog.screenId );
	}

	static int pixel( Material m, int x, int y ) {
		int[] rgb = new int[1];
		( (Frame) m ).getImage().getRGB( rgb, 0, 1, x, y, 1, 1 );
		return rgb[0] & 0xffffff;
	}

	@Test
	public void theStatusBarTakesThePaletteOfTheTeamInPlay() {
		newGame( 2 );
		GameScreen lane = root.getNested();
		// The status bar and overlayLayer2 always show the same colour. Changing board.current and
		// calling applyPalette changes both.
		int first = pixel( lane.statusBar, 1, 1 );
		assertEquals( pixel( lane.statusBar, 1, 1 ), pixel( lane.overlayLayer2, 1, 1 ) );
		root.gameKit.board.current = 1;
		lane.applyPalette();
		assertFalse( first == pixel( lane.statusBar, 1, 1 ) );
		assertEquals( pixel( lane.statusBar, 1, 1 ), pixel( lane.overlayLayer2, 1, 1 ) );
	}

	@Test
	public void framesDecodeFromTheFileAndLinkedFramesShareTheirParentsPixels() {
		Actor group = root.registry.res( 50, false );
		Frame lane = (Frame) ( (Layer) group.nextValue( 142 ) ).frames;
		Image image = lane.getImage();
		assertEquals( 176, image.getWidth() );
		assertEquals( 92, image.getHeight() );
		// The centre and the edge of the lane's bottom rows decode to different colours.
		assertEquals( 0xc89858, pixel( lane, 88, 80 ) );
		assertEquals( 0x101828, pixel( lane, 0, 80 ) );
		Frame status = (Frame) group.nextValue( 134 );
		assertEquals( 1, status.mode );
		assertEquals( 176, status.width );
		assertEquals( 0x2050c0, pixel( status, 1, 1 ) );
		assertEquals( 0x202020, pixel( status, 1, 0 ) );
		// The bytes of value 207 change the colour at (1,1) but leave (1,0), so they swap only
		// some of the frame's colours.
		status.applyData( (byte[]) group.nextValue( 207 ) );
		assertEquals( 0x30a040, pixel( status, 1, 1 ) );
		assertEquals( 0x202020, pixel( status, 1, 0 ) );
	}
}
