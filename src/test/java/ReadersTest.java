/*
 * Runs both file readers on small files written on the fly, then checks the dyes added to the
 * started plug-in. The Invitrogen tests cover the short form, the long form and a refused file;
 * the AbsEms test covers an absorption and emission file pair.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * The two import formats, read by the readers the Import button starts.
 */
public class ReadersTest extends FRETViewTestSupport
{
	/**
	 * Copies one column (0 for x, 1 for y) of a spectrum's rows.
	 */
	static float[] column(SpectraData spectrum, int column)
	{
		float[][] data = spectrum.getData();
		float[] values = new float[data.length];
		for (int i=0; i<data.length; i++) values[i] = data[i][column];
		return values;
	}

	@Test
	public void invitrogenShortFormTakesTheFileNameAndEmissionMayStopEarly() throws Exception
	{
		FRETViewPlugin plugin = start();
		// Without header lines, the name is the file name up to its first dot, and EC and QY keep
		// the defaults 100 and 1. Emission ends at 624 while absorption runs on to 606; rows with
		// empty absorption cells and the "Data below" line add nothing to the absorption.
		File file = write("Cy5.v2.csv", "wl,Abs,wl,Em\n600,10,620,5\n602,20,622,8\n,,624,6\nData below\n604,30,,\n606,40\n");
		new InvitrogenFileReader(plugin, new File[] {file}).run();
		DyeSpectra dye = plugin.dyeData.getDyeSpectra(0);
		assertEquals("Cy5", dye.getName());
		assertEquals(100f, dye.getEC(), 0);
		assertEquals(1f, dye.getQY(), 0);
		assertArrayEquals(new float[] {600, 602, 604, 606}, column(dye.getAbsorption(), 0), 0);
		assertArrayEquals(new float[] {10, 20, 30, 40}, column(dye.getAbsorption(), 1), 0);
		assertArrayEquals(new float[] {620, 622, 624}, column(dye.getEmission(), 0), 0);
	}

	@Test
	public void invitrogenLongFormReadsNameNotesECAndQYOrKeepsTheDefaults() throws Exception
	{
		FRETViewPlugin plugin = start();
		// The long form has three lines before the column header: name, notes, and "EC=..,QY=..".
		// In the second file EC is not a number, so both EC and QY stay at the defaults, even
		// though QY=0.5 could be read.
		File file = write("a488.csv", "Alexa 488\nin PBS\nEC=71000,QY=0.92\nwl,Abs,wl,Em\n480,50,500,20\n490,100,510,100\n");
		File unreadable = write("odd.csv", "Odd\nnone\nEC=high,QY=0.5\nwl,Abs,wl,Em\n480,50,500,20\n");
		new InvitrogenFileReader(plugin, new File[] {file, unreadable}).run();
		DyeSpectra dye = plugin.dyeData.getDyeSpectra(0);
		assertEquals("Alexa 488", dye.getName());
		assertEquals("in PBS", dye.getNotes());
		assertEquals(71000f, dye.getEC(), 0);
		assertEquals(0.92f, dye.getQY(), 1e-6);
		assertArrayEquals(new float[] {480, 490}, column(dye.getAbsorption(), 0), 0);
		DyeSpectra odd = plugin.dyeData.getDyeSpectra(1);
		assertEquals(100f, odd.getEC(), 0);
		assertEquals(1f, odd.getQY(), 0);
	}

	@Test
	public void absEmsReadsTheHeaderReversesDescendingDataAndNormalises() throws Exception
	{
		FRETViewPlugin plugin = start();
		// The absorption header is tab-separated, while the emission file has no header and uses
		// commas. Descending rows are reversed, and each spectrum's peak is scaled to 100:
		// absorption stays as it is, and emission 2,4,1 becomes 50,100,25.
		File abs = write("r6g_abs.txt", "Rhodamine\nin ethanol\nEC=88000\tQY=0.7\n560\t50\n550\t100\n540\t25\n");
		File ems = write("r6g_ems.txt", "570,2\n580,4\n590,1\n");
		new AbsEmsFileReader(plugin, new File[] {abs, ems}).run();
		DyeSpectra dye = plugin.dyeData.getDyeSpectra(0);
		assertEquals("Rhodamine", dye.getName());
		assertEquals("in ethanol", dye.getNotes());
		assertEquals(88000f, dye.getEC(), 0);
		assertEquals(0.7f, dye.getQY(), 1e-6);
		assertArrayEquals(new float[] {540, 550, 560}, column(dye.getAbsorption(), 0), 0);
		assertArrayEquals(new float[] {25, 100, 50}, column(dye.getAbsorption(), 1), 1e-4f);
		assertArrayEquals(new float[] {50, 100, 25}, column(dye.getEmission(), 1), 1e-4f);
	}

	@Test
	public void invitrogenRefusesAFileWithALineWithoutAComma() throws Exception
	{
		FRETViewPlugin plugin = start();
		// "602" has no comma, so broken.csv adds no dye and writes the message to the console.
		// Reading then goes on to good.csv.
		File broken = write("broken.csv", "wl,Abs,wl,Em\n600,10,620,5\n602\n604,30,624,6\n");
		File good = write("good.csv", "wl,Abs,wl,Em\n600,10,620,5\n602,20,622,8\n");
		new InvitrogenFileReader(plugin, new File[] {broken, good}).run();
		assertEquals(1, plugin.dyeData.size());
		assertEquals("good", plugin.dyeData.getDyeSpectra(0).getName());
		assertEquals("Error reading data file broken.csv\nIt does not appear to be an Invitrogen data file...\n\n",
			text(plugin, "console"));
	}
}
