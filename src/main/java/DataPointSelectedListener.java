/**
 * Told by FRETViewPlotDialog the x value of the chart's crosshair, as text, when the chart changes.
 */
public interface DataPointSelectedListener
{
	public void dataPointSelected(String value);
}
