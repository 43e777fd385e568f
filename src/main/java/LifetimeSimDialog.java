/*
 * Shows a window that plots simulated decay curves for a donor-acceptor pair at one row of a
 * precomputed distance table. The constructor keeps the efficiency, transfer-rate and lifetime
 * tables, scales the dye lifetimes by 1e9 so time runs in nanoseconds, and fills the decay arrays
 * through calculateDecays before building the chart from them. The slider, the max-time field and
 * the percent-excited field each change shared state (index, max_time, pexA) and then call
 * updatePlots. updatePlots refreshes the labels, recomputes the curves and replaces the chart's
 * series. Copy Data puts the current curves on the system clipboard as tab-separated text.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * This class handle the display of simulated decay profiles of a donor-acceptor pair.
 */
public class LifetimeSimDialog extends JFrame implements ActionListener, ChangeListener, ChartChangeListener {

     private JLabel distanceLB = null;
     private JLabel efficiencyLB = null;
     private JLabel rateLB = null;
     private JLabel tauLB = null;
     private ChartPanel chartPanel = null;
     private String xunits = null;
     private String yunits = null;
     private String xlabel = null;
     private String ylabel = null;
     private JSlider xJS = null;
     private JTextField maxT1TF = null;
     private JTextField pexATF = null;
     private JTextField minT2TF = null;
     private JTextField maxT2TF = null;
     private JLabel dintLB = null;
     private JLabel aintLB = null;
     /**
      * Each table is read as rows of [distance, value]; the constructor uses the first, second and
      * last rows, so each needs at least two rows with evenly spaced distances, and all three must
      * be as long as each other.
      */
     private float [][] efficiency = null;
     private float [][] transfer_rate = null;
     private float [][] lifetime = null;
     /**
      * minX, maxX and dx are the first and last distances and the row step, which stateChanged
      * uses to turn a slider value back into a row index.
      */
     private float minX = 0;
     private float maxX = 0;
     private int index = 0;
     private float dx = 0;
     /**
      * Transfer rate of the current row divided by 1e9, i.e. per nanosecond, so it can be added to
      * 1/donor_lifetime in calculateDecays.
      */
     private float current_rate = 0;
     private float donor_lifetime = 0;
     private float acceptor_lifetime = 0;
     /**
      * A fraction, not a percent: 0.05 matches the "5" the percent field starts with.
      */
     private float pexA = 0.05f;
     private int min_time = 0;
     /**
      * Last time point in nanoseconds; calculateDecays makes max_time + 1 rows, one per whole
      * nanosecond.
      */
     private int max_time = 0;
     /**
      * Rows of [time, intensity] rebuilt by calculateDecays for donor alone, donor with acceptor,
      * and acceptor with donor.
      */
     private float [][] Id0 = null;
     private float [][] Id1 = null;
     private float [][] Ia1 = null;
     /**
      * The three series are always added in the order donor, donor+acceptor, acceptor+donor, since
      * the renderer colours them by position 0, 1, 2.
      */
     private XYSeriesCollection sim_data = null;
     private JFreeChart sim_chart = null;

     /** Creates new LifetimeSimDialog */
    public LifetimeSimDialog() {}

