package unnamed;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's shared class; the type code of the constructor picks what one instance is: 0 the
 * running game (instance), 1 the board data, 2 the game kit, 3 and 49 the score units, 11 the
 * saves, 12 the settings, 13 the screen size, 17 the unlocks, 19 the results kit, 20 a font, 21
 * and 33 and 50 resource records, 22 a reader over bytes, 34 a record store, 36 a pin, 45 the
 * player's profile, 46 the sprites, 51 a table, 52 the ball.
 */
public final class Scene {
	public static Scene instance;
	public static Main midlet;
	public static Scene screenInfo;
	private static Scene profileData;
	private static final Random random = new Random();

	public byte type;

	// instance (0)
	public GameScreen screen;
	public final Vector loadQueue = new Vector();
	public final Vector shown = new Vector();
	public int startMode;

	// screen size (13)
	public short[] bounds;

	// reader over bytes (22) and record store (34)
	public byte[] data;
	public int offset;
	public boolean enabled;
	public Scene dataReader;
	public int[] dataOffsets;
	private String storeName;

	// font (20)
	public Font font;

	// kits, settings, saves and units
	public Board board;
	public Transform transform;
	public Scene result;
	public Scene profile;
	public TextBuffer playerName;
	public int stage;
	public int round;
	public int difficulty;
	public int kind;
	public int counter;
	public boolean registered;
	public boolean pending;
	public int soundOn;
	public int vibrate;
	public int speed;
	public int savedStage;
	public int savedRound;
	public int header;
	public int unitCount;
	public boolean hardMode;
	public int[] teams;
	public int[] kits;
	public int[] sides;
	public int[] controls;
	public int[] handicaps;
	public int[] savedTeams;
	public boolean[][] missing;
	public boolean[] unlocked;
	public int[] table;
	public short[] shortData;
	public short[] shortValues;
	public short shownValue;

	// the track (40)
	public int[][] frames;

	// the game kit's throw (2): the ball, the pins, the aim, the time and the pins knocked
	public Actor body;
	public Actor[] pins;
	public int heading;
	public boolean rolling;
	public boolean gutter;
	public int time;
	public int settle;
	public short knocked;
	public short mask;
	public int index;
	public int controller;

	// pins (36) and the ball (52)
	public Layer icon;
	public Vec3 location;
	public Vec3 top;
	public Vec3 boundsMin;
	public Vec3 boundsMax;

	public Scene( int type ) {
		this.type = (byte) type;
		switch( type ) {
		case 0:
			instance = this;
			return;
		case 2:
			teams = new int[2];
			kits = new int[2];
			sides = new int[2];
			transform = new Transform();
			// The ball: a sphere of its radius, touching a pin at its radius and a pin's.
			body = new Actor( BALL, PIN, 10, new Vec3() );
			body.origin = new Vec3();
			body.origin.z = LANE / 2;
			body.velocity = new Vec3();
			body.pivot = new Vec3();
			pins = new Actor[10];
			// A game alone, not started, until a saved one is read or a new one committed.
			board = new Board( 3 );
			return;
		case 3:
			controller = 1;
			board = new Board( 4 );
			return;
		case 13:
			bounds = new short[4];
			return;
		case 11:
			missing = new boolean[1][3];
			data = new byte[3];
			return;
		case 12:
			kits = new int[2];
			controls = new int[2];
			handicaps = new int[2];
			savedTeams = new int[2];
			teams = new int[2];
			sides = new int[2];
			profile = defaultProfile();
			playerName = new TextBuffer();
			speed = 5;
			teams[1] = 1;
			return;
		case 17:
			unlocked = new boolean[10];
			return;
		case 36:
		case 52:
			location = new Vec3();
			top = new Vec3();
			boundsMin = new Vec3();
			boundsMax = new Vec3();
			return;
		case 40:
			frames = new int[64][];
			stage = -1;
			round = -1;
			return;
		case 19:
			result = new Scene( 45 );
			return;
		default:
			return;
		}
	}

	// A unit (49) of the given controller, filled in by the Board that makes it.
	public Scene( int controller, int type ) {
		this( 0, controller, 0, 0, 0, 0, type );
	}

