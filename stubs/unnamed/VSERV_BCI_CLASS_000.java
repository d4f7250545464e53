package unnamed;

import engine.Engine;

/**
 * STAND-IN for the Vserv ad SDK class (an ad service, not rebuilt): it shows no ad.
 * showAtStart() hands straight on to the game's start, showAtEnd() ends the MIDlet.
 */
public final class VSERV_BCI_CLASS_000 {
	private final Engine midlet;

	public VSERV_BCI_CLASS_000(Engine midlet) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		midlet.VSERV_BCI_orgApp_Start_000();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
