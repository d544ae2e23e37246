-- Schema of the time-series database (PostgreSQL): the tables, sequences, functions and seed rows that the SQL of
-- TempestTsdb and its helpers, and the decodes.* stand-ins, use. Load it into an empty database:
--   createdb -h localhost -U postgres tsdb && psql -h localhost -U postgres -d tsdb -f schema.sql
-- Columns marked "-- for the stand-in base class" are not named in the project's SQL; they serve the inherited
-- decodes.tsdb/pgtsdb calls (getComputationById, writeComputation, writeAlgorithm, getAllCompProcLocks, getKey, ...)
-- or the stand-in DECODES database (Database.read, DataTypeSet.write). Dates are written as 'yyyy-MM-dd HH:mm:ss' UTC literals
-- (TempestTsdb.java:106-115), booleans as 'Y'/'N' (sqlBoolean). Version rows: TSDB 5, DECODES 8 (DbUpdater.java:26-27),
-- so the upgrade ALTERs of DbUpdater (older revisions only) do not run; tables touched only by them are left out.

-- ===================== DECODES tables read by the project's SQL =====================

CREATE TABLE DataType (                          -- TempestTsdb.java:1869-1875, 1913
  id        INT PRIMARY KEY,
  standard  VARCHAR(24) NOT NULL,
  code      VARCHAR(65) NOT NULL
);
CREATE SEQUENCE DataTypeIdSeq;                    -- for the stand-in base class (Database.dataTypeSet.write, TsACEDialog.java:464-473)

CREATE TABLE Site (                              -- read by the project's SiteHelper (TempestTsdb.getSiteById)
  id          INT PRIMARY KEY,
  latitude    VARCHAR(24),                       -- Site.latitude (GoogleMapElement.java:198-219)
  longitude   VARCHAR(24),                       -- Site.longitude (GoogleMapElement.java:227-246)
  description VARCHAR(800)                       -- DbUpdater.java:140; Site.getDescription (SelectSiteElement.java:151)
);

CREATE TABLE SiteName (                          -- TempestTsdb.java:228, 252-254, 307; name types stored in lower case (:250-253)
  siteid    INT NOT NULL,
  nameType  VARCHAR(24) NOT NULL,
  siteName  VARCHAR(64) NOT NULL,
  dbNum     VARCHAR(2),
  agency_cd VARCHAR(5),
  PRIMARY KEY (siteid, nameType)
);

CREATE TABLE Site_Property (                     -- DbUpdater.java:209-213; Site.getProperty("DescriptiveName") (DataDescriptor.java:183)
  site_id    INT NOT NULL,
  prop_name  VARCHAR(24) NOT NULL,
  prop_value VARCHAR(240) NOT NULL
);
CREATE UNIQUE INDEX Site_Property_IdNameIdx ON Site_Property (site_id, prop_name);

CREATE TABLE EngineeringUnit (                   -- TempestTsdb.java:2324
  unitAbbr VARCHAR(24) PRIMARY KEY,
  name     VARCHAR(64),
  family   VARCHAR(24),
  measures VARCHAR(24)
);

CREATE TABLE PresentationGroup (                 -- TempestTsdb.java:1845-1848 (group named 'tsdb')
  id   INT PRIMARY KEY,
  name VARCHAR(64) NOT NULL
);

CREATE TABLE DataPresentation (                  -- TempestTsdb.java:1845-1848
  groupId    INT NOT NULL,
  dataTypeId INT NOT NULL,
  unitAbbr   VARCHAR(24)
);

CREATE TABLE Enum (                              -- TempestTsdb.java:2445
  id           INT PRIMARY KEY,
  name         VARCHAR(24) NOT NULL UNIQUE,
  defaultValue VARCHAR(24)
);

CREATE TABLE EnumValue (                         -- TempestTsdb.java:2456
  enumId      INT NOT NULL,
  enumValue   VARCHAR(24) NOT NULL,
  description VARCHAR(400),
  execClass   VARCHAR(160),
  editClass   VARCHAR(160),
  sortNumber  INT,
  PRIMARY KEY (enumId, enumValue)
);

CREATE TABLE Platform (                          -- PlatformHelper.java:33
  id                 INT PRIMARY KEY,
  siteId             INT,
  platformDesignator VARCHAR(24)
);

