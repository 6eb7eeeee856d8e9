/*
 * A byte string kept in chars and ended by a 0 byte or by the array's end. Its constructors copy
 * length bytes into an array one byte longer, so the text they build always ends in a 0. The
 * editing methods find the length with Scene.strlen and replace chars with a new array, except
 * remove, which shifts within the same one. load fills chars with a stream's bytes and adds no
 * terminator.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** A byte string that ends at its first 0 byte, or at the end of chars. */
public final class TextBuffer {
	public byte[] chars;

	public TextBuffer() {
		// The single 0 byte makes an empty text.
		chars = new byte[1];
	}

	public TextBuffer( TextBuffer t ) {
		this( t.chars, 0, Scene.strlen( t.chars ) );
	}

	public TextBuffer( byte[] bytes ) {
		this( bytes, 0, Scene.strlen( bytes ) );
	}

	public TextBuffer( TextBuffer t, int start, int length ) {
		this( t.chars, start, length );
	}

	// The decimal digits of a number.
	public TextBuffer( int number ) {
		this( Scene.text( String.valueOf( number ) ) );
	}

	private TextBuffer( byte[] bytes, int start, int length ) {
		// The extra byte stays 0 and ends the text.
		chars = new byte[length + 1];
		System.arraycopy( bytes, start, chars, 0, length );
	}

	public final void set( TextBuffer t ) {
		// Copies through a new array, so later edits of t do not reach this text.
		chars = new TextBuffer( t ).chars;
	}

	public final void insert( int at, byte b ) {
		int n = Scene.strlen( chars );
		// Room for the n characters, b and an ending 0; at must lie in 0..n, or arraycopy throws.
		// For example, "ab" with 'x' at 1 gives "axb".
		byte[] c = new byte[n + 2];
		System.arraycopy( chars, 0, c, 0, at );
		c[at] = b;
		System.arraycopy( chars, at, c, at + 1, n - at );
		chars = c;
	}

	public final void remove( int at ) {
		int n = Scene.strlen( chars );
		if( at < 0 || at >= n )
			return;
		// The array keeps its size; the freed last character becomes the new 0.
		System.arraycopy( chars, at + 1, chars, at, n - at - 1 );
		chars[n - 1] = 0;
	}

	public final void append( TextBuffer t ) {
		int n = Scene.strlen( chars );
		int m = Scene.strlen( t.chars );
		byte[] c = new byte[n + m + 1];
		System.arraycopy( chars, 0, c, 0, n );
		System.arraycopy( t.chars, 0, c, n, m );
		chars = c;
	}

	// At most length characters from start; a cut past the end stops there.
	public final TextBuffer substring( int start, int length ) {
		int n = Scene.strlen( chars );
		// For example, "abc" cut at 1 for 5 gives length 2, "bc".
		if( start + length > n )
			length = n - start;
		return new TextBuffer( this, start, length );
	}

	public final boolean matches( TextBuffer t ) {
		int n = Scene.strlen( chars );
		if( n != Scene.strlen( t.chars ) )
			return false;
		for( int i = 0; i < n; i++ )
			if( chars[i] != t.chars[i] )
				return false;
		return true;
	}

	// The whole stream, as the resource reader takes it.
	public final TextBuffer load( InputStream in ) {
		try {
			byte[] buf = new byte[4096];
			int n = 0;
			for( int r; ( r = in.read( buf, n, buf.length - n ) ) > 0; ) {
				n += r;
				// The buffer doubles as soon as it is full, so the next read never asks for 0
				// bytes, which would return 0 and end the loop early.
				if( n == buf.length ) {
					byte[] b = new byte[n * 2];
					System.arraycopy( buf, 0, b, 0, n );
					buf = b;
				}
			}
			in.close();
			chars = new byte[n];
			System.arraycopy( buf, 0, chars, 0, n );
		} catch( IOException e ) {
			// A failed read surfaces as an unchecked exception carrying the IOException's text.
			throw new RuntimeException( e.toString() );
		}
		return this;
	}
}
