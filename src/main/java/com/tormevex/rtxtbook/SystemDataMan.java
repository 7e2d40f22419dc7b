/*
 * Singleton over the inherited preference store that records whether the app has been opened
 * before.
 */
package com.tormevex.rtxtbook;

import com.tormevex.base.http.SuperDataMan;

public class SystemDataMan extends SuperDataMan{
    private SystemDataMan(){}
    private static SystemDataMan dataMan = null;
    public synchronized static SystemDataMan getDataMan(){
        if(dataMan == null)
            dataMan = new SystemDataMan();
        return dataMan;
    }

    public boolean isFirstCome(){
        String val = getPref("app_config_first","0");
        // True while the stored value is "0", the fallback passed to getPref, until saveFirstCome
        // writes "1".
        if("0".equalsIgnoreCase(val)){
            return true;
        }
        return false;
    }
    public void saveFirstCome(){
        savePref("app_config_first","1");
    }
}
