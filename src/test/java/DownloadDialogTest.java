/*
 * Checks that the download dialog reports a malformed URL as Bad URL, and both a missing file and
 * a file holding a bare DonorAcceptorData as Connection Error. None of these three failures may
 * replace the two dyes or store a dburl property.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Point;
import java.io.File;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * The statuses of a download that does not give a database.
 */
public class DownloadDialogTest extends FRETViewTestSupport
{
	@Test
	public void downloadReportsBadURLsConnectionErrorsAndForeignClasses() throws Exception
	{
		FRETViewPlugin plugin = startWithDyes();
		act(plugin, "download");
		DownloadDialog dialog = (DownloadDialog)get(plugin, "downloadDialog");
		JLabel status = (JLabel)get(dialog, "statusLB");

		setText(dialog, "urlTF", "no url at all");
		act(dialog, "ok");
		assertEquals("Bad URL", status.getText());

		// The URL is well formed and points into HOME, so this failure comes from reading it, not
		// from parsing it.
		setText(dialog, "urlTF", new File(HOME, "missing.dal").toURI().toURL().toString());
		act(dialog, "ok");
		assertEquals("Connection Error", status.getText());

		// The dye list holds a Point instead of dye spectra. It is written by the same saver used
		// for real databases, yet the dialog is expected to refuse it.
		DonorAcceptorData foreign = new DonorAcceptorData("foreign", new String[8]);
		foreign.getDyeData().addElement(new Point(1, 2));
		File file = new File(HOME, "foreign.dal");
		new BinaryFileManager2().saveObjectToFile(foreign, file);
		setText(dialog, "urlTF", file.toURI().toURL().toString());
		act(dialog, "ok");
		assertEquals("Connection Error", status.getText());

		// After all three failures, the dyes from startWithDyes are still there and no download
		// URL has been remembered.
		assertEquals(2, plugin.dyeData.size());
		assertNull(FRETViewPlugin.properties.getProperty("dburl"));
	}
}
