import java.io.File;
import java.util.Vector;

/**
 * Opens comma or tab delimited absorption and emission files for data importing.
 */

public class AbsEmsFileReader extends Thread
{
	private String     DELIM   = "\t";
	private FRETViewPlugin plugin  = null;
	private TextInputFile  inputFile = null;
	private DonorAcceptorData dyeData   = null;
	private File[] files = null; 
	
	public AbsEmsFileReader () {}
	public AbsEmsFileReader (FRETViewPlugin plugin, File[] files)
	{
		super ("Abs/Ems File Reader");
		this.plugin  = plugin;
		this.files   = files;
	}
	public void run () 
	{
		//Get data from the plugin
		dyeData = plugin.dyeData;
		
		for (int i=0; i<files.length; i+=2) {
			//Reads each absorption/emission file pair, a null result means the pair could not be read
			DyeSpectra ds = importDataFile (files[i], files[i+1]);
			if (ds != null) {
				dyeData.addDyeSpectra(ds);
			
			} else {
				plugin.print ("Error reading data file "+files[i].getName());
				plugin.print("It does not appear to be a tab or coma delimited file...\n");
			}
		}
		//Tells people what we got ...
		plugin.updateDisplay(true);
		
	}
	
	
	
	/**
	 * Imports an absorption and an emission file and returns a DyeSpectra built from them,
	 * or null if the data could not be read.
	 */
	private  DyeSpectra importDataFile (File file1, File file2)
	{
		Vector abs_text   = new Vector ();
		Vector ems_text   = new Vector ();
		DyeSpectra ds        = null;
		String   line        = null;
		float[][] abs_data    = null;
		float[][] ems_data    = null;
		String[] sa          = null;
		String name          = getName (file1);
		String notes         = "Abs/Ems data";
		float QY       = 1f;
		float EC = 100f;
		
		//Reads in the entire data file
		inputFile = new TextInputFile (file1);
		String regex = "\\d+.*[,\\s]+.*\\d+.*";
		int line_num = 0;
		while (!inputFile.eof())
		{
			line = inputFile.readLine();
			if (line.matches(regex)) abs_text.addElement(line); 
			
			//Reads header information
			else if (line_num == 0) {
				name  = line;
				notes = inputFile.readLine();
				//The third header line holds EC and QY in its first two fields, split by a tab or a comma
				line = inputFile.readLine();
				if (line == null) line = "";
				sa = line.split("[\t,]");
				if (sa.length < 2) {
					inputFile.close();
					return null;
				}
				//Get rid off descriptive sub string ex. EC=23M-1
				int index = sa[0].indexOf("=") +1;
				String ecs = sa[0].substring(index);
				index = sa[1].indexOf("=")+1;
				String qys = sa[1].substring(index);
				try {
					EC = Float.parseFloat (ecs);
					QY = Float.parseFloat (qys);
				} catch (NumberFormatException nfe) {
					System.err.println( "Number Format Exception while reading EC & QC "+
											" EC = "+ecs+ "QY = "+qys);
				}
			}
			line_num++;
		}
		
		
		//Close the input file
		inputFile.close();	
		
		//Reads the emission file
		inputFile = new TextInputFile (file2);
		while (!inputFile.eof())
		{
			line = inputFile.readLine();
			if (line.matches(regex)) ems_text.addElement(line);
		}
		
		//Close the input file
		inputFile.close();	
		
		//Metadata for the absorption and emission spectra
		String [] dmeta = new String [8];
		dmeta[0] = InstruView.getProperty ("organization");
		dmeta[1] = InstruView.getProperty ("laboratory");
		dmeta[2] = InstruView.getProperty ("owner");
		dmeta[3] = InstruView.getProperty ("email");
		dmeta[4] = "FRETView Data";
		dmeta[5] = "mm-dd-yyyy";
		dmeta[6] = "00";
		
		
		//Creates absorption data objects
		abs_data = getDataArray (abs_text);
		if (abs_data == null) return null;
		
		String min = ""+abs_data [0][0];
		String max = ""+abs_data [abs_data.length-1][0];
		String dps = ""+abs_data.length;
		String [] header =  {min, max, dps, "Unknown", "10", notes};
		SpectraData abs_sd = new SpectraData (name, "transmission", header, dmeta, abs_data, null);
		dmeta = dmeta.clone();
					
		//Creates emission data objects
		ems_data = getDataArray (ems_text);
		if (ems_data == null) return null;
		
		min        = ""+ems_data [0][0];
		max        = ""+ems_data [ems_data.length-1][0];
		dps        = ""+ems_data.length;
		header     = new String [] {min, max, dps, "RA",   "1.0", "000", "Unknown", notes};
		SpectraData ems_sd = new SpectraData (name, "Em", header, dmeta, ems_data, null);
		
		//Creates a new DyeSpectra object from the abs and ems data
		ds = new DyeSpectra (name, abs_sd, ems_sd, EC, QY);
		ds.setNotes(notes);
		return ds;
	}
	
	/**
	 *  Fills the array with the passed vector of strings,
	 *  the vector is assumed to contain x/y floats delimited by a comma or a tab.
	 */
	private float[][] getDataArray (Vector textlines)
	{
		Object[] lines = textlines.toArray();
		float[][] xydata = null;
		String  []sa    = null;
		String   line    = null;
		float   max     = 0;
		
		//Checks to see if there is data to be found
		if (textlines.size() != 0) {
		
		//Sets the delimitation of the string
		line = (String)lines[0];
		if (line.indexOf(",") != -1) {
			DELIM = ",";
		} else {
			DELIM = "\t";
		}
		
		xydata = new float[textlines.size()][2];
		float xvalue   = 0f;
		float yvalue   = 0f;
		
		//Reads the data
		for (int i=0; i<xydata.length;i++) {
			line = (String)lines[i];
			//Parses the string and grabs the desired data fields
			sa   = line.split(DELIM);
			 
			try {
				xvalue = Float.parseFloat (sa[0]);
				yvalue = Float.parseFloat (sa[1]);
			} catch (NumberFormatException nfe) {
				System.err.println ( "Error Occured on data line "+i+"\n"+line);
				return null;
			} catch (ArrayIndexOutOfBoundsException e) {
				System.err.println ( "Error Occured on data line "+i+"\n"+line);
				return null;
			}
			
			if (yvalue > max) max = yvalue;
			xydata[i][0] = xvalue;
			xydata[i][1] = yvalue;
		}
		
		//Checks to make sure that the data is in the right order and
		//if not pack it into a float but in reverse order from what it was
		if (xydata[0][0] > xydata[1][0]) {
			float[][] nxydata = new float [xydata.length][2];
			int j = xydata.length -1;
			for (int i=0; i<xydata.length; i++) {
				nxydata[j][0] = xydata[i][0];
				nxydata[j][1] = xydata[i][1];
				j--;
			}
			xydata = nxydata;
		}
		
		//Normalizes the data to 100%
		for (int i=0;  i<xydata.length; i++) xydata[i][1] = (xydata[i][1]/max)*100f;
		}
		
		return xydata;
	}

	/**
	 *  Creates an entry name based on the file name of the file passed in.
	 */
	private String getName (File file)
	{
		String fn = file.getName();
		int end = fn.indexOf ('.');
		if (end == -1) return fn;
		return fn.substring (0, end);
	}
	
	
	
}
