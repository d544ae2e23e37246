-- Sample data for the sample web site (ids in the 9000s): three sites on 'Sample River' with hourly
-- stage, flow, air temperature, battery and water temperature for the last 7 days (value table 9000),
-- the groups 'Sample Plant' (plant group) > 'Sample River' (river system), and 'All Sample Rivers'.
-- Load into a database made from src/main/resources/schema.sql:
--   psql -h 127.0.0.1 -U postgres -d tsdb -f sample-home/web/sample-data.sql
INSERT INTO DataType VALUES (9001, 'SHEF-PE', 'HG'), (9002, 'SHEF-PE', 'QR'), (9003, 'SHEF-PE', 'TA'),
  (9004, 'SHEF-PE', 'VB'), (9005, 'SHEF-PE', 'TW') ON CONFLICT DO NOTHING;
INSERT INTO EngineeringUnit VALUES ('m', 'meters', 'metric', 'length'), ('cms', 'cubic meters per second', 'metric', 'flow'),
  ('degC', 'degrees Celsius', 'metric', 'temperature'), ('V', 'volts', 'univ', 'voltage') ON CONFLICT DO NOTHING;

INSERT INTO Site VALUES (9001, '45.40', '-76.30', 'Upper gage. On the river.'),
  (9002, '45.25', '-76.05', 'Middle gage.'), (9003, '45.10', '-75.80', 'Lower gage.');
INSERT INTO SiteName (siteid, nameType, siteName) VALUES (9001, 'local', 'UPPER'), (9002, 'local', 'MIDDLE'),
  (9003, 'local', 'LOWER');

SELECT create_data_table('9000');
INSERT INTO tsdb_data_tbl_numbers VALUES (9000, 15, 131400, now());
INSERT INTO tsdb_data_desc (data_id, site_id, ts_name, interval_code, duration_code, statistics_code, table_number,
  units_abbr, description, desc_flags, data_type_id, is_numeric, last_modified)
SELECT 9000 + s * 10 + t, 9000 + s, n, 'hour', 'instant', 'inst', 9000, u, n || ' at site ' || s, 0, 9000 + t, 'Y', now()
FROM generate_series(1, 3) s,
  (VALUES (1, 'water_level', 'm'), (2, 'flow', 'cms'), (3, 'air_temp', 'degC'), (4, 'battery', 'V'),
    (5, 'water_temp', 'degC')) AS ts(t, n, u);

-- Hourly values; the latest stage at MIDDLE is flagged red-high (value limit field 0x20) and reviewed (0x1000).
INSERT INTO tsdb_data_9000 (data_id, samp_time, value, flags, source_id)
SELECT d.data_id, date_trunc('hour', now() AT TIME ZONE 'UTC') - h * interval '1 hour',
  CASE d.data_type_id WHEN 9001 THEN 100 + d.site_id % 10 * 0.3 + sin(h / 6.0) * 0.5
    WHEN 9002 THEN 40 + d.site_id % 10 * 5 + sin(h / 6.0) * 8 WHEN 9003 THEN 12 + sin(h / 4.0) * 6
    WHEN 9004 THEN 12.6 - h * 0.002 ELSE 9 + sin(h / 8.0) END,
  CASE WHEN d.data_id = 9021 AND h = 0 THEN 32 + 4096 ELSE 0 END, 0
FROM tsdb_data_desc d, generate_series(0, 167) h
WHERE d.table_number = 9000;

INSERT INTO tsdb_group VALUES (9001, 'Sample Plant', 'plant group', 'Sample plant group'),
  (9002, 'Sample River', 'river system', 'River with three gages'),
  (9003, 'All Sample Rivers', 'river system', 'Every river of the plant group');
INSERT INTO tsdb_group_member_group VALUES (9001, 9002), (9001, 9003);
INSERT INTO tsdb_group_member_site VALUES (9002, 9001), (9002, 9002), (9002, 9003);
INSERT INTO tsdb_group_member_group VALUES (9003, 9002);
