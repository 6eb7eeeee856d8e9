package unnamed;

/**
 * The camera of the replay and the track that records a throw: the camera stands where its
 * matrix puts the origin, turned by its rotation, and looks at target; while playing, time runs
 * through the track.
 */
public final class Transform {
	public boolean playing;
	public Scene track;
	public Vec3 target = new Vec3();
	public int time;
	// The camera's turn about the vertical (a quaternion) and its place (a matrix).
	public final Actor view = new Actor( 0 );
	public final Actor frame = new Actor( 0 );

	public Transform() {
		view.reset();
		frame.init( 16 );
	}

	public final Vec3 current() {
		Vec3 at = new Vec3();
		frame.transformPoint( at, 0, 0, 0, 16 );
		return at;
	}

	// The camera's matrix: no turn, moved to at.
	public final void moveTo( Vec3 at ) {
		frame.init( 16 );
		frame.scale = at.x;
		frame.offset = at.y;
		frame.radiusSq = at.z;
	}

	// The camera goes to at, looking at spot, and the track plays from its start.
	public final void placeAt( Vec3 at, Vec3 spot ) {
		moveTo( at );
		target = new Vec3( spot );
		time = 0;
		playing = true;
	}

	// The camera at from looks at to, turned by angle (16.16 radians) to the side of direction.
	public final void aimAt( Vec3 from, Vec3 to, int angle, int direction ) {
		view.copyFrom( Scene.turn( direction * Math.abs( angle ) ) );
		Vec3 d = new Vec3();
		view.projectTo( d, 16 );
		int far = Math.abs( to.y - from.y );
		target = new Vec3( from );
		target.y -= Scene.mul( d.y, far );
		target.z += Scene.mul( d.z, far );
	}
}
