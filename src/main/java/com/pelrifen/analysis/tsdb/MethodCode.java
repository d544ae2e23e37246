/*
 * Method codes identified by the first letter of their names; fromCode scans the values in order
 * and falls back to Unknown.
 */
package com.pelrifen.analysis.tsdb;

public enum MethodCode
{
	Observed,
	Computed,
	Keyboard,
	Interpolated,
	Estimated,
	Modeled,
	Unknown;
	
	public char getCode() 
	{
		String s = "" + this;
		return s.charAt(0);
	}
	
	public static MethodCode fromCode(char code)
	{
		for(MethodCode mc : MethodCode.values())
			if (mc.toString().charAt(0) == code)
				return mc;
		// For example 'X' matches no initial and returns Unknown.
		return MethodCode.Unknown;
	}
	
	public static void main(String args[])
	{
		for(MethodCode mc : MethodCode.values())
		{
			System.out.println(mc.getCode() + "=" + mc);
		}
	}
}
