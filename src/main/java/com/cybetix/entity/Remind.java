/*
 * ORMLite entity for one row of the local remind table, laid out like Event: a database-assigned
 * id, a sync-state type, and the reminder's time, way, repeat, explanation and status, all kept as
 * strings, plus the owner's email.
 */
package com.cybetix.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 提醒 (离线保存).
 */
@DatabaseTable(tableName = "remind")
public class Remind {
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * 同步状态: 0 已同步, 1 添加, 2 删除, 3 修改.
     */
    @DatabaseField
    private int type;
    /**
     * These strings are stored as given and never parsed or checked here, so their formats are set
     * by whoever writes them.
     */
    @DatabaseField
    private String RemindGUID;
    @DatabaseField
    private String RemindTime;
    @DatabaseField
    private String RemindWay;
    /**
     * Column names come from the field names, so renaming any field changes the table that
     * DatabaseHelper creates.
     */
    @DatabaseField
    private String Repeat;
    @DatabaseField
    private String Explain;
    @DatabaseField
    private String Status;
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

    public String getRemindGUID() {
        return RemindGUID;
    }

    public void setRemindGUID(String remindGUID) {
        RemindGUID = remindGUID;
    }

    public String getRemindTime() {
        return RemindTime;
    }

    public void setRemindTime(String remindTime) {
        RemindTime = remindTime;
    }

    public String getRemindWay() {
        return RemindWay;
    }

    public void setRemindWay(String remindWay) {
        RemindWay = remindWay;
    }

    public String getRepeat() {
        return Repeat;
    }

    public void setRepeat(String repeat) {
        Repeat = repeat;
    }

    public String getExplain() {
        return Explain;
    }

    public void setExplain(String explain) {
        Explain = explain;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setUserEmail(String userEmail) {
        UserEmail = userEmail;
    }
}
