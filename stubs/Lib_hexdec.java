// Stand-in for Lib_hexdec, a MIDletPascal library: the number that hex text stands for, 0 when it is none.
public class Lib_hexdec {

	public static int hex2dec(String hex) {
		try {
			return Integer.parseInt(hex, 16);
		} catch (Exception e) {
			return 0;
		}
	}
}
