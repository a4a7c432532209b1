/*
 * Public mutable settings handed to the renderer at view creation; defaults give 5/6/5 color bits,
 * no alpha, a 16-bit depth buffer and no multisampling.
 */
package unnamed;

/**
 * 承载配置信息的类。
 */
public class AppConfig {

	public int redSize = 5;
	public int greenSize = 6;
	public int blueSize = 5;
	public int alphaSize = 0;

	public int depthSize = 16;

	public int stencilSize = 0;

	public int numSamples = 0;

	public boolean useAccelerometer = false;

	public boolean useGyroscope = false;

	/**
	 * EditorBinder replaces a null strategy here with a new DefaultResolutionStrategy.
	 */
	public ResolutionStrategy resolutionStrategy = new DefaultResolutionStrategy();

	public boolean useImmersiveMode = false;
}
