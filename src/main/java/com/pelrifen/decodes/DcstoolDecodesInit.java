package com.pelrifen.decodes;

import com.pelrifen.util.ResourceFactory;

import decodes.util.DecodesException;

import ilex.util.Logger;

/**
 * Toolkit set-up around the loading of the DECODES database.
 */
public class DcstoolDecodesInit
{
	/**
	 * Called before the DECODES database is loaded: installs the toolkit's
	 * resource factory, so the load registers its enums, and sets the product
	 * name and version.
	 * @throws DecodesException not thrown here; part of the load sequence
	 */
	public static void preDbLoad()
		throws DecodesException
	{
		// Replaced only when another factory type is installed, so repeated calls keep the
		// existing toolkit factory.
		if (!(decodes.util.ResourceFactory.instance() instanceof ResourceFactory))
			decodes.util.ResourceFactory.setInstance(new ResourceFactory());
		decodes.util.ResourceFactory.instance().initializeDecodesVersion();
	}

	/**
	 * Called after the DECODES database is loaded: makes sure the toolkit's
	 * enum values are present (a program may have loaded the database before
	 * preDbLoad) and its decoding functions are registered.
	 * @throws DecodesException not thrown here; part of the load sequence
	 */
	public static void postDbLoad()
		throws DecodesException
	{
		// Whatever factory is installed now; it is the toolkit's only if preDbLoad ran first.
		decodes.util.ResourceFactory rf = decodes.util.ResourceFactory.instance();
		rf.addBuiltInEnums();
		rf.initializeFunctionList();
		Logger.instance().debug1("DCS Toolkit DECODES extensions installed.");
	}
}
