// Stand-in for RS, the record store helper of MIDletPascal's runtime, over javax.microedition.rms.RecordStore.
import javax.microedition.rms.RecordStore;

public class RS {

	public static RecordStore openRecordStore(String name) {
		try {
			return RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
			return null;
		}
	}

	public static String readRecordStoreEntry(RecordStore rs, int id) {
		try {
			return new String(rs.getRecord(id));
		} catch (Exception e) {
			return "";
		}
	}

	public static int addRecordStoreEntry(RecordStore rs, String s) {
		try {
			byte[] b = s.getBytes();
			return rs.addRecord(b, 0, b.length);
		} catch (Exception e) {
			return 0;
		}
	}

	public static void closeRecordStore(RecordStore rs) {
		try {
			rs.closeRecordStore();
		} catch (Exception e) {}
	}

	public static void deleteRecordStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {}
	}
}
