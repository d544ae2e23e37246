/*
 * Renders a DataDescriptor as display text for five columns: data id, site display name,
 * time-series name, interval code and the first line of the description. A null descriptor, a null
 * field or an unknown column yields empty text, so the comparator can call compareToIgnoreCase on
 * the result without null checks.
 */
package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.DataDescriptor;

class DataDescriptorSelectColumnizer
{
    static String getColumn(DataDescriptor dd, int c)
    {
        switch(c)
        {
            case 0:
                return dd != null ? ("" + dd.getDataId()) : "";
            case 1:
            {
                if (dd == null)
                    return "";
                String siteName = "";
                if (dd.getSite() != null)
                    siteName = dd.getSite().getDisplayName();
                return siteName == null ? "" : siteName;
            }
            case 2:
            {
                if (dd == null)
                    return "";
                return dd.getTsName() == null ? "" : dd.getTsName();
            }
            case 3:
            {
                if (dd == null)
                    return "";
                return dd.getIntervalCode() == null ? "" : dd.getIntervalCode();
            }
            case 4:
                if (dd == null)
                    return "";

                return dd.getDescription() == null
                    ? "" : getFirstLine(dd.getDescription());
            default: return "";
        }
    }

    /**
      Returns the first line of a string, at most 60 characters.
      It checks for '\r', '\n' or '.' and breaks on first.
      @param tmp the string to clean up
    */
    private static String getFirstLine(String tmp)
    {
        if (tmp == null)
            return "";
        int len = tmp.length();
        int ci = len;
        if (ci > 60)
            ci = 60;
        int i = tmp.indexOf('\r');
        // Only a break after position 0 counts, so a description that starts with a newline is not
        // cut there.
        if (i > 0 && i < ci)
            ci = i;
        i = tmp.indexOf('\n');
        if (i > 0 && i < ci)
            ci = i;
        i = tmp.indexOf('.');
        if (i > 0 && i < ci)
            ci = i;

        // For example, "Flow rate. Daily" is cut at the period at index 9, giving "Flow rate", and
        // a 70-character text with no break gives its first 60 characters.
        if (ci < len)
            return tmp.substring(0, ci);
        else
            return tmp;
    }
}
