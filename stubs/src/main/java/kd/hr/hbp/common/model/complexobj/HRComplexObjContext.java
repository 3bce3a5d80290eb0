/*
 * Stands in for the HR base layer's HRComplexObjContext: a complex query - the main entity (alias =
 * its number), the joined entities, the selected fields, the filters (on field aliases or full paths),
 * the sort and the plug-in fields.
 */
package kd.hr.hbp.common.model.complexobj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.labelandreport.PluginFieldCommonBo;

public class HRComplexObjContext implements Serializable {
    private static final long serialVersionUID = 1L;
    private String entityNumber;
    private List<HRComplexObjJoinRelation> joinRelationList = new ArrayList<>();
    private List<HRComplexObjFieldInfo> complexObjFieldInfoList = new ArrayList<>();
    private List<QFilter> qFilterList = new ArrayList<>();
    private List<SortFieldInfo> sortFieldInfoList = new ArrayList<>();
    private List<PluginFieldCommonBo> pluginFieldList = new ArrayList<>();

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<HRComplexObjJoinRelation> getJoinRelationList() {
        return joinRelationList;
    }

    public void setJoinRelationList(List<HRComplexObjJoinRelation> joinRelationList) {
        this.joinRelationList = joinRelationList;
    }

    public List<HRComplexObjFieldInfo> getComplexObjFieldInfoList() {
        return complexObjFieldInfoList;
    }

    public void setComplexObjFieldInfoList(List<HRComplexObjFieldInfo> complexObjFieldInfoList) {
        this.complexObjFieldInfoList = complexObjFieldInfoList;
    }

    public List<QFilter> getQFilterList() {
        return qFilterList;
    }

    public void setQFilterList(List<QFilter> qFilterList) {
        this.qFilterList = qFilterList;
    }

    public List<SortFieldInfo> getSortFieldInfoList() {
        return sortFieldInfoList;
    }

    public void setSortFieldInfoList(List<SortFieldInfo> sortFieldInfoList) {
        this.sortFieldInfoList = sortFieldInfoList;
    }

    public List<PluginFieldCommonBo> getPluginFieldList() {
        return pluginFieldList;
    }

    public void setPluginFieldList(List<PluginFieldCommonBo> pluginFieldList) {
        this.pluginFieldList = pluginFieldList;
    }

    @Override
    public String toString() {
        return "HRComplexObjContext{entity=" + entityNumber + ", joins=" + joinRelationList + ", fields=" + complexObjFieldInfoList
            + ", filters=" + qFilterList + ", sort=" + sortFieldInfoList + "}";
    }
}
