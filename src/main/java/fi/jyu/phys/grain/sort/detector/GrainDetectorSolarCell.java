package fi.jyu.phys.grain.sort.detector;

import fi.jyu.phys.grain.sort.GrainGreatDatum;

/**
 * Detector module for a solar cell quadrant element, read out with one ADC channel
 * per solar cell.
 */
public class GrainDetectorSolarCell extends GrainDetector
{
	/**
	 * Number in the quadrant.
	 */
	public int number;
	
	/**
	 * Ring of the element (0 to 2 from rings to center).
	 */
	public int ring;
	
	/**
	 * Calibrated and original values of the solar cell as doubles.
	 */
	public double e, oe;

	/**
	 * Identity map from relative channel to cell number. The table is indexed by channel minus
	 * offset and must hold span (32) entries.
	 */
	private static int[] chls =
		new int[] {0, 1, 2, 3, 4, 5, 6, 7,
				   8, 9, 10, 11, 12, 13, 14, 15,
				   16, 17, 18, 19, 20, 21, 22, 23,
				   24, 25, 26, 27, 28, 29, 30, 31};

	/**
	 * Ring per relative channel. The pattern repeats after 16 channels.
	 */
	private static int[] rings = 
		new int[] {2, 2, 2, 2, 1, 1, 0, 2,
				   1, 0, 2, 1, 0, 1, 2, 2,
				   2, 2, 2, 2, 1, 1, 0, 2,
				   1, 0, 2, 1, 0, 1, 2, 2};
	
	/**
	 * Create an empty solar cell.
	 * @param offset TDR offset of the solar cell.
	 */
	public GrainDetectorSolarCell(int offset)
	{
		// Span is set before invalidate so that the range check in feed sees 32.
		span = 32;
		invalidate();
		this.offset = offset;
	}

	/**
	 * Create a new solar cell from given data block.
	 * @param offset TDR offset of the solar cell.
	 * @param data Data to be parsed.
	 */
	public GrainDetectorSolarCell(int offset, GrainGreatDatum data)
	{
		span = 32;
		invalidate();
		this.offset = offset;
		feed(data);
	}
	
	/**
	 * Reset the state of this solar cell.
	 */
	public void invalidate()
	{
		super.invalidate();
		ring = -1;
		number = -1;
		e = -1;
	}
	
	/**
	 * Feed data to this element.  Number and ring are looked up from the channel
	 * relative to the offset.
	 * @param data Data to be parsed for information of this element.
	 */
	public void feed(GrainGreatDatum data)
	{
		super.feed(data);
		int channel = data.channel-offset;
		e = data.value;
		oe = data.orig;
		// Out-of-range channels mark the cell with number minus one. The ring keeps its previous
		// value, which is minus one after a reset.
		if (channel >= 0 && channel < span) {
			number = chls[channel];
			ring = rings[channel];
		} else {
			number = -1;
		}
	}
}