CREATE TABLE TransportMedium (                   -- PlatformHelper.java:77-80 ('goes', 'goes-self-timed' compared lower-cased)
  platformId INT NOT NULL,
  mediumType VARCHAR(24) NOT NULL,
  mediumId   VARCHAR(64) NOT NULL
);

CREATE TABLE DecodesDatabaseVersion (            -- DbUpdater.java:197-203, 216
  version INT NOT NULL,
  options VARCHAR(400)
);

-- ===================== Computation tables =====================

CREATE TABLE hdb_loading_application (           -- TempestTsdb.java:2259, 2559; LimitsHelper.java:579-581
  loading_application_id   INT PRIMARY KEY,
  loading_application_name VARCHAR(24) NOT NULL UNIQUE
);

CREATE TABLE cp_algorithm (                      -- LimitsHelper.java:511; DbUpdater.java:327-345
  algorithm_id   INT PRIMARY KEY,
  algorithm_name VARCHAR(64) NOT NULL UNIQUE,
  exec_class     VARCHAR(240),                   -- for the stand-in base class (writeAlgorithm: setExecClass)
  cmmnt          VARCHAR(1000)                   -- for the stand-in base class (writeAlgorithm: setComment)
);
CREATE SEQUENCE cp_algorithmIdSeq START 9;        -- for the stand-in base class (writeAlgorithm)

CREATE TABLE cp_algo_ts_parm (                   -- TempestTsdb.java:2683-2692; TsDefinitionHelper.java:207-213
  algorithm_id   INT NOT NULL,
  algo_role_name VARCHAR(24) NOT NULL,
  parm_type      VARCHAR(24) NOT NULL,
  PRIMARY KEY (algorithm_id, algo_role_name)
);

CREATE TABLE cp_algo_property (                  -- for the stand-in base class (writeAlgorithm: setProperty, DbUpdater.java:339-340)
  algorithm_id INT NOT NULL,
  prop_name    VARCHAR(48) NOT NULL,
  prop_value   VARCHAR(240) NOT NULL,
  PRIMARY KEY (algorithm_id, prop_name)
);

CREATE TABLE cp_computation (                    -- LimitsHelper.java:101-108; TempestTsdb.java:2516-2525, 2683-2699
  computation_id         INT PRIMARY KEY,
  computation_name       VARCHAR(64) NOT NULL,   -- TsDefinitionHelper.java:207
  algorithm_id           INT,
  loading_application_id INT,
  enabled                VARCHAR(5)              -- for the stand-in base class (DbComputation.setEnabled/isEnabled)
);
CREATE SEQUENCE cp_computationIdSeq;             -- for the stand-in base class (writeComputation of id -1)

CREATE TABLE cp_comp_ts_parm (                   -- LimitsHelper.java:101-108; TempestTsdb.java:2141, 2195, 2683-2699; SeverityHelper.java:241
  computation_id   INT NOT NULL,
  algo_role_name   VARCHAR(24) NOT NULL,
  site_datatype_id INT,
  interval         VARCHAR(24),                  -- for the stand-in base class (DbCompParm interval)
  table_selector   VARCHAR(24),                  -- for the stand-in base class (DbCompParm table selector)
  group_id         INT DEFAULT NULL,             -- DbUpdater.java:252; -1 or NULL = none
  PRIMARY KEY (computation_id, algo_role_name)
);

CREATE TABLE cp_comp_property (                  -- LimitsHelper.java:204-214; SeverityHelper.java:220-246
  computation_id INT NOT NULL,
  prop_name      VARCHAR(48) NOT NULL,
  prop_value     VARCHAR(512) NOT NULL,
  PRIMARY KEY (computation_id, prop_name)
);

CREATE TABLE CP_COMP_DEPENDS (                   -- DbUpdater.java:240-247
  SITE_DATATYPE_ID INTEGER NOT NULL,
  COMPUTATION_ID   INTEGER NOT NULL
);
CREATE UNIQUE INDEX CP_COMP_DEPENDS_IDX ON CP_COMP_DEPENDS(SITE_DATATYPE_ID, COMPUTATION_ID);

CREATE TABLE cp_comp_tasklist (                  -- TempestTsdb.java:981-994, 1049-1067; trigger below
  record_num             INT PRIMARY KEY,
  loading_application_id INT NOT NULL,
  site_datatype_id       INT NOT NULL,
  interval               VARCHAR(24),
  table_selector         VARCHAR(24),
  value                  DOUBLE PRECISION,
  date_time_loaded       TIMESTAMP NOT NULL,
  start_date_time        TIMESTAMP NOT NULL,
  delete_flag            VARCHAR(1),
  model_run_id           INT,
  flags                  INT,
  source_id              INTEGER,                -- DbUpdater.java:230
  fail_time              TIMESTAMP WITH TIME ZONE -- DbUpdater.java:235
);
CREATE SEQUENCE CP_COMP_TASKLISTIdSeq;           -- DbUpdater.java:293

