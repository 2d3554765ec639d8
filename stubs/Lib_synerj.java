// Stand-in for Lib_synerj, the library that sends events to a Motorola phone's OS (a device: nothing is restarted);
// it prints the event and its values on standard output.
public class Lib_synerj {

	public static void sendtoos(int event, int a, int b) {
		System.out.println("sendtoos " + event + " " + a + " " + b);
	}
}
