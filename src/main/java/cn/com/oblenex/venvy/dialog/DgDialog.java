/*
 * Full-screen dialog built only through the static create factory, since the constructor is
 * private. create looks up a style resource by name in the calling app's package, builds the
 * dialog with it and records it in the weak static reference. inflateContent, setLongDuration and
 * setListener each return the same dialog, so they can be chained before show. onCreate widens the
 * window to fill its parent.
 */
package cn.com.oblenex.venvy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

final public class DgDialog extends Dialog implements DialogInterface {

    /**
     * Volatile so the latest created dialog is visible across threads; each call to create
     * replaces it without dismissing the earlier one. Held weakly, so a dialog and its activity
     * can go once the activity is destroyed.
     */
    private static volatile WeakReference<DgDialog> instance;
    private DialogListener listener = null;
    /**
     * Holds -1 until setLongDuration sets it to 500.
     */
    private int duration = -1;
    private boolean autoDismiss = true;

    public static DgDialog create(Context context) {
        // getIdentifier returns 0 when no style has this name, and Dialog then falls back to the
        // context's default dialog theme instead of failing.
        int resId = context.getResources().getIdentifier("venvy_iva_sdk_dialog_dg_style", "style", context.getPackageName());
        DgDialog dialog = new DgDialog(context, resId);
        instance = new WeakReference<DgDialog>(dialog);
        return dialog;
    }

    private DgDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    final protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The attributes are written back with setAttributes because changing the fetched object
        // alone does not update the window.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(layoutParams);
    }

    final public DgDialog inflateContent(int resId, Context context) {
        // With a null parent, layout params on the inflated root are dropped; the window size
        // comes from onCreate instead.
        View view = View.inflate(context, resId, null);
        view.setBackgroundColor(Color.parseColor("#F0F0F0"));
        // Replaces any content set by an earlier call.
        this.setContentView(view);
        return this;
    }

    final public DgDialog setLongDuration() {
        this.duration = 500;
        return this;
    }

    final public DgDialog setListener(DialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    final public void dismiss() {
        super.dismiss();
    }

    @Override
    final public void show() {
        super.show();
    }
}
