package com.pelrifen.analysis.web;

import ilex.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.WorkbookUtil;

/**
Renders a table to a temporary Excel file and outputs a link
for downloading it.
*/
public class ExcelTableRenderer
    extends TableRenderer
{
    /** The one cell style of the workbook being written */
    private HSSFCellStyle cellStyle = null;

    /**
    Constructor
    */
    public ExcelTableRenderer()
    {
        super();
    }

    /**
      Renders the table to the output writer.
      @param out the output writer
      @param userContext the user context for this report.
      @param parms the tsplot parms object for this chart
      @param data the table data
    */
    public void render(PrintWriter out, UserContext userContext,
        TsPlotParms parms, String data[][])
    {
        // Row 0 holds headers, so an empty array produces neither a file nor a link.
        if (data == null || data.length == 0)
            return;

        try
        {
            File file = userContext.makeTmpFile("table", ".xls");

            HSSFWorkbook wb = createWorkBook(parms.getTitle());
            HSSFSheet sheet = wb.getSheetAt(0);

            String headers[] = data[0];
            int numcols = headers.length;
            // Cell indexes are cast to short, so more than 32767 rows or columns would wrap.
            for(int i=0; i<numcols; ++i)
                createStringCell(wb, sheet, (short)0, (short)i,
                    HSSFCellStyle.ALIGN_CENTER, headers[i]);
            // Every data row must have at least as many columns as the header row, or indexing
            // fails.
            for(int r=1; r<data.length; ++r)
            {
                for(int i=0; i<numcols; ++i)
                {
                    String s = data[r][i];
                    // Null cells show as "-" so they are not left blank.
                    if (s == null) s = "-";
                    createStringCell(wb, sheet, (short)r, (short)i,
                        HSSFCellStyle.ALIGN_CENTER, s);
                }
            }
            writeWorkBook(wb, file);

            out.println("<p/>Click ");
            // The link assumes the temp file is served under the relative tmp/ path.
            out.println("<a href=\"tmp/" + file.getName() + "\">here</a>");
            out.println(" to download the Excel file.");
        }
        catch(IOException ex)
        {
            final String msg = "Cannot create temporary file for excel data: " 
                + ex;
            Logger.instance().warning(msg);
            out.println(msg);
        }
    }

    private HSSFWorkbook createWorkBook(String sheetName)
    {
        HSSFWorkbook wb = new HSSFWorkbook();
        cellStyle = null;
        // The sheet is named after the chart title, which can be null or hold characters
        // that sheet names cannot.
        wb.createSheet(sheetName == null ? "Table" : WorkbookUtil.createSafeSheetName(sheetName));
        return wb;
    }

    private void writeWorkBook(HSSFWorkbook wb, File file)
        throws IOException
    {
        FileOutputStream fileOut = new FileOutputStream(file);
        wb.write(fileOut);
        // The stream is not closed if write throws.
        fileOut.close();
    }

    private void createStringCell(HSSFWorkbook wb, HSSFSheet sheet,
        short rowNum, short column, short align, String value)

    {
        if (value != null)
            value = value.trim();
        HSSFRow row = sheet.getRow(rowNum);
        if (row == null)
            row = sheet.createRow(rowNum);
        HSSFCell cell = row.createCell(column);
        cell.setCellValue(new HSSFRichTextString(value));
        // One style is shared by all cells of the workbook (all cells use the same alignment).
        if (cellStyle == null)
        {
            cellStyle = wb.createCellStyle();
            cellStyle.setAlignment(align);
        }
        cell.setCellStyle(cellStyle);
    }
}
