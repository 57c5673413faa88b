package fi.jyu.phys.grain.sort.detector;

/**
 * Clover germanium detectors of the pre-Jurogam2 array, 32 channels from the offset.
 */
public class GrainDetectorPreJ2CArray extends GrainDetectorGermaniumArray
{
	/**
	 * Create array with given offset.
	 * @param offset TDR offset of the array.
	 */
	public GrainDetectorPreJ2CArray(int offset)
	{
		// 32 channels from the offset, with no alias table.
		super(offset, 32);
	}
}
