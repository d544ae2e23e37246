/*
 * Brings the DECODES and time-series database schemas up to fixed revision levels by running SQL
 * statements in a set order. doUpdate releases running locks, then upgrades the DECODES tables,
 * then the time-series tables. Each schema block runs only when the stored version is below its
 * threshold, and the version rows are then set to 8 and 5. Every statement goes through execute,
 * which reports it, runs and commits it on its own, and reports any failure without stopping, so
 * later statements still run after an earlier one fails. After the schema work the dependency
 * table is filled and one algorithm record is added if it is absent.
 */
package com.pelrifen.analysis.tsdb;

import com.pelrifen.util.ShowsProgress;

import decodes.tsdb.DbAlgoParm;
import decodes.tsdb.DbCompAlgorithm;
import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;
import decodes.tsdb.TsdbCompLock;

import ilex.util.EnvExpander;

import java.io.File;
import java.util.List;

/**
Updates a database of older revision level to current revision level.
*/
public class DbUpdater
{
	TempestTsdb theDb;
	final static int latestTsdbRev = 5;
	final static int latestDecodesRev = 8;
	ShowsProgress prog;

	public DbUpdater(TempestTsdb theDb, ShowsProgress prog)
	{
		this.theDb = theDb;
		this.prog = prog;
	}

	/**
	 * Each statement is committed separately, so a failure undoes only that statement. The
	 * exception is caught and reported through the progress sink, and control returns normally, so
	 * the caller's next statement still runs.
	 */
	protected void execute(String q)
	{
		progress(q);
		try
		{
			theDb.doModify(q);
			theDb.commit();
		}
		catch(Exception ex)
		{
			progress("Statement Failed: " + ex);
		}
	}

	public void progress(String msg)
	{
		prog.progress(msg);
	}

	public void doUpdate()
	{
		// Locks are released before any schema change, and the DECODES upgrade runs before the
		// time-series upgrade.
		killDaemons();
		upgradeDecodesDb();
		upgradeTsdb();
		progress("You are strongly advised to restart the system after updating the database!!!");
	}

	public void killDaemons()
	{
		int numLocks = 0;
		// Deleting the scheduler lock file counts as one released lock in the total used for the
		// pause below.
		File f = new File(EnvExpander.expand("$DCSTOOL_HOME/scheduler.lock"));
		if (f.exists())
		{
			f.delete();
			numLocks++;
		}
		try
		{
			// If the locks cannot be listed, the outer catch reports it and the pause is skipped.
			// A failure to release a single lock is reported, and the loop goes on to the next
			// lock.
			List<TsdbCompLock> locks = theDb.getAllCompProcLocks();
			for(TsdbCompLock lock : locks)
			{
				progress("Releasing lock for procID="
					+ lock.getAppId() + ", running on host " + lock.getHost());
				try
				{
					theDb.releaseCompProcLock(lock);
					numLocks++;
				}
				catch (Exception ex)
				{
					progress("Failed to release lock for procID="
						+ lock.getAppId() + ", running on host " + lock.getHost()
						+ ": " + ex);
				}
			}
			// The pause happens only when something was released. For example, with the lock file
			// deleted and two database locks released, numLocks is 3 and the message reads "3
			// locks released".
			if (numLocks > 0)
			{
				progress("" + numLocks + " locks released -- will pause 10 sec.");
				Thread.sleep(10000L);
			}
		}
		catch (Exception ex)
		{
			progress("Cannot list loading application ID locks: " + ex);
		}
	}

