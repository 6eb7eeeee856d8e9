/*
 * Drives Actor's resource reading on hand-built data. Each test fills some of the 59 parts with
 * ResourceWriter, and open() packs them into one file that a Scene reads. res(index, queued)
 * returns the Actor for a part. The tests trace compressed shorts, back-references between parts,
 * parts that load other parts, language parts chosen by offsetZ, and release and reload.
 * emptyParts writes an empty part to every index, so only the parts a test writes hold values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The resource loader of Actor. */
public class LoaderTest {
	Actor registry;
	/**
	 * One byte array per part index; open() joins them with ResourceWriter.file.
	 */
	byte[][] parts = new byte[59][];

	@Before
	public void emptyParts() {
		new Scene( 0 );
		for( int i = 0; i < parts.length; i++ )
			parts[i] = new ResourceWriter.Part( 0 ).bytes();
	}

	// The registry of the game, reading the parts of this test.
	Actor open() {
		// A new registry on each call, so no part loaded by an earlier call is reused.
		registry = new Actor( 5 );
		TextBuffer file = new TextBuffer();
		file.chars = ResourceWriter.file( parts );
		registry.reader = new Scene( file, 22 );
		return registry;
	}

	static ResourceWriter.Part texts( String[] s ) {
		ResourceWriter.Part p = new ResourceWriter.Part( 0 );
		for( int i = 0; i < s.length; i++ )
			p.value().text( s[i] );
		return p;
	}

	static String text( Object t ) {
		return Scene.toJavaString( (TextBuffer) t );
	}

	@Test
	public void queuedPartOfTheGameFileLoadsOnTheNextTick() throws Exception {
		Phone.reset( null, null );
		Actor game = new Actor( 5 );
		// Passing true queues the part instead of reading it: extent stays 0 until
		// PhoneCanvas.tick runs the load queue.
		Actor part = game.res( 0, true );
		assertEquals( 0, part.extent );
		assertTrue( Scene.instance.loadQueue.contains( part ) );
		PhoneCanvas.tick( 50 );
		assertEquals( 6, part.state );
		assertEquals( 6, part.extent );
		assertTrue( part.nextValue( 0 ) instanceof TileSet );
		assertTrue( part.nextValue( 1 ) instanceof Layer );
	}

	@Test
	public void compressedShortsTakeOneTwoOrThreeBytes() {
		// The sizes show the ranges: -64 to 63 take one byte, -8192 to 8191 take two, and anything
		// beyond takes three. For example, 64 needs two bytes and -8193 needs three.
		int[] values = { 0, -64, 63, 64, 257, -8192, 8191, -8193, 30000, -32768 };
		int[] sizes = { 1, 1, 1, 2, 2, 2, 2, 3, 3, 3 };
		ResourceWriter.Part p = new ResourceWriter.Part( 0 );
		for( int i = 0; i < values.length; i++ ) {
			int before = p.out.size();
			p.sh( values[i] );
			assertEquals( "size of " + values[i], sizes[i], p.out.size() - before );
		}
		Actor reader = new Actor( 1 );
		TextBuffer bytes = new TextBuffer();
		bytes.chars = p.out.toByteArray();
		reader.reader = new Scene( bytes, 22 );
		// readShort must give the values back in the order sh wrote them.
		for( int i = 0; i < values.length; i++ )
			assertEquals( values[i], reader.readShort() );
		// The example of readCompressedShort: 0x03 0x04 is 1 | (2 << 7).
		bytes.chars = new byte[] { 3, 4 };
		reader.reader = new Scene( bytes, 22 );
		assertEquals( 257, reader.readShort() );
	}

