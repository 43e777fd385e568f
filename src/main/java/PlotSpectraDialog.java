/*
 * Manages six dye slots, one row each, with buttons to load the plugin's current dye, clear the
 * slot and pick a colour, plus a name field and Abs and Ems check boxes. The slot arrays are
 * parallel, all sized from colors.length and indexed by slot number, which the action commands
 * carry after a hyphen, as in dye-2. actionPerformed routes each command. Plot builds a
 * PlotSpectraGraph from this dialog the first time at least one slot holds a dye, and later
 * presses reload it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * PlotSpectraDialog
 * 
 * Dialog for plotting dye spectra graphs.
 */
public class PlotSpectraDialog extends JDialog implements ActionListener
{
  public FRETViewPlugin fretview = null;
  private PlotSpectraGraph graph = null;
  public Color[] colors = null;
  private JTextField[] nameTF = null;
  private JButton[] colorB = null;
  public JCheckBox[] absCB = null;
  public JCheckBox[] emsCB = null;
  /**
   * Null entries mark empty slots; dataLoaded reports data once any entry is non-null.
   */
  public DyeSpectra[] spectra = null;

  /**
   * PlotSpectraDialog
   * 
   * Default constructor
   */
  public PlotSpectraDialog()
  {  }

  /**
   * PlotSpectraDialog
   * 
   * @param fretview The FRETViewPlugin object
   */
  public PlotSpectraDialog(FRETViewPlugin fretview)
  {
    super(fretview, "Dye Spectra Plot", false);
    this.fretview = fretview;
    
    // The six default colours fix the slot count, because every other per-slot array takes its
    // length from this one.
    colors = new Color[6];
    colors[0] = Color.black;
    colors[1] = Color.blue;
    colors[2] = Color.red;
    colors[3] = Color.green;
    colors[4] = Color.orange;
    colors[5] = Color.magenta;

    nameTF = new JTextField[colors.length];
    colorB = new JButton[colors.length];
    absCB = new JCheckBox[colors.length];
    emsCB = new JCheckBox[colors.length];
    
    spectra = new DyeSpectra[colors.length];
    
    // Closing the window only hides it and leaves the graph and the loaded slots in place, whereas
    // the Close button also calls graph.close.
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent we)
      { setVisible(false); }
    });

    getContentPane().setLayout(new BorderLayout());

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
    for (int i=0; i<colors.length; i++)
    { mainPanel.add(getDyeSpectraPanel(i)); }
    getContentPane().add(mainPanel, BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    Border border = BorderFactory.createRaisedBevelBorder();
    buttonPanel.setBorder(border);
    
    JButton button = new JButton("Plot");
    button.setActionCommand("plot");
    button.addActionListener(this);
    buttonPanel.add(button);
    
    button = new JButton("Clear All");
    button.setActionCommand("clear");
    button.addActionListener(this);
    buttonPanel.add(button);

    buttonPanel.add(Box.createHorizontalGlue());
    
    button = new JButton("Close");
    button.setActionCommand("close");
    button.addActionListener(this);
    buttonPanel.add(button);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
  }

  /**
   * getDyeSpectraPanel
   * 
   * @param index Color index.
   */
  private JPanel getDyeSpectraPanel(int index)
  {
    int number = index+1;
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));

    JButton button = new JButton("Dye "+number);
    // The slot number after the hyphen is zero-based while the button text is one-based: slot 0
    // shows Dye 1 and sends dye-0.
    button.setActionCommand("dye-"+index);
    button.addActionListener(this);
    panel.add(button);

    button = new JButton("Clear");
    button.setActionCommand("clear-"+index);
    button.addActionListener(this);
    panel.add(button);

    nameTF[index] = new JTextField("", 20);
    panel.add(nameTF[index]);

    colorB[index] = new JButton();
    colorB[index].setBackground(colors[index]);
    colorB[index].setActionCommand("color-"+index);
    colorB[index].addActionListener(this);
    panel.add(colorB[index]);

    absCB[index] = new JCheckBox("Abs");
    // Both series start enabled for each newly built slot.
    absCB[index].setSelected(true);
    panel.add(absCB[index]);

    emsCB[index] = new JCheckBox("Ems");
    emsCB[index].setSelected(true);
    panel.add(emsCB[index]);
    
    return panel;
  }

  /**
   * actionPerformed
   * 
   * @param ae ActionEvent
   */
  public void actionPerformed(ActionEvent ae)
  {
    String cmd = ae.getActionCommand();

    // Exact matches run first so that the Clear All command, clear, is not taken for a per-slot
    // clear-N; the remaining commands match by substring.
    if (cmd.equals("plot"))
    { showGraphDialog(); }
    else if (cmd.equals("clear"))
    { clearDyeSpectra(); }
    else if (cmd.equals("close"))
    {
      setVisible(false);
      if (graph != null)
      { graph.close(); }
    }
    else if (cmd.indexOf("dye") != -1)
    {
      int index = getDyeIndex(cmd);
      setDyeSpectra(index);
    }
    else if (cmd.indexOf("clear") != -1)
    {
      int index = getDyeIndex(cmd);
      clearDyeSpectra(index);
    }
    else if (cmd.indexOf("color") != -1)
    {
      int index = getDyeIndex(cmd);
      setDyeColor(index);
    }
    else
    {
      System.err.println("Action Command not handeled in class "
        + "PlotSpectraDialog ...");
      System.err.println(cmd);
    }
  }

  /**
   * setDyeSpectra
   * 
   * @param index Color index.
   */
  private void setDyeSpectra(int index)
  {
    // Stores the plugin's current dye object in the slot; when the plugin has none, the slot and
    // its name field are left as they were.
    DyeSpectra ds = fretview.currentDye;
    if (ds != null)
    {
      spectra[index] = ds;
      nameTF[index].setText(ds.toString());
    }
  }

  /**
   * setDyeColor
   * 
   * @param index Color index.
   */
  private void setDyeColor(int index)
  {
    // The chosen colour is used by the next Plot. Cancel leaves the colour unchanged.
    Color color = JColorChooser.showDialog(this, "Dye "+(index+1)+" Color", colors[index]);
    if (color != null)
    {
      colors[index] = color;
      colorB[index].setBackground(color);
    }
  }

  /**
   * clearDyeSpectra
   * 
   * @param index Color index.
   */
  private void clearDyeSpectra(int index)
  {
    spectra[index] = null;
    nameTF[index].setText("");
  }

  /**
   * clearDyeSpectra
   */
  private void clearDyeSpectra()
  {
    // A fresh array empties every slot at once. The graph is hidden rather than closed, so the
    // next Plot with data reloads and reshows it.
    spectra = new DyeSpectra[colors.length];
    for (int i=0; i<colors.length; i++)
    { nameTF[i].setText(""); }
    if (graph != null)
    { graph.setVisible(false); }
  }

  /**
   * showGraphDialog
   */
  private void showGraphDialog()
  {
    // When every slot is empty, neither branch runs and Plot does nothing.
    if (graph == null && dataLoaded())
    {
      graph = new PlotSpectraGraph(this);
      graph.pack();
      graph.setVisible(true);
    }
    else if (graph != null && dataLoaded())
    {
      graph.loadGraphData();
      graph.setVisible(true);
    }
  }

  /**
   * dataLoaded
   * 
   * @return boolean true or false.
   */
  private boolean dataLoaded()
  {
    // Stops at the first filled slot, so a dialog where only slot 4 is filled still returns true.
    boolean loaded = false;
    for (int i=0; i<colors.length; i++)
    {
      if (spectra[i] != null)
      {
        loaded = true;
        break;
      }
    }
    return loaded;
  }

  /**
   * getDyeIndex
   * 
   * @param cmd Action command.
   * @return int Color index.
   */
  private int getDyeIndex(String cmd)
  {
    // Splits on the hyphen, so color-3 gives 3. A non-numeric suffix is caught and the result
    // stays 0, selecting the first slot.
    int index = 0;
    try
    {
      String[] sa = cmd.split("-");
      index = Integer.parseInt(sa[1]);
    }
    catch (NumberFormatException nfe)
    {}
    return index;
  }
}
