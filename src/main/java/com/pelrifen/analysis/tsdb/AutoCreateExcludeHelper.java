package com.pelrifen.analysis.tsdb;

import decodes.db.DataType;
import decodes.db.Site;
import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 
 * TSDB operations for AutoCreateExclude; 
 */
public class AutoCreateExcludeHelper
{
	/**
	 * Data-access helper for the tsdb_autocreate_exclude table.
	 */
	TempestTsdb tsdb;
	
	public AutoCreateExcludeHelper(TempestTsdb tsdb)
	{
		this.tsdb = tsdb;
	}
	
	/**
	 * Gets the AutoCreateExclude list from the tsdb_autocreate_exclude table.
	 * 
	 * @return ArrayList of AutoCreateExclude objects
	 * @throws DbIoException
	 */
	public ArrayList<AutoCreateExclude> getAutoCreateExcludeList() throws DbIoException
	{
		String q = "SELECT rec_id, site_id, data_type_id " +
				"FROM tsdb_autocreate_exclude ORDER BY rec_id";
				
		ArrayList<AutoCreateExclude> ret = new ArrayList<AutoCreateExclude>();
		
		try
		{
			ResultSet rs = tsdb.doQuery(q);
			// Rows come in rec_id order; on an SQLException the rows read so far are returned
			// after a warning.
			while(rs != null && rs.next())
				ret.add(rs2AutoCreateExclude(rs));
		}
		catch(SQLException ex)
		{
			String msg = "Error while retrieving Auto Create Exclude records "
					+ "from tsdb_autocrete_exclude table ";
			tsdb.warning(msg);
		}
		catch (DbIoException e)
		{
			String msg = "Error while retrieving Auto Create Exclude records "
					+ "from tsdb_autocrete_exclude table " 
					+ e.getLocalizedMessage();
			tsdb.warning(msg);
			// A DbIoException is logged and rethrown, unlike an SQLException above.
			throw new DbIoException(msg);
		}
				
		return ret;
	}
	
	/**
	 * Creates an AutoCreateExclude object from a tsdb_autocreate_exclude record.
	 * 
	 * @param rs ResultSet for the tsdb_autocreate_exclude record
	 * @return AutoCreateExclude object for the  tsdb_autocreate_exclude record
	 * @throws DbIoException
	 */
    private AutoCreateExclude rs2AutoCreateExclude(ResultSet rs)
    	throws DbIoException
    {
    	try
    	{
    		// rec_id, site_id, data_type_id 
    		int i = 1;
    		int recId = rs.getInt(i++);
    		int siteId = rs.getInt(i++);
    		int dataTypeId = rs.getInt(i++);
    		
    		Site site = null;
    		DataType dataType = null;
    		
    		// read site and data type objects
    		if(siteId != -1)
    		{
    			try
    			{
    				site = tsdb.getSiteById(siteId);
    			}
    			catch(NoSuchObjectException ex)
    			{
    				String msg = "rs2AutoCreateExclude: " + ex;
    				tsdb.warning(msg);
    				// ignore the exception and set site object to null
    			}
    		}
    		
    		// -1 in data_type_id likewise means no data type, leaving DataType null.
    		if(dataTypeId != -1)
    		{
    			dataType = tsdb.getDataTypeById(dataTypeId);
    		}
    		
    		// new up a AutoCreateExclude object and return 
    		AutoCreateExclude ace = new AutoCreateExclude( recId, siteId,
    			dataTypeId, site, dataType);
    		
    		return ace;
    		
    	}
    	catch(SQLException ex)
    	{
			String msg = "rs2AutoCreateExclude: " + ex;
			tsdb.warning(msg);
			throw new DbIoException(msg);
    	}
    }
    
    /**
     * Saves the auto create exclude object in the database.
     * 
     * @param autoCreateExclude AutoCreateExclude object
     * @throws DbIoException
     */
    public void saveAutoCreteExclude(AutoCreateExclude autoCreateExclude)
    	throws DbIoException
    {
    	// null check in case a null is passed in
    	if(autoCreateExclude != null)
    	{
    		int recId = autoCreateExclude.getRecId();
    		// -1 marks an unsaved record; a new key is fetched and stored on the object before the
    		// insert.
    		if(recId == -1)
    		{
    			// get the next id for tsdb_autocreate_exclude
    			autoCreateExclude.setRecId(
    	    			tsdb.getKey("tsdb_autocreate_exclude"));
    			
    			String q = "INSERT INTO tsdb_autocreate_exclude ("
    					+ " rec_id, site_id, data_type_id"
    					+ " ) VALUES( " 
    					+ autoCreateExclude.getRecId() + ", "
    					+ autoCreateExclude.getSiteId() + ", "
    					+ autoCreateExclude.getDataTypeId() 
    					+ ")";
    			tsdb.doModify(q);
    			tsdb.commit();
    		}
    		else
    		{
    			// Update
    			String q  = "UPDATE tsdb_autocreate_exclude SET " + 
    				"site_id = " + autoCreateExclude.getSiteId() + ", " + 
    				"data_type_id = " + autoCreateExclude.getDataTypeId() +
    				" WHERE rec_id = " + autoCreateExclude.getRecId();
    			
    			// Updates by rec_id; the stored site_id and data_type_id may be -1.
    			tsdb.doModify(q);
    			tsdb.commit();
    		}
    	}
    }
    
    /**
     * Deletes the AutoCreateExclude object with record id
     * @param recId record id of the AutoCreateExclude
     * @throws DbIoException
     */
    public void deleteAutoCreateExclude(int recId)
    	throws DbIoException
    {
    	// A record id of -1 means the record was never saved
    	if(recId != -1)
    	{
    		String q = "DELETE from tsdb_autocreate_exclude"
    				+ " WHERE rec_id = " + recId;
    			
    		tsdb.doModify(q);
    		tsdb.commit();
    	}
    }
}
