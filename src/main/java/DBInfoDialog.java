/*
 * Shows and edits the descriptive fields of the plugin's current dye database in a non-modal
 * dialog. Name, notes and the first four metadata entries appear as editable text fields, and the
 * dye count and file path as read-only labels. The constructor and updateDisplay copy values out
 * of fretView.dyeData, and updateInfo, run by the Update button, writes the edited text back.
 * Metadata edits reach the database by writing into the array the database itself returned, so the
 * meta field must refer to the current database's array.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class DBInfoDialog
	 extends JDialog
	 implements ActionListener
{
	/**
	 * The plugin must already hold a database when the dialog is built, because the constructor
	 * reads from its dyeData straight away.
	 */
	private FRETViewPlugin fretView   = null;
	private JTextField   nameTF     = null;
	private JTextField   orgTF      = null;
	private JTextField   labTF      = null;
	private JTextField   userTF     = null;
	private JTextField   emailTF    = null;
	private JTextField   notesTF    = null;
	private JLabel       dcLB       = null;
	private JLabel       fnLB       = null;
	
	/**
	 * Same array object that getMetaInfo returns, not a copy, so writing its first four slots
	 * changes the database directly; it must hold at least four entries.
	 */
	private String []    meta       = null;
	private String       notes      = null;
	private String       name    = null;
	
	
	public DBInfoDialog ()  {}
	/**
	 *  this class will not work without an FRETViewPlugin.
	 */
	public DBInfoDialog (FRETViewPlugin fretView)
	{
		// The false flag makes the dialog non-modal, so the plugin window stays usable while it is
		// open and the values shown can fall out of date.
		super (fretView, "Spectral Database Info", false);
		this.fretView   = fretView;
		addWindowListener(new WindowAdapter ()
		{
			public void windowClosing(WindowEvent we)
			{
				close ();
			}
		});
		
		//Get values that may change from outside influence
		meta       =  fretView.dyeData.getMetaInfo();
		notes      =  fretView.dyeData.getNotes();
		name    = fretView.dyeData.getName();
		// Dye count and file are display-only; updateInfo never writes them back, and a database
		// with no file set shows Not Set.
		String   dc         =  ""+fretView.dyeData.size();
		File   file       =  fretView.dyeData.getFile ();
		String   filename   =  "Not Set";
		if (file != null)  filename = file.toString();
		
		//Create the content pane
		getContentPane().setLayout (new BorderLayout());
		
		//Puts labels on the west side
		JPanel labelPanel = new JPanel (new GridLayout (0, 1, 2,  2));
		JLabel label      = new JLabel (" Name ");
		labelPanel.add(label);
		label      = new JLabel (" Organization ");
		labelPanel.add(label);
		label      = new JLabel (" Laboratory ");
		labelPanel.add(label);
		label      = new JLabel (" User ");
		labelPanel.add(label);
		label      = new JLabel (" Email ");
		labelPanel.add(label);
		label      = new JLabel (" Notes ");
		labelPanel.add(label);
		label      = new JLabel (" Dye Count ");
		labelPanel.add(label);
		label      = new JLabel (" Filename ");
		labelPanel.add(label);
		getContentPane().add (labelPanel, BorderLayout.WEST);

		//Puts info fields in the middle
		int tfs = 35; //Text field size
		// Rows here pair with labelPanel's rows by position, so a field added to one panel needs a
		// matching entry at the same place in the other.
		JPanel tfPanel = new JPanel(new GridLayout (0, 1, 2, 2));
		JPanel panel = new JPanel ();
		panel.setLayout (new FlowLayout( FlowLayout.LEFT, 0, 0));
		nameTF   = new JTextField (name,tfs);
		panel.add(nameTF);
		tfPanel.add (panel);
		
		panel = new JPanel();
		panel.setLayout (new FlowLayout( FlowLayout.LEFT, 0, 0));
		orgTF    = new JTextField (meta[0],tfs);
		panel.add(orgTF);
		tfPanel.add (panel);
		
		panel  = new JPanel();
		panel.setLayout (new FlowLayout( FlowLayout.LEFT, 0, 0));
		labTF    = new JTextField (meta[1],tfs);
		panel.add(labTF);
		tfPanel.add (panel);
	
		panel  = new JPanel();
		panel.setLayout (new FlowLayout( FlowLayout.LEFT, 0, 0));
		userTF    =  new JTextField (meta[2],tfs);
		panel.add(userTF);
		tfPanel.add (panel);
		
		panel  = new JPanel();
		panel.setLayout (new FlowLayout( FlowLayout.LEFT, 0, 0));
		emailTF   =  new JTextField (meta[3],tfs);
		panel.add(emailTF);
		tfPanel.add (panel);
		
		panel = new JPanel();
		panel.setLayout (new FlowLayout( FlowLayout.LEFT, 0, 0));
		notesTF   = new JTextField (notes,tfs);
		panel.add(notesTF);
		tfPanel.add (panel);
		
		dcLB       = new JLabel (dc);
		dcLB.setForeground (Color.blue);
		tfPanel.add (dcLB);
		
		fnLB       = new JLabel (filename);
		fnLB.setForeground (Color.blue);
		tfPanel.add (fnLB);
		
		getContentPane().add (tfPanel, BorderLayout.CENTER);
		
		//Update and Close buttons
		JPanel buttonPanel = new JPanel ();
		buttonPanel.setLayout (new BoxLayout (buttonPanel, BoxLayout.X_AXIS ));
		Border raisedbevel = BorderFactory.createRaisedBevelBorder();
		buttonPanel.setBorder (raisedbevel);
		buttonPanel.add (Box.createHorizontalGlue ());
		
		JButton button  = new JButton ("Update");
		button.setActionCommand ("update");
		button.addActionListener(this);
		buttonPanel.add (button);
		
		button  = new JButton ("Close");
		button.setActionCommand ("close");
		button.addActionListener(this);
		buttonPanel.add (button);
		
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

	}
	public void actionPerformed (ActionEvent e)
	{
		String cmd = e.getActionCommand ();
		if (cmd.equals ("update")) {
			updateInfo ();
			
		}else if (cmd.equals ("close")) {
			close ();
			
		} else {
			System.err.println ("Action Command not handeled in class DBInfoDialog");
			System.err.println (cmd);
		}
	}
	
	/**
	 * Copies the text into the live database without checks, so an empty field becomes an empty
	 * name, notes or metadata entry. Metadata goes through the shared array, so if the database
	 * has swapped in a new array since meta was read, these edits miss it until updateDisplay
	 * re-reads it.
	 */
	private void updateInfo ()
	{
		fretView.dyeData.setName(nameTF.getText());
		fretView.dyeData.setNotes(notesTF.getText());
		meta[0] = orgTF.getText ();
		meta[1] = labTF.getText ();
		meta[2] = userTF.getText();
		meta[3] = emailTF.getText();
		
	}
	/**
	 * Re-reads everything from the plugin's current database, including a fresh meta reference, so
	 * later updateInfo calls write into the right array.
	 */
	public void updateDisplay ()
	{
		nameTF.setText(fretView.dyeData.getName());
		notesTF.setText(fretView.dyeData.getNotes());
		meta =  fretView.dyeData.getMetaInfo();
		orgTF.setText(meta[0]);
		labTF.setText(meta[1]);
		userTF.setText(meta[2]);
		emailTF.setText(meta[3]);
		String   dc         =  ""+fretView.dyeData.size();
		File   file       =  fretView.dyeData.getFile ();
		String   filename   =  "Not Set";
		if (file != null)  filename = file.toString();
		dcLB.setText(dc);
		fnLB.setText(filename);
		
	}
	/**
	 *  Hides this dialog.
	 */
	final void close ()
	{
		// Hides rather than disposes, so the same instance and its fields can be shown again.
		setVisible (false);
	}
}