	// A reader over the bytes of data.
	public Scene( TextBuffer bytes, int type ) {
		this.type = (byte) type;
		data = bytes.chars;
	}

	// Record store `name`: mode 0 reads record 1, mode 1 starts an empty record to write.
	public Scene( TextBuffer name, byte mode, int type ) {
		this.type = (byte) type;
		storeName = toJavaString( name );
		pending = mode == 1;
		try {
			if( mode == 0 ) {
				RecordStore rs = RecordStore.openRecordStore( storeName, false );
				data = rs.getRecord( 1 );
				rs.closeRecordStore();
			} else
				data = new byte[64];
			enabled = data != null;
		} catch( RecordStoreException e ) {
			enabled = false;
		}
		if( data == null )
			data = new byte[0];
	}

	// A unit played by the phone (3): its number, the type of its score sheet, its strength.
	public Scene( int index, int sheet, int strength, int level, int type ) {
		this( index, 1, sheet, strength, 0, level, type );
	}

	// A unit (49): its number, who controls it (0 the player, 1 the phone), the type of its score
	// sheet, its strength and handicap, and the level of the game.
	public Scene( int index, int controller, int sheet, int strength, int handicap, int level, int type ) {
		this.type = (byte) type;
		this.index = index;
		this.controller = controller;
		this.kind = strength;
		this.difficulty = handicap;
		board = new Board( sheet );
		board.level = level;
	}

	// ── Reader and record ─────────────────────────────────────────────

	// The resource file: a count of parts, the offset of each, then the parts.
	public final void openData() {
		if( dataOffsets != null )
			return;
		seek( 0 );
		dataOffsets = new int[readInt()];
		for( int i = 0; i < dataOffsets.length; i++ )
			dataOffsets[i] = readInt();
		dataReader = this;
	}

	// A part of the resource file, not loaded yet.
	public final Actor getActor( int i ) {
		Actor a = new Actor( 1 );
		a.scene = this;
		a.flags = (short) i;
		return a;
	}

	public final void seek( int at ) {
		offset = at;
	}

	public final byte readByte() {
		return data[offset++];
	}

	public final short readShort() {
		offset += 2;
		return (short) ( ( data[offset - 2] << 8 ) | ( data[offset - 1] & 0xff ) );
	}

	public final int readInt() {
		int hi = readShort();
		return ( hi << 16 ) | ( readShort() & 0xffff );
	}

	public final void readFully( byte[] b, int at, int n ) {
		System.arraycopy( data, offset, b, at, n );
		offset += n;
	}

	public final void writeByte( byte b ) {
		if( offset == data.length ) {
			byte[] d = new byte[data.length * 2];
			System.arraycopy( data, 0, d, 0, offset );
			data = d;
		}
		data[offset++] = b;
	}

	public final void writeShort( short s ) {
		writeByte( (byte) ( s >> 8 ) );
		writeByte( (byte) s );
	}

	public final void writeInt( int i ) {
		writeShort( (short) ( i >> 16 ) );
		writeShort( (short) i );
	}

	// A store opened to write keeps what was written as its record 1.
	public final void close() {
		if( !pending )
			return;
		pending = false;
		try {
			RecordStore rs = RecordStore.openRecordStore( storeName, true );
			if( rs.getNumRecords() == 0 )
				rs.addRecord( data, 0, offset );
			else
				rs.setRecord( 1, data, 0, offset );
			rs.closeRecordStore();
		} catch( RecordStoreException e ) {
			throw new RuntimeException( e.toString() );
		}
	}

	// ── Saves (11) ────────────────────────────────────────────────────

	// The three stores with their default contents.
	public final void resetAll() {
		for( int j = 0; j < 3; j++ )
			write( j, true );
	}

	// A store whose header is wrong can't be trusted: store 0 is written anew.
	public final void repair() {
		write( 0, true );
	}

