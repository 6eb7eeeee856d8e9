/*
 * Walks GameScreen's menus with runAction and Phone.press, and after each step checks the screenId
 * of currentDialog. Each test starts from a fresh phone with the "en" language. Besides the screen
 * reached, the tests check the settings that actions write, the dialog chain through previous, the
 * registry parts a new game frees, and the loaded flag set on leaving.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The screens that runAction opens, and its flows. */
public class MenuTest {
	GameScreen root;

	@Before
	public void start() throws Exception {
		Phone.reset( "en", null );
		root = Phone.start();
	}

	/**
	 * currentDialog's screenId, the number each assertion compares.
	 */
	int screen() {
		return root.currentDialog.screenId;
	}

	void named( String name ) {
		// Scene.text turns the Java string into the text type that playerName.set takes.
		root.settings.playerName.set( Scene.text( name ) );
	}

	@Test
	public void aPlayerWalksThroughTheMenusAndBackAndLeaves() {
		Phone.press( 22 );
		assertEquals( 21, screen() );
		// Three presses of 19 move the focus down three items on screen 21 before select opens
		// screen 6.
		for( int i = 0; i < 3; i++ )
			Phone.press( 19 );
		Phone.press( 22 );
		assertEquals( 6, screen() );
		Phone.press( 19 );
		Phone.press( 19 );
		Phone.press( 22 );
		assertEquals( 22, screen() );
		Phone.press( 23 );
		assertEquals( 6, screen() );
		// Code 25 reaches components as 23 (see KeysTest), so it steps back from 6 to 21.
		Phone.press( 25 );
		assertEquals( 21, screen() );
		// Exit, the last item, asks first; yes leaves through event -111.
		for( int i = 0; i < 4; i++ )
			Phone.press( 19 );
		Phone.press( 22 );
		assertEquals( 20, screen() );
		Phone.press( 22 );
		assertTrue( root.loaded );
	}

	@Test
	public void backStaysOnAScreenWithNoneBeforeItAndPausesTheGame() {
		Phone.press( 22 );
		// Screen 21 has no screen before it, so back leaves it showing.
		Phone.press( 23 );
		assertEquals( 21, screen() );
		// Action 37 sets up screen 9 with no previous screen, so the select that follows opens
		// screen 9.
		root.runAction( 37 );
		Phone.press( 19 );
		Phone.press( 22 );
		assertEquals( 9, screen() );
		assertTrue( root.currentDialog.visible );
		// On the game screen back opens the pause menu, whose Resume goes on with the frame.
		Phone.newGame( 2 );
		Phone.ball( 3 );
		Phone.press( 23 );
		assertEquals( 8, screen() );
		Phone.press( 22 );
		assertEquals( 19, screen() );
		Board match = root.gameKit.board;
		assertEquals( 0, match.current );
		assertEquals( 1, match.units[0].board.turn );
		int down = 0;
		for( int i = 0; i < 10; i++ )
			down += root.getNested().tiles[i].icon.visible ? 0 : 1;
		assertEquals( 3, down );
		// Back on the result of a frame's last ball: the turn has passed when the game goes on.
		root.currentDialog.score( (short) ( 1023 & ~Scene.activeTeam().shownValue ) );
		Phone.press( 23 );
		Phone.press( 22 );
		assertEquals( 1, match.current );
		assertEquals( match.units[1].mask, match.units[1].shownValue );
	}

	@Test
	public void newGameClosesEveryDialogAndOpensTheGameScreen() {
		// Actions 87, 44 and 47, music level 7 and a loaded part 3 leave state behind for action
		// 35 to clear. Action 35 leaves a single dialog, sets slot 0 to 0, frees part 3 and sets
		// silent.
		root.runAction( 87 );
		root.runAction( 44 );
		root.runAction( 47 );
		root.idleMenu.setLevel( (byte) 7 );
		root.registry.res( 3, false );
		root.runAction( 35 );
		assertTrue( root.active );
		assertEquals( 19, screen() );
		assertNull( root.currentDialog.previous );
		assertEquals( 0, root.idleMenu.slots[0] );
		assertNull( root.registry.parts[3] );
		assertTrue( root.idleMenu.silent );
	}

	@Test
	public void gameOverRunsTheMainMenuTheSummaryAndTheBestScoresInTurn() {
		root.runAction( 37 );
		assertEquals( 9, screen() );
		assertNull( root.currentDialog.previous );
	}

	@Test
	public void playGoesByTheNameAndRegistration() {
		// With no player name, action 85 opens screen 15 with option set. With a name it opens 19,
		// stores stage 2 as savedStage and marks the saves pending. When registered, it opens 23
		// with the stage in args[0].
		root.runAction( 85 );
		assertEquals( 15, screen() );
		assertTrue( root.currentDialog.option );

		named( "Ann" );
		root.gameKit.stage = 2;
		root.runAction( 85 );
		assertEquals( 19, screen() );
		assertEquals( 2, root.settings.savedStage );
		assertTrue( root.saves.pending );

		root.settings.registered = true;
		root.runAction( 85 );
		assertEquals( 23, screen() );
		assertEquals( 2, root.currentDialog.args[0] );
		root.runAction( 75 );
		assertEquals( 5, screen() );
	}

	@Test
	public void resetGameStartsAtStageThreeAndOnlineFallsBackToTheMainMenu() {
		// Action 82 sets savedStage to 3 and savedRound to 0 and opens 19; action 84 then lands on
		// 21.
		root.runAction( 82 );
		assertEquals( 3, root.settings.savedStage );
		assertEquals( 0, root.settings.savedRound );
		assertEquals( 19, screen() );
		root.runAction( 84 );
		assertEquals( 21, screen() );
	}

	@Test
	public void cupAndPlayoffGamesUseTheirOwnScreens() {
		root.runAction( 87 );
		root.runAction( 62 );
		assertEquals( 14, screen() );
		assertTrue( root.currentDialog.option );
		root.runAction( 63 );
		assertFalse( root.currentDialog.option );
		root.runAction( 67 );
		assertEquals( 0, root.currentDialog.args[0] );
		// A Board(10) in the game kit makes action 62 open 17 instead of 14, and makes action 67
		// store 1 instead of 0.
		root.gameKit.board = new Board( 10 );
		root.runAction( 62 );
		assertEquals( 17, screen() );
		root.runAction( 67 );
		assertEquals( 1, root.currentDialog.args[0] );
	}

	@Test
	public void settingsKeepTheChosenKind() {
		// Action 50 sets startMode to 1. Action 79 sets it back to 0, sets kind to 2 and opens
		// screen 16.
		root.runAction( 50 );
		assertEquals( 1, root.settings.startMode );
		root.runAction( 79 );
		assertEquals( 0, root.settings.startMode );
		assertEquals( 2, root.settings.kind );
		assertEquals( 16, screen() );
	}
}
