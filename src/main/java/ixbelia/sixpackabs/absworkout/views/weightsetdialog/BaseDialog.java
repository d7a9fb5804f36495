package ixbelia.sixpackabs.absworkout.views.weightsetdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.widget.Button;

/**
 * An AlertDialog whose subclass gives its layout, buttons and views: the layout and buttons are set
 * before the dialog builds its window, and the views are looked up once it is built.
 */
public abstract class BaseDialog extends AlertDialog {

    BaseDialog(Context context) {
        super(context);
    }

    abstract int getLayoutResId();

    abstract void setupButtons();

    abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setView(LayoutInflater.from(getContext()).inflate(getLayoutResId(), null));
        setupButtons();
        super.onCreate(savedInstanceState);
        initViews();
    }

    void addDialogButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(which, text, listener);
    }

    Button findDialogButton(int which) {
        return getButton(which);
    }
}
