package fi.jyu.phys.grain.sort.detector;

/**
 * Multi-wire proportional counter (gas detector) of GREAT, 8 channels from the offset.
 */
public class GrainDetectorMWPC extends GrainDetectorValueArray
{
	/**
	 * Create detector with given offset.
	 * @param offset TDR offset of the detector.
	 */
	public GrainDetectorMWPC(int offset)
	{
		// Eight channels from the offset; each keeps only its last value.
		super(offset, 8);
	}
}
