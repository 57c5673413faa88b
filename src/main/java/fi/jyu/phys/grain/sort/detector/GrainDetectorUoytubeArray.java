package fi.jyu.phys.grain.sort.detector;

import fi.jyu.phys.grain.sort.GrainGreatDatum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * Array module for Uoytube CsI bars. Channels are connected to bars through
 * the alias table read from the configuration.
 */
public class GrainDetectorUoytubeArray extends GrainDetectorArray
{
	/**
	 * Uoytube bars.
	 */
	public ArrayList<GrainDetectorCsIElement> elements;

	/**
	 * Fold of the array.
	 */
	public int fold;
	
	/**
	 * Create array detector element with default number of CsI bars (96) 
	 * with given offset.
	 * @param offset TDR offset of the array element.
	 * @param p Property list read from user configuration file.
	 * @param tdrnames TDR alias manager.
	 */
	public GrainDetectorUoytubeArray(int offset, Properties p, HashMap<String, Integer> tdrnames)
	{
		span = 96;
		this.offset = offset;
		limit = offset+span;
		elements = new ArrayList<GrainDetectorCsIElement>(1);
		Properties prop = new Properties();
		readUserProperties(p, prop, "uoytube.config");
		readDefaultProperties(prop, "fi.jyu.phys.grain.sort.detector.uoytube");
		// Bars 0 to 95 are looked up under keys from "uoytube.channel.0" to "uoytube.channel.95".
		fillChannelTable(prop, tdrnames, 0, 96, "uoytube.channel.");
	}

	/** 
	 * Create array with same settings as the cloned detector. 
	 * @param offset TDR offset of the element.
	 * @param array {@link GrainDetectorUoytubeArray} object which set the properties.
	 */
	public GrainDetectorUoytubeArray(int offset, GrainDetectorUoytubeArray array)
	{
		span = 96;
		this.offset = offset;
		limit = offset+span;
		elements = new ArrayList<GrainDetectorCsIElement>(1);
		// The channel table is shared by reference with the source array.
		chltable = array.chltable;
	}

	/**
	 * Feed data to detector array. 
	 * @param data Data block to be parsed.
	 */
	public void feed(GrainGreatDatum data)
	{
		// Fold counts every hit, including those whose channel maps outside the array.
		fold++;
		int number = channel2nro(data.channel);
		if (number >= 0 && number < span)
			elements.add(new GrainDetectorCsIElement(number, data));
	}
}
