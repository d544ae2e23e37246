// Stand-in for decodes.dbeditor.ChangeTracker: an editor that knows whether it holds unsaved changes.
package decodes.dbeditor;

/**
 * Editor panel with a save-changes check.
 */
public interface ChangeTracker
{
	/** @return true when the editor holds unsaved changes. */
	boolean hasChanged();

	/** Saves the changes; @return true on success. */
	boolean saveChanges();
}
