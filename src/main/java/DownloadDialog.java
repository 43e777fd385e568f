/*
 * Lets the user fetch a serialized dye database from a URL and install it in the plugin. Pressing
 * OK runs downloadDatabase, which opens the URL, reads one object through a class-filtering
 * stream, casts it, hands it to the plugin and only then stores the URL under the dburl property.
 * Each kind of failure becomes a short message in the status label.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DownloadDialog
	 extends JDialog
	 implements ActionListener
{
	private FRETViewPlugin fretView = null;
	private JTextField   urlTF    = null;
	private JLabel       statusLB = null;
	
	private String       url_string = null;
	
	
	public DownloadDialog ()  {}
	/**
	 *  this class will not work without an FRETViewPlugin.
	 */
	public DownloadDialog (FRETViewPlugin fretView)
	{
		super (fretView, "Database Download", false);
		this.fretView   = fretView;
		addWindowListener (new WindowAdapter ()
			{
				public void windowClosing(WindowEvent we)
				{
					DownloadDialog.this.setVisible(false);
				}
			});
			
		getContentPane().setLayout (new BorderLayout());
		JPanel panel_A     = new JPanel ();
		GridBagLayout      gridbag    = new GridBagLayout();
		GridBagConstraints c          = new GridBagConstraints();
		//Resizes components horizontally as the GridBagLayout is resized
		c.fill       = GridBagConstraints.HORIZONTAL;
		panel_A.setLayout (gridbag);
		JLabel       label      = new JLabel ("DB File URL : ");
		c.gridx  = 0;
		c.gridy  = 0;
		gridbag.setConstraints (label,  c);
		panel_A.add(label);
		
		// Starts from the last URL saved after a successful download, falling back to a built-in
		// default when the dburl property is unset.
		url_string = 
			FRETViewPlugin.properties.getProperty ("dburl","http://fretview.example/fretview/test.dal");
		urlTF      = new JTextField (url_string, 30);
		c.gridx    = 1;
		c.gridy    = 0;
		c.gridwidth = 2;
		gridbag.setConstraints (urlTF, c);
		panel_A.add(urlTF);
		
		c.gridwidth = 1;
		label      = new JLabel ("Status : ");
		c.gridx    = 0;
		c.gridy    = 1;
		gridbag.setConstraints (label,  c);
		panel_A.add(label);
		
		statusLB = new JLabel ("n/a");
		statusLB.setForeground (Color.blue);
		c.gridx = 1;
		c.gridy = 1;
		// Only the status label gets extra horizontal weight, so widening the dialog stretches it
		// while the OK button keeps its size.
		c.weightx = 1.0;
		gridbag.setConstraints (statusLB, c);
		panel_A.add(statusLB);
		
		c.weightx = 0.0;
		JButton button = new JButton ("OK");
		button.setActionCommand ("ok");
		button.addActionListener(this);
		c.gridx = 2;
		c.gridy = 1;
		gridbag.setConstraints (button, c);
		panel_A.add(button);
		
		getContentPane().add (panel_A, BorderLayout.CENTER);
		
	}
	
	/**
	 *  Used to launch an action.
	 */
	public void actionPerformed (ActionEvent ae)
	{
		String cmd = ae.getActionCommand ();
		if (cmd.equals ("close"))  {
			setVisible (false);
		}else if (cmd.equals ("ok")) {
			downloadDatabase ();
		}else {
			System.err.println ("Action Command not handeled in class DownloadDialog ...");
			System.err.println (cmd);
		}
	}
	
	/**
	 * downloads a database & saves its url in the properties.
	 */
	private void downloadDatabase ()
	{ 
		try {
			statusLB.setText ("Dowloading ...");
			URL url = new URL (urlTF.getText());
			URLConnection urlConn = url.openConnection ();
			Object object = null;
			// Try-with-resources closes both streams before the result is used, even when
			// readObject throws.
			try (InputStream stream = urlConn.getInputStream();
				ObjectInputStream in = openDataStream (stream)) {
				object = in.readObject();
			}
			
			// A stream holding any other allowed type fails this cast and ends in the
			// ClassCastException branch.
			DonorAcceptorData daData    = (DonorAcceptorData) object;
			fretView.setDonorAcceptorList (daData);
			statusLB.setText ("Done ...");
			
			//update properties with the download URL
			saveDatabaseURL ();
			
		} catch (MalformedURLException e) {
			statusLB.setText ("Bad URL");
			
		}catch (IOException e) {
			statusLB.setText ("Connection Error");
			
		}catch (ClassNotFoundException e) {
			statusLB.setText ("Currupted Data");
		}catch (ClassCastException e) {
			statusLB.setText ("Currupted Data");
		}
		
	}
	/**
	 * Opens an object stream that only resolves the program's own classes
	 * and classes of the java.lang and java.util packages.
	 */
	private static ObjectInputStream openDataStream (InputStream stream) throws IOException
	{
		// resolveClass runs for every class descriptor in the stream, so the whole object graph,
		// including the Vector and spectra inside the database, must pass this check.
		return new ObjectInputStream (stream) {
			protected Class resolveClass (ObjectStreamClass desc)
				throws IOException, ClassNotFoundException
			{
				String cn = desc.getName();
				// Counts leading brackets of an array name: for [[F dim is 2 and the rest F is a
				// one-letter primitive code, resolved directly; for [Ljava.lang.String; the L and
				// semicolon are stripped so java.lang.String is tested.
				int dim = 0;
				while (dim < cn.length() && cn.charAt(dim) == '[') dim++;
				if (dim > 0) {
					cn = cn.substring(dim);
					if (cn.length() == 1) return super.resolveClass(desc);
					if (cn.startsWith("L") && cn.endsWith(";")) cn = cn.substring(1, cn.length()-1);
				}
				int dot = cn.lastIndexOf('.');
				String pkg = (dot == -1) ? "" : cn.substring(0, dot);
				// An empty package is the default package, where the program's own classes live;
				// java.util is matched exactly, so a subpackage such as java.util.concurrent is
				// rejected.
				if (pkg.equals("") || pkg.equals("java.lang") || pkg.equals("java.util")) {
					return super.resolveClass(desc);
				}
				throw new InvalidClassException (desc.getName(), "Unexpected class in database stream");
			}
		};
	}
	/**
	 * Runs only after a successful install, so a failed download leaves the stored URL unchanged.
	 */
	private void saveDatabaseURL ()
	{
		FRETViewPlugin.properties.setProperty ("dburl", urlTF.getText());
		fretView.storeProperties();
	}
}
