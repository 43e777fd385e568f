import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
* <p>Plugin for FRET parameter calculations, uses DyeSpectra class for storage of donor and acceptor spectral data.</p>
*/ 

public class FRETViewPlugin extends JFrame
										implements InstruViewPlugin,
										ActionListener,
										ListSelectionListener,
										ChangeListener 
{

	private static final String VERSION="0.2 (2-18-07)";
	public static final String FILE_EXT = ".dal";

// Main reference objects

    private InstruView instruView = null;
    private JFileChooser fc = new JFileChooser();	// File chooser for dal database
    private String name = "FRETView";			// Plugin name
    private SpectraData[] sda = null;			// Temp array for tranfer between InstruView and FRETViewPlugin
    private JList daList = null;				// JList for displaying the donor/acceptor names
    private JTabbedPane tabPane = null;			// TabbedPane for the FRETView panels
    private DBInfoDialog infoDialog = null;		// DBInfoDialog for use with this plugin
    private BinaryFileManager2 bm = new BinaryFileManager2();			// File manager for loading and saving donor/acceptor lists
    public DonorAcceptorData dyeData = null;			// Data file holding all the loaded Donor/Acceptor data
    
    public DyeSpectra currentDye = null;			// Currently selected dye
    public DyeSpectra donorDye = null;			// Designated donor dye for calculations
    public DyeSpectra acceptorDye = null;			// Designated acceptor dye for calculations
    private DyeSpectra sbDye = null;			// Designated dye for lifetime calculations
    private JLabel donorLB = null;				// JLabel control to display the donor name
    private JLabel acceptorLB = null;				// JLabel control to display the acceptor name
    private JCheckBox d_absCB = null;			// JCheckBox for wether donor absorption is to be included in dye plotting
    private JCheckBox d_emsCB = null;			// JCheckBox for wether donor emission is to be included in dye plotting
    private JCheckBox a_absCB = null;			// JCheckBox for wether acceptor absorption is to be included in dye plotting
    private JCheckBox a_emsCB = null;			// JCheckBox for wether acceptor emission is to be included in dye plotting    
    private JComboBox sbCoB = null;				// JComboBox for Selected Data
    private JTextField sbecTF = null;			// EC for lifetime calculations
    private JTextField sbqyTF = null;			// QY for lifetime calculations
    private JTextField sbrangeTF = null;			// Wavelength range for lifetime calcualtions
    private JTextField ecTF = null;			// EC for R0 calculations
    private JTextField qyTF = null;			// QY for R0 calculations
    private JTextField tauTF = null;			// Donor Tau for FRET calculations
    public JComboBox unitsCoB = null;			// Units for Tau
    private JTextField r0TF = null;			// Ro for FRET calculations
    private JTextField nTF = null;				// n for FRET calculations
    private JTextField kTF = null;				// k for FRET calculations
    private JTextField daTF = null;				// D/A ratio for FRET calculations
    private JTextField wlminTF = null;			// WL minimum for FRET calculations
    private JTextField wlmaxTF = null;			// WL maximum for FRET calculations
    private JTextField wlincTF = null;			// WL increment for FRET calculations
    private JTextField dminTF = null;			// Distance minimum for FRET calculations
    private JTextField dmaxTF = null;			// Distance maximum for FRET calculations
    private JTextField dincTF = null;			// Distance increment for FRET calculations
    public JComboBox varCoB = null;				// Combobox to select varaible output
    private JLabel varLB = null;				// Label for base WL or D
    public JComboBox valueCoB = null;			// Varaible value list
    private JTable results_table = null;		// JTable containing calculation results
    private JCheckBox invCB = null;				// Import Invitrogen files option
    private JCheckBox aeCB = null;				// Import ABS/EMS pair option
    private JTextField grabTF = null;			// "Grab" message display
    private JTextField dnameTF = null;			// Dye name display    
    private JTextField decTF = null;			// EC display value
    private JTextField dqyTF = null;			// QY display value    
    private JTextField dtauTF = null;			// Lifetime result/input
    private JComboBox dunitsCoB = null;			// Box with selectable units of time
    private JTextField dnotesTF = null;			// Notes display value    
    private JTextArea console = null;			// Console text output
    /**
     * Indices into daList, which are also indices into dyeData. updateDisplay keeps the two in the
     * same order, and it resets this field whenever that order may change.
     */
    private int[] selectedData = null;			// DyeData selection            
    /**
     * 0 is FRET Parameters, 1 is Manage Spectral Database and 2 is Help, in the order the tabs are
     * added in the constructor.
     */
    private int tab_index = 0;					// Current tab index
    private DownloadDialog downloadDialog = null;// Dialog for data download
    private PlotPropertiesDialog plotPropertiesDialog = null;	// Dialog for plotting donor and acceptor data
    private PlotSpectraDialog plotSpectraDialog = null;			// Dialog for plotting selected spectra data	
    
    public float[] wavelengths = null;					// generated wavelengths
    public float[] distances = null;					// generated distances
    /**
     * Each row holds one distance, and the value is read from column 1: efficiency[i][1] is the
     * efficiency at distances[i]. transfer_rate and lifetime are read the same way.
     */
    public float[][] efficiency = null;					// FRET efficiencies
    public float[][] transfer_rate = null;				// FRET transfer rates
    /**
     * These arrays are read with an offset of one in both dimensions. Wavelength k is row k+1 and
     * distance i is column i+1, so row 0 and column 0 are never read as results.
     */
    public float[][] donor_intensity = null;			// Donor intensities at each wavelength and distance pairing
    public float[][] acceptor_intensity = null;			// Acceptor intensities at each wavelength and distance pairing
    public float[][] total_intensity = null;			// Total intensities at each wavelength and distance pairing
    public float[][] lifetime = null;					// Acceptor lifetime
    
// Output results table descriptors

    private static String[] colNames = {"WL", "r", "E", "kt", "Fd", "Fa", "Ft", "Fa/Fd", "Tau_a"};
    /**
     * Holds the last table built by updateResults. copyResults copies this array, not the JTable,
     * so Copy always matches the most recent Update.
     */
    private String[][] data = null;						// Array data for results correlating to colNames from above    

// Static properties for use with the Properties object
    
    public static Properties properties = new Properties();			// Properties object to store program settings
    public static String propertiesFileName = System.getProperty("user.home") + System.getProperty("file.separator") + "fretview.ini";					// Properties file name
   
// Static block for InstruView plugin loading operation
        
    static
       {
        // Runs once, when the class is loaded, so the plugin loader can find a factory under this
        // key before any instance exists.
        InstruViewPluginLoader.pluginFactories.put(
            "FRETView",                          // experiment type
            new FRETViewFactory()				// plugin factory
        );
       }

    public FRETViewPlugin() {}

// FRETViewPlugin main constructor method, builds the dye list, the tabbed panels and the main buttons,
// then loads the last used database file if one is stored in the properties

    public FRETViewPlugin(InstruView instruView) 
    	{
        super("FRETView v- "+VERSION);
        this.instruView = instruView;
        // Closing the window disposes of this frame only. The static properties and the registered
        // factory stay in place.
        addWindowListener( new WindowAdapter() 
        {
            public void windowClosing(WindowEvent we) 
            {
	
        	    setVisible(false);
                dispose();
            }
        });
        
// Configuring meta information for new data files.
           
        String[] meta = new String[8];
        
        meta[0] = InstruView.getProperty("organization");
        meta[1] = InstruView.getProperty("laboratory");
        meta[2] = InstruView.getProperty("owner");
        meta[3] = InstruView.getProperty("email");
        meta[4] = "FRETView Database";
        meta[5] = "mm-dd-yyyy";
      	meta[6] = "00";
       
        // dyeData must exist before the dye list is built below, because getDonorAcceptorNames
        // reads its size.
        dyeData = new DonorAcceptorData("FRETView Data", meta);
       
    	// Both file choosing and the import readers start from this folder under the InstruView
    	// data directory.
    	File dataDirectory = new File(InstruView.dataDirectoryName+"/DAL");
        fc.setCurrentDirectory(dataDirectory);
        // Multi-selection is needed for importing several spectra at once. Open uses only the
        // first chosen file.
        fc.setMultiSelectionEnabled(true);
        FRETViewFileFilter fileFilter = new FRETViewFileFilter();	// Create new filter
        fc.resetChoosableFileFilters(); 
        fc.addChoosableFileFilter(fileFilter);

        getContentPane().setLayout(new BorderLayout());							// Set the main pane layout
        
        JPanel pA = new JPanel();									// Panel for displaying the dye list
        pA.setLayout(new BoxLayout(pA, BoxLayout.Y_AXIS) );						// Use BoxLayout to manage layout
        TitledBorder titleBorder = BorderFactory.createTitledBorder("Spectral Database");		// Add titled border around the dye list
        pA.setBorder(titleBorder);
        String[] daNames = getDonorAcceptorNames();							// Get the donor/acceptor names
        daList = new JList(daNames);							// Use read data strings to display as list
        daList.addListSelectionListener(this);							// Add list selection listener
     	JScrollPane listScrollPane = new JScrollPane(daList);					// Add list to scroll pane
     	listScrollPane.setAlignmentX( JScrollPane.LEFT_ALIGNMENT );
        pA.add(listScrollPane);									// Add scrollpane to this panel
        getContentPane().add(pA, BorderLayout.CENTER);							// Set this as part of main layout

        tabPane = new JTabbedPane();									// Create the experiment information tab display panel
        tabPane.addChangeListener(this);										// Add a change listener to keep track of the index of the selected tab
        tabPane.addTab("FRET Parameters", null, getFRETParameterPanel(), 
            "Enter and calculate FRET parameters");							// Add the FRET Parameter Panel to the first tab
        tabPane.addTab("Manage Spectral Database", null, getManageDBPanel(), 
            "Manage the spectral database");								// Add the Manage Spectral Database panel tab
        tabPane.addTab("Help", null, getHelpPanel(), 
            "Help page for using this plugin");							// Add the help window panel
        getContentPane().add(tabPane, BorderLayout.EAST);					// Add tab pane to the east side of the main plugin panel

    	JPanel buttonPanel = new JPanel();			// Panel for main JFRETView buttons
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS) );		// Use BoxLayout to manage layout
        
		JButton button = new JButton("Calculate");					// Calculates the results
	    button.setActionCommand("calculate");						
		button.addActionListener(this);
		buttonPanel.add(button);
		
        button = new JButton("Plot");						// Shows the plot dialog for the selected tab
	    button.setActionCommand("plot");							
		button.addActionListener(this);
		buttonPanel.add(button);
		
        button = new JButton("Spectra");					// Show simulated spectral (requires successful cacluation)
	    button.setActionCommand("spectra");							
		button.addActionListener(this);
		buttonPanel.add(button);
		
        button = new JButton("Lifetime");					// Show simulated acceptor lifetime / D-A distance plot 
	    button.setActionCommand("slifetime");							
		button.addActionListener(this);
		buttonPanel.add(button);
		
        button = new JButton("Copy");						// Copys the output results to the clipboard
	    button.setActionCommand("copy");							
		button.addActionListener(this);
		buttonPanel.add(button);

        button = new JButton("Clear");						// Clear the dye selections and results
	    button.setActionCommand("clear");							
		button.addActionListener(this);
		buttonPanel.add(button);
   	   
        buttonPanel.add(Box.createHorizontalGlue());
        
        button = new JButton("Close");					
	    button.setActionCommand("close");							
		button.addActionListener(this);
		buttonPanel.add(button);
    
		
		
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);		// Add the button sub panel to this panel    
		
	    // Properties must be loaded before "dbfile" is read below, or the last database is never
	    // reopened.
	    loadProperties();
	    
	    String filename = properties.getProperty("dbfile");
     	// The file is opened only after every panel exists. openDonorAcceptorList calls
     	// updateDisplay, which writes to daList and to the dye info fields built in
     	// getManageDBPanel.
     	if(filename != null)
        {
         File file = new File(filename);
         openDonorAcceptorList(file);
        }
	    
        pack();
        setVisible(true);	    
    	}
    
