/*
 * Result wrapping a read-only list of LeaguerData plus the inherited Status and Explain.
 */
package com.cybetix.model.bean;

import java.util.List;

public class LeaguerListJsonResult extends BaseResult {
    private List<LeaguerData> DataList;

    public List<LeaguerData> getDataList() {
        return DataList;
    }

}