	public void upgradeDecodesDb()
	{
		// The version checks are cumulative rather than exclusive. A version-5 database runs the
		// <6, <7 and <8 blocks in order, while a version-7 database runs only the <8 block.
		int decodesDbVersion = theDb.getDecodesDatabaseVersion();
		if (decodesDbVersion < 6)
		{
			String q;
	
			// change DecodesScript table
			q = "ALTER TABLE DecodesScript ADD COLUMN dataorder CHAR";
			execute(q);
	
			// change TransportMedium TABLE
			q = "ALTER TABLE TransportMedium DROP COLUMN DataOrder";
			execute(q);
			q = "ALTER TABLE TransportMedium ADD COLUMN TimeAdjustment integer";
			execute(q);
			q = "ALTER TABLE TransportMedium ADD COLUMN preamble CHAR";
			execute(q);
	
			// create PlatformProperty table
			q = "CREATE TABLE PlatformProperty ( PlatformId INTEGER NOT NULL, "
				+ "name VARCHAR(24) NOT NULL, value VARCHAR(240) NOT NULL )";
			execute(q);
	
			// Add description, elevation & elevUnitAbbr columns
			q = "ALTER TABLE Site ADD COLUMN elevation DOUBLE PRECISION";
			execute(q);
			q = "ALTER TABLE Site ADD COLUMN elevUnitAbbr VARCHAR(24)";
			execute(q);
			q = "ALTER TABLE Site ADD COLUMN description VARCHAR(800)";
			execute(q);
			q = "DROP TABLE DatabaseVersion";
			execute(q);
	
			// Update Network List to add lastModifyTime
			q = "ALTER TABLE NetworkList ADD COLUMN lastModifyTime TIMESTAMP WITH TIME ZONE";
			// The column is added as nullable, filled for existing rows, and only then made NOT
			// NULL. Setting NOT NULL first would fail on rows that still hold nulls.
			execute(q);
			// Update all existing records... set to current time.
			q = "UPDATE NetworkList SET lastModifyTime = current_timestamp";
			execute(q);
			// set column NOT NULL
			q = "ALTER TABLE NetworkList ALTER COLUMN lastModifyTime SET NOT NULL";
			execute(q);
	
			q = "ALTER TABLE Enum ADD COLUMN defaultValue VARCHAR(24)";
			execute(q);
			q = "ALTER TABLE EnumValue ADD COLUMN sortNumber INTEGER";
			execute(q);
			q = "ALTER TABLE RoundingRule DROP COLUMN maxDecimals";
			execute(q);
			q = "ALTER TABLE DataPresentation ADD COLUMN maxDecimals INTEGER";
			execute(q);
			q = "UPDATE DataPresentation SET maxDecimals = 3";
			execute(q);
			q = "ALTER TABLE DataPresentation ALTER COLUMN maxDecimals SET NOT NULL";
			execute(q);
			// The data type IDs are copied into the new table before the old column is dropped.
			// Reversing these steps would lose the existing sensor data types.
			q = "CREATE TABLE ConfigSensorDataType ( configId INTEGER NOT NULL, sensorNumber INTEGER NOT NULL, dataTypeId INTEGER NOT NULL)";
			execute(q);
			q = "INSERT INTO ConfigSensorDataType SELECT configId, sensorNumber, datatypeId from ConfigSensor";
			execute(q);
			q = "ALTER TABLE ConfigSensor DROP COLUMN dataTypeId";
			execute(q);
		}
		
		if (decodesDbVersion < 7)
		{
			String q;
			q = "ALTER TABLE Platform ADD COLUMN platformDesignator VARCHAR(24)";
			execute(q);

			q = "ALTER TABLE PlatformSensor ADD COLUMN dd_nu INTEGER";
			execute(q);

			q = "ALTER TABLE TransportMedium ADD COLUMN timeZone VARCHAR(64)";
			execute(q);
			
			q = "ALTER TABLE SiteName ADD COLUMN dbNum VARCHAR(2)";
			execute(q);

			q = "ALTER TABLE SiteName ADD COLUMN agency_cd VARCHAR(5)";
			execute(q);

			q = "CREATE TABLE DecodesDatabaseVersion ( version INTEGER NOT NULL, "
				+ "options VARCHAR(400))";
			execute(q);
			// A new version table starts at 8, and the unconditional update below also sets it to
			// 8.
			q = "INSERT INTO DecodesDatabaseVersion VALUES(8, NULL)";
			execute(q);
		}
		
		if (decodesDbVersion < 8)
		{
			String q;
			q = "CREATE TABLE SITE_PROPERTY ( site_id INTEGER NOT NULL, "
				+ "prop_name VARCHAR(24) NOT NULL, prop_value VARCHAR(240) NOT NULL )";
			execute(q);
			q = "CREATE UNIQUE INDEX Site_Property_IdNameIdx on SITE_PROPERTY (site_id, prop_name)";
			execute(q);
		}
		
		// This runs on every call, even when no block above ran.
		String q = "UPDATE DecodesDatabaseVersion SET version = 8";
		execute(q);
	}
	
