import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and FRETView databases (FRETViewPlugin.FILE_EXT).
 */
public class FRETViewFileFilter extends FileFilter
{
	public boolean accept(File file)
	{
		return file.isDirectory() || file.getName().toLowerCase().endsWith(FRETViewPlugin.FILE_EXT);
	}

	public String getDescription()
	{
		return "FRETView Database (*"+FRETViewPlugin.FILE_EXT+")";
	}
}
