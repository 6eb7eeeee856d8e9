package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Something drawn or drawn on: type 0 wraps the screen's Graphics that paint draws on; type 1 is
 * an image (Frame).
 */
public class Material {
	public byte type;
	public short width;
	public short height;
	public byte[] data;
	public Graphics graphics;

	public Material( int type ) {
		this.type = (byte) type;
	}

	// Draws an image at x, y.
	public final void draw( Material m, short x, int y ) {
		Image img = ( (Frame) m ).getImage();
		if( img != null )
			graphics.drawImage( img, x, y, Graphics.TOP | Graphics.LEFT );
	}

	// Draws pixel row `row` of this image at x, y on target.
	public final void drawFrame( int row, Material target, short x, short y ) {
		Image img = ( (Frame) this ).getImage();
		if( img != null && row < height )
			target.graphics.drawRegion( img, 0, row, width, 1, 0, x, y, Graphics.TOP | Graphics.LEFT );
	}

	// Back to the whole screen as the clip.
	public final void reset() {
		graphics.setClip( -graphics.getTranslateX(), -graphics.getTranslateY(), width, height );
	}

	public final void translate( int x, int y ) {
		graphics.translate( x, y );
	}
}
