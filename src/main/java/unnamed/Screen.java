package unnamed;

/**
 * An intro screen that GameCanvas can play before a scene; GameCanvas draws its buffer
 * and hands it to the transition like a scene.
 */
public abstract class Screen extends BaseCanvas {
	public abstract boolean isFinished();

	public abstract void enter(BaseCanvas scene);

	public abstract void start();

	public abstract void exit();
}
