/*
 * Holds the state of one location field without being a view itself. Four TextViews made in the
 * constructor carry the place text, latitude, longitude and exception text, and the getters read
 * their current text back. A raw Location object and two flags are kept separately and are only
 * stored and returned.
 */
package com.drabevio.marshm.autopunch;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressWarnings("unused")
public class LocationView {

	private String _label = "";
	private String _fname = "";
	private TextView _location, _lat,_lon,_exception;
	Location _loc = null;
	boolean islocpicked = false;
	boolean _islocationavailable = false;
	Context _context = null;
	
	public LocationView(Context context, AttributeSet attr)
	{
		_context = context;
		_location = new TextView(context);
		_lat = new TextView(context);
		_lon = new TextView(context);
		_exception = new TextView(context);
	}
	/**
	 * Has the same effect as setText. The setLocation(Location) overload below stores a raw fix
	 * instead of text.
	 */
	public void setLocation(String val)
	{  
		_location.setText(val);
	}
	
	public void setText(String val)
	{
		_location.setText(val);
	}
	public void setLabel(String label)
	{
		_label = label;
	}
	public String getLabel()
	{
		return _label;
	}
	public void setFieldName(String fieldname)
	{
		_fname = fieldname;
	}
	public String getFieldName()
	{
		return _fname;
	}
	public String getLocation()
	{
		return _location.getText().toString();
	}
	public TextView getLocationField()
	{
		return _location;
	}
	
	/**
	 * Returns the same TextView as getLocationField.
	 */
	public TextView getField()
	{
		return _location;
	}
	
	public void setLatitude(String latval)
	{  
		_lat.setText(latval);
	}
	
	public void setLongitude(String lonval)
	{  
		_lon.setText(lonval);
	}
	public void setException(String exceptionval)
	{  
		_exception.setText(exceptionval);
	}
	
	public TextView getLatitudeField()
	{
		return _lat;
	}
	
	public TextView getLongitudeField()
	{
		return _lon;
	}
	
	public TextView getExceptionField()
	{
		return _exception;
	}
	public String getLatitude()
	{
		return  _lat.getText().toString();  
		
	}
	public String getLongitude()
	{
		return _lon.getText().toString();
	}
	public String getException()
	{
		return _exception.getText().toString();
	}
	
	public void setLocation(Location loc)
	{
		_loc = loc;
	}
	
	/**
	 * Returns the object last given to setLocation(Location), or null before that. The text fields
	 * are never derived from it.
	 */
	public Location getLocationDouble()
	{
		return _loc;
	}
	
	public void setLocationShowing(boolean b)
	{
		_islocationavailable = b;
	}
	public boolean isLocationShowing()
	{
		return _islocationavailable; 
	}
	public void setLocationConverted(boolean b)
	{
		islocpicked = b;
	}
	public boolean isLocationConverted()
	{
		return islocpicked; 
	}
}
