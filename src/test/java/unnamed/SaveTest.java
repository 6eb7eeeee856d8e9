/*
 * Checks that game state outlives hiding and restarts. Phone.start on the same phone reads back
 * what the running game saved. roundTrip writes a Board into a record named "test" through a Scene
 * opened with byte 1 and reads it into a new Board through one opened with byte 0. The last test
 * reads the game kit's record directly and compares each unit.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Pause, the saves and their read-back. */
public class SaveTest {
	GameScreen root;

	@Before
	public void start() throws Exception {
		Phone.reset( "en", null );
		root = Phone.start();
	}

	@Test
	public void aGameHiddenMidwayIsSavedAndGoesOnAfterARestart() {
		Phone.newGame( 2 );
		// Player 1's frame scores 3 + 4 = 7, player 2's ball of 10 ends their frame, and the turn
		// returns to player 0.
		Phone.ball( 3 );
		Phone.ball( 4 );
		Phone.ball( 10 );
		assertEquals( 0, root.gameKit.board.current );
		// Hiding the game mid-play moves to screen 21 and saves; a new Phone.start then loads the
		// saved game.
		Phone.canvas.hideNotify();
		assertEquals( 21, root.currentDialog.screenId );
		Phone.canvas.showNotify();

		GameScreen again = Phone.start();
		Board match = again.gameKit.board;
		// The restored match is type 3 with two units and pending set. Player 1 is at 7 after one
		// frame, and player 2 has 10 in frame 0.
		assertEquals( 3, match.type );
		assertEquals( 2, match.count );
		assertTrue( match.pending );
		assertEquals( 0, match.current );
		assertEquals( 7, match.units[0].board.current );
		assertEquals( 1, match.units[0].board.step );
		assertEquals( 10, match.units[1].board.valueAt( 0, 0 ) );
		// Continue brings the game screen back with the same player in turn.
		again.runAction( 58 );
		assertEquals( "P1 to throw", Phone.text( again.currentDialog.hud.label ) );
		assertEquals( "Score 7", Phone.text( again.currentDialog.hud.subLabel ) );
	}

	@Test
	public void hidingAGameNotStartedOpensThePauseMenu() {
		root.runAction( 87 );
		// On a game just opened by action 87, setMuted(true) opens pause screen 8.
		root.setMuted( true );
		assertEquals( 8, root.currentDialog.screenId );
	}

	@Test
	public void leavingFlushesTheSavesOnce() {
		root.settings.playerName.set( Scene.text( "Bo" ) );
		root.saves.pending = true;
		// Event -111 leaves the game and writes the pending saves: pending goes false, and a fresh
		// start reads back the name.
		root.postEvent( root, -111, 0 );
		assertTrue( root.loaded );
		assertEquals( false, root.saves.pending );
		assertEquals( "Bo", Scene.toJavaString( Phone.start().settings.playerName ) );
	}

	// board written to a store and read back into a new Board of the same type.
	static Board roundTrip( Board board ) {
		Scene w = new Scene( Scene.text( "test" ), (byte) 1, 34 );
		board.save( w );
		w.close();
		Board back = new Board( board.type == 1 ? 1 : board.type );
		back.load( new Scene( Scene.text( "test" ), (byte) 0, 34 ) );
		return back;
	}

	@Test
	public void eachSheetTypeReadsBackWhatItWrote() {
		int[] types = { 0, 1, 4, 6, 7 };
		for( int t = 0; t < types.length; t++ ) {
			Board sheet = new Board( types[t] );
			sheet.kind = 2;
			sheet.level = 3;
			sheet.count = 1;
			sheet.place( 10, false, false );
			// Mixing place flags with play gives each type a grid, current, step, turn and
			// position to compare.
			sheet.place( 7, false, true );
			sheet.play( (short) 0, 3, false, false );
			sheet.place( 4, false, false );
			Board back = roundTrip( sheet );
			assertArrayEquals( "type " + types[t], sheet.grid, back.grid );
			assertEquals( sheet.current, back.current );
			assertEquals( sheet.step, back.step );
			assertEquals( sheet.turn, back.turn );
			assertEquals( sheet.position, back.position );
			// Only types 0 and 1 keep kind and level; the other types read back 0.
			assertEquals( types[t] <= 1 ? 2 : 0, back.kind );
			assertEquals( types[t] <= 1 ? 3 : 0, back.level );
		}
	}

	@Test
	public void aMatchAndItsUnitsReadBackThroughTheGameKit() {
		Board[] matches = { new Board( 3 ), new Board( 5 ), new Board( 3, 1, 2, null, null, null, 10 ) };
		for( int m = 0; m < matches.length; m++ ) {
			Board match = matches[m];
			match.pending = true;
			match.current = 1;
			match.units[1].board.place( 6, false, false );
			match.units[1].shownValue = 63;
			root.gameKit.board = match;
			root.saves.save( false );
			// The game kit's data sits in record 0 after its first six bytes, and Scene(2).read
			// loads it from there.
			Scene record = new Scene( Scene.recordName( 0, (byte) 0 ), (byte) 0, 34 );
			record.seek( 6 );
			Scene kit = new Scene( 2 );
			kit.read( record );
			Board back = kit.board;
			assertEquals( match.type, back.type );
			assertEquals( match.level, back.level );
			assertEquals( 1, back.current );
			for( int i = 0; i < 2; i++ ) {
				assertEquals( match.units[i].type, back.units[i].type );
				assertEquals( match.units[i].controller, back.units[i].controller );
				assertEquals( match.units[i].index, back.units[i].index );
				assertArrayEquals( match.units[i].board.grid, back.units[i].board.grid );
			}
			// Each unit's shownValue is saved and read back too.
			assertEquals( 63, back.units[1].shownValue );
		}
	}
}
