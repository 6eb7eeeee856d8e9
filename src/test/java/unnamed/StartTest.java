/*
 * Start-up tests drive a Phone harness: reset with an app language property and a locale, start,
 * press keys, then check the dialog shown and the record stores save0.0 to save2.0. The helpers
 * read or rewrite record 1 of a store, so a test can plant a name, damage a header or empty a
 * store between two starts. Each test begins with a reset, directly or through firstRunWithName,
 * and a later Phone.start reads back what the earlier run wrote.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Start-up and the language menu. */
public class StartTest {
	/**
	 * Record 1 is the first id a MIDP store hands out; opening without create throws if the store
	 * is absent.
	 */
	static byte[] record( int store ) throws Exception {
		RecordStore rs = RecordStore.openRecordStore( "save" + store + ".0", false );
		byte[] b = rs.getRecord( 1 );
		rs.closeRecordStore();
		return b;
	}

	/**
	 * Deleting first leaves the store with at most this one record, and deleteRecordStore throws
	 * if the store does not exist; with null b the store is empty, so a later getRecord(1) throws.
	 */
	static void write( int store, byte[] b ) throws Exception {
		RecordStore.deleteRecordStore( "save" + store + ".0" );
		RecordStore rs = RecordStore.openRecordStore( "save" + store + ".0", true );
		if( b != null )
			rs.addRecord( b, 0, b.length );
		rs.closeRecordStore();
	}

	// A first run, then the name "Ann" put into the stored preferences, which end with the
	// name's character count (int), byte count (short) and bytes.
	static void firstRunWithName() throws Exception {
		Phone.reset( "en", null );
		Phone.start();
		byte[] prefs = record( 1 );
		byte[] named = new byte[prefs.length + 3];
		// The last 6 bytes are taken as the empty name of a first run: int count 0 (4 bytes) and
		// short count 0 (2 bytes).
		System.arraycopy( prefs, 0, named, 0, prefs.length - 6 );
		// 4 bytes of int 3, 2 of short 3 and the 3 name bytes make 9, which is why named is 3
		// bytes longer than prefs.
		System.arraycopy( new byte[] { 0, 0, 0, 3, 0, 3, 'A', 'n', 'n' }, 0, named, prefs.length - 6, 9 );
		write( 1, named );
	}

	static String name( GameScreen root ) {
		return Scene.toJavaString( root.settings.playerName );
	}

	static String body( GameScreen root ) {
		return Phone.text( root.currentDialog.layout.childAt( 1 ) );
	}

	@Test
	public void startUpCreatesTheStoresAndOpensTheFirstScreen() throws Exception {
		Phone.reset( "en", null );
		GameScreen root = Phone.start();
		assertEquals( 2, root.limit );
		assertEquals( 20, root.currentDialog.screenId );
		assertEquals( "Bowling", Phone.text( root.currentDialog.layout.childAt( 0 ) ) );
		assertEquals( "Welcome to the lanes!", body( root ) );
		// Byte 1 of store 0 is the header value 78 that the wrong-header test restores.
		assertEquals( 78, record( 0 )[1] );
		assertEquals( 90, record( 2 ).length );
		assertTrue( root.recordKit.unlocked[0] );
		assertTrue( Scene.defaultProfile().enabled );
		// Play leads on to the main menu.
		Phone.press( 22 );
		assertEquals( 21, root.currentDialog.screenId );
		assertEquals( "Main menu", Phone.text( root.currentDialog.layout.childAt( 0 ) ) );
	}

	@Test
	public void languageMenuSwitchesTheTextsAndGoesOnToTheFirstScreen() throws Exception {
		Phone.reset( null, null );
		GameScreen root = Phone.start();
		assertTrue( root.currentDialog instanceof LanguageTask );
		Phone.press( 19 );
		Phone.press( 19 );
		Phone.press( 22 );
		// offsetZ 1 goes with the German texts checked next.
		assertEquals( 1, root.registry.offsetZ );
		assertEquals( 20, root.currentDialog.screenId );
		assertEquals( "Willkommen auf der Bahn!", body( root ) );
		Phone.press( 22 );
		assertEquals( "Hauptmen\u00fc", Phone.text( root.currentDialog.layout.childAt( 0 ) ) );
		// The menu's language item opens the language menu again; English brings English back.
		for( int i = 0; i < 5; i++ )
			Phone.press( 19 );
		Phone.press( 22 );
		assertTrue( root.currentDialog instanceof LanguageTask );
		Phone.press( 22 );
		assertEquals( "Welcome to the lanes!", body( root ) );
	}

	@Test
	public void validStoresAreReadBack() throws Exception {
		firstRunWithName();
		GameScreen root = Phone.start();
		assertEquals( "Ann", name( root ) );
	}

	@Test
	public void aMissingStoreResetsThemAll() throws Exception {
		firstRunWithName();
		// Removing only store 2 makes the start treat every store as invalid: the name is cleared
		// and store 2 is rebuilt at 90 bytes.
		RecordStore.deleteRecordStore( "save2.0" );
		GameScreen root = Phone.start();
		assertEquals( "", name( root ) );
		assertEquals( 90, record( 2 ).length );
	}

	@Test
	public void aWrongHeaderRepairsStoreZeroAndKeepsTheOthers() throws Exception {
		firstRunWithName();
		byte[] teams = record( 0 );
		// Turning 78 into 77 breaks only store 0's header; its first six bytes come back while
		// store 1 keeps the name.
		teams[1] = 77;
		write( 0, teams );
		GameScreen root = Phone.start();
		assertArrayEquals( new byte[] { 0, 78, 0, 15, (byte) 0xff, (byte) 0xf5 }, new byte[] { record( 0 )[0], record( 0 )[1], record( 0 )[2], record( 0 )[3], record( 0 )[4], record( 0 )[5] } );
		assertEquals( "Ann", name( root ) );
	}

	@Test
	public void aStoreThatCannotBeReadIsWrittenAnew() throws Exception {
		firstRunWithName();
		write( 1, null );
		GameScreen root = Phone.start();
		assertEquals( "", name( root ) );
		assertTrue( record( 1 ).length > 0 );
	}

	static int language( String property, String locale ) throws Exception {
		Phone.reset( property, locale );
		GameScreen root = Phone.start();
		// 39 is distinct from the indices 0 to 3 returned below, so it marks that the language
		// menu opened instead.
		return root.currentDialog instanceof LanguageTask ? 39 : root.registry.offsetZ;
	}

	@Test
	public void theAppPropertyComesBeforeTheLocale() throws Exception {
		// An app property wins over the locale; "menu" forces the menu; null or "auto" falls back
		// to the locale, and an unmatched locale opens the menu.
		assertEquals( 0, language( "fr", "de-DE" ) );
		assertEquals( 3, language( "italian", null ) );
		assertEquals( 39, language( "menu", "de-DE" ) );
		assertEquals( 1, language( null, "de-DE" ) );
		assertEquals( 2, language( "auto", "es" ) );
		assertEquals( 39, language( null, "ja-JP" ) );
	}
}
