import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Stand-in for the InstruView host's text file reader. It reads one line ahead, so eof() is true
 * as soon as the last line has been returned by readLine().
 */
public class TextInputFile
{
	private BufferedReader reader = null;
	private String next = null;			// the line the next readLine() returns, null at the end

	public TextInputFile(File file)
	{
		try
		{
			reader = new BufferedReader(new FileReader(file));
			next = reader.readLine();
		}
		catch (IOException e)
		{
			System.err.println("Unable to read "+file+"\n"+e);
		}
	}

	public String readLine()
	{
		String line = next;
		try
		{
			next = (line == null) ? null : reader.readLine();
		}
		catch (IOException e)
		{
			next = null;
		}
		return line;
	}

	public boolean eof()
	{
		return next == null;
	}

	public void close()
	{
		try
		{
			if (reader != null) reader.close();
		}
		catch (IOException e)
		{
		}
	}
}