// Get the main FRET Parameter Panel

    private JPanel getFRETParameterPanel()
    {    
    JPanel mainPanel = new JPanel();							 // Panel for main plugin GUI
    mainPanel.setLayout(new BorderLayout());
        
    JPanel panel_A = new JPanel();								// Panel for donor/acceptor selection
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;
	panel_A.setLayout(gridbag);
	
    TitledBorder titledB = BorderFactory.createTitledBorder("Donor/Acceptor");
    panel_A.setBorder(titledB);
    
    JButton button = new JButton("Set Donor");			// Set the donor spectra
    button.setActionCommand("setdonor");							
	button.addActionListener(this);
	c.gridx = 0; c.gridy = 0; gridbag.setConstraints(button, c); panel_A.add(button);
	donorLB = new JLabel(" No Donor Set...");
	donorLB.setForeground(Color.blue);								
	c.gridx = 1; c.gridy = 0; c.weightx = 1.0; gridbag.setConstraints(donorLB, c); panel_A.add(donorLB);    
	c.weightx = 0.0;
	d_absCB = new JCheckBox("Abs");
	d_absCB.setSelected(true);
	c.gridx = 2; c.gridy = 0; gridbag.setConstraints(d_absCB, c); panel_A.add(d_absCB);
	d_emsCB = new JCheckBox("Ems");
	d_emsCB.setSelected(true);
	c.gridx = 3; c.gridy = 0; gridbag.setConstraints(d_emsCB, c); panel_A.add(d_emsCB);
    button = new JButton("Plot");							// Plots the donor and acceptor spectra
    button.setActionCommand("plot1");							
	button.addActionListener(this);
	c.gridx = 4; c.gridy = 0; c.gridheight = 2; gridbag.setConstraints(button, c); panel_A.add(button);
	
	c.gridheight = 1;
	c.fill = GridBagConstraints.HORIZONTAL;
    button = new JButton("Set Acceptor");			// Set the acceptor spectra
    button.setActionCommand("setacceptor");							
	button.addActionListener(this);
    c.gridx = 0; c.gridy = 1; gridbag.setConstraints(button, c); panel_A.add(button);
	acceptorLB = new JLabel(" No Acceptor Set...");
	acceptorLB.setForeground(Color.red);
    c.gridx = 1; c.gridy = 1; gridbag.setConstraints(acceptorLB, c); panel_A.add(acceptorLB);
	a_absCB = new JCheckBox("Abs");
	a_absCB.setSelected(true);
	c.gridx = 2; c.gridy = 1; gridbag.setConstraints(a_absCB, c); panel_A.add(a_absCB);
	a_emsCB = new JCheckBox("Ems");
	a_emsCB.setSelected(true);
	c.gridx = 3; c.gridy = 1; gridbag.setConstraints(a_emsCB, c); panel_A.add(a_emsCB);
    
	mainPanel.add(panel_A, BorderLayout.NORTH);
	
	String l;
	int tfs = 7;
	
	JPanel panel_B = new JPanel();								// Panel for user input parameters
	gridbag = new GridBagLayout();
	c = new GridBagConstraints();
	c.fill = GridBagConstraints.HORIZONTAL;
	panel_B.setLayout(gridbag);
	titledB = BorderFactory.createTitledBorder("Input Parameters");
	panel_B.setBorder(titledB);
	
	JPanel panel_B1 = new JPanel();
	panel_B1.setLayout(new FlowLayout(FlowLayout.LEFT,2,2));                   
	c.gridx = 0; c.gridy = 0; c.gridwidth = 8; gridbag.setConstraints(panel_B1, c);
	
    	button = new JButton("Ro");						// Calculate Ro
    	button.setActionCommand("r0");							
	button.addActionListener(this);
	panel_B1.add(button);
	panel_B1.add(Box.createRigidArea(new Dimension(5,0)));
    	button = new JButton("Tau");						// Calculate lifetime
    	button.setActionCommand("tau");							
	button.addActionListener(this);
	panel_B1.add(button);
	
	l = " Data ";
	JLabel label = new JLabel(l);
	panel_B1.add(label);
	// The entry order must match setSBData, which checks for "Selected" and "Donor" by text and
	// treats anything else as the acceptor.
	String[] data = {"Selected", "Donor", "Acceptor"};		// Dye to use for the lifetime calculation
	sbCoB = new JComboBox(data);
	sbCoB.setBackground(Color.yellow);
	sbCoB.setActionCommand("sbdata");
	sbCoB.addActionListener(this);
	panel_B1.add(sbCoB);
	
	l=" EC = ";
	label = new JLabel(l);
	panel_B1.add(label);
	sbecTF = new JTextField("1.0", tfs);
	sbecTF.setBackground(Color.yellow);
	panel_B1.add(sbecTF);
	
	l=" QY = ";
	label = new JLabel(l);
	panel_B1.add(label);
	sbqyTF = new JTextField("1.0", 3);
	sbqyTF.setBackground(Color.yellow);
	panel_B1.add(sbqyTF);
	
	l="<html> S<sub>0</sub> -> S<sub>1</sub> ";
	label = new JLabel(l);
	panel_B1.add(label);
	sbrangeTF = new JTextField("", tfs);
	sbrangeTF.setBackground(Color.yellow);
	panel_B1.add(sbrangeTF);

	panel_B.add(panel_B1);

	c.gridwidth = 1;
	l="EC = ";
	label = new JLabel(l);
	c.gridx = 0; c.gridy = 1; gridbag.setConstraints(label, c);
	panel_B.add(label);
	
	ecTF = new JTextField("1.0", tfs);
	c.gridx = 1; c.gridy = 1; gridbag.setConstraints(ecTF, c);
	panel_B.add(ecTF);	
	
	l=" QY = ";
	label = new JLabel(l);
	c.gridx = 2; c.gridy = 1; gridbag.setConstraints(label, c);
	panel_B.add(label);

	qyTF = new JTextField("1.0", tfs);
	c.gridx = 3; c.gridy = 1; gridbag.setConstraints(qyTF, c);
	panel_B.add(qyTF);
	
	l=" Tau = ";
	label = new JLabel(l);
	c.gridx = 4; c.gridy = 1; gridbag.setConstraints(label, c);
	panel_B.add(label);
	
	tauTF = new JTextField("1.0", tfs);
	// Pressing Enter in the Tau field recomputes the lifetime, just as the Tau button does, and
	// overwrites what was typed.
	tauTF.setActionCommand("tau");								// Add action listener to calculate the lifetime
	tauTF.addActionListener(this);
	c.gridx = 5; c.gridy = 1; gridbag.setConstraints(tauTF, c);
	panel_B.add(tauTF);

	l=" Units ";
	label = new JLabel(l);
	c.gridx = 6; c.gridy = 1; gridbag.setConstraints(label, c);
	panel_B.add(label);

	String[] units = {"picosecond", "nanosecond", "microsecond", "millisecond", "second"};
	unitsCoB = new JComboBox(units);
	c.gridx = 7; c.gridy = 1; gridbag.setConstraints(unitsCoB, c);
	panel_B.add(unitsCoB);
	
	label = new JLabel("");
	c.gridx = 8; c.gridy = 1; c.weightx = 1.0; gridbag.setConstraints(label, c);
	panel_B.add(label);

	c.weightx = 0.0;
	l="Ro = ";
	label = new JLabel(l);
	c.gridx = 0; c.gridy = 2; gridbag.setConstraints(label, c);
	panel_B.add(label);
	
	r0TF = new JTextField("1.0", tfs);
	r0TF.setActionCommand("r0");								// Add action listener to update ro
	r0TF.addActionListener(this);
	c.gridx = 1; c.gridy = 2; gridbag.setConstraints(r0TF, c);
	panel_B.add(r0TF);

	l=" n = ";
	label = new JLabel(l);
	c.gridx = 2; c.gridy = 2; gridbag.setConstraints(label, c);
	panel_B.add(label);

	nTF = new JTextField("1.33", tfs);
	c.gridx = 3; c.gridy = 2; gridbag.setConstraints(nTF, c);
	panel_B.add(nTF);

	l=" K^2 = ";
	label = new JLabel(l);
	c.gridx = 4; c.gridy = 2; gridbag.setConstraints(label, c);
	panel_B.add(label);

	kTF = new JTextField("0.667", tfs);
	c.gridx = 5; c.gridy = 2; gridbag.setConstraints(kTF, c);
	panel_B.add(kTF);

	l=" D/A ratio ";
	label = new JLabel(l);
	c.gridx = 6; c.gridy = 2; gridbag.setConstraints(label, c);
	panel_B.add(label);

	// Parsed by calculate as "d : a" or as a plain number. Spaces around the colon are allowed
	// because Float.parseFloat ignores surrounding whitespace.
	daTF = new JTextField("1 : 1", tfs);
	c.gridx = 7; c.gridy = 2; gridbag.setConstraints(daTF, c);
	panel_B.add(daTF);

	l="Wavelength Range (nm) ";
	label = new JLabel(l);
	c.gridx = 0; c.gridy = 3; c.gridwidth = 3; gridbag.setConstraints(label, c);
	panel_B.add(label);

	c.gridwidth = 1;
	wlminTF = new JTextField("400.0", tfs);
	c.gridx = 3; c.gridy = 3; gridbag.setConstraints(wlminTF, c);
	panel_B.add(wlminTF);

	l=" to ";
	label = new JLabel(l);
	c.gridx = 4; c.gridy = 3; gridbag.setConstraints(label, c);
	panel_B.add(label);

	wlmaxTF = new JTextField("500.0", tfs);
	c.gridx = 5; c.gridy = 3; gridbag.setConstraints(wlmaxTF, c);
	panel_B.add(wlmaxTF);

	l=" Inc = ";
	label = new JLabel(l);
	c.gridx = 6; c.gridy = 3; gridbag.setConstraints(label, c);
	panel_B.add(label);

	wlincTF = new JTextField("10.0", tfs);
	c.gridx = 7; c.gridy = 3; gridbag.setConstraints(wlincTF, c);
	panel_B.add(wlincTF);

	l="Distance Range (Ang) ";
	label = new JLabel(l);
	c.gridx = 0; c.gridy = 4; c.gridwidth = 3; gridbag.setConstraints(label, c);
	panel_B.add(label);

	c.gridwidth = 1;
	dminTF = new JTextField("10.0", tfs);
	c.gridx = 3; c.gridy = 4; gridbag.setConstraints(dminTF, c);
	panel_B.add(dminTF);

	l=" to ";
	label = new JLabel(l);
	c.gridx = 4; c.gridy = 4; gridbag.setConstraints(label, c);
	panel_B.add(label);

	dmaxTF = new JTextField("210.0", tfs);
	c.gridx = 5; c.gridy = 4; gridbag.setConstraints(dmaxTF, c);
	panel_B.add(dmaxTF);

	l=" Inc = ";
	label = new JLabel(l);
	c.gridx = 6; c.gridy = 4; gridbag.setConstraints(label, c);
	panel_B.add(label);

	dincTF = new JTextField("1.0", tfs);
	c.gridx = 7; c.gridy = 4; gridbag.setConstraints(dincTF, c);
	panel_B.add(dincTF);
	
	mainPanel.add(panel_B, BorderLayout.CENTER);
	
	JPanel panel_C = new JPanel();								// Panel for the output results table
	panel_C.setLayout(new BorderLayout());
	titledB = BorderFactory.createTitledBorder("Output Parameters");
	panel_C.setBorder(titledB);

	JPanel panel_C1 = new JPanel();								// Panel for the output variable selection
	panel_C1.setLayout(new BoxLayout(panel_C1, BoxLayout.X_AXIS));
	
	l="Variable : ";
	label = new JLabel(l);
	panel_C1.add(label);
	
	String[] var = {"Distance", "Wavelength"};
	varCoB = new JComboBox(var);
	varCoB.setActionCommand("setvariable");								// Add action listener to update the value list
	varCoB.addActionListener(this);
	panel_C1.add(varCoB);
		
	varLB = new JLabel(" Wavelength @ ");
	panel_C1.add(varLB);

	// These are placeholders only. setVariableData replaces them with the calculated wavelengths
	// or distances after the first Calculate.
	String[] values = {"400","410","420","430","440","450"};
	valueCoB = new JComboBox(values);
	panel_C1.add(valueCoB);
	
	panel_C1.add(Box.createHorizontalGlue());

    	button = new JButton("Update");							// Update the results table
    	button.setActionCommand("update_results");							
	button.addActionListener(this);
	panel_C1.add(button);
	
		panel_C.add(panel_C1, BorderLayout.NORTH);
		
		results_table = new JTable(15,9);
		JScrollPane scrollpane = new JScrollPane(results_table);
		scrollpane.setPreferredSize(new Dimension(400, 200));
		panel_C.add(scrollpane, BorderLayout.CENTER);
			
	mainPanel.add(panel_C, BorderLayout.SOUTH);
	
	return mainPanel;
	
	}
	
