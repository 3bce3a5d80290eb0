/*
 * Stands in for the HR base layer's PluginFieldCommonBo: a query field computed by a plug-in field
 * service - its alias, where the service is (app, cloud, service path: the PluginFieldService class),
 * its data type and which query fields feed its parameters (parameter number to field alias).
 */
package kd.hr.hbp.common.model.complexobj.labelandreport;

import java.io.Serializable;
import java.util.Map;

import kd.hr.hbp.common.model.complexobj.DataTypeEnum;

public class PluginFieldCommonBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String fieldAlias;
    private boolean mService;
    private String app;
    private String cloud;
    private String servicePath;
    private DataTypeEnum dataType;
    private Map<String, String> paramFieldMap;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public boolean getMService() {
        return mService;
    }

    public void setMService(boolean mService) {
        this.mService = mService;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getCloud() {
        return cloud;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public String getServicePath() {
        return servicePath;
    }

    public void setServicePath(String servicePath) {
        this.servicePath = servicePath;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }

    public Map<String, String> getParamFieldMap() {
        return paramFieldMap;
    }

    public void setParamFieldMap(Map<String, String> paramFieldMap) {
        this.paramFieldMap = paramFieldMap;
    }
}
