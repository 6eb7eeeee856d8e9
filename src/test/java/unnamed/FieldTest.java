/*
 * Drives the player's name field and the speed slider through simulated key presses and timer
 * ticks, as a player would. Each test restarts the phone in English; opening a screen by its
 * action gives the field the focus. A test that leaves through action 83 and calls Phone.start
 * again checks that the saved settings come back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The name field and the slider. */
public class FieldTest {
	GameScreen root;

	@Before
	public void start() throws Exception {
		Phone.reset( "en", null );
		root = Phone.start();
	}

	// The name screen, its field focused and on.
	GameScreen nameField() {
		// Action 29 opens the name screen; its field takes the focus in mode 9 and is on.
		root.runAction( 29 );
		GameScreen field = (GameScreen) root.focus;
		assertEquals( 9, field.mode );
		assertTrue( field.active2 );
		return field;
	}

	static String text( GameScreen field ) {
		return Scene.toJavaString( field.textStore );
	}

	// Presses, then the 800 ms that commit a letter.
	static void type( int[] keys ) {
		for( int i = 0; i < keys.length; i++ )
			Phone.press( keys[i] );
		// Without these ticks the last letter would still be pending.
		Phone.run( 17 );
	}

	@Test
	public void aNameTypedWithThePhoneKeysIsKeptAfterARestart() {
		GameScreen field = nameField();
		// Shift, "a", shift off, "n" twice, space, "2" (fourth on its key), then delete the "2".
		type( new int[] { 17, 8, 17 } );
		type( new int[] { 12, 12 } );
		type( new int[] { 12, 12 } );
		type( new int[] { 16, 8, 8, 8, 8 } );
		assertEquals( "Ann 2", text( field ) );
		Phone.press( 23 );
		// The change reaches the settings as soon as the field reports it.
		assertEquals( "Ann ", Scene.toJavaString( root.settings.playerName ) );
		// Leaving through exit flushes the saves; the next start reads the name back.
		root.runAction( 83 );
		// A second start reads the name back from the flushed saves.
		assertEquals( "Ann ", Scene.toJavaString( Phone.start().settings.playerName ) );
	}

	@Test
	public void theSameKeyCyclesAndWrapsAndTheTimerCommits() {
		GameScreen field = nameField();
		for( int i = 0; i < 5; i++ )
			Phone.press( 8 );
		// Five presses of one key cycle through its letters and wrap back to "a".
		assertEquals( "a", text( field ) );
		// The pending letter leaves the caret before it until the timer commits it.
		assertEquals( 0, field.limit );
		Phone.run( 17 );
		assertEquals( 1, field.limit );
		Phone.press( 8 );
		Phone.press( 9 );
		// A new key commits the pending letter at once: "a" and "a", then "d" pending.
		assertEquals( "aad", text( field ) );
	}

	@Test
	public void deleteOnEmptyTextGoesToTheScreenBefore() {
		// The menu goes first, so the name screen has a screen to return to.
		root.runAction( 40 );
		nameField();
		Phone.press( 23 );
		assertEquals( 21, root.currentDialog.screenId );
	}

	@Test
	public void numericModeTypesDigitsOnlyAndTheLengthIsLimited() {
		GameScreen field = nameField();
		field.active = true;
		Phone.press( 16 );
		for( int i = 0; i < 14; i++ )
			Phone.press( 6 + i % 10 );
		// Keys 6 to 15 in turn give the digits; of fourteen presses only twelve are kept.
		assertEquals( "012345678901", text( field ) );
	}

	@Test
	public void disposeTakesACharacterOutOfTheKeyTable() {
		GameScreen field = nameField();
		field.removeChar( (byte) '@' );
		Phone.press( 7 );
		// With '@' gone from its key, the press commits "1" without waiting for the timer, as
		// limit 1 shows.
		assertEquals( "1", text( field ) );
		assertEquals( 1, field.limit );
		field.removeChar( (byte) '%' );
		Phone.press( 8 );
		assertEquals( "1a", text( field ) );
	}

	@Test
	public void theSliderMovesByItsStepWithinItsRangeAndIsKept() {
		root.runAction( 47 );
		GameScreen slider = (GameScreen) root.focus;
		assertEquals( 0, slider.mode );
		// The slider starts at the stored speed, 5.
		assertEquals( 5, slider.index );
		Phone.press( 21 );
		Phone.press( 21 );
		// Each press moves one step, and each step is written to the settings.
		assertEquals( 7, root.settings.speed );
		for( int i = 0; i < 5; i++ )
			Phone.press( 21 );
		// 7 + 5 would pass the top, so it stops at 10.
		assertEquals( 10, slider.index );
		for( int i = 0; i < 12; i++ )
			Phone.press( 20 );
		// Twelve steps down stop at the bottom, 1.
		assertEquals( 1, root.settings.speed );
		Phone.press( 21 );
		root.runAction( 83 );
		// The last step up, to 2, is saved through exit and read back.
		assertEquals( 2, Phone.start().settings.speed );
	}

	@Test
	public void theCaretStandsOnTheLineThatHoldsIt() {
		GameScreen field = nameField();
		Layer box = field.progressBar;
		box.multiLine = true;
		field.textStore.set( Scene.text( "abcd\nefgh" ) );
		field.moveCursor();
		field.limit = 2;
		field.advance( 0 );
		assertEquals( 0, field.focus.top );
		// Caret 2 on the first line stands after "ab".
		assertEquals( box.font.measure( box.text, 0, 2, false ), field.focus.left );
		field.limit = 7;
		field.advance( 0 );
		assertEquals( box.font.lineHeight(), field.focus.top );
		// Caret 7 is two characters past the line start at 5 (after the newline), so after "ef" on
		// the second line.
		assertEquals( box.font.measure( box.text, 5, 2, false ), field.focus.left );
	}

	@Test
	public void leavingTheFieldTurnsItOff() {
		GameScreen field = nameField();
		Phone.press( 19 );
		// Moving down takes the focus off the field, which turns it off and hides its caret.
		assertFalse( field.active2 );
		assertFalse( field.focus.visible );
		Phone.press( 18 );
		assertSame( field, root.focus );
		assertTrue( field.active2 );
	}
}
