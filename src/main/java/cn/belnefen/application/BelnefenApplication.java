/*
 * Starts the app by initializing ShareSDK and then making sure the bundled glossary database is
 * ready in the static dbSource. checkDataBase decides whether the raw resource is installed or the
 * existing file is opened. This work is done in onCreate, before any screen is created.
 */
package cn.belnefen.application;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.belnefen.atom.db.DBSource;
import cn.belnefen.dictionary.R;
import cn.sharesdk.framework.ShareSDK;

import java.io.File;

/**
 * Application项目全局
 * 
 */
public class BelnefenApplication extends Application {

    /**
     * This fixed path only matches while the package name is cn.belnefen.dictionary.
     */
    private static final String DB_PATH = "/data/data/cn.belnefen.dictionary/databases";    //地址
    private static final String DB_NAME = "/glossary.db"; //保存的数据库文件名
    /**
     * Public and static so it can be reached through the class; it is set once, in onCreate.
     */
    public static DBSource dbSource;

    @Override
    public void onCreate() {
        super.onCreate();

        ShareSDK.initSDK(this);
        
        //判断数据库是否存在
        boolean dbExist = checkDataBase();
        System.out.println("dbExist --- " + dbExist);
        // The raw glossary is installed only when the check fails. Otherwise the installed one is
        // opened.
        dbSource = new DBSource(getApplicationContext(), R.raw.glossary);
        if (!dbExist) {
            dbSource.InstallDatabase();
        } else {
            dbSource.open();
        }
    }
    
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        
        String myPath = DB_PATH + DB_NAME;
        File file = new File(myPath);
        // checkDB is assigned only when openDatabase succeeds, so a missing file, a directory or
        // an SQLiteException all return false and lead to a fresh install.
        if (file.exists() && !file.isDirectory()) {
            try {
                checkDB = SQLiteDatabase.openDatabase(myPath, null,
                        SQLiteDatabase.OPEN_READONLY);
                checkDB.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        return checkDB != null;
    }

}
