/*
 * Subclasses supply the layout, the width ratio and the view setup, and onCreate calls them in a
 * fixed order. getLayoutId and getWidthRatio run before initView, so the views exist when initView
 * looks them up. The window is made transparent and centred.
 */
package app.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the centred dialogs: shows {@link #getLayoutId()} in a window {@link #getWidthRatio()}
 * of the screen wide, then runs initView. getModel/getPresenter hand in the dialog's model and
 * presenter, if it has any.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Activity activity) {
        super(activity);
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract Object getModel();

    public abstract Object getPresenter();

    public abstract float getWidthRatio();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be dropped before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        Window window = getWindow();
        // A transparent window background lets the layout's own background and corners show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: a ratio of 0.8 on a screen 1080 pixels wide gives 864; the cast truncates
        // toward zero.
        params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * getWidthRatio());
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // Runs last, after the content view and the window size are set.
        initView();
    }
}