	// Store 0: the header, then the game kit and the results kit; store 1: the preferences and
	// the name; store 2: the ten unlock flags from byte 80.
	private void write( int j, boolean defaults ) {
		Scene w = new Scene( recordName( j, data[j] ), (byte) 1, 34 );
		GameScreen root = instance.screen;
		switch( j ) {
		case 0:
			w.writeShort( (short) 78 );
			w.writeInt( 1048565 );
			( defaults ? new Scene( 2 ) : root.gameKit ).writeTeams( w );
			( defaults ? new Scene( 19 ) : root.resultKit ).writeTeams( w );
			break;
		case 1:
			( defaults ? new Scene( 12 ) : root.settings ).writePrefs( w );
			break;
		default:
			for( int i = 0; i < 90; i++ )
				w.writeByte( (byte) ( i >= 80 && !defaults && root.recordKit.unlocked[i - 80] ? 1 : 0 ) );
			break;
		}
		w.close();
		missing[0][j] = false;
	}

	// Writes all three stores.
	public final void flush() {
		for( int j = 0; j < 3; j++ )
			write( j, false );
		pending = false;
	}

	// The game kit's store now; all three with all.
	public final void save( boolean all ) {
		if( all )
			flush();
		else
			write( 0, false );
	}

	// ── Settings (12), kits (2, 19), profile (45), unlocks (17) ───────

	// The preferences in the order that start-up reads them.
	private void writePrefs( Scene w ) {
		w.writeShort( (short) counter );
		w.writeByte( (byte) ( registered ? 1 : 0 ) );
		w.writeByte( (byte) ( pending ? 1 : 0 ) );
		int[] bytes = { startMode, kind, soundOn, offset, vibrate, speed };
		for( int i = 0; i < bytes.length; i++ )
			w.writeByte( (byte) bytes[i] );
		for( int i = 0; i < 2; i++ ) {
			w.writeByte( (byte) kits[i] );
			w.writeByte( (byte) controls[i] );
			w.writeByte( (byte) handicaps[i] );
		}
		w.writeByte( (byte) savedStage );
		w.writeByte( (byte) savedRound );
		for( int i = 0; i < 2; i++ ) {
			w.writeByte( (byte) savedTeams[i] );
			w.writeByte( (byte) teams[i] );
			w.writeByte( (byte) sides[i] );
		}
		w.writeByte( (byte) stage );
		w.writeByte( (byte) round );
		profile.writeTeams( w );
		w.writeByte( (byte) difficulty );
		w.writeByte( (byte) ( enabled ? 1 : 0 ) );
		int n = strlen( playerName.chars );
		w.writeInt( n );
		w.writeShort( (short) n );
		for( int i = 0; i < n; i++ )
			w.writeByte( playerName.chars[i] );
	}

	// What read(Scene) reads back.
	private void writeTeams( Scene w ) {
		switch( type ) {
		case 2:
			w.writeByte( (byte) ( board.pending ? 1 : 0 ) );
			if( board.pending ) {
				w.writeByte( board.type );
				board.save( w );
			}
			return;
		case 19:
			w.writeByte( (byte) ( result.enabled ? 1 : 0 ) );
			w.writeByte( (byte) ( result.registered ? 1 : 0 ) );
			return;
		default:
			w.writeShort( (short) counter );
			w.writeByte( (byte) ( enabled ? 1 : 0 ) );
			return;
		}
	}

	// Game kit: a saved match, if any. Results kit: its two flags. Profile: games played and
	// whether it is in use.
	public final void read( Scene r ) {
		switch( type ) {
		case 2:
			// The match's level, kind and count, which Board.save writes first, make it; load
			// reads its units.
			if( r.readByte() == 1 ) {
				byte matchType = r.readByte();
				board = new Board( r.readByte(), r.readByte(), r.readByte(), null, null, null, matchType );
				board.load( r );
			}
			return;
		case 19:
			result.enabled = r.readByte() == 1;
			result.registered = r.readByte() == 1;
			return;
		default:
			counter = r.readShort();
			enabled = r.readByte() == 1;
			return;
		}
	}

	public static Scene defaultProfile() {
		if( profileData == null )
			profileData = new Scene( 45 );
		return profileData;
	}

