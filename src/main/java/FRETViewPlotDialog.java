/*
 * Shows FRET data as a JFreeChart line chart in a Swing window, built in one of three ways: dye
 * absorption and emission spectra, simulated donor and acceptor emission scaled by values from
 * intensity tables, or one of four parameter plots picked by a string. The constructors that take
 * arguments build a chart into chartPanel and then call createGui, which puts the panel in the
 * centre above a strip with X/Y readouts, a Close button and, if one was made, a slider. The frame
 * listens to its own chart: after each finished drawing, chartProgress calls chartChanged, which
 * copies the plot crosshair values into the readout labels and hands the x value to an optional
 * DataPointSelectedListener. In simulation mode, releasing the slider rebuilds the three series
 * inside the shared sim_data collection, and the chart is then redrawn with them.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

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

public class FRETViewPlotDialog extends JFrame
                                implements ActionListener, 
                                           ChangeListener,
                                           ChartChangeListener,
                                           ChartProgressListener {

   /**
    * Optional receiver of the crosshair x value. It stays null unless setDataPointSelectedListener
    * is called, and while it is null chartChanged skips the callback.
    */
   private DataPointSelectedListener dsListener = null;

   /**
    * Readout labels made in createGui and rewritten by chartChanged with the crosshair position
    * after each drawing.
    */
   private JLabel xposLB = null;
   private JLabel yposLB = null;

   /**
    * Holds whichever chart the constructor built. createGui places this panel and chartChanged
    * reads its plot, so the constructors set it before calling createGui.
    */
   private ChartPanel chartPanel = null;
   /**
    * Fixed suffixes placed beside the readout values in createGui; no code here changes them for
    * the other plot kinds.
    */
   private String xunits = " nm";
   private String yunits = " a.u.";

   /**
    * Axis titles. The createPlot methods take xlabel as a parameter that shadows this field, and
    * they only set ylabel.
    */
   private String xlabel = null;
   private String ylabel = null;

   /**
    * Only the simulated-spectra constructor creates the slider, and createGui adds it to the
    * window only when it is non-null.
    */
   private JSlider xJS = null;

   /**
    * Intensity tables whose first row and first column hold axis values. With x_axis "Distance"
    * the slider walks row 0 from column 1 on and index picks a row; otherwise the slider walks
    * column 0 from row 1 on and index picks a column.
    */
   private float [][] donor_intensity = null;
   private float [][] acceptor_intensity = null;

   /**
    * Emission spectra as rows of {wavelength, value}. They are kept so that stateChanged can
    * rescale them without going back to the dyes.
    */
   private float [][] donor_ems = null;
   private float [][] acceptor_ems = null;

   /**
    * Shared by the constructor and stateChanged. Replacing its series changes what the chart built
    * on it shows.
    */
   private XYSeriesCollection sim_data = null;
   private JFreeChart sim_chart = null;

   /**
    * The value "Distance" selects the row-wise table layout; any other string selects the
    * transposed layout.
    */
   String x_axis = null;

   /**
    * Slider range and grid step read from the table's axis row or column. dx turns a slider value
    * back into a table position in stateChanged.
    */
   private float minX = 0;
   private float maxX = 0;
   private float dx = 0;
   /**
    * Fixed row ("Distance") or column (otherwise) of the intensity tables; the slider varies the
    * other index.
    */
   private int index = 0;

   /**
    * Builds no chart and no GUI.
    */
   public
   FRETViewPlotDialog(){
   }

   /**
    * Adds four series in a fixed order so that indices 0 to 3 line up with the spectra flags and
    * the renderer settings below. A spectrum whose flag is off gets a "None" placeholder, which
    * its false flag then hides.
    */
   public
   FRETViewPlotDialog(DyeSpectra donorDye, DyeSpectra acceptorDye, boolean [] spectra){

      XYSeriesCollection plotdata = new XYSeriesCollection();

      SpectraData sd = null;
      XYSeries series = null;

      /** donor absorption */
      if( spectra[0] && donorDye != null){
         // The dye's spectrum rows are read as {x, y} pairs by the two-argument getSeries.
         sd = donorDye.getAbsorption();
         series = getSeries(sd.getData(), "Donor Absorption");
         plotdata.addSeries(series);
      } else {
         series = getSeries(null, "None");
         plotdata.addSeries(series);
      }
         
      /** donor emission */
      if( spectra[1] && donorDye != null){
         sd = donorDye.getEmission();
         series = getSeries(sd.getData(), "Donor Emission");
         plotdata.addSeries(series);
      } else {
         series = getSeries(null, "None");
         plotdata.addSeries(series);
      }


      /** acceptor absorption */
      if( spectra[2] && acceptorDye != null){ 
         sd = acceptorDye.getAbsorption();
         series = getSeries(sd.getData(), "Acceptor Absorption");
         plotdata.addSeries(series);
      } else {
         series = getSeries(null, "None");
         plotdata.addSeries(series);
      }


      /** acceptor emission */
      if( spectra[3] && acceptorDye != null){ 
         sd = acceptorDye.getEmission();
         series = getSeries(sd.getData(), "Acceptor Emission");
         plotdata.addSeries(series);
      } else {
         series = getSeries(null, "None");
         plotdata.addSeries(series);
      }


      /** create a chart w/ XYLineChart renderer */

      xlabel = "Wavelength (nm)";
      ylabel = "Intensity/Absorbance (a.u.)";

      // The three booleans turn on the legend and tooltips and turn off URLs.
      JFreeChart chart = ChartFactory.createXYLineChart("Donor/Acceptor Spectra", 
                            xlabel, 
                            ylabel, 
                            plotdata, 
                            PlotOrientation.VERTICAL, 
                            true, 
                            true, 
                            false);


      chart.setBackgroundPaint(Color.white);
      // Makes chartProgress run after each drawing, which keeps the readout labels in step with
      // the crosshair.
      chart.addProgressListener(this);

      chart.setAntiAlias(false);

      XYPlot plot = (XYPlot) chart.getPlot();
      plot.setOutlinePaint(Color.black);
      // Only the vertical crosshair is shown on the spectra chart.
      plot.setDomainCrosshairVisible(true);
      plot.setRangeCrosshairVisible(false);

      NumberAxis axis = (NumberAxis) plot.getRangeAxis();
      // The auto range may leave out zero, but it spans at least 1.0, so a flat series still gets
      // a readable axis.
      axis.setAutoRangeIncludesZero(false);
      axis.setAutoRangeMinimumSize(1.0);

      // createXYLineChart sets up an XYLineAndShapeRenderer, which makes this cast hold.
      XYLineAndShapeRenderer r1 = (XYLineAndShapeRenderer) plot.getRenderer();

      BasicStroke stroke = new BasicStroke(2f);
      // A 2-on, 6-off dash with round caps. Absorption is drawn solid and emission dashed, with
      // blue for the donor and red for the acceptor.
      BasicStroke dash = new BasicStroke(2f, 
                                         BasicStroke.CAP_ROUND, 
                                         BasicStroke.JOIN_ROUND, 
                                         1.f, 
                                         new float[]{2f, 6f}, 
                                         0f);

      r1.setSeriesPaint(0, Color.blue);
      r1.setSeriesStroke(0, stroke);
      // A false flag hides the placeholder series added above for that slot.
      r1.setSeriesVisible(0, new Boolean(spectra[0]));
      
      r1.setSeriesPaint(1, Color.blue);
      r1.setSeriesStroke(1, dash);
      r1.setSeriesVisible(1, new Boolean(spectra[1]));
      
      r1.setSeriesPaint(2, Color.red);
      r1.setSeriesStroke(2, stroke);
      r1.setSeriesVisible(2, new Boolean(spectra[2]));
      
      r1.setSeriesPaint(3, Color.red);
      r1.setSeriesStroke(3, dash);
      r1.setSeriesVisible(3, new Boolean(spectra[3]));

   
      // Lets the user zoom on both axes by dragging over the chart.
      chartPanel = new ChartPanel(chart);
      chartPanel.setDomainZoomable(true);
      chartPanel.setRangeZoomable(true);

      // Has to come after chartPanel is set, because createGui adds it to the content pane.
      createGui();

   }

   /**
    * Both dyes are dereferenced for their emission spectra, and the tables must hold at least
    * three axis entries, because dx reads the second and third.
    */
   public
   FRETViewPlotDialog(DyeSpectra donorDye, 
                      DyeSpectra acceptorDye, 
                      float [][] donor_intensity, 
                      float [][] acceptor_intensity,
                      int index,
                      String x_axis){

      this.donor_intensity = donor_intensity;
      this.acceptor_intensity = acceptor_intensity;

      this.x_axis = x_axis;
      this.index = index;

      // Keeps the emission data so stateChanged can rebuild the series for other table entries.
      SpectraData donor_sd = donorDye.getEmission();
      SpectraData acceptor_sd = acceptorDye.getEmission();

      donor_ems = donor_sd.getData();
      acceptor_ems = acceptor_sd.getData();

      String title = "Simulated Spectra ";

      ylabel = "Intensity (a.u)";
      xlabel = "Wavelength (nm)";

      float d_intensity = 1.f;
      float a_intensity = 1.f;

      // Example for "Distance": a row 0 of [_, 10, 15, 20] gives minX 10, maxX 20 and dx 5. The
      // starting intensities come from column 1, which matches the slider starting at minX.
      if( x_axis.equals("Distance") ){
         d_intensity = donor_intensity[index][1];
         a_intensity = acceptor_intensity[index][1];
         minX = donor_intensity[0][1];
         maxX = donor_intensity[0][donor_intensity[0].length-1];
         dx = donor_intensity[0][2] - donor_intensity[0][1];
         // For the row layout, column 0 of the chosen row labels the title in nm.
         title = title + "Exciting @ "+ donor_intensity[index][0] + " nm";
      } else {
         // Transposed layout: the axis runs down column 0 from row 1, and row 0 of the chosen
         // column labels the title as a distance.
         d_intensity = donor_intensity[1][index];
         a_intensity = acceptor_intensity[1][index];
         minX = donor_intensity[1][0];
         maxX = donor_intensity[donor_intensity.length-1][0];
         dx = donor_intensity[2][0] - donor_intensity[1][0];
         title = title + "D-A Distance @ "+ donor_intensity[0][index] + " Angs";
      }

      sim_data = new XYSeriesCollection();

      // Order matters: donor, acceptor and sum become series 0, 1 and 2, which is what the
      // renderer settings below and the re-adds in stateChanged expect.
      XYSeries d_series = getDonorSeries(donor_ems, d_intensity);
      XYSeries a_series = getAcceptorSeries(acceptor_ems, a_intensity);
      XYSeries s_series = getSumSeries(donor_ems, acceptor_ems, d_intensity, a_intensity);

      sim_data.addSeries(d_series);
      sim_data.addSeries(a_series);
      sim_data.addSeries(s_series);

      sim_chart = ChartFactory.createXYLineChart(title, 
                            xlabel, 
                            ylabel, 
                            sim_data, 
                            PlotOrientation.VERTICAL, 
                            true, 
                            true, 
                            false);


      sim_chart.setBackgroundPaint(Color.white);
      sim_chart.addProgressListener(this);
    
      sim_chart.setAntiAlias(false);

      XYPlot plot = (XYPlot) sim_chart.getPlot();
      plot.setOutlinePaint(Color.black);
      plot.setDomainCrosshairVisible(true);
      plot.setRangeCrosshairVisible(true);

      NumberAxis axis = (NumberAxis) plot.getRangeAxis();
      // A fixed 0 to 100 range turns off auto-ranging, so the curves keep one scale while the
      // slider rescales them.
      axis.setRange(0, 100);

      XYLineAndShapeRenderer r1 = (XYLineAndShapeRenderer) plot.getRenderer();
      BasicStroke stroke = new BasicStroke(2f);
      BasicStroke dash = new BasicStroke(2f, 
                                         BasicStroke.CAP_ROUND, 
                                         BasicStroke.JOIN_ROUND, 
                                         1.f, 
                                         new float[]{2f, 6f}, 
                                         0f);

      r1.setSeriesPaint(0, Color.blue);
      r1.setSeriesStroke(0, dash);
      
      r1.setSeriesPaint(1, Color.red);
      r1.setSeriesStroke(1, dash);
      
      r1.setSeriesPaint(2, Color.green);
      r1.setSeriesStroke(2, stroke);

      chartPanel = new ChartPanel(sim_chart);
      chartPanel.setDomainZoomable(true);
      chartPanel.setRangeZoomable(true);


      // The float bounds are truncated for the integer slider. Example: minX 10.0 and maxX 95.5
      // give a 10 to 95 slider with a major tick every 8.
      int min = (int) minX;
      int max = (int) maxX;
      int spacing = (max - min)/10;

      // The slider starts at min, the same position whose intensities were used for the first
      // series.
      xJS = new JSlider(JSlider.HORIZONTAL, min, max, min);
      xJS.addChangeListener(this);
      xJS.setMajorTickSpacing(spacing);
      xJS.setPaintTicks(true);
      xJS.setPaintLabels(true);
      xJS.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));

      createGui();

   }


   /**
    * Chooses one of four plot builders by name. The data rows carry the x value in column 0 and
    * the plotted quantities in later columns.
    */
   public
   FRETViewPlotDialog(String plot, String xlabel, float [][] data, boolean [] spectra){

      if(plot.equals("plot1")){
         createPlot1(xlabel, data, spectra);
      } else if(plot.equals("plot2")){
         createPlot2(xlabel, data, spectra);
      } else if(plot.equals("plot3")){
         createPlot3(xlabel, data, spectra);
      } else if(plot.equals("plot4")){
         createPlot4(xlabel, data, spectra);
      }

      createGui();
   }


   /**
    * Draws columns 1 to 4 of data against column 0 as E, Fd, Fa and Ft. A slot whose flag is off
    * gets a zero-valued placeholder, and the visibility calls below hide it.
    */
   private
   void createPlot1(String xlabel, float [][] data, boolean [] spectra){

      XYSeriesCollection plotdata = new XYSeriesCollection();

      XYSeries series = null;

      /** E efficiency */
      if( spectra[0] ){
         series = getSeries(data, "E", 1);
         plotdata.addSeries(series);
      } else {
         series = getSeries(null, "None", 0);
         plotdata.addSeries(series);
      }
         
      /** Fd donor */
      if( spectra[1] ){
         series = getSeries(data, "Fd", 2);
         plotdata.addSeries(series);
      } else {
         series = getSeries(null, "None", 0);
         plotdata.addSeries(series);
      }


      /** Fa acceptor */
      if( spectra[2] ){ 
         series = getSeries(data, "Fa", 3);
         plotdata.addSeries(series);
      } else {
         series = getSeries(null, "None", 0);
         plotdata.addSeries(series);
      }


      /** Ft transfer */
      if( spectra[3] ){ 
         series = getSeries(data, "Ft", 4);
         plotdata.addSeries(series);
      } else {
         series = getSeries(null, "None", 0);
         plotdata.addSeries(series);
      }

      ylabel = "Efficiency/Intensity (a.u.)";

      /** create a chart w/ XYLineChart renderer */
      JFreeChart chart = ChartFactory.createXYLineChart("FRET Parameters", 
                            xlabel, 
                            ylabel, 
                            plotdata, 
                            PlotOrientation.VERTICAL, 
                            true, 
                            true, 
                            false);


      chart.setBackgroundPaint(Color.white);
      chart.addProgressListener(this);

      chart.setAntiAlias(false);

      XYPlot plot = (XYPlot) chart.getPlot();
      plot.setOutlinePaint(Color.black);

      // Both crosshairs are shown, so the Y readout follows clicks here.
      plot.setDomainCrosshairVisible(true);
      plot.setRangeCrosshairVisible(true);

      NumberAxis axis = (NumberAxis) plot.getRangeAxis();
      axis.setAutoRangeIncludesZero(false);
      axis.setAutoRangeMinimumSize(1.0);

      XYLineAndShapeRenderer r1 = (XYLineAndShapeRenderer) plot.getRenderer();

      // A 3-pixel solid line, with a separate colour for each of the four quantities.
      BasicStroke stroke = new BasicStroke(3f);

      r1.setSeriesPaint(0, Color.magenta);
      r1.setSeriesStroke(0, stroke);
      r1.setSeriesVisible(0, new Boolean(spectra[0]));
      
      r1.setSeriesPaint(1, Color.blue);
      r1.setSeriesStroke(1, stroke);
      r1.setSeriesVisible(1, new Boolean(spectra[1]));
      
      r1.setSeriesPaint(2, Color.red);
      r1.setSeriesStroke(2, stroke);
      r1.setSeriesVisible(2, new Boolean(spectra[2]));
      
      r1.setSeriesPaint(3, Color.green);
      r1.setSeriesStroke(3, stroke);
      r1.setSeriesVisible(3, new Boolean(spectra[3]));
   
      chartPanel = new ChartPanel(chart);
      chartPanel.setDomainZoomable(true);
      chartPanel.setRangeZoomable(true);

   }


   /**
    * Plots the Fa/Fd ratio from column 2 on the main axis. When spectra[1] is set, it also plots
    * efficiency from column 1 on a second axis. Only row 0 of column 3 is read, and it serves as
    * an upper cap on the ratio.
    */
   private
   void createPlot2(String xlabel, float [][] data, boolean [] spectra){

      XYSeriesCollection plotdata1 = new XYSeriesCollection();
      XYSeriesCollection plotdata2 = new XYSeriesCollection();

      XYSeries series1 = new XYSeries("Fa/Fd");
      XYSeries series2 = new XYSeries("E");


      // Example: with a cap of 50, a row whose ratio is 120 is left out of Fa/Fd, while its E
      // value is still added to series2.
      float max = data[0][3];

      for(int i=0; i < data.length; i++){

         series2.add(data[i][0], data[i][1]);

         if(data[i][2] <= max){
            series1.add(data[i][0], data[i][2]);
         }

      }

      plotdata1.addSeries(series1);
      plotdata2.addSeries(series2);

      ylabel = "Intensity Ratio (Fa/Fd)";

      /** create a chart w/ XYLineChart renderer */
      JFreeChart chart = ChartFactory.createXYLineChart("Intensity Ratio", 
                            xlabel, 
                            ylabel, 
                            plotdata1, 
                            PlotOrientation.VERTICAL, 
                            true, 
                            true, 
                            false);


      chart.setBackgroundPaint(Color.white);
      chart.addProgressListener(this);

      chart.setAntiAlias(false);

      XYPlot plot = (XYPlot) chart.getPlot();
      plot.setOutlinePaint(Color.black);

      plot.setDomainCrosshairVisible(true);
      plot.setRangeCrosshairVisible(true);

      NumberAxis axis = (NumberAxis) plot.getRangeAxis();
      axis.setAutoRangeIncludesZero(false);
      axis.setAutoRangeMinimumSize(1.0);


      // Puts the efficiency dataset on a second range axis at index 1, so its scale does not
      // squash the ratio curve.
      if( spectra[1] ){
         NumberAxis axis2 = new NumberAxis("Efficiency");
         axis2.setAutoRangeIncludesZero(false);

         plot.setRangeAxis(1, axis2);
         plot.setDataset(1, plotdata2);
         plot.mapDatasetToRangeAxis(1,1);
      }

      XYLineAndShapeRenderer r1 = (XYLineAndShapeRenderer) plot.getRenderer();

      BasicStroke stroke = new BasicStroke(3f);

      r1.setSeriesPaint(0, Color.blue);
      r1.setSeriesStroke(0, stroke);

      if( spectra[1] ){

         // A separate renderer for dataset 1 gives the E line its own magenta colour, instead of
         // the styling of the main renderer's series 0.
         XYLineAndShapeRenderer r2 = new XYLineAndShapeRenderer();
         r2.setShapesVisible(false);
         r2.setSeriesPaint(0, Color.magenta);
         r2.setSeriesStroke(0, stroke);
      
         plot.setRenderer(1, r2);

      }

   
      chartPanel = new ChartPanel(chart);
      chartPanel.setDomainZoomable(true);
      chartPanel.setRangeZoomable(true);

   }


   /**
    * Plots the transfer rate from column 2, scaled down by 1e12 to match the axis title, with
    * optional efficiency on a second axis as in createPlot2.
    */
   private
   void createPlot3(String xlabel, float [][] data, boolean [] spectra){

      XYSeriesCollection plotdata1 = new XYSeriesCollection();
      XYSeriesCollection plotdata2 = new XYSeriesCollection();

      XYSeries series1 = new XYSeries("Kt");
      XYSeries series2 = new XYSeries("E");

      for(int i=0; i < data.length; i++){

         series2.add(data[i][0], data[i][1]);

         // Example: a rate of 2.5e12 is plotted as 2.5, while a rate above 1e16 is left out of the
         // Kt series but keeps its E point.
         if(data[i][2] <= 1.0E+16f){
            series1.add(data[i][0], data[i][2]/1.0E+12f);
         }

      }

      plotdata1.addSeries(series1);
      plotdata2.addSeries(series2);

      ylabel = "Transfer Rate (s^-1/1e12)";

      /** create a chart w/ XYLineChart renderer */
      JFreeChart chart = ChartFactory.createXYLineChart("Transfer Rate", 
                            xlabel, 
                            ylabel, 
                            plotdata1, 
                            PlotOrientation.VERTICAL, 
                            true, 
                            true, 
                            false);


      chart.setBackgroundPaint(Color.white);
      chart.addProgressListener(this);

      chart.setAntiAlias(false);

      XYPlot plot = (XYPlot) chart.getPlot();
      plot.setOutlinePaint(Color.black);
      plot.setDomainCrosshairVisible(true);
      plot.setRangeCrosshairVisible(true);

      NumberAxis axis = (NumberAxis) plot.getRangeAxis();
      axis.setAutoRangeIncludesZero(false);
      axis.setAutoRangeMinimumSize(1.0);

      if( spectra[1] ){

         NumberAxis axis2 = new NumberAxis("Efficiency");
         axis2.setAutoRangeIncludesZero(false);

         plot.setRangeAxis(1, axis2);
         plot.setDataset(1, plotdata2);
         plot.mapDatasetToRangeAxis(1,1);

      }

      XYLineAndShapeRenderer r1 = (XYLineAndShapeRenderer) plot.getRenderer();

      BasicStroke stroke = new BasicStroke(3f);

      r1.setSeriesPaint(0, Color.blue);
      r1.setSeriesStroke(0, stroke);

      if( spectra[1] ){

         XYLineAndShapeRenderer r2 = new XYLineAndShapeRenderer();
         r2.setShapesVisible(false);
         r2.setSeriesPaint(0, Color.magenta);
         r2.setSeriesStroke(0, stroke);
         plot.setRenderer(1, r2);

      }

      chartPanel = new ChartPanel(chart);
      chartPanel.setDomainZoomable(true);
      chartPanel.setRangeZoomable(true);

   }



   /**
    * Plots lifetime from column 2 with no filtering, plus optional efficiency on a second axis.
    * The unit shown in the axis title comes from FRETViewUtil.getTimeUnit applied to data[0][3].
    */
   private
   void createPlot4(String xlabel, float [][] data, boolean [] spectra){

      XYSeriesCollection plotdata1 = new XYSeriesCollection();
      XYSeriesCollection plotdata2 = new XYSeriesCollection();

      XYSeries series1 = new XYSeries("Tau");
      XYSeries series2 = new XYSeries("E");

      for(int i=0; i < data.length; i++){
         series1.add(data[i][0], data[i][2]);
         series2.add(data[i][0], data[i][1]);
      }

      plotdata1.addSeries(series1);
      plotdata2.addSeries(series2);

      String unit = FRETViewUtil.getTimeUnit(data[0][3]);

      ylabel = "Lifetime ("+unit+")";

      /** create a chart w/ XYLineChart renderer */

      JFreeChart chart = ChartFactory.createXYLineChart("Lifetime", 
                            xlabel, 
                            ylabel, 
                            plotdata1, 
                            PlotOrientation.VERTICAL, 
                            true, 
                            true, 
                            false);


      chart.setBackgroundPaint(Color.white);
      chart.addProgressListener(this);

      chart.setAntiAlias(false);

      XYPlot plot = (XYPlot) chart.getPlot();
      plot.setOutlinePaint(Color.black);
      plot.setDomainCrosshairVisible(true);
      plot.setRangeCrosshairVisible(true);

      NumberAxis axis = (NumberAxis) plot.getRangeAxis();
      axis.setAutoRangeIncludesZero(false);
      axis.setAutoRangeMinimumSize(1.0);

      if( spectra[1] ){
         NumberAxis axis2 = new NumberAxis("Efficiency");
         axis2.setAutoRangeIncludesZero(false);

         plot.setRangeAxis(1, axis2);
         plot.setDataset(1, plotdata2);
         plot.mapDatasetToRangeAxis(1,1);
      }


      XYLineAndShapeRenderer r1 = (XYLineAndShapeRenderer) plot.getRenderer();

      BasicStroke stroke = new BasicStroke(3f);

      r1.setSeriesPaint(0, Color.blue);
      r1.setSeriesStroke(0, stroke);

      if( spectra[1] ){

         XYLineAndShapeRenderer r2 = new XYLineAndShapeRenderer();
         r2.setShapesVisible(false);
         r2.setSeriesPaint(0, Color.magenta);
         r2.setSeriesStroke(0, stroke);
      
         plot.setRenderer(1, r2);

      }

   
      chartPanel = new ChartPanel(chart);
      chartPanel.setDomainZoomable(true);
      chartPanel.setRangeZoomable(true);

   }


   /**
    * Lays out the window: the chart in the centre and, at the bottom, a vertical stack of the
    * optional slider above the readout and button strip.
    */
   private
   void createGui(){

      // Closing the window hides and disposes the frame, the same as the Close button does.
      addWindowListener(new WindowAdapter(){
         public
         void windowClosing(WindowEvent we){
            setVisible(false);
            dispose();
         }
      });

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(chartPanel, BorderLayout.CENTER);

      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

      if( xJS != null){ panel.add(xJS); }

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

      Border border = BorderFactory.createRaisedBevelBorder();
      buttonPanel.setBorder(border);

      /** display x position according to value on xaxis */
      JLabel label = new JLabel("X position : ");
      buttonPanel.add(label);

      // Placeholder text until the first finished drawing triggers chartChanged.
      xposLB = new JLabel("0000.0");
      xposLB.setForeground(Color.blue);
      buttonPanel.add(xposLB);

      label = new JLabel(xunits);
      buttonPanel.add(label);

      /** display y position according to value on yaxis */
      label = new JLabel(" Y position : ");
      buttonPanel.add(label);

      yposLB = new JLabel("0000.0");
      yposLB.setForeground(Color.blue);
      buttonPanel.add(yposLB);

      label = new JLabel(yunits);
      buttonPanel.add(label);

      /** close button is handled by actionPerformed */
      buttonPanel.add( Box.createHorizontalGlue() );

      // Routed through the action command "close", which actionPerformed checks.
      JButton button = new JButton("Close");
      button.setActionCommand( "close" );
      button.addActionListener( this );
      buttonPanel.add(button);

      panel.add(buttonPanel);

      getContentPane().add(panel, BorderLayout.SOUTH);

   }


   /**
    * Turns rows of {x, y} into a series. A null array gives ten dummy points (x 400 to 409, y 20
    * to 29), so the collection still gets a series in that slot.
    */
   private 
   XYSeries getSeries(float xydata[][], String name) {

      XYSeries series = new XYSeries(name);

      if(xydata != null){

         for(int i=0; i < xydata.length; i++){
            series.add(xydata[i][0], xydata[i][1]);
         }

      } else {

         for(int i=0; i < 10; i++){
            series.add(i+400, i+20);
         }

      }

      return series;
   }

   /**
    * Like the two-argument form, but takes y from the given column. Its null placeholder holds ten
    * points at x 100 to 109 with y 0.
    */
   private 
   XYSeries getSeries(float xydata[][], String name, int index){

      XYSeries series = new XYSeries(name);

      if(xydata != null){

         for(int i=0; i < xydata.length; i++){
            series.add(xydata[i][0], xydata[i][index]);
         }

      } else {

         for(int i=0; i < 10; i++){
            series.add(i+100, 0);
         }

      }

      return series;

   }


   /**
    * Multiplies each emission value by the intensity taken from the table; wavelengths are left
    * unchanged.
    */
   private 
   XYSeries getDonorSeries(float data[][], float intensity){

      XYSeries series = new XYSeries("Donor");

      for(int i=0; i < data.length; i++){

         series.add(data[i][0], data[i][1]*intensity);

      }

      return series;
   }

   /**
    * Same scaling as getDonorSeries, under the name "Acceptor".
    */
   private 
   XYSeries getAcceptorSeries(float data[][], float intensity){

      XYSeries series = new XYSeries("Acceptor");

      for(int i=0; i < data.length; i++){

         series.add(data[i][0], data[i][1]*intensity);

      }

      return series;
   }


   /**
    * Sums the two scaled spectra on a shared grid. The grid starts at the lower first wavelength,
    * ends at the higher last one, and steps by the spacing of the donor's first two rows. At each
    * step, a spectrum adds its next point only if that point lies within half a step, and only
    * then does its cursor advance. Example: donor at 500, 502, 504 and acceptor at 502, 504, 506
    * give dx 2 and pres 1. That yields donor alone at 500, both at 502 and 504, acceptor alone at
    * 506, and a stop at 508.
    */
   private 
   XYSeries getSumSeries(float d_xydata[][], float a_xydata[][], float d_intensity, float a_intensity){

      XYSeries series = new XYSeries("Sum");

      float dx = d_xydata[1][0] - d_xydata[0][0];
      float pres = dx/2.f;

      int d_len = d_xydata.length;
      int a_len = a_xydata.length;

      float minWL = 0;

      if( d_xydata[0][0] < a_xydata[0][0]){

         minWL = d_xydata[0][0];

      } else {

         minWL = a_xydata[0][0];

      }


      float maxWL = 0;

      if( d_xydata[d_len-1][0] > a_xydata[a_len-1][0]){

         maxWL = d_xydata[d_len-1][0];

      } else {

         maxWL = a_xydata[a_len-1][0];

      }


      float wl = minWL;
      int i = 0, j = 0;


      // A do-while, so at least one point is added even when minWL equals maxWL.
      do {

         float sum = 0;

         if( i < d_len){

            float diff = Math.abs(wl - d_xydata[i][0]);

            if( diff < pres ){

               sum += d_xydata[i][1]*d_intensity;
               i++;

            }

         }

         if( j < a_len){

            float diff = Math.abs(wl - a_xydata[j][0]);

            if( diff < pres ){

               sum += a_xydata[j][1]*a_intensity;
               j++;

            }

         }

         // Where neither spectrum has a point near wl, a zero is added.
         series.add(wl, sum);

         wl += dx;

      } while( wl <= maxWL );


      return series;
   }


   /** implementation for ActionListener, 
     * here it listens on close button, which closes the dialog
     * otherwise for now does nothing
     */

   public
   void actionPerformed(ActionEvent ae){
      // Only the Close button registers this listener, through the "close" command.
      String cmd = ae.getActionCommand();

      if( cmd.equals("close")){
         setVisible(false);
         dispose();
      }
   }


   /** implementation for ChangeListener, when the slider is released
     * the simulated spectra are recomputed for the selected x value
     */

   public 
   void stateChanged(ChangeEvent e){

      JSlider source = (JSlider) e.getSource();

      // Waits until the drag is released, so the series are rebuilt once per move rather than at
      // every step.
      if(!source.getValueIsAdjusting()){

         // Example with minX 10 and dx 5: a slider value of 25 gives i = 3 + 1 = 4. Values between
         // grid points are truncated down to the lower entry.
         int xvalue = source.getValue();

         /** first row/column of the intensity table holds the axis values */
         int i = (int) ((xvalue - minX)/dx) + 1;

         float d_intensity = 1.f;
         float a_intensity = 1.f;

         // Uses the same table orientation that the constructor chose.
         if( x_axis.equals("Distance") ){
            d_intensity = donor_intensity[index][i];
            a_intensity = acceptor_intensity[index][i];
         } else {
            d_intensity = donor_intensity[i][index];
            a_intensity = acceptor_intensity[i][index];
         }


         XYSeries d_series = getDonorSeries(donor_ems, d_intensity);
         XYSeries a_series = getAcceptorSeries(acceptor_ems, a_intensity);
         XYSeries s_series = getSumSeries(donor_ems, acceptor_ems, d_intensity, a_intensity);

         // Clearing and re-adding in donor, acceptor, sum order keeps the series indices that the
         // renderer colours are set on.
         sim_data.removeAllSeries();

         sim_data.addSeries(d_series);
         sim_data.addSeries(a_series);
         sim_data.addSeries(s_series);


      }

   }


   /** implementation for ChartProgressListener: once the chart has been drawn,
     * and the plot has set its crosshair from a click, runs the readout
     */

   public 
   void chartProgress(ChartProgressEvent event){
      // Reacts only once a drawing has finished, so the readout shows the crosshair as the plot
      // set it during that drawing. It passes null because chartChanged does not use its argument.
      if( event.getType() == ChartProgressEvent.DRAWING_FINISHED ){
         chartChanged(null);
      }
   }

   /** run by chartProgress after each drawing of the chart, 
     * shows the crosshair position and passes the x value
     * to the data point listener
     */

   public 
   void chartChanged(ChartChangeEvent event){

      // chartPanel is set before the chart is first drawn; the guard only keeps an early call safe.
      // Replacing the series in stateChanged also ends up here, once the chart has been redrawn.
      if( chartPanel != null ){

         // Reads whatever chart the panel holds, so the same code serves all the plot kinds.
         JFreeChart chart = chartPanel.getChart();

         XYPlot plot = chart.getXYPlot();

         // The plot keeps its crosshair values as doubles, and they are narrowed to float for
         // display.
         float xx = (float) plot.getDomainCrosshairValue();
         float yy = (float) plot.getRangeCrosshairValue();

         xposLB.setText(""+xx);
         yposLB.setText(""+yy);

          // The listener receives the x value as its text form, not as a number.
          if(dsListener != null){
             dsListener.dataPointSelected(""+xx);
          }


      }

   }

   /**
    * Keeps a single listener; a later call replaces it, and null turns the callback off.
    */
   public 
   void setDataPointSelectedListener(DataPointSelectedListener dsListener){
      this.dsListener = dsListener;
   }

}
