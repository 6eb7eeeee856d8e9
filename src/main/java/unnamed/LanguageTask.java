package unnamed;

/** The language menu (screen 39): its items are tagged with the language codes. */
public final class LanguageTask extends Task {
	public LanguageTask() {
		super( 39 );
	}

	// The texts of the chosen language load anew, and so do the parts that name them.
	protected final void select( int code ) {
		if( !owner.selectLanguage( (byte) code ) )
			return;
		Actor reg = owner.registry;
		for( int i = 15; i < 51; i++ )
			if( i == 15 || i == 16 || i >= 29 )
				reg.releaseChild( i );
		close();
		owner.startGame();
	}

	// The view that loads looks from at: the game kit's camera goes there.
	public static void prepare( Vec3 at ) {
		Scene.instance.screen.gameKit.transform.moveTo( at );
	}
}
