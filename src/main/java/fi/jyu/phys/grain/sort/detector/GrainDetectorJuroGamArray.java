package fi.jyu.phys.grain.sort.detector;

/**
 * JuroGam germanium array, 48 channels from the offset.
 */
public class GrainDetectorJuroGamArray extends GrainDetectorGermaniumArray
{
	/**
	 * Create array with given offset.
	 * @param offset TDR offset of the array.
	 */
	public GrainDetectorJuroGamArray(int offset)
	{
		// 48 consecutive channels: offset up to offset+47.
		super(offset, 48);
	}
}
