package fi.jyu.phys.grain.sort.detector;

/**
 * Photomultiplier tube array, 16 channels from the offset.
 */
public class GrainDetectorPMTArray extends GrainDetectorValueArray
{
	/**
	 * Create detector with given offset.
	 * @param offset TDR offset of the detector.
	 */
	public GrainDetectorPMTArray(int offset)
	{
		// Sixteen channels from the offset; each keeps only its last value.
		super(offset, 16);
	}
}
