/*
 * Holds an LCDUI Image built from bytes laid out in a buffer. read assembles that buffer from
 * stream sections obtained through Actor and Scene.readInto, adding length fields for optional
 * palette and alpha sections. decodeImage then writes a length field and copies a further byte
 * array in at offset 41 before Image.createImage decodes the buffer, and width and height are
 * taken from the decoded result. readLinked and applyData instead decode into another Material's
 * kept buffer.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Frame extends Material {
    public Image image;    // decoded image
    public byte mode;      // mode
    public Material parent; // parent resource

    public final Image getImage() {
        return this.image;
    }

    /**
     * Decodes into source.data, writing into that buffer directly, and then drops this frame's own
     * data reference.
     */
    private void loadFrom(Material source, byte[] values) {
        this.decodeImage(source.data, values);
        this.data = null;
    }

    private void decodeImage(byte[] buffer, byte[] bytes) {
        // The length field counts all but four of the copied bytes, and the buffer must have room
        // for every byte from offset 41 on.
        int length = bytes.length - 4;

        // chunk length, big-endian, followed by the chunk data
        buffer[33] = 0;
        buffer[34] = 0;
        buffer[35] = (byte)(length >>> 8);
        buffer[36] = (byte)(length & 255);
        Scene.writeText("", buffer, 37);
        System.arraycopy(bytes, 0, buffer, 41, bytes.length);

        Image decoded = Image.createImage(buffer, 0, buffer.length);
        this.width = (short)decoded.getWidth();
        this.height = (short)decoded.getHeight();
        this.image = decoded;
    }

    public final void read(Actor actor) {
        int dataLength = actor.readInt();
        short paletteSize = actor.readShort();
        short alphaSize = actor.readShort();
        boolean keepData = actor.readBoolean();
        // Example: paletteSize 4 gives paletteLength 12 + 12 = 24 and headerLength 57. With no
        // alpha and dataLength 100, the buffer is 57 + (4 + 100 - 21 + 10 + 4) = 154 bytes.
        int headerLength = 33;
        int paletteLength = paletteSize * 3;
        if(paletteSize > 0) {
            paletteLength += 12;
            headerLength = 33 + paletteLength;
        }

        if(alphaSize > 0) {
            headerLength += alphaSize + 12;
            dataLength -= alphaSize + 4;
        }

        byte[] frameData = new byte[headerLength + (4 + dataLength - 21 + 10 + 4)];
        int p = Scene.readInto(actor, 17, frameData, Scene.writeText("", frameData, 0)) + paletteLength;
        if(alphaSize > 0) {
            frameData[p++] = 0;
            frameData[p++] = 0;
            frameData[p++] = (byte)(alphaSize >>> 8);
            frameData[p++] = (byte)(alphaSize & 255);
            p = Scene.readInto(actor, alphaSize + 4, frameData, Scene.writeText("", frameData, p));
        }

        Scene.writeText("", frameData, Scene.readInto(actor, dataLength - 21, frameData, Scene.writeText("", frameData, Scene.readInto(actor, 4, frameData, p))));

        this.decodeImage(frameData, (byte[])actor.readObject((short)7, false, false));
        // The buffer is only kept as data when keepData is set, so that a linked frame can later
        // decode from it.
        if(!keepData) {
            frameData = null;
        }
        this.data = frameData;
    }

    public final void readLinked(Actor actor) {
        Material linked = (Material)actor.readObject((short)-21, true, false);
        this.width = linked.width;
        this.height = linked.height;
        this.loadFrom(linked, (byte[])actor.readObject((short)7, false, false));
        this.parent = linked;
    }

    /**
     * Only frames with a nonzero mode redecode, using the parent recorded by readLinked.
     */
    public final void applyData(byte[] values) {
        if(this.mode != 0) {
            this.loadFrom(this.parent, values);
            return;
        }
    }

    public Frame(int mode) {
        super(1);
        this.mode = (byte)mode;
        if(mode != 0) {
            return;
        }
    }
}
