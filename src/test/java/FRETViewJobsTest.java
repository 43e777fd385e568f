/*
 * Drives each FRETView job through the action commands, fields and dialogs that its controls use,
 * and asserts on widgets, dye data, result arrays, the clipboard and message text. Private fields
 * are read by reflection through the FRETViewTestSupport helpers, and every Swing change runs on
 * the event thread. setDonorAndAcceptor and calculated build the shared starting state: Acceptor
 * at list index 0, Donor at 1 with a 4 ns lifetime, and a three-by-three result grid. A modal
 * dialog is answered by a future started before the action that opens it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.Test;

/**
 * One test for each job of FRETView, driven as its controls drive it.
 */
public class FRETViewJobsTest extends FRETViewTestSupport
{
	/** Gives the donor a lifetime of 4 ns through the dye fields, then sets Donor and Acceptor. */
	static void setDonorAndAcceptor(FRETViewPlugin plugin) throws Exception
	{
		// Index 1 is Donor, because the list orders Acceptor first.
		select(plugin, 1);
		setText(plugin, "dtauTF", "4");
		onEdt(() -> {
			((JComboBox)get(plugin, "dunitsCoB")).setSelectedItem("nanosecond");
			return null;
		});
		// The update runs before setdonor so that the donor is set with the 4 ns just typed.
		// setDonorAndSetAcceptorFillTheirFields expects 4.0 and nanosecond afterwards.
		act(plugin, "update");
		act(plugin, "setdonor");
		select(plugin, 0);
		act(plugin, "setacceptor");
	}

	/** Calculates at 480, 490, 500 nm and 20, 50, 80 Angstrom with Ro 50. */
	static FRETViewPlugin calculated() throws Exception
	{
		FRETViewPlugin plugin = startWithDyes();
		setDonorAndAcceptor(plugin);
		// Each field is paired with the value at the same index. The wavelengths run 480 to 500 in
		// steps of 10 and the distances 20 to 80 in steps of 30, giving three of each with 50 Å in
		// the middle, equal to Ro.
		String[] fields = {"wlminTF", "wlmaxTF", "wlincTF", "dminTF", "dmaxTF", "dincTF", "r0TF"};
		String[] values = {"480", "500", "10", "20", "80", "30", "50"};
		for (int i=0; i<fields.length; i++) setText(plugin, fields[i], values[i]);
		act(plugin, "calculate");
		return plugin;
	}

	static Object cell(FRETViewPlugin plugin, int row, int column) throws Exception
	{
		return ((JTable)get(plugin, "results_table")).getValueAt(row, column);
	}

	/**
	 * Builds the text that the plug-in is expected to show, using the same DecimalFormat pattern
	 * and the current default locale.
	 */
	static String format(String pattern, float value)
	{
		return new DecimalFormat(pattern).format(value);
	}

	static XYPlot chartOf(Object dialog) throws Exception
	{
		return ((ChartPanel)get(dialog, "chartPanel")).getChart().getXYPlot();
	}

