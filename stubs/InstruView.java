import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Stand-in for InstruView, the spectroscopy program that hosts FRETView. It is not the real host:
 * it holds only what the plug-in calls. Its window shows the absorption and emission panels as two
 * lists, so spectra sent to it can be selected there and grabbed back, and its main does the
 * host's part of starting the plug-in and no more.
 */
public class InstruView extends JFrame
{
	public static String dataDirectoryName = System.getProperty("user.home")+File.separator+"InstruView";
	private static Properties properties = null;	// read from instruview.ini in the user's home

	public SpectraPanel absorptionPanel = new SpectraPanel("Absorption");
	public SpectraPanel emissionPanel = new SpectraPanel("Emission");

	public InstruView()
	{
		super("InstruView (stand-in)");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		getContentPane().setLayout(new GridLayout(1, 2));
		getContentPane().add(absorptionPanel);
		getContentPane().add(emissionPanel);
		pack();
	}

	/**
	 * A setting of the stand-in (organization, laboratory, owner, email), or null when unset.
	 */
	public static String getProperty(String key)
	{
		if (properties == null)
		{
			properties = new Properties();
			File file = new File(System.getProperty("user.home"), "instruview.ini");
			if (file.exists())
				try
				{
					FileInputStream fis = new FileInputStream(file);
					properties.load(fis);
					fis.close();
				}
				catch (IOException e)
				{
					System.err.println("Unable to load "+file);
				}
		}
		return properties.getProperty(key);
	}

	/**
	 * Adds the spectra to the absorption panel for type "absorption", else to the emission panel.
	 */
	public void loadSpectraData(String type, SpectraData[] sda)
	{
		SpectraPanel panel = type.equals("absorption") ? absorptionPanel : emissionPanel;
		for (int i=0; i<sda.length; i++)
			panel.model.addElement(sda[i]);
	}

	/**
	 * Loads FRETViewPlugin, whose static block registers its factory, and creates the plug-in.
	 */
	public static void main(String[] args) throws ClassNotFoundException
	{
		Class.forName("FRETViewPlugin");
		final PluginFactory factory = (PluginFactory)InstruViewPluginLoader.pluginFactories.get("FRETView");
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				InstruView instruView = new InstruView();
				instruView.setVisible(true);
				factory.create(instruView);
			}
		});
	}

	/**
	 * A list of spectra in which the user selects some.
	 */
	public static class SpectraPanel extends JPanel
	{
		private DefaultListModel model = new DefaultListModel();
		private JList list = new JList(model);

		public SpectraPanel(String title)
		{
			super(new GridLayout(1, 1));
			setBorder(BorderFactory.createTitledBorder(title));
			add(new JScrollPane(list));
		}

		/**
		 * The selected spectra, or null when none is selected.
		 */
		public SpectraData[] getSelectedSpectraData()
		{
			int[] indices = list.getSelectedIndices();
			if (indices.length == 0) return null;
			SpectraData[] sda = new SpectraData[indices.length];
			for (int i=0; i<indices.length; i++)
				sda[i] = (SpectraData)model.getElementAt(indices[i]);
			return sda;
		}
	}
}
