import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 *  Reads and writes a database to a binary file.
 */
public class BinaryFileManager2 {

	public DonorAcceptorData getDonorAcceptorData(File file) {
		return (DonorAcceptorData) getObjectFromFile(file);
	}

	/**
	 * Reads a serialized object from a file, returns null if it could not be read.
	 */
	public Object getObjectFromFile(File file) {
		try (FileInputStream fin = new FileInputStream(file);
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(fin))) {

			return in.readObject();

		} catch (IOException e) {
			System.err.println("The following error ocurred in the BinaryFileManager2" + "\n" + e);

		} catch (ClassNotFoundException e) {
			System.err.println(
				"The following error occured in the BinaryFileManager2" + "\n" + e);
		}
		return null;
	}

	/**
	 * Saves an object to a file, returns false if it could not be saved.
	 */
	public boolean saveObjectToFile(Object object, File file) {
		try (FileOutputStream fout = new FileOutputStream(file);
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(fout))) {

			out.writeObject(object);

		} catch (IOException e) {
			System.err.println("IO exception in the BinaryFileManager2" + "\n" + e);
			return false;
		}
		return true;
	}

}
