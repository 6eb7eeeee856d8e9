/*
 * Draws one leaf by its type, and for text keeps a line layout in lineStarts and lineWidths.
 * reflow builds that layout, paint draws from it, and read loads the type's fields before setText
 * reflows the text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A leaf on screen. Type 0 shows text in a font, 1 fills its box with a colour (the placeholder
 * shapes), 2 shows an image, 3 shows an image whose rows its owner draws one by one.
 */
public final class Layer extends Component {
	public byte type;
	public int color;
	public TextBuffer text = new TextBuffer();
	public Scene font;
	public byte align;
	public boolean multiLine;
	public short[] lineWidths = new short[1];
	/**
	 * One entry more than lineCount, since the last holds the text's length. For "ab cd" split
	 * after the space this is {0, 3, 5}.
	 */
	public short[] lineStarts = new short[2];
	public short lineCount = 1;
	public Material image;
	public Material frames;

	public Layer( int type ) {
		this.type = (byte) type;
	}

	public final void setText( TextBuffer t ) {
		text = t;
		reflow( true );
		invalidate();
	}

	// Breaks the text into lines: at the box's width when multiLine, else one line.
	public final void reflow( boolean force ) {
		if( font == null )
			return;
		int n = Scene.strlen( text.chars );
		// Each pass moves past at least one character, so n characters give at most n + 1 lines,
		// plus the end mark.
		short[] starts = new short[n + 2];
		short[] widths = new short[n + 1];
		int count = 0;
		int start = 0;
		while( true ) {
			int end = n;
			if( multiLine ) {
				end = start;
				int lastSpace = -1;
				while( end < n && text.chars[end] != '\n' ) {
					if( text.chars[end] == ' ' )
						lastSpace = end;
					// The end > start test keeps at least one character on a line wider than the
					// box. The line goes back to the last space only when that space lies after
					// its start.
					if( font.measure( text, start, end + 1 - start, false ) > width && end > start ) {
						if( lastSpace > start )
							end = lastSpace;
						break;
					}
					end++;
				}
			}
			starts[count] = (short) start;
			widths[count] = (short) font.measure( text, start, end - start, false );
			count++;
			// The space or newline at a break is skipped so the next line does not begin with it.
			if( end < n && ( text.chars[end] == ' ' || text.chars[end] == '\n' ) )
				end++;
			if( end >= n || !multiLine )
				break;
			start = end;
		}
		starts[count] = (short) n;
		lineCount = (short) count;
		lineStarts = starts;
		lineWidths = widths;
	}

	// Box as x, y, width, height.
	public final short[] origin() {
		return new short[] { left, top, width, height };
	}

	public final void paint( Material g ) {
		super.paint( g );
		Graphics gr = g.graphics;
		gr.setColor( color );
		switch( type ) {
		case 0:
			if( font == null )
				return;
			gr.setFont( font.font );
			for( int i = 0; i < lineCount; i++ ) {
				int from = lineStarts[i];
				int len = lineStarts[i + 1] - from;
				// A trailing space is dropped before drawing.
				if( len > 0 && text.chars[from + len - 1] == ' ' )
					len--;
				String s = Scene.toJavaString( text.substring( from, len ) );
				gr.drawString( s, left + Scene.alignOffset( align, width, lineWidths[i] ), top + i * font.lineHeight(), Graphics.TOP | Graphics.LEFT );
			}
			return;
		case 1:
			gr.fillRect( left, top, width, height );
			return;
		default:
			Material m = type == 2 ? image : frames;
			if( m != null )
				g.draw( m, left, top );
			return;
		}
	}

	public final void read( Actor in ) {
		super.read( in );
		color = in.readInt();
		switch( type ) {
		case 0:
			font = (Scene) in.readObject( (short) 0, true, false );
			align = in.readByte();
			multiLine = in.readBoolean();
			// setText comes last because reflow needs the font and multiLine that are read just
			// before it.
			setText( (TextBuffer) in.readObject( (short) 0, true, false ) );
			return;
		case 2:
			image = (Material) in.readObject( (short) 0, true, false );
			return;
		case 3:
			frames = (Material) in.readObject( (short) 0, true, false );
			return;
		default:
			return;
		}
	}
}
