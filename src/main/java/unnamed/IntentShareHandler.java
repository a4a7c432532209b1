/*
 * Adds intent-based sharing on top of BaseShareHandler: the target counts as available only when
 * its package is installed. The static helpers build ACTION_SEND intents aimed at that package
 * with a file attached. startIntent launches such an intent and reports the outcome to the
 * request's listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public abstract class IntentShareHandler extends BaseShareHandler
{
    protected final String packageName;

    protected IntentShareHandler(Activity activity, String packageName, int titleResId)
    {
        super(activity, titleResId);
        this.packageName = packageName;
    }

    @Override
    protected boolean isAvailable(Context context)
    {
        return super.isAvailable(context) && PackageUtil.isPackageInstalled(context, packageName);
    }

    protected void startIntent(Intent intent, ShareRequestParams params)
    {
        Context context = getActivity();

        try {
            context.startActivity(intent);
            // Sent as soon as startActivity returns, before the other app has done anything; code
            // -1001 with an empty message.
            notifyResultTo(params.build(), new PlatformError(-1001, ""), params.listener);
        } catch (Exception e) {
            e.printStackTrace();
            // Any launch failure, such as no activity matching the intent, is passed to
            // showFailure, which shows a toast or reports -1006.
            showFailure(context, params);
        }
    }

    public static Intent createVideoIntent(Context context, String packageName, String videoFile)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.setPackage(packageName);
        PackageUtil.attachFileToIntent(context, intent, new File(videoFile));
        return intent;
    }

    public static Intent createImageIntent(Context context, String packageName, String imagePath)
    {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.setPackage(packageName);
        PackageUtil.attachFileToIntent(context, sendIntent, new File(imagePath));
        return sendIntent;
    }
}