CREATE TABLE cp_comp_proc_lock (                 -- for the stand-in base class (getAllCompProcLocks/releaseCompProcLock, DbUpdater.java:80-87)
  loading_application_id INT PRIMARY KEY,        -- for the stand-in base class (TsdbCompLock.getAppId)
  host                   VARCHAR(400)            -- for the stand-in base class (TsdbCompLock.getHost)
);

CREATE TABLE tsdb_database_version (             -- DbUpdater.java:308; read into tsdbVersion at connect
  version INT NOT NULL
);

-- ===================== Tempest tables =====================

CREATE TABLE tsdb_data_desc (                    -- TempestTsdb.java:90-93, 1338-1388
  data_id             INT PRIMARY KEY,
  site_id             INT NOT NULL,
  ts_name             VARCHAR(64),
  interval_code       VARCHAR(24),
  duration_code       VARCHAR(24),
  statistics_code     VARCHAR(24),
  platform_designator VARCHAR(24),
  decodes_sensor_name VARCHAR(64),
  table_number        INT NOT NULL,
  units_abbr          VARCHAR(24),
  description         VARCHAR(1000),
  desc_flags          INT,
  data_type_id        INT NOT NULL,
  is_numeric          VARCHAR(5),
  last_modified       TIMESTAMP
);
CREATE SEQUENCE tsdb_data_descIdSeq;             -- getKey("tsdb_data_desc"), TempestTsdb.java:1288

CREATE TABLE tsdb_data_tbl_numbers (             -- TempestTsdb.java:1508-1596 (INSERT and SELECT * by position)
  table_number      INT PRIMARY KEY,
  num_data_ids      INT NOT NULL,
  est_annual_values INT NOT NULL,
  creation_time     TIMESTAMP
);

CREATE TABLE tsdb_data_source (                  -- TempestTsdb.java:1618-1747 (INSERT and SELECT * by position)
  source_id              INT PRIMARY KEY,
  loading_application_id INT NOT NULL,
  method_code            CHAR(1),
  sub_name               VARCHAR(80),
  computation_id         INT
);
CREATE SEQUENCE tsdb_data_sourceIdSeq;           -- TempestTsdb.java:1719

CREATE TABLE tsdb_autocreate_exclude (           -- AutoCreateExcludeHelper.java:36, 146-183; -1 = any
  rec_id       INT PRIMARY KEY,
  site_id      INT NOT NULL,
  data_type_id INT NOT NULL
);
CREATE SEQUENCE tsdb_autocreate_excludeIdSeq;    -- AutoCreateExcludeHelper.java:144

CREATE TABLE tsdb_group (                        -- GroupHelper.java:20-21, 360-370
  group_id          INT PRIMARY KEY,
  group_name        VARCHAR(64) NOT NULL,
  group_type        VARCHAR(24),
  group_description VARCHAR(1000)
);
CREATE SEQUENCE tsdb_groupIdSeq;                 -- GroupHelper.java:360

-- group members (INSERT ... values(group, member) by position: GroupHelper.java:387-437)
CREATE TABLE tsdb_group_member_ts        (group_id INT NOT NULL, data_id INT NOT NULL);
CREATE TABLE tsdb_group_member_site      (group_id INT NOT NULL, site_id INT NOT NULL);
CREATE TABLE tsdb_group_member_dt        (group_id INT NOT NULL, data_type_id INT NOT NULL);
CREATE TABLE tsdb_group_member_interval  (group_id INT NOT NULL, interval_code VARCHAR(24) NOT NULL);
CREATE TABLE tsdb_group_member_statcode  (group_id INT NOT NULL, statistics_code VARCHAR(24) NOT NULL);
CREATE TABLE tsdb_group_member_group     (parent_group_id INT NOT NULL, child_group_id INT NOT NULL);

CREATE TABLE tsdb_severity (                     -- SeverityHelper.java:19-20, 122-165
  severity_id   INT PRIMARY KEY,
  severity_name VARCHAR(64),
  description   VARCHAR(400),
  last_modified TIMESTAMP
);
CREATE SEQUENCE tsdb_severityIdSeq;              -- SeverityHelper.java:122

