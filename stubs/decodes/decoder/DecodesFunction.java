// Stand-in for decodes.decoder.DecodesFunction: base of the functions a decoding script can call.
package decodes.decoder;

/**
 * A named function usable in decoding scripts (the decoding engine that runs them is a host
 * and not part of this build).
 */
public abstract class DecodesFunction
{
	/** @return the name the scripts call the function by */
	public abstract String getFuncName();
}
