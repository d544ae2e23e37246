/*
 * Turns one field of a retrieval process status into table-cell text, chosen by column index;
 * yes/no and never texts come from the label bundle, and both times go through one shared
 * formatter.
 */
package com.pelrifen.dcstool.gui;

import com.pelrifen.dcstool.exec.RetProcStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
* RetProcStatusColumnizer formats a RetProcStatus object to appear on screen
* in table cells.
*/
class RetProcStatusColumnizer
{
    private static ResourceBundle labels = RetProcMC.getLabels();

    /**
     * DDD is day of year with no year, so 2 February at 14:05 prints as 033/14:05:00.
     */
    static SimpleDateFormat myDateFormat = new SimpleDateFormat(
        "DDD/HH:mm:ss");

    /**
    *getColumn.
    *@return column value.
    *@param stat retrieval status.
    *@param c column number.
    */
    static String getColumn(RetProcStatus stat, int c)
    {
        // Set on every call, before any formatting, so columns 3 and 6 always print in UTC.
        myDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        switch (c)
        {
            case 0:
                return stat.getName();

            case 1:
                return (stat.getIsRunning())
                    ? labels.getString("RetProcTableModel.yesRunningField")
                    : labels.getString("RetProcTableModel.noRunningField");

            case 2:
                return stat.status;

            case 3:

                // Zero marks no retrieval yet and shows the localized never text instead of a 1970
                // date.
                if (stat.lastRetrieval == 0L)
                {
                    return labels.getString("RetProcTableModel.neverField");
                }
                else
                {
                    return myDateFormat.format(new Date(stat.lastRetrieval));
                }

            case 4:
                // Messages then errors, so 120 messages and 3 errors show as 120/3.
                return "" + stat.msgsThisRun + "/" + stat.errsThisRun;

            case 5:
                return "" + stat.msgsToday + "/" + stat.errsToday;

            case 6:

                if (stat.nextRun == 0L)
                {
                    return "N/A";
                }
                else
                {
                    return myDateFormat.format(new Date(stat.nextRun));
                }

            case 7:
                return stat.dataSourceName;

            // Any other index, negative included, gives an empty cell.
            default:
                return "";
        }
    }
}
