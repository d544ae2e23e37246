package com.pelrifen.dcstool.gui;

import java.awt.Component;

/**
 * Thrown when an editor field holds a value that cannot be stored; carries the field so the
 * caller can show the message and put the focus on it.
 */
public class BadFieldException extends Exception
{
	/** The field holding the bad value. */
	public Component badField;

	/**
	 * @param field the field holding the bad value
	 * @param msg the message to show
	 */
	public BadFieldException(Component field, String msg)
	{
		super(msg);
		// Any Component may be reported, so combos can be named as well as text fields.
		badField = field;
	}
}
