package com.pelrifen.decodes.decoder;

import decodes.decoder.DecodesFunction;

/**
 * Decoding-script function "ndbc921Wind": decodes NDBC 921 wind messages.
 * Registered by com.pelrifen.util.ResourceFactory.initializeFunctionList; the
 * decoding engine that calls it is a host and not part of this build.
 */
public class Ndbc921Wind extends DecodesFunction
{
	/** Creates the function. */
	public Ndbc921Wind()
	{
	}

	/** @return the name scripts call this function by */
	public String getFuncName()
	{
		// Scripts call this function by this exact string, so renaming it breaks every script that
		// uses it.
		return "ndbc921Wind";
	}
}
