package unnamed;

/** The camera of the replay and the track that records a throw. */
public final class Transform {
	public boolean playing;
	public Scene track;
	public Vec3 position = new Vec3();
	public Vec3 target = new Vec3();

	public final Vec3 current() {
		return position;
	}

	public final void placeAt( Vec3 at, Vec3 spot ) {
		throw new UnsupportedOperationException( "replay camera" );
	}

	public final void aimAt( Vec3 from, Vec3 to, int angle, int direction ) {
		throw new UnsupportedOperationException( "replay camera" );
	}
}
