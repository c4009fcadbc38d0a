package com.ixletra.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/** Base of the app's dialog fragments: inflates {@link #getLayoutId()}, then runs initView. */
public abstract class BaseDialogFragment extends DialogFragment {

    /** Set from show(manager) until dismissed, so a second show while one is pending is skipped. */
    private boolean showing;

    public abstract int getLayoutId();

    public abstract void initView(View view, Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, savedInstanceState);
    }

    /** Shows the dialog; a dialog that is already shown stays as it is. */
    public void show(FragmentManager manager) {
        if (showing) {
            return;
        }
        showing = true;
        show(manager, getClass().getSimpleName());
    }

    @Override
    public void dismiss() {
        showing = false;
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        showing = false;
        super.onDismiss(dialog);
    }
}
