/*
 * Parses a server reply laid out as [error, status, data]: an empty error text means success, the
 * status string marks maintenance or suspension, and the third slot is the payload array. For
 * example ["", "Maintenance", [...]] is a valid response with isMaintenance true.
 */
package com.drabevio.marshm.autopunch;

import android.util.Log;

import org.json.JSONArray;

public class CratioResponse {

    String _errorvalue ="";
    boolean _ismaintenance = false;
    boolean _issuspended = false;
    JSONArray _data = null;

    public CratioResponse(JSONArray jsonarr){
        try {
            if(jsonarr!= null){
                // JSONArray.isNull is true for a JSON null and for a missing index, so an empty
                // array leaves every field at its default.
                if(!jsonarr.isNull(0)){
                    _errorvalue = jsonarr.getString(0);

                }
                String status="";
                if(jsonarr.length()>1){
                    if(!jsonarr.isNull(1)){
                        status  = jsonarr.getString(1);
                    }
                    // Status matching is exact and case-sensitive; any other text, or a missing
                    // status, leaves both flags false.
                    _ismaintenance = status.equals("Maintenance");
                    _issuspended = status.equals("Suspended");

                    if(jsonarr.length()>2){
                        if(!jsonarr.isNull(2)){
                            _data  = jsonarr.getJSONArray(2);
                        }
                    }
                }
            }
        }catch (Exception e){
            // Malformed responses keep the defaults
        }

    }
    private static String getTag(){
        return "CratioResponse";
    }

    public boolean isSuspened(){
        return _issuspended;
    }
    public boolean isMaintenance(){
        return _ismaintenance;
    }
    public boolean isValidResponse(){
        // Only an empty error string counts as valid; an error of JSON null also stays "" and
        // passes.
        return _errorvalue.equalsIgnoreCase("");
    }
    public String getErrorString(){
        return _errorvalue;
    }
    public JSONArray getData(){
        return _data;
    }
    /**
     * Unlike isValidResponse, this is false only for the two connection failures; any other error
     * text still returns true.
     */
    public boolean isValidReturn(){
        boolean isvalid=true;
        if(_errorvalue.equals("Unable to connect to Server")||_errorvalue.equals("timeout")){

            isvalid=false;
        }
        return isvalid;
    }
    private static String getstacktrace(Exception e){
        return Log.getStackTraceString(e);
    }
}
