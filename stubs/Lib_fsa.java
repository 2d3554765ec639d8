// Stand-in for Lib_fsa, the MIDletPascal library for a Motorola phone's file system. A path's first segment is a disk:
// the disks are the subfolders of the folder named by the system property skinstools.disks, so /a/mobile/ is <folder>/a/mobile/.
// Lists hold each entry followed by '|', a folder's name ending in '/'; a call that fails gives "" or 0.
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class Lib_fsa {

	static File file(String path) {
		return new File(System.getProperty("skinstools.disks"), path);
	}

	static String list(String path, boolean files) {
		File dir = file(path);
		String[] names = dir.list();
		String s = "";
		if (names == null) return s;
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			if (new File(dir, names[i]).isDirectory()) s += names[i] + "/|";
			else if (files) s += names[i] + "|";
		}
		return s;
	}

	static int count(String list) {
		return list.length() - list.replace("|", "").length();
	}

	public static String list_disk(String s) {
		return list("", false).replaceAll("([^|]+)", "/$1");
	}

	public static int num_disk(String s) {
		return count(list_disk(s));
	}

	public static String list_dir(String path) {
		return list(path, true);
	}

	public static int num_dir(String path) {
		return count(list_dir(path));
	}

	// the file browser's list: M itself shows only the folders and .gif files in it
	public static String list_dirfb(String path) {
		return list_dir(path);
	}

	public static int num_dirfb(String path) {
		return count(list_dirfb(path));
	}

	public static int size_disk(String disk) {
		return (int) Math.min(file(disk).getUsableSpace(), Integer.MAX_VALUE);
	}

	public static int size_dir(String path) {
		File[] files = file(path).listFiles();
		long size = 0;
		for (int i = 0; files != null && i < files.length; i++) if (files[i].isFile()) size += files[i].length();
		return (int) size;
	}

	public static int size_file(String path) {
		return (int) file(path).length();
	}

	public static int exists_file(String path) {
		return file(path).isFile() ? 1 : 0;
	}

	public static String read_file(String path) {
		try {
			return new String(Files.readAllBytes(file(path).toPath()), "ISO-8859-1");
		} catch (Exception e) {
			return "";
		}
	}

	public static void write_file(String path, String s) {
		try {
			Files.write(file(path).toPath(), s.getBytes("ISO-8859-1"));
		} catch (Exception e) {}
	}

	public static void delete_file(String path) {
		file(path).delete();
	}

	public static void make_dir(String path) {
		file(path).mkdirs();
	}

	public static void copy_file(String from, String to) {
		Lib_copyfile.copyfile(from, to, 4096);
	}
}
