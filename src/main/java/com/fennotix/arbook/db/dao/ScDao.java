/*
 * Caches market items per channel in sc_tb for the current user. getListByChannel fills a list the
 * caller passes in from the cached rows, and saveList replaces one channel's rows in a
 * transaction. clear removes all of the user's rows and needs the database already open.
 */
package com.fennotix.arbook.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fennotix.arbook.Bean.market.ScBean;

import java.util.List;

public class ScDao extends BaseDao
{

    public ScDao(Context context, String user_id)
    {
        super(context, user_id);
    }

    /**
     * 清除当前用户的本地全部数据
     */
    public void clear()
    {
        String sql = "delete from sc_tb where user_id=?";
        db.execSQL(sql, new String[]{user_id});
    }

    public void getListByChannel(String channel_id, List<ScBean> list)
    {
        opendb();

        String sql = "select * from sc_tb where user_id=? and channel_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{user_id, channel_id});

        while(cursor.moveToNext())
        {
            String id = cursor.getString(cursor.getColumnIndex("server_id"));
            String image = cursor.getString(cursor.getColumnIndex("face_url"));
            String price = cursor.getString(cursor.getColumnIndex("price"));
            String name = cursor.getString(cursor.getColumnIndex("name"));

            ScBean bean = new ScBean(id, image, price, name);

            // An equal ScBean already in the list, by ScBean.equals, is removed so that the row
            // read later replaces it at the end.
            if(list.contains(bean))
            {
                list.remove(bean);
            }
            list.add(bean);
        }

        cursor.close();
        closedb();

    }

    public void saveList(String channel_id, List<ScBean> list)
    {
        opendb();

        beginTransaction();

        StringBuffer sql_inset = new StringBuffer();
        sql_inset.append("insert into sc_tb ");
        sql_inset.append("(server_id,user_id,channel_id,face_url,price,name) ");
        sql_inset.append("values(?,?,?,?,?,?)");

        String sql_delete = "delete from sc_tb where channel_id=? and user_id=?";

        // The insert is compiled once and reused for every item, with its six parameters rebound
        // for each row.
        SQLiteStatement inset_statement = db.compileStatement(sql_inset
                .toString());
        // Only this channel's rows for the user are deleted, so cached items of other channels
        // stay.
        db.execSQL(sql_delete, new Object[]{channel_id, user_id});

        for(int i = 0; i < list.size(); i++)
        {
            ScBean bean = list.get(i);

            // Clearing bindings before each row stops values from the previous item carrying over;
            // bindString rejects null, so every bound field must be non-null.
            inset_statement.clearBindings();

            inset_statement.bindString(1, bean.getId());
            inset_statement.bindString(2, user_id);
            inset_statement.bindString(3, channel_id);
            inset_statement.bindString(4, bean.getImage());
            inset_statement.bindString(5, bean.getPrice());
            inset_statement.bindString(6, bean.getName());

            inset_statement.executeInsert();
        }
        inset_statement.close();

        commit();

        closedb();
    }

}
