package unnamed;

/**
 * The camera of the replay and the track that records a throw: the camera stands at position
 * and looks at target; while playing, time runs through the track.
 */
public final class Transform {
	public boolean playing;
	public Scene track;
	public Vec3 position = new Vec3();
	public Vec3 target = new Vec3();
	public int time;
	// The camera's turn about the vertical.
	public final Actor view = new Actor( 0 );

	public final Vec3 current() {
		return position;
	}

	// The camera goes to at, looking at spot, and the track plays from its start.
	public final void placeAt( Vec3 at, Vec3 spot ) {
		position = new Vec3( at );
		target = new Vec3( spot );
		time = 0;
		playing = true;
	}

	// The camera at from looks at to, turned by angle (16.16 radians) to the side of direction.
	public final void aimAt( Vec3 from, Vec3 to, int angle, int direction ) {
		int turn = direction * Math.abs( angle );
		view.reset();
		view.extent = turn << 11;
		view.scale = 0x10000000 - ( Scene.mul( turn, turn ) << 9 );
		Vec3 d = new Vec3();
		view.projectTo( d, 16 );
		int far = Math.abs( to.y - from.y );
		target = new Vec3( from );
		target.y -= Scene.mul( d.y, far );
		target.z += Scene.mul( d.z, far );
	}
}
