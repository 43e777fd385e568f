/*
 * Builds a non-modal dialog with four plot rows, each pairing check boxes with a Plot button, and
 * turns a button press into a table of floats handed to a new FRETViewPlotDialog. Each press
 * reaches actionPerformed, which sends the action command to one of the showPlot methods. Those
 * methods read the axis choice, the selected value index and the result arrays directly from the
 * shared FRETViewPlugin. They build rows whose column 0 is the x value and column 1 the
 * efficiency, then add the series for that row and pass the check box states as series flags.
 * Nothing is plotted unless the plugin's distance and wavelength arrays are both non-null.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PlotPropertiesDialog extends JDialog implements ActionListener
{
  /**
   * Owner window and source of all plotted data, set only by the one-argument constructor; the
   * no-argument constructor leaves every field null and builds no widgets.
   */
  private FRETViewPlugin fretView = null;
  private JCheckBox e1CB = null;
  private JCheckBox FdCB = null;
  private JCheckBox FaCB = null;
  private JCheckBox FtCB = null;
  private JCheckBox e2CB = null;
  private JCheckBox FaFdCB = null;
  private JTextField maxTF = null;
  private JCheckBox e3CB = null;
  private JCheckBox ktCB = null;
  private JCheckBox e4CB = null;
  private JCheckBox tauCB = null;
  /**
   * Holds the most recently opened plot; each Plot press replaces it with a new dialog.
   */
  private FRETViewPlotDialog plotDialog = null;

  public PlotPropertiesDialog()
  {
  }

  public PlotPropertiesDialog(FRETViewPlugin fretView)
  {
    // Non-modal, so the plugin window stays usable while these options are open.
    super(fretView, "Plot Options", false);
    this.fretView = fretView;

    // Closing hides the dialog instead of disposing it, so check box states and the max text
    // survive until it is shown again.
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent we)
      { setVisible(false); }
    });

    getContentPane().setLayout(new BorderLayout());

    JPanel panel_A = new JPanel();
    GridBagLayout gridbag = new GridBagLayout();
    // One constraints object is reused for every component, with gridx and gridy reset each time.
    // This gives a grid of four rows with the Plot button always in column 4.
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
    panel_A.setLayout(gridbag);

    e1CB = new JCheckBox("E");
    e1CB.setSelected(true);
    c.gridx = 0;
    c.gridy = 0;
    gridbag.setConstraints(e1CB, c);
    panel_A.add(e1CB);

    FdCB = new JCheckBox("Fd");
    FdCB.setSelected(true);
    c.gridx = 1;
    c.gridy = 0;
    gridbag.setConstraints(FdCB, c);
    panel_A.add(FdCB);

    FaCB = new JCheckBox("Fa");
    FaCB.setSelected(true);
    c.gridx = 2;
    c.gridy = 0;
    gridbag.setConstraints(FaCB, c);
    panel_A.add(FaCB);

    FtCB = new JCheckBox("Ft");
    FtCB.setSelected(true);
    c.gridx = 3;
    c.gridy = 0;
    gridbag.setConstraints(FtCB, c);
    panel_A.add(FtCB);

    JButton button = new JButton("Plot");
    button.setActionCommand("plot1");
    button.addActionListener(this);
    c.gridx = 4;
    c.gridy = 0;
    gridbag.setConstraints(button, c);
    panel_A.add(button);


    e2CB = new JCheckBox("E");
    e2CB.setSelected(true);
    c.gridx = 0;
    c.gridy = 1;
    gridbag.setConstraints(e2CB, c);
    panel_A.add(e2CB);

    FaFdCB = new JCheckBox("Fa/Fd");
    FaFdCB.setSelected(true);
    c.gridx = 1;
    c.gridy = 1;
    gridbag.setConstraints(FaFdCB, c);
    panel_A.add(FaFdCB);

    // The default of 1000 is parsed by showPlot2 when the second row is plotted.
    maxTF = new JTextField("1000");
    c.gridx = 2;
    c.gridy = 1;
    // Spans columns 2 and 3, the space the first row uses for Fa and Ft.
    c.gridwidth = 2;
    gridbag.setConstraints(maxTF, c);
    panel_A.add(maxTF);

    // Restores single-column width; without this, the later components would inherit gridwidth 2
    // from the shared constraints.
    c.gridwidth = 1;
    button = new JButton("Plot");
    button.setActionCommand("plot2");
    button.addActionListener(this);
    c.gridx = 4;
    c.gridy = 1;
    gridbag.setConstraints(button, c);
    panel_A.add(button);


    e3CB = new JCheckBox("E");
    e3CB.setSelected(true);
    c.gridx = 0;
    c.gridy = 2;
    gridbag.setConstraints(e3CB, c);
    panel_A.add(e3CB);

    ktCB = new JCheckBox("Kt");
    ktCB.setSelected(true);
    c.gridx = 1;
    c.gridy = 2;
    gridbag.setConstraints(ktCB, c);
    panel_A.add(ktCB);

    button = new JButton("Plot");
    button.setActionCommand("plot3");
    button.addActionListener(this);
    c.gridx = 4;
    c.gridy = 2;
    gridbag.setConstraints(button, c);
    panel_A.add(button);


    e4CB = new JCheckBox("E");
    e4CB.setSelected(true);
    c.gridx = 0;
    c.gridy = 3;
    gridbag.setConstraints(e4CB, c);
    panel_A.add(e4CB);

    tauCB = new JCheckBox("Tau A");
    tauCB.setSelected(true);
    c.gridx = 1;
    c.gridy = 3;
    gridbag.setConstraints(tauCB, c);
    panel_A.add(tauCB);

    button = new JButton("Plot");
    button.setActionCommand("plot4");
    button.addActionListener(this);
    c.gridx = 4;
    c.gridy = 3;
    gridbag.setConstraints(button, c);
    panel_A.add(button);

    getContentPane().add(panel_A, BorderLayout.CENTER);    
  }

  public void actionPerformed(ActionEvent ae)
  {
    String cmd = ae.getActionCommand();

    // Commands match those set on the four Plot buttons; any other command is printed to standard
    // error and otherwise ignored.
    if (cmd.equals("close"))
    { setVisible(false);}
    else if (cmd.equals("plot1"))
    { showPlot1(); }
    else if (cmd.equals("plot2"))
    { showPlot2(); }
    else if (cmd.equals("plot3"))
    { showPlot3(); }
    else if (cmd.equals("plot4"))
    { showPlot4(); }
    else
    {
      System.err.println("Action Command not handeled in class "
        + "PlotPropertiesDialog ...");
      System.err.println(cmd);
    }
  }
  
  private void showPlot1()
  {
    // Both arrays are checked together because either axis choice may be active.
    if (fretView.distances == null || fretView.wavelengths == null)
    { return; }
    
    String axis = (String)fretView.varCoB.getSelectedItem();
    String xlabel;
    float[][] data;
    
    // Any axis text other than Distance falls into the wavelength branch.
    if (axis.equals("Distance"))
    {
      xlabel = "Distance (Angs)";
      data = new float[fretView.distances.length][5];
      // The intensity tables are offset by one in both dimensions. With the Distance axis, row
      // index+1 is fixed and column i+1 walks the distances, so selected index 0 and distance 0
      // read donor_intensity[1][1].
      int index = fretView.valueCoB.getSelectedIndex();
      for (int i=0; i<fretView.distances.length; i++)
      {
        data[i][0] = fretView.distances[i];
        // Efficiency varies per distance here and is taken from column 1 of row i.
        data[i][1] = fretView.efficiency[i][1];
        float Fd = fretView.donor_intensity[index+1][i+1];
        data[i][2] = Fd;
        float Fa = fretView.acceptor_intensity[index+1][i+1];
        data[i][3] = Fa;
        float Ft = fretView.total_intensity[index+1][i+1];
        data[i][4] = Ft;
      }
    }
    else
    {
      xlabel = "Wavelength (nm)";
      data = new float[fretView.wavelengths.length][5];
      // The same selected index now fixes the column, and the loop walks rows from 1; wavelength 2
      // with index 0 reads [3][1].
      int index = fretView.valueCoB.getSelectedIndex();
      for (int i=0; i<fretView.wavelengths.length; i++)
      {
        data[i][0] = fretView.wavelengths[i];
        // Efficiency does not depend on wavelength, so every row gets the value of the selected
        // row.
        data[i][1] = fretView.efficiency[index][1];
        float Fd = fretView.donor_intensity[i+1][index+1];
        data[i][2] = Fd;
        float Fa = fretView.acceptor_intensity[i+1][index+1];
        data[i][3] = Fa;
        float Ft = fretView.total_intensity[i+1][index+1];
        data[i][4] = Ft;
      }
    }
    
    // Flags follow the column order E, Fd, Fa, Ft, so flag k switches the series held in data
    // column k+1.
    boolean[] spectra = new boolean[4];
    spectra[0] = e1CB.isSelected();
    spectra[1] = FdCB.isSelected();
    spectra[2] = FaCB.isSelected();
    spectra[3] = FtCB.isSelected();
    plotDialog = new FRETViewPlotDialog("plot1", xlabel, data, spectra);
    plotDialog.pack();
    plotDialog.setVisible(true);
  }
  
  private void showPlot2()
  {
    if (fretView.distances == null || fretView.wavelengths == null)
    { return; }
    
    String axis = (String)fretView.varCoB.getSelectedItem();
    String xlabel;
    float[][] data;
    
    if (axis.equals("Distance"))
    {
      xlabel = "Distance (Angs)";
      data = new float[fretView.distances.length][4];
      int index = fretView.valueCoB.getSelectedIndex();
      // Non-numeric max text makes parseFloat throw NumberFormatException before any plot is
      // built.
      float max = Float.parseFloat(maxTF.getText());
      // The max travels only in row 0, column 3, and the other rows leave that column at 0; the
      // text 1000 gives data[0][3] = 1000.0.
      data[0][3] = max;
      for (int i=0; i<fretView.distances.length; i++)
      {
        data[i][0] = fretView.distances[i];
        data[i][1] = fretView.efficiency[i][1];
        float Fd = fretView.donor_intensity[index+1][i+1];
        float Fa = fretView.acceptor_intensity[index+1][i+1];
        // Float division: a zero Fd yields Infinity, or NaN when Fa is also zero, rather than an
        // exception.
        data[i][2] = Fa / Fd;
      }
    }
    else
    {
      xlabel = "Wavelength (nm)";
      data = new float[fretView.wavelengths.length][4];
      int index = fretView.valueCoB.getSelectedIndex();
      float max = Float.parseFloat(maxTF.getText());
      data[0][3] = max;
      for (int i=0; i<fretView.wavelengths.length; i++)
      {
        data[i][0] = fretView.wavelengths[i];
        data[i][1] = fretView.efficiency[index][1];
        float Fd = fretView.donor_intensity[i+1][index+1];
        float Fa = fretView.acceptor_intensity[i+1][index+1];
        data[i][2] = Fa / Fd;
      }
    }
    
    // The first flag is fixed true and the second follows this row's E box.
    boolean[] spectra = new boolean[2];
    spectra[0] = true;
    spectra[1] = e2CB.isSelected();
    plotDialog = new FRETViewPlotDialog("plot2", xlabel, data, spectra);
    plotDialog.pack();
    plotDialog.setVisible(true);
  }
  
  private void showPlot3()
  {
    if (fretView.distances == null || fretView.wavelengths == null)
    { return; }
    
    String axis = (String)fretView.varCoB.getSelectedItem();
    String xlabel;
    float[][] data;
    
    if (axis.equals("Distance"))
    {
      xlabel = "Distance (Angs)";
      // With the Distance axis the selected value is not read; efficiency and transfer rate come
      // from column 1 of each distance row.
      data = new float[fretView.distances.length][3];
      for (int i=0; i<fretView.distances.length; i++)
      {
        data[i][0] = fretView.distances[i];
        data[i][1] = fretView.efficiency[i][1];
        data[i][2] = fretView.transfer_rate[i][1];
      }
    }
    else
    {
      xlabel = "Wavelength (nm)";
      data = new float[fretView.wavelengths.length][3];
      // Along wavelength, the efficiency and transfer rate of the selected row repeat at every
      // wavelength, giving flat series.
      int index = fretView.valueCoB.getSelectedIndex();
      for (int i=0; i<fretView.wavelengths.length; i++)
      {
        data[i][0] = fretView.wavelengths[i];
        data[i][1] = fretView.efficiency[index][1];
        data[i][2] = fretView.transfer_rate[index][1];
      }
    }
    
    boolean[] spectra = new boolean[2];
    spectra[0] = true;
    spectra[1] = e3CB.isSelected();
    plotDialog = new FRETViewPlotDialog("plot3", xlabel, data, spectra);
    plotDialog.pack();
    plotDialog.setVisible(true);
  }
  
  private void showPlot4()
  {
    if (fretView.distances == null || fretView.wavelengths == null)
    { return; }
    
    String axis = (String)fretView.varCoB.getSelectedItem();
    String time_unit = (String)fretView.unitsCoB.getSelectedItem();
    // mf is the multiplier FRETViewUtil returns for the chosen unit. It scales each lifetime and
    // is also passed in row 0, column 3; mf 1000 turns a lifetime of 0.004 into 4.0.
    float mf = FRETViewUtil.getTimeUnitMF(time_unit);
    String xlabel;
    float[][] data;
    
    if (axis.equals("Distance"))
    {
      xlabel = "Distance (Angs)";
      data = new float[fretView.distances.length][4];
      data[0][3] = mf;
      for (int i=0; i<fretView.distances.length; i++)
      {
        data[i][0] = fretView.distances[i];
        data[i][1] = fretView.efficiency[i][1];
        data[i][2] = fretView.lifetime[i][1] * mf;
      }
    }
    else
    {
      xlabel = "Wavelength (nm)";
      data = new float[fretView.wavelengths.length][4];
      int index = fretView.valueCoB.getSelectedIndex();
      data[0][3] = mf;
      for (int i=0; i<fretView.wavelengths.length; i++)
      {
        data[i][0] = fretView.wavelengths[i];
        data[i][1] = fretView.efficiency[index][1];
        // Same selected-row pattern as showPlot3, with each lifetime scaled by mf.
        data[i][2] = fretView.lifetime[index][1] * mf;
      }
    }
    
    boolean[] spectra = new boolean[2];
    spectra[0] = true;
    spectra[1] = e4CB.isSelected();
    plotDialog = new FRETViewPlotDialog("plot4", xlabel, data, spectra);
    plotDialog.pack();
    plotDialog.setVisible(true);
  }
}
