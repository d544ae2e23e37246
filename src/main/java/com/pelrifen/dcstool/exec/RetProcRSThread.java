package com.pelrifen.dcstool.exec;

import decodes.consumer.DataConsumerException;
import decodes.db.Database;
import decodes.db.DatabaseException;
import decodes.db.NetworkList;
import decodes.db.PresentationGroup;
import decodes.db.RoutingSpec;
import decodes.routing.RoutingSpecThread;

import ilex.util.EnvExpander;
import ilex.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import lrgs.common.SearchCriteria;

/**
 * The class which actually does work associated with a routing specification.
 * <p>
 * RetProcRSThread extends RoutingSpecThread and has the following additional
 * responsibilities:
 * <ol>
 * <li>Copies its counters and the lastRecvTime attribute into the
 *     corresponding RetProcStatus object.
 * </li><li>
 *     At specified intervals, writes the status that it owns to a file.
 *</li><li>
 *     Provides an interface for the executive to obtain information about itself
 *     for status purposes.
 *</li><li>
 *     Provides an interface to allow the executive to shutdown the routing
 *     thread.
 *</li>
 *</ol>
 */
public class RetProcRSThread extends RoutingSpecThread
{
	RetProcExec retProcExec;
	
	private long lastStatusWrite= 0L;
	private boolean cmdFinished = false;
	private int cmdTimeout = 60;
	private String module = "RetProcRSThread";
	/** The network lists named in this process's search criteria file */
	private Vector<NetworkList> tmpNL;
	
	/**
	 * Constructor
	 * @param rpe the executive that owns this thread
	 * @param rs the RoutingSpec to be serviced by this thread
	 */
	public RetProcRSThread(RetProcExec rpe, RoutingSpec rs)
	{
		super(rs);
		this.retProcExec = rpe;
		doRoutingSpecCheck = false; // For now, no time checking
		setStatusFile(null);
		lastStatusWrite = 0L;
		closeDbOnQuit = false;
	}

	/**
	 * Sets the search criteria file's network list.
	 * @param configFile the config file of the retrieval process.
	 * @param myStatus the status of the retrieval process.
	 */
	public void setSearchCriteriaNL(File configFile, RetProcStatus myStatus) {
	        // The search criteria file sits beside the config file and is named after the process,
	        // e.g. config in /x/procs with status name "goes1" gives /x/procs/goes1.sc. A missing
	        // file leaves tmpNL untouched.
	        File scFile= new File(configFile.getParentFile(),
	                myStatus.getName() + ".sc");
            SearchCriteria searchCrit= null;
            try {
                if (scFile.exists())
                {
                    searchCrit= new SearchCriteria(scFile);
                    
                    // Resolve each named network list, retrying without
                    // the ".nl" suffix if it isn't found as given.
                    if (searchCrit != null) {
                        // The list is rebuilt on every call, so names that resolve no longer are
                        // dropped rather than kept from a previous call.
                        tmpNL = new Vector();

                        Iterator it = searchCrit.NetlistFiles.iterator();
                        while (it.hasNext()) {
                            String nm = (String) it.next();
                            NetworkList decNL = Database.getDb().networkListList
                                    .getNetworkList(nm);
                            if (decNL == null) {
                                // Only the last ".nl" occurrence is stripped, e.g. "east.nl"
                                // becomes "east". Names that resolve under neither form are
                                // skipped silently.
                                int idx = nm.lastIndexOf(".nl");
                                if (idx != -1) {
                                    String nnm = nm.substring(0, idx);
                                    decNL = Database.getDb().networkListList
                                            .getNetworkList(nnm);
                                }
                            }
                            if (decNL != null)
                                tmpNL.add(decNL);
                        }
                    }

                }
            } catch(Exception ex)
            {
                Logger.instance().warning(module + ":setSearchCriteriaNL "
                        + "Can't access file '" + scFile.getPath() + "': " + ex);
            }
	}
	
	
	 /**
	  * Seeds the daily counters from the executive's status so today's totals carry across a
	  * restart of this thread.
	  */
	 protected void initStatus() {
		 	RetProcStatus stat = retProcExec.getStatus();
	        // For now, do init status here in parallel with the executive's
	        // management of status. At some point in the future, this parallel
	        // management of status may get removed.
		 	numMsgsToday = stat.msgsToday;
		 	numErrsToday = stat.errsToday;
	 }

	 protected void writeStatus()
	 {
	        // Status is written from loopStart instead.
	 }
	 
	 public void clear()
	 {
	 }
	 
	 
	/**
	 * Called from start of infinite loop in main run() method.
	 */
	protected void loopStart()
	{
		// Shutdown is checked before any status work so a stopping executive gets no further
		// status write from this thread.
		if (retProcExec.isShutdown())
		{
			shutdown();
			return;
		}
		
		RetProcStatus stat = retProcExec.getStatus();
		
		// Check to see if the executive has a new rs object for me.
		if (retProcExec.checkForConfigChange())
		{	
			shutdown();
			stat.setIsRunning(false);
			return;
		}
		
		// Output rotation happens before the counters are copied, so a failed consumer re-open is
		// reflected in the status copied on this pass.
		checkOutput();

		stat.setIsRunning(true);
		copyStatus();
		
		long now = System.currentTimeMillis();
		// File writes are throttled to at most one every two seconds, while the in-memory status
		// is refreshed on every loop pass.
		if (now - lastStatusWrite > 2000L)
		{
			try { stat.writeToFile(); }
			catch(IOException ex)
			{
				// A failed write still advances lastStatusWrite, so the next attempt waits another
				// two seconds rather than retrying on every pass.
				retProcExec.warning("Cannot write status: " + ex);
			}
			
			lastStatusWrite = now;
		}
}

