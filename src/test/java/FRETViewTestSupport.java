import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicFileChooserUI;
import javax.swing.text.JTextComponent;

import org.junit.After;

/**
 * Starts FRETView as the host does and drives it as its controls do. The tests run with a
 * user.home of their own, so no real fretview.ini or instruview.ini is read or written.
 */
public abstract class FRETViewTestSupport
{
	static final File HOME;

	static
	{
		try
		{
			HOME = Files.createTempDirectory("fretview-home").toFile();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		System.setProperty("user.home", HOME.getPath());
		Locale.setDefault(Locale.US);
	}

	@After
	public void disposeWindows() throws Exception
	{
		onEdt(() -> {
			for (Window window : Window.getWindows()) window.dispose();
			return null;
		});
	}

	/** The plug-in created through the factory that FRETViewPlugin registers, in a new host. */
	static FRETViewPlugin open() throws Exception
	{
		Class.forName("FRETViewPlugin");
		PluginFactory factory = (PluginFactory)InstruViewPluginLoader.pluginFactories.get("FRETView");
		return onEdt(() -> (FRETViewPlugin)factory.create(new InstruView()));
	}

	/** The plug-in, started with no remembered settings. */
	static FRETViewPlugin start() throws Exception
	{
		FRETViewPlugin.properties.clear();
		new File(FRETViewPlugin.propertiesFileName).delete();
		return open();
	}

	/** The plug-in with the dyes Acceptor (list index 0) and Donor (1), imported from Invitrogen files. */
	static FRETViewPlugin startWithDyes() throws Exception
	{
		FRETViewPlugin plugin = start();
		File donor = write("Donor.csv", invitrogen("Donor", 70000, 0.9f, 490, 520));
		File acceptor = write("Acceptor.csv", invitrogen("Acceptor", 90000, 0.6f, 550, 580));
		importFiles(plugin, donor, acceptor);
		return plugin;
	}

	/** Long-form Invitrogen text, 400 to 700 nm in 2 nm steps, both peaks at 100. */
	static String invitrogen(String name, int ec, float qy, int absPeak, int emsPeak)
	{
		StringBuilder text = new StringBuilder(name+"\nnotes of "+name+"\nEC="+ec+",QY="+qy+"\nwl,Abs,wl,Em\n");
		for (int x=400; x<=700; x+=2)
			text.append(x+","+peak(x, absPeak)+","+x+","+peak(x, emsPeak)+"\n");
		return text.toString();
	}

	static float peak(int x, int centre)
	{
		return Math.round(10000*Math.exp(-Math.pow((x-centre)/25.0, 2)))/100f;
	}

	static File write(String name, String text) throws IOException
	{
		File file = new File(HOME, name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	/** Import, with the chooser answered with the files, waiting for the reader to finish. */
	static void importFiles(FRETViewPlugin plugin, File... files) throws Exception
	{
		FutureTask<String> chooser = choose(plugin, files);
		act(plugin, "import");
		chooser.get(10, TimeUnit.SECONDS);
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().endsWith(" File Reader")) thread.join(10000);
		onEdt(() -> null);
	}

	static <T> T onEdt(Callable<T> call) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(call);
		if (SwingUtilities.isEventDispatchThread()) task.run();
		else SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** What the control with this action command does. */
	static void act(Object listener, String cmd) throws Exception
	{
		onEdt(() -> {
			((ActionListener)listener).actionPerformed(new ActionEvent(listener, ActionEvent.ACTION_PERFORMED, cmd));
			return null;
		});
	}

	static void click(Container container, String text) throws Exception
	{
		AbstractButton button = find(container, AbstractButton.class, text);
		onEdt(() -> {
			button.doClick();
			return null;
		});
	}

	static void select(FRETViewPlugin plugin, int... indices) throws Exception
	{
		JList list = (JList)get(plugin, "daList");
		onEdt(() -> {
			list.setSelectedIndices(indices);
			return null;
		});
	}

	static Object get(Object object, String name) throws Exception
	{
		for (Class type = object.getClass(); type != null; type = type.getSuperclass())
			try
			{
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			}
			catch (NoSuchFieldException e)
			{
			}
		throw new NoSuchFieldException(name);
	}

	static String text(Object object, String field) throws Exception
	{
		JTextComponent component = (JTextComponent)get(object, field);
		return onEdt(() -> component.getText());
	}

	static void setText(Object object, String field, String text) throws Exception
	{
		JTextComponent component = (JTextComponent)get(object, field);
		onEdt(() -> {
			component.setText(text);
			return null;
		});
	}

	/** The first component of the type under the container, with the text if one is given. */
	static <T> T find(Container container, Class<T> type, String text)
	{
		for (Component child : container.getComponents())
		{
			if (type.isInstance(child)
				&& (text == null || (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText()))))
				return type.cast(child);
			if (child instanceof Container)
			{
				T found = find((Container)child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static <T extends Window> T showing(Class<T> type)
	{
		for (Window window : Window.getWindows())
			if (type.isInstance(window) && window.isShowing()) return type.cast(window);
		return null;
	}

	/** Answers the next modal dialog holding a component of the type, on the event thread. */
	static FutureTask<String> whenModal(Class<?> content, Function<JDialog, String> answer)
	{
		String none = new String("none");
		FutureTask<String> task = new FutureTask<String>(() -> {
			for (int i=0; i<400; i++)
			{
				String result = onEdt(() -> {
					for (Window window : Window.getWindows())
						if (window instanceof JDialog && ((JDialog)window).isModal() && window.isShowing()
							&& find(((JDialog)window).getContentPane(), content, null) != null)
							return answer.apply((JDialog)window);
					return none;
				});
				if (result != none) return result;
				Thread.sleep(50);
			}
			throw new AssertionError("No modal dialog opened");
		});
		new Thread(task).start();
		return task;
	}

	/** Approves the plug-in's file chooser with the files. */
	static FutureTask<String> choose(FRETViewPlugin plugin, File... files) throws Exception
	{
		JFileChooser fc = (JFileChooser)get(plugin, "fc");
		return whenModal(JFileChooser.class, dialog -> {
			String names = files[0].getName();
			if (files.length > 1)
			{
				StringBuilder quoted = new StringBuilder();
				for (File file : files) quoted.append(" \"").append(file.getName()).append("\"");
				names = quoted.toString().trim();
			}
			fc.setCurrentDirectory(files[0].getParentFile());
			find(fc, JTextField.class, null).setText(names);
			((BasicFileChooserUI)fc.getUI()).getApproveSelectionAction().actionPerformed(null);
			return null;
		});
	}

	/** Closes the next message dialog and gives its message. */
	static FutureTask<String> message()
	{
		return whenModal(JOptionPane.class, dialog -> {
			JOptionPane pane = find(dialog.getContentPane(), JOptionPane.class, null);
			String text = String.valueOf(pane.getMessage());
			pane.setValue(JOptionPane.OK_OPTION);
			return text;
		});
	}

	static String clipboard() throws Exception
	{
		return (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}
}
