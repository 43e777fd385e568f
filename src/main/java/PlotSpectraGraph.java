import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.event.ChartProgressListener;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
A dialog window to display and manipulate a graph using the JFreeChart package.  
*/

public class PlotSpectraGraph extends JDialog implements ChartChangeListener, ChartProgressListener
{
private PlotSpectraDialog psd=null;
private ChartPanel chartPanel=null;
private XYSeriesCollection xydata=null;
private JFreeChart chart=null;

// Window components for user pannels
private JLabel xposLB=null;
private String xunits=" nm";

/**
 * Leaves every field null, so loadGraphData cannot be called on this instance.
 */
public PlotSpectraGraph() 
	{
	}

public PlotSpectraGraph(PlotSpectraDialog plotSpectraDialog)
	{
	super(plotSpectraDialog.fretview,"Graph Dialog",false);	
	psd=plotSpectraDialog;
	JLabel label;

	addWindowListener(new WindowAdapter()
		{ public void windowClosing(WindowEvent we) 
			{ 
			// Hides rather than disposes, so the same dialog can be shown again.
			setVisible(false);
			} 
		} );

	getContentPane().setLayout(new BorderLayout());
	String ylabel="Intensity (a.u)";
	String xlabel="Wavelength (nm)";

	// Create generic XY data series
	xydata=new XYSeriesCollection();

	// Create chart and load data
	chart=ChartFactory.createXYLineChart(null,xlabel, ylabel,xydata,PlotOrientation.VERTICAL,true,true,false); 

	chart.setBackgroundPaint(Color.white);
	chart.addProgressListener(this);
	chart.setAntiAlias(false);
	XYPlot plot=(XYPlot)chart.getPlot();
	plot.setOutlinePaint(Color.black);
	plot.setDomainCrosshairVisible(true);

	NumberAxis axis=(NumberAxis)plot.getRangeAxis();
	// Lets the intensity axis fit the data without forcing zero in, but never spans less than 1.0.
	axis.setAutoRangeIncludesZero(false);
	axis.setAutoRangeMinimumSize(1.0);

	// Add data series
	loadGraphData();

	//Create a ChartPanel and add it to the dialog
	chartPanel=new ChartPanel(chart);
	chartPanel.setDomainZoomable(true);
	chartPanel.setRangeZoomable(true);
	getContentPane().add(chartPanel,BorderLayout.CENTER);

	JPanel buttonPanel=new JPanel();
	buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
	Border border=BorderFactory.createRaisedBevelBorder();
	buttonPanel.setBorder(border);

	// Create x coordinate readout
	label=new JLabel("X position : ");
	buttonPanel.add(label);
	xposLB=new JLabel("0000.0");
	xposLB.setForeground(Color.blue);
	buttonPanel.add(xposLB);
	label=new JLabel(xunits);
	buttonPanel.add(label);

	buttonPanel.add(Box.createHorizontalGlue());

	getContentPane().add(buttonPanel,BorderLayout.SOUTH);
	}



// Once the chart has been drawn, and the plot has set its crosshair from a click, runs the readout.
public void chartProgress(ChartProgressEvent event)
	{
	if(event.getType()==ChartProgressEvent.DRAWING_FINISHED)
		chartChanged(null);
	}



// Run by chartProgress after each drawing of the chart.
public void chartChanged(ChartChangeEvent event)
	{ 
	// The chart is first drawn once the dialog shows it, after xposLB exists; the guard only keeps an early call safe.
	if(chart==null || xposLB==null)
		return; 

	XYPlot plot=chart.getXYPlot();
	float xx=(float)plot.getDomainCrosshairValue();
	xposLB.setText(""+xx);
    }



public void loadGraphData()
	{
	xydata.removeAllSeries();
	XYPlot plot=(XYPlot)chart.getPlot();
	XYLineAndShapeRenderer r1=(XYLineAndShapeRenderer)plot.getRenderer();
	SpectraData sd=null;
	DyeSpectra ds;
	String name=null;
	BasicStroke stroke=new BasicStroke(2.0f);
	// Emission curves are dotted (2 on, 6 off) while absorption curves are solid, both in the
	// dye's colour.
	BasicStroke dash=new BasicStroke(2.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND,1.0f,new float[]{2.0f,6.0f},0.0f);
	XYSeries abs_series=null;
	XYSeries ems_series=null;

	// Renderer paint and stroke are keyed by series index, so series_num must rise exactly once
	// per addSeries to keep each colour on its own curve.
	int series_num=0;
	// Walks colors, spectra, absCB and emsCB by the same index, so all four arrays must be at
	// least as long as colors.
	for(int i=0;i<psd.colors.length;i++)
		{
		ds=psd.spectra[i];
		if(ds==null) continue;

		sd=ds.getAbsorption();
		name="Dye "+(i+1)+"(abs)";
		abs_series=getSeries(sd.getData(),name);
    	
		sd=ds.getEmission();
		name="Dye "+(i+1)+"(ems)";
		ems_series=getSeries(sd.getData(),name);
	
		if(abs_series!=null && psd.absCB[i].isSelected())
			{
			xydata.addSeries(abs_series); 
			r1.setSeriesPaint(series_num,psd.colors[i]);
			r1.setSeriesStroke(series_num,stroke);
			series_num++;
			}

		if(ems_series!=null && psd.emsCB[i].isSelected())
			{
			xydata.addSeries(ems_series); 
			r1.setSeriesPaint(series_num,psd.colors[i]);
			r1.setSeriesStroke(series_num,dash);
			series_num++;
			}
		
	 	}
    }//end loadGraphData




private XYSeries getSeries(float[][] data,String name)
    {
    XYSeries series=null;
    // Spectra with five or fewer points give null and are left off the graph; each row is taken as
    // {x, y}.
    if(data.length>5)
	{
	series=new XYSeries(name);
	for(int i=0;i<data.length;i++)
	    {
	    series.add(data[i][0],data[i][1]);
	    }
	}

    return series;
    }



public void close()
    {
    setVisible(false);
    }


} //end of class