	// A new player: the profile's count of games starts again.
	public final void resetProfile( int i ) {
		profile.counter = 0;
		profile.enabled = true;
	}

	// Team 0 is always open; counter is the number of teams the player may pick.
	public final void apply() {
		unlocked[0] = true;
		counter = 0;
		for( int i = 0; i < unlocked.length; i++ )
			if( unlocked[i] )
				counter++;
	}

	// ── Resource records (9, 10, 11, 15) ──────────────────────────────

	// Font (20): face, style and size; a table (33): its ints.
	public final void read( Actor in ) {
		switch( type ) {
		case 20:
			font = Font.getFont( in.readByte(), in.readByte(), in.readByte() );
			return;
		default:
			table = in.readIntArray( in.readShort() );
			teams = table;
			return;
		}
	}

	public final int measure( TextBuffer t, int start, int length, boolean trim ) {
		return font.substringWidth( toJavaString( t ), start, length );
	}

	public final int lineHeight() {
		return font.getHeight();
	}

	// ── Static helpers ────────────────────────────────────────────────

	public static InputStream getResource( String name ) {
		return Scene.class.getResourceAsStream( "/" + name );
	}

	public static Vec3 defaultPosition() {
		return new Vec3();
	}

	// Copies s into b at i and returns the offset after it.
	public static int writeText( String s, byte[] b, int i ) {
		byte[] t = text( s ).chars;
		System.arraycopy( t, 0, b, i, s.length() );
		return i + s.length();
	}

	// Reads n bytes of the actor's stream into b at i and returns the offset after them.
	public static int readInto( Actor in, int n, byte[] b, int i ) {
		in.reader.readFully( b, i, n );
		return i + n;
	}

	public static boolean hasFlag( short mask, int bit ) {
		return ( mask & ( 1 << bit ) ) != 0;
	}

	public static boolean isBitSet( short mask, int bit ) {
		return hasFlag( mask, bit );
	}

	public static int strlen( byte[] b ) {
		int i = 0;
		while( i < b.length && b[i] != 0 )
			i++;
		return i;
	}

	public static TextBuffer text( String s ) {
		byte[] b = new byte[s.length() + 1];
		for( int i = 0; i < s.length(); i++ )
			b[i] = (byte) s.charAt( i );
		TextBuffer t = new TextBuffer();
		t.chars = b;
		return t;
	}

	public static String toJavaString( TextBuffer t ) {
		int n = strlen( t.chars );
		char[] c = new char[n];
		for( int i = 0; i < n; i++ )
			c[i] = (char) ( t.chars[i] & 0xff );
		return new String( c );
	}

	public static short[] makePair( short a, short b ) {
		return new short[] { a, b };
	}

	public static void copyPair( short[] from, short[] to ) {
		to[0] = from[0];
		to[1] = from[1];
	}

	// A box: x, y, width and height.
	public static void storePair( short[] from, short[] to ) {
		System.arraycopy( from, 0, to, 0, 4 );
	}

	public static short[][] newPairs( int n ) {
		return new short[n][4];
	}

	public static short[] normalizePair( short[] p ) {
		return makePair( p[0], p[1] );
	}

	// Shift of a line of width w in a box of width box: 0 left, 1 centre, 2 right.
	public static short alignOffset( byte align, short box, short w ) {
		return (short) ( align == 1 ? ( box - w ) / 2 : align == 2 ? box - w : 0 );
	}

	public static int randomBetween( short from, short to ) {
		return from + ( random.nextInt() & 0x7fffffff ) % ( to - from + 1 );
	}

	public static TextBuffer recordName( int j, byte slot ) {
		return text( "save" + j + "." + slot );
	}

	// The codes that selectLanguage takes: 7 English (the default parts), 3 French, 4 German, 5
	// Spanish, 8 Italian; 0 for anything else.
	public static byte languageCode( String s ) {
		String[] names = { "fr", "french", "de", "german", "es", "spanish", "en", "english", "it", "italian" };
		s = s.toLowerCase();
		for( int i = 0; i < names.length; i++ )
			if( names[i].equals( s ) )
				return (byte) ( i < 6 ? 3 + i / 2 : 7 + ( i - 6 ) / 2 );
		return 0;
	}

