/*
 * Fixes the element type of an element array to germanium elements and passes each constructor
 * form straight to the base; the subclasses shown use a fixed span from the offset, an alias table
 * from properties, or another array's channels.
 */
package fi.jyu.phys.grain.sort.detector;

import fi.jyu.phys.grain.sort.GrainGreatDatum;

import java.util.HashMap;
import java.util.Properties;

/**
 * Base of the germanium arrays: each hit is kept as a germanium element.
 */
public abstract class GrainDetectorGermaniumArray extends GrainDetectorElementArray<GrainDetectorGeElement>
{
	GrainDetectorGermaniumArray(int offset, int span)
	{
		super(offset, span);
	}

	GrainDetectorGermaniumArray(int offset, int span, Properties p, HashMap<String, Integer> tdrnames, String name, String prefix)
	{
		super(offset, span, p, tdrnames, name, prefix);
	}

	GrainDetectorGermaniumArray(int offset, GrainDetectorGermaniumArray array)
	{
		super(offset, array);
	}

	/**
	 * Builds a germanium element from the number and datum; it keeps only what a silicon element
	 * keeps.
	 */
	GrainDetectorGeElement element(int number, GrainGreatDatum data)
	{
		return new GrainDetectorGeElement(number, data);
	}
}