// Get the DB Manage Panel

	private JPanel getManageDBPanel()
	    {    
	    JPanel mainPanel = new JPanel();							 // Panel for main plugin GUI
	    mainPanel.setLayout(new BorderLayout());
	        
	    JPanel panel_A = new JPanel();								// Panel for importing and managing database files
	    GridBagLayout gridbag = new GridBagLayout();
	    GridBagConstraints c = new GridBagConstraints();
	    c.fill = GridBagConstraints.HORIZONTAL;
	    
		panel_A.setLayout(gridbag);
		TitledBorder titledB = BorderFactory.createTitledBorder("Import Dye Spectra");
	    panel_A.setBorder(titledB);
	    
        JButton button = new JButton("Import");			// Import dye spectra files
        button.setActionCommand("import");							
    	button.addActionListener(this);
    	c.gridx = 0; c.gridy = 0; gridbag.setConstraints(button, c); panel_A.add(button);
    	// The ButtonGroup makes the two import checkboxes mutually exclusive. Exactly one format
    	// is chosen, and Invitrogen is the default.
    	ButtonGroup group = new ButtonGroup();
    	invCB = new JCheckBox("Invitrogen");
    	invCB.setSelected(true);
    	group.add(invCB);
    	c.gridx = 1; c.gridy = 0; gridbag.setConstraints(invCB, c); panel_A.add(invCB);
    	aeCB = new JCheckBox("Abs/Ems Pair");
    	aeCB.setSelected(false);
    	group.add(aeCB);
    	c.gridx = 2; c.gridy = 0; gridbag.setConstraints(aeCB, c); panel_A.add(aeCB);
    	
  	    button = new JButton("Grab");							// Get the selected data from InstruView
	    button.setActionCommand("grab");							
		button.addActionListener(this);
    	c.gridx = 0; c.gridy = 1; gridbag.setConstraints(button, c); panel_A.add(button);
  	    button = new JButton("To InstruView");					// Send the selected dye spectra to InstruView
	    button.setActionCommand("toinstruview");							
		button.addActionListener(this);
    	c.gridx = 4; c.gridy = 0; gridbag.setConstraints(button, c); panel_A.add(button);
    	int tfs = 14;
    	grabTF = new JTextField("None", tfs);
    	grabTF.setEditable(false);
    	grabTF.setBackground(Color.white);
    	c.gridx = 1; c.gridy = 1; c.gridwidth=2; gridbag.setConstraints(grabTF, c); panel_A.add(grabTF);
    	c.gridwidth = 1;
	    JLabel label = new JLabel("");
	    c.gridx = 3; c.gridy = 1; c.weightx = 1.0; gridbag.setConstraints(label, c); panel_A.add(label);
	    c.weightx = 0.0;
		button = new JButton("Download");							// Show the download dialog
 	    button.setActionCommand("download");							
		button.addActionListener(this);
    	c.gridx = 4; c.gridy = 1; gridbag.setConstraints(button, c); panel_A.add(button);
 	
    	button = new JButton("New");							// Create a new donor acceptor list
	    button.setActionCommand("new");							
		button.addActionListener(this);
    	c.gridx = 0; c.gridy = 2; gridbag.setConstraints(button, c); panel_A.add(button);

    	JPanel panel_A1 = new JPanel();
    	panel_A1.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));    	
    	c.gridx = 1; c.gridy = 2; gridbag.setConstraints(panel_A1, c);

        button = new JButton("Open");							// Open a donor acceptor list
	    button.setActionCommand("open");							
		button.addActionListener(this);
		panel_A1.add(button);
		
		button = new JButton("Save");							// Save the donor acceptor list
	    button.setActionCommand("save");							
		button.addActionListener(this);
		panel_A1.add(button);
		    
		button = new JButton("Save As");							// Save the donor acceptor list under a new name
		button.setActionCommand("saveas");							
		button.addActionListener(this);
		panel_A1.add(button);
		panel_A.add(panel_A1);
    		   
	    label = new JLabel("");
	    c.gridx = 3; c.gridy = 2; c.weightx = 1.0; gridbag.setConstraints(label, c); panel_A.add(label);
	    c.weightx = 0.0;
    	button = new JButton("DB Info");							// Show the database information dialog
	    button.setActionCommand("info");							
		button.addActionListener(this);
    	c.gridx = 4; c.gridy = 2; gridbag.setConstraints(button, c); panel_A.add(button);
    	
    	
    	
    	
	    mainPanel.add(panel_A, BorderLayout.NORTH);
	    
		JPanel panel_B = new JPanel();								// Panel for the current dye information
	    gridbag = new GridBagLayout();
	    c = new GridBagConstraints();
	    c.fill = GridBagConstraints.HORIZONTAL;
	    
		panel_B.setLayout(gridbag);
		titledB = BorderFactory.createTitledBorder("Current Dye Spectra");
	    panel_B.setBorder(titledB);
	
		tfs = 10;
		label = new JLabel("Name ");
	    c.gridx = 0; c.gridy = 0;gridbag.setConstraints(label, c); panel_B.add(label);
	    dnameTF = new JTextField("", tfs);
	    // Enter in any dye info field does the same as the Update button. All fields are parsed
	    // and applied together.
	    dnameTF.setActionCommand("update");
        dnameTF.addActionListener(this);
    	c.gridx = 1; c.gridy = 0; c.gridwidth=3; c.weightx = 1.0; gridbag.setConstraints(dnameTF, c); panel_B.add(dnameTF);
	    c.gridwidth = 1;
	    c.weightx = 0.0;
	    
	    JPanel panel_B1 = new JPanel();
    	panel_B1.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));    	
	    c.gridx = 4; c.gridy = 0;gridbag.setConstraints(panel_B1, c);

    	button = new JButton("Abs");						// Open dialog for viewing Absorption data
	    button.setActionCommand("abs_data");							
		button.addActionListener(this);
		panel_B1.add(button);
    	button = new JButton("Ems");						// Open dialog for viewing Emission data
	    button.setActionCommand("ems_data");							
		button.addActionListener(this);
		panel_B1.add(button);
	    panel_B.add(panel_B1);
	    
		label = new JLabel("EC ");
	    c.gridx = 0; c.gridy = 1;gridbag.setConstraints(label, c); panel_B.add(label);
	    decTF = new JTextField("", tfs);
	    decTF.setActionCommand("update");
        decTF.addActionListener(this);
    	c.gridx = 1; c.gridy = 1;gridbag.setConstraints(decTF, c); panel_B.add(decTF);
    	
		label = new JLabel(" QY ");
	    c.gridx = 2; c.gridy = 1;gridbag.setConstraints(label, c); panel_B.add(label);
	    dqyTF = new JTextField("", tfs);
	    dqyTF.setActionCommand("update");
        dqyTF.addActionListener(this);
    	c.gridx = 3; c.gridy = 1;gridbag.setConstraints(dqyTF, c); panel_B.add(dqyTF);

		label = new JLabel("Tau ");
	    c.gridx = 0; c.gridy = 2;gridbag.setConstraints(label, c); panel_B.add(label);
	    dtauTF = new JTextField("", tfs);
	    dtauTF.setActionCommand("update");
        dtauTF.addActionListener(this);
    	c.gridx = 1; c.gridy = 2;gridbag.setConstraints(dtauTF, c); panel_B.add(dtauTF);

		label = new JLabel(" Units ");
	    c.gridx = 2; c.gridy = 2;gridbag.setConstraints(label, c); panel_B.add(label);

		String[] units = {"picosecond", "nanosecond", "microsecond", "millisecond", "second"};		// A list of sample time units
		dunitsCoB = new JComboBox(units);
    	c.gridx = 3; c.gridy = 2;gridbag.setConstraints(dunitsCoB, c); panel_B.add(dunitsCoB);

    	button = new JButton("Update");							// Update the current dye information
        button.setActionCommand("update");							
    	button.addActionListener(this);
    	c.gridx = 4; c.gridy = 2;gridbag.setConstraints(button, c); panel_B.add(button);

		label = new JLabel("Notes ");
	    c.gridx = 0; c.gridy = 3;gridbag.setConstraints(label, c); panel_B.add(label);
	    dnotesTF = new JTextField("", tfs);
		dnotesTF.setActionCommand("update");
        dnotesTF.addActionListener(this);
    	c.gridx = 1; c.gridy = 3; c.gridwidth=3; c.weightx = 1.0; gridbag.setConstraints(dnotesTF, c); panel_B.add(dnotesTF);
	    c.gridwidth = 1;
	    c.weightx = 0.0;
  	    
    	button = new JButton("Remove");							// Remove a selected dye spectra
 	    button.setActionCommand("remove");							
		button.addActionListener(this);
    	c.gridx = 4; c.gridy = 3;gridbag.setConstraints(button, c); panel_B.add(button);
    	
	    mainPanel.add(panel_B, BorderLayout.CENTER);
		
	    JPanel panel_C = new JPanel();								// Panel for the console
		panel_C.setLayout(new BorderLayout());
		titledB = BorderFactory.createTitledBorder("Console");
		panel_C.setBorder(titledB);

		JPanel panel_C1 = new JPanel();								// Panel for the console buttons
		panel_C1.setLayout(new BoxLayout(panel_C1, BoxLayout.X_AXIS));
		
		button = new JButton("Clear");						// Clear console output text
 	    button.setActionCommand("cclear");							
		button.addActionListener(this);
		panel_C1.add(button);

		button = new JButton("Copy");						// Copy console output in text
 	    button.setActionCommand("ccopy");							
		button.addActionListener(this);
		panel_C1.add(button);
		
		button = new JButton("Run Command");
 	    button.setActionCommand("runcomand");							
		button.addActionListener(this);
		button.setEnabled(false);
		panel_C1.add(button);
		
		
		panel_C1.add(Box.createHorizontalGlue());
		
		panel_C.add(panel_C1, BorderLayout.NORTH);
		
		console = new JTextArea();
		console.setEditable(true);
		JScrollPane scrollpane = new JScrollPane(console);
		scrollpane.setPreferredSize(new Dimension(400, 200));
		panel_C.add(scrollpane, BorderLayout.CENTER);
		
		mainPanel.add(panel_C, BorderLayout.SOUTH);
		
		return mainPanel;    	
	}
	
