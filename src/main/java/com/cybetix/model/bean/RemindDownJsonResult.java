/*
 * Result wrapping a read-only list of RemindData; unlike the other result classes here, it
 * implements Serializable.
 */
package com.cybetix.model.bean;

import java.io.Serializable;
import java.util.List;

public class RemindDownJsonResult extends BaseResult implements Serializable {
    private List<RemindData> DataList;

    public List<RemindData> getDataList() {
        return DataList;
    }

}
