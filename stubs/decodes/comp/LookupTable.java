// Stand-in for decodes.comp.LookupTable: sorted (x, y) points with linear interpolation and optional extrapolation.
package decodes.comp;

import java.util.TreeMap;
import java.util.Map;

/**
 * A table of independent/dependent points. Lookups interpolate linearly between the two
 * neighbouring points; outside the table they extrapolate from the two end points when the bound
 * may be exceeded, else they throw TableBoundsException.
 */
public class LookupTable
{
	private TreeMap<Double, Double> points = new TreeMap<Double, Double>();
	private boolean exceedLowerBound = false;
	private boolean exceedUpperBound = false;
	private double xOffset = 0.0;

	/** Creates an empty table. */
	public LookupTable()
	{
	}

	/** Adds a point; a second point with the same x replaces the first. */
	public void add(double x, double y)
	{
		points.put(x, y);
	}

	/**
	 * @param x the independent value; the X offset is added to it first
	 * @return the interpolated dependent value
	 * @throws TableBoundsException when x is outside a bound that may not be exceeded, or the
	 * table is empty
	 */
	public double lookup(double x)
		throws TableBoundsException
	{
		x += xOffset;
		if (points.isEmpty())
			throw new TableBoundsException("Empty lookup table");
		Map.Entry<Double, Double> lo = points.floorEntry(x);
		Map.Entry<Double, Double> hi = points.ceilingEntry(x);
		if (lo != null && hi != null)
		{
			if (lo.getKey().doubleValue() == hi.getKey().doubleValue())
				return lo.getValue();
			return interp(x, lo, hi);
		}
		if (points.size() < 2 || (lo == null && !exceedLowerBound) || (hi == null && !exceedUpperBound))
			throw new TableBoundsException("Value " + x + " outside table range "
				+ getMinInput() + " to " + getMaxInput());
		if (lo == null)
			return interp(x, points.firstEntry(), points.higherEntry(points.firstKey()));
		return interp(x, points.lowerEntry(points.lastKey()), points.lastEntry());
	}

	private static double interp(double x, Map.Entry<Double, Double> a, Map.Entry<Double, Double> b)
	{
		double x0 = a.getKey(), y0 = a.getValue();
		return y0 + (x - x0) * (b.getValue() - y0) / (b.getKey() - x0);
	}

	/** @param tf true to extrapolate below the first point */
	public void setExceedLowerBound(boolean tf)
	{
		exceedLowerBound = tf;
	}

	/** @param tf true to extrapolate above the last point */
	public void setExceedUpperBound(boolean tf)
	{
		exceedUpperBound = tf;
	}

	/** @param xo added to each value before lookup */
	public void setXOffset(double xo)
	{
		xOffset = xo;
	}

	/** Removes all points. */
	public void clear()
	{
		points.clear();
	}

	/** @return the number of points */
	public int size()
	{
		return points.size();
	}

	/** @return the smallest independent value, NaN when empty */
	public double getMinInput()
	{
		return points.isEmpty() ? Double.NaN : points.firstKey();
	}

	/** @return the largest independent value, NaN when empty */
	public double getMaxInput()
	{
		return points.isEmpty() ? Double.NaN : points.lastKey();
	}
}
