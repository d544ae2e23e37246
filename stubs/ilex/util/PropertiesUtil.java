// Stand-in for ilex.util.PropertiesUtil: case-blind property lookups and mapping of an object's public fields to and from Properties.
package ilex.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

/** Static helpers for java.util.Properties. */
public class PropertiesUtil
{
	/** @return the value of the name, matched exactly first, then ignoring case; null if absent */
	public static String getIgnoreCase(Properties props, String name)
	{
		String v = props.getProperty(name);
		if (v != null)
			return v;
		for (String k : props.stringPropertyNames())
			if (k.equalsIgnoreCase(name))
				return props.getProperty(k);
		return null;
	}

	/** Removes every entry whose name matches ignoring case. */
	public static void rmIgnoreCase(Properties props, String name)
	{
		for (String k : props.stringPropertyNames())
			if (k.equalsIgnoreCase(name))
				props.remove(k);
	}

	/**
	 * Makes 'to' hold the same entries as 'from' (nothing to do when they are
	 * the same object).
	 */
	public static void copyProps(Properties to, Properties from)
	{
		if (to == from)
			return;
		to.clear();
		for (String k : from.stringPropertyNames())
			to.setProperty(k, from.getProperty(k));
	}

	/** @return true if both hold the same entries (or both are null). */
	public static boolean propertiesEqual(Properties a, Properties b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Sets the object's public fields (String, char, boolean and number types)
	 * from the properties whose names match the field names ignoring case.
	 * Properties that match no field go into the object's public Properties
	 * field, if it has one. Values that cannot be parsed are logged and skipped.
	 */
	public static void loadFromProps(Object obj, Properties props)
	{
		Field[] fields = obj.getClass().getFields();
		Properties other = null;
		for (Field f : fields)
			if (isData(f) && f.getType() == Properties.class)
			{
				try { other = (Properties)f.get(obj); }
				catch (IllegalAccessException ex) {}
			}
		for (String name : props.stringPropertyNames())
		{
			String value = props.getProperty(name);
			Field field = null;
			for (Field f : fields)
				if (isData(f) && f.getType() != Properties.class
				 && f.getName().equalsIgnoreCase(name))
					field = f;
			if (field == null)
			{
				if (other != null)
					other.setProperty(name, value);
				continue;
			}
			try { setField(obj, field, value); }
			catch (Exception ex)
			{
				Logger.instance().warning("Bad value '" + value + "' for property '"
					+ name + "' -- ignored: " + ex);
			}
		}
	}

	/**
	 * Stores the object's public String, char, boolean and number fields
	 * (non-null ones) as properties named by the prefix plus the field name,
	 * and the entries of its public Properties field under their own names.
	 * @param prefix prefix for the names, may be null
	 */
	public static void storeInProps(Object obj, Properties props, String prefix)
	{
		if (prefix == null)
			prefix = "";
		for (Field f : obj.getClass().getFields())
		{
			if (!isData(f))
				continue;
			Object v;
			try { v = f.get(obj); }
			catch (IllegalAccessException ex) { continue; }
			if (v == null)
				continue;
			Class<?> t = f.getType();
			if (t == Properties.class)
			{
				Properties p = (Properties)v;
				for (String k : p.stringPropertyNames())
					props.setProperty(prefix + k, p.getProperty(k));
			}
			else if (t.isPrimitive() || t == String.class)
				props.setProperty(prefix + f.getName(), v.toString());
		}
	}

	private static boolean isData(Field f)
	{
		int m = f.getModifiers();
		return !Modifier.isStatic(m) && !Modifier.isFinal(m);
	}

	private static void setField(Object obj, Field f, String value)
		throws IllegalAccessException
	{
		Class<?> t = f.getType();
		String v = value.trim();
		if (t == String.class)
			f.set(obj, value);
		else if (t == char.class)
		{
			if (value.length() > 0)
				f.setChar(obj, value.charAt(0));
		}
		else if (t == boolean.class)
			f.setBoolean(obj, TextUtil.str2boolean(v));
		else if (t == int.class)
			f.setInt(obj, Integer.parseInt(v));
		else if (t == long.class)
			f.setLong(obj, Long.parseLong(v));
		else if (t == double.class)
			f.setDouble(obj, Double.parseDouble(v));
		else if (t == float.class)
			f.setFloat(obj, Float.parseFloat(v));
		else if (t == short.class)
			f.setShort(obj, Short.parseShort(v));
	}
}
