/*
 * Keeps the user's channel list in channel_tb. getList appends the saved channels to a list the
 * caller passes in, and saveList replaces all of them in one transaction. save, isExists, delete
 * and clear work on db without opening or closing it, so they are meant to run inside saveList's
 * open transaction.
 */
package com.fennotix.arbook.db.dao;

import android.content.Context;
import android.database.Cursor;

import com.fennotix.arbook.Bean.market.ChannelBean;

import java.util.List;

public class ChannelDao extends BaseDao
{

    public ChannelDao(Context context, String user_id)
    {
        super(context, user_id);
    }

    public void getList(List<ChannelBean> list)
    {
        opendb();

        String sql = "select * from channel_tb where user_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{user_id});

        while(cursor.moveToNext())
        {

            String id = cursor.getString(cursor.getColumnIndex("server_id"));
            String name = cursor.getString(cursor
                    .getColumnIndex("channel_name"));
            String call_name = cursor.getString(cursor
                    .getColumnIndex("call_name"));

            String sort = cursor.getString(cursor.getColumnIndex("sort_id"));

            ChannelBean bean = new ChannelBean(id, name, call_name, sort);

            // Relies on ChannelBean.equals: an equal entry already in the caller's list, whether
            // from an earlier fill or an earlier row, is dropped and the new one is appended at
            // the end.
            if(list.contains(bean))
            {
                list.remove(bean);
            }

            list.add(bean);
        }

        cursor.close();
        closedb();
    }

    public void saveList(List<ChannelBean> list)
    {
        opendb();

        beginTransaction();

        // Clearing first makes the stored rows match the given list exactly instead of merging
        // with older rows.
        clear();

        for(int i = 0; i < list.size(); i++)
        {
            ChannelBean bean = list.get(i);
            save(bean);
        }

        commit();

        closedb();
    }

    public void save(ChannelBean bean)
    {

        // After clear, this only matches duplicates inside the list: with ids a, b, a the second a
        // replaces the first, leaving rows for b and a.
        if(isExists(bean))
        {
            delete(bean);
        }

        String sql = "insert into channel_tb (server_id,user_id,channel_name,call_name,sort_id) values(?,?,?,?,?)";
        db.execSQL(sql, new String[]{bean.getId(), user_id, bean.getName(),
                bean.getCall_name(), bean.getSort_id()});

    }

    public boolean isExists(ChannelBean bean)
    {
        boolean flag = false;

        int i = 0;

        String sql = "select * from channel_tb where user_id=? and server_id=?";

        Cursor cursor = db.rawQuery(sql, new String[]{user_id, bean.getId()});

        while(cursor.moveToNext())
        {
            i++;
        }
        cursor.close();

        if(i > 0)
        {
            flag = true;
        }

        return flag;
    }

    public void delete(ChannelBean channelBean)
    {

        String sql = "delete from channel_tb where user_id=? and server_id=?";
        db.execSQL(sql, new String[]{user_id, channelBean.getId()});

    }

    /**
     * 清除同一个用户对象的全部数据
     */
    public void clear()
    {

        String sql = "delete from channel_tb where user_id=?";
        db.execSQL(sql, new String[]{user_id});

    }

}
