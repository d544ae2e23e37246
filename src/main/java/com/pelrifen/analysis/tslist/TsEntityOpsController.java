package com.pelrifen.analysis.tslist;

/**
Interface for a GUI controller talked to by TsEntityOpsPanel.
*/
public interface TsEntityOpsController
{
	// These are the required action methods:
	/**
	 * This method returns the Entity Name.
	 * @return the entity name
	 */
	public String getEntityName();
	
	/** Saves the Entity Panel */
	public void saveEntity();
	
	/** Closes the Entity Panel */
	public void closeEntity();
	
	/** Calls up the Corrections Flags Menu */
	public void correctionsEntity();
}
