package com.pelrifen.decodes.decoder;

import decodes.decoder.DecodesFunction;

/**
 * Decoding-script function "ott": decodes data from OTT loggers.
 * Registered by com.pelrifen.util.ResourceFactory.initializeFunctionList; the
 * decoding engine that calls it is a host and not part of this build.
 */
public class Ott extends DecodesFunction
{
	/** Creates the function. */
	public Ott()
	{
	}

	/** @return the name scripts call this function by */
	public String getFuncName()
	{
		// Scripts refer to the function by this exact name; renaming breaks every caller.
		return "ott";
	}
}
