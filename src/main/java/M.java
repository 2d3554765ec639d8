/*
 * Runs a skin utility as a MIDP canvas: run() calls R(), which sets up the shared static state,
 * restores the current disk from the record store "rms" and then loops over a nine-row main menu.
 * Each screen is built in FW.L or drawn on this canvas through G. Each wait polls FW.LC every 100
 * ms and clears it after reading, and the command it returns is matched by reference against the
 * cmd* fields. A skin is chosen by readskins, which fills skins from a '|'-separated listing, and
 * by menuskins, which shows that list; after that, iid, dirskins and skins together name the skin
 * folder and its .ski file. The chosen action then edits that .ski text, copies a picture into the
 * folder, or deletes, installs or backs up the folder's files through Lib_fsa and Lib_copyfile.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public class M extends Canvas implements Runnable {

	public static Random RNG;
	public static Image I;
	public static M T;

	public static Graphics G;

	/**
	 * IC[0] is the loop counter R uses to fill the arrays below.
	 */
	public static int[] IC;
	/**
	 * KC keeps the last key pressed, while KP holds a key only while it is down; aniresize reads
	 * KP on every 100 ms tick, so holding a key repeats its step.
	 */
	public static int KC;
	public static int KP;

	/**
	 * clicked holds the command taken from FW.LC by the latest wait loop; checks compare it by
	 * reference, so a match needs the very instance held in the cmd* field at that moment.
	 */
	public static Command clicked;
	public static Command cmdnext;
	public static Command cmdquit;
	public static Command cmdback;
	public static Command cmdsave;
	public static Command cmdyes;
	public static Command cmdno;

	/**
	 * bufer is scratch text for cutting one .ski entry; offset, sizef and datnum are the three
	 * values anipic writes after "5 573 ".
	 */
	public static String bufer;
	public static int offset;
	public static int sizef;
	public static int sep;
	public static String datnum;
	/**
	 * namepic is the full path of the .gif picked in fm(); fm() resets it to empty on entry.
	 */
	public static String namepic;
	public static int idpic;

	/**
	 * These counters are shared by every method, so a call that lists or loops overwrites the
	 * caller's num and i; iid is the 1-based skin number picked from the skin list.
	 */
	public static int num;
	public static int i;
	public static int j;
	public static int c;
	public static int iid;
	/**
	 * gid is the 1-based main menu row; id1 to id9 keep the indices that append returned.
	 */
	public static int gid;
	public static int id1;
	public static int id2;
	public static int id3;
	public static int id4;
	public static int id5;
	public static int id6;
	public static int id7;
	public static int id8;
	public static int id9;

	public static int iidfm;
	/**
	 * files holds the browser entries with ".." in slot 0, and filesid maps each slot to its row
	 * in FW.L, or to -1 for an entry that is not shown.
	 */
	public static String[] files;
	public static int[] filesid;

	/**
	 * dirfm is the folder shown by the browser; empty means the disk list.
	 */
	public static String dirfm;
	/**
	 * ix, iy, ix1 and iy1 are the corners of the "1 572" frame, and iw and ih are its width and
	 * height while aniresize edits it.
	 */
	public static int ix;
	public static int iy;
	public static int ix1;
	public static int iy1;
	public static int iw;
	public static int ih;

	/**
	 * curdisk names the disk holding the skins; it is kept in the record store between runs and
	 * builds dirskins.
	 */
	public static String curdisk;
	public static String str;
	public static RecordStore rs;
	public static int index;

	/**
	 * disks holds up to five disk names, and diskid holds their rows in the disk list.
	 */
	public static String[] disks;
	public static int[] diskid;

	/**
	 * skins holds up to 200 folder names; path code here drops the last character of a name to
	 * form the .ski file name, so each name is treated as ending with a separator. skinf is the
	 * file currently being copied or deleted.
	 */
	public static String skinf;
	public static String[] skins;
	public static int[] skinid;
	public static String dirskins;

	/**
	 * instr is the position of the .ski entry being edited, and lenstr is the distance from it to
	 * that entry's line break.
	 */
	public static int instr;
	public static int lenstr;
	public static String onoff;

	public void paint(Graphics g) {
		g.drawImage(I, 0, 0, 20);
	}

	public void run() {
		try {
			// R() runs the whole program on this thread, so when R returns or throws, the thread
			// ends.
			R();
		} catch (Exception ex) {};
	}

	public void keyPressed(int keyCode) {
		KP = keyCode;
		KC = keyCode;
	}

	public void keyReleased(int keyCode) {
		KP = 0;
	}

	/**
	 * Whites out a fixed 176 by 204 area and leaves black as the colour for the text drawn next.
	 */
	public static void clearcanvas() throws Exception {
		G.setColor(255, 255, 255);
		G.fillRect(0, 0, 176, 204);
		G.setColor(0, 0, 0);
	}

	/**
	 * Removes every command except cmdquit from the current displayable FW.CD, so the next screen
	 * shows only the commands it adds.
	 */
	public static void clearcommand() throws Exception {
		FW.CD.removeCommand(cmdnext);
		FW.CD.removeCommand(cmdsave);
		FW.CD.removeCommand(cmdback);
		FW.CD.removeCommand(cmdyes);
		FW.CD.removeCommand(cmdno);
	}

	/**
	 * Redraws the area from y 30 down; the green width is 166*done/amount and the label is
	 * 100*done/amount, both with integer division, so done 3 of amount 12 gives 41 pixels and "25
	 * %".
	 */
	public static void progressbar(int done, int amount) throws Exception {
		System.out.println("Call progressbar");
		// An empty listing passes amount 0; mapping it to 1 avoids a division by zero.
		if ((amount==0)) amount = 1;
		G.setColor(255, 255, 255);
		G.fillRect(0, 30, 176, 220);
		G.setColor(0, 0, 0);
		G.drawRect(3, 30, 167, 32);
		G.setColor(0, 255, 0);
		G.fillRect(4, 31, 166*done/amount, 30);
		G.setColor(0, 0, 0);
		G.drawString(String.valueOf(100*done/amount)+" %", 80, 40, 20);
		T.repaint();
		T.serviceRepaints();
	}

	/**
	 * Lets the user pick the skin disk: it reads the disk listing into disks, lists each disk with
	 * its size in KB and a yes or no icon for curdisk, and writes curdisk to the record store only
	 * when save is chosen.
	 */
	public static void setting() throws Exception {
		str = new String(Lib_fsa.list_disk(""));
		// With an empty listing, disks and num keep their earlier values.
		if ((str.compareTo("")!=0)) {
			i=1;
			while (i<=5){
				disks[i-1] = "";
				i++;
			}
			num = Lib_fsa.num_disk("");
			i=1;
			while (i<=num) {
				// Each entry loses its first character and the character just before '|'; for
				// "/a/|", substring(1, 2) gives "a".
				disks[i-1] =new String(str.substring(1, str.indexOf('|')-1));
				str = new String(str.substring(str.indexOf('|')+1, str.length()));
				// When no '|' is left, str becomes "." so it is not empty after the loop; the same
				// step appears in readskins and fm.
				if (str.indexOf('|')==-1) {str = new String("."); break; }
				i++;
			}
		}
		// selecting a disk makes it current, "save" stores it, "back" leaves without storing
		for (;;){
			// The list is rebuilt on every pass so that the icons follow the disk chosen in the
			// previous pass.
			FW.L = new List("диски", List.IMPLICIT);
			Display.getDisplay(FW.fw).setCurrent(FW.L);
			FW.CD = FW.L;
			FW.CD.setCommandListener(FW.fw);
			i=1;
			while (i<=num) {
				if ((disks[i-1].compareTo("")!=0)) {
					if ((disks[i-1].compareTo(curdisk)==0)) {
						// The size is size_disk divided by 1024 with integer division; only the
						// entry equal to curdisk gets the yes icon.
						diskid[i-1] = FW.L.append(" "+disks[i-1]+" ("+Lib_fsa.size_disk("/"+disks[i-1]+'/')/1024+" Кб)", Image.createImage("/icons/yes.png"));
					} else {
						diskid[i-1] = FW.L.append(" "+disks[i-1]+" ("+Lib_fsa.size_disk("/"+disks[i-1]+'/')/1024+" Кб)", Image.createImage("/icons/no.png"));
					}
				}
				i++;
			}
			FW.CD.addCommand(cmdsave);
			FW.CD.addCommand(cmdback);
			T.repaint();
			T.serviceRepaints();
			// Polls FW.LC every 100 ms; clearing it right after the read stops one press from
			// being seen by a later wait.
			for (;;){
				Thread.sleep(100);
				clicked = FW.LC;
				FW.LC = null;
				if (clicked != null) break;
			}
			// iid is read before the command is tested so that a plain selection can use it below.
			iid = FW.L.getSelectedIndex()+1;
			if (clicked == cmdback) return;
			if (clicked==cmdback) continue;
			if (clicked==cmdsave) break;
			// Any other command makes the selected disk current at once; curdisk and dirskins stay
			// changed for this run even if save is never chosen.
			dirskins = new String("/"+disks[iid-1]+"/mobile/skins/");
			curdisk = disks[iid-1];
		}
		// The store is deleted and reopened so that it holds only the new disk name, which R reads
		// back as record 1 on the next start.
		RS.deleteRecordStore("rms");
		rs = RS.openRecordStore("rms");
		index = RS.addRecordStoreEntry(rs, curdisk);
		RS.closeRecordStore(rs);
	}

	/**
	 * Fills skins from the '|'-separated listing of dir and leaves str non-empty after a non-empty
	 * listing; R then tests str to choose between the skin list and the no-skins screen.
	 */
	public static void readskins(String dir) throws Exception {
		System.out.println("Call readSkins");
		str = new String(Lib_fsa.list_dir(dir));
		if ((str.compareTo("")!=0)) {
			num = Lib_fsa.num_dir(dir);
			System.out.println("num = "+num);
			i=1;
			while (i<=num) {
				skins[i-1] = "";
				i++;
			}
			i=1;
			System.out.println("Names Skins");
			while (i<=num) {
				// Names are kept whole up to the '|': for "Blue/|Red/|" the loop takes "Blue/",
				// then "Red/", then finds no '|' in the remaining "" and stops with str set to
				// ".".
				skins[i-1] = new String(str.substring(0, str.indexOf('|')));
				System.out.println(skins[i-1]);
				str = new String(str.substring(str.indexOf('|')+1, str.length()));
				if (str.indexOf('|')==-1) {str = new String("."); break;}
				i++;
			}
		}
	}

	/**
	 * Shows the entries of skins as an IMPLICIT list titled with dir, each with its folder size in
	 * KB, and adds ok and back; the caller then waits for the command.
	 */
	public static void menuskins(String dir) throws Exception {
		FW.L = new List(dir, List.IMPLICIT);
		Display.getDisplay(FW.fw).setCurrent(FW.L);
		FW.CD = FW.L;
		FW.CD.setCommandListener(FW.fw);
		// num is read again from num_dir, so it has to match the count readskins used for the same
		// dir; empty slots are not appended.
		num = Lib_fsa.num_dir(dir);
		i=1;
		while (i<=num) {
			if ((skins[i-1].compareTo("")!=0)) {
				skinid[i-1] = FW.L.append(" "+skins[i-1]+" ("+Lib_fsa.size_dir(dir+skins[i-1])/1024+" Кб)", null);
			}
			i++;
		}
		FW.CD.addCommand(cmdnext);
		FW.CD.addCommand(cmdback);
		T.repaint();
		T.serviceRepaints();
	}

	/**
	 * Builds the main menu; R sets gid to the selected row plus one, so the order of these appends
	 * decides which action each row runs.
	 */
	public static void menu() throws Exception {
		FW.L = new List("SkinsTools v2.2.2", List.IMPLICIT);
		Display.getDisplay(FW.fw).setCurrent(FW.L);
		FW.CD = FW.L;
		FW.CD.setCommandListener(FW.fw);
		id1 = FW.L.append(" Перезагрузка", null);
		id2 = FW.L.append(" Вкл/Выкл Анимации", null);
		id3 = FW.L.append(" Замена анимации", null);
		id4 = FW.L.append(" Размеры анимации", null);
		id5 = FW.L.append(" Удаление скинов", null);
		id6 = FW.L.append(" Установка скинов", null);
		id7 = FW.L.append(" Бекап скинов", null);
		id8 = FW.L.append(" Установка меню", null);
		id9 = FW.L.append(" Настройки", null);
		FW.CD.addCommand(cmdnext);
		FW.CD.addCommand(cmdquit);
		T.repaint();
		T.serviceRepaints();
	}

	/**
	 * File browser for picking a .gif. Each pass lists dirfm (the disk list when it is empty),
	 * waits for a command, and then enters a folder, goes up, or stops with namepic set. Back, or
	 * ".." at the disk list, ends it with namepic still empty.
	 */
	public static void fm() throws Exception {
		System.out.println("Call FM");
		dirfm = new String("");
		namepic = new String("");
		clearcommand();
		// On entry, clicked still holds the caller's non-back command, so the first pass always
		// runs.
		while ((clicked!=cmdback)) {
			System.out.println("nameT =  "+dirfm);
			FW.CD.removeCommand(cmdnext);
			FW.CD.removeCommand(cmdback);
			T.repaint();
			T.serviceRepaints();
			if ((dirfm.compareTo("")!=0)) {
				str = new String(Lib_fsa.list_dirfb(dirfm));
				num = Lib_fsa.num_dirfb(dirfm);
			} else {
				str = new String(Lib_fsa.list_disk(""));
				num = Lib_fsa.num_disk(dirfm);
			}
			// Slot 0 is always ".", ".", and the listing fills slots 1 to num.
			files[1-1] = "..";
			if ((str.compareTo("")!=0)) {
				i=2;
				while (i<=num+1) {
					// Slots in the range used are reset to empty with filesid -1, so names from
					// the previous folder do not stay.
					files[i-1] = "";
					filesid[i-1] = -1;
					i++;
				}
				i=2;
				while (i<=num+1) {
					files[i-1] = new String(str.substring(0, str.indexOf('|')));
					str = new String(str.substring(str.indexOf('|')+1, str.length()));
					if (str.indexOf('|')==-1) {str=new String("."); break;}
					i++;
				}
			}
			FW.L = new List(dirfm, List.IMPLICIT);
			Display.getDisplay(FW.fw).setCurrent(FW.L);
			FW.CD = FW.L;
			FW.CD.setCommandListener(FW.fw);
			filesid[1-1] = FW.L.append(files[1-1], null);
			i=2;
			while (i<=num+1) {
				// The icon depends on the entry: every entry in the disk list gets the disk icon,
				// names ending in '/' get the folder icon, and names ending in .gif in any letter
				// case get the picture icon; other files are skipped and keep filesid -1.
				if ((files[i-1].compareTo("")!=0)) {
					if ((dirfm.compareTo("")==0)) {
						filesid[i-1] = FW.L.append(files[i-1], Image.createImage("icons/disk.png"));
					} else if (files[i-1].substring(files[i-1].length()-1, files[i-1].length()).compareTo("/")==0) {
						filesid[i-1] = FW.L.append(files[i-1], Image.createImage("icons/folder.png"));
					} else if ((files[i-1].length()>=4) && (new String(files[i-1].substring(files[i-1].length()-4, files[i-1].length())).toLowerCase().compareTo(".gif")==0)) {
						filesid[i-1] = FW.L.append(files[i-1], Image.createImage("icons/picture.png"));
					}
				}
				i++;
			}
			FW.CD.addCommand(cmdnext);
			FW.CD.addCommand(cmdback);
			T.repaint();
			T.serviceRepaints();
			for (;;){
				Thread.sleep(100);
				clicked = FW.LC;
				FW.LC = null;
				if (clicked != null) break;
			}
			// Back jumps to the loop test, which then ends the browser.
			if (clicked==cmdback) continue;
			iidfm = 1;
			while (filesid[iidfm-1]!=FW.L.getSelectedIndex()) iidfm++;
			if (iidfm==1) {
				// ".." goes one level up; at the disk list it leaves the browser
				if ((dirfm.length()>3)) {
					i=2;
					while (dirfm.length()>=i) {
						if ((dirfm.substring(dirfm.length()-i, dirfm.length()-i+1).compareTo("/")==0)) {
							dirfm = new String(dirfm.substring(0, dirfm.length()-i+1));
							break;
						}
						i++;
					}
				} else if ((dirfm.compareTo("")!=0)) {
					dirfm = new String("");
				} else {
					break;
				}
			} else {
				System.out.println(files[iidfm-1]);
				// A name ending in '/' is appended to dirfm, so entries need their trailing
				// separator for the paths to join.
				if (files[iidfm-1].substring(files[iidfm-1].length()-1, files[iidfm-1].length()).compareTo("/")==0) {
					dirfm = new String(dirfm+files[iidfm-1]);
				}
				if ((files[iidfm-1].length()>=4)) {
					if ((files[iidfm-1].substring(files[iidfm-1].length()-4, files[iidfm-1].length()).toLowerCase().compareTo(".gif")==0)) {
						// The picture path is dirfm plus the name, and the break skips the loop's
						// back test.
						namepic = new String(dirfm+files[iidfm-1]);
						System.out.println(namepic);
						break;
					}
				}
			}
		}
		System.out.println("13");
	}

	/**
	 * Toggles the "3 599" entry in the chosen skin's .ski file, whose name is the folder name
	 * without its last character (skin "Blue/" gives dirskins+"Blue/Blue.ski"), then shows the new
	 * state and waits for any command.
	 */
	public static void aniyn() throws Exception {
		str = new String(Lib_fsa.read_file(dirskins+skins[iid-1]+skins[iid-1].substring(0, skins[iid-1].length()-1)+".ski"));
		onoff = new String("...");
		// line "3 599" switches the animation; it is added before "3 600" when missing
		if ((str.indexOf("3 599 ")==-1)) {
			// The new entry goes right before the first "3 600", so that text has to be present.
			instr = str.indexOf("3 600");
			str = str.substring(0, instr)+"3 599 true\n"+str.substring(instr, str.length());
			onoff = new String("включена");
		} else {
			instr = str.indexOf("3 599 true");
			if ((instr!=-1)) {
				// "3 599 true" is 10 characters long, so the kept text resumes right after the old
				// value.
				str = new String(str.substring(0, instr)+"3 599 false"+str.substring(instr+10, str.length()));
				onoff = new String("вылючена");
			} else {
				instr = str.indexOf("3 599 false");
				// "3 599 false" is 11 characters long, hence instr+11.
				str = new String(str.substring(0, instr)+"3 599 true"+str.substring(instr+11, str.length()));
				onoff = new String("включена");
			}
		}
		Lib_fsa.write_file(dirskins+skins[iid-1]+skins[iid-1].substring(0, skins[iid-1].length()-1)+".ski", str);
		System.out.println("Анимациия "+onoff);
		Display.getDisplay(FW.fw).setCurrent(T);
		FW.CD = T;
		clearcanvas();
		G.drawString("Анимациия "+onoff, 3, 3, 20);
		FW.CD.addCommand(cmdnext);
		T.repaint();
		T.serviceRepaints();
		for (;;){
			Thread.sleep(100);
			Command command = FW.LC;
			FW.LC = null;
			if (command != null) break;
		}
	}

	/**
	 * Lets the user pick a .gif with fm(), then points the chosen skin's "5 573" entry at a copy
	 * named with datnum, such as dirskins+"Blue/Blue999.dat".
	 */
	public static void anipic() throws Exception {
		fm();
		System.out.println("namepic = "+namepic);
		// Only a file that exists is processed; otherwise nothing is copied or written.
		if ((Lib_fsa.exists_file(namepic)==1)) {
			clearcanvas();
			Display.getDisplay(FW.fw).setCurrent(T);
			FW.CD = T;
			G.drawString("Подождите...", 3, 13, 20);
			T.repaint();
			T.serviceRepaints();
			sizef = Lib_fsa.size_file(namepic);
			offset = 0;
			datnum = new String("999");
			str = new String(Lib_fsa.read_file(dirskins+skins[iid-1]+skins[iid-1].substring(0, skins[iid-1].length()-1)+".ski"));
			// line "5 573" points the animation to the .dat file; without it, lines 572 and 573 are added before "1 574"
			if ((str.indexOf("5 573")==-1)) {
				instr = str.indexOf("1 574");
				// The new text puts a "1 572" frame entry and the new "5 573" entry before the
				// first "1 574", each ending in a newline.
				str = str.substring(0, instr)+"1 572 35 53 134 152\n5 573 "+offset+' '+sizef+' '+datnum+'\n'+str.substring(instr, str.length());
			} else {
				instr = str.indexOf("5 573");
				// The 31-character window has to contain the entry's newline and lie within str;
				// lenstr is the offset of that newline, and the tail is kept from the newline on,
				// so only this entry is replaced.
				bufer = new String(str.substring(instr, instr+31));
				lenstr = bufer.indexOf('\n');
				str = str.substring(0, instr)+"5 573 "+offset+' '+sizef+' '+datnum+str.substring(instr+lenstr, str.length());
			}
			// The picture is copied into the skin folder before the edited .ski text is saved.
			Lib_copyfile.copyfile(namepic, dirskins+skins[iid-1]+skins[iid-1].substring(0, skins[iid-1].length()-1)+datnum+".dat", 30000);
			Lib_fsa.write_file(dirskins+skins[iid-1]+skins[iid-1].substring(0, skins[iid-1].length()-1)+".ski", str);
		}
	}

	/**
	 * Reads the "1 572" frame from the chosen skin's .ski, lets the user move and resize it on the
	 * canvas, and writes it back unless back is chosen; without that entry it shows a message and
	 * waits.
	 */
	public static void aniresize() throws Exception {
		str = new String(Lib_fsa.read_file(dirskins+skins[iid-1]+skins[iid-1].substring(0, skins[iid-1].length()-1)+".ski"));
		if ((str.indexOf("1 572")!=-1)) {
			instr = str.indexOf("1 572");
			bufer = new String(str.substring(instr, instr+31));
			lenstr = bufer.indexOf('\n');
			// The 16 characters after "1 572 " are split on spaces into x, y, x1 and a last value
			// read up to the newline; "1 572 35 53 134 152" gives 35, 53, 134 and 152, so iw and
			// ih are both 99.
			bufer = new String(str.substring(instr+6, instr+22));
			sep = bufer.indexOf(' ');
			ix = S.parseInt(bufer.substring(0, sep));
			bufer = new String(bufer.substring(sep+1, bufer.length()));
			sep = bufer.indexOf(' ');
			iy = S.parseInt(bufer.substring(0, sep));
			bufer = new String(bufer.substring(sep+1, bufer.length()));
			sep = bufer.indexOf(' ');
			ix1 = S.parseInt(bufer.substring(0, sep));
			bufer = new String(bufer.substring(sep+1, bufer.length()));
			sep = bufer.indexOf('\n');
			iy1 = S.parseInt(bufer.substring(0, sep));
			iw = Math.abs(ix1-ix);
			ih = Math.abs(iy1-iy);
			// The y values are drawn 16 pixels higher while editing and are shifted back before
			// saving.
			iy = iy-16;
			iy1 = iy1-16;
			Display.getDisplay(FW.fw).setCurrent(T);
			FW.CD = T;
			FW.CD.addCommand(cmdnext);
			FW.CD.addCommand(cmdback);
			T.repaint();
			T.serviceRepaints();
			// arrows move the frame, 4/6 and 2/8 change its size, 5 takes the size from the 999.dat header
			for (;;){
				clearcanvas();
				G.drawRect(ix, iy, iw, ih);
				T.repaint();
				T.serviceRepaints();
				// Each tick applies the step for the key still held in KP, one pixel per tick: -2
				// and -5 change x, and -1 and -6 change y.
				if (KP==-2) ix--;
				if (KP==-5) ix++;
				if (KP==-1) iy--;
				if (KP==-6) iy++;
				if (KP==KEY_NUM4) iw--;
				if (KP==KEY_NUM6) iw++;
				if (KP==KEY_NUM2) ih--;
				if (KP==KEY_NUM8) ih++;
				if (KP==KEY_NUM5) {
					if ((Lib_fsa.exists_file(dirskins+skins[iid-1]+skins[iid-1].substring(0, skins[iid-1].length()-1)+"999"+".dat")==0)) {
						System.out.println("нет "+dirskins+skins[iid-1]+skins[iid-1].substring(0, skins[iid-1].length()-1)+"999"+".dat");
					}
					// The bytes from read_byte are converted with hex2dec; a missing file only
					// prints a console message before the read.
					iw = Lib_hexdec.hex2dec(Lib_rb.read_byte(dirskins+skins[iid-1]+skins[iid-1].substring(0, skins[iid-1].length()-1)+"999"+".dat", 6, 1));
					ih = Lib_hexdec.hex2dec(Lib_rb.read_byte(dirskins+skins[iid-1]+skins[iid-1].substring(0, skins[iid-1].length()-1)+"999"+".dat", 8, 1));
				}
				Thread.sleep(100);
				clicked = FW.LC;
				FW.LC = null;
				if (clicked != null) break;
			}
			if ((clicked!=cmdback)) {
				clearcanvas();
				clearcommand();
				G.drawString("Подождите...", 3, 3, 20);
				T.repaint();
				T.serviceRepaints();
				iy = iy+16;
				iy1 = iy1+16;
				// The right and bottom edges are rebuilt from the edited origin and size (ix 40
				// with iw 99 gives ix1 139), and negative values are clamped to 0.
				ix1 = iw+ix;
				iy1 = ih+iy;
				if ((ix<0)) ix = 0;
				if ((iy<0)) iy = 0;
				if ((ix1<0)) ix1 = 0;
				if ((iy1<0)) iy1 = 0;
				bufer = "1 572 "+ix+' '+iy+' '+ix1+' '+iy1;
				// Replaces only the old entry text and keeps its newline, the same way anipic
				// does.
				str = new String(str.substring(0, instr)+bufer+str.substring(instr+lenstr, str.length()));
				Lib_fsa.write_file(dirskins+skins[iid-1]+skins[iid-1].substring(0, skins[iid-1].length()-1)+".ski", str);
			}
		} else {
			Display.getDisplay(FW.fw).setCurrent(T);
			FW.CD = T;
			clearcanvas();
			G.drawString("В скине нет строки 572", 3, 3, 20);
			FW.CD.addCommand(cmdnext);
			T.repaint();
			T.serviceRepaints();
			for (;;){
				Thread.sleep(100);
				Command command = FW.LC;
				FW.LC = null;
				if (command != null) break;
			}
		}
	}

	/**
	 * Deletes each file listed in the chosen skin folder and then the folder itself, updating the
	 * progress bar after each file; the loop stops after num files or as soon as the rest of the
	 * listing has no '|'.
	 */
	public static void skinfilesdel() throws Exception {
		str = new String(Lib_fsa.list_dir(dirskins+skins[iid-1]));
		num = Lib_fsa.num_dir(dirskins+skins[iid-1]);
		progressbar(0, num);
		i=1;
		while (i<=num) {
			skinf = new String(str.substring(0, str.indexOf('|')));
			G.drawString("удаление", 3, 70, 20);
			G.drawString(skinf, 3, 83, 20);
			T.repaint();
			T.serviceRepaints();
			str = new String(str.substring(str.indexOf('|')+1, str.length()));
			Lib_fsa.delete_file(dirskins+skins[iid-1]+skinf);
			progressbar(i, num);
			if ((str.indexOf('|')==-1)) break;
			i++;
		}
		Thread.sleep(100);
		Lib_fsa.delete_file(dirskins+skins[iid-1]);
	}

	/**
	 * Copies a skin from /b/mobile/skins/ into dirskins on curdisk, using the same listing loop as
	 * skinfilesdel. It refuses when curdisk is "b" or when size_disk of the current disk is
	 * smaller than size_dir of the source folder; each refusal shows a message and waits for any
	 * command.
	 */
	public static void skinsetup() throws Exception {
		if ((curdisk.compareTo("b")==0)) {
			Display.getDisplay(FW.fw).setCurrent(T);
			FW.CD = T;
			clearcanvas();
			G.drawString("Нельзя устанавливать", 3, 23, 20);
			G.drawString("на диск /b/", 3, 33, 20);
			clearcommand();
			FW.CD.addCommand(cmdnext);
			T.repaint();
			T.serviceRepaints();
			for (;;){
				Thread.sleep(100);
				Command command = FW.LC;
				FW.LC = null;
				if (command != null) break;
			}
		} else {
			if ((Lib_fsa.size_disk("/"+curdisk+'/')>=Lib_fsa.size_dir("/b/mobile/skins/"+skins[iid-1]))) {
				str = new String(Lib_fsa.list_dir("/b/mobile/skins/"+skins[iid-1]));
				// The target folder is created before its files are copied into it.
				Lib_fsa.make_dir(dirskins+skins[iid-1]);
				num = Lib_fsa.num_dir("/b/mobile/skins/"+skins[iid-1]);
				progressbar(0, num);
				i=1;
				while (i<=num) {
					skinf = new String(str.substring(0, str.indexOf('|')));
					G.drawString("копирование", 3, 70, 20);
					G.drawString(skinf, 3, 83, 20);
					T.repaint();
					T.serviceRepaints();
					str = new String(str.substring(str.indexOf('|')+1, str.length()));
					Lib_copyfile.copyfile("/b/mobile/skins/"+skins[iid-1]+skinf, dirskins+skins[iid-1]+skinf, 30000);
					progressbar(i, num);
					if ((str.indexOf('|')==-1)) break;
					i++;
				}
				Thread.sleep(100);
			} else {
				Display.getDisplay(FW.fw).setCurrent(T);
				FW.CD = T;
				clearcanvas();
				G.drawString("Недостаточно", 3, 23, 20);
				G.drawString("свободного места", 3, 33, 20);
				clearcommand();
				FW.CD.addCommand(cmdnext);
				T.repaint();
				T.serviceRepaints();
				for (;;){
					Thread.sleep(100);
					Command command = FW.LC;
					FW.LC = null;
					if (command != null) break;
				}
			}
		}
	}

	/**
	 * Mirror of skinsetup: copies the chosen skin folder from dirskins to /b/mobile/skins/ when
	 * size_disk of /b/ is at least the folder's size_dir.
	 */
	public static void skinfilesbackup() throws Exception {
		if ((Lib_fsa.size_disk("/b/")>=Lib_fsa.size_dir(dirskins+skins[iid-1]))) {
			str = new String(Lib_fsa.list_dir(dirskins+skins[iid-1]));
			Lib_fsa.make_dir("/b/mobile/skins/"+skins[iid-1]);
			num = Lib_fsa.num_dir(dirskins+skins[iid-1]);
			progressbar(0, num);
			i=1;
			while (i<=num) {
				skinf = new String(str.substring(0, str.indexOf('|')));
				G.drawString("копирование", 3, 70, 20);
				G.drawString(skinf, 3, 83, 20);
				T.repaint();
				T.serviceRepaints();
				str = new String(str.substring(str.indexOf('|')+1, str.length()));
				Lib_copyfile.copyfile(dirskins+skins[iid-1]+skinf, "/b/mobile/skins/"+skins[iid-1]+skinf, 30000);
				progressbar(i, num);
				if ((str.indexOf('|')==-1)) break;
				i++;
			}
			Thread.sleep(100);
		} else {
			Display.getDisplay(FW.fw).setCurrent(T);
			FW.CD = T;
			clearcanvas();
			G.drawString("Недостаточно", 3, 23, 20);
			G.drawString("свободного места", 3, 33, 20);
			clearcommand();
			FW.CD.addCommand(cmdnext);
			T.repaint();
			T.serviceRepaints();
			for (;;){
				Thread.sleep(100);
				Command command = FW.LC;
				FW.LC = null;
				if (command != null) break;
			}
		}
	}

	public static void R() throws Exception {
		RNG = new Random();
		IC = new int[25];
		KC = 0;
		KP = 0;
		// These unlabelled commands are replaced after the logo by labelled ones; the later checks
		// compare against whichever instances the fields hold at that time.
		cmdnext = new Command(new String(), Command.SCREEN, 1);
		cmdback = new Command(new String(), Command.SCREEN, 1);
		cmdquit = new Command(new String(), Command.SCREEN, 1);
		cmdsave = new Command(new String(), Command.SCREEN, 1);
		cmdyes = new Command(new String(), Command.SCREEN, 1);
		cmdno = new Command(new String(), Command.SCREEN, 1);
		clicked = new Command(new String(), Command.SCREEN, 1);

		bufer = new String();
		offset = 0;
		sizef = 0;
		sep = 0;
		datnum = new String();
		namepic = new String();
		idpic = 0;

		num = 0;
		ix = 0;
		iy = 0;
		ix1 = 0;
		iy1 = 0;
		iw = 0;
		ih = 0;

		index = 0;
		curdisk = new String();
		str = new String();
		dirskins = new String();
		// The array sizes bound what the listings can hold: 200 skins, 5 disks and 200 browser
		// entries.
		skins = new String[200];
		IC[0]=0;
		while (IC[0]<=199) {
			skins[IC[0]] = new String();
			IC[0]++;
		}

		disks = new String[5];
		IC[0]=0;
		while (IC[0]<=4) {
			disks[IC[0]] = new String();
			IC[0]++;
		}
		skinf = new String();
		skinid = new int[200];
		diskid = new int[5];
		instr = 0;
		lenstr = 0;
		onoff = new String();

		i = 0;
		j = 0;
		c = 0;
		iid = 0;
		gid = 0;
		id1 = 0;
		id2 = 0;
		id3 = 0;
		id4 = 0;
		id5 = 0;
		id6 = 0;
		id7 = 0;
		id8 = 0;
		id9 = 0;
		files = new String[200];

		IC[0]=0;
		while (IC[0]<=199) {
			files[IC[0]] = new String();
			IC[0]++;
		}
		filesid = new int[200];
		dirfm = new String();
		iidfm = 0;

		G.drawImage(Image.createImage("/logo.png"), 0, 60, 20);
		T.repaint();
		T.serviceRepaints();
		Thread.sleep(100);

		// Record 1 holds the disk saved by setting(); when it reads back empty, disk "a" is used.
		rs = RS.openRecordStore("rms");
		curdisk = new String(RS.readRecordStoreEntry(rs, 1));
		RS.closeRecordStore(rs);
		if ((curdisk.compareTo("")==0)) curdisk = "a";
		dirskins = new String("/"+curdisk+"/mobile/skins/");
		cmdnext = new Command("ок", Command.OK, 1);
		cmdquit = new Command("выход", Command.EXIT, 1);
		cmdback = new Command("назад", Command.EXIT, 1);
		cmdsave = new Command("сохранить", Command.OK, 1);
		cmdyes = new Command("да", Command.OK, 1);
		cmdno = new Command("нет", Command.EXIT, 1);

		System.out.println("dirSkins = "+dirskins);
		c=1;
		// Each pass shows the main menu, waits for a command and runs the action for the selected
		// row; c limits the loop to 1000000 passes.
		while (c<=1000000) {
			menu();
			for (;;){
				Thread.sleep(100);
				clicked = FW.LC;
				FW.LC = null;
				if (clicked != null) break;
			}
			if (clicked==cmdquit) {
				FW.fw.destroyApp(true);
				Thread.currentThread().join();
				Thread.sleep(1000);
			}
			// gid is taken from the selected row, and each row from 1 to 9 has its own block
			// below.
			gid = FW.L.getSelectedIndex()+1;
			if ((gid==9)) {
				clearcommand();
				System.out.println("Call Setting");
				setting();
			}
			if ((gid==1)) Lib_synerj.sendtoos(1555, 0, 0);
			if ((gid==2)) {
				// Rows 2 to 8 follow one pattern: read the skin folder, show the no-skins screen
				// if the listing is empty, and otherwise show the skin list and, unless back is
				// chosen, set iid and run the action.
				readskins(dirskins);
				if ((str.compareTo("")==0)) {
					Display.getDisplay(FW.fw).setCurrent(T);
					FW.CD = T;
					clearcanvas();
					G.drawString("Нет скинов", 3, 23, 20);
					clearcommand();
					FW.CD.addCommand(cmdnext);
					T.repaint();
					T.serviceRepaints();
					for (;;){
						Thread.sleep(100);
						Command command = FW.LC;
						FW.LC = null;
						if (command != null) break;
					}
				} else {
					menuskins(dirskins);
					for (;;){
						Thread.sleep(100);
						clicked = FW.LC;
						FW.LC = null;
						if (clicked != null) break;
					}
					if ((clicked!=cmdback)) {
						iid = FW.L.getSelectedIndex()+1;
						Display.getDisplay(FW.fw).setCurrent(T);
						FW.CD = T;
						clearcanvas();
						clearcommand();
						G.drawString("Подождите...", 3, 13, 20);
						T.repaint();
						T.serviceRepaints();
						System.out.println("Call aniYN");
						aniyn();
					}
				}
			}
			if ((gid==3)) {
				readskins(dirskins);
				if ((str.compareTo("")==0)) {
					Display.getDisplay(FW.fw).setCurrent(T);
					FW.CD = T;
					clearcanvas();
					G.drawString("Нет скинов", 3, 23, 20);
					clearcommand();
					FW.CD.addCommand(cmdnext);
					T.repaint();
					T.serviceRepaints();
					for (;;){
						Thread.sleep(100);
						Command command = FW.LC;
						FW.LC = null;
						if (command != null) break;
					}
				} else {
					menuskins(dirskins);
					for (;;){
						Thread.sleep(100);
						clicked = FW.LC;
						FW.LC = null;
						if (clicked != null) break;
					}
					if ((clicked!=cmdback)) {
						iid = FW.L.getSelectedIndex()+1;
						Display.getDisplay(FW.fw).setCurrent(T);
						FW.CD = T;
						clearcanvas();
						clearcommand();
						System.out.println("Call anipic");
						anipic();
					}
				}
			}
			if ((gid==4)) {
				readskins(dirskins);
				if ((str.compareTo("")==0)) {
					Display.getDisplay(FW.fw).setCurrent(T);
					FW.CD = T;
					clearcanvas();
					G.drawString("Нет скинов", 3, 23, 20);
					clearcommand();
					FW.CD.addCommand(cmdnext);
					T.repaint();
					T.serviceRepaints();
					for (;;){
						Thread.sleep(100);
						Command command = FW.LC;
						FW.LC = null;
						if (command != null) break;
					}
				} else {
					menuskins(dirskins);
					for (;;){
						Thread.sleep(100);
						clicked = FW.LC;
						FW.LC = null;
						if (clicked != null) break;
					}
					if ((clicked!=cmdback)) {
						iid = FW.L.getSelectedIndex()+1;
						Display.getDisplay(FW.fw).setCurrent(T);
						FW.CD = T;
						clearcanvas();
						clearcommand();
						System.out.println("Call aniresize");
						aniresize();
					}
				}
			}
			if ((gid==5)) {
				readskins(dirskins);
				if ((str.compareTo("")==0)) {
					Display.getDisplay(FW.fw).setCurrent(T);
					FW.CD = T;
					clearcanvas();
					clearcommand();
					G.drawString("Нет скинов", 3, 23, 20);
					clearcommand();
					FW.CD.addCommand(cmdnext);
					T.repaint();
					T.serviceRepaints();
					for (;;){
						Thread.sleep(100);
						Command command = FW.LC;
						FW.LC = null;
						if (command != null) break;
					}
				} else {
					menuskins(dirskins);
					for (;;){
						Thread.sleep(100);
						clicked = FW.LC;
						FW.LC = null;
						if (clicked != null) break;
					}
					if ((clicked!=cmdback)) {
						iid = FW.L.getSelectedIndex()+1;
						Display.getDisplay(FW.fw).setCurrent(T);
						FW.CD = T;
						clearcanvas();
						clearcommand();
						G.drawString("Подождите...", 3, 13, 20);
						T.repaint();
						T.serviceRepaints();
						System.out.println("Call SkinFilesDel");
						skinfilesdel();
					}
				}
			}
			if ((gid==6)) {
				// Installing lists the skins in /b/mobile/skins/ instead of dirskins, so iid
				// indexes that listing.
				readskins("/b/mobile/skins/");
				if ((str.compareTo("")==0)) {
					Display.getDisplay(FW.fw).setCurrent(T);
					FW.CD = T;
					clearcanvas();
					G.drawString("Нет скинов", 3, 23, 20);
					clearcommand();
					FW.CD.addCommand(cmdnext);
					T.repaint();
					T.serviceRepaints();
					for (;;){
						Thread.sleep(100);
						Command command = FW.LC;
						FW.LC = null;
						if (command != null) break;
					}
				} else {
					menuskins("/b/mobile/skins/");
					for (;;){
						Thread.sleep(100);
						clicked = FW.LC;
						FW.LC = null;
						if (clicked != null) break;
					}
					if ((clicked!=cmdback)) {
						iid = FW.L.getSelectedIndex()+1;
						Display.getDisplay(FW.fw).setCurrent(T);
						FW.CD = T;
						clearcanvas();
						clearcommand();
						G.drawString("Подождите...", 3, 13, 20);
						T.repaint();
						T.serviceRepaints();
						System.out.println("Call SkinSetup");
						skinsetup();
					}
				}
			}
			if ((gid==7)) {
				readskins(dirskins);
				if ((str.compareTo("")==0)) {
					Display.getDisplay(FW.fw).setCurrent(T);
					FW.CD = T;
					clearcanvas();
					clearcommand();
					G.drawString("Нет скинов", 3, 23, 20);
					clearcommand();
					FW.CD.addCommand(cmdnext);
					T.repaint();
					T.serviceRepaints();
					for (;;){
						Thread.sleep(100);
						Command command = FW.LC;
						FW.LC = null;
						if (command != null) break;
					}
				} else {
					menuskins(dirskins);
					for (;;){
						Thread.sleep(100);
						clicked = FW.LC;
						FW.LC = null;
						if (clicked != null) break;
					}
					if ((clicked!=cmdback)) {
						iid = FW.L.getSelectedIndex()+1;
						Display.getDisplay(FW.fw).setCurrent(T);
						FW.CD = T;
						clearcanvas();
						clearcommand();
						G.drawString("Подождите...", 3, 13, 20);
						T.repaint();
						T.serviceRepaints();
						System.out.println("Call SkinFilesBackup");
						skinfilesbackup();
					}
				}
			}
			if ((gid==8)) {
				readskins(dirskins);
				if ((str.compareTo("")==0)) {
					Display.getDisplay(FW.fw).setCurrent(T);
					FW.CD = T;
					clearcanvas();
					G.drawString("Нет скинов", 3, 23, 20);
					clearcommand();
					FW.CD.addCommand(cmdnext);
					T.repaint();
					T.serviceRepaints();
					for (;;){
						Thread.sleep(100);
						Command command = FW.LC;
						FW.LC = null;
						if (command != null) break;
					}
				} else {
					menuskins(dirskins);
					for (;;){
						Thread.sleep(100);
						clicked = FW.LC;
						FW.LC = null;
						if (clicked != null) break;
					}
					if ((clicked!=cmdback)) {
						iid = FW.L.getSelectedIndex()+1;
						Display.getDisplay(FW.fw).setCurrent(T);
						FW.CD = T;
						clearcanvas();
						clearcommand();
						System.out.println("MenuSetup");
						G.drawString("Подождите...", 3, 13, 20);
						T.repaint();
						T.serviceRepaints();
						// onoff ends as the installed word if at least one of the four files
						// exists; the upper-case names are copied after the lower-case ones, so
						// they win when both exist, and both go to lower-case targets on /a/.
						onoff = new String("неустановлено");
						if ((Lib_fsa.exists_file(dirskins+skins[iid-1]+"mma_ucp")==1)) {
							Lib_fsa.copy_file(dirskins+skins[iid-1]+"mma_ucp", "/a/mobile/system/mma_ucp");
							onoff = new String("установлено");
						}
						if ((Lib_fsa.exists_file(dirskins+skins[iid-1]+"mma_dcp")==1)) {
							Lib_fsa.copy_file(dirskins+skins[iid-1]+"mma_dcp", "/a/mobile/system/mma_dcp");
							onoff = new String("установлено");
						}
						if ((Lib_fsa.exists_file(dirskins+skins[iid-1]+"MMA_UCP")==1)) {
							Lib_fsa.copy_file(dirskins+skins[iid-1]+"MMA_UCP", "/a/mobile/system/mma_ucp");
							onoff = new String("установлено");
						}
						if ((Lib_fsa.exists_file(dirskins+skins[iid-1]+"MMA_DCP")==1)) {
							Lib_fsa.copy_file(dirskins+skins[iid-1]+"MMA_DCP", "/a/mobile/system/mma_dcp");
							onoff = new String("установлено");
						}
						Display.getDisplay(FW.fw).setCurrent(T);
						FW.CD = T;
						clearcanvas();
						G.drawString("Меню "+onoff, 3, 23, 20);
						clearcommand();
						FW.CD.addCommand(cmdnext);
						T.repaint();
						T.serviceRepaints();
						for (;;){
							Thread.sleep(100);
							Command command = FW.LC;
							FW.LC = null;
							if (command != null) break;
						}
					}
				}
			}
			c++;
		}
		FW.fw.destroyApp(true);
	}
}
