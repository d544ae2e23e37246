// Stand-in for decodes.comp.DecColumnRatingReader: reads a decimal-column rating table text file into a HasLookupTable.
package decodes.comp;

import ilex.util.EnvExpander;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Reads a decimal-column rating table. Lines before the header are ignored. The header line starts
 * with the header-line text (default "ght", case ignored); its other tokens are the column
 * offsets, e.g. ".00 .01 ... .09". Each later line holds a base independent value followed by one
 * dependent value per column: the point for column i is (base + offset[i], value[i]).
 * Blank lines and lines starting with '#' are skipped.
 */
public class DecColumnRatingReader
{
	private String fileName;
	private String headerLineStart = "ght";

	/**
	 * @param fileName the table file; $NAME settings in it are expanded
	 */
	public DecColumnRatingReader(String fileName)
	{
		this.fileName = fileName;
	}

	/** @param s the text the header line starts with */
	public void setHeaderLineStart(String s)
	{
		headerLineStart = s;
	}

	/**
	 * Clears the table and fills it from the file.
	 * @param table receives the points
	 * @throws ComputationParseException when the file cannot be read, has no header or holds a
	 * bad number
	 */
	public void readRatingTable(HasLookupTable table)
		throws ComputationParseException
	{
		String fn = EnvExpander.expand(fileName);
		table.clearTable();
		double offsets[] = null;
		int lineNum = 0;
		try (BufferedReader br = new BufferedReader(new FileReader(fn)))
		{
			String line;
			while((line = br.readLine()) != null)
			{
				lineNum++;
				String t = line.trim();
				if (offsets == null)
				{
					if (t.toLowerCase().startsWith(headerLineStart.toLowerCase()))
					{
						StringTokenizer st = new StringTokenizer(t);
						st.nextToken();
						offsets = new double[st.countTokens()];
						for(int i = 0; i < offsets.length; i++)
							offsets[i] = Double.parseDouble(st.nextToken());
					}
					continue;
				}
				if (t.length() == 0 || t.startsWith("#"))
					continue;
				StringTokenizer st = new StringTokenizer(t);
				double base = Double.parseDouble(st.nextToken());
				for(int i = 0; i < offsets.length && st.hasMoreTokens(); i++)
					table.addPoint(base + offsets[i], Double.parseDouble(st.nextToken()));
			}
		}
		catch(IOException ex)
		{
			throw new ComputationParseException("Cannot read rating table '" + fn + "': " + ex);
		}
		catch(NumberFormatException ex)
		{
			throw new ComputationParseException("Bad number in '" + fn + "' line " + lineNum
				+ ": " + ex.getMessage());
		}
		if (offsets == null)
			throw new ComputationParseException("No header line starting with '"
				+ headerLineStart + "' in '" + fn + "'");
	}
}
