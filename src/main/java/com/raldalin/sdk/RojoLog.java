package com.raldalin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug logger whose messages are filtered by LogLVL; a message is shown only when its level is at
 * most LogLVL.
 */
public class RojoLog{

    private SharedPreferences sharedPref;
    private Context mContext;

    public String AppName = "RaldaLin";
    public boolean IsLive = true;
    public int LogLVL = 0;
    public boolean mShowToast = false;

    /**
     * Positional args: name, live flag, level, toast flag. A non-numeric level makes parseInt
     * throw, so construction fails.
     */
    public RojoLog(String... args){
        AppName = args.length > 0 ? args[0] : "RaldaLin";
        IsLive = args.length > 1 ? Boolean.parseBoolean(args[1]) : true;
        LogLVL = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        mShowToast = args.length > 3 ? Boolean.parseBoolean(args[3]) : false;
    }

    /**
     * <h3>Shows the Array elements in Debug Mode</h3>
     * @param p   Array to be Printed on Screen
     * @param LVL Debug Level required for Showing Message
     */
    public void ShowArray(ArrayList<String> p, int LVL)
    {
        WriteLog("+=============================" , LVL);
        for (int i=0; i < p.size(); i++)
            WriteLog("PrintArr " +  p.get(i).toString(), LVL);
        WriteLog("-=============================", LVL);
    }

    /**
     * <h3>Shows a Directory or File Stucture in Debug Mode</h3>
     * @param _Folder The Directory thats needed to be printed
     * @param LVL     Debug Level Required for Showing Message
     */
    public void ShowDirectory(File _Folder, int LVL)
    {
        WriteLog("ShowDirectory, FolderPath="+_Folder.toString() ,LVL);
        File files[] = _Folder.listFiles();
        // listFiles() returns null for plain files and unreadable directories
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            if(files[i].isFile())
                WriteLog("File "+files[i].getName() ,LVL);
            else if(files[i].isDirectory())
            {
                WriteLog("Directory "+files[i].getName() ,LVL);
                // Recursion follows every subdirectory, so a deep tree yields one log line per
                // entry at the same level.
                ShowDirectory(files[i],LVL);
            }
        }
    }

    /**
     * <h3>Show Log to Screen for Debugging</h3>
     * @param _Message Message to be Printed, logged under the AppName tag
     * @param LVL      Debug Level Required for Showing Message
     */

    public void WriteLog(String _Message, int LVL)
    {
        try{
            // With the default LogLVL of 0, only messages logged at level 0 or below get through.
            if (LogLVL >= LVL)
            {
                Log.d(AppName, _Message);
            }
        }
        catch(Exception ex){
            // Logging failures are reported through java.util.logging so a log call never throws
            // into the caller.
            Logger.getLogger(RaldaLin.class.getName()).log(Level.SEVERE,null,ex);
        }
    }

    public void setContext(Context ctx){
        mContext = ctx;
        // Requires a non-null context; a null one throws here, after mContext has already been
        // set.
        sharedPref = mContext.getSharedPreferences("ROJOPAYPREFS", Context.MODE_PRIVATE);
    }
}
