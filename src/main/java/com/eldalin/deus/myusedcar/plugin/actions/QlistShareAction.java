/*
 * Shares one local quick-list vehicle as email text. The constructor takes the record id from the
 * first array element. execute opens the database, loads that record and closes the database
 * again. If the record exists, the subject and body are built from it and a send chooser is
 * launched, and the reply has success true. If it does not exist, the reply has success false and
 * a message. Either way the reply goes through the callback's success method.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.model.QListBean;
import com.eldalin.deus.myusedcar.utils.Utils;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QlistShareAction extends Action {
    private JSONObject mResponseObject = new JSONObject();

    private CallbackContext mCallbackContext;
    private int qlistId;
    private DatabaseAdapter mAdapter;
    private QListBean mQListBean;

    public QlistShareAction(ActionType actionType, JSONArray array, CallbackContext callbackContext) {
        super(actionType);
        try {
            // Only index 0 is used; if it is missing or not an int, qlistId keeps its default 0.
            qlistId = array.getInt(0);
            mCallbackContext = callbackContext;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("ShowToast")
    @Override
    public String execute() {
        mAdapter = new DatabaseAdapter(Utils.getAppContext());
        mAdapter.open();
        mQListBean = mAdapter.getQlistForID(qlistId);
        try {
            // A null bean means there is no local row for this id.
            if(mQListBean != null){
                getQlistShareMessage();
                mResponseObject.put("success",true);
            }else{
                mResponseObject.put("success",false);
                mResponseObject.put("message","Unable to find the vehicle details in Local!");

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAdapter.close();
        // Both outcomes use success(), so the caller must check the "success" flag to tell them
        // apart.
        mCallbackContext.success(mResponseObject);
        return null;
    }

    private void getQlistShareMessage() {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, getMessage());
        // The message/rfc822 type makes the chooser offer email clients; the share has no
        // attachment, only text.
        intent.setType("message/rfc822");
        Utils.getAppContext().startActivity(Intent.createChooser(intent, "Choose an Email client :"));
    }

    private String getSubject() {
        StringBuffer sb = new StringBuffer();
        // For example, year 2015 and make Ford give "Values for 2015 Ford ...". A null part
        // appears as the text "null".
        sb.append("Values for ").append(mQListBean.getYear()+" "+mQListBean.getMake()+" "+mQListBean.getModel()+" "+mQListBean.getSeries()+" "+mQListBean.getStyle());
        return sb.toString();
    }

    /**
     * Lines are separated by "\n". UVC and VIN are always written, and each optional field gets a
     * line only when it is not null, with mileage last.
     */
    private String getMessage() {
        StringBuffer sb = new StringBuffer();
        sb.append("Qlist Record Details :\n");
        sb.append("Name : ").append(mQListBean.getYear()+" "+mQListBean.getMake()+" "+mQListBean.getModel()+" "+mQListBean.getSeries()+" "+mQListBean.getStyle()+"\n");

        sb.append("UVC : ").append(mQListBean.getUvc()+"\n");
        sb.append("VIN : ").append(mQListBean.getVehiclevin()+"\n");
        if(mQListBean.getStocknum()!=null) {

            sb.append("StockNumber : ").append(mQListBean.getStocknum() + "\n");
        }
        if(mQListBean.getPrice() != null) {

            sb.append("Value : ").append(mQListBean.getPrice() + "\n");
        }
        if(mQListBean.getCondition()!=null) {

            sb.append("Condition : ").append(mQListBean.getCondition() + "\n");
        }
        if(mQListBean.getNotes()!= null) {

            sb.append("Notes : ").append(mQListBean.getNotes() + "\n");
        }

        if(mQListBean.getMileage() != null) {

            sb.append("Mileage : ").append(mQListBean.getMileage() + "\n");
        }


        return sb.toString();
    }

}
