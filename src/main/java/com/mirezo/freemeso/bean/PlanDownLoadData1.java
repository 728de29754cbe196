/*
 * Plain data holder that pairs a list of PlanDownLoadData entries with an etag string, exposed
 * only through getters and setters with no validation.
 */
package com.mirezo.freemeso.bean;

import java.util.List;

public class PlanDownLoadData1 {

    private List<PlanDownLoadData> designKmz ;
    private String etag;

    public List<PlanDownLoadData> getDesignKmz() {
        return designKmz;
    }

    public void setDesignKmz(List<PlanDownLoadData> designKmz) {
        this.designKmz = designKmz;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }
}