    public LifetimeSimDialog(DyeSpectra donorDye, DyeSpectra acceptorDye,
                             float [][] efficiency, float [][] transfer_rate,
                             float [][] lifetime)
                            {
        super("Lifetime Simulation");

        this.efficiency = efficiency;
        this.transfer_rate = transfer_rate;
        this.lifetime = lifetime;
        minX = efficiency[0][0];
        maxX = efficiency[efficiency.length-1][0];
        // For distances 20, 20.5, ..., 80 this gives minX 20, maxX 80 and dx 0.5.
        dx = efficiency[1][0] - efficiency[0][0];
        donor_lifetime = 1.e9F*FRETViewUtil.getLifetime(donorDye);
        acceptor_lifetime = 1.e9F*FRETViewUtil.getLifetime(acceptorDye);
        // The time span is twice the rounded donor lifetime; a 4.1 ns donor gives 4, then 8, so
        // curves cover 0..8 ns in 9 points.
        max_time = Math.round(donor_lifetime);
        max_time *= 2;
        String maxTime = "" + max_time;
        // Row 0 is used because the slider starts at its minimum, which maps to index 0.
        current_rate = transfer_rate[0][1]/1.e9f;

        // Must run before createChartPanel, whose getSeries calls read the Id0, Id1 and Ia1 arrays
        // this fills.
        calculateDecays();

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                setVisible(false);
                dispose();
            }
        });

        createChartPanel();

        getContentPane().add(chartPanel, "Center");

        JPanel panel = new JPanel();
        panel.setLayout( new BoxLayout(panel, BoxLayout.Y_AXIS) );


        //////////////////////////////////////////
        // Setup panel for slider and parameters
        //////////////////////////////////////////
        int min = (int)minX;
        int max = (int)maxX;
        // The casts above truncate, so the slider covers only whole distances, and ticks fall
        // every tenth of that range by integer division; 20..80 gives a spacing of 6.
        int spacing = (max - min)/10;
        xJS = new JSlider(JSlider.HORIZONTAL, min, max, min);
        xJS.addChangeListener( this );
        xJS.setMajorTickSpacing( spacing );
        xJS.setPaintTicks(true);
        xJS.setPaintLabels(true);
        xJS.setBorder( BorderFactory.createEmptyBorder(0,0,10,0));
        panel.add(xJS);

        JPanel infoPanel = new JPanel();
        infoPanel.setLayout( new BoxLayout(infoPanel, BoxLayout.X_AXIS) );
        JLabel label = new JLabel("D-A Distance : ");
        infoPanel.add(label);
        distanceLB = new JLabel("" + minX);
        distanceLB.setForeground(Color.blue);
        infoPanel.add(distanceLB);
        label = new JLabel(" Efficiency : ");
        infoPanel.add(label);
        efficiencyLB = new JLabel("" + efficiency[0][1]);
        efficiencyLB.setForeground(Color.blue);
        infoPanel.add(efficiencyLB);
        label = new JLabel(" Transfer Rate (s^-1) : ");
        infoPanel.add(label);
        rateLB = new JLabel("" + transfer_rate[0][1]);
        rateLB.setForeground(Color.blue);
        infoPanel.add(rateLB);
        label = new JLabel(" Tau Acceptor (ns) : ");
        infoPanel.add(label);
        // Shows "0" until the slider first changes, rather than the lifetime of row 0.
        tauLB = new JLabel("0");
        tauLB.setForeground(Color.blue);
        infoPanel.add(tauLB);
        infoPanel.add(Box.createRigidArea( new Dimension(10,0) ));

        panel.add(infoPanel);

        //////////////////
        // Button Box
        /////////////////
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout( new BoxLayout(buttonPanel, BoxLayout.Y_AXIS) );
        Border border = BorderFactory.createRaisedBevelBorder();
        buttonPanel.setBorder(border);

        JPanel bp1 = new JPanel();
        bp1.setLayout(new BoxLayout(bp1, BoxLayout.X_AXIS));
        JPanel bp1a = new JPanel();
        bp1a.setLayout(new FlowLayout(FlowLayout.LEFT,0,0) );
        label = new JLabel("Max Time (ns) : ");
        bp1a.add(label);
        // Prefilled with the max_time computed above, so the field and the plot agree at start.
        maxT1TF = new JTextField(maxTime, 5);
        bp1a.add(maxT1TF);
        label = new JLabel(" ");
        bp1a.add(label);
        JButton button = new JButton("Set");
        button.setActionCommand("setmaxtime");
        button.addActionListener(this);
        bp1a.add(button);
        bp1a.add(Box.createRigidArea(new Dimension(20,0)));
        label = new JLabel(" % Excited Acceptors : ");
        bp1a.add(label);
        pexATF = new JTextField("5",5);
        bp1a.add(pexATF);
        label = new JLabel(" ");
        bp1a.add(label);
        button = new JButton("Set");
        button.setActionCommand("setpexa");
        button.addActionListener(this);
        bp1a.add(button);
        bp1.add(bp1a);
        bp1.add( Box.createHorizontalGlue() );
        buttonPanel.add(bp1);


        JPanel bp2 = new JPanel();
        bp2.setLayout(new BoxLayout(bp2, BoxLayout.X_AXIS));
        bp2.add( Box.createHorizontalGlue() );
        button = new JButton("Copy Data");
        button.setActionCommand("copy");
        button.addActionListener(this);
        bp2.add(button);
        button = new JButton("Close");
        button.setActionCommand("close");
        button.addActionListener(this);
        bp2.add(button);
        buttonPanel.add(bp2);

        panel.add(buttonPanel);

        getContentPane().add(panel, "South");
    }

    /**
     * Builds the XY line chart over sim_data and wraps it in a zoomable ChartPanel; max_time and
     * the decay arrays must already be set.
     */
    private void createChartPanel() {

        String title = "Simulated Decay Profiles";
        ylabel = "Intensity (a.u)";
        xlabel = "Time (ns)";

        sim_data = new XYSeriesCollection();

        XYSeries Id0_series = getSeries("Donor");
        XYSeries Id1_series = getSeries("(Donor + Acceptor)");
        XYSeries Ia1_series = getSeries("(Acceptor + Donor)");
        sim_data.addSeries (Id0_series);
        sim_data.addSeries (Id1_series);
        sim_data.addSeries (Ia1_series);

        // Passed as the final createXYLineChart argument, which turns off URL generation.
        boolean use2DTools = false;
        sim_chart = ChartFactory.createXYLineChart(
            title,
            xlabel,
            ylabel,
            sim_data,
            PlotOrientation.VERTICAL,
            true, // legend
            true, // tooltips
            use2DTools);
        sim_chart.setBackgroundPaint(Color.white);
        // Registered before chartPanel is assigned below, which is why chartChanged tests
        // chartPanel for null.
        sim_chart.addChangeListener(this);
        sim_chart.setAntiAlias(false);
        XYPlot plot = (XYPlot) sim_chart.getPlot();
        plot.setOutlinePaint(Color.black);
        plot.setDomainCrosshairVisible(true);
        NumberAxis xaxis = (NumberAxis) plot.getDomainAxis();
        // The axis starts at -5 so the t = 0 points sit inside the plot rather than on its left
        // edge.
        xaxis.setRange(-5, max_time);
        NumberAxis yaxis = (NumberAxis) plot.getRangeAxis();
        // Every curve peaks at 1: both donor curves are exponentials equal to 1 at t = 0, and the
        // acceptor curve is divided by its own maximum.
        yaxis.setRange(0, 1.01);
        XYLineAndShapeRenderer r1 = (XYLineAndShapeRenderer) plot.getRenderer();
        BasicStroke stroke = new BasicStroke (2.0f);
        r1.setSeriesPaint(0, Color.green);
        r1.setSeriesStroke(0, stroke);
        r1.setSeriesPaint(1, Color.blue);
        r1.setSeriesStroke(1, stroke);
        r1.setSeriesPaint(2, Color.red);
        r1.setSeriesStroke(2, stroke);

        chartPanel = new ChartPanel(sim_chart);
        chartPanel.setDomainZoomable(true);
        chartPanel.setRangeZoomable(true);
    }

    /**
     * Chooses the source array by exact name; any name other than the two tested falls through to
     * Ia1, so callers must use the same three strings.
     */
    private XYSeries getSeries(String name) {

        XYSeries series = new XYSeries(name);

            if (name.equals("Donor")) {
                for(int i=0; i<Id0.length; i++) {
                    series.add(Id0[i][0], Id0[i][1]);
                }
            } else if (name.equals("(Donor + Acceptor)")) {
                for(int i=0; i<Id1.length; i++) {
                    series.add(Id1[i][0], Id1[i][1]);
                }
            } else {
                for(int i=0; i<Ia1.length; i++) {
                    series.add(Ia1[i][0], Ia1[i][1]);
                }
            }

        return series;
    }

    /**
     * Handle all action events
     */
    public void actionPerformed(ActionEvent ae) {
        // The commands are those set on the buttons in the constructor.
        String cmd = ae.getActionCommand();
        if (cmd.equals("setmaxtime")) {
            setMaximumTime();
        } else if (cmd.equals("setpexa")) {
            setPercentExcitedAcceptors();
        } else if (cmd.equals("copy")) {
            copyData();
        } else if (cmd.equals("close")) {
            setVisible(false);
            dispose();
        } else {
            System.err.println("Action Command not handeled in class LifetimeSimDialog ...");
            System.err.println(cmd);
        }
    }



    ////////////////////
    // ChangeListener
    ////////////////////
    public void stateChanged(ChangeEvent e) {
        JSlider source = (JSlider)e.getSource();
        if (!source.getValueIsAdjusting()) {
            int xvalue = source.getValue();
            // Maps the integer slider value to a row. For example, with minX 20 and dx 0.5, a
            // value of 30 gives row 20. Only whole-number distances can be selected, and the
            // quotient is rounded, since a float step such as 0.1 leaves it just below the row.
            index = Math.round((xvalue-minX)/dx);
            updatePlots();
        }
    }
    /**
     * Runs on every chart change, including ones fired while the chart is still being set up.
     */
    public void chartChanged(ChartChangeEvent event) {
        if (chartPanel != null) {
            JFreeChart chart = chartPanel.getChart();
            XYPlot plot = chart.getXYPlot();
            float xx = (float)plot.getDomainCrosshairValue();
        }
    }

    /**
     * Refreshes the labels for the current index, recomputes the curves and replaces all three
     * series, then reapplies the x range.
     */
    private void updatePlots() {
        NumberFormat nf = NumberFormat.getInstance();
        // The locale's default format is cast to DecimalFormat so patterns can be applied; the
        // separator is always shown, so 1 prints as "1.".
        DecimalFormat df = (DecimalFormat) nf;
        df.setDecimalSeparatorAlwaysShown(true);

        current_rate = transfer_rate[index][1]/1.e9f;
        distanceLB.setText("" + efficiency[index][0]);
        // "0.##" keeps up to two decimals, so an efficiency of 0.4567 shows as 0.46.
        df.applyPattern("0.##");
        efficiencyLB.setText("" + df.format(efficiency[index][1]));
        // Scientific form for the rate, so 250000000 shows as 2.5E8.
        df.applyPattern("0.##E0");
        rateLB.setText("" + df.format(transfer_rate[index][1]));
        df.applyPattern("0.##");
        // Lifetime values are scaled by 1e9 to match the nanosecond label.
        tauLB.setText("" + df.format(lifetime[index][1]*1.e9));

        calculateDecays();
        XYSeries Id0_series = getSeries("Donor");
        XYSeries Id1_series = getSeries("(Donor + Acceptor)");
        XYSeries Ia1_series = getSeries("(Acceptor + Donor)");
        // Removing and re-adding in the same order keeps each curve's colour and stroke at its
        // series position.
        sim_data.removeAllSeries();
        sim_data.addSeries (Id0_series);
        sim_data.addSeries (Id1_series);
        sim_data.addSeries (Ia1_series);

        XYPlot plot = (XYPlot) sim_chart.getPlot();
        NumberAxis xaxis = (NumberAxis) plot.getDomainAxis();
        // Reapplied because max_time may have changed and the user may have zoomed.
        xaxis.setRange(-5, max_time);
    }

    private void setMaximumTime() {
        try {
            // Non-numeric or negative input is ignored, and the previous max_time and plots stay in
            // place.
            int time = Integer.parseInt(maxT1TF.getText());
            if (time < 0) return;
            max_time = time;
            updatePlots();
        } catch (NumberFormatException nfe) {
        }
    }

    private void setPercentExcitedAcceptors() {
        try {
            // Entered as a percent, so 10 becomes 0.1.
            pexA = Float.parseFloat(pexATF.getText())/100.0f;
            updatePlots();
        } catch (NumberFormatException nfe) {
        }
    }

    /**
     * Fills the three curves at each whole nanosecond: Id0 = exp(-t/tauD), Id1 = exp(-(1/tauD +
     * k)t), and Ia1 = A exp(-(1/tauD + k)t) + (pexA - A) exp(-t/tauA), which equals pexA at t = 0.
     */
    private void calculateDecays() {
        int size = max_time + 1;
        Id0 = new float[size][2];
        Id1 = new float[size][2];
        Ia1 = new float[size][2];

        // For tauD 4, tauA 2 and k 0.1 per ns, A = 0.1/(0.5 - 0.25 - 0.1) ≈ 0.667; when 1/tauA -
        // 1/tauD equals k the denominator is zero and A is infinite.
        float A = current_rate/((1.0f/acceptor_lifetime) - (1.0f/donor_lifetime) - current_rate);
        float max_Ia = 0;

        for(int i=0; i<=max_time; i++) {
            Id0[i][0] = i;
            Id1[i][0] = i;
            Ia1[i][0] = i;
            float exp_value1 = -(1.0f/donor_lifetime)*i;
            Id0[i][1] = (float) Math.exp( exp_value1 );
            float exp_value2 = -((1.0f/donor_lifetime) + current_rate)*i;
            Id1[i][1] = (float) Math.exp( exp_value2 );
            // Same exponent as the quenched donor curve, so the acceptor's rise follows the
            // donor's decay in the presence of transfer.
            float exp_value3 = -((1.0f/donor_lifetime) + current_rate)*i;
            float exp_value4 = -(1.0f/acceptor_lifetime)*i;
            Ia1[i][1] = (float) (A*Math.exp( exp_value3 ) + (pexA-A)*Math.exp( exp_value4 ));
            // max_Ia starts at 0, so if no point is positive the division below yields infinities
            // or NaN.
            if (Ia1[i][1] > max_Ia) max_Ia = Ia1[i][1];
        }

        // Scales the acceptor curve so its peak is 1, matching the y axis range set in
        // createChartPanel.
        for(int i=0; i<=max_time; i++) {
            Ia1[i][1] /= max_Ia;
        }
    }

    private void copyData() {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringBuffer buffer = new StringBuffer();
        buffer.append("Time\tDonor\tDonor_Acceptor\tAcceptor_Donor\n");
        // One row per time point 0..max_time, with columns in the same order as the header and the
        // chart series.
        for(int i=0; i<=max_time; i++) {
            buffer.append(Id0[i][0]).append("\t");
            buffer.append(Id0[i][1]).append("\t");
            buffer.append(Id1[i][1]).append("\t");
            buffer.append(Ia1[i][1]).append("\n");
        }
        StringSelection contents = new StringSelection(buffer.toString());
        // No owner is passed, so this window is not told when the clipboard contents are replaced.
        cb.setContents(contents,null);
    }
}