CREATE TABLE tsdb_severity_action_assoc (        -- SeverityHelper.java:76, 147-156; AlarmsHelper.java:176, 242
  severity_id INT NOT NULL,
  action_id   INT NOT NULL
);

CREATE TABLE tsdb_alarm_action (                 -- AlarmsHelper.java:29-31, 128-152
  action_id         INT PRIMARY KEY,
  action_name       VARCHAR(64),
  action_type       VARCHAR(24),                 -- an AlarmType enum value
  enabled           VARCHAR(5),
  current_data_only VARCHAR(5),
  description       VARCHAR(400)
);
CREATE SEQUENCE tsdb_alarm_actionIdSeq;          -- AlarmsHelper.java:128

CREATE TABLE tsdb_alarm_action_property (        -- AlarmsHelper.java:89, 158-171 (INSERT by position)
  action_id  INT NOT NULL,
  prop_name  VARCHAR(64) NOT NULL,
  prop_value VARCHAR(400)
);

CREATE TABLE tsdb_alarm_assertion (              -- AlarmAssertionHelper.java:31-32, 198-259, 306-392
  data_id     INT NOT NULL,
  source_id   INT NOT NULL,
  severity_id INT,
  flag_value  INT,
  message     VARCHAR(400),
  assert_time TIMESTAMP,
  comment     VARCHAR(400)
);

CREATE TABLE tsdb_alarm_history (                -- AlarmAssertionHelper.java:38, 86-90, 216, 273-283; a pair recurs over time
  data_id       INT NOT NULL,
  source_id     INT NOT NULL,
  severity_id   INT,
  flag_value    INT,
  message       VARCHAR(400),
  assert_time   TIMESTAMP,
  comment       VARCHAR(400),
  end_time      TIMESTAMP,
  was_dismissed VARCHAR(5),
  dismissed_by  VARCHAR(64)
);

CREATE TABLE tsdb_property (                     -- LimitsHelper.java:291-339 (season definitions; INSERT by position)
  prop_name  VARCHAR(64) PRIMARY KEY,
  prop_value VARCHAR(240)
);

-- ===================== Functions =====================

-- Body as written in DbUpdater.java:258-303: one task per loading application whose computation depends on the data id.
CREATE OR REPLACE FUNCTION new_ts_data () RETURNS TRIGGER AS '
DECLARE
	app_id_rec RECORD;
	del_flag CHAR;
	sdi INTEGER;
	dval DOUBLE PRECISION;
	dtime TIMESTAMP;
	dflag INTEGER;
	src_id INTEGER;
BEGIN
	IF TG_OP = ''DELETE'' THEN
		del_flag := ''Y'';
		sdi := OLD.data_id;
		dval := OLD.value;
		dtime := OLD.samp_time;
		dflag := OLD.flags;
		src_id := OLD.source_id;
	ELSE
		del_flag := ''N'';
		sdi := NEW.data_id;
		dval := NEW.value;
		dtime := NEW.samp_time;
		dflag := NEW.flags;
		src_id := NEW.source_id;
	END IF;
	FOR app_id_rec IN
		SELECT DISTINCT LOADING_APPLICATION_ID
		from CP_COMP_DEPENDS, CP_COMPUTATION
		where CP_COMP_DEPENDS.SITE_DATATYPE_ID = sdi
		and CP_COMP_DEPENDS.COMPUTATION_ID = CP_COMPUTATION.COMPUTATION_ID
	LOOP
		INSERT INTO cp_comp_tasklist(record_num, loading_application_id,
			site_datatype_id, value, date_time_loaded, start_date_time,
			delete_flag, flags, source_id)
			VALUES (nextval(''CP_COMP_TASKLISTIdSeq''),
				app_id_rec.LOADING_APPLICATION_ID,
				sdi, dval, now(), dtime, del_flag, dflag, src_id);
	END LOOP;
	IF TG_OP = ''DELETE'' THEN
		RETURN OLD;
	ELSE
		RETURN NEW;
	END IF;
END;
' LANGUAGE 'plpgsql';

