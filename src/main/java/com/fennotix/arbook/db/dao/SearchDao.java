/*
 * Keeps a search history for each user in search_tb, at most MAX entries, one row per search key
 * with a date string. save opens a transaction, drops an existing row for the same key, evicts the
 * earliest date when the table is full, then inserts. isExits, getsize, delete and deleteMin use
 * db without opening it, so they run within save. getList appends the stored entries to a list the
 * caller passes in and sorts it.
 */
package com.fennotix.arbook.db.dao;

import android.content.Context;
import android.database.Cursor;

import com.fennotix.arbook.Bean.market.SearchBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchDao extends BaseDao
{
    /**
     * 最多存储搜索记录数
     */
    private final int MAX = 9;

    public SearchDao(Context context, String user_id)
    {
        super(context, user_id);
    }

    /**
     * 获得全部查询过的搜索记录，按时间倒序
     */
    public List<SearchBean> getList(List<SearchBean> list)
    {

        opendb();

        String sql = "select * from search_tb where user_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{user_id});

        while(cursor.moveToNext())
        {

            String search_key = cursor.getString(cursor
                    .getColumnIndex("search_key"));

            String date = cursor.getString(cursor.getColumnIndex("date"));

            SearchBean bean = new SearchBean(search_key,date);

            // Rows are added to whatever the list already holds, so the caller's existing entries
            // are kept and sorted together with the new ones.
            list.add(bean);
        }

        cursor.close();
        closedb();
        
        // 排序
        Collections.sort(list, new Comparator<SearchBean>()
        {

            @Override
            public int compare(SearchBean lhs, SearchBean rhs)
            {
                // Compares the date strings as text with rhs first, which gives descending order;
                // that is newest first only when the stored format sorts by time as text.
                return rhs.getDate().compareTo(lhs.getDate());
            }
        });

        return list;
    }

    /**
     * 清除当前用户的全部搜索记录
     */
    public void clear()
    {
        opendb();

        String sql = "delete from search_tb where user_id=?";
        db.execSQL(sql, new Object[]{user_id});

        closedb();
    }

    /**
     * 存储查询的搜索记录
     */
    public void save(SearchBean searchBean)
    {

        opendb();

        beginTransaction();

        // Removing an existing row for the key first means a repeated search moves to the newest
        // date instead of taking a second slot.
        // 首先判断搜索数据是否存在，存在的话先删除
        if(isExits(searchBean))
        {
            delete(searchBean);
        }

        // Checked after the possible delete. With 9 rows that include this key, the delete leaves
        // 8 and nothing is evicted. With 9 rows of other keys, the earliest goes and the insert
        // brings the count back to 9.
        if(getsize() >= MAX)
        {
            // 删除时间最早的搜索数据
            deleteMin();
        }

        // 添加数据
        String sql = "insert into search_tb(user_id,search_key,date) values(?,?,?)";
        db.execSQL(sql, new Object[]{user_id, searchBean.getSearch_key(),searchBean.getDate()});

        commit();

        closedb();

    }

    public boolean isExits(SearchBean searchBean)
    {
        boolean flag = false;

        int i = 0;

        String sql = "select * from search_tb where user_id=? and search_key=?";

        Cursor cursor = db.rawQuery(sql, new String[]{user_id,
                searchBean.getSearch_key()});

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

    /**
     * 获得搜索记录数
     *
     * @return 当前用户的搜索记录条数
     */
    public int getsize()
    {
        int i = 0;

        String sql = "select count(*) from search_tb where user_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{user_id});
        // A count query returns exactly one row, so moving to the last row positions the cursor on
        // it.
        cursor.moveToLast();

        i = cursor.getInt(0);
        cursor.close();

        return i;
    }

    public void delete(SearchBean searchBean)
    {

        String sql = "delete from search_tb where user_id=? and search_key=?";
        db.execSQL(sql, new Object[]{user_id, searchBean.getSearch_key()});

    }

    /**
     * 删除最小时间的记录
     */
    public void deleteMin()
    {
        // Every row that shares the earliest date is removed, so a tie can delete more than one
        // entry.
        String sql = "delete from search_tb where user_id=? and date=(select min(date) from search_tb where user_id=?)";
        db.execSQL(sql, new Object[]{user_id, user_id});
    }

}
