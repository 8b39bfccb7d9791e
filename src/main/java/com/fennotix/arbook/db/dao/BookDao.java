/*
 * Stores the current user's books in book_tb, keyed by server_id and by download URL, and maps
 * each row to a BookBean. Methods that read or update rows open the database themselves and close
 * it afterwards. isExists, delete and clear use db as it stands, so they need a handle the caller
 * has already opened, as save does. save replaces any row with the same server_id inside a
 * transaction, and the state and path setters update rows found by download URL.
 */
package com.fennotix.arbook.db.dao;

import android.content.Context;
import android.database.Cursor;

import com.fennotix.arbook.Bean.bookrack.BookBean;

import java.util.ArrayList;
import java.util.List;

public class BookDao extends BaseDao
{

    public static final String FAIL = "fail";
    public static final String PRIMITIVE = "primitive";
    public static final String SUCCESS = "success";

    public BookDao(Context context, String user_id)
    {
        super(context, user_id);
    }

    /**
     * Counts the rows in book_tb of any user that hold this book, and is true at two or more; the
     * count is taken before the bean's row is deleted, so the deleted row is included.
     */
    public boolean getUserhasBook(BookBean bean)
    {

        boolean flag = false;

        int i = 0;

        String getbook_sql = "select * from book_tb";
        opendb();

        Cursor c = db.rawQuery(getbook_sql, new String[]{});

        while(c.moveToNext())
        {
            if(bean.getBook_id().equals(c.getString(c.getColumnIndex("server_id"))))
            {
                i++;
            }
        }
        c.close();

        if(i >= 2)
        {
            flag = true;
        }

        delete(bean);
        closedb();
        return flag;

    }

    public List<BookBean> getList()
    {

        opendb();

        List<BookBean> list = new ArrayList<BookBean>();

        String getBook_sql = "select * from book_tb where user_id=?";

        Cursor cursor = db.rawQuery(getBook_sql,
                new String[]{user_id});

        while(cursor.moveToNext())
        {

            String book_id = cursor.getString(cursor
                    .getColumnIndex("server_id"));
            String book_name = cursor.getString(cursor
                    .getColumnIndex("book_name"));
            String face_url = cursor.getString(cursor
                    .getColumnIndex("face_url"));
            String download_url = cursor.getString(cursor
                    .getColumnIndex("down_url"));
            String state = cursor.getString(cursor.getColumnIndex("state"));
            String sdcard_path = cursor.getString(cursor
                    .getColumnIndex("sdcard_path"));
            String parent_path = cursor.getString(cursor
                    .getColumnIndex("parent_path"));

            BookBean bean = new BookBean(book_name, book_id, face_url,
                    download_url, sdcard_path, parent_path, state);

            // An equal bean, by BookBean.equals, already in the list is removed first, so the
            // later row wins and takes the last place; rows A, B, A2 with A equal to A2 give [B,
            // A2].
            if(list.contains(bean))
            {
                list.remove(bean);
            }

            list.add(bean);

        }

        cursor.close();
        closedb();

        return list;
    }

    public void save(BookBean bean)
    {
        opendb();
        beginTransaction();

        // Deleting any row with the same server_id before inserting keeps one row per user and
        // book on this path, and the transaction makes the replacement all-or-nothing.
        if(isExists(bean))
        {
            delete(bean);
        }

        String sql = "insert into book_tb(server_id,user_id,book_name,face_url,down_url,state,parent_path,sdcard_path) values(?,?,?,?,?,?,?,?)";
        // The order of the values array must match the column list, and user_id comes from the DAO
        // rather than from the bean.
        db.execSQL(sql,
                new String[]{bean.getBook_id(), user_id, bean.getBook_Name(),
                        bean.getFace_url(), bean.getDownload_url(), bean.getState(), bean.getParentPath(),bean.getSdcard_path()});

        commit();
        closedb();
    }

    /**
     * 获得数据库中的书籍对象
     */
    public BookBean getBean(String download_url)
    {

        BookBean book = null;

        opendb();

        String sql = "select * from book_tb where user_id=? and down_url=?";

        Cursor cursor = db.rawQuery(sql, new String[]{user_id, download_url});

        // Only the first row matching the user and download URL is read; with no match the method
        // returns null.
        if(cursor.moveToNext())
        {

            String book_name = cursor.getString(cursor
                    .getColumnIndex("book_name"));
            String book_id = cursor.getString(cursor
                    .getColumnIndex("server_id"));
            String face_url = cursor.getString(cursor
                    .getColumnIndex("face_url"));

            String down_url = cursor
                    .getString(cursor.getColumnIndex("down_url"));

            String sdcard_path = cursor.getString(cursor
                    .getColumnIndex("sdcard_path"));
            
            String parent_path = cursor.getString(cursor.getColumnIndex("parent_path"));

            String state = cursor.getString(cursor.getColumnIndex("state"));

            book = new BookBean(book_name, book_id, face_url, down_url,
                    sdcard_path, parent_path, state);
        }
        cursor.close();
        closedb();

        return book;
    }

    /**
     * 根据ID判断是否数据库已存在该条记录
     */
    public boolean isExists(BookBean bookBean)
    {
        boolean flag = false;

        int i = 0;

        // Runs on db without opening it, so it relies on a handle the caller has opened, as save
        // does; any matching row makes the result true.
        String sql = "select * from book_tb where user_id=? and server_id=?";

        Cursor cursor = db.rawQuery(sql, new String[]{user_id,
                bookBean.getBook_id()});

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

    public void delete(BookBean bean)
    {
        // Also runs without opendb, so the caller must hold the database open; getUserhasBook
        // calls it before closedb.
        String sql = "delete from book_tb where user_id=? and server_id=?";

        db.execSQL(sql, new Object[]{user_id, bean.getBook_id()});
    }

    public void clear()
    {
        // Removes all of this user's books; like delete, it needs db already open.
        String sql = "delete from book_tb where user_id=?";
        db.execSQL(sql, new Object[]{user_id});
    }

    public String getBookState(String down_url)
    {
        String state = null;
        opendb();
        String sql = "select state from book_tb where user_id=? and down_url=?";

        Cursor cursor = db.rawQuery(sql, new String[]{user_id, down_url});

        // If several rows share the download URL, the loop keeps the state of the last one; with
        // no row, state stays null.
        while(cursor.moveToNext())
        {
            state = cursor.getString(cursor.getColumnIndex("state"));
        }

        cursor.close();
        closedb();

        return state;
    }

    public void setBookState(String down_url, String state)
    {
        opendb();

        String sql = "update book_tb set state=? where user_id=? and down_url=?";

        // Updates every row of this user with that download URL, outside any transaction; if no
        // row matches, nothing changes and no error is raised.
        db.execSQL(sql, new String[]{state, user_id, down_url});

        closedb();
    }

    public void setBookState(String down_url, String parent_path,
            String sdcard_path, String state)
    {

        opendb();

        // Works like the two-argument form but also rewrites both paths in the same statement.
        String sql = "update book_tb set state=?,parent_path=?,sdcard_path=? where user_id=? and down_url=?";

        db.execSQL(sql, new String[]{state, parent_path, sdcard_path, user_id,
                down_url});
        closedb();
    }
}