// Get the help window panel

	private JPanel getHelpPanel()
	   
    {
    JPanel mainPanel = new JPanel();							 // Panel for building main GUI
    mainPanel.setLayout(new BorderLayout());		

    JEditorPane editorPane = new JEditorPane();
    editorPane.setEditable(false);		  
	URL helpURL = null;
	// The help page is read from inside the plugin's own jar. If the URL cannot be built or read,
	// the pane is left empty and only an error line is printed. MalformedURLException is an
	// IOException, so it is caught here too.
	String fileName = "jar:file:"+InstruViewPluginLoader.getJarFileName("fretview")+"!/help.html";
	
	try 
    {
     helpURL = new URL(fileName);	
     editorPane.setPage(helpURL);
    } 
	catch (IOException e) 
	{
       System.err.println("Attempted to read a bad URL: " + helpURL);
    }
	
	JScrollPane editorScrollPane = new JScrollPane(editorPane);
	editorScrollPane.setPreferredSize(new Dimension(400, 200));
    mainPanel.add(editorScrollPane, BorderLayout.CENTER);
    
    return mainPanel;
       
    }
	
// Returns the information to be placed in an InstruView plugin menu if created
	
    public String[] getPluginInformation()
      {
        String[] information = {
            "Author : Sam Carter",
            "Version : "+VERSION,
            "",
            "A simple plugin for calculating energy transfer parameters"
        };
        
        return information;
      }

//************************************************************************************************************************
// Method to process actions from the buttons on the GUI

    public void actionPerformed(ActionEvent ae)
	    {
        // Several commands are sent from more than one control. "tau" and "r0" come from both
        // buttons and Enter in their text fields, and "update" comes from the Update button and
        // Enter in every dye info field.
        String cmd = ae.getActionCommand();
        
// "calculate" - Calculates the FRET parameters from the current data input       	
        
        if(cmd.equals("calculate"))
        	{
        	calculate();
        	}

// "plot" - Plots selected data, either spectra data or donor, acceptor data   
        
        else if (cmd.equals("plot"))
        	{

// Plot options for donor / acceptor data
        	
        	if(tab_index == 0)
        		{
        		// On the Help tab (index 2), Plot does nothing.
        		showPlotOptions();
        		}
        	
// Plotting in PlotSpectraDialog for spectra data from the main DB        	
        	
        	else if(tab_index == 1)
        		{
        		showPlotSpectraDialog();
        		}
        	}

// "spectra" - Show calculated spectral data     
        
        else if (cmd.equals("spectra"))
	    	{
	    	showSimulatedSpectra();
	    	}

// "slifetime" - Show calculated lifetime data     
      
        else if (cmd.equals("slifetime"))
	    	{
	    	showSimulatedLifetime();
	    	}

// "setdonor" - Sets the current selection in the list as the donor      
        
        else if (cmd.equals("setdonor"))
		    {
		    setDyeSpectra("donor");
		    }

// "setacceptor" - Sets the current selection in the list as the acceptor
        
        else if (cmd.equals("setacceptor"))
	        {
		    setDyeSpectra("acceptor");
	        }
        
// "plot1" - Plot selected donor / acceptor data in a graphical format        
        
        else if (cmd.equals("plot1"))
	    	{
	        plotDyeSpectra();
	    	}        
        
// "tau" - Calculates the lifetime      
        
        else if (cmd.equals("tau"))
	    	{
	        calculateLifetime();
	    	}
        
        else if (cmd.equals("r0"))
	    	{
	        calculateR0();
	    	}

// "sbdata" - Get the selected data for calculating the lifetime        
        
        else if (cmd.equals("sbdata"))
	    	{
	        setSBData();
	    	}

// "setvariable" - Update the value list for the selected output variable        
        
        else if (cmd.equals("setvariable"))
	    	{
	        setVariableData();
	    	}

// "update_results" - Update the results table 
        
        else if (cmd.equals("update_results"))
		    {
	        updateResults();
		    }
        
// "Import the data into the DAL file       
        
       else if(cmd.equals("import"))
	    	{
	        importDataFile();
	    	}

// "Create a new donor acceptor list
        
      else if (cmd.equals("new"))
		  {	        
      	createNewDonorAcceptorList();		    	      
		  }
        
// "Open a previously defined Donor Acceptor List file        
        
	     else if(cmd.equals("open"))
	    	{
	        openDonorAcceptorList();
	    	}
	        
// "Save the current donor acceptor list      
	    
	     else if(cmd.equals("save"))
	    	{
	        saveDonorAcceptorList();
	    	}

// "Save the current donor acceptor list as a new name      
	    
	     else if(cmd.equals("saveas"))
	    	{
	        saveDonorAcceptorListAs();
	    	}
	    
// "Download" - Show the download dialog	    
	    
	    else if(cmd.equals("download"))
	    	{
	        //the user wants to download spectra
	        showDownloadDialog();
	    	}
	    
// "info" - Display the database information dialog
	    
	    else if (cmd.equals("info"))
		{
	    //Show the dbinfo dialog
	        showDBInfoDialog();
		}
	    
	    else if (cmd.equals("abs_data"))
	    	{
	        showDataViewDialog("absorption");
	    	}

	    else if(cmd.equals("ems_data"))
	    	{
	        showDataViewDialog("emission");
	    	}

	    else if(cmd.equals("update"))
	    	{
	        updateCurrentDyeInfo();
	    	}

	    else if(cmd.equals("remove"))
	    	{
	        removeCurrentDye();
	    	}

	    else if(cmd.equals("copy"))
	    	{
	        copyResults();
	    	}
	    
// "toinstruview" - Send dye data to InstruView display and plotting windows      
	    
	    else if (cmd.equals("toinstruview"))
	    	{
	        addToInstruView();
	    	}
	    
// "grab" - Grab spectral data pairs in order from the InstruView display and plotting windows 
	    
	    else if (cmd.equals("grab"))
	    	{
	        getFromInstruView();
	    	}

// "clear" - Clear data
	    
	    else if (cmd.equals("clear"))
	    	{
	        clearData();
	    	}

// "cclear" - Clear text in console
	    
	    else if (cmd.equals("cclear"))
	    	{
	        console.setText("");
	    	}

// "ccopy" - Copy console text to clipboard
	    
	    else if (cmd.equals("ccopy"))
	    	{
	        copyConsoleText();
	    	}

// "close" - Close the plugin      
	    
	    else if (cmd.equals("close"))
	    	{
	        this.setVisible(false);
	        this.dispose();
	    	}
	    
// UNHANDLED COMMANDS        
        
        else
        {
         // An unknown command is only reported on stderr, so adding a control with a new action
         // command needs a matching branch above.
         System.err.println("Action Command not handeled in class FRETViewPlugin ...");
         System.err.println(cmd);
        }

	    }

