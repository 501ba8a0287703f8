/*
 * ORMLite entity for one row of the local event table; each annotated field becomes a column, and
 * type records what still has to be sent for this row.
 */
package com.cybetix.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 事件 (离线保存).
 */
@DatabaseTable(tableName = "event")
public class Event {
    /**
     * generatedId means an unsaved Event keeps 0 here until the insert assigns its key.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * 同步状态: 0 已同步, 1 添加, 2 删除, 3 修改.
     */
    @DatabaseField
    private int type;
    /**
     * Column names come from the field names, so renaming a field changes the table that
     * DatabaseHelper creates.
     */
    @DatabaseField
    private String EventGUID;
    @DatabaseField
    private String EventType;
    @DatabaseField
    private String EventTime;
    @DatabaseField
    private String Remark;
    @DatabaseField
    private String UserEmail;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getEventGUID() {
        return EventGUID;
    }

    public void setEventGUID(String eventGUID) {
        EventGUID = eventGUID;
    }

    public String getEventType() {
        return EventType;
    }

    public void setEventType(String eventType) {
        EventType = eventType;
    }

    public String getEventTime() {
        return EventTime;
    }

    public void setEventTime(String eventTime) {
        EventTime = eventTime;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public void setUserEmail(String userEmail) {
        UserEmail = userEmail;
    }
}
