/*
 * Checks the score sheet's rules by calling Board's methods directly on a fresh sheet, and one
 * whole game through the game screen. Each test restarts the phone in English first, so runAction
 * and the match board act on a new root.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The score sheets and the match boards of Board. */
public class BoardTest {
	GameScreen root;
	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty sheet.
	 */
	Board sheet = new Board( 0 );

	@Before
	public void start() throws Exception {
		Phone.reset( "en", null );
		root = Phone.start();
	}

	// An open frame of a and b pins.
	void frame( int a, int b ) {
		sheet.place( a, false, false );
		// The second ball is scored against an empty pin mask.
		sheet.play( (short) 0, b, false, false );
	}

	@Test
	public void aPerfectGameThroughTheGameScreenScores300() {
		// Action 87 opens the game screen as the current dialog.
		root.runAction( 87 );
		Task game = root.currentDialog;
		// Ten frames of all ten pins (mask 1023) plus two bonus balls: 30 in each of ten frames is
		// 300.
		for( int i = 0; i < 12; i++ )
			game.score( (short) 1023 );
		Board played = root.gameKit.board.units[0].board;
		assertEquals( 300, played.current );
		assertTrue( played.finished );
		assertTrue( root.gameKit.board.allDone() );
	}

	@Test
	public void strikesAndSparesTakeTheirBonusBalls() {
		sheet.place( 10, false, false );
		assertEquals( 3, sheet.action );
		sheet.place( 7, false, false );
		sheet.play( (short) 0, 3, false, false );
		assertEquals( 5, sheet.action );
		// The strike frame counts 10 + 7 + 3 = 20.
		assertEquals( 20, sheet.current );
		sheet.place( 5, false, false );
		// The spare's bonus ball is added to its frame: 10 + 5 = 15, so 35.
		assertEquals( 35, sheet.current );
		sheet.play( (short) 0, 0, false, false );
		assertEquals( 10, sheet.action );
		// The open frame adds 5 + 0, so 40.
		assertEquals( 40, sheet.current );
	}

	@Test
	public void anOpenFrameScoresItsPins() {
		frame( 3, 4 );
		assertEquals( 7, sheet.current );
		assertEquals( 1, sheet.step );
		// The frame's running total is kept in its third value.
		assertEquals( 7, sheet.valueAt( 0, 2 ) );
	}

	@Test
	public void theTenthFrameGivesBonusBallsForAStrikeOrASpareOnly() {
		for( int i = 0; i < 9; i++ )
			frame( 0, 0 );
		sheet.place( 5, false, false );
		sheet.play( (short) 0, 5, false, false );
		assertFalse( sheet.finished );
		sheet.apply( (short) 0, 10, false );
		assertTrue( sheet.finished );
		// 5 + 5 + 10 = 20.
		assertEquals( 20, sheet.current );

		sheet = new Board( 0 );
		for( int i = 0; i < 9; i++ )
			frame( 0, 0 );
		sheet.place( 3, false, false );
		sheet.play( (short) 0, 4, false, false );
		// An open tenth frame ends the sheet at once: 3 + 4 = 7.
		assertTrue( sheet.finished );
		assertEquals( 7, sheet.current );
	}

	@Test
	public void aFoulCountsNothing() {
		sheet.place( 7, true, false );
		assertEquals( 12, sheet.valueAt( 0, 0 ) );
		assertEquals( 1, sheet.action );
		sheet.play( (short) 0, 6, false, false );
		// The fouled first ball counts 0, so the frame holds only the second ball's 6.
		assertEquals( 6, sheet.current );
	}

	@Test
	public void splitsAreMarkedOnTheSplitSheetOnly() {
		Board marks = new Board( 4 );
		marks.place( 8, false, true );
		assertEquals( 11, marks.action );
		assertTrue( marks.hasBit( 0, 0 ) );
		sheet.place( 8, false, true );
		assertFalse( sheet.hasBit( 0, 0 ) );
		assertEquals( 30, marks.slotOf( 9 ) );
		assertEquals( 2, sheet.slotOf( 13 ) );
	}

	@Test
	public void theScoreStopsAt99999() {
		sheet.addScore( 0, 99990 );
		sheet.addScore( 1, 20 );
		// 99990 + 20 = 100010 is capped.
		assertEquals( 99999, sheet.current );
	}

	@Test
	public void finishRoundAddsTheRoundsBonusOrKeepsTheBestRun() {
		sheet.count = 2;
		sheet.finishRound( true );
		assertEquals( 50, sheet.current );
		assertEquals( 1, sheet.kind );
		assertEquals( 3, sheet.count );
		assertEquals( 1, sheet.position );
		// The round just finished leaves finishRoundCheck false.
		assertFalse( sheet.finishRoundCheck() );
		sheet.finishRound( false );
		assertEquals( 3, sheet.level );
		assertEquals( 0, sheet.count );
		// A lost round leaves the score as it was.
		assertEquals( 50, sheet.current );
	}

	@Test
	public void theTurnPassesByEachMatchTypesRule() {
		Board match = new Board( 3, 1, 2, null, null, null, 3 );
		// Moving a sheet's step marks its frame as done before the turn passes.
		match.units[0].board.step = 1;
		match.advanceTurn();
		assertEquals( 1, match.current );
		assertTrue( match.finished );

		Board alone = new Board( 3, 1, 2, null, null, null, 9 );
		alone.units[0].board.step = 1;
		alone.advanceTurn();
		assertEquals( 0, alone.current );

		Board cup = new Board( 3, 0, 2, null, null, null, 10 );
		cup.units[0].board.step = 1;
		cup.advanceTurn();
		assertEquals( 1, cup.current );
		cup.units[1].board.step = 1;
		cup.advanceTurn();
		assertEquals( 0, cup.current );
		cup.units[1].board.finished = true;
		cup.advanceTurn();
		// A finished second sheet keeps the turn with the first.
		assertEquals( 0, cup.current );
	}

	@Test
	public void toggleFlagFlipsAPinOfTheUnitInPlay() {
		Board match = new Board( 3 );
		match.toggleFlag( 4 );
		// Pin 4 is bit 4: 1 << 4 = 16.
		assertEquals( 16, match.units[0].mask );
		match.toggleFlag( 4 );
		assertEquals( 0, match.units[0].mask );
	}

	@Test
	public void classifyNamesTheSplitThatASpareConverts() {
		// Each pair is a pin mask and the action that classify must set for it; the failure
		// message names the mask.
		int[][] cases = { { 447, 9 }, { 443, 7 }, { 445, 7 }, { 383, 8 }, { 703, 8 }, { 503, 6 }, { 1022, 5 }, { 1021, 5 } };
		for( int i = 0; i < cases.length; i++ ) {
			sheet.classify( (short) cases[i][0] );
			assertEquals( "mask " + cases[i][0], cases[i][1], sheet.action );
		}
	}

	@Test
	public void everyThirdStrikeInARowIsATurkey() {
		sheet.bumpCombo();
		sheet.bumpCombo();
		// Two calls give 3, a third gives 4.
		assertEquals( 3, sheet.action );
		sheet.bumpCombo();
		assertEquals( 4, sheet.action );
	}
}
