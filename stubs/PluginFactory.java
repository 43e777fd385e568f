/**
 * Stand-in for the InstruView host's plug-in factory. A plug-in registers one in
 * InstruViewPluginLoader.pluginFactories, and the host calls create to open the plug-in.
 */
public abstract class PluginFactory
{
	public abstract InstruViewPlugin create(InstruView instruView);

	public abstract String getExperimentType();

	public abstract String[] getPluginInformation();
}
