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

	// The texts, by id: English (parts 15/16), then French, German, Spanish and Italian (parts 51
	// to 58). Ids 11 to 26 are the messages' titles and texts that runAction names.
	static final String[] TEXTS = {
		"11|Clear records?|Effacer les records ?|Rekorde l\u00f6schen?|\u00bfBorrar r\u00e9cords?|Cancellare i record?",
		"12|All best scores will be lost.|Tous les records seront perdus.|Alle Rekorde gehen verloren.|Se perder\u00e1n todos los r\u00e9cords.|Tutti i record andranno persi.",
		"13|Online|En ligne|Online|En l\u00ednea|Online",
		"14|Send your scores?|Envoyer vos scores ?|Punkte senden?|\u00bfEnviar tus puntos?|Inviare i punteggi?",
		"15|About|\u00c0 propos|\u00dcber|Acerca de|Info",
		"16|Knock down all ten pins!|Renversez les dix quilles !|Wirf alle zehn Kegel um!|\u00a1Derriba los diez bolos!|Abbatti tutti e dieci i birilli!",
		"17|Exit|Quitter|Beenden|Salir|Esci",
		"18|Leave the game?|Quitter le jeu ?|Spiel verlassen?|\u00bfSalir del juego?|Uscire dal gioco?",
		"21|Welcome to the lanes!|Bienvenue sur les pistes !|Willkommen auf der Bahn!|\u00a1Bienvenido a la bolera!|Benvenuto in pista!",
		"22|Quit game?|Abandonner ?|Spiel abbrechen?|\u00bfAbandonar?|Abbandonare?",
		"23|The game will be lost.|La partie sera perdue.|Das Spiel geht verloren.|Se perder\u00e1 la partida.|La partita andr\u00e0 persa.",
		"24|Aim with left and right.|Visez avec gauche et droite.|Zielen mit links und rechts.|Apunta con izquierda y derecha.|Mira con sinistra e destra.",
		"26|Bowling|Bowling|Bowling|Bolos|Bowling",
		"30|Main menu|Menu principal|Hauptmen\u00fc|Men\u00fa principal|Men\u00f9 principale",
		"31|Play|Jouer|Spielen|Jugar|Gioca",
		"32|New game|Nouvelle partie|Neues Spiel|Nueva partida|Nuova partita",
		"33|Options|Options|Optionen|Opciones|Opzioni",
		"34|Help|Aide|Hilfe|Ayuda|Aiuto",
		"35|Language|Langue|Sprache|Idioma|Lingua",
		"36|About|\u00c0 propos|\u00dcber|Acerca de|Info",
		"37|Exit|Quitter|Beenden|Salir|Esci",
		"38|Back|Retour|Zur\u00fcck|Volver|Indietro",
		"39|Single|Solo|Einzel|Individual|Singolo",
		"40|Match|Match|Duell|Duelo|Sfida",
		"41|Cup|Coupe|Pokal|Copa|Coppa",
		"42|Tournament|Tournoi|Turnier|Torneo|Torneo",
		"43|Start|Commencer|Starten|Empezar|Inizia",
		"44|Continue|Continuer|Weiter|Continuar|Continua",
		"45|Online|En ligne|Online|En l\u00ednea|Online",
		"46|Next game|Partie suivante|N\u00e4chstes Spiel|Siguiente partida|Prossima partita",
		"47|Playoff|Barrage|Stechen|Desempate|Spareggio",
		"48|Final|Finale|Finale|Final|Finale",
		"49|Quit|Abandonner|Aufgeben|Abandonar|Abbandona",
		"50|Sound|Son|Ton|Sonido|Suono",
		"51|Controls|Commandes|Steuerung|Controles|Comandi",
		"52|Difficulty|Difficult\u00e9|Schwierigkeit|Dificultad|Difficolt\u00e0",
		"53|Name|Nom|Name|Nombre|Nome",
		"54|Records|Records|Rekorde|R\u00e9cords|Record",
		"55|Player|Joueur|Spieler|Jugador|Giocatore",
		"56|Team|\u00c9quipe|Team|Equipo|Squadra",
		"57|League|Ligue|Liga|Liga|Lega",
		"58|Clear|Effacer|L\u00f6schen|Borrar|Cancella",
		"59|Rules|R\u00e8gles|Regeln|Reglas|Regole",
		"60|Keys|Touches|Tasten|Teclas|Tasti",
		"61|Tips|Astuces|Tipps|Consejos|Consigli",
		"62|Resume|Reprendre|Fortsetzen|Reanudar|Riprendi",
		"63|Restart|Recommencer|Neu starten|Reiniciar|Ricomincia",
		"64|Pause|Pause|Pause|Pausa|Pausa",
		"65|Menu|Menu|Men\u00fc|Men\u00fa|Menu",
		"66|Yes|Oui|Ja|S\u00ed|S\u00ec",
		"67|No|Non|Nein|No|No",
		"68|OK|OK|OK|OK|OK",
		"69|Game type|Type de partie|Spielart|Tipo de partida|Tipo di partita",
		"70|Your name|Votre nom|Dein Name|Tu nombre|Il tuo nome",
		"71|Game|Partie|Spiel|Partida|Partita",
		"72|Game over|Partie termin\u00e9e|Spiel vorbei|Fin de la partida|Partita finita",
		"73|Best scores|Meilleurs scores|Bestwerte|Mejores puntos|Punteggi migliori",
		"74|Records cleared|Records effac\u00e9s|Rekorde gel\u00f6scht|R\u00e9cords borrados|Record cancellati",
		"75|Strike: all ten at once. Spare: all ten in two.|Strike : dix d'un coup. Spare : dix en deux.|Strike: alle zehn auf einmal. Spare: alle in zwei.|Pleno: diez de una vez. Semipleno: diez en dos.|Strike: dieci in un colpo. Spare: dieci in due.",
		"77|Speed|Vitesse|Tempo|Velocidad|Velocit\u00e0",
		"76|Arrows aim, the middle key throws.|Fl\u00e8ches : viser, touche centrale : lancer.|Pfeile zielen, Mitte wirft.|Flechas apuntan, centro lanza.|Frecce per mirare, centro per tirare.",
	};
	static final int TEXT_COUNT = 78;

	// Each screen: its id, its title's text id, then each item's label and action (0 goes back;
	// -1 makes the label the screen's text, above its items; -2 is the name field, -3 the speed
	// slider).
	static final int[][] SCREENS = {
		{ 21, 30, 31, 85, 32, 50, 33, 47, 34, 33, 35, 39, 36, 30, 37, 56 },
		{ 1, 32, 39, 78, 40, 79, 41, 80, 42, 67, 38, 0 },
		{ 16, 69, 43, 82, 44, 87, 45, 84, 38, 0 },
		{ 5, 42, 46, 58, 47, 62, 48, 63, 38, 0 },
		{ 14, 47, 44, 75, 49, 37 },
		{ 17, 48, 44, 75, 49, 37 },
		{ 6, 33, 77, -3, 50, 48, 51, 49, 52, 65, 53, 27, 54, 36, 38, 0 },
		{ 7, 50, 38, 0 },
		{ 22, 51, 38, 0 },
		{ 18, 52, 38, 0 },
		{ 15, 70, 0, -2, 68, 86, 38, 0 },
		{ 25, 54, 55, 51, 56, 52, 41, 53, 57, 54, 58, 31, 38, 0 },
		{ 23, 54, 38, 0 },
		{ 24, 74, 38, 0 },
		{ 4, 34, 59, 28, 60, 26, 61, 43, 38, 0 },
		{ 13, 59, 75, -1, 38, 0 },
		{ 2, 60, 76, -1, 38, 0 },
		{ 8, 64, 62, 34, 63, 35, 33, 47, 49, 42 },
		{ 19, 71, 64, 44 },
		{ 27, 72, 65, 40, 38, 0 },
		{ 9, 73, 65, 40, 38, 0 },
	};
	// Each message, at its title's text id: its first choice's action and label, then its second's.
	static final int[][] MESSAGES = {
		{ 26, 40, 31, 1, 37 },
		{ 15, 0, 68, 0, 38 },
		{ 11, 66, 66, 0, 67 },
		{ 22, 37, 66, 0, 67 },
		{ 17, 83, 66, 0, 67 },
		{ 13, 75, 66, 40, 67 },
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

	// Language part: value k is text k in language lang.
	static Part texts( int lang ) {
		String[] t = new String[TEXT_COUNT];
		for( int i = 0; i < TEXTS.length; i++ ) {
			String[] row = split( TEXTS[i] );
			t[Integer.parseInt( row[0] )] = row[1 + lang];
		}
		Part p = new Part( 0 );
		for( int k = 0; k < TEXT_COUNT; k++ )
			p.value().text( t[k] == null ? "" : t[k] );
		return p;
	}

	static String[] split( String s ) {
		String[] r = new String[6];
		for( int i = 0; i < 6; i++ ) {
			int bar = s.indexOf( '|' );
			r[i] = bar < 0 ? s : s.substring( 0, bar );
			s = s.substring( bar + 1 );
		}
		return r;
	}

	// A screen: a title, a text if it has one, and a list of items.
	static void screen( Part p, int[] def ) {
		boolean text = def[3] == -1;
		p.begin( TILESET );
		p.box( 0, 0, 176, 160 );
		p.sh( text ? 3 : 2 );
		p.label( 0, 6, 176, 16, YELLOW, 1, false, null, def[1] );
		if( text )
			p.label( 8, 28, 160, 80, WHITE, 0, true, null, def[2] );
		int first = text ? 1 : 0;
		int n = ( def.length - 2 ) / 2 - first;
		p.list( 0, text ? 110 : 28, 176, 130, n );
		for( int i = 0; i < n; i++ ) {
			int action = def[3 + 2 * ( i + first )];
			if( action == -2 ) {
				// Text field (GameScreen 9): box, no items, tag, caret, text, length, shift,
				// unused flag, numeric mode.
				p.begin( 27 );
				p.box( 8, i * 18, 160, 14 );
				p.sh( 0 );
				p.raw( 0 );
				p.begin( FILL_LAYER );
				p.box( 0, 1, 1, 12 );
				p.i32( WHITE );
				p.label( 0, 0, 150, 14, WHITE, 0, false, "", 0 );
				p.sh( 12 );
				p.raw( 0 );
				p.raw( 0 );
				p.raw( 0 );
			} else if( action == -3 ) {
				// Slider (GameScreen 0): box, its value and its label, tag, then minimum,
				// maximum, value and step.
				p.begin( 26 );
				p.box( 8, i * 18, 160, 14 );
				p.sh( 2 );
				p.label( 120, 0, 36, 14, YELLOW, 2, false, "", 0 );
				p.label( 4, 0, 100, 14, WHITE, 0, false, null, def[2 + 2 * ( i + first )] );
				p.raw( 0 );
				p.i32( 1 );
				p.i32( 10 );
				p.i32( 5 );
				p.i32( 1 );
			} else
				p.item( i * 18, action, null, def[2 + 2 * ( i + first )] );
		}
		p.raw( 0 );
		p.raw( 0 );
	}

	public static byte[] build() {
		byte[][] parts = new byte[PARTS][];
		Part empty = new Part( 0 );
		for( int i = 0; i < PARTS; i++ )
			parts[i] = empty.bytes();
		parts[0] = softkeys().bytes();
		// Part 13: the part that holds each screen, at the screen's id.
		Part screens = new Part( 0 );
		screens.value().begin( SHORTS );
		screens.sh( 50 );
		for( int s = 0; s < 50; s++ )
			screens.sh( s == 39 ? 39 : 31 );
		parts[13] = screens.bytes();
		// Part 14: each message's choices, at its title's index.
		Part actions = new Part( 0 );
		for( int i = 0; i < 27; i++ ) {
			int[] m = null;
			for( int j = 0; j < MESSAGES.length; j++ )
				if( MESSAGES[j][0] == i )
					m = MESSAGES[j];
			if( m == null ) {
				actions.value().nul();
				continue;
			}
			actions.value().begin( SHORTS );
			actions.sh( 4 );
			for( int j = 1; j < 5; j++ )
				actions.sh( m[j] );
		}
		parts[14] = actions.bytes();
		parts[16] = texts( 0 ).bytes();
		for( int l = 1; l < 5; l++ )
			parts[50 + 2 * l] = texts( l ).bytes();
		// Screen parts load after parts 25, 26 (no values yet) and 16, so text k is code 2 + k.
		Part menus = new Part( 2 );
		for( int s = 0; s < 50; s++ ) {
			int[] def = null;
			for( int j = 0; j < SCREENS.length; j++ )
				if( SCREENS[j][0] == s )
					def = SCREENS[j];
			if( s == 20 ) {
				menus.value().begin( TILESET );
				menus.box( 0, 0, 176, 160 );
				menus.sh( 3 );
				menus.label( 0, 6, 176, 16, YELLOW, 1, false, "", 0 );
				menus.label( 8, 30, 160, 70, WHITE, 1, true, "", 0 );
				menus.list( 0, 110, 176, 36, 2 );
				menus.item( 0, 0, "", 0 );
				menus.item( 18, 0, "", 0 );
				menus.raw( 0 );
				menus.raw( 0 );
			} else if( def != null )
				screen( menus.value(), def );
			else
				menus.value().nul();
		}
		parts[31] = menus.bytes();
		Part languages = new Part( 2 );
		for( int i = 0; i < 39; i++ )
			languages.value().nul();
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
