/*
 * Actors are loaded from a stream and hold decoded objects, but the same class also serves as a
 * transform, a bounding sphere and a scene-graph node, each using the same int fields differently.
 * A root built with mode 5 keeps a 51-slot cache in parts and uses res to fetch each part by id
 * from its reader, building some parts as composites of other parts. A part is then read either at
 * once or later from the scene's load queue. load runs a small state machine that reads a part's
 * table of objects through readObject. Back-references in the stream point into objects already
 * decoded by the composite's parts or into the pending table of the current load.
 */
package unnamed;

public final class Actor {

	public Actor( int sc, int sk ) {
		scale  = sc;
		offsetZ  = sk;
	}

	public Actor( int sc, int sk, int j, Vec3 pos ) {
		children  = null;
		scale   = sc;
		// Squares the radius in 16.16 fixed point for isVisible, so sc = 0x20000 (2.0) gives
		// radiusSq = 0x40000 (4.0).
		radiusSq  = (int) ( ( (long) sc * (long) sc ) >> 16 );
		offsetZ  = sk;
		extent = sc + sk;
		cursor = (int) ( ( (long) extent * (long) extent ) >> 16 );
		offset  = pos.y;
		position  = new Vec3( Scene.defaultPosition() );

		if( j > 0 )
			children = new Actor[j];
	}

	public Actor( Actor en ) {
		scale   = en.scale;
		extent = en.extent;
		offsetZ  = en.offsetZ;
		offset  = en.offset;
	}

	/**
	 * i selects which fields a mode needs; values with no case fall through to the generic node
	 * set-up at the end.
	 */
	public Actor( int i ) {
		switch( i ) {
		case 5:
			// The root needs 51 cache slots because res indexes parts directly by id, and the
			// largest id handled there is 50.
			parts = new Actor[ 51 ];
			scale   = -1;
			offsetZ  = -1;
			reader  = new Scene( new TextBuffer().load( Scene.getResource( "simsbowling" ) ), 22 );
			return;

		case 1:
			scale   = 0;
			extent = 0;
			offsetZ  = 0;
			offset  = 0;
			return;

		case 2:
			origin  = new Vec3();
			velocity  = new Vec3();
			pivot  = new Vec3();
			position  = new Vec3();
			offsetZ  = 0;
			return;

		case 4:
			scale   = 0;
			offsetZ  = 0;
			return;

		case 3:
			state  	= 0;
			return;

		case 0:
			sizeA 	= 0;
			extent = 0;
			childCount  	= 0;
			matrixZ 	= 0;
			sizeB 	= 0;
			offsetZ  	= 0;
			cursor 	= 0;
			skinX 	= 0;
			sizeC 	= 0;
			scale   	= 0;
			offset  	= 0;
			radiusSq = 0;
			return;
		}

		children  = null;
		scale  = 0;
		radiusSq  	= 0;
		offsetZ  	= 0;
		extent = 0;
		cursor = 0;
		offset  	= 0;
		position 	= new Vec3();
	}

	public final Actor copyFrom( Actor en ) {
		scale   = en.scale;
		extent = en.extent;
		offsetZ  = en.offsetZ;
		offset  = en.offset;
		return this;
	}

	/**
	 * Returns the cached part for id i, or fetches and caches it; flag chooses queued loading over
	 * loading at once, and composites pass the same flag down to their sub-parts.
	 */
	public final Actor res( int i, boolean flag ) {
		Actor en = parts[i];
		if( en == null )
			switch( i ) {
			default:
				break;

			case 15:
			case 16:
				int j = i;
				if( -1 != offsetZ )
					j = 51 + offsetZ * 2 + ( i - 15 );
				en = reader.getActor( j );
				break;

			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
				en = reader.getActor( i );
				break;

			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 13:
			case 27:
				en = reader.getActor( i );
				break;

			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				en = reader.getActor( i );
				break;

			case 14:
				en = reader.getActor( i );
				break;

			case 26:
				en = loadComposite( i, 1, new int[] {
					25
				}, flag );
				break;

			case 25:
				en = loadComposite( i, 2, new int[] {
					0, 14
				}, flag );
				break;

			case 29:
				en = loadComposite( i, 2, new int[] {
					25, 26
				}, flag );
				break;

			case 50:
				en = loadComposite( i, 2, new int[] {
					25, 15
				}, flag );
				break;

			case 39:
			case 40:
				en = loadComposite( i, 4, new int[] {
					25, 26, 16, 13
				}, flag );
				break;

			case 28:
				en = reader.getActor( i );
				break;

			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
				en = loadComposite( i, 3, new int[] {
					25, 26, 16
				}, flag );
				break;
			}
		// Only parts that are neither loading nor loaded get loaded, queued or right away
		boolean loading = en.state != 6 && en.state != 0;
		// Reached only when state is 0. State 1 marks the part as requested, so a second res call
		// for it while it waits in the queue does not queue it again.
		if( !loading && en.state != 6 )
			if( flag ) {
				en.state = 1;
				Scene.instance.loadQueue.addElement( en );
			} else {
				en.state = 1;
				en.load();
			}
		// Rewinds the part so nextValue(-1) starts again from its first value.
		en.cursor = 0;
		parts[i] = en;
		return en;
	}

