import java.io.Serializable;

/**
 *  This object contains the absorbance and emission data
 */
public class DyeSpectra implements Serializable, Comparable
{
	private SpectraData abs;
	private SpectraData ems;
	private String   name             = null;
	private float    QY         = 0.0f; //Quantum Yield
	private float    EC   = 1.0f; //Extinction Coefficient
	private float    lifetime         = 1.0f;
	private String   lifetime_unit    = "picosecond";
	private String   notes            = null;
	
	
	/**
	 *  Constructor for the DyeSpectra object
	 */
	public DyeSpectra () 
	{}
	public DyeSpectra 
	(String name, SpectraData abs, SpectraData ems)
	{
		this.name = name;
		this.abs = abs;
		this.ems = ems;
	}
	public DyeSpectra 
	(String name, SpectraData abs, SpectraData ems, float EC, float QY)
	{
		this.name = name;
		this.abs = abs;
		this.ems = ems;
		this.EC = EC;
		this.QY = QY;
	}
	
	/**
	 *  Gets the name of this dye
	 * @return    The name value
	 */
	public String getName () {return name;}
	
	/**
	 *  Sets the name of this dye and of its absorption and emission spectra
	 * @param  name  The new name value
	 */
	public void setName (String name) 
	{
		this.name = name;
		abs.setName (name);
		ems.setName (name);
	}

	
	public SpectraData getAbsorption () {return abs;}
	public void setAbsorption (SpectraData abs) { this.abs = abs; } 
	public SpectraData getEmission   () {return ems;}
	public void setEmission   (SpectraData ems) { this.ems = ems; } 
	public float getQY() {
		return QY;
	}

	public void setQY(float f) {
		QY = f;
	}
	public float getEC() {
		return EC;
	}

	public void setEC(float f) {
		EC = f;
	}
	public float getLifetime() {return lifetime;}
	
	public void setLifetime(float f) {lifetime = f;}
	public String getLifetimeUnit() {return lifetime_unit;}
	
	public void setLifetimeUnit(String lifetime_unit) {this.lifetime_unit = lifetime_unit;}
	
	public String getNotes() {return notes;}

	public void setNotes(String f) {notes = f;}
	
	public int compareTo (Object object)
	{
		return name.compareTo(object.toString());
	}
	
	public String toString ()
	{
		return name;
	}
}
