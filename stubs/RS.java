// Stand-in for RS, the record store helper of MIDletPascal's runtime, over javax.microedition.rms.RecordStore.
import javax.microedition.rms.RecordStore;

public class RS {

	public static RecordStore j(String name) {
		try {
			return RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
			return null;
		}
	}

	public static String j(RecordStore rs, int id) {
		try {
			return new String(rs.getRecord(id));
		} catch (Exception e) {
			return "";
		}
	}

	public static int L(RecordStore rs, String s) {
		try {
			byte[] b = s.getBytes();
			return rs.addRecord(b, 0, b.length);
		} catch (Exception e) {
			return 0;
		}
	}

	public static void L(RecordStore rs) {
		try {
			rs.closeRecordStore();
		} catch (Exception e) {}
	}

	public static void L(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {}
	}
}