-- Called as "select create_data_table('0007')" (TempestTsdb.java:1305-1314); result logged. Creates the numeric and character
-- value tables of one table number and their _orig copies (read/written by fillOriginalTimeSeries/saveOriginalTimeSeries,
-- TempestTsdb.java:494, 841). Column order matters: rows are INSERTed without a column list (TempestTsdb.java:793-798, 897-902).
-- The trigger goes on the numeric table only (new_ts_data stores value as DOUBLE PRECISION).
CREATE OR REPLACE FUNCTION create_data_table(suffix TEXT) RETURNS TEXT AS $$
BEGIN
  EXECUTE format('CREATE TABLE tsdb_data_%s (data_id INT NOT NULL, samp_time TIMESTAMP NOT NULL, '
    'value DOUBLE PRECISION, flags INT NOT NULL DEFAULT 0, source_id INT, PRIMARY KEY (data_id, samp_time))', suffix);
  EXECUTE format('CREATE TABLE tsdb_cdata_%s (data_id INT NOT NULL, samp_time TIMESTAMP NOT NULL, '
    'value VARCHAR(400), flags INT NOT NULL DEFAULT 0, source_id INT, PRIMARY KEY (data_id, samp_time))', suffix);
  EXECUTE format('CREATE TABLE tsdb_data_%s_orig (LIKE tsdb_data_%s INCLUDING ALL)', suffix, suffix);
  EXECUTE format('CREATE TABLE tsdb_cdata_%s_orig (LIKE tsdb_cdata_%s INCLUDING ALL)', suffix, suffix);
  EXECUTE format('CREATE TRIGGER tsdb_data_%s_trig AFTER INSERT OR UPDATE OR DELETE ON tsdb_data_%s '
    'FOR EACH ROW EXECUTE PROCEDURE new_ts_data()', suffix, suffix);
  RETURN 'created tsdb_data_' || suffix || ', tsdb_cdata_' || suffix || ' and their _orig tables';
END;
$$ LANGUAGE plpgsql;

-- ===================== Seed rows the code needs =====================

INSERT INTO tsdb_database_version VALUES (5);                 -- DbUpdater.java:26, 308
INSERT INTO DecodesDatabaseVersion VALUES (8, NULL);          -- DbUpdater.java:27, 202

INSERT INTO hdb_loading_application VALUES
  (1, 'utility'),                                             -- default -a, TempestTsdbAppTemplate.java:29
  (2, 'decodes'),                                             -- TsdbConsumer default appName, TsdbConsumer.java:92
  (3, 'LimitChecker'),                                        -- LimitsHelper.java:579-590
  (4, 'corrections');                                         -- TsCorrectionsPanelHelper.java:103-108

-- Limit algorithms looked up by name (LimitsHelper.java:28-33, 511-566); parm 'input', types 'i' / 'id' (LimitsHelper.java:657, 693)
INSERT INTO cp_algorithm VALUES
  (1, 'LimitsOnValue',      'com.pelrifen.analysis.limits.LimitsOnValue',      NULL),
  (2, 'LimitsOnROC_5min',   'com.pelrifen.analysis.limits.LimitsOnROC_5min',   NULL),
  (3, 'LimitsOnROC_10min',  'com.pelrifen.analysis.limits.LimitsOnROC_10min',  NULL),
  (4, 'LimitsOnROC_15min',  'com.pelrifen.analysis.limits.LimitsOnROC_15min',  NULL),
  (5, 'LimitsOnROC_20min',  'com.pelrifen.analysis.limits.LimitsOnROC_20min',  NULL),
  (6, 'LimitsOnROC_30min',  'com.pelrifen.analysis.limits.LimitsOnROC_30min',  NULL),
  (7, 'LimitsOnROC_Hour',   'com.pelrifen.analysis.limits.LimitsOnROC_Hour',   NULL),
  (8, 'LimitsOnROC_Day',    'com.pelrifen.analysis.limits.LimitsOnROC_Day',    NULL);
INSERT INTO cp_algo_ts_parm VALUES
  (1, 'input', 'i'), (2, 'input', 'id'), (3, 'input', 'id'), (4, 'input', 'id'),
  (5, 'input', 'id'), (6, 'input', 'id'), (7, 'input', 'id'), (8, 'input', 'id');

