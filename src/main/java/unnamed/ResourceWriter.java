package unnamed;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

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
	// Part 25's values: 29 is the template of the cup's sheets (Board type 1).
	static final int EXT25 = 30;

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
		{ 21, 30, 31, 85, 44, 58, 32, 50, 33, 47, 34, 33, 35, 39, 36, 30, 37, 56 },
		{ 1, 32, 39, 78, 40, 79, 41, 80, 42, 67, 38, 0 },
		{ 16, 69, 43, 82, 44, 58, 45, 84, 38, 0 },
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
		{ 8, 64, 62, 35, 32, 87, 33, 47, 49, 42 },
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
		// Reference code of the part's own object 0.
		int objectBase;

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

		// A new object whose type the reader knows; returns its index among the part's objects.
		int inline() {
			sh( 0 );
			return objects++;
		}

		// A frame (type 6): the whole palette PNG, then its palette object (PLTE's entries and
		// CRC). keep holds the bytes for linked frames. Returns the frame's object index.
		int frame( byte[] png, boolean keep ) {
			int index = objects;
			begin( 6 );
			i32( png.length );
			sh( 0 );
			sh( 0 );
			raw( keep ? 1 : 0 );
			out.write( png, 0, png.length );
			palette( png, -1, false );
			return index;
		}

		// A palette object (type 7) from a PNG's PLTE chunk, with colour 1 made color where that
		// is not negative; typed where the reader reads its type.
		void palette( byte[] png, int color, boolean typed ) {
			int n = ( ( png[35] & 0xff ) << 8 | ( png[36] & 0xff ) ) / 3;
			if( typed )
				begin( 7 );
			else
				inline();
			sh( n );
			byte[] entries = new byte[3 * n];
			System.arraycopy( png, 41, entries, 0, 3 * n );
			if( color >= 0 )
				for( int i = 0; i < 3; i++ )
					entries[3 + i] = (byte) ( color >> ( 16 - 8 * i ) );
			out.write( entries, 0, entries.length );
			java.util.zip.CRC32 crc = new java.util.zip.CRC32();
			crc.update( png, 37, 4 );
			crc.update( entries );
			i32( (int) crc.getValue() );
		}

		// A layer (type 3) showing the frame of object index `frame`.
		void image( int x, int y, int w, int h, int frame ) {
			begin( 3 );
			box( x, y, w, h );
			i32( 0 );
			ref( objectBase + frame );
		}

		void fill( int x, int y, int w, int h, int color ) {
			begin( FILL_LAYER );
			box( x, y, w, h );
			i32( color );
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

		// A container (type 1) of n items, written next; its tag follows them. list is the same
		// for a list (type 25).
		void tiles( int x, int y, int w, int h, int n ) {
			begin( TILESET );
			box( x, y, w, h );
			sh( n );
		}

		void list( int x, int y, int w, int h, int n ) {
			begin( LIST );
			box( x, y, w, h );
			sh( n );
		}

		void item( int y, int tag, String s, int text ) {
			tiles( 8, y, 160, 14, 1 );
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
		p.value().tiles( 0, 160, 176, 16, 2 );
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
		p.tiles( 0, 0, 176, 160, text ? 3 : 2 );
		p.label( 0, 6, 176, 16, YELLOW, 1, false, null, def[1] );
		if( text )
			p.label( 8, 28, 160, 80, WHITE, 0, true, null, def[2] );
		int first = text ? 1 : 0;
		int n = ( def.length - 2 ) / 2 - first;
		p.list( 0, text ? 110 : 26, 176, 130, n );
		for( int i = 0; i < n; i++ ) {
			int action = def[3 + 2 * ( i + first )];
			if( action == -2 ) {
				// Text field (GameScreen 9): box, no items, tag, caret, text, length, shift,
				// unused flag, numeric mode.
				p.begin( 27 );
				p.box( 8, i * 16, 160, 14 );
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
				p.box( 8, i * 16, 160, 14 );
				p.sh( 2 );
				p.label( 120, 0, 36, 14, YELLOW, 2, false, "", 0 );
				p.label( 4, 0, 100, 14, WHITE, 0, false, null, def[2 + 2 * ( i + first )] );
				p.raw( 0 );
				p.i32( 1 );
				p.i32( 10 );
				p.i32( 5 );
				p.i32( 1 );
			} else
				p.item( i * 16, action, null, def[2 + 2 * ( i + first )] );
		}
		p.raw( 0 );
		p.raw( 0 );
	}

	// Texts of group 50, in part 15 of each language: 225 + result state, 242 to 244 the playoff
	// and cup variants, 245 the replay, 250 to 261 the info panel ('%' takes a number).
	static final String[] RESULTS = {
		"225|Strike!|Strike !|Strike!|\u00a1Pleno!|Strike!",
		"226|Spare!|Spare !|Spare!|\u00a1Semipleno!|Spare!",
		"227|Split converted!|Split r\u00e9ussi !|Split geschafft!|\u00a1Split convertido!|Split chiuso!",
		"228|Turkey!|Turkey !|Turkey!|\u00a1Pavo!|Tacchino!",
		"229|Foul!|Faute !|Foul!|\u00a1Falta!|Fallo!",
		"230|Game over|Fin de partie|Spielende|Fin de la partida|Fine partita",
		"231|Good ball|Bien jou\u00e9|Guter Wurf|Buen tiro|Bel tiro",
		"232|Split|Split|Split|Split|Split",
		"233|Gutter ball|Rigole|Rinne|Canal|Canale",
		"234|Match over|Fin du match|Match vorbei|Fin del duelo|Fine sfida",
		"235|New best score!|Nouveau record !|Neuer Rekord!|\u00a1Nuevo r\u00e9cord!|Nuovo record!",
		"236|Well played|Bien jou\u00e9|Gut gespielt|Bien jugado|Ben giocato",
		"237|Series won!|S\u00e9rie gagn\u00e9e !|Serie gewonnen!|\u00a1Serie ganada!|Serie vinta!",
		"238|Series lost|S\u00e9rie perdue|Serie verloren|Serie perdida|Serie persa",
		"239|You win!|Gagn\u00e9 !|Gewonnen!|\u00a1Ganas!|Hai vinto!",
		"240|You lose|Perdu|Verloren|Pierdes|Hai perso",
		"241|Draw|\u00c9galit\u00e9|Unentschieden|Empate|Pareggio",
		"242|Strike under pressure!|Strike sous pression !|Strike unter Druck!|\u00a1Pleno bajo presi\u00f3n!|Strike sotto pressione!",
		"243|Playoff strike!|Strike en barrage !|Strike im Stechen!|\u00a1Pleno de desempate!|Strike di spareggio!",
		"244|Playoff spare!|Spare en barrage !|Spare im Stechen!|\u00a1Semipleno de desempate!|Spare di spareggio!",
		"245|Replay|Ralenti|Wiederholung|Repetici\u00f3n|Replay",
		"250|Score %|Score %|Punkte %|Puntos %|Punti %",
		"251|Aim and throw|Visez et lancez|Zielen und werfen|Apunta y lanza|Mira e tira",
		"252|Rival %|Adversaire %|Gegner %|Rival %|Rivale %",
		"253|Total %|Total %|Gesamt %|Total %|Totale %",
		"254|Again|Rejouer|Nochmal|Otra vez|Ancora",
		"255| waits| attend| wartet| espera| aspetta",
		"256|Menu|Menu|Men\u00fc|Men\u00fa|Menu",
		"257|Frame|Frame|Frame|Juego|Frame",
		"258| to throw| lance| wirft| lanza| tira",
		"259||||",
		"260|Well done, |Bravo, |Gut gemacht, |Bien hecho, |Bravo, ",
		"261|!| !|!|!|!",
	};
	static final int RESULT_COUNT = 262;

	static Part results( int lang ) {
		String[] t = new String[RESULT_COUNT];
		for( int i = 0; i < RESULTS.length; i++ ) {
			String[] row = split( RESULTS[i] );
			t[Integer.parseInt( row[0] )] = row[1 + lang];
		}
		Part p = new Part( 0 );
		for( int k = 0; k < RESULT_COUNT; k++ )
			if( t[k] == null )
				p.value().nul();
			else
				p.value().text( t[k] );
		return p;
	}

	// The lane seen from the foul line: depth y and side z in metres give the screen row and the
	// column before rowShift; half the lane's width in pixels at a row.
	static double row( double y ) {
		return 77 + 368 / ( 4 + y );
	}

	static double halfWidth( double y ) {
		return 240 / ( 4 + y );
	}

	static double column( double y, double z ) {
		return 88 - halfWidth( y ) + z / 1.054 * 2 * halfWidth( y );
	}

	// The rest places of the pins: depth and side in metres, pin 1 first.
	static double[] pin( int i ) {
		int row = i == 0 ? 0 : i < 3 ? 1 : i < 6 ? 2 : 3;
		int first = row * ( row + 1 ) / 2;
		return new double[] { 18.288 + row * 0.2635, 0.527 + ( i - first - row / 2.0 ) * 0.3048 };
	}

	// A palette PNG of w by h pixels, pixel (x, y) of colour index pixels[y * w + x].
	static byte[] png( int w, int h, int[] colors, byte[] pixels ) {
		byte[] r = new byte[colors.length], g = new byte[colors.length], b = new byte[colors.length];
		for( int i = 0; i < colors.length; i++ ) {
			r[i] = (byte) ( colors[i] >> 16 );
			g[i] = (byte) ( colors[i] >> 8 );
			b[i] = (byte) colors[i];
		}
		BufferedImage img = new BufferedImage( w, h, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel( 8, colors.length, r, g, b ) );
		img.getRaster().setDataElements( 0, 0, w, h, pixels );
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write( img, "png", out );
		} catch( IOException e ) {
			throw new RuntimeException( e );
		}
		byte[] png = out.toByteArray();
		if( png[37] != 'P' || png[38] != 'L' )
			throw new IllegalStateException( "PLTE must follow IHDR" );
		return png;
	}

	static byte[] plain( int w, int h, int[] colors, int index ) {
		byte[] px = new byte[w * h];
		java.util.Arrays.fill( px, (byte) index );
		return png( w, h, colors, px );
	}

	// The lane, 176 by 92 pixels: rows 77 to 168 of the screen, before rowShift.
	static byte[] lane() {
		byte[] px = new byte[176 * 92];
		for( int j = 0; j < 92; j++ ) {
			double w = 240.0 * j / 368;
			for( int c = 0; c < 176; c++ ) {
				double d = Math.abs( c + 0.5 - 88 );
				px[j * 176 + c] = (byte) ( j == 91 ? 3 : d < w ? 2 : d < w * 1.429 ? 1 : 0 );
			}
		}
		return png( 176, 92, new int[] { 0x101828, 0x606870, 0xc89858, 0x802020 }, px );
	}

	// Group 50: the game screen, the lane board (136 to 214), the result screens (4 to 22) and
	// the info panel (215 to 219); its texts are part 15's, codes 2 + 30 + k. A value whose object
	// stands inside an earlier one refers to it.
	static Part board() {
		final Part p = new Part( 2 + EXT25 );
		p.objectBase = 2 + EXT25 + RESULT_COUNT;
		final int[] obj = new int[262];
		java.util.Arrays.fill( obj, -1 );
		byte[] statusPng = png( 176, 4, new int[] { 0x202020, 0x2050c0, 0xffffff }, stripes() );
		int pinFrame = -1, shadowFrame = -1;
		for( int v = 0; v < 262; v++ ) {
			p.value();
			if( obj[v] >= 0 ) {
				p.ref( p.objectBase + obj[v] );
				continue;
			}
			obj[v] = p.objects;
			switch( v ) {
			case 4:
				// The result screen: its view (14), text (8), options (9, 10) and panel (15).
				p.tiles( 0, 0, 176, 176, 5 );
				obj[14] = p.objects;
				p.tiles( 0, 0, 176, 176, 0 );
				p.raw( 0 );
				obj[8] = p.objects;
				p.label( 0, 40, 176, 16, YELLOW, 1, false, "", 0 );
				obj[9] = p.objects;
				p.label( 0, 58, 176, 14, WHITE, 1, false, null, 254 );
				obj[10] = p.objects;
				p.label( 0, 58, 176, 14, WHITE, 1, false, null, 256 );
				obj[15] = p.objects;
				p.tiles( 0, 0, 176, 24, 0 );
				p.raw( 0 );
				p.raw( 0 );
				break;
			case 5: case 6: case 7: case 11: case 12: case 13: case 16: case 17: case 18: case 19:
			case 20: case 21: case 22: case 184: case 185: case 186:
				// Clips: their time is the Selector's; they show what is put into them.
				p.begin( 18 );
				p.box( 0, 0, 0, 0 );
				p.sh( 0 );
				break;
			case 23:
				// The game screen: the lane's view (24) and the status bar (134).
				p.tiles( 0, 0, 176, 176, 2 );
				obj[24] = p.objects;
				p.tiles( 0, 0, 176, 176, 0 );
				p.raw( 0 );
				p.begin( 3 );
				p.box( 0, 172, 176, 4 );
				p.i32( 0 );
				obj[134] = p.objects;
				p.begin( 12 );
				obj[135] = p.objects;
				p.frame( statusPng, true );
				p.palette( statusPng, -1, false );
				p.raw( 0 );
				break;
			case 135:
				p.nul();
				break;
			case 214:
				p.begin( 12 );
				p.ref( p.objectBase + obj[135] );
				p.palette( statusPng, -1, false );
				break;
			case 136:
				// The bowler's view, shown outside the flat state.
				p.tiles( 0, 0, 176, 176, 1 );
				p.fill( 84, 166, 8, 6, 0x40c040 );
				p.raw( 0 );
				break;
			case 137:
				// The board's panel: the deck of the flat view (141) with the pins (143 to 152),
				// the bowler's view, the ball (140) and the pin diagram (174 to 183).
				p.tiles( 0, 0, 176, 176, 13 );
				obj[141] = p.objects;
				p.tiles( 0, 0, 176, 176, 11 );
				p.fill( 27, 0, 123, 176, 0xc89858 );
				for( int i = 0; i < 10; i++ ) {
					obj[152 - i] = p.objects;
					p.fill( 0, 0, 6, 18, 0xffffff );
				}
				p.raw( 0 );
				p.ref( p.objectBase + obj[136] );
				obj[140] = p.objects;
				p.fill( 0, 0, 8, 8, 0x2040ff );
				for( int i = 0; i < 10; i++ ) {
					double[] at = pin( i );
					obj[174 + i] = p.objects;
					p.fill( 142 + (int) ( ( at[1] - 0.527 ) * 26 ), 40 - (int) ( ( at[0] - 18.288 ) * 19 ), 4, 4, 0xffffff );
				}
				p.raw( 0 );
				break;
			case 139:
				p.tiles( 0, 0, 176, 16, 1 );
				p.label( 0, 2, 176, 14, YELLOW, 1, false, null, 245 );
				p.raw( 0 );
				break;
			case 142:
				// The lane, drawn row by row.
				p.begin( 21 );
				p.box( 0, 77, 176, 92 );
				p.i32( 0 );
				p.frame( lane(), false );
				break;
			case 153:
				// The foul line.
				p.begin( 3 );
				p.box( 28, 168, 120, 1 );
				p.i32( 0 );
				p.frame( plain( 120, 1, new int[] { 0x802020 }, 0 ), false );
				break;
			case 187:
				// toScreen's table: per 2 m of depth the row (less 77) and the columns (plus 78)
				// of the left gutter, the lane's edges and the right gutter.
				p.begin( 10 );
				p.sh( 55 );
				for( int k = 0; k < 11; k++ ) {
					double w = halfWidth( 2 * k );
					p.i32( (int) Math.round( row( 2 * k ) - 77 ) );
					p.i32( (int) Math.round( 166 - 1.429 * w ) );
					p.i32( (int) Math.round( 166 - w ) );
					p.i32( (int) Math.round( 166 + w ) );
					p.i32( (int) Math.round( 166 + 1.429 * w ) );
				}
				break;
			case 188:
				p.tiles( 0, 77, 176, 92, 0 );
				p.raw( 0 );
				break;
			case 215:
				// The info panel: names and scores (216, 217, 218) and two buttons (219).
				p.tiles( 0, 0, 176, 30, 4 );
				obj[216] = p.objects;
				p.label( 2, 0, 172, 14, YELLOW, 0, false, "", 0 );
				obj[217] = p.objects;
				p.label( 2, 14, 86, 14, WHITE, 0, false, "", 0 );
				obj[218] = p.objects;
				p.tiles( 88, 14, 88, 14, 2 );
				p.tiles( 0, 0, 88, 14, 1 );
				p.label( 0, 0, 86, 14, WHITE, 2, false, "", 0 );
				p.raw( 0 );
				// The header, in the sky under the panel's rows: its texts 3, 1 and 2 (the second
				// player well done, their total, their wait) on rows 2 to 4.
				p.tiles( 0, 0, 88, 14, 4 );
				for( int i = 0; i < 4; i++ )
					p.label( -86, i == 3 ? 14 : 14 + 14 * i, i == 0 ? 0 : 172, 14, WHITE, 0, false, "", 0 );
				p.raw( 0 );
				p.raw( 0 );
				obj[219] = p.objects;
				p.list( 0, 120, 176, 40, 2 );
				p.item( 0, 22, null, 254 );
				p.item( 18, 23, null, 256 );
				p.raw( 0 );
				p.raw( 0 );
				break;
			default:
				if( v >= 154 && v <= 163 || v >= 164 && v <= 173 ) {
					// Pins and their shadows at the pins' places on the lane.
					boolean shadow = v >= 164;
					double[] at = pin( v - ( shadow ? 164 : 154 ) );
					int x = (int) column( at[0], at[1] ), y = (int) row( at[0] );
					int frame = shadow ? shadowFrame : pinFrame;
					if( frame >= 0 ) {
						p.image( x - ( shadow ? 2 : 1 ), shadow ? y : y - 6, shadow ? 5 : 3, shadow ? 1 : 6, frame );
						break;
					}
					p.begin( 3 );
					p.box( x - ( shadow ? 2 : 1 ), shadow ? y : y - 6, shadow ? 5 : 3, shadow ? 1 : 6 );
					p.i32( 0 );
					if( shadow )
						shadowFrame = p.frame( plain( 5, 1, new int[] { 0x402010 }, 0 ), false );
					else
						pinFrame = p.frame( plain( 3, 6, new int[] { 0xffffff }, 0 ), false );
				} else if( v >= 205 && v <= 213 )
					// The nine teams' palettes of the status bar.
					p.palette( statusPng, TEAMS[v - 205], true );
				else if( v >= 225 && v <= 261 )
					p.ref( p.textBase + v );
				else
					p.nul();
				break;
			}
		}
		return p;
	}

	static final int[] TEAMS = { 0x2050c0, 0xc03030, 0x30a040, 0xd0a020, 0x8040b0, 0x20a0a0, 0xe07020, 0x808080, 0xe060a0 };

	// The status bar: the team's colour (index 1) between two dark lines.
	static byte[] stripes() {
		byte[] px = new byte[176 * 4];
		for( int i = 176; i < 176 * 3; i++ )
			px[i] = (byte) ( i % 16 == 0 ? 2 : 1 );
		return px;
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
		parts[15] = results( 0 ).bytes();
		parts[16] = texts( 0 ).bytes();
		for( int l = 1; l < 5; l++ ) {
			parts[49 + 2 * l] = results( l ).bytes();
			parts[50 + 2 * l] = texts( l ).bytes();
		}
		parts[50] = board().bytes();
		// Part 25: the cup sheets' template, three values a frame: the pins of its two balls and
		// its bonus.
		Part cup = new Part( 0 );
		for( int i = 0; i < 29; i++ )
			cup.value().nul();
		cup.value().begin( 10 );
		cup.sh( 30 );
		for( int i = 0; i < 30; i++ )
			cup.i32( i % 3 == 2 ? 20 : 10 );
		parts[25] = cup.bytes();
		// Screen parts load after parts 25, 26 (no values) and 16, so text k is code 2 + 30 + k.
		Part menus = new Part( 2 + EXT25 );
		for( int s = 0; s < 50; s++ ) {
			int[] def = null;
			for( int j = 0; j < SCREENS.length; j++ )
				if( SCREENS[j][0] == s )
					def = SCREENS[j];
			if( s == 20 ) {
				menus.value().tiles( 0, 0, 176, 160, 3 );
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
		Part languages = new Part( 2 + EXT25 );
		for( int i = 0; i < 39; i++ )
			languages.value().nul();
		languages.value().tiles( 0, 0, 176, 160, 2 );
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
