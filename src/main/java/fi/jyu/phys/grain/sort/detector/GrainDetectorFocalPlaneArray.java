package fi.jyu.phys.grain.sort.detector;

/**
 * Focal plane germanium detector, one channel at the offset. An offset below zero leaves
 * it with no channels.
 */
public class GrainDetectorFocalPlaneArray extends GrainDetectorGermaniumArray
{
	/**
	 * Create array with given offset.
	 * @param offset TDR offset of the array.
	 */
	public GrainDetectorFocalPlaneArray(int offset)
	{
		// Span 1, so the array covers only the channel equal to the offset.
		super(offset, 1);
	}
}
