/*
 * Holds a named list of dye spectra together with a metadata string array, notes and the file it
 * was last tied to, and is serialized as a whole. Getters hand out the live list and array rather
 * than copies, so callers that change them change the database.
 */
import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Vector;

public class DonorAcceptorData implements Serializable
{
	private String name     = null;
	private Vector dyeData     = null;
	private String [] metaInfo = null;
	private String notes = null;
	/**
	 * Transient, so it is left out of serialization and reads back as null.
	 */
	private transient File file = null;
	
	
	public DonorAcceptorData () {}
	
	public DonorAcceptorData 
	(String name, String [] metaInfo)
	{
		this.name = name;
		this.metaInfo = metaInfo;
		dyeData = new Vector ();
		notes = "none";
		
	}
	public Vector getDyeData() {
		return dyeData;
	}
	
	public void setDyeData(Vector vector) {
		dyeData = vector;
	}
	public void addDyeSpectra (DyeSpectra spectra)
	{
		dyeData.addElement(spectra);
	}
	public DyeSpectra getDyeSpectra (int index)
	{
		return (DyeSpectra)dyeData.elementAt(index);
	}
	public int size () {return dyeData.size();}
	public void remove (int index)
	{
		dyeData.removeElementAt(index);
	}
	public void remove (DyeSpectra ds)
	{
		dyeData.removeElement(ds);
	}
	public void removeAll ()
	{
		dyeData.removeAllElements();
	}
	
	
	public String[] getMetaInfo() {
		return metaInfo;
	}

	public void setMetaInfo(String[] strings) {
		metaInfo = strings;
	}
	
	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
	/**
	 * Sorts this DaData
	 */
	public void sort () 
	{
		// Orders by DyeSpectra.compareTo, which compares a name with the other element's toString,
		// so every element needs a non-null name.
		Collections.sort (dyeData);
	}
	public String getName() {
		return name;
	}

	public void setName(String string) {
		name = string;
	}
	public String toString ()
	{
		return name;
	}
	
}
