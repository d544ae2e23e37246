package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.alarms.AlarmAction;

class AlarmActionSelectColumnizer
{
    static String getColumn( AlarmAction aa, int c)
    {
        switch(c)
        {
        case 0:
            return aa != null ? ("" + aa.getActionId()) : "";
        case 1:
        {
            if (aa == null)
                return "";
            // May return null, unlike the other columns, which return "" for missing values.
            return aa.getActionName();
        }
        case 2:
        {
            if (aa == null)
                return "";

            return aa.getDescription() == null
                ? "" : getFirstLine(aa.getDescription());
        }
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
        // Cutoff example: for "Send mail. Then log" the period at index 9 gives "Send mail". Text
        // longer than 60 characters without an earlier break is cut to 60.
        int ci = len;
        if (ci > 60)
            ci = 60;
        int i = tmp.indexOf('\r');
        // A break at index 0 is ignored because i must be greater than 0, so a leading newline or
        // period does not make the text empty.
        if (i > 0 && i < ci)
            ci = i;
        i = tmp.indexOf('\n');
        if (i > 0 && i < ci)
            ci = i;
        i = tmp.indexOf('.');
        if (i > 0 && i < ci)
            ci = i;

        if (ci < len)
            return tmp.substring(0, ci);
        else
            return tmp;
    }
}
