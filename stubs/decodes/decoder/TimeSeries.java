// Stand-in for decodes.decoder.TimeSeries: the decoded samples of one sensor.
package decodes.decoder;

import java.util.ArrayList;

import decodes.db.EngineeringUnit;

import ilex.var.TimedVariable;

/**
 * Decoded samples of one sensor in one message, in the order added. Each sample is a
 * TimedVariable carrying its time.
 */
public class TimeSeries
{
	private Sensor sensor;
	private EngineeringUnit eu;
	private ArrayList<TimedVariable> samples = new ArrayList<TimedVariable>();

	/**
	 * @param sensor the sensor
	 * @param eu units of the samples (may be null)
	 */
	public TimeSeries(Sensor sensor, EngineeringUnit eu)
	{
		this.sensor = sensor;
		this.eu = eu;
	}

	/** @return number of samples */
	public int size() { return samples.size(); }

	/**
	 * @param idx index
	 * @return the sample at the index (value and time)
	 */
	public TimedVariable sampleAt(int idx) { return samples.get(idx); }

	/** @param tv a sample with its time set */
	public void addSample(TimedVariable tv) { samples.add(tv); }

	/** @return the sensor */
	public Sensor getSensor() { return sensor; }

	/** @return the units of the samples, or null */
	public EngineeringUnit getEU() { return eu; }
}
