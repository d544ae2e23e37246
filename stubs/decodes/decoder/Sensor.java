// Stand-in for decodes.decoder.Sensor: a platform sensor as seen by the decoder.
package decodes.decoder;

import java.util.ArrayList;

import decodes.db.DataType;

/**
 * A sensor: name, recording interval and its data types (one per standard).
 */
public class Sensor
{
	private String name;
	private int recordingInterval;
	private ArrayList<DataType> dataTypes = new ArrayList<DataType>();

	/**
	 * @param name sensor name
	 * @param recordingInterval recording interval in seconds (0 = irregular)
	 */
	public Sensor(String name, int recordingInterval)
	{
		this.name = name;
		this.recordingInterval = recordingInterval;
	}

	/** @return the sensor name */
	public String getName() { return name; }

	/** @return the recording interval in seconds */
	public int getRecordingInterval() { return recordingInterval; }

	/** @param dt a data type of this sensor */
	public void addDataType(DataType dt) { dataTypes.add(dt); }

	/**
	 * @param standard data type standard, e.g. "SHEF-PE"
	 * @return the sensor's data type in that standard, or null
	 */
	public DataType getDataType(String standard)
	{
		for(DataType dt : dataTypes)
			if (dt.getStandard().equalsIgnoreCase(standard))
				return dt;
		return null;
	}
}
