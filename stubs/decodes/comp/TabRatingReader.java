// Stand-in for decodes.comp.TabRatingReader: reads a two-column (independent, dependent) rating table file into a HasLookupTable.
package decodes.comp;

import ilex.util.EnvExpander;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a rating table of one point per line: independent and dependent value separated by a
 * tab, comma or spaces. Blank lines, lines starting with '#' and lines that do not start with two
 * numbers (e.g. a column header) are skipped.
 */
public class TabRatingReader
{
	private String fileName;

	/**
	 * @param fileName the table file; $NAME settings in it are expanded
	 */
	public TabRatingReader(String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * Clears the table and fills it from the file.
	 * @param table receives the points
	 * @throws ComputationParseException when the file cannot be read
	 */
	public void readRatingTable(HasLookupTable table)
		throws ComputationParseException
	{
		String fn = EnvExpander.expand(fileName);
		table.clearTable();
		try (BufferedReader br = new BufferedReader(new FileReader(fn)))
		{
			String line;
			while((line = br.readLine()) != null)
			{
				String t[] = line.trim().split("[\\t, ]+");
				if (t.length < 2 || t[0].startsWith("#"))
					continue;
				try
				{
					table.addPoint(Double.parseDouble(t[0]), Double.parseDouble(t[1]));
				}
				catch(NumberFormatException ex)
				{
				}
			}
		}
		catch(IOException ex)
		{
			throw new ComputationParseException("Cannot read rating table '" + fn + "': " + ex);
		}
	}
}
