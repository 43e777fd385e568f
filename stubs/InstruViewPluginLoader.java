import java.io.File;
import java.util.Hashtable;

/**
 * Stand-in for the InstruView host's plug-in loader: the table of registered plug-in factories and
 * the location of a plug-in's jar.
 */
public class InstruViewPluginLoader
{
	public static Hashtable pluginFactories = new Hashtable();	// experiment type -> PluginFactory

	/**
	 * Absolute path of the jar name + ".jar": the class path entry of that name, else that file in
	 * the working directory.
	 */
	public static String getJarFileName(String name)
	{
		String jarName = name+".jar";
		String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
		for (int i=0; i<entries.length; i++)
		{
			File file = new File(entries[i]);
			if (file.getName().equals(jarName))
				return file.getAbsolutePath();
		}
		return new File(jarName).getAbsolutePath();
	}
}