	public void upgradeTsdb()
	{
		String q = null;

		// tsdbVersion is read from the database object's field, and the blocks below are
		// cumulative in the same way as the DECODES ones.
		if (theDb.tsdbVersion < 2)
		{
		}
		if (theDb.tsdbVersion < 3)
		{
			q = "ALTER TABLE CP_COMP_TASKLIST ADD COLUMN source_id INTEGER";
			execute(q);
		}
		if (theDb.tsdbVersion < 4)
		{
			q = "ALTER TABLE CP_COMP_TASKLIST ADD COLUMN fail_time TIMESTAMP WITH TIME ZONE";
			execute(q);
		}
		if (theDb.tsdbVersion < 5)
		{
			q = "CREATE TABLE CP_COMP_DEPENDS ("
				+ "SITE_DATATYPE_ID INTEGER NOT NULL, "
				+ "COMPUTATION_ID INTEGER NOT NULL)";
			execute(q);
			
			q = "CREATE UNIQUE INDEX CP_COMP_DEPENDS_IDX ON "
				+ "CP_COMP_DEPENDS(SITE_DATATYPE_ID, COMPUTATION_ID)";
			execute(q);
			
			q = "ALTER TABLE CP_COMP_TS_PARM ADD COLUMN DATATYPE_ID INTEGER DEFAULT NULL";
			execute(q);

			q = "ALTER TABLE CP_COMP_TS_PARM ADD COLUMN GROUP_ID INTEGER DEFAULT NULL";
			execute(q);

			// The PL/pgSQL body is held in a single-quoted string, so each quote inside it is
			// doubled. On a delete it takes the OLD row, otherwise the NEW row. It inserts one
			// task-list row for each distinct loading application whose computation depends on
			// that row's data_id through CP_COMP_DEPENDS.
			q = 
 "CREATE OR REPLACE FUNCTION new_ts_data () RETURNS TRIGGER AS '\n"
+"DECLARE \n"
+"	app_id_rec RECORD; \n"
+"	del_flag CHAR; \n"
+"	sdi INTEGER; \n"
+"	dval DOUBLE PRECISION; \n"
+"	dtime TIMESTAMP; \n"
+"	dflag INTEGER; \n"
+"	src_id INTEGER; \n"
+"BEGIN \n"
+"	IF TG_OP = ''DELETE'' THEN \n"
+"		del_flag := ''Y''; \n"
+"		sdi := OLD.data_id; \n"
+"		dval := OLD.value; \n"
+"		dtime := OLD.samp_time; \n"
+"		dflag := OLD.flags; \n"
+"		src_id := OLD.source_id; \n"
+"	ELSE \n"
+"		del_flag := ''N''; \n"
+"		sdi := NEW.data_id; \n"
+"		dval := NEW.value; \n"
+"		dtime := NEW.samp_time; \n"
+"		dflag := NEW.flags; \n"
+"		src_id := NEW.source_id; \n"
+"	END IF; \n"
+"	FOR app_id_rec IN  \n"
+"		SELECT DISTINCT LOADING_APPLICATION_ID  \n"
+"		from CP_COMP_DEPENDS, CP_COMPUTATION \n"
+"		where CP_COMP_DEPENDS.SITE_DATATYPE_ID = sdi \n"
+"		and CP_COMP_DEPENDS.COMPUTATION_ID = CP_COMPUTATION.COMPUTATION_ID \n"
+"	LOOP \n"
+"		INSERT INTO cp_comp_tasklist(record_num, loading_application_id,  \n"
+"			site_datatype_id, value, date_time_loaded, start_date_time,  \n"
+"			delete_flag, flags, source_id) \n"
+"			VALUES (nextval(''CP_COMP_TASKLISTIdSeq''),  \n"
+"				app_id_rec.LOADING_APPLICATION_ID,  \n"
+"				sdi, dval, now(), dtime, del_flag, dflag, src_id); \n"
+"	END LOOP; \n"
+"	IF TG_OP = ''DELETE'' THEN \n"
+"		RETURN OLD; \n"
+"	ELSE \n"
+"		RETURN NEW; \n"
+"	END IF; \n"
+"END; \n"
+"' LANGUAGE 'plpgsql'\n"
;
			execute(q);
		}
		
		q = "UPDATE tsdb_database_version SET version = 5";
		// The in-memory version becomes 5 before the update runs, so it stays 5 even if the
		// statement fails.
		theDb.tsdbVersion = 5;
		execute(q);
		
		try
		{
			// pause 3 seconds before populating CP_COMP_DEPENDS
			Thread.sleep(3000L);
			progress("Populating CP_COMP_DEPENDS table.");
			// This runs after CP_COMP_DEPENDS is created above. A failure is reported and does not
			// stop the algorithm step below.
			theDb.makeCpCompDepends();
		}
		catch(Exception ex)
		{
			progress("Failed to populate CP_COMP_DEPENDS table: " + ex);
		}
		
		// Add IncrementalPrecip algorithm if it does not exist.
		try { theDb.getAlgorithm("IncrementalPrecip"); }
		catch(DbIoException ex) {/*ignore*/}
		catch(NoSuchObjectException ex)
		{
			try
			{
				// This code is reached only when the lookup throws NoSuchObjectException. A
				// DbIoException from the lookup is ignored, and no record is written then. The
				// record gets one input parameter and one output parameter.
				DbCompAlgorithm algo = new DbCompAlgorithm("IncrementalPrecip");
				algo.setExecClass("decodes.tsdb.algo.IncrementalPrecip");
				algo.setComment("Compute incremental precip from cumulative precip "
					+ "over a specified period. Period determined by the interval "
					+ "of the output parameter, specificied in the computation "
					+ "record.");
				algo.setProperty("aggLowerBoundClosed", "true");
				algo.setProperty("aggUpperBoundClosed", "true");
				DbAlgoParm parm = new DbAlgoParm("cumulativePrecip", "i");
				algo.addParm(parm);
				parm = new DbAlgoParm("incrementalPrecip", "o");
				algo.addParm(parm);
				theDb.writeAlgorithm(algo);
			}
			catch(DbIoException ex2)
			{
				progress("Cannot write algorithm record: " + ex2);
			}
		}
	}
}
