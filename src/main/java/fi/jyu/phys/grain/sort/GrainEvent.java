package fi.jyu.phys.grain.sort;

/**
 * Base class of the events built by the event builders and handed to the sorters.
 */
public abstract class GrainEvent {

    /** File and block in which the event started. */
    public int file;
    public int block;

    /** Sets a datum to the detector structure. */
    public abstract void set(GrainGreatDatum d);

    /** Post event processing, called by the sorter before process(). */
    public abstract void build();

    /** Records where in the data the event started. */
    public void setPosition(int file, int block) {
	// Both numbers are stored as given, without checks, and replace any earlier position.
	this.file = file;
	this.block = block;
    }
}
