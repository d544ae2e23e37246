// Stand-in for decodes.pgtsdb.PgTimeSeriesDb: PostgreSQL form of the time-series database base (sequence keys).
package decodes.pgtsdb;

import decodes.tsdb.DbIoException;
import decodes.tsdb.TimeSeriesDb;

import java.util.ArrayList;

/** Time-series database on PostgreSQL: ids come from sequences named &lt;table&gt;IdSeq. */
public abstract class PgTimeSeriesDb extends TimeSeriesDb
{
	/**
	 * @param table the table
	 * @return the next value of the table's sequence
	 * @throws DbIoException on SQL error
	 */
	@Override
	public int getKey(String table)
		throws DbIoException
	{
		ArrayList<Object[]> rows = select("SELECT nextval(CAST(? AS regclass))", table + "IdSeq");
		return ((Number)rows.get(0)[0]).intValue();
	}
}
