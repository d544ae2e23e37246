package com.pelrifen.decodes.decoder;

import decodes.decoder.DecodesFunction;

/**
 * Decoding-script function "ndbcWind": decodes NDBC wind messages.
 * Registered by com.pelrifen.util.ResourceFactory.initializeFunctionList; the
 * decoding engine that calls it is a host and not part of this build.
 */
public class NdbcWind extends DecodesFunction
{
	/** Creates the function. */
	public NdbcWind()
	{
	}

	/** @return the name scripts call this function by */
	public String getFuncName()
	{
		// Scripts use this string to call the function, so a rename breaks them.
		return "ndbcWind";
	}
}
