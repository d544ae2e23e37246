// Stand-in for lrgs.gui.SearchCriteriaEditorIF: a search criteria editor the host can start.
package lrgs.gui;

/**
 * A search criteria editor handed out by the resource factory.
 */
public interface SearchCriteriaEditorIF
{
	/** Shows the editor. */
	void startEditor();
}
