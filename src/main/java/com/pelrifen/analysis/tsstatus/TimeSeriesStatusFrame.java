package com.pelrifen.analysis.tsstatus;

import com.pelrifen.analysis.tscorrections.TsCorrectionsFrame;
import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.GroupHelper;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TsGroup;

import decodes.gui.TopFrame;
import decodes.tsdb.BadTimeSeriesException;
import decodes.tsdb.CTimeSeries;
import decodes.tsdb.DataCollection;
import decodes.tsdb.DbIoException;
import decodes.tsdb.DuplicateTimeSeriesException;
import decodes.tsdb.NoSuchObjectException;

import ilex.gui.DateTimeCalendar;
import ilex.util.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
  TimeSeriesStatusFrame is the main panel used to display the time series.
  This class extends TopFrame and implements the ActionListener interface
  for handling the refresh and corrections button actions
*/
public class TimeSeriesStatusFrame
extends TopFrame
implements ActionListener
{
	DateTimeCalendar fromDTC = null;
	DateTimeCalendar toDTC = null;
	JComboBox groups = new JComboBox();
	TempestTsdb mydb = null;
	DataCollectionTable mytable;
	ArrayList<TsGroup> mygroups;

	private String dataTimeSelectionLabel;
	private String frameTitle;
	private String fromLabel;
	private String toLabel;
	private String timeSeriesGroupLabel;
	private String groupsAll;
	private String good;
	private String warning;
	private String critical;
	private String missing;
	private String refreshText;
	private String correctionsText;
	private boolean exitOnClose = true;


	JButton refresh;
	JButton corrections;

	private final static long MS_PER_DAY = 86400000L;

	/**
	  Sets all labels from the label resources rather than hard coding
	  strings into the code.
	*/
	private void setAllLabels()
	{
		frameTitle = TimeSeriesStatusFrameTester.getLabelDesc().getString("TimeSeriesStatusFrame.frameTitle");
		dataTimeSelectionLabel = TimeSeriesStatusFrameTester.getLabelDesc().getString("TimeSeriesStatusFrame.dataTimeSelectionLabel");
		fromLabel = TimeSeriesStatusFrameTester.getGenericLabels().getString("fromLabel");
		toLabel = TimeSeriesStatusFrameTester.getGenericLabels().getString("toLabel");
		timeSeriesGroupLabel = TimeSeriesStatusFrameTester.getLabelDesc().getString("TimeSeriesStatusFrame.timeSeriesGroupLabel");
		groupsAll = TimeSeriesStatusFrameTester.getLabelDesc().getString("TimeSeriesStatusFrame.groupsAll");
		good = TimeSeriesStatusFrameTester.getLabelDesc().getString("TimeSeriesStatusFrame.good");
		warning = TimeSeriesStatusFrameTester.getLabelDesc().getString("TimeSeriesStatusFrame.warning");
		critical = TimeSeriesStatusFrameTester.getLabelDesc().getString("TimeSeriesStatusFrame.critical");
		missing = TimeSeriesStatusFrameTester.getLabelDesc().getString("TimeSeriesStatusFrame.missing");
		refreshText = TimeSeriesStatusFrameTester.getGenericLabels().getString("refreshButton");
		correctionsText = TimeSeriesStatusFrameTester.getGenericLabels().getString("correctionsButton");
	}

	/**
	  Constructor. Builds the frame with the to and from date fields,
	  set to the defaults, the group selection, the status table and
	  legend, and sets up the window listeners.
	*/
	TimeSeriesStatusFrame()
	{
		setAllLabels();

		refresh = new JButton(refreshText);
		corrections = new JButton(correctionsText);
		exitOnClose = true;

		// Whole days since the epoch minus one, then scaled back to milliseconds. This gives 00:00
		// UTC of the previous day, not local midnight.
		Date yesterdayMidnight =
			new Date(
				(System.currentTimeMillis() / MS_PER_DAY - 1) * MS_PER_DAY);
		fromDTC = new DateTimeCalendar(
							fromLabel,
							yesterdayMidnight,
							"dd MMM yyyy",
							"");
		toDTC = new DateTimeCalendar(
							toLabel, new Date(),
							"dd MMM yyyy",
							"");

		setTitle(frameTitle);
		setSize(750,700);

		JPanel mycontent = new JPanel();
		setContentPane( mycontent );
		mycontent.setLayout(new BoxLayout(mycontent,BoxLayout.Y_AXIS));
		// create and add the from to panel

		JPanel toppanel = new JPanel();

		toppanel.setLayout(new GridBagLayout());
		toppanel.add( fromDTC,
			new GridBagConstraints(0,0,2,1,0,0,GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,new Insets(4,10,0,0),0,0));
		toppanel.add( toDTC,
			new GridBagConstraints(0,1,2,1,0,0,GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,new Insets(4,25,0,0),0,0));

		toppanel.add( refresh,
			new GridBagConstraints(3,1,1,1,0,0,GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,new Insets(0,0,0,10),0,0));
		toppanel.add( groups,
			new GridBagConstraints(3,0,1,1,0,0,GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,new Insets(0,0,0,10),0,0));
		groups.addItem(groupsAll);

		JLabel groupslabel = new JLabel();
		groupslabel.setText(timeSeriesGroupLabel);
		toppanel.add( groupslabel,
			new GridBagConstraints(2,0,1,1,1.0,0,GridBagConstraints.EAST,
				GridBagConstraints.NONE,new Insets(0,0,0,2),0,0));
		mycontent.add( toppanel );
		Border myborder = new TitledBorder( new EtchedBorder(1), dataTimeSelectionLabel );
		toppanel.setBorder( myborder );


		mytable = new DataCollectionTable();
		JScrollPane mypane = new JScrollPane();
		mypane.setViewportView( mytable );

		mycontent.add( mypane );
		JPanel mynewpanel = new JPanel()
		{
			public void paint( Graphics g )
			{
				super.paint( g );

				// The legend swatches reuse the exact colours StatusCell paints, including the
				// yellow of 255,240,50. Keep both places in step.
				g.drawString(good,38,30);
				g.setColor(Color.BLACK);
				g.fillRect(20,20,10,10);
				g.setColor(Color.GREEN);
				g.fillRect(21,21,8,8);

				g.setColor(Color.BLACK);
				g.drawString(warning,108,30);
				g.fillRect(90,20,10,10);
				g.setColor(new Color(255,240,50));
				g.fillRect(91,21,8,8);


				g.setColor(Color.BLACK);
				g.drawString(critical,191,30);
				g.fillRect(173,20,10,10);
				g.setColor(Color.RED);
				g.fillRect(174,21,8,8);


				g.setColor(Color.BLACK);
				g.drawString(missing,265,30);
				g.fillRect(247,20,10,10);
				g.setColor(Color.WHITE);
				g.fillRect(248,21,8,8);

			}
		};

		mynewpanel.setPreferredSize( new Dimension(200,70) );
		mynewpanel.setLayout( new GridBagLayout() );

		mynewpanel.add( corrections, new GridBagConstraints( 1, 1, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST,
										GridBagConstraints.NONE, new Insets( 4, 10, 8, 8 ), 0, 0 ) );
		mynewpanel.add( new JPanel(), new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets( 4, 10, 4, 4 ), 0, 0 ) );

		mycontent.add( mynewpanel );

		refresh.addActionListener( this );
		corrections.addActionListener( this );

		// Closing is routed through doClose so that exitOnClose decides whether the JVM stops.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(
			new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					doClose();
				}
			});
	}

	/**
	  Sets a flag to true or false that determines if the application should exit
	  when the frame is closed. @param tf A boolean which is true if the application
	  should exit.
	*/
	public void setExitOnClose( boolean tf )
	{
		exitOnClose = tf;
	}

	/**
	  Used when the frame is closed.
	*/
	private void doClose()
	{
		dispose();
		if(exitOnClose)
		{
			System.exit(0);
		}
	}

	/**
	  Sets the database that the application is reading data from.
	  @param mydb The database that is being read from.
	*/
	public void
	setDb( TempestTsdb mydb )
	{
		mytable.setDb( mydb );

		this.mydb = mydb;

		// This is initialised before the try so that fill's group lookup has a list even if
		// reading the groups fails.
		mygroups = new ArrayList<>();
		try
		{
			mygroups = mydb.getTsGroupList(null);
			Collections.sort(mygroups, new GroupNameColumnComparator());

			for(TsGroup mygroup : mygroups)
			{
				// Expand the group's data descriptors.
				GroupHelper myhelper = new GroupHelper(mydb);
				mygroup.setDataDescriptorList(
					myhelper.expandTsGroupDescriptors(mygroup));
				groups.addItem( mygroup.getGroupName() );
			}
			// Index 0 is the "all" entry added in the constructor.
			groups.setSelectedIndex( 0 );
		}
		catch (DbIoException e)
		{
			Logger.instance().warning("DbIoException when setting " +
				"database in TimeSeriesStatusFrame " + e.getMessage());
		}

		fill();
	}

	/**
	  Method used for running the application from the command line.
	*/
	public static void main( String args[] )
	{
		// The labels come from the bundles the tester loads.
		new TimeSeriesStatusFrameTester().getMyLabelDescriptions();
		TimeSeriesStatusFrame myframe = new TimeSeriesStatusFrame();
		myframe.setVisible( true );
	}

	/**
	  Reads the time series of the selected group for the from and to dates
	  and shows them in the table. This method is called each time the data
	  is refreshed.
	*/

	public void fill()
	{
		if ( fromDTC.getDate() != null )
		{
			if ( toDTC.getDate() != null )
			{
				if ( mydb != null )
				{
					DataCollection mycollection = new DataCollection();
					try
					{
						ArrayList<DataDescriptor> myarray;

						if ( groups.getSelectedItem().equals( groupsAll ) )
						{
							myarray = mydb.listDataDescriptors();
						}
						else
						{
							// The combo box indexes are offset by one, because of the leading
							// "all" item, compared with mygroups. Both are filled in the same
							// sorted order in setDb.
							myarray = mygroups.get( groups.getSelectedIndex()-1 ).getDataDescriptorList();
						}
						for ( DataDescriptor mydescriptor : myarray )
						{
							CTimeSeries myseries = new CTimeSeries(mydescriptor.getDataId(),"","");
							try
							{
								// A series that fails to fill is still added to the collection, so
								// it appears in the table with whatever data it holds.
								mydb.fillTimeSeries( myseries, fromDTC.getDate(), toDTC.getDate() );
							}
							catch (BadTimeSeriesException e)
							{
								System.out.println("Bad Time Series Exception");
							}
							try {mycollection.addTimeSeries( myseries );} catch (DuplicateTimeSeriesException e){System.out.println("Duplicate Time Series Exception");}
						}
						mytable.setCollection( mycollection, fromDTC.getDate(), toDTC.getDate() );
					}
					catch (DbIoException e)
					{}
				}
			}
		}
	}

	/**
	  This method is called when an action is performed. If the corrections
	  button is pressed then a tscorrections frame is created and is populated
	  with the to and from dates and the time series that had been highlighted.
	*/
	public void actionPerformed( ActionEvent e )
	{
		// Buttons are told apart by their label text, so two buttons given the same label would
		// trigger the same branch.
		if ( e.getActionCommand().equals( refreshText ) )
		{
			fill();
		}
		else if ( e.getActionCommand().equals( correctionsText ) )
		{
			DataDescriptor dataDescriptor = null;
			CTimeSeries myseries;

			if ( mytable.getSelected() != null )
			{
				myseries = mytable.getSelected();
				try
				{
					dataDescriptor = mydb.readDataDescriptor(myseries.getSDI());


					dataDescriptor.setSite( mydb.getSiteById(dataDescriptor.getSiteId()) );
				}
				catch (NoSuchObjectException ex)
				{}
				catch (DbIoException e1)
				{
					Logger.instance().warning("DbIoException thrown when Corrections button pressed "
												+ e1.getMessage());
				}

				if ( dataDescriptor != null )
				{
					// The corrections frame opens only when the series has stored values in the
					// database.
					int numValues = mydb.getNumValues( dataDescriptor );
					if ( numValues > 0 )
					{
						TsCorrectionsFrame tscorrectionsframe = new TsCorrectionsFrame( mydb, dataDescriptor );
						tscorrectionsframe.setTsCorrectionsFromDate( fromDTC.getDate() );
						tscorrectionsframe.setTsCorrectionsToDate( toDTC.getDate() );
					}
				}
			}
		}
	}
}
