import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Stand-in for the InstruView host's data view: a window showing a spectrum's x/y rows in a plain
 * table.
 */
public class DataViewDialog extends JDialog
{
	public DataViewDialog(String title, SpectraData sd)
	{
		super((Frame)null, title+" - "+sd.getName(), false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		float[][] data = sd.getData();
		String[][] rows = new String[data.length][2];
		for (int i=0; i<data.length; i++)
		{
			rows[i][0] = ""+data[i][0];
			rows[i][1] = ""+data[i][1];
		}
		JTable table = new JTable(rows, new String[] {"x", "y"});
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
	}
}
