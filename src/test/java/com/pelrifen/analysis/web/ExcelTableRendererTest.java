/*
 * Renders a 400 by 12 table of strings through ExcelTableRenderer and finds the .xls link in the
 * HTML it writes. The file is then reopened with POI to check header and body cells, a null cell,
 * the row count and the number of cell styles. A second render without a title must still produce
 * a readable workbook.
 */
package com.pelrifen.analysis.web;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/** The .xls keeps every cell of every row, also for tables past the HSSF style limit. */
public class ExcelTableRendererTest
{
	@Test
	public void writesAllCellsOfLargeTable() throws Exception
	{
		// 400 × 12 gives 4800 cells, more than the roughly 4000 cell styles an .xls file can hold,
		// so one style per cell would not fit.
		int rows = 400, cols = 12;
		String[][] data = new String[rows][cols];
		for(int r = 0; r < rows; r++)
			for(int c = 0; c < cols; c++)
				data[r][c] = r == 0 ? " col" + c + " " : (c == 3 && r == 5 ? null : r + "," + c);
		File dir = Files.createTempDirectory("webxls").toFile();
		// Files go under dir/tmp, which matches the relative "tmp/..." link the renderer writes.
		UserContext ctx = new UserContext(null, new File(dir, "tmp"));
		TsPlotParms parms = new TsPlotParms();
		parms.setTitle("Stage");
		StringWriter sw = new StringWriter();
		new ExcelTableRenderer().render(new PrintWriter(sw), ctx, parms, data);

		Matcher m = Pattern.compile("href=\"tmp/(table[^\"]*\\.xls)\"").matcher(sw.toString());
		assertTrue(sw.toString(), m.find());
		try (FileInputStream in = new FileInputStream(new File(dir, "tmp/" + m.group(1)));
			HSSFWorkbook wb = new HSSFWorkbook(in))
		{
			HSSFSheet sheet = wb.getSheet("Stage");
			// getLastRowNum is zero-based, so 399 means all 400 rows were written.
			assertEquals(rows - 1, sheet.getLastRowNum());
			assertEquals("col0", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("col11", sheet.getRow(0).getCell(11).getStringCellValue());
			assertEquals("7,0", sheet.getRow(7).getCell(0).getStringCellValue());
			assertEquals("7,11", sheet.getRow(7).getCell(11).getStringCellValue());
			assertEquals("-", sheet.getRow(5).getCell(3).getStringCellValue());
			assertTrue(wb.getNumCellStyles() < 100);
		}

		// A chart without a title still gives a workbook.
		sw = new StringWriter();
		// A default TsPlotParms has no title, so the sheet is then read by index instead of by
		// name.
		new ExcelTableRenderer().render(new PrintWriter(sw), ctx, new TsPlotParms(), data);
		m = Pattern.compile("href=\"tmp/(table[^\"]*\\.xls)\"").matcher(sw.toString());
		assertTrue(sw.toString(), m.find());
		try (FileInputStream in = new FileInputStream(new File(dir, "tmp/" + m.group(1)));
			HSSFWorkbook wb = new HSSFWorkbook(in))
		{
			assertEquals(rows - 1, wb.getSheetAt(0).getLastRowNum());
		}
	}
}
