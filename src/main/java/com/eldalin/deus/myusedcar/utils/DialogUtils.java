/*
 * Builds AlertDialogs without showing them, so callers must call show() on the result. One fills a
 * text view inside an inflated layout. The other two are message dialogs that neither the back key
 * nor an outside tap can close, and they differ only in their title.
 */
package com.eldalin.deus.myusedcar.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldalin.deus.myusedcar.R;

public class DialogUtils {
    public static AlertDialog buildDialogFromLayout(Activity context, int layoutId, int containerId, int textViewId, int textResId) {

        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When containerId finds a view, inflate attaches the layout to it and returns that
        // container, and the text view is then searched for from there. If no view has that id,
        // the root is null and the inflated layout itself is returned. A found view that is not a
        // ViewGroup fails the cast.
        View view = li.inflate(layoutId, (ViewGroup)context.findViewById(containerId));
        ((TextView)view.findViewById(textViewId)).setText(textResId);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        return builder.create();
    }

    public static AlertDialog buildNetworkProblemDialog(Context context, int msgResId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With cancelling off, the OK button is the only way out, and it calls the given listener.
        builder.setTitle(R.string.network_problem).setCancelable(false).setPositiveButton(R.string.ok_text,
                listener).setMessage(context.getString(msgResId));
        return builder.create();
    }

    public static AlertDialog buildUnknownClient(Context context,
                                                 int msgResId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.alert).setCancelable(false).setPositiveButton(R.string.ok_text,
                listener).setMessage(context.getString(msgResId));
        return builder.create();
    }
}
