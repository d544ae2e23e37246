/*
 * Saves 24 hourly stage values starting at T0 and writes a TSDB config. It then runs the plot
 * program's main with a start and end time, an output file, a title, a width of 500 and the
 * series' data id. Finally it reads the PNG back and checks its size and that the series line was
 * drawn.
 */
package com.pelrifen.analysis.jfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TempestTsdb;
import com.pelrifen.analysis.tsdb.TestDb;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.VarFlags;

import ilex.var.TimedVariable;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * TimeSeriesPlotMain as a user starts it: a PNG chart of the stored series.
 */
public class TimeSeriesPlotMainTest
{
	@Test
	public void writesPngOfTheSeries()
		throws Exception
	{
		TempestTsdb db = TestDb.getDb();
		DataDescriptor dd = TestDb.makeDescriptor("hour", "ft");
		CTimeSeries ts = new CTimeSeries(dd.getDataId(), "hour", dd.getStatisticsCode());
		long t0 = 1577836800000L; // 2020-01-01 00:00 UTC
		for (int i = 0; i < 24; i++)
		{
			// The values swing between 2 and 8 around 5, so the line passes through the middle of
			// the plot.
			TimedVariable tv = new TimedVariable(5 + 3 * Math.sin(i / 3.0));
			tv.setTime(new Date(t0 + i * 3600000L));
			VarFlags.setToWrite(tv);
			ts.addSample(tv);
		}
		db.saveTimeSeries(ts);

		File dir = Files.createTempDirectory("plotmain").toFile();
		File conf = TestDb.writeTsdbConf(dir);
		File out = new File(dir, "out.png");
		// Only the width is given; the test expects a height of 400 when none is set.
		TimeSeriesPlotMain.main(new String[] { "-c", conf.getPath(), "-S", "2020/01/01 00:00",
			"-U", "2020/01/02 00:00", "-o", out.getPath(), "-T", "Stage", "-w", "500",
			"" + dd.getDataId() });

		BufferedImage img = ImageIO.read(out);
		assertEquals(500, img.getWidth());
		assertEquals(400, img.getHeight());
		// the series line crosses the middle of the plot area in the first plot colour (blue)
		int bluish = 0;
		// With a 500 × 400 image this scans x from 125 to 374 and y from 100 to 239.
		for (int x = img.getWidth() / 4; x < img.getWidth() * 3 / 4; x++)
		{
			for (int y = img.getHeight() / 4; y < img.getHeight() * 3 / 5; y++)
			{
				int rgb = img.getRGB(x, y);
				// In the packed RGB value, blue is the lowest byte, green the next and red the one
				// after. A pixel counts when blue exceeds 150 and both red and green are under
				// 100.
				if ((rgb & 0xff) > 150 && ((rgb >> 8) & 0xff) < 100 && ((rgb >> 16) & 0xff) < 100)
				{
					bluish++;
				}
			}
		}
		// More than 50 such pixels show that a line was drawn, without fixing its exact path.
		assertTrue(bluish > 50);
	}
}
