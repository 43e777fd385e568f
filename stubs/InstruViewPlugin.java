/**
 * Stand-in for the InstruView host's plug-in interface. The host stand-in calls nothing on a
 * plug-in after creating it, so the interface holds no methods.
 */
public interface InstruViewPlugin
{
}