//*** Implemented methods of ChangeListener ********************************************

    public void stateChanged(ChangeEvent ce)
    {
    
 // Get the selected tab in the tab menu       
        
    JTabbedPane tabbedPane = (JTabbedPane)ce.getSource();
	this.tab_index = tabbedPane.getSelectedIndex();
    
	}

//*** Implemented methods of ListSelectionListener **************************************		
// Set the selected data in the list for updating if necessary

    public void valueChanged(ListSelectionEvent e) 
    	{
        // Skips the intermediate events fired while a selection is still being dragged, so the
        // info panel updates once per final selection.
        if (e.getValueIsAdjusting()) return;
        JList theList = (JList)e.getSource();
        
        // An empty selection leaves selectedData as it was. Clearing the list does not forget the
        // last chosen dye; updateDisplay and clearData reset it explicitly.
        if (!theList.isSelectionEmpty() && dyeData.size() > 0) 
           this.selectedData = theList.getSelectedIndices();

        // When dyeData is empty, the list shows a single placeholder line whose index 0 does not
        // exist in dyeData, so it is neither kept as the selection nor looked up.
        if (dyeData.size() > 0)
        	if (this.selectedData != null)
        		{
        		// With multiple selection, only the first selected dye becomes the current dye.
        		this.currentDye = dyeData.getDyeSpectra(this.selectedData[0]);
        		updateInfoPanel();
        		// The lifetime inputs follow the list only when the Data combo is on "Selected".
        		// With Donor or Acceptor chosen, browsing the list does not overwrite them.
        		if (sbCoB.getSelectedIndex() == 0)
        			setSBData();
        		}
    	}
    
//*** Set the selected data to either donor or acceptor for use in calculating FRET values       
    
    private void setDyeSpectra(String type)
        {
    	// Requires a prior list selection. Only the first selected dye is used.
    	if (this.selectedData == null) return;
    	
    	DyeSpectra ds = dyeData.getDyeSpectra(this.selectedData[0]);
    	if(type.equals("donor"))
        	{
    		donorDye = ds;
    		donorLB.setText(ds.toString());
    		qyTF.setText(""+ds.getQY());
    		tauTF.setText(""+ds.getLifetime());
    		unitsCoB.setSelectedItem(ds.getLifetimeUnit());
    		if (this.acceptorDye == null) ecTF.setText(""+ds.getEC());
        	}
    	else
    		{
    		acceptorDye = ds;
    		ecTF.setText(""+ds.getEC());
    		acceptorLB.setText(ds.toString());
    		}
        }
    
//*** Methods to extract data for use in caclulating the lifetime

    private void setSBData()
	    {
	    // The combo always has an item selected, so data is never null here.
	    String data = (String)sbCoB.getSelectedItem();
	    
	    if (data.equals("Selected")) this.sbDye = this.currentDye;
	    else if (data.equals("Donor")) this.sbDye = this.donorDye;
	    else this.sbDye = this.acceptorDye;

	    if (this.sbDye != null)
	    	{
	    	this.sbecTF.setText(""+this.sbDye.getEC());
		    this.sbqyTF.setText(""+this.sbDye.getQY());
		    
		    // The S0 -> S1 range defaults to the span of the absorption data. It takes the x of
		    // the first and last rows, rounded to whole numbers, so it relies on the rows being
		    // ordered by wavelength. Example: rows from 350.4 to 699.6 give "350-700".
		    float[][] xydata = this.sbDye.getAbsorption().getData();
		    int min = Math.round(xydata[0][0]);
		    int max = Math.round(xydata[xydata.length-1][0]);
		    this.sbrangeTF.setText(min+"-"+max);
	    	}
	    }
    
    private void setVariableData()
	    {
	    // Before the first successful Calculate, or after a failed one, the placeholder values are
	    // left in place.
	    if (wavelengths == null || distances == null) return;
	    
	    String axis = (String)varCoB.getSelectedItem();
	    
	    // "Distance" means distance is the table's running variable, so the fixed value to choose
	    // is a wavelength, and the other way round.
	    if(axis.equals("Distance"))
	    	{
	    	varLB.setText(" Wavelength @ ");
	    	valueCoB.removeAllItems();
	    	// Items are added in array order, so a valueCoB index is also an index into
	    	// wavelengths or distances. updateResults and the plot methods rely on this.
	    	for(int i=0; i<wavelengths.length; i++)
	    		valueCoB.addItem(""+wavelengths[i]);
	    	}
	    else
	    	{
	    	varLB.setText(" Distance @ ");
	    	valueCoB.removeAllItems();
	    	for(int i=0; i<distances.length; i++)
	    		valueCoB.addItem(""+distances[i]);
	    	}
	    // Index 0 always exists because both arrays hold at least one element (see getDataArray).
	    valueCoB.setSelectedIndex(0);
	 	}
    
//***************************************************************************************************
// updateResults() - Update the results table with parameters set by the user    

    private void updateResults()					// Update results table from user parameters
	    {
	    // The result arrays are read only when both axes are set. calculate clears the axes first,
	    // so stale results are never shown against new inputs.
	    if (this.distances == null || this.wavelengths == null) return;
	    
	    NumberFormat nf = NumberFormat.getInstance();
	    DecimalFormat df = (DecimalFormat) nf;
	    df.setDecimalSeparatorAlwaysShown(true);

	    String axis = (String)varCoB.getSelectedItem();
	    
	    if (axis.equals("Distance"))
	    	{
	    	data = new String[this.distances.length][9];
	    	String WL = (String)this.valueCoB.getSelectedItem();
	    	// Position of the chosen wavelength in the wavelengths array (see setVariableData). It
	    	// is shifted by one below to match the intensity array layout.
	    	int index = this.valueCoB.getSelectedIndex();

	    	for(int i=0; i<this.distances.length; i++)
	         	{
	    		data[i][0] = WL;
	    		data[i][1] = ""+this.distances[i];
	    		df.applyPattern("0.###");
	    		// Efficiency, rate and lifetime depend only on distance, so the same row i is read
	    		// whatever wavelength is selected.
	    		data[i][2] = df.format(this.efficiency[i][1]);
	    		df.applyPattern("0.#E0");
	    		data[i][3] = df.format(this.transfer_rate[i][1]);
	    		df.applyPattern("0.###");
	    		// The +1 on both indices skips row 0 and column 0 of the intensity arrays.
	    		// Wavelength index 0 and distance 0 read element [1][1].
	    		float Fd = this.donor_intensity[index+1][i+1];
	    		data[i][4] = df.format(Fd);
	    		float Fa = this.acceptor_intensity[index+1][i+1];
	    		data[i][5] = df.format(Fa);
	    		float Ft = this.total_intensity[index+1][i+1];
	    		data[i][6] = df.format(Ft);
	    		df.applyPattern("0.##");
	    		// This is float division. Fd of zero gives Infinity or NaN, not an exception, and
	    		// DecimalFormat prints its infinity or NaN symbol.
	    		float FaFd = Fa/Fd;
	    		data[i][7] = df.format(FaFd);
	    		float tau = this.lifetime[i][1];
	    		data[i][8] = FRETViewUtil.formatTau(tau);
		    	}
	     	}
	    else
	    	{
	    	data = new String[this.wavelengths.length][9];
	    	String distance = (String)this.valueCoB.getSelectedItem();
	    	int index = this.valueCoB.getSelectedIndex();
	    	for(int i=0; i<this.wavelengths.length; i++)
	         	{
	    		data[i][0] = ""+this.wavelengths[i];
	    		data[i][1] = distance;
	    		df.applyPattern("0.###");
	    		// Here every row shares one distance, so E, kt and Tau_a repeat down the column
	    		// and only the intensities vary with wavelength.
	    		data[i][2] = df.format(this.efficiency[index][1]);
	    		df.applyPattern("0.#E0");
	    		data[i][3] = df.format(this.transfer_rate[index][1]);
	    		df.applyPattern("0.###");
	    		float Fd = this.donor_intensity[i+1][index+1];
	    		data[i][4] = df.format(Fd);
	    		float Fa = this.acceptor_intensity[i+1][index+1];
	    		data[i][5] = df.format(Fa);
	    		float Ft = this.total_intensity[i+1][index+1];
	    		data[i][6] = df.format(Ft);
	    		df.applyPattern("0.##");
	    		float FaFd = Fa/Fd;
	    		data[i][7] = df.format(FaFd);
	    		float tau = this.lifetime[index][1];
	    		data[i][8] = FRETViewUtil.formatTau(tau);
	    		}
	    	}
		    
		// A new model replaces the old one each time, so the row count follows the number of
		// distances or wavelengths instead of the initial 15.
		DefaultTableModel tableModel = new DefaultTableModel(data, colNames);
		this.results_table.setModel(tableModel);
	    }	
    
