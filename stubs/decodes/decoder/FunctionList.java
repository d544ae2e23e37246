// Stand-in for decodes.decoder.FunctionList: registry of decoding-script functions by name.
package decodes.decoder;

import java.util.HashMap;

/**
 * The functions available to decoding scripts, by name (case-insensitive).
 */
public class FunctionList
{
	private static HashMap<String, DecodesFunction> funcs = new HashMap<String, DecodesFunction>();

	/** @param func the function to register (replaces one of the same name) */
	public static synchronized void addFunction(DecodesFunction func)
	{
		funcs.put(func.getFuncName().toLowerCase(), func);
	}

	/**
	 * @param name function name
	 * @return the registered function, or null
	 */
	public static synchronized DecodesFunction lookup(String name)
	{
		return funcs.get(name.toLowerCase());
	}
}