	public final void clearDirty() {
		dirty = false;
		for( int i = 0; i < childCount; i++ )
			children[i].clearDirty();

	}

	/**
	 * Moves state 1 to 2 or 3 from a header flag, state 3 to 4 after the table sizes, and state 4
	 * to 6 after every value is read; a part whose flag gives 2 reads nothing further.
	 */
	public final void load() {
		Scene owner = scene;
		owner.openData();
		Scene data = owner.dataReader;

		if (state == 1) {
			// flags selects this part's start in the shared data stream; the seek happens only on
			// the first step.
			data.seek( owner.dataOffsets[flags] );
		}

		reader = data;

		if( state == 1 ) {
			state = (byte) (readBoolean() ? 2 : 3);
		}

		int k = 0;
		if( state == 3 ) {
			int j = readInt();
			for( int t = 0; t < j; t++ ) {
				readShort();
			}
			k = readInt();
			extent = k;

			values = new Object[k];
			scale = readInt();

			// scale is reused here as the size of the pending table that readObject fills and
			// searches.
			pending = new Object[scale];
			offset = 0;
			offsetZ = 0;
			state = 4;
		}

		if( state == 4 ) {
			// offsetZ is reused as the index of the next value to read.
			while( offsetZ < k ) {
				values[offsetZ] = readObject( (short)0, true, true );
				offsetZ++;
			}

			cursor = 0;
			// pending is only needed while reading, so back-references resolve against it only
			// during load.
			pending = null;
			state = 6;
		}

		reader = null;
	}

	public final boolean addChild( Actor en ) {
		children[childCount++] = en;
		return true;
	}

	/**
	 * Sums squared 16.16 distances from position to the box on each axis outside it, e.g. x two
	 * units past boundsMax.x adds (0x20000²)>>16 = 0x40000, which passes only if radiusSq is at
	 * least 4.0.
	 */
	public final boolean isVisible( Scene scene ) {
		Vec3 max = scene.boundsMax;
		Vec3 min = scene.boundsMin;
		int i = position.x;
		int j = position.y;
		int k = position.z;
		int l = 0;
		if( i > max.x ) {
			int i2 = i - max.x;
			l += (int) ( ( (long) i2 * (long) i2 ) >> 16 );
		} else
		if( i < min.x ) {
			int i1 = i - min.x;
			l += (int) ( ( (long) i1 * (long) i1 ) >> 16 );
		}
		if( j > max.y ) {
			int j2 = j - max.y;
			l += (int) ( ( (long) j2 * (long) j2 ) >> 16 );
		} else
		if( j < min.y ) {
			int j1 = j - min.y;
			l += (int) ( ( (long) j1 * (long) j1 ) >> 16 );
		}
		if( k > max.z ) {
			int k2 = k - max.z;
			l += (int) ( ( (long) k2 * (long) k2 ) >> 16 );
		} else
		if( k < min.z ) {
			int k1 = k - min.z;
			l += (int) ( ( (long) k1 * (long) k1 ) >> 16 );
		}
		return l <= radiusSq;
	}

