/*
 * Loads the ffmpeg and mmtools native libraries at most once, under the class lock.
 */
package unnamed;

public class MmNativeLoader {
    private static boolean loaded = false;
    private static boolean disabled = false;
    public static synchronized void loadNativeLibs(){
        if(!loaded){
            // Set before loading, so a failed load is not retried. An UnsatisfiedLinkError on
            // ffmpeg also skips mmtools.
            loaded = true;
            if(disabled){
                System.out.println("Native loading is disabled.");
            }
            else{
                try {
                    System.loadLibrary("ffmpeg");
                    System.loadLibrary("mmtools");
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