	/** Clicks the middle of the chart: once redrawn, the readout shows the crosshair set there. */
	static void clickChart(Object dialog) throws Exception
	{
		ChartPanel panel = (ChartPanel)get(dialog, "chartPanel");
		XYPlot plot = panel.getChart().getXYPlot();
		onEdt(() -> {
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0,
					panel.getWidth()/2, panel.getHeight()/2, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		// The crosshair is set only after the chart redraws, so this polls for up to 100 × 50 ms
		// until it leaves 0.
		for (int i=0; i<100 && plot.getDomainCrosshairValue() == 0; i++) Thread.sleep(50);
		String readout = onEdt(() -> ((JLabel)get(dialog, "xposLB")).getText());
		assertNotEquals(0, plot.getDomainCrosshairValue(), 0);
		// The readout must show exactly the float form of the crosshair's x value.
		assertEquals(""+(float)plot.getDomainCrosshairValue(), readout);
	}

	// 1
	@Test
	public void startBuildsTheWindowAndReopensTheRememberedDatabase() throws Exception
	{
		FRETViewPlugin first = startWithDyes();
		File file = new File(HOME, "start.dal");
		// The first instance saves its dyes and stores the path as dbfile on disk. Clearing the
		// in-memory properties then forces open to read them back from the file.
		new BinaryFileManager2().saveObjectToFile(first.dyeData, file);
		FRETViewPlugin.properties.setProperty("dbfile", file.getPath());
		first.storeProperties();
		FRETViewPlugin.properties.clear();

		// open is used rather than start, because start deletes the properties file that holds the
		// remembered database.
		FRETViewPlugin plugin = open();
		assertTrue(plugin.isShowing());
		JTabbedPane tabs = (JTabbedPane)get(plugin, "tabPane");
		assertEquals(3, tabs.getTabCount());
		assertEquals("Manage Spectral Database", tabs.getTitleAt(1));
		assertNotNull(find(plugin.getContentPane(), JButton.class, "Calculate"));
		assertEquals(file, plugin.dyeData.getFile());
		// The reopened list shows the saved dyes, with Acceptor first.
		assertEquals("Acceptor", ((JList)get(plugin, "daList")).getModel().getElementAt(0));
	}

	// 2
	@Test
	public void helpTabShowsTheHelpPageFromThePluginJar() throws Exception
	{
		FRETViewPlugin plugin = start();
		JTabbedPane tabs = (JTabbedPane)get(plugin, "tabPane");
		JEditorPane help = find((Container)tabs.getComponentAt(2), JEditorPane.class, null);
		// The help page is expected to come from inside fretview.jar. It loads asynchronously, so
		// the text is polled for up to 5 s.
		assertTrue(help.getPage().toString().endsWith("fretview.jar!/help.html"));
		for (int i=0; i<100 && !help.getText().contains("Import formats"); i++) Thread.sleep(50);
		assertTrue(help.getText().contains("Import formats"));
	}

	// 3
	@Test
	public void importInvitrogenAddsOneDyePerFileAndReportsAFileItCannotRead() throws Exception
	{
		FRETViewPlugin plugin = start();
		// Trailing blank lines after the data must not break the import.
		File good = write("Fluor.csv", invitrogen("Fluor", 73000, 0.92f, 490, 515)+"\n\n");
		// This file has an EC line but no QY value, and the one below has no name, notes or EC
		// lines. Both must be refused.
		File noQY = write("NoQY.csv", "NoQY\nnotes\nEC=1000\nwl,Abs,wl,Em\n480,1,500,1\n");
		File bad = write("Bad.csv", "wl,Abs\n400,1\n402,2\n");
		// The files are passed bad first, so the console lists the refusals in the order the files
		// were given. Only the good file adds a dye.
		importFiles(plugin, bad, good, noQY);
		assertEquals(1, plugin.dyeData.size());
		DyeSpectra dye = plugin.dyeData.getDyeSpectra(0);
		assertEquals("Fluor", dye.getName());
		assertEquals(73000f, dye.getEC(), 0);
		assertEquals(0.92f, dye.getQY(), 1e-6);
		// 400 to 700 nm in 2 nm steps gives 151 points.
		assertEquals(151, dye.getAbsorption().getData().length);
		assertEquals("Error reading data file Bad.csv\nIt does not appear to be an Invitrogen data file...\n\n"
			+"Error reading data file NoQY.csv\nIt does not appear to be an Invitrogen data file...\n\n",
			text(plugin, "console"));
	}

	// 4
	@Test
	public void importAbsEmsPairsNormalisesAndRefusesAnOddNumberOfFiles() throws Exception
	{
		FRETViewPlugin plugin = start();
		onEdt(() -> {
			((JCheckBox)get(plugin, "aeCB")).setSelected(true);
			return null;
		});
		// The absorption values 10, 40 and 20 are normalised so that the maximum 40 becomes 100,
		// which makes the third point 50. The emission values 1, 2 and 4 scale so that 4 becomes
		// 100.
		File abs = write("Pair_abs.txt", "400,10\n402,40\n404,20\n");
		File ems = write("Pair_ems.txt", "400\t1\n402\t2\n404\t4\n");
		// These two pairs carry a name, notes and an EC/QY header, separated once by a comma and
		// once by a tab. The first pair has none, and its dye is named after the absorption file
		// without its extension.
		File commaAbs = write("Rhod_abs.txt", "Rhod\nnotes\nEC=5000,QY=0.5\n500,1\n502,2\n");
		File commaEms = write("Rhod_ems.txt", "500,1\n502,2\n");
		File tabAbs = write("Sulfo_abs.txt", "Sulfo\nnotes\nEC=6000\tQY=0.6\n500\t1\n502\t2\n");
		File tabEms = write("Sulfo_ems.txt", "500\t1\n502\t2\n");
		importFiles(plugin, abs, ems, commaAbs, commaEms, tabAbs, tabEms);
		assertEquals(3, plugin.dyeData.size());
		DyeSpectra dye = plugin.dyeData.getDyeSpectra(0);
		assertEquals("Pair_abs", dye.getName());
		assertEquals(50f, dye.getAbsorption().getData()[2][1], 1e-4);
		assertEquals(100f, dye.getEmission().getData()[2][1], 1e-4);
		assertEquals(5000f, plugin.dyeData.getDyeSpectra(1).getEC(), 0);
		assertEquals(0.6f, plugin.dyeData.getDyeSpectra(2).getQY(), 1e-6);

		// A single file is an odd count. The message future is started first because the refusal
		// arrives in a modal dialog, and no dye may be added.
		FutureTask<String> dialog = message();
		importFiles(plugin, abs);
		assertEquals("Importing of Abs/Ems files must be done in pairs ...", dialog.get(10, TimeUnit.SECONDS));
		assertEquals(3, plugin.dyeData.size());
	}

	// 5
	@Test
	public void grabMakesDyesOfTheSpectraSelectedInTheHost() throws Exception
	{
		FRETViewPlugin plugin = start();
		InstruView host = (InstruView)get(plugin, "instruView");
		// The last header entry, grabbed, becomes the dye's notes.
		String[] header = {"500", "502", "2", "Unknown", "n/a", "grabbed"};
		// The absorption values 1 and 2 scale to 50 and 100, and the emission values 4 and 2 scale
		// to 100 and 50.
		SpectraData abs = new SpectraData("Cy3", "transmission", header, new String[8], new float[][] {{500, 1}, {502, 2}}, null);
		SpectraData ems = new SpectraData("Cy3", "Em", header, new String[8], new float[][] {{560, 4}, {562, 2}}, null);
		onEdt(() -> {
			host.loadSpectraData("absorption", new SpectraData[] {abs, abs});
			host.loadSpectraData("emission", new SpectraData[] {ems});
			return null;
		});
		// With nothing selected in the host, grab only reports an error.
		act(plugin, "grab");
		assertEquals("Error ...", text(plugin, "grabTF"));
		assertEquals("Either no absorption or emission data selected ...\n", text(plugin, "console"));

		// Two absorption spectra against one emission spectrum is an unequal count and is refused
		// without adding a dye.
		onEdt(() -> {
			find(host.absorptionPanel, JList.class, null).setSelectionInterval(0, 1);
			find(host.emissionPanel, JList.class, null).setSelectedIndex(0);
			return null;
		});
		act(plugin, "grab");
		assertTrue(text(plugin, "console").endsWith("Absorption and emission data must be selected in pairs ...\n"));
		assertEquals(0, plugin.dyeData.size());

		onEdt(() -> {
			find(host.absorptionPanel, JList.class, null).setSelectedIndex(0);
			return null;
		});
		act(plugin, "grab");
		assertEquals("1 Dye Spectra Added ...", text(plugin, "grabTF"));
		DyeSpectra dye = plugin.dyeData.getDyeSpectra(0);
		assertEquals("Cy3", dye.getName());
		assertEquals("grabbed", dye.getNotes());
		assertEquals(100f, dye.getAbsorption().getData()[1][1], 1e-4);
		assertEquals(50f, dye.getEmission().getData()[1][1], 1e-4);
	}

	// 6
	@Test
	public void toInstruViewSendsTheSelectedDyesSpectraToTheHost() throws Exception
	{
		FRETViewPlugin plugin = startWithDyes();
		InstruView host = (InstruView)get(plugin, "instruView");
		select(plugin, 1);
		click(plugin.getContentPane(), "To InstruView");
		onEdt(() -> {
			find(host.absorptionPanel, JList.class, null).setSelectionInterval(0, 0);
			find(host.emissionPanel, JList.class, null).setSelectionInterval(0, 0);
			return null;
		});
		DyeSpectra donor = plugin.dyeData.getDyeSpectra(1);
		// assertSame shows that the host receives the dye's own SpectraData objects. Only one
		// entry is added per panel.
		assertSame(donor.getAbsorption(), host.absorptionPanel.getSelectedSpectraData()[0]);
		assertSame(donor.getEmission(), host.emissionPanel.getSelectedSpectraData()[0]);
		assertEquals(1, find(host.absorptionPanel, JList.class, null).getModel().getSize());
	}

	// 7
	@Test
	public void downloadReplacesTheListAndRemembersTheURL() throws Exception
	{
		// The database file is written from another instance's dyes, and then a fresh instance
		// with no dyes downloads it.
		File file = new File(HOME, "download.dal");
		new BinaryFileManager2().saveObjectToFile(startWithDyes().dyeData, file);
		FRETViewPlugin plugin = start();
		act(plugin, "download");
		DownloadDialog dialog = (DownloadDialog)get(plugin, "downloadDialog");
		assertTrue(dialog.isShowing());
		String url = file.toURI().toURL().toString();
		setText(dialog, "urlTF", url);
		act(dialog, "ok");
		assertEquals("Done ...", ((JLabel)get(dialog, "statusLB")).getText());
		assertEquals(2, plugin.dyeData.size());
		assertEquals("Donor", ((JList)get(plugin, "daList")).getModel().getElementAt(1));
		assertEquals(url, FRETViewPlugin.properties.getProperty("dburl"));
	}

	// 8
	@Test
	public void saveAsNewOpenAndSaveWorkOnDalFiles() throws Exception
	{
		FRETViewPlugin plugin = startWithDyes();
		DyeSpectra donor = plugin.dyeData.getDyeSpectra(1);
		// The name is given without an extension, and the file is expected to be saved as
		// mydyes.dal.
		FutureTask<String> chooser = choose(plugin, new File(HOME, "mydyes"));
		act(plugin, "saveas");
		chooser.get(10, TimeUnit.SECONDS);
		File saved = new File(HOME, "mydyes.dal");
		// The ini file is read straight from disk to prove that the path was stored there, not
		// only in memory.
		Properties ini = new Properties();
		FileInputStream in = new FileInputStream(FRETViewPlugin.propertiesFileName);
		ini.load(in);
		in.close();
		assertEquals(saved.getPath(), ini.getProperty("dbfile"));

		act(plugin, "new");
		assertEquals(0, plugin.dyeData.size());
		assertEquals("No Donor/Acceptor Data Loaded", ((JList)get(plugin, "daList")).getModel().getElementAt(0));

		chooser = choose(plugin, saved);
		act(plugin, "open");
		chooser.get(10, TimeUnit.SECONDS);
		DyeSpectra opened = plugin.dyeData.getDyeSpectra(1);
		assertEquals(2, plugin.dyeData.size());
		assertEquals(donor.getName(), opened.getName());
		assertEquals(donor.getEC(), opened.getEC(), 0);
		assertEquals(donor.getQY(), opened.getQY(), 0);
		// Row 60 is 520 nm, the Donor's emission peak, so the reopened data is compared at its 100
		// point.
		assertEquals(donor.getEmission().getData()[60][1], opened.getEmission().getData()[60][1], 0);

		select(plugin, 0);
		// Removing Acceptor (index 0) and saving rewrites the same file, which must then hold one
		// dye.
		act(plugin, "remove");
		act(plugin, "save");
		assertEquals(1, new BinaryFileManager2().getDonorAcceptorData(saved).size());

		// The folder gone does not exist. After the failed save, dbfile must still name the
		// earlier file.
		File unwritable = new File(HOME, "gone/mydyes.dal");
		plugin.dyeData.setFile(unwritable);
		FutureTask<String> dialog = message();
		act(plugin, "save");
		assertEquals("Unable to save the database to\n"+unwritable, dialog.get(10, TimeUnit.SECONDS));
		assertEquals(saved.getPath(), FRETViewPlugin.properties.getProperty("dbfile"));
	}

	// 9
	@Test
	public void dbInfoShowsAndUpdatesTheDatabaseDetails() throws Exception
	{
		FRETViewPlugin plugin = startWithDyes();
		act(plugin, "info");
		DBInfoDialog info = (DBInfoDialog)get(plugin, "infoDialog");
		assertTrue(info.isShowing());
		assertEquals("FRETView Data", text(info, "nameTF"));
		assertEquals("2", ((JLabel)get(info, "dcLB")).getText());
		// The dyes were imported rather than opened, so no file name is set.
		assertEquals("Not Set", ((JLabel)get(info, "fnLB")).getText());
		setText(info, "nameTF", "My dyes");
		setText(info, "notesTF", "checked");
		setText(info, "orgTF", "Org");
		setText(info, "labTF", "Lab");
		setText(info, "userTF", "Sam");
		setText(info, "emailTF", "sam@example.org");
		act(info, "update");
		assertEquals("My dyes", plugin.dyeData.getName());
		assertEquals("checked", plugin.dyeData.getNotes());
		String[] meta = plugin.dyeData.getMetaInfo();
		// The meta info holds organisation, lab, user and email at indices 0 to 3.
		assertEquals("Org Lab Sam sam@example.org", meta[0]+" "+meta[1]+" "+meta[2]+" "+meta[3]);
	}

	// 10
	@Test
	public void currentDyeIsShownUpdatedRenamedAndRemoved() throws Exception
	{
		FRETViewPlugin plugin = startWithDyes();
		select(plugin, 1);
		assertEquals("Donor", text(plugin, "dnameTF"));
		assertEquals("70000.0", text(plugin, "decTF"));
		assertEquals("0.9", text(plugin, "dqyTF"));
		assertEquals("notes of Donor", text(plugin, "dnotesTF"));

		// An unparseable EC makes the whole update fail, so the valid QY of 0.5 is not stored
		// either.
		setText(plugin, "decTF", "many");
		setText(plugin, "dqyTF", "0.5");
		act(plugin, "update");
		assertEquals(0.9f, plugin.dyeData.getDyeSpectra(1).getQY(), 1e-6);

		// With a valid EC the same QY is accepted. The new name sorts before Acceptor, so the
		// renamed dye moves to index 0 and stays the current dye.
		setText(plugin, "decTF", "65000");
		setText(plugin, "dnameTF", "Abberior");
		act(plugin, "update");
		DyeSpectra renamed = plugin.dyeData.getDyeSpectra(0);
		assertEquals("Abberior", renamed.getName());
		assertEquals(65000f, renamed.getEC(), 0);
		assertEquals(0.5f, renamed.getQY(), 1e-6);
		assertSame(renamed, plugin.currentDye);

		// remove acts on the current dye, leaving only Acceptor.
		act(plugin, "remove");
		assertEquals(1, plugin.dyeData.size());
		assertEquals("Acceptor", ((JList)get(plugin, "daList")).getModel().getElementAt(0));
	}

	// 11
	@Test
	public void absAndEmsShowTheCurrentDyesSpectrum() throws Exception
	{
		FRETViewPlugin plugin = startWithDyes();
		select(plugin, 1);
		act(plugin, "ems_data");
		DataViewDialog view = showing(DataViewDialog.class);
		assertTrue(view.getTitle().startsWith("Emission Data"));
		JTable table = find(view.getContentPane(), JTable.class, null);
		// Row 60 is 520 nm, the Donor's emission peak. Row 45 further down is 490 nm, its
		// absorption peak.
		assertEquals("100.0", table.getValueAt(60, 1));
		view.dispose();
		act(plugin, "abs_data");
		view = showing(DataViewDialog.class);
		assertTrue(view.getTitle().startsWith("Absorption Data"));
		assertEquals("100.0", find(view.getContentPane(), JTable.class, null).getValueAt(45, 1));
	}

	// 12
	@Test
	public void consoleCopiesAndClears() throws Exception
	{
		FRETViewPlugin plugin = start();
		// With nothing selected in the host, grab writes its error to the console, which then
		// gives ccopy something to copy.
		act(plugin, "grab");
		act(plugin, "ccopy");
		assertEquals("Either no absorption or emission data selected ...\n", clipboard());
		act(plugin, "cclear");
		assertEquals("", text(plugin, "console"));
	}

	// 13
	@Test
	public void plotSpectraDialogPlotsItsSlotsInTheirColours() throws Exception
	{
		FRETViewPlugin plugin = startWithDyes();
		onEdt(() -> {
			((JTabbedPane)get(plugin, "tabPane")).setSelectedIndex(1);
			return null;
		});
		act(plugin, "plot");
		PlotSpectraDialog dialog = (PlotSpectraDialog)get(plugin, "plotSpectraDialog");
		assertTrue(dialog.isShowing());
		select(plugin, 1);
		// Each dye-N command puts the currently selected dye into slot N: Donor into slot 0 and
		// Acceptor into slot 2.
		act(dialog, "dye-0");
		select(plugin, 0);
		act(dialog, "dye-2");
		assertEquals("Donor", ((JTextField[])get(dialog, "nameTF"))[0].getText());

		// The answer is queued before the colour button is clicked, because that click only
		// returns once the modal chooser has closed.
		FutureTask<String> picker = whenModal(JColorChooser.class, chooser -> {
			find(chooser.getContentPane(), JColorChooser.class, null).setColor(Color.cyan);
			find(chooser.getContentPane(), JButton.class, "OK").doClick();
			return null;
		});
		onEdt(() -> {
			((JButton[])get(dialog, "colorB"))[0].doClick();
			return null;
		});
		picker.get(10, TimeUnit.SECONDS);
		assertEquals(Color.cyan, dialog.colors[0]);

		onEdt(() -> {
			// With slot 2's emission unchecked, three series remain: slot 0's absorption and
			// emission, and slot 2's absorption. Slot 0's two series take its chosen colour.
			dialog.emsCB[2].setSelected(false);
			return null;
		});
		act(dialog, "plot");
		PlotSpectraGraph graph = (PlotSpectraGraph)get(dialog, "graph");
		assertTrue(graph.isShowing());
		XYPlot plot = ((JFreeChart)get(graph, "chart")).getXYPlot();
		assertEquals(3, plot.getDataset().getSeriesCount());
		assertEquals(Color.cyan, plot.getRenderer().getSeriesPaint(0));
		assertEquals(Color.cyan, plot.getRenderer().getSeriesPaint(1));
		assertEquals(Color.red, plot.getRenderer().getSeriesPaint(2));
		clickChart(graph);

		// clear-0 empties only slot 0. clear empties every slot and hides the graph.
		act(dialog, "clear-0");
		assertNull(dialog.spectra[0]);
		assertNotNull(dialog.spectra[2]);
		act(dialog, "clear");
		assertNull(dialog.spectra[2]);
		assertFalse(graph.isShowing());
		act(dialog, "close");
		assertFalse(dialog.isShowing());
	}

	// 14
	@Test
	public void setDonorAndSetAcceptorFillTheirFields() throws Exception
	{
		FRETViewPlugin plugin = startWithDyes();
		setDonorAndAcceptor(plugin);
		assertEquals("Donor", ((JLabel)get(plugin, "donorLB")).getText());
		assertEquals("Acceptor", ((JLabel)get(plugin, "acceptorLB")).getText());
		assertEquals("0.9", text(plugin, "qyTF"));
		assertEquals("4.0", text(plugin, "tauTF"));
		assertEquals("nanosecond", plugin.unitsCoB.getSelectedItem());
		// ecTF takes the acceptor's EC of 90000, while qyTF and tauTF take the donor's QY and
		// lifetime.
		assertEquals("90000.0", text(plugin, "ecTF"));
	}

	// 15
	@Test
	public void plotShowsTheDonorAndAcceptorSpectraTheBoxesChoose() throws Exception
	{
		FRETViewPlugin plugin = startWithDyes();
		setDonorAndAcceptor(plugin);
		// With the acceptor emission box unchecked, series 3 keeps its place under the key None
		// and is hidden, so the other series keep their indices.
		onEdt(() -> {
			((JCheckBox)get(plugin, "a_emsCB")).setSelected(false);
			return null;
		});
		act(plugin, "plot1");
		FRETViewPlotDialog dialog = showing(FRETViewPlotDialog.class);
		XYPlot plot = chartOf(dialog);
		assertEquals("Donor Emission", plot.getDataset().getSeriesKey(1));
		assertEquals("Acceptor Absorption", plot.getDataset().getSeriesKey(2));
		assertEquals("None", plot.getDataset().getSeriesKey(3));
		assertFalse(((XYLineAndShapeRenderer)plot.getRenderer()).getSeriesVisible(3));
		clickChart(dialog);
	}

	// 16
	@Test
	public void roPutsTheFoersterDistanceInTheRoField() throws Exception
	{
		FRETViewPlugin plugin = startWithDyes();
		setDonorAndAcceptor(plugin);
		Locale locale = Locale.getDefault();
		// The R0 action runs under a locale that writes decimals with a comma. The finally block
		// restores the locale so that later tests see US formatting again.
		Locale.setDefault(Locale.GERMANY);
		try {
			act(plugin, "r0");
		} finally {
			Locale.setDefault(locale);
		}
		float r0 = FRETViewUtil.calculateR0(plugin.donorDye, plugin.acceptorDye, 90000f, 0.9f, 1.33f, 0.667f);
		assertTrue(r0 > 10);
		// format runs after the US locale is back, so the field is expected in US form even though
		// it was filled under the German locale.
		assertEquals(format("0.#", r0), text(plugin, "r0TF"));
	}

	// 17
	@Test
	public void tauComputesTheLifetimeOfTheDyeInTheDataBox() throws Exception
	{
		FRETViewPlugin plugin = startWithDyes();
		setDonorAndAcceptor(plugin);
		onEdt(() -> {
			((JComboBox)get(plugin, "sbCoB")).setSelectedItem("Donor");
			return null;
		});
		assertEquals("70000.0", text(plugin, "sbecTF"));
		assertEquals("400-700", text(plugin, "sbrangeTF"));
		setText(plugin, "sbrangeTF", "450-600");
		act(plugin, "tau");
		float seconds = FRETViewUtil.calculateLifetime(plugin.donorDye, 70000f, 0.9f, 1.33f, new float[] {450, 600});
		// The lifetime in seconds is shown in nanoseconds with at most two decimals.
		assertEquals(format("0.##", seconds*1.0E9f), text(plugin, "tauTF"));
	}

	// 18
	@Test
	public void calculateFillsTheResultsAndRefusesBadRanges() throws Exception
	{
		FRETViewPlugin plugin = calculated();
		assertEquals(3, ((JTable)get(plugin, "results_table")).getRowCount());
		// Row 1 is r = 50 Å, equal to Ro. This matches E = 0.5, a transfer rate of 1/(4 ns) =
		// 2.5E8 per second, and a lifetime of 4 ns × (1 − 0.5) = 2 ns.
		assertEquals("50.0", cell(plugin, 1, 1));
		assertEquals("0.5", cell(plugin, 1, 2));
		assertEquals("2.5E8", cell(plugin, 1, 3));
		assertEquals("2 ns", cell(plugin, 1, 8));

		// A zero distance step is refused. The refusal leaves distances null even though the
		// earlier run had filled it.
		setText(plugin, "dincTF", "0");
		FutureTask<String> dialog = message();
		act(plugin, "calculate");
		assertEquals("The wavelength and/or distance increment\nmust be greater than zero", dialog.get(10, TimeUnit.SECONDS));
		assertNull(plugin.distances);

		setText(plugin, "dincTF", "30");
		// A minimum of 510 is above the maximum of 500, so the range is refused.
		setText(plugin, "wlminTF", "510");
		dialog = message();
		act(plugin, "calculate");
		assertEquals("The wavelength and/or distance maximum\nmust be greater than minimum", dialog.get(10, TimeUnit.SECONDS));

		setText(plugin, "wlminTF", "480");
		act(plugin, "calculate");
		// After a successful run, a non-numeric value in this field makes the next calculation
		// leave wavelengths null.
		setText(plugin, "daTF", "one : 1");
		act(plugin, "calculate");
		assertNull(plugin.wavelengths);
	}

	// 19
	@Test
	public void variableAndValueChooseWhatTheTableRunsAgainst() throws Exception
	{
		FRETViewPlugin plugin = calculated();
		onEdt(() -> {
			// Value index 2 fixes the table at 500 nm, the third wavelength. The intensity arrays
			// are offset by one on both axes, so that wavelength is row 3 and distance i is column
			// i+1.
			plugin.valueCoB.setSelectedIndex(2);
			return null;
		});
		act(plugin, "update_results");
		for (int i=0; i<3; i++)
		{
			assertEquals("500.0", cell(plugin, i, 0));
			assertEquals(format("0.###", plugin.donor_intensity[3][i+1]), cell(plugin, i, 4));
			assertEquals(format("0.###", plugin.acceptor_intensity[3][i+1]), cell(plugin, i, 5));
		}

		onEdt(() -> {
			// Variable index 1 makes the rows run over wavelength, and value index 1 fixes the
			// distance at 50 Å, which is column 2 of the intensity arrays.
			plugin.varCoB.setSelectedIndex(1);
			plugin.valueCoB.setSelectedIndex(1);
			return null;
		});
		act(plugin, "update_results");
		for (int i=0; i<3; i++)
		{
			assertEquals(""+plugin.wavelengths[i], cell(plugin, i, 0));
			assertEquals("50.0", cell(plugin, i, 1));
			assertEquals("0.5", cell(plugin, i, 2));
			assertEquals(format("0.###", plugin.donor_intensity[i+1][2]), cell(plugin, i, 4));
			assertEquals(format("0.###", plugin.total_intensity[i+1][2]), cell(plugin, i, 6));
			assertEquals("2 ns", cell(plugin, i, 8));
		}
		// The intensities must differ from one wavelength to the next.
		assertNotEquals(cell(plugin, 0, 4), cell(plugin, 1, 4));
	}

	// 20
	@Test
	public void plotOptionsOpenTheFourResultPlots() throws Exception
	{
		FRETViewPlugin plugin = calculated();
		act(plugin, "plot");
		PlotPropertiesDialog options = (PlotPropertiesDialog)get(plugin, "plotPropertiesDialog");
		assertTrue(options.isShowing());
		// The titles are listed in the order of the commands plot1 to plot4.
		String[] titles = {"FRET Parameters", "Intensity Ratio", "Transfer Rate", "Lifetime"};
		for (int i=0; i<4; i++)
		{
			act(options, "plot"+(i+1));
			FRETViewPlotDialog plot = (FRETViewPlotDialog)get(options, "plotDialog");
			assertTrue(plot.isShowing());
			assertEquals(titles[i], ((ChartPanel)get(plot, "chartPanel")).getChart().getTitle().getText());
		}
		XYPlot lifetime = chartOf(get(options, "plotDialog"));
		assertEquals("Lifetime (ns)", lifetime.getRangeAxis().getLabel());
		// Item 1 of the lifetime series is r = 50 Å, where the donor lifetime is 4 ns × 0.5 = 2
		// ns.
		assertEquals(2.0, lifetime.getDataset().getYValue(0, 1), 1e-4);

		// A maximum of 0 in the options leaves the intensity ratio plot with no points.
		setText(options, "maxTF", "0");
		act(options, "plot2");
		assertEquals(0, chartOf(get(options, "plotDialog")).getDataset().getItemCount(0));
	}

	// 21
	@Test
	public void spectraShowsSimulatedSpectraThatFollowTheSlider() throws Exception
	{
		FRETViewPlugin plugin = calculated();
		act(plugin, "spectra");
		FRETViewPlotDialog plot = showing(FRETViewPlotDialog.class);
		XYSeriesCollection series = (XYSeriesCollection)get(plot, "sim_data");
		// Row 60 is the Donor's 520 nm emission peak. The simulated donor series is that value
		// scaled by the intensity at the first wavelength and the first distance, column 1.
		float peak = plugin.donorDye.getEmission().getData()[60][1];
		assertEquals(peak*plugin.donor_intensity[1][1], series.getSeries(0).getY(60).floatValue(), 1e-3);
		JSlider slider = (JSlider)get(plot, "xJS");
		onEdt(() -> {
			// Slider value 50 selects the 50 Å distance, which is column 2 of the intensity array.
			slider.setValue(50);
			return null;
		});
		series = (XYSeriesCollection)get(plot, "sim_data");
		assertEquals(peak*plugin.donor_intensity[1][2], series.getSeries(0).getY(60).floatValue(), 1e-3);
	}

	// 22
	@Test
	public void lifetimeSimulatesDecaysForTheDistanceVariableOnly() throws Exception
	{
		FRETViewPlugin plugin = calculated();
		act(plugin, "slifetime");
		LifetimeSimDialog sim = showing(LifetimeSimDialog.class);
		act(sim, "copy");
		assertEquals(10, clipboard().split("\n").length);
		// Raising the maximum time from its start value lengthens the copied decay from 10 lines
		// to 22.
		setText(sim, "maxT1TF", "20");
		act(sim, "setmaxtime");
		act(sim, "copy");
		assertEquals(22, clipboard().split("\n").length);

		JSlider slider = (JSlider)get(sim, "xJS");
		onEdt(() -> {
			slider.setValue(50);
			return null;
		});
		assertEquals("50.0", ((JLabel)get(sim, "distanceLB")).getText());
		assertEquals("0.5", ((JLabel)get(sim, "efficiencyLB")).getText());
		act(sim, "copy");
		String before = clipboard();
		// Changing pexA must change the copied decay at the same distance.
		setText(sim, "pexATF", "50");
		act(sim, "setpexa");
		act(sim, "copy");
		assertNotEquals(before, clipboard());
		onEdt(() -> {
			sim.dispose();
			// Once the variable is wavelength, slifetime must open no simulation window.
			plugin.varCoB.setSelectedIndex(1);
			return null;
		});
		act(plugin, "slifetime");
		assertNull(showing(LifetimeSimDialog.class));
	}

	// 23
	@Test
	public void copyPutsTheTableOnTheClipboardClearAndCloseEnd() throws Exception
	{
		FRETViewPlugin plugin = calculated();
		act(plugin, "copy");
		String[] lines = clipboard().split("\n");
		// The copy holds the header line and the three result rows, each joined by tabs.
		assertEquals(4, lines.length);
		assertEquals("WL\tr\tE\tkt\tFd\tFa\tFt\tFa/Fd\tTau_a", lines[0]);
		StringBuilder row = new StringBuilder();
		for (int j=0; j<9; j++) row.append(j == 0 ? "" : "\t").append(cell(plugin, 1, j));
		assertEquals(row.toString(), lines[2]);

		// clear drops the donor and the result arrays, and close disposes the window.
		act(plugin, "clear");
		assertNull(plugin.donorDye);
		assertEquals(" No Donor Set...", ((JLabel)get(plugin, "donorLB")).getText());
		assertNull(plugin.wavelengths);
		act(plugin, "close");
		assertFalse(plugin.isDisplayable());
	}
}