	/**
	 * A loaded part (state 6) loses its values, a part in states 1 to 5 is taken off the load
	 * queue, and an unloaded part is left alone. In every case the cache slot is cleared so the
	 * next res fetches it again.
	 */
	public final void releaseChild( int i ) {
		Actor en = parts[i];
		if( en != null ) {
			boolean flag = false;
			if( en.state == 6 )
				flag = true;
			if( !flag && ( en.state == 6 || en.state == 0 ) )
				;
			else
			if( en.state == 6 || en.state == 0 ) {
				en.values = null;
				en.state = 0;
			} else {
				Scene.instance.loadQueue.removeElement( en );
				en.state = 0;
			}
		}
		parts[i] = null;
	}

	/**
	 * After reset, projectTo(vec, 16) gives vec = (0, 0x10000, 0), because only scale*scale>>28 =
	 * 1<<28 survives and is then shifted down by 12.
	 */
	public final void projectTo( Vec3 vec, int i ) {
		computeMatrix( -offsetZ, -offset, scale, extent, vec, i );
	}

	public final void reset() {
		// 0x10000000 is 1.0 with 28 fractional bits, the value computeMatrix's >>28 products
		// expect.
		scale   = 0x10000000;
		extent = 0;
		offsetZ  = 0;
		offset  = 0;
	}

	/**
	 * -1 reads values in order via cursor; any other i reads that slot without moving the cursor.
	 */
	public final Object nextValue( int i ) {
		if( i == -1 )
			i = cursor++;
		return values[i];
	}

	// 28-bit fixed-point product, shifted down to the requested precision
	private void computeMatrix( int i, int j, int k, int l, Vec3 vec, int i1 ) {
		vec.x = (int) ( ( (long) scale * (long) j ) >> 28 ) - (int) ( ( (long) extent * (long) i ) >> 28 ) - (int) ( ( (long)offset * (long) k ) >> 28 ) + (int) ( ( (long) offsetZ * (long) l ) >> 28 );
		vec.y = (int) ( ( (long) scale * (long) k ) >> 28 ) - (int) ( ( (long)offsetZ * (long) i ) >> 28 ) + (int) ( ( (long)offset * (long) j ) >> 28 ) - (int) ( ( (long) extent * (long) l ) >> 28 );
		vec.z = (int) ( ( (long) scale * (long) l ) >> 28 ) - (int) ( ( (long)offset * (long) i ) >> 28 ) - (int) ( ( (long) offsetZ * (long) j ) >> 28 ) + (int) ( ( (long) extent * (long) k ) >> 28 );
		// i1 must be at most 28, or the shift count is negative.
		int j1 = 28 - i1;
		vec.x >>= j1;
		vec.y >>= j1;
		vec.z >>= j1;
	}

	/**
	 * The composite's parts order matters, because readObject walks parts in that order to resolve
	 * back-references.
	 */
	private Actor loadComposite( int i, int j, int ids[], boolean flag ) {
		Actor en = reader.getActor( i );
		en.childCount = j;
		en.parts = new Actor[en.childCount];
		for( int k = 0; k < j; k++ ) {
			Actor en1 = res( ids[k], flag );
			en.parts[k] = en1;
		}
		return en;
	}

	/**
	 * After init(16), transformPoint(vec, a, b, c, 16) returns (a, b, c), since each diagonal term
	 * is (0x10000 * a) >> 16 and the translations scale, offset and radiusSq are zero.
	 */
	public final void transformPoint( Vec3 vec, int i, int j, int k, int l ) {
		vec.x = (int) ( ( (long) sizeA * (long) i ) >> l ) + (int) ( ( (long) matrixZ * (long) j ) >> l ) + (int) ( ( (long) cursor * (long) k ) >> l ) + scale;
		vec.y = (int) ( ( (long) extent * (long) i ) >> l ) + (int) ( ( (long) sizeB * (long) j ) >> l ) + (int) ( ( (long) skinX * (long) k ) >> l ) + offset;
		vec.z = (int) ( ( (long) childCount * (long) i ) >> l ) + (int) ( ( (long)offsetZ * (long) j ) >> l ) + (int) ( ( (long) sizeC * (long) k ) >> l ) + radiusSq;
	}

	/**
	 * The parameter scale hides the field; position becomes align plus scale times the offset
	 * field in 16.16, and dirty is set for clearDirty to reset.
	 */
	public final void applyOffset( Vec3 align, Vec3 scale ) {
		int scalar = offset;
		position.x = align.x + (int) ( ( (long) scale.x * (long) scalar ) >> 16 );
		position.y = align.y + (int) ( ( (long) scale.y * (long) scalar ) >> 16 );
		position.z = align.z + (int) ( ( (long) scale.z * (long) scalar ) >> 16 );
		dirty = true;
	}

