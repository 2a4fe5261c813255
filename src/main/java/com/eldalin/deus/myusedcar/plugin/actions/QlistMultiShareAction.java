/*
 * Builds a CSV of chosen quick-list vehicles, taken both from the local database and from an
 * online JSON payload, and writes it to csv/Qlist.csv on external storage. It then opens a send
 * chooser with that file attached. execute calls getQlistShareMessage, which first runs
 * createCSVFile and then points the intent at the same path, so the file is written before the
 * share starts. createCSVFile opens mAdapter, fills mQListBean with each local row it reads, and
 * closes the adapter. execute closes the adapter again and replies through the callback.
 */
package com.eldalin.deus.myusedcar.plugin.actions;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.model.QListBean;
import com.eldalin.deus.myusedcar.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QlistMultiShareAction extends Action {
    private JSONObject mResponseObject = new JSONObject();
    private CallbackContext mCallbackContext;
    private JSONArray qlistIds;
    private DatabaseAdapter mAdapter;
    private QListBean mQListBean;
    /**
     * Optional column keys "price", "stocknum", "notes" and "condition"; any other value is
     * ignored, and their order sets the order of the extra columns in both the header and the
     * rows.
     */
    private JSONArray shareColumns;
    /**
     * onlineQlistIds is a comma-separated id list; onLineData is JSON text that createCSVFile
     * reads as quicklist.items.
     */
    private String onlineQlistIds,onLineData;
    private String[] onlineQlist_ids;



    public QlistMultiShareAction(ActionType actionType, JSONArray array,JSONArray shareColumn,String onlineQlistIds,String onLineData, CallbackContext callbackContext) {
        super(actionType);
        this.qlistIds = array;
        this.shareColumns = shareColumn;
        this.mCallbackContext = callbackContext;
        this.onlineQlistIds = onlineQlistIds;
        this.onLineData = onLineData;
        // For example "12,15" gives ["12","15"]; these are later compared as exact strings with
        // each online item's "id".
        this.onlineQlist_ids= onlineQlistIds.split(",");
        }

    @SuppressLint("ShowToast")
    @Override
    public String execute() {

                // If put throws, the error is only printed and the callback below still sends the
                // response object, which is then empty.
                try {
                    getQlistShareMessage();
                    mResponseObject.put("success",true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }



        mAdapter.close();
        mCallbackContext.success(mResponseObject);
        return null;
    }

    private void getQlistShareMessage() {


        createCSVFile();

        // This path must match the one createCSVFile writes to: csv/Qlist.csv under the external
        // storage directory.
        String baseDir = Environment.getExternalStorageDirectory().toString();
        File folder = new File(baseDir, "csv");
        String fileName = "Qlist.csv";
        File f = new File(folder, fileName);
        // The file's existence is only logged; the intent is sent whether or not the file is
        // there.
        if(f.exists()) {

            System.err.println("The CSV File Exists");
        }
        Uri uri = Uri.fromFile(f);



        Intent it = new Intent(Intent.ACTION_SEND);
        it.putExtra(Intent.EXTRA_SUBJECT,"Qlist Values Attached");
        // An empty recipient list leaves the address for the user to fill in.
        it.putExtra(Intent.EXTRA_EMAIL, new String[0]);
        it.putExtra(Intent.EXTRA_TEXT,"Sent from Black Book Digital");
        it.putExtra(Intent.EXTRA_STREAM, uri);
        it.setType("vnd.android.cursor.dir/email");
        Utils.getAppContext().startActivity(Intent.createChooser(it,"Send mail"));



    }

    private void createCSVFile() {

        // The header always has eight fixed columns, and selected extras are added after them; for
        // example, shareColumns ["notes","price"] makes the header end in ",Notes,Price".
        StringBuffer csvContent = new StringBuffer("Year,Make,Model,Series,Style,VIN,UVC,Miles");
        try {
           for(int i=0;i<shareColumns.length();i++)
           {
            String shareColumn = shareColumns.get(i).toString();
            if(shareColumn.equals("price")){

                    csvContent.append(",Price");
            }else if(shareColumn.equals("stocknum")){

                    csvContent.append(",StockNum");
            }else if(shareColumn.equals("notes")){

                    csvContent.append(",Notes");
            }else if(shareColumn.equals("condition")){

                    csvContent.append(",Condition");
            }

           }
            // Rows end with "\r" alone, not "\r\n".
            csvContent.append("\r");
            // mAdapter is first created here, and both the close at the end of this method and the
            // one in execute use it.
            mAdapter = new DatabaseAdapter(Utils.getAppContext());
            mAdapter.open();
           for(int i=0;i<qlistIds.length();i++){
               // An id with no matching database row gives null and adds no row.
               mQListBean = mAdapter.getQlistForID(qlistIds.getInt(i));
               if(mQListBean!=null) {

                   csvContent.append(csv(mQListBean.getYear()) + "," + csv(mQListBean.getMake()) + "," + csv(mQListBean.getModel()) + "," + csv(mQListBean.getSeries()) + "," + csv(mQListBean.getStyle()) + "," + csv(mQListBean.getVehiclevin()) + "," + csv(mQListBean.getUvc()) + "," + csv(mQListBean.getMileage()));

                   for(int j=0;j<shareColumns.length();j++)
                   {
                       String shareColumn = shareColumns.get(j).toString();
                       if(shareColumn.equals("price")){

                               // A null optional value becomes an empty cell, so each row keeps as
                               // many columns as the header.
                               csvContent.append(","+csv(mQListBean.getPrice()!=null?mQListBean.getPrice():""));
                       }else if(shareColumn.equals("stocknum")){

                               csvContent.append(","+csv(mQListBean.getStocknum()!=null?mQListBean.getStocknum():""));
                       }else if(shareColumn.equals("notes")){

                               csvContent.append(","+csv(mQListBean.getNotes()!=null?mQListBean.getNotes():""));
                       }else if(shareColumn.equals("condition")){

                               csvContent.append(","+csv(mQListBean.getCondition()!=null?mQListBean.getCondition():""));
                       }
                   }
                   csvContent.append("\r");

               }
           }

        } catch (JSONException e) {
            // A JSONException stops the local loop, but the rows built so far are kept and the
            // online section still runs.
            e.printStackTrace();
        }

        /*Online Data
        */
        JSONArray itemArray = new JSONArray();
        // Online rows are considered only when the id string is non-empty; any parse failure is
        // swallowed, which leaves itemArray empty.
        if(onlineQlistIds.length()>0) {
            try {
                JSONObject mainJson = new JSONObject(onLineData);
                JSONObject quicklistJson = mainJson.getJSONObject("quicklist");
                itemArray = quicklistJson.getJSONArray("items");

            } catch (Throwable t) {

            }
        }


        if(itemArray.length() >0)
        {

            for (int i = 0; i < itemArray.length(); i++)
            {
                try {
                    JSONObject temp = itemArray.getJSONObject(i);

                    // Only items whose "id" is in the selected online ids become rows.
                    if(java.util.Arrays.asList(onlineQlist_ids).contains(temp.getString("id")))
                    {
                        // The whole string is built before append is called, so a missing base
                        // field throws before anything is added. That item is then skipped, with
                        // no partial row.
                        csvContent.append(csv(temp.getString("year")) + "," + csv(temp.getString("make")) + "," + csv(temp.getString("model")) + "," + csv(temp.getString("series"))+ "," + csv(temp.getString("style")) + ","+ csv(temp.getString("vin")) + ","+ csv(temp.getString("uvc"))+","+ csv(temp.getString("mileageString")));

                        for(int j=0;j<shareColumns.length();j++)
                        {
                            String shareColumn = shareColumns.get(j).toString();
                            if(shareColumn.equals("price")){

                                    // optString returns "" for an absent key; the online key names
                                    // differ from the local ones, for example "stockNum" and
                                    // "mileageString".
                                    csvContent.append(","+csv(temp.optString("price")));
                            }else if(shareColumn.equals("stocknum")){

                                    csvContent.append(","+csv(temp.optString("stockNum")));
                            }else if(shareColumn.equals("notes")){

                                    csvContent.append(","+csv(temp.optString("notes")));
                            }else if(shareColumn.equals("condition")){

                                    csvContent.append(","+csv(temp.optString("condition")));
                            }
                        }

                        csvContent.append("\r");
                    }
                } catch (Throwable t) {
                    Log.e("My App", "Could not parse malformed JSON: \"" + itemArray + "\"");
                }
            }
        }




        String baseDir = Environment.getExternalStorageDirectory().toString();
        File folder = new File(baseDir, "csv");
        if (!folder.exists()){
            // mkdir creates only the last folder level.
            folder.mkdir();
        }
        String fileName = "Qlist.csv";
        File f = new File(folder, fileName);
        if(!f.exists())
        {

            try {
                f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

        }
        if(f.exists())
        {
            try {
            // FileWriter opened without append mode truncates the file, so each export replaces
            // the previous one.
            FileWriter fw=new FileWriter(f);
            BufferedWriter bfWriter = new BufferedWriter(fw);
            bfWriter.write(csvContent.toString());
            bfWriter.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        }
        mAdapter.close();

    }

    /** A CSV cell: a value holding a comma, quote or line break is quoted, with its quotes doubled. */
    private static String csv(String value) {
        // (?s) lets the dot cross line breaks, so multi-line values are matched too. For example
        // a"b,c becomes "a""b,c", while 5000 stays as it is. A null passes through unchanged, and
        // the caller's string concatenation turns it into the text "null".
        return value != null && value.matches("(?s).*[,\"\r\n].*") ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
    }

    /**
     * Reads mQListBean, which after createCSVFile holds the last local row found. The name parts
     * are joined with single spaces.
     */
    private String getSubject() {
        StringBuffer sb = new StringBuffer();
        sb.append("Values for ").append(mQListBean.getYear()+" "+mQListBean.getMake()+" "+mQListBean.getModel()+" "+mQListBean.getSeries()+" "+mQListBean.getStyle());
        return sb.toString();
    }

    /**
     * The name, UVC and VIN lines are always written; the stock number, value, condition, notes
     * and mileage lines appear only when not null.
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
