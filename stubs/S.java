// Stand-in for S, the string helper of MIDletPascal's runtime: the number in a string, 0 when there is none.
public class S {

	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
