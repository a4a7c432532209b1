/*
 * Camera callback implementation that holds only a GuideApi instance and a tag.
 */
package unnamed;

public class CameraPageHost implements CameraPresenterContract.CameraCallback {

    public static final String TAG = CameraPageHost.class.getSimpleName();

    private GuideApi sessionHolder = new GuideApi();

}
