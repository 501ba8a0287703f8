/*
 * Result wrapping a read-only list of EventData plus the inherited Status and Explain.
 */
package com.cybetix.model.bean;

import java.util.List;

public class EventDownJsonResult extends BaseResult {
    private List<EventData> DataList;

    public List<EventData> getDataList() {
        return DataList;
    }
}
