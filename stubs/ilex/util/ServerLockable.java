// Stand-in for ilex.util.ServerLockable: callback of a ServerLock holder whose lock file was removed.
package ilex.util;

/** Holder of a ServerLock. */
public interface ServerLockable
{
	/** Called (from the lock's thread) when the held lock file has been deleted. */
	public void lockFileRemoved();
}
