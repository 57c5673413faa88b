package fi.jyu.phys.grain.sort.detector;

import fi.jyu.phys.grain.sort.GrainGreatDatum;

/**
 * A CsI bar of an array. It keeps what a silicon element keeps: number and energy.
 */
public class GrainDetectorCsIElement extends GrainDetectorSiElement
{
	/**
	 * Generate an element into position number, and supply it with data.
	 * @param number Position/number of the element.
	 * @param data Data to be parsed.
	 */
	public GrainDetectorCsIElement(int number, GrainGreatDatum data)
	{
		// No state or behaviour is added here; only the type differs from GrainDetectorSiElement.
		super(number, data);
	}
}
