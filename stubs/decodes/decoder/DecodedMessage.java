// Stand-in for decodes.decoder.DecodedMessage: a raw message with the time series decoded from it.
package decodes.decoder;

import java.util.ArrayList;
import java.util.Iterator;

import decodes.datasource.RawMessage;
import decodes.db.PresentationGroup;

/**
 * A message handed to a consumer: the raw message plus any decoded time series.
 */
public class DecodedMessage
{
	private RawMessage rawMessage;
	private PresentationGroup presentationGroup;
	private ArrayList<TimeSeries> timeSeries = new ArrayList<TimeSeries>();

	/** @param rawMessage the raw message */
	public DecodedMessage(RawMessage rawMessage)
	{
		this.rawMessage = rawMessage;
	}

	/** @return the raw message */
	public RawMessage getRawMessage() { return rawMessage; }

	/** @return the presentation group the samples are formatted for, or null */
	public PresentationGroup getPresentationGroup() { return presentationGroup; }

	/**
	 * Formats the samples for a presentation group (the stand-in only records the group).
	 * @param pg the group
	 */
	public void formatSamples(PresentationGroup pg) { presentationGroup = pg; }

	/** @param ts a decoded series */
	public void addTimeSeries(TimeSeries ts) { timeSeries.add(ts); }

	/** @return iterator of the decoded TimeSeries */
	public Iterator<TimeSeries> getAllTimeSeries() { return timeSeries.iterator(); }
}