//*** Calculate the values based on current settings    
    
    private void calculate()
	{
	// Both dyes are needed, and the method returns without any message if either is missing.
	if (this.donorDye == null || this.acceptorDye == null) return;

	// The axes are cleared before parsing. On a parse failure or a rejected range, every reader of
	// the results sees null and does nothing, instead of pairing old results with the new inputs.
	this.wavelengths = null;
	this.distances = null;
	
// Get all input variables	
	
	float R0 = 0;
	float ratio = 0;
	float tau = 0;
	
	try
		{
		float wlmin = Float.parseFloat(wlminTF.getText());
		float wlmax = Float.parseFloat(wlmaxTF.getText());
		float wlinc = Float.parseFloat(wlincTF.getText());
		
		float dmin = Float.parseFloat(dminTF.getText());
		float dmax = Float.parseFloat(dmaxTF.getText());
		float dinc = Float.parseFloat(dincTF.getText());
		
		R0 = Float.parseFloat(r0TF.getText());
		
		String rs = daTF.getText();
		if (rs.indexOf(":") != -1)				// Get d/a ratio
		    {
			String[] sa = rs.split(":", -1);
			// Only the first two parts are used. Example: "2 : 1" gives 2.0 and "1 : 4" gives
			// 0.25. A zero right-hand side gives Infinity, and a missing right-hand side throws
			// and is caught below.
			ratio = Float.parseFloat(sa[0])/Float.parseFloat(sa[1]);
		    }
		else ratio = Float.parseFloat(rs);
		
		String unit = (String)unitsCoB.getSelectedItem();
		float mf = FRETViewUtil.getTimeUnitMF(unit);
		// Dividing by the unit factor is the inverse of the multiplication in calculateLifetime.
		// The entered tau and the computed lifetime therefore use the same internal time base.
		tau = Float.parseFloat(tauTF.getText())/mf;

		// A positive increment is required. With an increment of zero or less, the loop in
		// getDataArray would never pass the maximum and would never end.
		if (wlinc <= 0 || dinc <= 0)
			{
			String error = "The wavelength and/or distance increment\nmust be greater than zero";
			this.showErrorDialog(error);
			return;
			}
		
		// A minimum equal to the maximum is allowed and produces a single point below.
		if (wlmin > wlmax || dmin > dmax)
			{
			String error = "The wavelength and/or distance maximum\nmust be greater than minimum";
			this.showErrorDialog(error);
			return;
			}
		
		if (wlmin == wlmax)
			this.wavelengths = new float[]{wlmin};
		else this.wavelengths = getDataArray(wlmin, wlmax, wlinc);
		
		
		if (dmin == dmax)
			this.distances = new float[]{dmin};
		else this.distances = getDataArray(dmin, dmax, dinc);
		}
	    catch(NumberFormatException nfe)
	        {
	    	// Bad input is reported only on stderr, with no dialog, and the axes stay null.
	    	System.err.println("Numbers only please");
		    return;
	        }
		
	// The order matters. The rate, both intensities and the lifetime all need the efficiency, and
	// the total intensity needs both intensities.
	this.efficiency = FRETViewUtil.calculateEfficiency(this.distances, R0, ratio);
	this.transfer_rate = FRETViewUtil.calculateRate(this.efficiency, tau);
	
	this.donor_intensity = FRETViewUtil.calculateDonorIntensity(this.donorDye, this.efficiency, this.wavelengths);
	this.acceptor_intensity = FRETViewUtil.calculateAcceptorIntensity(this.donorDye, this.acceptorDye,
	        this.efficiency, this.wavelengths);
	this.total_intensity = FRETViewUtil.calculateTotalIntensity(this.donor_intensity, this.acceptor_intensity);
	this.lifetime = FRETViewUtil.calculateAcceptorLifetime(this.efficiency, tau);
	
	// setSelectedIndex fires the combo's action event, so this runs setVariableData and refills
	// the value list from the new arrays. That is why it must come after the arrays are set.
	varCoB.setSelectedIndex(0);
	valueCoB.setSelectedIndex(0);
	
	updateResults();				// Update tables
	}
    
//**************************************************************************************	
	
    private float[] getDataArray(float min, float max, float inc)
	    {
	    // Steps from min by inc while the running value has not passed max. The first value is
	    // always added, so the result is never empty. Example: 400, 500, 10 gives 11 values, 400
	    // through 500. The caller must ensure inc > 0.
	    Vector vdata = new Vector();
	    Float dp;
	    
	    do
		    {
	    	dp = new Float(min);
	    	vdata.addElement(dp);
	    	min+=inc;
		    }
	    while (min <= max);
	        
	    float[] data = new float[vdata.size()];
	    
		for(int i=0; i<data.length; i++)
			{
			dp = (Float)vdata.elementAt(i);
			data[i] = dp.floatValue();
			}
	    
		return data;
	    }	
    
// Perform the lifetime calculation from the info displayed
    
    private void calculateLifetime()
    	{
    	// Does nothing until the Data combo points at a dye, whether the selected one, the donor
    	// or the acceptor.
    	if(sbDye != null)
    	try
    		{
    		float EC = Float.parseFloat(this.sbecTF.getText());
    		float QY = Float.parseFloat(this.sbqyTF.getText());
    		float n = Float.parseFloat(this.nTF.getText());
    		
    		float range[] = null;
    		String rs = this.sbrangeTF.getText();
    		// Text such as "350-700" gives the range [350, 700]. Text without "-" leaves the range
    		// null. Text with a dash that does not parse throws, and the exception is swallowed
    		// below.
    		if (rs.indexOf("-") != -1)				// Get wavelength range
    		    {
    			range = new float[2];
    			String[] sa = rs.split("-", -1);
    			range[0] = Float.parseFloat(sa[0]);
    			range[1] = Float.parseFloat(sa[1]);
    		    }
    		
        	float lifetime = FRETViewUtil.calculateLifetime(this.sbDye, EC, QY, n, range);
    		String unit = (String)unitsCoB.getSelectedItem();
    		float mf = FRETViewUtil.getTimeUnitMF(unit);
    		// The field is read back with Float.parseFloat, so the decimal separator is a dot in
    		// every locale.
    		NumberFormat nf = NumberFormat.getInstance(Locale.US);
    	    DecimalFormat df = (DecimalFormat) nf;
    	    df.setDecimalSeparatorAlwaysShown(true);
    	    df.applyPattern("0.##");
    	    // The result is converted back into the unit chosen in the FRET panel's Units box, not
    	    // the one in the dye info panel.
    	    float f_lifetime = mf*lifetime;
    		this.tauTF.setText(df.format(f_lifetime));
    		}
    	catch(NumberFormatException nfe)
	    	{
	    	return;
	    	}
    	}
    
// Calculate Ro from the info displayed
    
    private float calculateR0()
	{
	float R0 = 0f;
	
	// Needs both donor and acceptor spectra. Returns 0 and leaves the Ro field unchanged if either
	// is missing or any input fails to parse.
	if (this.donorDye == null || this.acceptorDye == null) return R0;
	
	try
		{
		float EC = Float.parseFloat(this.ecTF.getText());
		float QY = Float.parseFloat(this.qyTF.getText());
		float n = Float.parseFloat(this.nTF.getText());
		
		float k = Float.parseFloat(this.kTF.getText());
		
		R0 = FRETViewUtil.calculateR0(this.donorDye, this.acceptorDye, EC, QY, n, k);
		
		// calculate reads the field with Float.parseFloat, so the decimal separator is a dot in
		// every locale.
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
	    DecimalFormat df = (DecimalFormat) nf;
	    df.setDecimalSeparatorAlwaysShown(true);
	    // Ro is shown with at most one decimal, so the value read back by calculate is the rounded
	    // one.
	    df.applyPattern("0.#");
	    
		this.r0TF.setText(df.format(R0));
		}
	    catch(NumberFormatException nfe)
	        {
	    	return R0;
	        }
	
    return R0;
	}
    
//***************************************************************************************************
//***************************************************************************************************
//***************************************************************************************************  
// Methods for importing data files into the FRETView Dye Spectra DAL database
//***************************************************************************************************    
    
// Get source files and process them for the DAL
    
    private void importDataFile()
		{
		File[] files = openDataFile();					// Get filename to load and try loading a file use dialog ...
		
		if (files == null) return;
		
		// The readers are started as separate threads, so this method returns before the files are
		// read. Each reader receives this plugin.
		if(invCB.isSelected())
			(new InvitrogenFileReader(this, files)).start();
		else
			{
			// Accepts only an even number of files. Example: 4 files give 2.0, which equals its
			// rounding, while 3 files give 1.5 against 2.
			if((files.length/2.0) == Math.round(files.length/2.0))
				(new AbsEmsFileReader(this, files)).start();
			else showErrorDialog("Importing of Abs/Ems files must be done in pairs ...");
			}
		}