-- Enums read by name: AlarmType (Severity.java:133, TsAlarmActionPanel.java:77) and TableStyle (TableChart.java:36-68).
-- Exec classes are the project's; the value names are a choice.
INSERT INTO Enum VALUES (1, 'AlarmType', NULL), (2, 'TableStyle', NULL);
INSERT INTO EnumValue VALUES
  (1, 'Email', 'Send an e-mail',           'com.pelrifen.analysis.alarms.EmailAlarm', NULL, 1),
  (1, 'Log',   'Append to a log file',     'com.pelrifen.analysis.alarms.LogAlarm',   NULL, 2),
  (1, 'Voice', 'Place a voice call',       'com.pelrifen.analysis.alarms.VoiceAlarm', NULL, 3),
  (2, 'opg-sat-gage',        'Satellite gage report',        'com.pelrifen.analysis.web.OpgSatGageColumnizer',       NULL, 1),
  (2, 'opg-batt-wat-air',    'Battery, water and air report', 'com.pelrifen.analysis.web.OpgBattWatAirColumnizer',    NULL, 2),
  (2, 'opg-plant-group-sat', 'Plant group satellite report', 'com.pelrifen.analysis.web.OpgPlantGroupSatColumnizer', NULL, 3);

-- dcsexec: DECODES records of the retrieval processes (read by the lrgs.gui.DecodesInterface stand-in through
-- decodes.db.DatabaseIO): data sources (RetProcExec.java:478-494; LRGS host/port in dataSourceArg "host=..., port=..."),
-- network lists named in .sc files (RetProcRSThread.java:93-110, 362), and the enums ResourceFactory.addBuiltInEnums
-- extends (ResourceFactory.java:139, 161) and the routing stand-in reads consumer classes from.
CREATE SEQUENCE DataSourceIdSeq;
CREATE TABLE DataSource (
  id             INT PRIMARY KEY DEFAULT nextval('DataSourceIdSeq'),
  name           VARCHAR(64) NOT NULL UNIQUE,
  dataSourceType VARCHAR(24) NOT NULL,            -- 'lrgs'
  dataSourceArg  VARCHAR(400)
);
CREATE SEQUENCE NetworkListIdSeq;
CREATE TABLE NetworkList (
  id             INT PRIMARY KEY DEFAULT nextval('NetworkListIdSeq'),
  name           VARCHAR(64) NOT NULL UNIQUE,
  lastModifyTime TIMESTAMP
);
CREATE TABLE NetworkListEntry (
  networkListId  INT NOT NULL,
  transportId    VARCHAR(64) NOT NULL             -- DCP address
);
INSERT INTO Enum SELECT COALESCE(MAX(id), 0) + 1, 'DataConsumer', 'file' FROM Enum;
INSERT INTO Enum SELECT COALESCE(MAX(id), 0) + 1, 'OutputFormat', 'raw' FROM Enum;
INSERT INTO EnumValue SELECT e.id, v.val, v.descr, v.cls, NULL, v.sortnum
  FROM Enum e, (VALUES
    ('file',        'Write to one file',           'decodes.consumer.FileConsumer',          1),
    ('directory',   'One file per message',        'decodes.consumer.DirectoryConsumer',     2),
    ('pipe',        'Pipe into a command',         'decodes.consumer.PipeConsumer',          3),
    ('TsdbConsumer','Store in the time-series database', 'com.pelrifen.analysis.tsdb.TsdbConsumer', 4))
    AS v(val, descr, cls, sortnum)
  WHERE e.name = 'DataConsumer';
INSERT INTO EnumValue SELECT e.id, v.val, v.descr, NULL, NULL, v.sortnum
  FROM Enum e, (VALUES ('raw', 'Message as received', 1), ('human-readable', 'Readable listing', 2))
    AS v(val, descr, sortnum)
  WHERE e.name = 'OutputFormat';

-- tslist: engineering units listed by the editor's EU select dialog (EUTableModel) and looked up
-- by abbreviation (TempestTsdb.readEngineeringUnit)
INSERT INTO EngineeringUnit(unitAbbr, name, family, measures) VALUES
  ('ft', 'feet', 'English', 'Length'),
  ('in', 'inches', 'English', 'Length'),
  ('m', 'meters', 'Metric', 'Length'),
  ('mm', 'millimeters', 'Metric', 'Length'),
  ('cfs', 'cubic feet per second', 'English', 'Flow'),
  ('cms', 'cubic meters per second', 'Metric', 'Flow'),
  ('degF', 'degrees Fahrenheit', 'English', 'Temperature'),
  ('degC', 'degrees Celsius', 'Metric', 'Temperature'),
  ('V', 'volts', 'univ', 'Voltage'),
  ('%', 'percent', 'univ', 'Ratio')
ON CONFLICT DO NOTHING;
