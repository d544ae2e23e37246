package com.pelrifen.analysis.tslist;

import com.pelrifen.analysis.tsdb.TsGroup;

/**
 * Selects the correct column value from a TS Group.
 */
class TsGroupsSelectColumnizer
{
    /**
     * Column c is 0 ID, 1 name, 2 type, 3 description; any other index or a null group yields an
     * empty string, so cells never show "null".
     */
    static String getColumn(TsGroup tsGroup, int c)
    {
        switch (c)
        {
            case 0: // returns the TS Group ID
                if (tsGroup != null)
                {
                    // Concatenation with "" turns the numeric ID into its text form.
                    return "" + tsGroup.getGroupId();
                }
                return "";
            case 1: // returns the TS Group Name
                if (tsGroup != null)
                {
                    return (tsGroup.getGroupName() == null
                            ? "": tsGroup.getGroupName());
                }
                return "";
            case 2: // returns the TS Group Type
                if (tsGroup != null)
                {
                    return (tsGroup.getGroupType() == null
                            ? "": tsGroup.getGroupType());
                }
                return "";
            case 3: // returns the TS Group description.
                if (tsGroup != null)
                {
                    return (tsGroup.getDescription() == null ? "":
                            getFirstLine(tsGroup.getDescription()));
                }
                return "";
            default:
                return "";
        }
    }

    /**
     * Returns the text up to the first CR, LF or period, at most 60 characters.
     */
    private static String getFirstLine(String tmp)
    {
        if (tmp == null)
        {
            return "";
        }
        int len = tmp.length();
        // Starts at the full length, then shrinks to the earliest cut point found.
        int ci = len; // cut index

        if (ci > 60)
        {
            ci = 60;
        }

        int i = tmp.indexOf('\r');
        // A break at index 0 is ignored (i > 0), so text starting with CR, LF or a period is cut
        // only by the other rules or the 60-character limit.
        if (i > 0 && i < ci)
        {
            ci = i;
        }
        i = tmp.indexOf('\n');
        if (i > 0 && i < ci)
        {
            ci = i;
        }
        i = tmp.indexOf('.');
        // A period also ends the first line, so "Flow at dam. Updated daily" shows as "Flow at
        // dam" without the period.
        if (i > 0 && i < ci)
        {
            ci = i;
        }
        // When no cut applies the original string is returned unchanged rather than copied.
        if (ci < len)
        {
            return tmp.substring(0, ci);
        }
        else
        {
            return tmp;
        }
    }
}
