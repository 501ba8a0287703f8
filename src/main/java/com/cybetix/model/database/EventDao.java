/*
 * Stores and reads Event rows through an ORMLite Dao that the constructor fetches once from
 * DatabaseHelper, and every public method goes through that Dao. Each SQLException is printed and
 * swallowed, so callers never see an exception from here: writes just return, and reads return
 * null. deleteAll builds on getAllObject and removes the loaded rows one by one.
 */
package com.cybetix.model.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.cybetix.entity.Event;

import java.sql.SQLException;
import java.util.List;

public class EventDao {

    private DatabaseHelper helper = null;
    /**
     * Keyed by an Integer id; it stays null if getDao throws in the constructor.
     */
    private Dao<Event, Integer> eventIntegerDao = null;

    public EventDao(Context context) {
        try {
            helper = DatabaseHelper.getHelper(context);
            eventIntegerDao = helper.getDao(Event.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 创建或更新
    public void createOrUpdateObject(Event event){
        try {
            // ORMLite inserts the row when its id is not yet in the table and updates the existing
            // row otherwise.
            eventIntegerDao.createOrUpdate(event);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 删除特定的事件Object
    public void deleteById(int id){
        try {
            eventIntegerDao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    public void deleteObject(Event event){
        try {
            eventIntegerDao.delete(event);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    // 删除所有
    public void deleteAll(){
        List<Event> events = getAllObject();
        // getAllObject gives null only when its query threw, and then nothing is deleted.
        if(events == null) return;
        for(Event temp : events){
            try {
                eventIntegerDao.delete(temp);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    // 查找
    public Event getObjectById(int id){
        Event event = null;
        try {
            // queryForId yields null when no row has this id, so a null result means either a
            // missing row or a failed query.
            event = eventIntegerDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return event;
    }
    public List<Event> getAllObject(){
        List<Event> events = null;
        try {
            events = eventIntegerDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return events;
    }
}
