/*
 * Robolectric tests of runtime permissions. The first three tests drive MTPermission directly.
 * request leaves out permissions already granted and asks a pre-request callback first.
 * onRequestPermissionsResult sorts a result into granted, denied, or denied with no rationale. It
 * dispatches by request code to the annotated methods of Receiver, or to a listener when one is
 * passed. The last test runs PermissionRequester end to end, from the system request to the grant
 * callbacks. The shadow package manager sets rationale per permission, which is what separates a
 * plain denial from a no-show one.
 */
package base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.renvozo.mtpermission.MTPermission;
import com.renvozo.mtpermission.listener.PermissionDined;
import com.renvozo.mtpermission.listener.PermissionGranded;
import com.renvozo.mtpermission.listener.PermissionNoShowRationable;
import com.renvozo.mtpermission.listener.PermissionResultListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.DonHelper;
import unnamed.PermissionRequester;
import unnamed.R;

/**
 * Runtime permissions: MTPermission's request and result dispatch, and PermissionRequester on a screen.
 * Outside the instrumented packages, so that Robolectric adds no twin methods to the annotated receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class BasePermissionTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    private FragmentActivity activity;

    @Before
    public void setUp() {
        // MTPermission is initialised with the application before each test.
        MTPermission.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void requestAsksTheSystemOnlyForDeniedPermissionsAndOnlyWhenThePreRequestAgrees() {
        // AUDIO is already granted, so CAMERA is the only permission left to ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        List<Integer> asked = new ArrayList<>();

        // The pre-request records the code and returns !true, which is false, so MTPermission
        // stops before the system: one recorded call and no system request.
        MTPermission.request(activity, activity, 7, code -> !asked.add(code), CAMERA, AUDIO);
        assertEquals(1, asked.size());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A pre-request returning true lets the request through, with request code 7 and AUDIO
        // dropped because it is granted.
        MTPermission.request(activity, activity, 7, code -> true, CAMERA, AUDIO);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);
    }

    @Test
    public void resultsReachTheAnnotatedMethodsOfTheirRequestCode() {
        Receiver receiver = new Receiver();
        int denied = PackageManager.PERMISSION_DENIED;
        int granted = PackageManager.PERMISSION_GRANTED;
        String[] both = {CAMERA, AUDIO};

        MTPermission.onRequestPermissionsResult(activity, 3, both, new int[]{granted, granted}, receiver);
        // All granted under code 3 reaches only the @PermissionGranded(3) method, not the one for
        // 4.
        assertEquals("granted 3", receiver.calls.remove(0));

        // A denied CAMERA whose rationale may still be shown is a plain denial, and the method
        // receives the denied permissions.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        MTPermission.onRequestPermissionsResult(activity, 3, both, new int[]{denied, granted}, receiver);
        assertEquals("denied 3 [" + CAMERA + "]", receiver.calls.remove(0));

        // With rationale off, the no-show method for code 4 gets CAMERA both as denied and as
        // no-show.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        MTPermission.onRequestPermissionsResult(activity, 4, both, new int[]{denied, granted}, receiver);
        assertEquals("noShow 4 [" + CAMERA + "] [" + CAMERA + "]", receiver.calls.remove(0));
        // Each of the three results reached exactly one method.
        assertTrue(receiver.calls.isEmpty());
    }

    @Test
    public void resultsReachTheListenerInsteadOfTheReceivers() {
        Receiver receiver = new Receiver();
        List<String> calls = new ArrayList<>();
        PermissionResultListener listener = new PermissionResultListener() {
            @Override
            public void onGrand(int requestCode) {
                calls.add("granted " + requestCode);
            }

            @Override
            public void onDined(int requestCode, String[] dinedPermissions) {
                // Counts are recorded rather than names; each outcome here carries the single
                // CAMERA permission.
                calls.add("denied " + requestCode + " " + dinedPermissions.length);
            }

            @Override
            public void onNoShowRationable(int requestCode, String[] dinedPermissions, String[] noShowPermissions) {
                calls.add("noShow " + requestCode + " " + noShowPermissions.length);
            }
        };
        String[] camera = {CAMERA};

        // Both a listener and the receiver are passed, with the same outcomes as before: granted,
        // denied with rationale, then denied without it.
        MTPermission.onRequestPermissionsResult(activity, 5, camera, new int[]{PackageManager.PERMISSION_GRANTED}, listener, receiver);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        MTPermission.onRequestPermissionsResult(activity, 5, camera, new int[]{PackageManager.PERMISSION_DENIED}, listener, receiver);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        MTPermission.onRequestPermissionsResult(activity, 5, camera, new int[]{PackageManager.PERMISSION_DENIED}, listener, receiver);

        assertEquals(List.of("granted 5", "denied 5 1", "noShow 5 1"), calls);
        // With a listener present, none of the receiver's annotated methods is called.
        assertTrue(receiver.calls.isEmpty());
    }

    @Test
    public void requesterGrantsOrExplainsAndSendsTheUserToTheAppSettings() {
        List<String> granted = new ArrayList<>();
        PermissionRequester requester = new PermissionRequester(activity);
        requester.setMessage("The camera needs this");
        requester.setGrantListener(() -> granted.add("granted"));

        // CAMERA is not granted, so the requester asks the system, and its request code is read
        // back from the shadow.
        requester.requestPermissions(CAMERA);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, request.requestedPermissions);

        // A denial with rationale gives no grant callback; instead the requester shows a Don
        // dialog carrying the message set above.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        requester.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(granted.isEmpty());
        assertTrue(DonHelper.isShowing(activity));
        TextView message = activity.findViewById(R.id.layout_don_message);
        assertEquals("The camera needs this", message.getText().toString());

        // The positive button closes the dialog and starts this app's details page in system
        // settings, addressed as "package:" plus the package name.
        activity.findViewById(R.id.layout_don_positive).performClick();
        assertFalse(DonHelper.isShowing(activity));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // A result under another request code is ignored, even when it is a grant.
        requester.onRequestPermissionsResult(request.requestCode + 1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.isEmpty());
        requester.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant under the requester's own code reaches the grant listener once.
        assertEquals(List.of("granted"), granted);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // With CAMERA already granted, the grant listener is called during requestPermissions
        // itself.
        requester.requestPermissions(CAMERA);
        assertEquals(List.of("granted", "granted"), granted);
    }

    /**
     * Methods are matched by the code in their annotation. Their parameters depend on the outcome:
     * none for granted, the denied array for denied, and the denied and no-show arrays for
     * no-show.
     */
    static class Receiver {
        final List<String> calls = new ArrayList<>();

        @PermissionGranded(3)
        void granted() {
            calls.add("granted 3");
        }

        @PermissionGranded(4)
        void grantedOther() {
            calls.add("granted 4");
        }

        @PermissionDined(3)
        void denied(String[] denied) {
            calls.add("denied 3 " + java.util.Arrays.toString(denied));
        }

        @PermissionNoShowRationable(4)
        void noShow(String[] denied, String[] noShow) {
            calls.add("noShow 4 " + java.util.Arrays.toString(denied) + " " + java.util.Arrays.toString(noShow));
        }
    }
}
