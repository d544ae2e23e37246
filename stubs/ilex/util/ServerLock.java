// Stand-in for ilex.util.ServerLock: a lock file kept fresh by a thread; deleting it tells the holder to stop.
package ilex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A lock held by one process through a file. The holder's thread touches
 * the file every few seconds; any process sees the lock as taken while the
 * file exists and was touched within the last 20 seconds. When the held
 * file is deleted (by anyone), the holder's lockFileRemoved() is called.
 */
public class ServerLock
{
	/** A lock file older than this (msec) is stale and may be taken over. */
	static final long STALE_MSEC = 20000L;
	private static final long TOUCH_MSEC = 5000L;

	private File lockFile;
	private volatile boolean held = false;
	private Thread thread;

	/** @param path the lock file path */
	public ServerLock(String path)
	{
		lockFile = new File(path);
	}

	/** @return true if the file exists and is fresh (held by a running process). */
	public boolean isLocked()
	{
		return lockFile.exists()
			&& System.currentTimeMillis() - lockFile.lastModified() < STALE_MSEC;
	}

	/**
	 * Takes the lock unless another holder has it, and starts keeping it fresh.
	 * @param owner told when the file is removed
	 * @return false if the lock is held elsewhere or the file cannot be written
	 */
	public synchronized boolean obtainLock(final ServerLockable owner)
	{
		if (held || isLocked())
			return false;
		try
		{
			FileOutputStream fos = new FileOutputStream(lockFile);
			fos.write(("" + ProcessHandle.current().pid() + "\n").getBytes());
			fos.close();
		}
		catch (IOException ex)
		{
			Logger.instance().warning("Cannot write lock file '" + lockFile.getPath()
				+ "': " + ex);
			return false;
		}
		held = true;
		thread = new Thread("ServerLock " + lockFile.getName())
		{
			public void run()
			{
				long lastTouch = System.currentTimeMillis();
				while (held)
				{
					try { sleep(500L); }
					catch (InterruptedException ex) {}
					if (!held)
						break;
					if (!lockFile.exists())
					{
						held = false;
						Logger.instance().info("Lock file '" + lockFile.getPath()
							+ "' removed.");
						owner.lockFileRemoved();
						break;
					}
					long now = System.currentTimeMillis();
					if (now - lastTouch >= TOUCH_MSEC)
					{
						lockFile.setLastModified(now);
						lastTouch = now;
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				if (held)
					lockFile.delete();
			}
		});
		return true;
	}

	/** Stops keeping the lock and deletes the file. */
	public synchronized void releaseLock()
	{
		if (!held)
			return;
		held = false;
		if (thread != null)
			thread.interrupt();
		lockFile.delete();
	}

	/** Deletes the lock file, which stops the process holding it. */
	public void deleteLockFile()
	{
		lockFile.delete();
	}
}
