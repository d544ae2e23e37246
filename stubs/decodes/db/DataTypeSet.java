// Stand-in for decodes.db.DataTypeSet: the data types of the DECODES database.
package decodes.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/** The data types known to the DECODES database. */
public class DataTypeSet
{
	private ArrayList<DataType> types = new ArrayList<DataType>();

	/**
	 * @param standard the standard (case ignored)
	 * @param code the code (case ignored)
	 * @return the data type, or null
	 */
	public DataType get(String standard, String code)
	{
		for(DataType dt : types)
			if (dt.getStandard().equalsIgnoreCase(standard) && dt.getCode().equalsIgnoreCase(code))
				return dt;
		return null;
	}

	/**
	 * @param id the id
	 * @return the data type, or null
	 */
	public DataType getById(int id)
	{
		for(DataType dt : types)
			if (dt.getId() == id)
				return dt;
		return null;
	}

	/** @param dt a data type to hold */
	public void add(DataType dt) { types.add(dt); }

	/** @return all data types */
	public ArrayList<DataType> list() { return types; }

	/**
	 * Stores the data types that have no id yet, giving them ids.
	 * @throws DatabaseException on SQL error or when no database is open
	 */
	public void write()
		throws DatabaseException
	{
		Connection conn = Database.getDb().getConnection();
		if (conn == null)
			throw new DatabaseException("No DECODES database connection");
		try (PreparedStatement key = conn.prepareStatement("SELECT nextval('DataTypeIdSeq')");
			PreparedStatement ins = conn.prepareStatement("INSERT INTO DataType(id, standard, code) VALUES(?, ?, ?)"))
		{
			for(DataType dt : types)
			{
				if (dt.getId() != -1)
					continue;
				ResultSet rs = key.executeQuery();
				rs.next();
				dt.setId(rs.getInt(1));
				ins.setInt(1, dt.getId());
				ins.setString(2, dt.getStandard());
				ins.setString(3, dt.getCode());
				ins.executeUpdate();
			}
		}
		catch(SQLException ex)
		{
			throw new DatabaseException("Cannot write data types: " + ex);
		}
	}
}
