package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the resource file that Actor(5) opens, in the format that Actor.load and readObject
 * read: a count of parts and their offsets, then each part (a flag byte, a header and its
 * values). Run at build time; the path of the file is the argument.
 */
public final class ResourceWriter {
	// Type codes of readObject.
	static final int TILESET = 1, TEXT_LAYER = 2, FILL_LAYER = 22, LIST = 25, FONT = 15, TEXT = 17, SHORTS = 20, PAIR = 13;
	static final int WHITE = 0xffffff, YELLOW = 0xffd040, GREY = 0x303848;
	static final int PARTS = 59;

	// The texts of each language: English (parts 15/16), then French, German, Spanish and
	// Italian (parts 51 to 58). Index = text id.
	static final String[][] TEXTS = {
		{ "Main menu", "Play", "Options", "Language", "Exit" },
		{ "Menu principal", "Jouer", "Options", "Langue", "Quitter" },
		{ "Hauptmen\u00fc", "Spielen", "Optionen", "Sprache", "Beenden" },
		{ "Men\u00fa principal", "Jugar", "Opciones", "Idioma", "Salir" },
		{ "Men\u00f9 principale", "Gioca", "Opzioni", "Lingua", "Esci" },
	};
	// Title (26), welcome text (21) and the labels of its two choices (28, 27).
	static final String[][] WELCOME = {
		{ "Bowling", "Welcome to the lanes!", "Play", "Exit" },
		{ "Bowling", "Bienvenue sur les pistes !", "Jouer", "Quitter" },
		{ "Bowling", "Willkommen auf der Bahn!", "Spielen", "Beenden" },
		{ "Bolos", "\u00a1Bienvenido a la bolera!", "Jugar", "Salir" },
		{ "Bowling", "Benvenuto in pista!", "Gioca", "Esci" },
	};

	// One part: its values are written into out, and objects counts every new object.
	static final class Part {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		int values;
		int objects;
		// Reference code of value 0 of the part's last composite child; 2 + extents before it.
		final int textBase;

		Part( int textBase ) {
			this.textBase = textBase;
		}

		Part value() {
			values++;
			return this;
		}

		void raw( int b ) {
			out.write( b );
		}

		void i32( int v ) {
			raw( v >>> 24 );
			raw( v >>> 16 );
			raw( v >>> 8 );
			raw( v );
		}

		// Compressed short: 7 bits a byte, low bit set where another byte follows.
		void sh( int v ) {
			if( v >= -64 && v <= 63 )
				raw( ( v << 1 ) & 0xff );
			else if( v >= -8192 && v <= 8191 ) {
				raw( ( ( v & 0x7f ) << 1 ) | 1 );
				raw( ( ( v >> 7 ) << 1 ) & 0xff );
			} else {
				raw( ( ( v & 0x7f ) << 1 ) | 1 );
				raw( ( ( ( v >> 7 ) & 0x7f ) << 1 ) | 1 );
				raw( ( ( v >> 14 ) << 1 ) & 0xff );
			}
		}

		Part begin( int type ) {
			sh( 0 );
			sh( type );
			objects++;
			return this;
		}

		void nul() {
			sh( 1 );
		}

		void ref( int code ) {
			sh( code );
		}

		void text( String s ) {
			begin( TEXT );
			sh( s.length() );
			for( int i = 0; i < s.length(); i++ )
				raw( s.charAt( i ) );
		}

		void box( int x, int y, int w, int h ) {
			sh( x );
			sh( y );
			sh( w );
			sh( h );
			raw( 1 );
		}

		// A text layer showing s, or text id `text` of the language part where s is null.
		void label( int x, int y, int w, int h, int color, int align, boolean multi, String s, int text ) {
			begin( TEXT_LAYER );
			box( x, y, w, h );
			i32( color );
			begin( FONT );
			raw( 0 );
			raw( 0 );
			raw( 8 );
			raw( align );
			raw( multi ? 1 : 0 );
			if( s != null )
				text( s );
			else
				ref( textBase + text );
		}

		void list( int x, int y, int w, int h, int n ) {
			begin( LIST );
			box( x, y, w, h );
			sh( n );
		}

		void item( int y, int tag, String s, int text ) {
			begin( TILESET );
			box( 8, y, 160, 14 );
			sh( 1 );
			label( 4, 0, 152, 14, WHITE, 0, false, s, text );
			raw( tag );
		}

		byte[] bytes() {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write( 0 );
			writeInt( b, 0 );
			writeInt( b, values );
			writeInt( b, objects );
			byte[] v = out.toByteArray();
			b.write( v, 0, v.length );
			return b.toByteArray();
		}
	}

	static void writeInt( ByteArrayOutputStream b, int v ) {
		b.write( v >>> 24 );
		b.write( v >>> 16 );
		b.write( v >>> 8 );
		b.write( v );
	}