	// Reference codes: 0 = a new object follows, 1 = null, otherwise an index into already loaded objects
	public final Object readObject( short type, boolean useType, boolean loadRefs ) {
		short ref = readShort();

		if( ref == 0 ) {
			if( useType )
				type = readShort();
			// The slot is reserved before the body is read, so objects nested inside this one take
			// later slots.
			int i = offset++;
			Object obj = null;
			switch( type ) {
			case 1:
				obj = new TileSet( 0 );
				( (TileSet) obj ).read( this );
				break;

			case 5:
				// Reads count * 8 compressed shorts, i.e. eight shorts per record.
				obj = readShorts( readShort() << 3 );
				break;

			case 2:
				obj = new Layer( 0 );
				( (Layer) obj ).read( this );
				break;

			case 21:
				obj = new Layer( 3 );
				( (Layer) obj ).read( this );
				break;

			case 3:
				obj = new Layer( 2 );
				( (Layer) obj ).read( this );
				break;

			case 22:
				obj = new Layer( 1 );
				( (Layer) obj ).read( this );
				break;

			case 23:
				obj = new TileSet( 2 );
				( (TileSet) obj ).read( this );
				break;

			case 24:
				obj = new TileSet( 3 );
				( (TileSet) obj ).read( this );
				break;

			case 25:
				obj = new TileSet( 1 );
				( (TileSet) obj ).read( this );
				break;

			case 4:
				obj = new Skin();
				Skin skn = (Skin) obj;
				skn.indices = (short[]) readObject( (short)5, false, false );
				// Since useType is true, a new object's type comes from the stream, not from -21.
				skn.material = (Material) readObject( (short) -21, true, false );
				break;

			case 6:
				obj = new Frame( 0 );
				Frame frm = (Frame) obj;
				// The frame's mode, set by its constructor, decides which reader it uses.
				if( frm.mode != 0 )
					frm.readLinked( this );
				else
					frm.read( this );
				break;

			case 12:
				obj = new Frame( 1 );
				Frame frm2 = (Frame) obj;
				if( frm2.mode != 0 )
					frm2.readLinked( this );
				else
					frm2.read( this );
				break;

			case 7:
				// Reads count * 3 + 4 bytes, e.g. count 2 reads 10 bytes.
				obj = readBytes( readShort() * 3 + 4 );
				break;

			case -6:
				obj = new Integer( readInt() );
				break;

			case -2:
				obj = new Boolean( readBoolean() );
				break;

			case -3:
				obj = new Byte( readByte() );
				break;

			case -4:
				obj = new Short( readShort() );
				break;

			case 8:
				obj = readBytes( readInt() );
				break;

			case 9:
				obj = new Scene( 50 );
				( (Scene) obj ).read( this );
				break;

			case 10:
				obj = new Scene( 33 );
				( (Scene) obj ).read( this );
				break;

			case 11:
				obj = new Scene( 21 );
				( (Scene) obj ).read( this );
				break;

			case 26:
				obj = new GameScreen( 0 );
				( (GameScreen) obj ).read( this );
				break;

			case 27:
				obj = new GameScreen( 9 );
				( (GameScreen) obj ).read( this );
				break;

			case 15:
				obj = new Scene( 20 );
				( (Scene) obj ).read( this );
				break;

			case 16:
				obj = new Scene( 51 );
				( (Scene) obj ).shortData = (short[]) readObject( (short)5, false, false );
				( (Scene) obj ).shortValues = new short[readInt()];
				( (Scene) obj ).shortValues[0] = readShort();
				break;

			case 18:
				obj = new Bundle( 3 );
				( (Bundle) obj ).read( this );
				break;

			case 19:
				obj = new Bundle( 2 );
				( (Bundle) obj ).read( this );
				break;

			case 17:
				TextBuffer blob = new TextBuffer();
				short length = readShort();
				blob.chars = null;
				blob.chars = readBytes( length );
				obj = blob;
				break;

			case 20:
				obj = readShorts( readShort() );
				break;

			case 13:
				obj = new short[2];
				short[] pair = (short[]) obj;
				pair[0] = readShort();
				pair[1] = readShort();
				break;

			case 14:
				obj = new short[3];
				short[] triple = (short[]) obj;
				// Masking keeps each byte unsigned, giving 0 to 255.
				triple[0] = (short) ( readByte() & 0xff );
				triple[1] = (short) ( readByte() & 0xff );
				triple[2] = (short) ( readByte() & 0xff );
				break;
			}
			// An unknown type stores null but still uses up its slot.
			return pending[i] = obj;
		} else if( ref == 1 ) {
			return null;
		}

		// With parts of extent 10 and 5, ref 14 gives index 12, which skips the first part and
		// returns parts[1].values[2].
		short index = (short)( ref - 2 );
		int count = childCount;
		for( int j = 0; j < count; j++ ) {
			Actor child = parts[j];
			if( child == null ) {
				continue;
			}
			if( index < child.extent ) {
				return child.values[index];
			}
			index -= child.extent;
		}

		// Indices past every part's values fall back to pending, the objects of the load in
		// progress.
		return index < scale ? pending[index] : null;
	}

