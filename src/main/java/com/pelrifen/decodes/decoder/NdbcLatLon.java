package com.pelrifen.decodes.decoder;

import decodes.decoder.DecodesFunction;

/**
 * Decoding-script function "ndbcLatLon": decodes NDBC latitude/longitude positions.
 * Registered by com.pelrifen.util.ResourceFactory.initializeFunctionList; the
 * decoding engine that calls it is a host and not part of this build.
 */
public class NdbcLatLon extends DecodesFunction
{
	/** Creates the function. */
	public NdbcLatLon()
	{
	}

	/** @return the name scripts call this function by */
	public String getFuncName()
	{
		// This string is what scripts call the function by, so changing it breaks existing
		// scripts.
		return "ndbcLatLon";
	}
}
