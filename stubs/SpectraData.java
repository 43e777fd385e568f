import java.io.Serializable;

/**
 * Stand-in for the InstruView host's spectrum: a name, a type, header and meta information, and
 * the x/y rows. It is saved inside .dal databases, so its fields hold only java.lang classes and
 * arrays.
 */
public class SpectraData implements Serializable
{
	private String name = null;
	private String type = null;			// "transmission" for absorption, "Em" for emission
	private String[] header = null;
	private String[] metaInfo = null;
	private float[][] data = null;		// rows of {x, y}

	/**
	 * The last argument is the host's own experiment link; FRETView always passes null and this
	 * stand-in does not keep it.
	 */
	public SpectraData(String name, String type, String[] header, String[] metaInfo,
						float[][] data, Object experiment)
	{
		this.name = name;
		this.type = type;
		this.header = header;
		this.metaInfo = metaInfo;
		this.data = data;
	}

	public String getName() {return name;}

	public void setName(String name) {this.name = name;}

	public String[] getHeader() {return header;}

	public String[] getMetaInfo() {return metaInfo;}

	public float[][] getData() {return data;}

	public String toString()
	{
		return name;
	}
}
