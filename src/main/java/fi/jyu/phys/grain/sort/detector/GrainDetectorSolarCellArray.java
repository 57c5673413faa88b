package fi.jyu.phys.grain.sort.detector;

import fi.jyu.phys.grain.sort.GrainGreatDatum;

import java.util.ArrayList;

/**
 * Solar cell detector group. Group of solar cells readed out with multi-hit ADC module.
 */
public class GrainDetectorSolarCellArray extends GrainDetector
{
	/**
	 * Cells on the array for single event. Do not use this. Save individual sections of event when parsing
	 * if you intent to save data.
	 */
	public ArrayList<GrainDetectorSolarCell> cells;

	/**
	 * Fold of hits received for this array.
	 */
	public int fold;

	/**
	 * Create new solar cell array with given offset. Number of solar cells 
	 * are set to 32 automatically.
	 * @param offset TDR offset of the array.
	 */
	public GrainDetectorSolarCellArray(int offset)
	{
		span = 32;
		this.offset = offset;
		// Channels in the range from offset up to, but not including, limit belong to this array.
		// For example, offset 64 gives limit 96.
		limit = offset+span;
		cells = new ArrayList<GrainDetectorSolarCell>(1);
	}

	/**
	 * Feed data to solar cell array. 
	 * @param data Data to be parsed.
	 */
	public void feed(GrainGreatDatum data)
	{
		// Each hit adds a new cell and the fold only grows. Nothing here clears cells or fold
		// between events.
		fold++;
		cells.add(new GrainDetectorSolarCell(offset, data));
	}
}