//**************************************************************************************************    
// Methods for creating and/or opening a new DAL file    
    
    private void createNewDonorAcceptorList()
		{				// Get Organization, Investigator, Lab, etc. for creating new file
		// Same metadata as in the constructor. Index 7 is left null in both places.
		String[] meta = new String[8];
		
	    meta[0] = InstruView.getProperty("organization");
	    meta[1] = InstruView.getProperty("laboratory");
	    meta[2] = InstruView.getProperty("owner");
	    meta[3] = InstruView.getProperty("email");
	    meta[4] = "FRETView Database";
	    meta[5] = "mm-dd-yyyy";
      	meta[6] = "00";
       
        dyeData = new DonorAcceptorData("FRETView Data", meta);
        // The new list has no file, so the first Save goes through Save As.
        updateDisplay(false);
		}

//*** Open the file chooser dialog for opening donor acceptor list files     
    
    private void openDonorAcceptorList()
		{
		File[] files = openDataFile();
		if (files == null) return;
		// Only the first file is opened, even though the chooser allows several.
		openDonorAcceptorList(files[0]);		
		}
    
    private void openDonorAcceptorList(File file)
		{
		 if (file == null || !file.exists())
		    return;  
		 
		 DonorAcceptorData daData = bm.getDonorAcceptorData(file);
		 if (daData != null)
		 	{
			dyeData = daData;
			// Records the source so that Save writes back to the same file.
			dyeData.setFile(file);
		 	}
		 else System.err.println("Unable to open donor acceptor list in file "+file);
		 // The display is refreshed even when loading fails. The existing dyeData is kept, but the
		 // selection and the current dye are cleared.
		 updateDisplay(false);
		 }
    
    /**
     * Unlike opening a file, this does not set a file on the new data, so Save falls through to
     * Save As unless the data already carries one.
     */
    public void setDonorAcceptorList(DonorAcceptorData daData)
	    {
    	 if (daData == null) return;
    	 dyeData = daData;
		 updateDisplay(false);
	    }

     
    private File[] openDataFile()					// Show the open dialog for data files
	    {    
        File[] files = null;
    	
        int returnVal = fc.showOpenDialog(this);
        
        if (returnVal == JFileChooser.APPROVE_OPTION)
        	files = fc.getSelectedFiles();
      
        return files;
	    }    

//**************************************************************************************************    
// Methods for saving the DAL file    
    
    private void saveDonorAcceptorList()
	    {    
	    File file = dyeData.getFile();
	    if (file != null)	// If a file name is listed already
		    {
	    	if (!this.bm.saveObjectToFile(dyeData, file))
	    		{
	    		this.showErrorDialog("Unable to save the database to\n"+file);
	    		return;
	    		}
	    	// Remembering the file lets the constructor reopen it on the next start.
	    	properties.setProperty("dbfile", file.toString());
	    	this.storeProperties();
		    }
	    else saveDonorAcceptorListAs();		// Open dialog to show "save as ..." file chooser
	    }
    
//*** Save the DAL database under a file name chosen by the user    
    
    private void saveDonorAcceptorListAs()
	    {
        int returnVal = fc.showSaveDialog(this);
        
        if (returnVal == JFileChooser.APPROVE_OPTION) 		// User clicked on "Save" button
        	{
            File file = fc.getSelectedFile();
            if (file != null)					// If a file is selected, save
            	{
                String name = file.toString();
                // The check is case-insensitive and looks anywhere in the path. "dyes" becomes
                // "dyes.dal", while "dyes.DAL" and "dyes.dal.bak" are left as they are.
                if (name.toLowerCase().indexOf(FILE_EXT) == -1)	// add the extension to the file name
                	{
                    name += FILE_EXT;
                    file = new File(name);
                	}

            	if (!this.bm.saveObjectToFile(dyeData, file))
            		{
            		this.showErrorDialog("Unable to save the database to\n"+file);
            		return;
            		}
     	        dyeData.setFile(file);
    	        properties.setProperty("dbfile", file.toString());
    	    	this.storeProperties();
            	}	
        	}
	    }
    
//*** Store the program Properties into a properties file    
    
	public void storeProperties()
	    {
    	try 
	        {
	        // The same file is read by loadProperties. properties is static, so every instance
	        // writes the same settings.
	        File file = new File(propertiesFileName);
	        FileOutputStream output = new FileOutputStream(file);
	        properties.store(output, "---FretView Properties File---");
	        output.close();

	        }
        catch (IOException ioe)
	        {
	    	System.err.println("Error Saving Program Properties");
	        }                 
    	}

//*** Load the program properties file if it exist to add path information to the working object
    
	public void loadProperties()
	    {
	    File file = new File(propertiesFileName);
	    // With no file yet, properties stays empty and the constructor finds no "dbfile".
	    if(file.exists())
		    {
		    try 
		        {
			    FileInputStream fis = new FileInputStream(file);
			    properties.load(fis);
			    fis.close();
		        } 
		    catch (IOException e) 
			    {
		    	System.err.println("Unable to load properties file ...");
		        }        
		    }
	    }
	    
//**************************************************************************************************
// Methods for handling current dye information
    
	private void updateInfoPanel()
		{
		if (this.currentDye != null)
			{
			this.dnameTF.setText(this.currentDye.toString());
			this.decTF.setText(this.currentDye.getEC()+"");
			this.dqyTF.setText(this.currentDye.getQY()+"");
			this.dtauTF.setText(this.currentDye.getLifetime()+"");
			this.dunitsCoB.setSelectedItem(this.currentDye.getLifetimeUnit());
			this.dnotesTF.setText(this.currentDye.getNotes());
			}
		else
			{
			this.dnameTF.setText("");
			this.decTF.setText("");
			this.dqyTF.setText("");
			this.dtauTF.setText("");
			// Resets the units box to the first entry of its list.
			this.dunitsCoB.setSelectedItem("picosecond");
			this.dnotesTF.setText("");
			}
		}
	    
	private void updateCurrentDyeInfo()
		{
		if (this.currentDye != null)
			try {
			// Every number is parsed before any setter runs, so one bad field leaves the dye
			// completely unchanged.
			String name = this.dnameTF.getText().trim();
			float ec = Float.parseFloat(this.decTF.getText());
			float qy = Float.parseFloat(this.dqyTF.getText());
			float tau = Float.parseFloat(this.dtauTF.getText());
			String unit = (String)this.dunitsCoB.getSelectedItem();
			
			String notes = this.dnotesTF.getText();
		
			this.currentDye.setEC(ec);
			this.currentDye.setQY(qy);
			this.currentDye.setLifetime(tau);
			this.currentDye.setLifetimeUnit(unit);
			this.currentDye.setNotes(notes);
			
			String old_name = this.currentDye.toString();
			
			// The name is trimmed before comparing. A renamed dye is re-sorted, which clears the
			// selection, and it is then reselected by name. That fires valueChanged and restores
			// currentDye. With duplicate names, the first match is selected.
			if (!name.equals(old_name))
				{
				this.currentDye.setName(name);
				updateDisplay(true);
				daList.setSelectedValue(name, true);
				}
			
			}
	    catch(NumberFormatException nfe)
	        {
	    	return;
	        }			
		}
	
	private void removeCurrentDye()
		{
		if (this.currentDye != null)
			{
			// Removal shifts the indices of the later dyes, so the list and selectedData must be
			// rebuilt.
			this.dyeData.remove(this.currentDye);
			this.currentDye = null;
			updateInfoPanel();
			updateDisplay(false);			
			}		
		}
	
//*** Methods for updating and displaying the DAL information within JLists and tables
	
	public void updateDisplay(boolean sort)						// Updates the displayed data according to the current data list 
	    {
	    // Sorting must happen before the names are read, so list position i stays equal to dyeData
	    // index i.
	    if (sort) this.dyeData.sort();
	    String[] dyeNames = getDonorAcceptorNames();
	    // The selection and the current dye are dropped because their indices may no longer point
	    // at the same dye.
	    currentDye = null;
	    this.selectedData = null;	    
	    updateInfoPanel();
	    daList.clearSelection();
	    daList.setListData(dyeNames);
	    // An open DB info dialog is kept in step with the list.
	    if (infoDialog != null) infoDialog.updateDisplay();
	    }
	
    private String[] getDonorAcceptorNames()					// Get a string array from the donor acceptor data list 
	    {
	    String[] dyeNames = null;
	    
	    // An empty database yields one placeholder line instead of an empty list. valueChanged
	    // guards against selecting it.
	    if (dyeData.size() != 0)
		    {
	    	dyeNames = new String[dyeData.size()];
	    	Vector v = dyeData.getDyeData();
	    	int i = 0;
	    	Enumeration e = v.elements();
	    	while (e.hasMoreElements())
		    	{
	    		DyeSpectra ds = (DyeSpectra)e.nextElement();
	    		String name = ds.toString();
	    		dyeNames[i] = name;
	    		i++;
		    	}
		    }
	    else
		    {
	    	dyeNames = new String[1];
	    	for(int i=0; i<dyeNames.length; i++)
		        dyeNames[i] = "No Donor/Acceptor Data Loaded";
		    }
	    
		return dyeNames;
	    }
	
