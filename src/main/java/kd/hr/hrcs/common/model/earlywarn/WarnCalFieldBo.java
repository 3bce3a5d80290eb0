/*
 * A calculated field of a warning scene or scheme (hrcs_warncalfield): its name and number, the
 * expression, how it is computed (confWay "2" by a plug-in service), the entity fields and calculated
 * fields it refers to, and the plug-in service with its parameter mapping.
 */
package kd.hr.hrcs.common.model.earlywarn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A plain mutable holder with no checks: every setter stores what it is given, null included, and
 * no field is derived from another. Keeping expr, viewExpr, confWay and the plug-in fields
 * consistent with one another is up to whoever fills the bo.
 */
public class WarnCalFieldBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private LocaleString fieldName;
    private String fieldNumber;
    /**
     * index and order are separate ints that both start at 0, so a bo built without setting them
     * takes position 0 in both; nothing here ties one to the other.
     */
    private int index;
    private String expr;
    private String viewExpr;
    private String type;
    private int order;
    private String valueType;
    private String controlType;
    /**
     * Kept as a text code and compared as text; until set it is null, which matches no code.
     */
    private String confWay;
    private boolean selected;
    private String calMethod;
    private boolean hideField;
    private String source;
    private String sourceId;
    private String pluginService;
    private String pluginServiceAppNumber;
    private String pluginServiceCloudNumber;
    private String pluginServicePath;
    /**
     * Unlike the two reference lists below, this has no default, so it stays null until set; read
     * it with a null check.
     */
    private Map<String, String> pluginFieldMap;
    /**
     * Starts as an empty list, so a new bo reports no references rather than null;
     * setRefEntityFields can still replace it with null.
     */
    private List<String> refEntityFields = new ArrayList<>();
    /**
     * Each reference is a whole WarnCalFieldBo that can hold references of its own, so a field's
     * references form nested bos rather than a flat list of numbers.
     */
    private List<WarnCalFieldBo> refCalculateFields = new ArrayList<>();
    private boolean edited;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getExpr() {
        return expr;
    }

    public void setExpr(String expr) {
        this.expr = expr;
    }

    public String getViewExpr() {
        return viewExpr;
    }

    public void setViewExpr(String viewExpr) {
        this.viewExpr = viewExpr;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getConfWay() {
        return confWay;
    }

    public void setConfWay(String confWay) {
        this.confWay = confWay;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCalMethod() {
        return calMethod;
    }

    public void setCalMethod(String calMethod) {
        this.calMethod = calMethod;
    }

    public boolean isHideField() {
        return hideField;
    }

    public void setHideField(boolean hideField) {
        this.hideField = hideField;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getPluginService() {
        return pluginService;
    }

    public void setPluginService(String pluginService) {
        this.pluginService = pluginService;
    }

    public String getPluginServiceAppNumber() {
        return pluginServiceAppNumber;
    }

    public void setPluginServiceAppNumber(String pluginServiceAppNumber) {
        this.pluginServiceAppNumber = pluginServiceAppNumber;
    }

    public String getPluginServiceCloudNumber() {
        return pluginServiceCloudNumber;
    }

    public void setPluginServiceCloudNumber(String pluginServiceCloudNumber) {
        this.pluginServiceCloudNumber = pluginServiceCloudNumber;
    }

    public String getPluginServicePath() {
        return pluginServicePath;
    }

    public void setPluginServicePath(String pluginServicePath) {
        this.pluginServicePath = pluginServicePath;
    }

    public Map<String, String> getPluginFieldMap() {
        return pluginFieldMap;
    }

    public void setPluginFieldMap(Map<String, String> pluginFieldMap) {
        this.pluginFieldMap = pluginFieldMap;
    }

    /**
     * Returns the list the bo holds, not a copy, so adding to the result changes the bo's
     * references.
     */
    public List<String> getRefEntityFields() {
        return refEntityFields;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up in
     * the bo.
     */
    public void setRefEntityFields(List<String> refEntityFields) {
        this.refEntityFields = refEntityFields;
    }

    public List<WarnCalFieldBo> getRefCalculateFields() {
        return refCalculateFields;
    }

    public void setRefCalculateFields(List<WarnCalFieldBo> refCalculateFields) {
        this.refCalculateFields = refCalculateFields;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    /**
     * Leaves every field at its default: null texts and map, 0 for index and order, false flags
     * and the two empty reference lists.
     */
    public WarnCalFieldBo() {
    }

    /**
     * Sets only the name and the number; everything else stays as the no-argument constructor
     * leaves it.
     */
    public WarnCalFieldBo(LocaleString fieldName, String fieldNumber) {
        this.fieldName = fieldName;
        this.fieldNumber = fieldNumber;
    }
}
