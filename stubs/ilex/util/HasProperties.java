// Stand-in for ilex.util.HasProperties: interface of objects holding named string properties.
package ilex.util;

import java.util.Enumeration;

/** An object holding named string properties. */
public interface HasProperties
{
	/** Sets a property. */
	public void setProperty(String name, String value);

	/** @return a property's value or null. */
	public String getProperty(String name);

	/** @return the property names. */
	public Enumeration getPropertyNames();

	/** Removes a property. */
	public void rmProperty(String name);
}
