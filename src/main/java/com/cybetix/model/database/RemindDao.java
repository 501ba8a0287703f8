/*
 * Persists Remind rows through an ORMLite Dao that the constructor gets from DatabaseHelper, and
 * all other methods reuse it. No method throws: a SQLException is printed, writes simply return,
 * and reads return null. deleteAll depends on getAllObject, loading every row and then deleting
 * each one separately.
 */
package com.cybetix.model.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.cybetix.entity.Remind;

import java.sql.SQLException;
import java.util.List;

public class RemindDao {

    private DatabaseHelper helper = null;
    /**
     * Integer-keyed; left null when the constructor's getDao call throws.
     */
    private Dao<Remind, Integer> remindIntegerDao = null;

    public RemindDao(Context context) {
        try {
            helper = DatabaseHelper.getHelper(context);
            remindIntegerDao = helper.getDao(Remind.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 创建或更新
    public void createOrUpdateObject(Remind remind){
        try {
            // Inserts when the id is not found in the table; otherwise it overwrites the stored
            // row.
            remindIntegerDao.createOrUpdate(remind);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 删除特定的提醒Object
    public void deleteById(int id){
        try {
            remindIntegerDao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public void deleteObject(Remind remind){
        try {
            remindIntegerDao.delete(remind);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    // 删除所有
    public void deleteAll(){
        List<Remind> reminds = getAllObject();
        // A null list means the query failed, so the method stops without deleting anything.
        if(reminds == null) return;
        for(Remind temp : reminds){
            try {
                remindIntegerDao.delete(temp);
            } catch (SQLException e) {
                // One failed delete is printed and does not stop the remaining deletes.
                e.printStackTrace();
            }
        }
    }

    // 查找
    public Remind getObjectById(int id){
        Remind remind = null;
        try {
            // Null is returned both when no row matches and when the query throws.
            remind = remindIntegerDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return remind;
    }
    public List<Remind> getAllObject(){
        List<Remind> reminds = null;
        try {
            reminds = remindIntegerDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return reminds;
    }
}
