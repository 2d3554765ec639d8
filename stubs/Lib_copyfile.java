// Stand-in for Lib_copyfile, a MIDletPascal library: copies a phone file through a buffer of the given size.
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Lib_copyfile {

	public static void copyfile(String from, String to, int buffer) {
		try {
			FileInputStream in = new FileInputStream(Lib_fsa.file(from));
			FileOutputStream out = new FileOutputStream(Lib_fsa.file(to));
			byte[] b = new byte[buffer];
			int n;
			while ((n = in.read(b)) > 0) out.write(b, 0, n);
			in.close();
			out.close();
		} catch (Exception e) {}
	}
}
