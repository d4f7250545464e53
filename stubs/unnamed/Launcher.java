package unnamed;

/**
 * STAND-IN for the phone: starts the game in MicroEmulator's window on a 240x320 screen.
 * The game rewrites its map palettes in place without updating the PNG chunk CRC, which
 * the handsets did not check; the JDK's PNG decoder does, so the check is turned off here
 * (run with --add-opens java.desktop/sun.awt.image=ALL-UNNAMED).
 */
public final class Launcher {
	public static void main(String[] args) throws Exception {
		skipPngCrcCheck();
		String[] emulatorArgs = new String[args.length + 4];
		System.arraycopy(args, 0, emulatorArgs, 0, args.length);
		emulatorArgs[args.length] = "--resizableDevice";
		emulatorArgs[args.length + 1] = "240";
		emulatorArgs[args.length + 2] = "320";
		emulatorArgs[args.length + 3] = "unnamed.MainEngine";
		org.microemu.app.Main.main(emulatorArgs);
	}

	public static void skipPngCrcCheck() throws Exception {
		Class.forName("sun.awt.image.PNGImageDecoder").getMethod("setCheckCRC", new Class[] { boolean.class })
				.invoke(null, new Object[] { Boolean.FALSE });
	}
}
