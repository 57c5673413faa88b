package fi.jyu.phys.grain.sort;

import java.nio.ByteBuffer;

/**
 * A block of event data passed from input handlers to the parser and from the event builder to
 * the output handlers.
 */
public class GrainDataBlock {

    /** 1: a file block starting with the EBYEDATA header; 0: items only. */
    public int type;
    public ByteBuffer data;
    /** Position of the block in the input. */
    public int file;
    public int block;
    /** Bytes of items for type 0; 0 for type 1, whose header gives it. */
    public int length;

    /**
     * This leaves every number 0 and data null.
     */
    public GrainDataBlock() {
    }

    /**
     * For type 1, pass length 0, because the block header gives the length.
     */
    public GrainDataBlock(int type, ByteBuffer data, int file, int block, int length) {
	this.type = type;
	this.data = data;
	this.file = file;
	this.block = block;
	this.length = length;
    }
}
