package com.eldalin.deus.myusedcar.utils;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * A button click and a dialog cancel both run returnToHome, so either way of leaving the
 * dialog acts the same.
 */
public class ReturnToHomeAction  implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    Activity mContext;

    public ReturnToHomeAction(Activity context){
        mContext = context;
    }

    public void onClick(DialogInterface dialog, int id) {
        returnToHome();
    }
    public void onCancel(DialogInterface dialog){
        returnToHome();
    }
    public void returnToHome(){
    }
}
