package fi.jyu.phys.grain.sort.detector;

import fi.jyu.phys.grain.sort.GrainGreatDatum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * Array that keeps each hit it is fed as an element with its number. The channels are either
 * fixed (offset up to offset+span) or read from a channel names file.
 */
public abstract class GrainDetectorElementArray<E extends GrainDetector> extends GrainDetectorArray
{
	/**
	 * Elements hit in the event.
	 */
	public ArrayList<E> elements;

	/**
	 * Fold of the array.
	 */
	public int fold;

	/**
	 * Create array with fixed channels from offset up to, but not including, offset+span.
	 * @param offset TDR offset of the array.
	 * @param span Number of elements.
	 */
	GrainDetectorElementArray(int offset, int span)
	{
		// With fixed channels, element number = channel - offset, for offset up to offset + span -
		// 1.
		this.offset = offset;
		this.span = span;
		limit = offset+span;
		elements = new ArrayList<E>(1);
	}

	/**
	 * Create array whose elements 0 to span-1 are connected to the TDR channels named by the
	 * keys prefix+number. The keys are read from the file named by name.config in the user
	 * configuration, with defaults from the bundle fi.jyu.phys.grain.sort.detector.name.
	 * @param offset TDR offset of the array.
	 * @param span Number of elements.
	 * @param p Property list read from user configuration file.
	 * @param tdrnames TDR alias manager.
	 * @param name Name of the configuration key and of the defaults bundle.
	 * @param prefix Key of an element without its number.
	 */
	GrainDetectorElementArray(int offset, int span, Properties p, HashMap<String, Integer> tdrnames, String name, String prefix)
	{
		this(offset, span);
		Properties prop = new Properties();
		// User values go in first; the defaults then fill only the keys still missing.
		readUserProperties(p, prop, name+".config");
		readDefaultProperties(prop, "fi.jyu.phys.grain.sort.detector."+name);
		// Filling the table makes lookups ignore offset from here on.
		fillChannelTable(prop, tdrnames, 0, span, prefix);
	}

	/**
	 * Create array with the same channels as another array. The channel table is shared.
	 * @param offset TDR offset of the array.
	 * @param array Array which sets the channels.
	 */
	GrainDetectorElementArray(int offset, GrainDetectorArray array)
	{
		this(offset, array.span);
		// The same table object is used, not a copy. A later fillChannelTable on either array
		// gives only that array a new table.
		chltable = array.chltable;
	}

	/**
	 * Make the element of a hit.
	 * @param number Element number.
	 * @param data Data to be parsed.
	 * @return New element.
	 */
	abstract E element(int number, GrainGreatDatum data);

	/**
	 * Feed data to detector array.
	 * @param data Data block to be parsed.
	 */
	public void feed(GrainGreatDatum data)
	{
		// Fold counts every hit; an element is kept for a connected channel.
		fold++;
		// Fold is counted before the lookup, so 3 hits with one unconnected channel give fold 3
		// but 2 elements.
		int number = channel2nro(data.channel);
		if (number >= 0)
			elements.add(element(number, data));
	}
}
