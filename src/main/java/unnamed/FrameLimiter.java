/*
 * Paces a loop to a target frame rate: throttle blocks until one frame interval has passed since
 * the previous call, carrying any overrun into the next frame.
 */
package unnamed;

public class FrameLimiter {
    private long excessTime;

    private boolean firstFrame = true;
    private long lastTime = 0, currentTime = 0;
    private float frameInterval;

    public FrameLimiter(float frameRate) {
        setFrameRate(frameRate);
    }

    public void setFrameRate(float frameRate) {
        // frameRate must be positive; 30 gives about 33,333,333 ns per frame, while 0 gives an
        // infinite interval.
        this.frameInterval = 1000000000.0f / frameRate;
    }

    public void throttle() {
        if (firstFrame) {
            lastTime = System.nanoTime();
            firstFrame = false;
            return;
        }

        currentTime = System.nanoTime();
        excessTime += currentTime - lastTime;

        // Sleeps whole milliseconds minus one while over 2 ms remain, then spins; at 30 fps, 10 ms
        // after the last frame it sleeps 22 ms.
        while (excessTime < frameInterval) {
            lastTime = currentTime;

            long sleepTime = (long) (frameInterval - excessTime);
            if ((sleepTime / 1000000) > 1) {
                try {
                    Thread.sleep(sleepTime / 1000000 - 1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            currentTime = System.nanoTime();
            excessTime += currentTime - lastTime;
            lastTime = currentTime;
        }

        lastTime = currentTime;
        // The surplus beyond one interval stays in excessTime, so a late frame shortens the next
        // wait.
        excessTime -= frameInterval;
    }

    /**
     * The next throttle call only records the time and returns.
     */
    public void reset() {
        excessTime = 0L;
        firstFrame = true;
    }
}
