package com.pelrifen.analysis.tsstatus;

import com.pelrifen.analysis.tsdb.DataFlag;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.IntervalCodes;

import ilex.var.TimedVariable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
  StatusCell is a component that is used to display status information.
  It is used to display a color bar that represents the availability of
  the data in a particular time series over a set time period. The status
  cell is displayed in a table cell and is registered as a type with the
  JTable component. The class StatusRenderer handes the actual rendering
  in the table cell. StatusCell is primarily a model and is thus
  structured with StatusRenderer to use the model view controller
  methodology. As the timeseries is read in, a status is computed for
  each sample from its flags.
*/
public class StatusCell
extends JPanel
{

	private static final int GREEN = 0;
	private static final int YELLOW = 1;
	private static final int RED = 2;
	private static final int MISSING = 3;
	private Date to;
	private Date from;
	private CTimeSeries tseries;
	private int statuses[] = new int[1];
	private int total = 0;
	private boolean isIrregular = false;
	private int numWarnings = 0;

	/**
	  StatusRenderer is a component that renders a status cell in a JTable.
	  It implements this via the TableCellRenderer interface
	*/
	public static class StatusRenderer extends JPanel
		implements TableCellRenderer
	{

		/**
		  Returns the component used for drawing the cell. The given value
		  must be a StatusCell. This method is called every time a cell needs
		  to be drawn.
		  @param table The JTable in which this cell is contained and rendered.
		  @param status The StatusCell object that contains the data to be rendered.
		  @param isSelected A boolean that indicates if the cell has been selected.
		  @param hasFocus A boolean that indicated if the cell has focus.
		  @param row  The row in which this cell occurs in the table.
		  @param column The column in which this cell occurs in the table.
		  @return The component that actually draws the StatusCell object.
		*/
		public Component getTableCellRendererComponent( JTable table,
										Object status,
										boolean isSelected,
										boolean hasFocus,
										int row,
										int column )
		{
			// The same StatusCell instance is returned as the renderer, so its background follows
			// the selection state each time it is drawn.
			StatusCell mystatus = (StatusCell)status;
			if ( !isSelected )
			{
				if ( mystatus != null )
				{
					mystatus.setBackground( table.getBackground() );
				}
			}
			else
			{
				if ( mystatus != null )
				{
					mystatus.setBackground( table.getSelectionBackground() );
				}
			}

			return mystatus;
		}
	}

	/**
	  Construct a empty status cell.
	*/
	StatusCell()
	{
		statuses[0] = MISSING;
		total = 0;
		tseries = new CTimeSeries( 1, "", "" );
	}

	/**
	  Construct a status cell. Creates an array of values that represent the
	  time series samples. For regular series one value is kept per interval
	  in the time period, with gaps marked as missing.
	  @param tmpseries The timeseries associated with this cell.
	  @param from A Date that represents the beginning of this time period.
	  @param to A Date that represents the end of this time period.
	*/
	StatusCell( CTimeSeries tmpseries, Date from, Date to )
	{
		this.from = from;
		this.to = to;
		tseries = tmpseries;
		if (tmpseries != null && tmpseries.size() != 0)
		{
			String interval = tmpseries.getInterval();
			int seconds = IntervalCodes.getIntervalSeconds( interval );

			statuses = new int[tmpseries.size()];

			// This local total shadows the field, so the field stays 0. Only the statuses array
			// carries the result.
			int total = tmpseries.size();
			numWarnings = 0;

			if ( seconds == 0 )
			{
				isIrregular = true;
				// Irregular series get exactly one status per sample, in sample order. paint
				// relies on this because it reads the sample at the same index for the x position.
				for ( int pos = 0; pos < total; pos++ )
				{
					TimedVariable sample = tmpseries.sampleAt(pos);
					statuses[pos] = GREEN;
					// Derive the status from the sample's flag bits.
					int flags = sample.getFlags();

					// The 0xe00 bits are tested before the 0x70 bits, so a status from the first
					// group wins over one from the second. Only the RED outcomes count toward
					// numWarnings.
					if ( (flags & DataFlag.CL_WARNING_MASK) == DataFlag.CL_RED_HIGH ||
						(flags & DataFlag.CL_WARNING_MASK) == DataFlag.CL_RED_LOW )
					{
						statuses[pos] = RED;
						numWarnings++;
					}
					else if ( (flags & DataFlag.CL_WARNING_MASK) == DataFlag.CL_YELLOW_HIGH ||
						(flags & DataFlag.CL_WARNING_MASK) == DataFlag.CL_YELLOW_LOW)
					{
						statuses[pos] = YELLOW;
					}
					else if ( (flags & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_RED_HIGH ||
						(flags & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_RED_LOW)
					{
						statuses[pos] = RED;
						numWarnings++;
					}
					else if ( (flags & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_YELLOW_HIGH ||
						(flags & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_YELLOW_LOW)
					{
						statuses[pos] = YELLOW;
					}
					else
					{
						// If the flags indicate the data is missing
						if ( (flags & 0xf0000000 ) == 0x40000000)
						{
							statuses[pos] = MISSING;
						}
					}
				}
			}
			else
			{
				// check to see if data is missing from the beginning of the
				// data set.
				long offset = from.getTime()/1000;
				int pos2 = 0;
				TimedVariable firstSample = tmpseries.sampleAt(0);
				// Samples are matched to slots by midpoint. Slot n spans from + n*seconds plus or
				// minus seconds/2, so with from at 00:00 and hourly data the first sample belongs
				// to slot 0 unless it is later than 00:30.
				while ( firstSample.getTime().after(new Date( 1000*(offset + (long)pos2*seconds+seconds/2) ) ) )
				{
					// The array grows by one per leading gap so that there is still room for every
					// sample after it. The copy keeps only the entries before pos2, which are all
					// MISSING.
					int tmp[] = new int[total+1];
					for ( int mypos = 0; mypos < pos2; mypos++ )
					{
						tmp[mypos] = statuses[mypos];
					}
					statuses = tmp;
					statuses[pos2] = MISSING;
					total++;
					pos2++;
				}

				int pos = 0;

				// pos2 indexes time slots and pos indexes samples. pos2 runs ahead of pos by the
				// number of gaps inserted so far, and total grows with each gap so that the loop
				// still reaches every sample.
				while ( pos2 < total )
				{
					TimedVariable sample = tmpseries.sampleAt(pos);
					// Every slot whose midpoint comes before this sample becomes MISSING. The
					// array is grown after each step so that statuses[pos2] can still be written
					// below.
					while ( sample.getTime().after(new Date( 1000*(offset + (long)pos2*seconds+seconds/2) ) ) )
					{
						statuses[pos2] = MISSING;
						total++;
						pos2++;
						// because of the variability of times, we cannot
						// know how many values to add, so as it is needed
						// we will increment the array size.
						int tmp[] = new int[total];
						for ( int mypos = 0; mypos < pos2; mypos++ )
						{
							tmp[mypos] = statuses[mypos];
						}
						statuses = tmp;
					}

					statuses[pos2] = GREEN;
					// Derive the status from the sample's flag bits.
					int flags = sample.getFlags();

					if ( (flags & DataFlag.CL_WARNING_MASK) == DataFlag.CL_RED_HIGH ||
						(flags & DataFlag.CL_WARNING_MASK) == DataFlag.CL_RED_LOW )
					{
						statuses[pos2] = RED;
						numWarnings++;
					}
					else if ( (flags & DataFlag.CL_WARNING_MASK) == DataFlag.CL_YELLOW_HIGH ||
						(flags & DataFlag.CL_WARNING_MASK) == DataFlag.CL_YELLOW_LOW)
					{
						statuses[pos2] = YELLOW;
					}
					else if ( (flags & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_RED_HIGH ||
						(flags & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_RED_LOW)
					{
						statuses[pos2] = RED;
						numWarnings++;
					}
					else if ( (flags & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_YELLOW_HIGH ||
						(flags & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_YELLOW_LOW)
					{
						statuses[pos2] = YELLOW;
					}
					else
					{
						// If the flags indicate the data is missing
						if ( (flags & 0xf0000000 ) == 0x40000000)
						{
							statuses[pos2] = MISSING;
						}
					}

					pos2++;
					pos++;
				}

				// check to see if data is missing from the end of the
				// data set.

 				while ( to.after(new Date( 1000*(offset + (long)pos2*seconds+seconds/2) ) ) )
				{
					int tmp[] = new int[total+1];
					for ( int mypos = 0; mypos < pos2; mypos++ )
					{
						tmp[mypos] = statuses[mypos];
					}
					statuses = tmp;
					statuses[pos2] = MISSING;
					total++;
					pos2++;
				}

				// From here on only statuses.length matters, so the local total is brought in line
				// with it.
				total = statuses.length;
			}
		}
		else
		{
			// An empty or null series leaves a single MISSING entry, so paint draws the whole bar
			// white.
			statuses[0] = MISSING;
			this.total = 0;
		}
	}

	/**
	  Called when the cell has to be painted or redrawed. @param g An instance of
	  Graphics that is used to paint and draw the component on the screen.
	  This is called automatically whenever the component has to be redrawn either
	  because it has been altered or because the screen has been resized, etc...
	*/
	public void paint( Graphics g )
	{
		super.paint( g );
		g.setColor(Color.black);
		g.fillRect(2,2,getWidth()-4,getHeight()-4);
		if ( isIrregular )
		{
			g.setColor(Color.WHITE);
			g.fillRect(3,3,getWidth()-6,getHeight()-6);
			// Pixels per minute of the period. If from and to are less than a minute apart the
			// divisor is 0, and the ratio is infinite or NaN.
			double ratio = (double)(getWidth()-6) /
			( (to.getTime()-from.getTime())/1000/60 );
			for ( int pos = 0; pos < statuses.length; pos++ )
			{
				if ( statuses[pos] == GREEN )
				{
					g.setColor(Color.GREEN);
				}
				if ( statuses[pos] == YELLOW )
				{
					g.setColor(new Color(255,240,50));
				}
				else if ( statuses[pos] == RED )
				{
					g.setColor(Color.RED);
				}
				else if ( statuses[pos] == MISSING )
				{
					g.setColor(Color.WHITE);
				}

				TimedVariable sample = tseries.sampleAt( pos );
				// Ticks are placed by elapsed minutes since from. Sub-minute offsets are truncated
				// before scaling.
				long position = (long)((sample.getTime().getTime() - from.getTime())/1000/60*ratio);

				// A 4 px tick is drawn only where it fits inside the 3 px border. Ticks nearer the
				// right edge shrink to 1 px.
				if ( 3 + (int)position + 4 < getWidth() - 3 )
				{
					g.fillRect(3+(int)position, 3, 4, getHeight()-6 );
				}
				else
				{
					g.fillRect(3+(int)position, 3, 1, getHeight()-6 );
				}
			}

		}
		else
		{
			g.setColor(Color.green);
			g.fillRect(3,3,getWidth()-6,getHeight()-6);
 			// The background is pre-filled green, so only runs of YELLOW, RED or MISSING are
 			// painted over it.
 			for ( int pos = 0; pos < statuses.length; pos++ )
 			{
 				// Each slot gets an equal share of the inner width. For example, 300 px across 100
 				// slots gives 3 px per slot.
 				double ratio = (double)(getWidth()-6) / statuses.length;
 				int numEffected = 0;
 				boolean findnext = false;
 				int current = 0;

 				if ( statuses[pos] == YELLOW )
 				{
 					g.setColor(new Color(255,240,50));
 					findnext = true;
 					numEffected++;
 					current = YELLOW;
 				}
 				else if ( statuses[pos] == RED )
 				{
 					g.setColor(Color.RED);
 					findnext = true;
 					numEffected++;
 					current = RED;
 				}
 				else if ( statuses[pos] == MISSING )
 				{
 					g.setColor(Color.WHITE);
 					findnext = true;
 					numEffected++;
 					current = MISSING;
 				}

 				if ( findnext )
 				{
 					// Consecutive slots with the same status are merged into one rectangle, from
 					// start to end, to avoid a fill per slot.
 					pos++;
 					while ( pos < statuses.length  && statuses[pos] == current )
 					{
 						numEffected++;
 						pos++;
 					}

 					int start = pos - numEffected;

 					int end = pos;
 					double ratioStart = start*ratio;
 					double ratioEnd = end*ratio;
 					int convertedStart = (int)(ratioStart);
 					int convertedEnd = (int)(ratioEnd);
 					// A run narrower than one pixel still gets 1 px so that it stays visible.
 					if ( convertedEnd == convertedStart )
 					{
 						convertedEnd ++;
 					}
 					int convertedWidth = convertedEnd - convertedStart;

 					g.fillRect(3+convertedStart,3,convertedWidth,getHeight()-6);
 					// decrement pos so that when it is again incremented in the loop
 					// it will point to the correct index value.
 					if ( pos < statuses.length )
 					{
 						pos--;
 					}
 				}
 			}
		}
	}

	public int getNumWarnings()
	{
		return numWarnings;
	}
}
