// Stand-in for lrgs.rtstat.LrgsConfigPanel: a tab of the LRGS configuration dialog.
package lrgs.rtstat;

/**
 * A panel added as a tab to the LRGS configuration dialog.
 */
public interface LrgsConfigPanel
{
	/** @return the tab label. */
	String getLabel();
}