	public final boolean readBoolean() {
		// Any nonzero byte reads as true.
		return reader.readByte() != 0 ? true : false;
	}

	public final byte readByte() {
		return reader.readByte();
	}

	public final short readShort() {
		return ( short ) readCompressedShort();
	}

	public final int readInt() {
		return reader.readInt();
	}

	public final byte[] readBytes( int i ) {
		byte[] bytes = new byte[i];
		reader.readFully( bytes, 0, i );
		return bytes;
	}

	public final void init( int i ) {
		sizeA  	= 1 << i;
		sizeB  	= 1 << i;
		sizeC  	= 1 << i;
		extent = 0;
		childCount  	= 0;
		matrixZ  	= 0;
		offsetZ  	= 0;
		skinX  	= 0;
		cursor 	= 0;
		scale   	= 0;
		offset  	= 0;
		radiusSq = 0;
	}

	/**
	 * Reads i big-endian ints, e.g. bytes 00 01 02 03 give 0x00010203.
	 */
	public final int[] readIntArray( int i ) {
		byte bytes[] = new byte[i * 4];
		reader.readFully( bytes, 0, i * 4 );
		int[] result = new int[i];
		for( int j = 0; j < i; j++ )
			result[j] = ( bytes[0 + ( j << 2 )] << 24 | ( bytes[1 + ( j << 2 )] & 0xff ) << 16 | ( bytes[2 + ( j << 2 )] & 0xff ) << 8 | bytes[3 + ( j << 2 )] & 0xff );

		return result;
	}

	private short[] readShorts( int count ) {
		short[] result = new short[count];
		for( int i = 0; i < count; i++ )
			result[i] = readCompressedShort();
		return result;
	}

	// Variable-length value: the low bit of each byte flags that another byte follows
	private short readCompressedShort() {
		// Seven bits come from each byte, e.g. bytes 0x03 0x04 give 1 | (2 << 7) = 257; one byte
		// is sign-extended, so 0xFE gives -1.
		byte part = readByte();
		int i = part >> 1;

		if( ( part & 1 ) != 0 ) {
			part = readByte();
			i = ( ( part << 6 ) & 0xffffff80 ) | ( i & 0x7f );

			if( ( part & 1 ) != 0 ) {
				part = readByte();
				// The third byte's bits land above bit 13, and the cast to short keeps only bits
				// 14 and 15.
				i = ( ( part << 13 ) & 0xffffc000 ) | ( i & 0x3fff );
			}
		}

		return (short) i;
	}

	public int offset;
	public int sizeA;
	public int sizeB;
	public int sizeC;
	public int extent;
	public int offsetZ;
	public int cursor;
	public int skinX;
	public int matrixZ;
	public Scene scene;
	public int scale;
	public Transform transform;
	public int childCount;
	/**
	 * 0 unloaded, 1 requested, 2 or 3 after the header flag, 4 reading values, 6 loaded.
	 */
	public byte state;
	public boolean dirty;
	public int radiusSq;
	public Scene reader;
	public Transform transformCache;
	public Vec3 position;
	public Vec3 origin;
	public Vec3 velocity;
	public Vec3 pivot;
	public short flags;
	public Actor[] children;
	public Actor[] parts;
	/**
	 * The decoded objects, which other parts' back-references index by position.
	 */
	public Object[] values;
	public Object[] pending;
}
