package com.eldalin.deus.myusedcar.plugin.actions;

import com.eldalin.deus.myusedcar.data.DatabaseAdapter;
import com.eldalin.deus.myusedcar.utils.Utils;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class DeleteQlistMedia extends Action
{
	/** JSONArray containing qListPhotos Array */
	private JSONArray 		qListPhotosArr;
		
	/** CallbackContext object */
	private	CallbackContext mCallbackContext;
	
	/**	Constructor */
	public DeleteQlistMedia(ActionType actionType,JSONArray qListPhotosArr, CallbackContext callContext)
	{
		super(actionType);
		this.qListPhotosArr = qListPhotosArr;
		this.mCallbackContext = callContext;
	}
	
	
	/*** Overridden method from Object class - Compares two object references */
    @Override
    public boolean equals(Object that)
    {
        return EqualsBuilder.reflectionEquals(this, that);
    }

    /**
     * Overridden method from Object class - Gets values of instance variables
     * of a class within square brackets
     */
    @Override
    public String toString()
    {
        return ToStringBuilder.reflectionToString(this);
    }
	
	
	/** Delete the media stored*/
	@Override
	public String execute() 
	{
		DatabaseAdapter da = new DatabaseAdapter(Utils.getAppContext());
		da.open();
		try 
		{
			int position = qListPhotosArr.getInt(0);
			int id		 = qListPhotosArr.getInt(1);
			da.deleteQlistMedia(position, id);
			new QlistMediaAction(ActionType.QLISTACTION, id, mCallbackContext).execute();
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			da.close();
		}
		
		return null;
	}
	
}
