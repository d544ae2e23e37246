package com.pelrifen.decodes.decoder;

import decodes.decoder.DecodesFunction;

/**
 * Decoding-script function "ndbcTemp": decodes NDBC temperature messages.
 * Registered by com.pelrifen.util.ResourceFactory.initializeFunctionList; the
 * decoding engine that calls it is a host and not part of this build.
 */
public class NdbcTemp extends DecodesFunction
{
	/** Creates the function. */
	public NdbcTemp()
	{
	}

	/** @return the name scripts call this function by */
	public String getFuncName()
	{
		// Scripts call the function by this exact name; changing it breaks those scripts.
		return "ndbcTemp";
	}
}
