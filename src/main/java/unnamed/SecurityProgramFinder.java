/*
 * Builds a list of security programs from an XML resource, keeping only entries that match this
 * device and, when a package is named, are installed. loadSecurityPrograms walks the document and
 * passes each SecurityProgram element to parseSecurityProgram. That method reads the element's
 * styled attributes, applies the board and manufacturer filters, looks up the package and chooses
 * an intent to open it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.renvozo.library.camera.MTCamera;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全程序查询器
 */
public class SecurityProgramFinder {
    private Context appContext;

    public SecurityProgramFinder(Context context) {
        // Only the application context is kept, so the finder holds no reference to the Context
        // passed in.
        appContext = context.getApplicationContext();
    }

    private MTCamera.SecurityProgram parseSecurityProgram(AttributeSet attrs) {
        // attrs must point at a SecurityProgram tag when this is called; the typed array is
        // recycled before returning.
        TypedArray ta = appContext.obtainStyledAttributes(attrs, CameraResources.Attr.MTCameraSecurityProgram);
        String name = ta.getString(CameraResources.Attr.MTCameraSecurityProgram_name);
        String packageName = ta.getString(CameraResources.Attr.MTCameraSecurityProgram_packageName);
        String brand = ta.getString(CameraResources.Attr.MTCameraSecurityProgram_brand);
        String manufacturer = ta.getString(CameraResources.Attr.MTCameraSecurityProgram_manufacturer);
        String type = ta.getString(CameraResources.Attr.MTCameraSecurityProgram_type);
        String value = ta.getString(CameraResources.Attr.MTCameraSecurityProgram_value);
        boolean available = true;
        // An empty brand or manufacturer means no restriction. Otherwise brand is compared with
        // Build.BOARD and manufacturer with Build.MANUFACTURER, both ignoring case.
        if (!TextUtils.isEmpty(brand)) {
            available = Build.BOARD.equalsIgnoreCase(brand);
        }
        if (!TextUtils.isEmpty(manufacturer)) {
            available = available && Build.MANUFACTURER.equalsIgnoreCase(manufacturer);
        }
        MTCamera.SecurityProgram securityProgram = null;
        // When a package name is given, an entry exists only if that package is installed and the
        // filters pass; otherwise null is returned.
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = appContext.getPackageManager();
            List<PackageInfo> list = packageManager.getInstalledPackages(0);
            for (PackageInfo pi : list) {
                if (packageName.equals(pi.packageName) && available) {
                    // With no name attribute, the installed app's label is used.
                    if (TextUtils.isEmpty(name)) {
                        name = pi.applicationInfo.loadLabel(packageManager).toString();
                    }
                    int versionCode = pi.versionCode;
                    String versionName = pi.versionName;
                    Intent intent = packageManager.getLaunchIntentForPackage(pi.packageName);
                    // If the package has no launch intent, the application-details settings screen
                    // for this app's own package is used instead.
                    if (intent == null) {
                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + appContext.getPackageName()));
                    }
                    securityProgram = new MTCamera.SecurityProgram(name, intent, versionCode, versionName, packageName,
                        brand, manufacturer, type, value);
                    break;
                }
            }
        } else if (available) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + appContext.getPackageName()));
            securityProgram = new MTCamera.SecurityProgram(name, intent, 0, null, packageName,
                brand, manufacturer, type, value);
        }
        ta.recycle();
        return securityProgram;
    }

    public List<MTCamera.SecurityProgram> loadSecurityPrograms(int id) {
        try {
            XmlResourceParser parser = appContext.getResources().getXml(id);
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int type;
            // Skips to the first start tag; the loop body is empty on purpose.
            while (((type = parser.next()) != XmlPullParser.START_TAG)
                && (type != XmlPullParser.END_DOCUMENT)) {
            }
            String name = parser.getName();
            // Any other root element, or a document with no element, returns null rather than an
            // empty list.
            if ("SecurityPrograms".equals(name)) {
                List<MTCamera.SecurityProgram> programs = new ArrayList<>();
                while (true) {
                    type = parser.next();
                    if (type != XmlPullParser.END_DOCUMENT) {
                        // Matches SecurityProgram start tags at any depth. attrs follows the
                        // parser's current position, so it reads this tag's attributes.
                        if ((type == XmlPullParser.START_TAG) && parser.getName().
                            equals("SecurityProgram")) {
                            MTCamera.SecurityProgram securityProgram = parseSecurityProgram(attrs);
                            if (securityProgram != null) {
                                programs.add(securityProgram);
                            }
                        }
                    } else {
                        break;
                    }
                }
                return programs;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CameraLog.logError("SecurityProgramsFinder", "Failed to find doubtful "
                + "security guards: " + e.getMessage());
        }
        return null;
    }
}
