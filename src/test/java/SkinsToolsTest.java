/*
 * Every test drives one shared running MIDlet from the test thread. pick waits until a fresh List
 * with the wanted title and row is on screen, selects the row and hands a command to
 * FW.commandAction. shows waits for text M has drawn and answers it with "ок". The MIDlet, its
 * chosen disk and the folder tree persist between tests, whose order JUnit does not fix. So each
 * test uses its own skin names, waits for the main menu at its end and puts back any disk choice
 * or folder it changed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

// Runs the MIDlet FW in MicroEmulator's Headless launcher on a disk folder of its own and does each job as the user does.
public class SkinsToolsTest {

	/**
	 * Title of the main menu list; pick and menuAgain match it exactly.
	 */
	static final String MENU = "SkinsTools v2.2.2";
	/**
	 * Base text of every test skin's .ski file; expected contents are this text unchanged or with
	 * lines added in front.
	 */
	static final String SKI = "3 600 1\n1 574 0 0 176 220\n1 575 0 0 176 220\n";
	/**
	 * Sixteen bytes starting with a GIF header; after "GIF89a" the GIF format puts the width 100
	 * and the height 80 as little-endian pairs, the two values the frame test waits for after key
	 * 53.
	 */
	static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 100, 0, 80, 0, 0, 0, 0, 0, 0, 0};
	static File disks;
	/**
	 * The List last acted on; pick and menuAgain wait for a different List object, so no screen is
	 * acted on twice.
	 */
	static List last;
	/**
	 * Filled by the MIDlet's drawing thread and read by the test thread; StringBuffer's methods
	 * are synchronized.
	 */
	static StringBuffer shown = new StringBuffer();

	@BeforeClass
	public static void start() throws Exception {
		disks = Files.createTempDirectory("disks").toFile();
		// Set before launching, because the file stubs resolve every path under this folder.
		System.setProperty("skinstools.disks", disks.getPath());
		// Disk a starts with an empty system folder for the menu files, and disk b with an empty
		// skins folder for installs and backups.
		new File(disks, "a/mobile/system").mkdirs();
		new File(disks, "b/mobile/skins").mkdirs();
		write("a/pics/anim.GIF", GIF);
		write("a/pics/ab", GIF);
		// The system class loader lets the test read and set the same FW and M statics that the
		// running MIDlet uses.
		Headless.main(new String[] {"--usesystemclassloader", "FW"});
		recordShown();
		// last is still null here, so the first main menu shown ends the wait.
		menuAgain();
	}

	// M draws on M.G; what it draws as text is kept in shown
	static void recordShown() {
		// Keeps the current Graphics as g; the overrides record text or pass calls on to g so the
		// screen is still drawn, but only these five calls reach g.
		Graphics g = M.G;
		M.G = new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				shown.append(s).append('\n');
				g.drawString(s, x, y, anchor);
			}
			public void setColor(int r, int gr, int b) {
				g.setColor(r, gr, b);
			}
			public void fillRect(int x, int y, int w, int h) {
				g.fillRect(x, y, w, h);
			}
			public void drawRect(int x, int y, int w, int h) {
				g.drawRect(x, y, w, h);
			}
			public void drawImage(Image i, int x, int y, int anchor) {
				g.drawImage(i, x, y, anchor);
			}
		};
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// The condition is checked before any sleep, so one that is already true returns at once;
		// with 10 ms per try the test fails after 1000 tries, about ten seconds.
		for (int t = 0; !done.call(); t++) {
			assertTrue("timed out", t < 1000);
			Thread.sleep(10);
		}
	}

	static int row(List l, String item) {
		// Prefix match, so " inst/" also finds a longer row that begins that way; -1 keeps pick's
		// wait going.
		for (int i = 0; i < l.size(); i++) if (l.getString(i).startsWith(item)) return i;
		return -1;
	}

	// waits for the next list titled title, picks item in it and gives the command
	static void pick(String title, String item, Command c) throws Exception {
		// Needs a List other than last that is the current screen, has the exact title and holds
		// the wanted row, so an old or half-built list is skipped.
		waitFor(() -> FW.L != last && FW.CD == FW.L && FW.L.getTitle().equals(title) && row(FW.L, item) >= 0);
		last = FW.L;
		last.setSelectedIndex(row(last, item), true);
		FW.fw.commandAction(c, last);
	}

	static void job(String item, String skin) throws Exception {
		pick(MENU, " " + item, M.cmdnext);
		// The skin list is looked for under disk a, so job works only while a is the chosen disk.
		pick("/a/mobile/skins/", " " + skin + "/", M.cmdnext);
	}

	static void menuAgain() throws Exception {
		// Nine rows is the full menu, as startShowsMenu checks.
		waitFor(() -> FW.L != null && FW.L != last && FW.L.getTitle().equals(MENU) && FW.L.size() == 9);
	}

	// waits until M shows text, then "ок"
	static void shows(String text) throws Exception {
		waitFor(() -> shown.indexOf(text) >= 0);
		// Cleared so that a later shows cannot match text drawn before.
		shown.setLength(0);
		FW.fw.commandAction(M.cmdnext, M.T);
	}

	// holds a key on the canvas until M has acted on it
	static void press(int key, Callable<Boolean> done) throws Exception {
		M.T.keyPressed(key);
		waitFor(done);
		M.T.keyReleased(key);
	}

	static void write(String name, byte[] data) throws Exception {
		File f = new File(disks, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	static void skin(String disk, String name, String ski) throws Exception {
		// Folder and file share the name; for example, skin("a", "anim", SKI) writes
		// a/mobile/skins/anim/anim.ski.
		write(disk + "/mobile/skins/" + name + "/" + name + ".ski", ski.getBytes());
	}

	static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(disks, name).toPath()));
	}

	static boolean exists(String name) {
		return new File(disks, name).exists();
	}

	static void chooseDisk(String disk, Command c) throws Exception {
		pick(MENU, " Настройки", M.cmdnext);
		// SELECT_COMMAND picks the disk. The disk list must then be shown afresh, because the next
		// pick needs a List other than last, and that pick gives c.
		pick("диски", " " + disk, List.SELECT_COMMAND);
		pick("диски", " " + disk, c);
	}

	// "выход": fails unless the host ends the MIDlet
	static void quit() throws Exception {
		// Kept before startAgain clears FW.fw; the wait ends when MicroEmulator no longer has a
		// context for this instance.
		FW fw = FW.fw;
		pick(MENU, " Перезагрузка", M.cmdquit);
		waitFor(() -> MIDletBridge.getMIDletContext(fw) == null);
	}

	// starts the MIDlet again, as the host does
	static void startAgain() throws Exception {
		// startApp returns at once while FW.fw is set, so it is cleared first; startApp makes a
		// new M.G, which is wrapped again.
		FW.fw = null;
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		MIDletBridge.getMIDletAccess(new FW()).startApp();
		recordShown();
		menuAgain();
	}

	@Test
	public void startShowsMenu() throws Exception {
		waitFor(() -> FW.L.getTitle().equals(MENU) && FW.L.size() == 9);
		assertEquals(" Перезагрузка", FW.L.getString(0));
		assertEquals(" Настройки", FW.L.getString(8));
		assertEquals("ок", M.cmdnext.getLabel());
		assertEquals("выход", M.cmdquit.getLabel());
	}

	@Test
	public void rebootAsksTheOs() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// Lib_synerj prints its event, so standard output is captured here and restored in
			// finally, even when the wait fails.
			pick(MENU, " Перезагрузка", List.SELECT_COMMAND);
			menuAgain();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("sendtoos 1555 0 0"));
	}

	@Test
	public void animationSwitchesOnOffOn() throws Exception {
		skin("a", "anim", SKI);
		job("Вкл/Выкл Анимации", "anim");
		// Three toggles check that the first line is replaced on each run, not added again.
		shows("Анимациия включена");
		assertEquals("3 599 true\n" + SKI, read("a/mobile/skins/anim/anim.ski"));
		job("Вкл/Выкл Анимации", "anim");
		shows("Анимациия вылючена");
		assertEquals("3 599 false\n" + SKI, read("a/mobile/skins/anim/anim.ski"));
		job("Вкл/Выкл Анимации", "anim");
		shows("Анимациия включена");
		assertEquals("3 599 true\n" + SKI, read("a/mobile/skins/anim/anim.ski"));
	}

	@Test
	public void pictureReplacesAnimationAndBackChangesNothing() throws Exception {
		skin("a", "pic", SKI);
		skin("a", "picback", SKI);
		job("Замена анимации", "pic");
		// The steps to .. and SELECT_COMMAND check that going up and the select command both
		// navigate. The chosen GIF becomes pic999.dat, and the .ski gains two lines in front.
		pick("", "/a/", M.cmdnext);
		pick("/a/", "pics/", M.cmdnext);
		pick("/a/pics/", "..", M.cmdnext);
		pick("/a/", "pics/", List.SELECT_COMMAND);
		pick("/a/pics/", "anim.GIF", M.cmdnext);
		menuAgain();
		assertArrayEquals(GIF, Files.readAllBytes(new File(disks, "a/mobile/skins/pic/pic999.dat").toPath()));
		assertEquals("3 600 1\n1 572 35 53 134 152\n5 573 0 16 999\n1 574 0 0 176 220\n1 575 0 0 176 220\n", read("a/mobile/skins/pic/pic.ski"));
		job("Замена анимации", "picback");
		// Backing out of the disk list writes no .dat and leaves the .ski unchanged.
		pick("", "/a/", M.cmdback);
		menuAgain();
		assertFalse(exists("a/mobile/skins/picback/picback999.dat"));
		assertEquals(SKI, read("a/mobile/skins/picback/picback.ski"));
	}

	@Test
	public void frameMovedResizedAndWritten() throws Exception {
		skin("a", "frame", "1 572 35 53 134 152\n" + SKI);
		write("a/mobile/skins/frame/frame999.dat", GIF);
		job("Размеры анимации", "frame");
		// Moving the frame and then leaving with back must leave the .ski as it was.
		press(-2, () -> M.ix == 34);
		FW.fw.commandAction(M.cmdback, M.T);
		menuAgain();
		assertEquals("1 572 35 53 134 152\n" + SKI, read("a/mobile/skins/frame/frame.ski"));
		job("Размеры анимации", "frame");
		// The second run starts from the file's values, not from those moved before.
		waitFor(() -> M.ix == 35);
		press(-2, () -> M.ix == 34);
		press(-6, () -> M.iy == 38);
		press(53, () -> M.iw == 100 && M.ih == 80);
		press(54, () -> M.iw == 101);
		press(50, () -> M.ih == 79);
		FW.fw.commandAction(M.cmdnext, M.T);
		menuAgain();
		assertEquals("1 572 34 54 135 133\n" + SKI, read("a/mobile/skins/frame/frame.ski"));
	}

	@Test
	public void frameNeedsLine572() throws Exception {
		skin("a", "noframe", SKI);
		job("Размеры анимации", "noframe");
		shows("В скине нет строки 572");
		assertEquals(SKI, read("a/mobile/skins/noframe/noframe.ski"));
	}

	@Test
	public void skinDeleted() throws Exception {
		skin("a", "del", SKI);
		write("a/mobile/skins/del/del1.dat", GIF);
		job("Удаление скинов", "del");
		menuAgain();
		// The folder goes with its files, and an empty skin folder is removed too.
		assertFalse(exists("a/mobile/skins/del"));
		new File(disks, "a/mobile/skins/empty").mkdirs();
		job("Удаление скинов", "empty");
		menuAgain();
		assertFalse(exists("a/mobile/skins/empty"));
	}

	@Test
	public void skinInstalledFromB() throws Exception {
		skin("b", "inst", SKI);
		write("b/mobile/skins/inst/inst1.dat", GIF);
		pick(MENU, " Установка скинов", M.cmdnext);
		// The list shows disk b's skins while a is chosen, and every file of the skin is copied
		// into disk a.
		pick("/b/mobile/skins/", " inst/", M.cmdnext);
		menuAgain();
		assertEquals(SKI, read("a/mobile/skins/inst/inst.ski"));
		assertArrayEquals(GIF, Files.readAllBytes(new File(disks, "a/mobile/skins/inst/inst1.dat").toPath()));
	}

	@Test
	public void installOntoBRefused() throws Exception {
		skin("b", "onb", SKI);
		// Disk b is chosen for this run only, without saving.
		chooseDisk("b", M.cmdback);
		pick(MENU, " Установка скинов", M.cmdnext);
		pick("/b/mobile/skins/", " onb/", M.cmdnext);
		shows("Нельзя устанавливать");
		// Disk a is chosen again so that later tests run on a.
		chooseDisk("a", M.cmdback);
		menuAgain();
		assertFalse(exists("a/mobile/skins/onb"));
	}

	@Test
	public void skinBackedUpToB() throws Exception {
		skin("a", "bak", SKI);
		job("Бекап скинов", "bak");
		menuAgain();
		assertEquals(SKI, read("b/mobile/skins/bak/bak.ski"));
	}

	@Test
	public void menuFilesInstalled() throws Exception {
		skin("a", "menu", SKI);
		write("a/mobile/skins/menu/MMA_UCP", "ucp".getBytes());
		write("a/mobile/skins/menu/mma_dcp", "dcp".getBytes());
		job("Установка меню", "menu");
		shows("Меню установлено");
		assertEquals("ucp", read("a/mobile/system/mma_ucp"));
		assertEquals("dcp", read("a/mobile/system/mma_dcp"));
		skin("a", "nomenu", SKI);
		job("Установка меню", "nomenu");
		shows("Меню неустановлено");
	}

	@Test
	public void noSkins() throws Exception {
		File skins = new File(disks, "a/mobile/skins"), away = new File(disks, "a/away");
		// The skins folder is moved away and put back in finally, so the other tests still find it
		// if this one fails.
		assertTrue(skins.renameTo(away));
		try {
			pick(MENU, " Вкл/Выкл Анимации", M.cmdnext);
			shows("Нет скинов");
			menuAgain();
		} finally {
			away.renameTo(skins);
		}
	}

	@Test
	public void diskSavedForNextStart() throws Exception {
		chooseDisk("b", M.cmdsave);
		// Back switches to a for this run without saving, so after the restart only the saved b
		// should return.
		chooseDisk("a", M.cmdback);
		quit();
		startAgain();
		assertEquals("/b/mobile/skins/", M.dirskins);
		// Saves disk a again so later tests and restarts use it.
		chooseDisk("a", M.cmdsave);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		quit();
		startAgain();
	}
}
