package fi.jyu.phys.grain.sort.detector;

/**
 * Phase-1 germanium detectors of the pre-Jurogam2 array, 16 channels from the offset.
 */
public class GrainDetectorPreJ2PArray extends GrainDetectorGermaniumArray
{
	/**
	 * Create array with given offset.
	 * @param offset TDR offset of the array.
	 */
	public GrainDetectorPreJ2PArray(int offset)
	{
		// 16 channels from the offset, with no alias table.
		super(offset, 16);
	}
}