//***************************************************************************************************
//***************************************************************************************************
//***************************************************************************************************
// Communication methods for InstruView
	
	private void addToInstruView()
		{
		if (this.selectedData != null)
			if (this.dyeData.size() > 0)
				{
				instruView.loadSpectraData("absorption", this.getSpectraData("absorption"));
				instruView.loadSpectraData("emission", this.getSpectraData("emission"));
				}
		}

	private void getFromInstruView()
		{
		SpectraData[] absa = instruView.absorptionPanel.getSelectedSpectraData();
		SpectraData[] emsa = instruView.emissionPanel.getSelectedSpectraData();
		
		// getSelectedSpectraData is treated as null when nothing is selected in a panel.
		if (absa == null || emsa == null)	
			{
			grabTF.setText("Error ...");
			String message = "Either no absorption or emission data selected ...";
			this.print(message);
			return;
			}
		
		// Spectra are paired by position: the i-th selected absorption goes with the i-th selected
		// emission.
		if (absa.length != emsa.length)
			{
			grabTF.setText("Error ...");
			String message = "Absorption and emission data must be selected in pairs ...";
			this.print(message);
			return;			
			}
		
		DyeSpectra[] dsa = FRETViewUtil.getDyeSpectra(absa, emsa);
		
		for(int i=0; i<dsa.length; i++)
			dyeData.addDyeSpectra(dsa[i]);
		
		grabTF.setText(""+dsa.length+" Dye Spectra Added ...");
		// Sorting puts the new dyes in name order and clears the selection.
		updateDisplay(true);		
		}
	
	private SpectraData[] getSpectraData(String type)	// Retrieve the spectra data for InstruView Panels 
		{
		SpectraData[] sda = null;
		if (this.selectedData != null)
			{
	    	// The result parallels selectedData, with entry i coming from the dye at
	    	// selectedData[i].
	    	sda = new SpectraData[selectedData.length];
	    	for(int i=0; i<selectedData.length; i++)
		    	{
		    	DyeSpectra ds = dyeData.getDyeSpectra(selectedData[i]);
		    	
		    	if(type.equals("absorption"))
			        sda[i] = ds.getAbsorption();
		    	else sda[i] = ds.getEmission();
		    	}	    
			}
		
		return sda;
	}	
	
//**************************************************************************************************
// Copy output data to clipboard

    private void copyResults()
		{
    	if (this.data == null) return;
    	
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        
        StringBuffer buffer = new StringBuffer();
        
        // The header row and each data row are tab-separated and end with a newline, so a paste
        // lands in spreadsheet columns.
        for (int i=0; i<colNames.length; i++)
	        	{
        		if (i+1 != colNames.length)
        			buffer.append(colNames[i]).append("\t");
        		else buffer.append(colNames[i]).append("\n");
	        	}
        	
        for(int i=0; i<data.length; i++)
        	for(int j=0; j<data[0].length; j++)
		        {
	        	if (j+1 != data[0].length)
	    			buffer.append(data[i][j]).append("\t");
	    		else buffer.append(data[i][j]).append("\n");
		        }
	        	
        StringSelection contents = new StringSelection(buffer.toString());
        cb.setContents(contents, null);
		}

//*** Copys the contents of the console text to clipboard    
    
    private void copyConsoleText()
		{
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        String s = console.getText();
        StringSelection contents = new StringSelection(s);
        cb.setContents(contents, null);		
		}
//***************************************************************************************************
// Method for plotting spectral data
    
    private void plotDyeSpectra()									// Plots donor and acceptor data
	    {
	    // One dye is enough. The plot dialog receives whichever of the two is set, possibly with
	    // the other null.
	    if (this.donorDye == null && this.acceptorDye == null) return;
	    
	    // The order is donor abs, donor ems, acceptor abs, acceptor ems, matching the four
	    // checkboxes.
	    boolean[] spectra = new boolean[4];
	    spectra[0] = this.d_absCB.isSelected();
	    spectra[1] = this.d_emsCB.isSelected();
	    spectra[2] = this.a_absCB.isSelected();
	    spectra[3] = this.a_emsCB.isSelected();
	    
	    FRETViewPlotDialog plotDialog = new FRETViewPlotDialog(this.donorDye, this.acceptorDye, spectra);
	    plotDialog.pack();
	    plotDialog.setVisible(true);	  	
	    }
    
    private void showPlotOptions()									// Shows plotting options for donor / acceptor dialog
	    {
    	
	    if(plotPropertiesDialog == null)			// Create the PlotPropertiesDialog if necessary
		    {
	    	plotPropertiesDialog = new PlotPropertiesDialog(this);
	    	plotPropertiesDialog.pack();
		    }
	    plotPropertiesDialog.setVisible(true);		// Show the PlotPropertiesDialog
	    }

    private void showPlotSpectraDialog()							// Shows plotting options for loaded spectral data
	    {
	    if(plotSpectraDialog == null)			// Create the PlotSpectraDialog if necessary
		    {
	    	plotSpectraDialog = new PlotSpectraDialog(this);
	    	plotSpectraDialog.pack();
		    }
	    plotSpectraDialog.setVisible(true);		// Show the PlotSpectraDialog
	    }    
//*** Show the calculated spectral data    
    
    private void showSimulatedSpectra()
	    {
	    if (this.distances == null || this.wavelengths == null) return;
	    
	    String axis = (String)varCoB.getSelectedItem();
	    // The +1 matches the one-cell offset of the intensity arrays used in updateResults.
	    int index = this.valueCoB.getSelectedIndex()+1;

	    
	    FRETViewPlotDialog plotDialog = new FRETViewPlotDialog(this.donorDye, this.acceptorDye, this.donor_intensity,
                this.acceptor_intensity, index, axis);
	    plotDialog.pack();
	    plotDialog.setVisible(true);	  	
	    }
    
    private void showSimulatedLifetime()
	    {
	    if (this.distances == null || this.wavelengths == null) return;
	    
	    String axis = (String)varCoB.getSelectedItem();
	    // Only available when distance is the running variable.
	    if (!axis.equals("Distance")) return;
	    
	    LifetimeSimDialog lifetimeSimDialog = new LifetimeSimDialog(this.donorDye, this.acceptorDye, this.efficiency,
                this.transfer_rate, this.lifetime);
	    lifetimeSimDialog.pack();
	    lifetimeSimDialog.setVisible(true);	  	
	    }
    
//*** Factory for creating a plugin instance
    
    static class PlotterFactory
            extends PluginFactory
          {
            public InstruViewPlugin create(InstruView instruView)
              {
                return new FRETViewPlugin(instruView);
              }
            
            public String getExperimentType()
              {
                return "fretview";
              }
  
            public String[] getPluginInformation()
              {
                String[] information = {
                    "Author : Sam Carter",
                    "Version : 0.1 (7-20-06)",
                    "",
                    "A simple plugin for for calculating energy transfer parameters"
                };
                
                return information;
              }
          }
    
// Shows the DownloadDialog when necessary

    private void showDownloadDialog()					// Method to show download dialog if necessary
	    {
	    if (this.downloadDialog == null)				// Create the downloadDialog if necessary
		    {
	    	this.downloadDialog = new DownloadDialog(this);
	    	downloadDialog.pack();
		    }
	    downloadDialog.setVisible(true);		// Display the download dialog
	    }    

//*** Shows the DBInfoDialog when necessary
    
    private void showDBInfoDialog()						// Method to show DBInfo dialog if necessary
		{
		// The dialog is created once and reused. An existing one is refreshed before it is shown
		// again.
		if (this.infoDialog == null)				// Create the infoDialog if necessary
			{
			this.infoDialog = new DBInfoDialog(this);
			this.infoDialog.pack();
			}
		else this.infoDialog.updateDisplay();
	
		this.infoDialog.setVisible(true);		// Display the info dialog
		}
    
//*** Shows a DataViewDialog data inspection
    
    private void showDataViewDialog(String type)		// Method to show DataViewDialog if necessary
		{
    	if (this.currentDye != null)
    		{
    		SpectraData sd;
    		String title;
    		if(type.equals("absorption"))
    			{sd = this.currentDye.getAbsorption(); title = "Absorption Data";}
    		 else
				{sd = this.currentDye.getEmission(); title = "Emission Data";}

    		DataViewDialog dataViewDialog = new DataViewDialog(title, sd);
    		dataViewDialog.pack();
    		dataViewDialog.setVisible(true);		// Display the data view dialog
    		}
		}
    
    
    private void showErrorDialog(String error)				// Method to show an error notification dialog
		{
		JOptionPane.showMessageDialog(this, error, "Error", JOptionPane.ERROR_MESSAGE);
		}
    
    private void clearData()
    	{
    	// Only the selections and axes are cleared. With wavelengths and distances null, Update,
    	// Spectra and Lifetime do nothing until the next Calculate.
    	this.currentDye = null;
    	this.donorDye = null;
    	this.acceptorDye = null;
    	donorLB.setText(" No Donor Set...");
		acceptorLB.setText(" No Acceptor Set...");
    	this.selectedData = null;
    	updateInfoPanel();
    	daList.clearSelection();
    	this.wavelengths = null;
    	this.distances = null;
    	}
    
//*** Factory for creating a plugin instance, registered in the static block
    
    static class FRETViewFactory
    extends PluginFactory
  {
    public InstruViewPlugin create(InstruView instruView)
      {
        return new FRETViewPlugin(instruView);
      }
    
    public String getExperimentType()
      {
        return "fretview";
      }

    public String[] getPluginInformation()
      {
        String[] information = {
            "Author : Sam Carter",
            "Version : "+VERSION,
            "",
            "A simple plugin for for calculating energy transfer parameters"
        };
        
        return information;
      }
  }

//*** Methods from InstruViewPlugin interface
        
    public void setSpectraData(SpectraData[] sda)
    	{
    	}
    
    /**
     * These InstruView callbacks do nothing here. Spectra enter this plugin through Grab, Import
     * and Open.
     */
    public void addSpectraData(SpectraData sd)
    	{
    	}
    
    public void addSpectraData(SpectraData[] sda)
    	{    
    	}
    
    public void loadSDL(ExperimentData experimentData, File file) 
      {
      }

    public void loadSDL(ExperimentData experimentData) 
      {
      }
    
    public void print(String message)
    	{
    	// Each message gets its own line on the Manage Spectral Database console.
    	console.append(message+"\n");
    	}
    
  }
