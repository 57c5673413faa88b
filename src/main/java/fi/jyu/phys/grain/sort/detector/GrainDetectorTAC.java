package fi.jyu.phys.grain.sort.detector;

import fi.jyu.phys.grain.sort.GrainGreatDatum;

import java.util.HashMap;
import java.util.Properties;

/**
 * Detector module for TAC (time-to-amplitude converter) unit. This is equivalent to
 * CFD signal from plastic.  This module may project to a single ADC but CFDs may be
 * defined as well.
 */
public class GrainDetectorTAC extends GrainDetectorSingle
{
	/**
	 * Time extracted from TAC as a double.
	 */
	public double t;
	
	/**
	 * Construct TAC detector with given offset number and connect detector to 
	 * a given TDR ALIAS name which is defined in configuration file.  If TDR
	 * alias is called NONE, no information of TAC is produced.
	 * @param offset TDR offset of the detector.
	 * @param p Property list read from user configuration file.
	 * @param tdrnames TDR alias manager.
	 * @param name ADC name used in DAQ.
	 */
	public GrainDetectorTAC(int offset, Properties p, HashMap<String, Integer> tdrnames, String name)
	{
		// The TAC occupies a single channel: offset up to, but not including, offset plus one.
		span = 1;
		invalidate();
		this.offset = offset;
		limit = offset+span;
		Properties prop = new Properties();
		readUserProperties(p, prop, "great.config");
		readDefaultProperties(prop, "fi.jyu.phys.grain.sort.detector.tacs");
		// The alias is looked up under the key name plus ".channel". For example, the name "tac1"
		// reads "tac1.channel".
		fillChannelTable(prop, tdrnames, name+".channel");
	}

	/**
	 * Create TAC detector with given offset number from an another detector. Used alias
	 * table is copied. 
	 * @param offset TDR offset of the detector.
	 * @param tac Another TAC detector module.
	 */
	public GrainDetectorTAC(int offset, GrainDetectorTAC tac)
	{
		span = 1;
		invalidate();
		this.offset = offset;
		limit = offset+span;
		// The resolved channel is shared, so the configuration files are not read again.
		this.chl = tac.chl;
	}
	
	/**
	 * Reset the state of this TAC element.
	 */
	public void invalidate()
	{
		super.invalidate();
		t = -1;
	}
	
	/**
	 * Feed data to this element.  CHANNEL and offset are not used. 
	 * @param data Data to be parsed for information of this element.
	 */
	public void feed(GrainGreatDatum data)
	{
		// Only the clock and the value are taken; the base feed is not called here.
		time = data.clock;
		t = data.value;
	}
}
