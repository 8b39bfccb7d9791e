/*
 * Base for the table DAOs: it holds the user id that scopes every query and one SQLiteDatabase
 * handle per instance, which the constructor opens writable through ARDBHelper. Subclass methods
 * usually call opendb, work on db and then call closedb, wrapping writes in beginTransaction
 * followed by commit or rollback.
 */
package com.fennotix.arbook.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fennotix.arbook.db.ARDBHelper;

public class BaseDao
{

    private Context context;
    
    public Context getContext()
    {
        return context;
    }

    public String user_id;

    public BaseDao(Context context, String user_id)
    {
        this.context = context;
        this.user_id = user_id;
        this.dbHelper = new ARDBHelper(this.context);
        
        // A new instance starts with db null, so this branch opens a writable database.
        if(db == null)
        {
            db = dbHelper.getWritableDatabase();
        }
        else
        {
            if(!db.isOpen())
            {
                db = dbHelper.getWritableDatabase();
            }
        }    
    }
    
    private ARDBHelper dbHelper;
    
    public SQLiteDatabase db;

    protected void beginTransaction()
    {
        db.beginTransaction();
    }

    /**
     * Marking success before ending the transaction keeps its changes; rollback ends it without
     * marking, so the changes are discarded.
     */
    protected void commit()
    {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    protected void rollback()
    {
        db.endTransaction();
    }
    //关闭数据库
    public void closedb()
    {
        if(db != null && db.isOpen())
        {
            db.close();
        }
    }
    //开启数据库
    public void opendb()
    {
        // Reopens only a handle that exists but has been closed; a null db is left as it is.
        if(db != null)
        {
            if(!db.isOpen())
            {
                db = dbHelper.getWritableDatabase();
            }
        }
        
    
    }

    public final void clearAll()
    {
        String delete_book = "delete from book_tb where user_id=?";
        String delete_channel = "delete from channel_tb where user_id=?";
        String delete_sc = "delete from sc_tb where user_id=?";

        String delete_search = "delete from search_tb where user_id=?";

        opendb();

        // The four deletes run in one transaction, so the user's rows go from all four tables
        // together.
        beginTransaction();

        db.execSQL(delete_book, new Object[]{user_id});
        db.execSQL(delete_channel, new String[]{user_id});
        db.execSQL(delete_sc, new String[]{user_id});
        db.execSQL(delete_search, new Object[]{user_id});

        commit();

        closedb();
    }
}