	@Test
	public void backReferencesReachEarlierPartsAndThePartsOwnObjects() {
		// Part 0 holds two values: an object begun with -6 that holds i32 5, and the text "zero".
		ResourceWriter.Part zero = new ResourceWriter.Part( 0 );
		zero.value().begin( -6 ).i32( 5 );
		zero.value().text( "zero" );
		parts[0] = zero.bytes();
		parts[14] = texts( new String[] { "fourteen" } ).bytes();
		// Part 25 follows parts 0 (two values) and 14 (one): codes 2 and 3 are part 0's, 4 is
		// part 14's, and 5 is the first object of part 25 itself.
		ResourceWriter.Part own = new ResourceWriter.Part( 0 );
		own.value().ref( 2 );
		own.value().ref( 4 );
		own.value().begin( -6 ).i32( 11 );
		// ref 5 names the object begun on the line before, so values 2 and 3 are the same
		// instance. ref 6 names a second own object, and the part has none.
		own.value().ref( 5 );
		own.value().ref( 6 );
		own.value().nul();
		parts[25] = own.bytes();
		Actor part = open().res( 25, false );
		assertEquals( new Integer( 5 ), part.nextValue( 0 ) );
		assertEquals( "fourteen", text( part.nextValue( 1 ) ) );
		assertSame( part.nextValue( 2 ), part.nextValue( 3 ) );
		// Past the part's own objects a reference is null.
		assertNull( part.nextValue( 4 ) );
		assertNull( part.nextValue( 5 ) );
		// Read in turn with nextValue(-1), from the start after each fetch.
		assertEquals( new Integer( 5 ), part.nextValue( -1 ) );
		assertEquals( "fourteen", text( part.nextValue( -1 ) ) );
		// A fresh res(25) restarts the -1 sequence at value 0.
		assertEquals( new Integer( 5 ), registry.res( 25, false ).nextValue( -1 ) );
	}

	@Test
	public void compositePartsLoadThePartsTheyNameOnce() {
		parts[0] = texts( new String[] { "a" } ).bytes();
		open();
		// Fetching part 29 alone loads parts 25, 26 and 0. Parts 29 and 26 hold the same instance
		// of part 25, and part 25 holds the registry's own part 0, so each part is loaded once and
		// shared.
		Actor p29 = registry.res( 29, false );
		Actor p25 = registry.parts[25];
		assertEquals( 6, p25.state );
		assertSame( p25, p29.parts[0] );
		assertSame( p25, registry.parts[26].parts[0] );
		assertSame( registry.parts[0], p25.parts[0] );
		assertEquals( "a", text( registry.parts[0].nextValue( 0 ) ) );
	}

	@Test
	public void languagePartsFollowTheLocaleIndex() {
		parts[16] = texts( new String[] { "default" } ).bytes();
		parts[54] = texts( new String[] { "second language" } ).bytes();
		parts[57] = texts( new String[] { "fourth language, first part" } ).bytes();
		open();
		assertEquals( "default", text( registry.res( 16, false ).nextValue( 0 ) ) );
		// Releasing 16 drops the cached part, so the next res reads it again under the new
		// offsetZ.
		registry.releaseChild( 16 );
		// With offsetZ 1, index 16 reads part 54. With offsetZ 3, index 15 reads part 57.
		registry.offsetZ = 1;
		assertEquals( "second language", text( registry.res( 16, false ).nextValue( 0 ) ) );
		registry.offsetZ = 3;
		assertEquals( "fourth language, first part", text( registry.res( 15, false ).nextValue( 0 ) ) );
	}

	@Test
	public void releasedPartsLoadAgainAndQueuedOnesLeaveTheQueue() {
		parts[0] = texts( new String[] { "a" } ).bytes();
		open();
		Actor first = registry.res( 0, false );
		// Release clears the old Actor's values and state and empties the registry slot. The next
		// res therefore builds a new Actor rather than reusing first.
		registry.releaseChild( 0 );
		assertNull( first.values );
		assertEquals( 0, first.state );
		assertNull( registry.parts[0] );
		Actor again = registry.res( 0, false );
		assertFalse( first == again );
		assertEquals( "a", text( again.nextValue( 0 ) ) );

		registry.releaseChild( 0 );
		Actor queued = registry.res( 0, true );
		// Releasing a queued part also takes it off Scene.instance.loadQueue and leaves its state
		// at 0.
		registry.releaseChild( 0 );
		assertFalse( Scene.instance.loadQueue.contains( queued ) );
		assertEquals( 0, queued.state );
	}
}