	// Part 0: the softkeys and the hint; its other four values are unused.
	static Part softkeys() {
		Part p = new Part( 0 );
		p.value().begin( TILESET );
		p.box( 0, 160, 176, 16 );
		p.sh( 2 );
		p.label( 2, 0, 60, 16, YELLOW, 0, false, "OK", 0 );
		p.label( 114, 0, 60, 16, YELLOW, 2, false, "<", 0 );
		p.raw( 0 );
		p.value().label( 0, 146, 176, 14, GREY, 1, false, "...", 0 );
		for( int i = 0; i < 4; i++ )
			p.value().nul();
		return p;
	}

	// Language part: value k is text k; 21, 26, 27 and 28 are the welcome message's.
	static Part texts( int lang ) {
		Part p = new Part( 0 );
		for( int k = 0; k < 29; k++ ) {
			String s = k < TEXTS[lang].length ? TEXTS[lang][k] : "";
			if( k == 21 || k >= 26 )
				s = WELCOME[lang][k == 21 ? 1 : k == 26 ? 0 : k == 28 ? 2 : 3];
			p.value().text( s );
		}
		return p;
	}

	public static byte[] build() {
		byte[][] parts = new byte[PARTS][];
		Part empty = new Part( 0 );
		for( int i = 0; i < PARTS; i++ )
			parts[i] = empty.bytes();
		parts[0] = softkeys().bytes();
		// Part 13: the part of each screen id.
		Part screens = new Part( 0 );
		screens.value().begin( SHORTS );
		screens.sh( 50 );
		for( int s = 0; s < 50; s++ )
			screens.sh( s == 20 ? 30 : s == 21 ? 31 : s == 39 ? 39 : 0 );
		parts[13] = screens.bytes();
		// Part 14: the actions of a message's two choices, at its title's index.
		Part actions = new Part( 0 );
		for( int i = 0; i < 27; i++ )
			if( i == 26 ) {
				actions.value().begin( PAIR );
				actions.sh( 40 );
				actions.sh( 1 );
			} else
				actions.value().nul();
		parts[14] = actions.bytes();
		parts[15] = empty.bytes();
		parts[16] = texts( 0 ).bytes();
		for( int l = 1; l < 5; l++ ) {
			parts[49 + 2 * l] = empty.bytes();
			parts[50 + 2 * l] = texts( l ).bytes();
		}
		// Screen parts load after parts 25, 26 (no values yet) and 16, so text k is code 2 + k.
		Part message = new Part( 2 );
		message.value().begin( TILESET );
		message.box( 0, 0, 176, 160 );
		message.sh( 3 );
		message.label( 0, 6, 176, 16, YELLOW, 1, false, "", 0 );
		message.label( 8, 30, 160, 70, WHITE, 1, true, "", 0 );
		message.list( 0, 110, 176, 36, 2 );
		message.item( 0, 0, "", 0 );
		message.item( 18, 0, "", 0 );
		message.raw( 0 );
		message.raw( 0 );
		parts[30] = message.bytes();
		Part menu = new Part( 2 );
		menu.value().begin( TILESET );
		menu.box( 0, 0, 176, 160 );
		menu.sh( 2 );
		menu.label( 0, 6, 176, 16, YELLOW, 1, false, null, 0 );
		menu.list( 0, 30, 176, 100, 4 );
		int[] tags = { 85, 50, 39, 83 };
		for( int i = 0; i < 4; i++ )
			menu.item( i * 18, tags[i], null, 1 + i );
		menu.raw( 0 );
		menu.raw( 0 );
		parts[31] = menu.bytes();
		Part languages = new Part( 2 );
		languages.value().begin( TILESET );
		languages.box( 0, 0, 176, 160 );
		languages.sh( 2 );
		languages.label( 0, 6, 176, 16, YELLOW, 1, false, "Language", 0 );
		languages.list( 0, 30, 176, 100, 5 );
		String[] names = { "English", "Fran\u00e7ais", "Deutsch", "Espa\u00f1ol", "Italiano" };
		int[] codes = { 7, 3, 4, 5, 8 };
		for( int i = 0; i < 5; i++ )
			languages.item( i * 18, codes[i], names[i], 0 );
		languages.raw( 0 );
		languages.raw( 0 );
		parts[39] = languages.bytes();

		return file( parts );
	}

	// The count of parts, the offset of each, then the parts.
	static byte[] file( byte[][] parts ) {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		writeInt( file, parts.length );
		int at = 4 + 4 * parts.length;
		for( int i = 0; i < parts.length; i++ ) {
			writeInt( file, at );
			at += parts[i].length;
		}
		for( int i = 0; i < parts.length; i++ )
			file.write( parts[i], 0, parts[i].length );
		return file.toByteArray();
	}

	public static void main( String[] args ) throws IOException {
		FileOutputStream f = new FileOutputStream( args[0] );
		f.write( build() );
		f.close();
	}
}