	// 1 leaves the program once the saves are flushed; 7 closes the current dialog.
	public static void command( int c ) {
		GameScreen root = instance.screen;
		if( c == 1 )
			root.postEvent( root, -111, 0 );
		else if( c == 7 && root.currentDialog != null )
			root.currentDialog.close();
	}

	// Shows t over the current dialog, which it returns to when closed.
	public static void showTask( byte how, Task t, int at ) {
		t.present( instance.screen );
	}

	// The component losing the focus gets -128 with 0, the one taking it -128 with 1.
	public static void changeFocus( Component from, Component to, int depth ) {
		if( from == to )
			return;
		from.postEvent( from, -128, 0 );
		to.postEvent( to, -128, 1 );
	}

	// A key still held is forgotten, so its release reaches nothing.
	public static void clearInput() {
		instance.screen.pendingTarget = 0;
	}

	public static boolean isLowMemory() {
		return Runtime.getRuntime().freeMemory() < 16384;
	}

	// ── Play: units, pieces, the track and the game kit's throw ───────

	// Sizes on the lane, in 16.16 metres: its width, the ball's and a pin's radius, a pin's
	// height, the head pin's depth and the depth where the ball leaves the deck.
	public static final int LANE = 69075, BALL = 7143, PIN = 3932, PIN_HEIGHT = 24904, HEAD_PIN = -1198522, DECK_END = -1284506;
	// Milliseconds between two frames of the track.
	public static final int FRAME = 50;

	static int mul( int a, int b ) {
		return (int) ( ( (long) a * (long) b ) >> 16 );
	}

	// A turn about the vertical by a small angle (16.16 radians), as a quaternion in 4.28:
	// w = 1 - angle^2 / 8, x = angle / 2.
	public static Actor turn( int angle ) {
		Actor q = new Actor( 0 );
		q.reset();
		q.extent = angle << 11;
		q.scale = 0x10000000 - ( mul( angle, angle ) << 9 );
		return q;
	}

	// A split: the head pin is down and the pins left stand apart (knocked pins are set bits).
	public static boolean isSplit( short value ) {
		if( !hasFlag( value, 0 ) )
			return false;
		int groups = 0;
		int seen = value & 1023;
		for( int i = 0; i < 10; i++ )
			if( !hasFlag( (short) seen, i ) ) {
				groups++;
				seen = standing( seen, i );
			}
		return groups > 1;
	}

	// Marks pin i and the standing pins next to it, and theirs, as seen.
	private static int standing( int seen, int i ) {
		seen |= 1 << i;
		for( int j = 0; j < 10; j++ )
			if( ( seen & ( 1 << j ) ) == 0 && Math.abs( rack( j ).z - rack( i ).z ) <= 19975 && Math.abs( rack( j ).y - rack( i ).y ) <= 17269 )
				seen = standing( seen, j );
		return seen;
	}

	// The rest place of pin i, from the board data.
	public static Vec3 rack( int i ) {
		int[] places = instance.screen.boardData.table;
		Vec3 v = new Vec3();
		v.y = places[2 * i];
		v.z = places[2 * i + 1];
		return v;
	}

	// pattern with its '%' replaced by value, into to.
	public static TextBuffer format( TextBuffer to, TextBuffer pattern, TextBuffer value ) {
		int at = 0;
		int n = strlen( pattern.chars );
		while( at < n && pattern.chars[at] != '%' )
			at++;
		to.set( pattern.substring( 0, at ) );
		if( at < n ) {
			to.append( value );
			to.append( pattern.substring( at + 1, n - at - 1 ) );
		}
		return to;
	}

	// The side a heading turns to: -1 left, 1 right, 0 straight on.
	public static int direction( int heading ) {
		return heading < 0 ? -1 : heading > 0 ? 1 : 0;
	}

	// The game has no server to reach on this phone, so its online branches are never taken.
	public static boolean isConnected() {
		return false;
	}

	// The unit in play.
	public static Scene activeTeam() {
		Board match = instance.screen.gameKit.board;
		return match.units[match.current];
	}

