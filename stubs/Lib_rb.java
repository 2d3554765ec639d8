// Stand-in for Lib_rb, a MIDletPascal library: count bytes of a phone file from offset, as hex text, two digits a byte.
import java.io.RandomAccessFile;

public class Lib_rb {

	public static String read_byte(String file, int offset, int count) {
		try {
			RandomAccessFile f = new RandomAccessFile(Lib_fsa.file(file), "r");
			byte[] b = new byte[count];
			f.seek(offset);
			f.readFully(b);
			f.close();
			String hex = "";
			for (int i = 0; i < count; i++) hex += Integer.toHexString(256 + (b[i] & 255)).substring(1);
			return hex;
		} catch (Exception e) {
			return "";
		}
	}
}
