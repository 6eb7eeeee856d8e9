package unnamed;

/** Type 4 of the resource file: indices into an image. */
public final class Skin {
	public short[] indices;
	public Material material;
}