	/**
	 * Copy status from this thread to the external status object.
	 */
	public void copyStatus()
	{
		RetProcStatus stat = retProcExec.getStatus();
		stat.status = currentStatus;
		stat.lastRetrieval = lastRecvTime;
		stat.msgsThisRun = numMsgsRun;
		stat.errsThisRun = numErrsRun;
		stat.msgsToday = numMsgsToday;
		stat.errsToday = numErrsToday;
		// A source reporting null or "none" leaves the previously recorded data source name in
		// place.
		if (source != null)
		{
			String s = source.getActiveSource();
			if (s != null && !s.equals("none"))
			{
				stat.dataSourceName = s;
			}
		}
	}
	
	/**
	 * Closes/re-opens output consumer for time-tag or periodic sequences.
	 */
	public void checkOutput()
	{
		RetProcConfig cfg = retProcExec.getConfig();

		// Deal with output names:
		if (cfg.whereToPutCode == 'T'  
		 && retProcExec.myFileSchedule.isTimeToRun())
		{
			retProcExec.myFileSchedule.justRan();
			
			// Re-open the consumer so that output goes to a new name.
			try
			{
				consumer.getActiveOutput(); // TODO: Why is this call here?
				consumer.close();
				consumer.open(rs.consumerArg, rs.properties);
			}
			catch(DataConsumerException ex)
			{
				// A consumer that cannot be reopened ends the routing loop and records an
				// output-init error status.
				retProcExec.failure(
					"Cannot initialize consumer '" + rs.consumerType 
					+ "': " + ex.toString());
				done = true;
				currentStatus = "ERROR-OutputInit";
				return;
			}
		}
	}

	public void shutdown()
	{
		// The base shutdown runs first; aborting the source afterward unblocks a read that may be
		// waiting for a message.
		super.shutdown();
		
		if (source != null)
		{
			source.abortGetRawMessage();
		}
	}

	/**
	 * Copy over the advanced-tab config items into this thread and its
	 * routing spec.
	 */
	public void setValuesFromAdvancedTab(RetProcConfig rpConfig)
	{
		// Setup Advanced tab inputs
	        rs.enableEquations =  rpConfig.enableComputation;
	        // The advanced-tab setting is inverted, so ignoring limits means limits are not
	        // applied.
	        applySensorLimits = !rpConfig.ignoreSensorLimits; 

	        if (rpConfig.configFile != null
	          && rpConfig.configFile.trim().length() > 0)
	        	compConfigFile = EnvExpander.expand(rpConfig.configFile);
	        
	        if (rpConfig.presentationGroup != null)
	        	setPresentationGroup(rpConfig.presentationGroup);

	        removeRedundantData = rpConfig.removeRedundantData;
	        if (rpConfig.onlyExecuteScriptsNamed)
	        {
	            //Add script name
	            if (rpConfig.scriptsName != null 
	                    && rpConfig.scriptsName.trim().length() > 0)
	            {
	            	// Names are split on single whitespace characters, so consecutive spaces
	            	// produce empty names that are also added.
	            	String result[] = rpConfig.scriptsName.split("\\s");
	            	for (int x=0; x<result.length; x++)
	            		addScriptName(result[x]);
	            }
	        }
	        
			if (rpConfig.otherProps!=null)
			{
				Vector names = new Vector();
				Enumeration pe = rpConfig.otherProps.propertyNames();
				while (pe.hasMoreElements())
					names.add(pe.nextElement());
				// Names are sorted so properties are applied in a stable order regardless of the
				// Properties hash order.
				Collections.sort(names);
				
				// Copy "props."-prefixed properties into the routing spec,
				// without the prefix.
				Iterator it = names.iterator();
				while(it.hasNext())
				{
					String keyName = (String)it.next();
					String value = rpConfig.otherProps.getProperty(keyName);
					if (!keyName.equals("") && keyName.startsWith("props."))
					{
						// Strips the six-character "props." prefix, e.g. "props.foo" is set as
						// "foo"; keys without the prefix are ignored.
						keyName = keyName.substring(6);
						rs.setProperty(keyName, value);
					}
				}
				names=null;
			}
    }
	
    private void setPresentationGroup(String presentationGroupIn)
    {
        // Only the group name is set here; the group contents are not loaded by this method.
        presentationGroup = new PresentationGroup();
        presentationGroup.groupName = presentationGroupIn;
        rs.presentationGroupName = presentationGroupIn;
	}
    
    protected void quit()
    {
		closeResources();
		retProcExec.info("Retrieval process '" + rs.name + "' terminating --------------------");
    }

	protected void startupMsg()
	{
		retProcExec.info("Initializing routing spec");
	}

	@Override
	/**
	 * Checks if any network lists have been modified. If they have update them.
	 */
	protected boolean checkNetworkLists()
	{
		// Without a search criteria list there is nothing to watch, so no reload is reported.
		if(tmpNL == null)
			return false;
		try
		{
			boolean ret = false;
			NetworkList nl;
			Date dbLMT;
			for(Iterator it = tmpNL.iterator();it.hasNext();)
			{
				nl = (NetworkList)it.next();
				dbLMT = rs.getDatabase().getDbIo().getNetworkListLMT(
					nl);
				// Compare with the last time read.
				if (dbLMT != null && nl.lastModifyTime != null
					&& nl.lastModifyTime.compareTo(dbLMT) < 0)
				{
					nl.clear();
					nl.read();
					nl.prepareForExec();
					ret = true;
					Logger.instance().info(
						module + " Reloaded network list '"
						+ nl.name + "'");
				}
			}
			return ret;
		}
		catch(DatabaseException ex)
		{
			Logger.instance().failure(
				module + "Error reading network list: " + ex);
			return false;
		}
	}
}
