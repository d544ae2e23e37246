// Stand-in for ilex.util.Pair: two objects compared by value.
package ilex.util;

import java.util.Objects;

/** Two values; equal when both parts are equal. */
public class Pair
{
	/** First part. */
	public Object first;
	/** Second part. */
	public Object second;

	/** Builds a pair. */
	public Pair(Object first, Object second)
	{
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Pair && Objects.equals(first, ((Pair)o).first)
			&& Objects.equals(second, ((Pair)o).second);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(first, second);
	}
}
