package unnamed;

/** A point or direction in 16.16 fixed point. */
public final class Vec3 {
	public int x;
	public int y;
	public int z;

	public Vec3() {
	}

	public Vec3( Vec3 v ) {
		x = v.x;
		y = v.y;
		z = v.z;
	}
}