	// The unit in play when a person plays it, else the first.
	public final Scene playerTeam() {
		Scene unit = activeTeam();
		return unit.controller == 0 ? unit : board.units[0];
	}

	// The palette of the unit in play's team.
	public final int paletteIndex() {
		return kits[board.current] % 9;
	}

	// The player's name for the first unit, else P and its number.
	public final TextBuffer displayName() {
		TextBuffer name = instance.screen.settings.playerName;
		return index == 0 && strlen( name.chars ) > 0 ? name : text( "P" + ( index + 1 ) );
	}

	// The games that a tournament's unit plays.
	public final void setCount( int n ) {
		counter = n;
	}

	// A unit: 1 for one the phone plays (3), else 0; its number, controller, strength,
	// handicap, games, pins and starting pins; then its sheet's type and the sheet.
	public final void writeTo( Scene w ) {
		w.writeByte( (byte) ( type == 3 ? 1 : 0 ) );
		int[] fields = { index, controller, kind, difficulty, counter };
		for( int i = 0; i < fields.length; i++ )
			w.writeByte( (byte) fields[i] );
		w.writeShort( shownValue );
		w.writeShort( mask );
		w.writeByte( board.type );
		board.save( w );
	}

	// What writeTo wrote after its first byte; the sheet takes the match's level.
	public final void readFrom( Scene r, int level ) {
		index = r.readByte();
		controller = r.readByte();
		kind = r.readByte();
		difficulty = r.readByte();
		counter = r.readByte();
		shownValue = r.readShort();
		mask = r.readShort();
		board = new Board( r.readByte() );
		board.level = level;
		board.load( r );
	}

	// A unit the phone plays stays the phone's.
	public final void fixup() {
		controller = 1;
	}

	public final void release() {
		board = null;
	}

	// A piece of the board: its icon is placed where the board shows its place (the middle of a
	// pin between its foot and its head).
	public final void refresh() {
		GameScreen lane = instance.screen.getNested();
		Vec3 mid = new Vec3( location );
		mid.y = ( location.y + top.y ) / 2;
		mid.z = ( location.z + top.z ) / 2;
		short[] at = lane.toScreen( mid );
		icon.moveTo( (short) ( at[0] - icon.width / 2 ), (short) ( at[1] - icon.height / 2 ) );
	}

	// The board data (1) holds the rest places of the pins, pin 1 first: rows 0.2635 m apart,
	// pins 0.3048 m apart. The ball (52) takes its icon and stands at the foul line.
	public final void prepare() {
		if( type == 1 ) {
			table = new int[20];
			for( int i = 0; i < 10; i++ ) {
				int row = i == 0 ? 0 : i < 3 ? 1 : i < 6 ? 2 : 3;
				table[2 * i] = HEAD_PIN - row * 17269;
				table[2 * i + 1] = LANE / 2 + ( 2 * ( i - row * ( row + 1 ) / 2 ) - row ) * 9988;
			}
		} else {
			icon = (Layer) instance.screen.registry.res( 50, true ).nextValue( 140 );
			location = new Vec3();
			location.z = LANE / 2;
			setTo( location );
		}
	}

	public final void dispose() {
		icon = null;
	}

	public final void setFrom( Vec3 v ) {
		location = new Vec3( v );
	}

	// The piece's other end; its box spans both ends and its radius.
	public final void setTo( Vec3 v ) {
		top = new Vec3( v );
		boundsMin.x = Math.min( location.x, top.x ) - PIN;
		boundsMin.y = Math.min( location.y, top.y ) - PIN;
		boundsMin.z = Math.min( location.z, top.z ) - PIN;
		boundsMax.x = Math.max( location.x, top.x ) + PIN;
		boundsMax.y = Math.max( location.y, top.y ) + PIN;
		boundsMax.z = Math.max( location.z, top.z ) + PIN;
		if( icon != null )
			refresh();
	}

	// ── The track (40): each frame holds both ends of the ball (channel 0) and the pins ─

