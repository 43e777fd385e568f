import java.io.File;
import java.util.Vector;

public class InvitrogenFileReader extends Thread
{
	private final String DELIM = ",";
	
	private FRETViewPlugin plugin = null;
	private TextInputFile inputFile = null; // input Invitrogen data file
	private DonorAcceptorData dyeData = null; // the DonorAcceptorData structure to hold dye data
	private File[] files = null; // the files selected by the user for reading
	
	public InvitrogenFileReader() { }

	public InvitrogenFileReader(FRETViewPlugin plugin, File[] files)
	{
		super("Invitrogen File Reader");
		this.plugin = plugin;
		this.files = files;
	}

	public void run()
	{
		// Parsed dyes go into the plugin's data and the display is updated once, after all files.
		// Only the two-argument constructor sets plugin and files.
		dyeData = plugin.dyeData;
		
		for(int i=0; i<files.length; i++)
		{		
			DyeSpectra ds = importDataFile(files[i]);
			if(ds != null)
				dyeData.addDyeSpectra(ds); // add to the database
			else
			{
				plugin.print("Error reading data file "+files[i].getName());
				plugin.print("It does not appear to be an Invitrogen data file...\n");
			}
		}
		plugin.updateDisplay(true); // now update display
	}

	/**
	* For the given file, all necessary information is extracted and placed
	* in the DyeSpectra object which is then returned.
	*/
	private DyeSpectra importDataFile(File file) 
	{
		DyeSpectra ds = null;		
		inputFile = new TextInputFile(file);
		Vector abs_text = new Vector();
		Vector ems_text = new Vector();
		
		String line = null;
		float[][] abs_data = null;
		float[][] ems_data = null;
		String[] sa = null;		
		String name = getName(file);
				
		float QY = 1.0f;
		float EC = 100.0f;
		String notes = "Invitrogen data";
		
		///////////////////////////////////////////////////////////////////////
		// now strip out data into vector until there is no more data
		// to read...
		///////////////////////////////////////////////////////////////////////
		
		line = inputFile.readLine();
		// A first line without "wl," starts the longer format: name, notes, an EC=...,QY=... line,
		// then headings. Otherwise that first line is the heading and is not read as data.
		if (line == null || line.indexOf("wl,") == -1)
		{
			// non normalized file
			name = line;
			line = inputFile.readLine();
			notes = line;
			line = inputFile.readLine();
						
			// extract extinction coefficient and QY; a line without both fields is not a valid data file
			if (line == null) line = "";
			sa = line.split(DELIM);
			if (sa.length < 2)
			{
				inputFile.close();
				return null;
			}
			int index = sa[0].indexOf("=")+1;  // Since format strict
			String ecs = sa[0].substring(index);
			index = sa[1].indexOf("=")+1;
			String qys = sa[1].substring(index);
			
			try {
				EC = Float.parseFloat(ecs);
				QY = Float.parseFloat(qys);
			} catch(NumberFormatException nfe) {
				// Unparsable numbers keep the defaults EC 100 and QY 1.0.
				System.err.println("Number Format Exception while reading EC & QC  EC = "+ecs+"QY = "+qys);
			} catch(Exception e) {
				inputFile.close();
				return null; // not valid data file
			}
		
			line = inputFile.readLine(); // headings
		}
		while (!inputFile.eof())
		{			
			line = inputFile.readLine();
			// blank lines, such as trailing ones, hold no data
			if(line.indexOf("Data") != -1 || line.trim().length() == 0) 
				continue;
				
			sa = line.split(DELIM);											
			
			// add to absorbance data if valid
			if (!line.startsWith(",,"))
				abs_text.addElement(line);
	
			// add to emission data if valid
			if((sa.length == 4) && 
				(sa[2].length() != 0) && (sa[3].length() != 0))
				ems_text.addElement(sa[2]+","+sa[3]);
				
		}
		inputFile.close();
		
		
		//////////////////////////////////////////////////////////////////////////
		// now extract meta information,  headers and data for each file
		//////////////////////////////////////////////////////////////////////////
		
		String[] dmeta = new String[8];
		dmeta[0] = "Invitrogen";
		dmeta[1] = "Invitrogen";
		dmeta[2] = "Unknown";
		dmeta[3] = "dye.contact@mail.example";
		dmeta[4] = "Invitrogen Data";
		dmeta[5] = "mm-dd-yyyy";
		dmeta[6] = "00";
	
		// absorbance
		abs_data = getDataArray(abs_text); // get the data as a 2D array
		
		if(abs_data == null)
		{
			// not valid data file
			return null;
		}
		
		String min = ""+abs_data[0][0];
		String max = ""+abs_data[abs_data.length-1][0];
		String dps = ""+abs_data.length;
		
		// Notes sit at index 5, where getDyeSpectra reads them.
		String[] header = {min,max,dps,"Unknown","n/a",notes};
						
		SpectraData abs_sd = new SpectraData(name,"transmission",
								header,dmeta,abs_data,null);
	
		// emission
	  	dmeta = dmeta.clone(); // copy meta for emission	
		ems_data = getDataArray(ems_text); // get the data as a 2D array
		
		if(ems_data == null)
		{
			// not valid data file
			return null;
		}
		min = ""+ems_data[0][0];
		max = ""+ems_data[ems_data.length-1][0];
		dps = ""+ems_data.length;
		
		header = new String[]{min,max,dps,"RA","n/a","000","Unknown",notes};
								
		SpectraData ems_sd = new SpectraData(name,"Em",
								header,dmeta,ems_data,null);

		ds = new DyeSpectra(name,abs_sd,ems_sd,EC,QY);
		ds.setNotes(notes);
		
		return ds; 
	}
	
	// assume each value is comma separated...pre checks should verify correct format
	private float[][] getDataArray(Vector textlines)
	{
		Object[] lines = textlines.toArray(); // conver to array for iteration
		float[][] xydata=null;
		String[] sa = null;
		String line = null;		
		
		// An empty list returns null, which importDataFile treats as an invalid file.
		if(textlines.size() != 0)
		{
			xydata = new float[textlines.size()][2];
						
			float xvalue = 0, yvalue=0;
			for(int i=0; i<xydata.length; i++)
			{
				line = (String)lines[i];
				sa = line.split(",");					
				try {
					xvalue = Float.parseFloat(sa[0]);
					yvalue = Float.parseFloat(sa[1]);
				} catch (NumberFormatException nfe) {
					// A non-numeric value, like a line without a comma, rejects the whole file.
					System.err.println("Error Occured on data line "+i+"\n"+line);
					return null; // not valid
				} catch (ArrayIndexOutOfBoundsException e) {
					System.err.println("Error Occured on data line "+i+"\n"+line);
					return null; // not valid
				}							
				xydata[i][0] = xvalue; xydata[i][1] = yvalue;
			} 
		}
		return xydata;
	}


	// trim off suffix
	private String getName(File file)
	{
		String fn = file.getName();
		int end = fn.indexOf('.');
		if(end == -1) // no suffix
			return fn;
		// Cuts at the first dot: dye.v2.csv gives dye.
		return fn.substring(0,end);
	}
}
