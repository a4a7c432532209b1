/*
 * Stand-in for the Don dialog library's DonFrameLayout (engineer.echo.don, not served by a
 * registry): the dialog's container, a FrameLayout whose corners are clipped to a radius.
 */
package engineer.echo.don.widget;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

public class DonFrameLayout extends FrameLayout {
    private int radius;

    public DonFrameLayout(Context context) {
        this(context, null);
    }

    public DonFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= 21) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
        }
    }

    public void setRadius(int radius) {
        this.radius = radius;
        if (Build.VERSION.SDK_INT >= 21) {
            setClipToOutline(radius > 0);
            invalidateOutline();
        }
    }
}