	public final void record( Vec3[] ends ) {
		if( stage + 1 == frames.length ) {
			int[][] f = new int[frames.length * 2][];
			System.arraycopy( frames, 0, f, 0, frames.length );
			frames = f;
		}
		int[] f = frames[++stage] = new int[ends.length * 3];
		for( int i = 0; i < ends.length; i++ ) {
			f[3 * i] = ends[i].x;
			f[3 * i + 1] = ends[i].y;
			f[3 * i + 2] = ends[i].z;
		}
	}

	public final void interpolate( byte channel, int frame, Vec3 from, Vec3 to ) {
		int[] f = frames[frame];
		from.x = f[6 * channel];
		from.y = f[6 * channel + 1];
		from.z = f[6 * channel + 2];
		to.x = f[6 * channel + 3];
		to.y = f[6 * channel + 4];
		to.z = f[6 * channel + 5];
	}

	// The frame shown at ms into the throw.
	public final int frameAt( int ms ) {
		return Math.min( ms / FRAME, stage );
	}

	// ── The game kit's throw ──────────────────────────────────────────

	public final Vec3 ball() {
		return body.position;
	}

	// Where the ball starts: on the foul line at the aimed side.
	public final Vec3 spot() {
		return body.origin;
	}

	// Where the ball goes: the head pin's depth along its heading.
	public final Vec3 target() {
		Vec3 t = new Vec3( body.origin );
		t.y = HEAD_PIN;
		t.z += mul( heading, -HEAD_PIN );
		return t;
	}

	public final int angle() {
		return heading;
	}

	public final int heading() {
		return heading;
	}

	// A new ball: at the spot, the pins of `down` lying out of play. The ball's child list
	// gathers the pins that fall.
	public final void ready( short down ) {
		body.position = new Vec3( body.origin );
		body.velocity = new Vec3();
		body.offset = 0;
		body.childCount = 0;
		for( int i = 0; i < 10; i++ ) {
			Actor p = pins[i] = new Actor( 2 );
			p.origin = rack( i );
			p.position = new Vec3( p.origin );
			p.pivot = new Vec3( p.origin );
			p.pivot.x = PIN_HEIGHT;
			p.radiusSq = mul( PIN, PIN );
			if( hasFlag( down, i ) )
				p.position.x = p.pivot.x = -PIN_HEIGHT;
		}
		rolling = false;
		gutter = false;
		knocked = 0;
		time = 0;
		settle = 0;
		transform.track = new Scene( 40 );
		record();
	}

	// Moves the aim: the spot sideways by dz, up to the gutters' middle, the heading by dh.
	public final void aim( int dz, int dh ) {
		body.origin.z = Math.max( -7405, Math.min( LANE + 7405, body.origin.z + dz ) );
		heading = Math.max( -6554, Math.min( 6554, heading + dh ) );
		body.position = new Vec3( body.origin );
		// The track starts anew from the ball's new place.
		transform.track = new Scene( 40 );
		record();
	}

	// The ball leaves at the speed of the settings, along the heading: its direction (pivot) is
	// the lane's axis turned by heading about the vertical.
	public final void launch() {
		turn( heading ).projectTo( body.pivot, 16 );
		body.pivot.y = -body.pivot.y;
		speed = ( 4 + instance.screen.settings.speed ) << 16;
		body.velocity.y = mul( body.pivot.y, speed );
		body.velocity.z = mul( body.pivot.z, speed );
		rolling = true;
	}

	// One step of the throw, then its frame on the track and the board. Returns true once the
	// ball has left the deck and no pin has moved for 800 ms.
	public final boolean tick( int elapsed ) {
		if( !rolling ) {
			if( transform.playing && ( transform.time += elapsed ) >= transform.track.stage * FRAME )
				transform.playing = false;
			return false;
		}
		// Steps of at most 10 ms, so that the ball meets each pin on its way.
		for( int done = 0; done < elapsed; done += 10 )
			move( Math.min( 10, elapsed - done ) );
		boolean moving = false;
		for( int i = 0; i < body.childCount; i++ )
			moving |= body.children[i].dirty;
		settle = body.position.y <= DECK_END && !moving ? settle + elapsed : 0;
		record();
		body.clearDirty();
		return settle >= 800;
	}

