/*
 * Checks under Robolectric that the resource ids kept in the holder classes resolve to the same
 * layouts, views, strings and styleable arrays as the generated R classes. It inflates the
 * progress-dialog layout through a holder id and finds its views through holder ids. It then
 * compares resolved strings and styleable arrays with their R counterparts.
 */
package com.renvozo.partynow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CameraResources;
import unnamed.SinaResources;
import unnamed.SnsLayoutResources;
import unnamed.SnsResources2;

/** The numeric ids the code holds name the same resources as the generated R (public.xml). */
@RunWith(RobolectricTestRunner.class)
public class EngineResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void holderIdsNameTheLayoutsStringsAndStyleablesOfTheGeneratedR() {
        // Inflating with a null parent returns the layout's own root, so the lookups below search
        // only this dialog.
        View dialog = LayoutInflater.from(context).inflate(SnsResources2.LayoutIds.lib_sns_progress_dialog, null);

        assertTrue(dialog.findViewById(SnsLayoutResources.Ids.progeress) instanceof ProgressBar);
        TextView text = dialog.findViewById(SnsResources2.ViewIds.txt_progress);
        // Comparing the resolved text rather than the ids shows that the view holds the string
        // that R names.
        assertEquals(context.getString(R.string.sns_waitamoment), text.getText().toString());
        assertEquals(context.getString(R.string.share_success), context.getString(SinaResources.SinaStrings.share_success));
        assertEquals(context.getString(R.string.app_name), context.getString(SinaResources.SinaStrings.app_name));
        // The webview library's R and the app's R must resolve this name to the same text.
        assertEquals(context.getString(R.string.meitu_webview_saving),
                context.getString(com.renvozo.webview.R.string.meitu_webview_saving));
        assertArrayEquals(R.styleable.MTCameraLayout, CameraResources.Attr.MTCameraLayout);
        assertArrayEquals(R.styleable.MTCameraSecurityProgram, CameraResources.Attr.MTCameraSecurityProgram);
        assertEquals(R.styleable.MTCameraLayout_previewCoverIcon, CameraResources.Attr.MTCameraLayout_previewCoverIcon);
    }
}