	private void move( int ms ) {
		time += ms;
		Actor b = body;
		if( b.position.y > DECK_END && gutter )
			b.position.y -= speed * ms / 1000;
		else if( b.position.y > DECK_END ) {
			// The ball is offset metres from its spot along its direction.
			b.offset += speed * ms / 1000;
			b.applyOffset( b.origin, b.pivot );
			// Off the lane's edge the ball runs on straight in the gutter and reaches no pin.
			if( b.position.z < -BALL / 2 || b.position.z > LANE + BALL / 2 ) {
				gutter = true;
				b.position.z = b.position.z < 0 ? -7405 : LANE + 7405;
			}
		}
		Scene[] boxes = instance.screen.getNested().tiles;
		for( int i = 0; i < 10; i++ ) {
			Actor p = pins[i];
			if( !gutter && !hasFlag( knocked, i ) && b.isVisible( boxes[i] ) )
				knock( i, b.position, b.velocity );
			if( hasFlag( knocked, i ) && p.pivot.x > PIN ) {
				// A falling pin: its head drops along its push, its foot slides back, and what
				// its head touches falls too.
				p.pivot.x -= PIN_HEIGHT * ms / 400;
				p.pivot.y += p.velocity.y * ms / 400;
				p.pivot.z += p.velocity.z * ms / 400;
				p.offset += 16384 * ms / 400;
				p.applyOffset( p.origin, p.velocity );
				Actor head = new Actor( 2 );
				head.position = p.pivot;
				head.radiusSq = p.radiusSq;
				for( int j = 0; j < 10; j++ )
					if( !hasFlag( knocked, j ) && head.isVisible( boxes[j] ) )
						knock( j, p.pivot, p.velocity );
			}
		}
	}

	// Pin i falls away from what hit it, which is slowed; the ball's list takes it.
	private void knock( int i, Vec3 from, Vec3 push ) {
		Actor p = pins[i];
		p.velocity.y = p.position.y - from.y;
		p.velocity.z = p.position.z - from.z + push.z / 8;
		int len = Math.max( Math.abs( p.velocity.y ), Math.abs( p.velocity.z ) );
		p.velocity.y = (int) ( (long) p.velocity.y * PIN_HEIGHT / Math.max( len, 1 ) );
		p.velocity.z = (int) ( (long) p.velocity.z * PIN_HEIGHT / Math.max( len, 1 ) );
		push.y = push.y * 7 / 8;
		if( push == body.velocity )
			speed = speed * 7 / 8;
		knocked |= 1 << i;
		body.addChild( p );
	}

	// Both ends of the ball and of each pin, on the track and on the board.
	private void record() {
		Vec3[] ends = new Vec3[22];
		ends[0] = ends[1] = body.position;
		for( int i = 0; i < 10; i++ ) {
			ends[2 + 2 * i] = pins[i].position;
			ends[3 + 2 * i] = pins[i].pivot;
		}
		Scene track = transform.track;
		track.record( ends );
		GameScreen lane = instance.screen.getNested();
		if( lane.boardKit != null )
			lane.showFrame( track.stage );
	}

	// The game kit's setup becomes the saved one, to be written at the next flush, and a new
	// game is set up on it.
	public final void commit() {
		GameScreen root = instance.screen;
		Scene prefs = root.settings;
		prefs.savedStage = stage;
		prefs.savedRound = round;
		for( int i = 0; i < 2; i++ ) {
			prefs.savedTeams[i] = teams[i];
			prefs.teams[i] = kits[i];
			prefs.sides[i] = sides[i];
		}
		prefs.stage = difficulty;
		root.saves.pending = true;
		// The kind of the settings: 0 a game alone, 2 a match of two players, 1 the cup, whose
		// racks are spare challenges.
		int kind = prefs.kind;
		board = kind == 2 ? new Board( 3, 1, 2, null, null, null, 3 ) : kind == 1 ? new Board( 0, 1, null, null, null, 10 ) : new Board( 3 );
	}
}
