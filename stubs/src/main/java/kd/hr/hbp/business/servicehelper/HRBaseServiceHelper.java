/*
 * Stands in for the HR base layer's kd.hr.hbp.business.servicehelper.HRBaseServiceHelper: the data
 * access of one entity. load/query return whole rows (that can be saved back); queryOriginal*
 * and queryDataSet return flat rows of the selected paths.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Metadata;
import kd.bos.stub.Orm;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    private MainEntityType type() {
        return Metadata.get(entityName);
    }

    /** A new object of the entity; like the platform's, it carries its creation time (createtime) where the entity has one. */
    public DynamicObject generateEmptyDynamicObject() {
        DynamicObject obj = new DynamicObject(type());
        if (obj.containsProperty("createtime")) {
            obj.set("createtime", new Date());
        }
        return obj;
    }

    public DynamicObject loadSingle(Object pk) {
        if (pk == null) {
            return null;
        }
        List<DynamicObject> list = Orm.loadByIds(type(), Collections.singletonList(pk));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * selectProperties is ignored here and every property of the entity is loaded, whereas the
     * platform loads only the listed properties.
     */
    public DynamicObject[] load(String selectProperties, QFilter[] filters) {
        return Orm.load(type(), filters, null, 0, 0);
    }

    public DynamicObject[] load(String selectProperties, QFilter[] filters, String orderBy) {
        return Orm.load(type(), filters, orderBy, 0, 0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Orm.load(type(), filters, null, 0, 0);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return Orm.loadByIds(type(), Arrays.asList(pks)).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return Orm.load(type(), filters, null, 0, 0);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return Orm.load(type(), filters, orderBy, 0, 0);
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = Orm.load(type(), filters, null, 0, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String selectProperties, Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return Orm.queryFlat(type(), selectProperties, filters, null, 0);
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters, String orderBy) {
        return Orm.queryFlat(type(), selectProperties, filters, orderBy, 0);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(Arrays.asList(Orm.queryFlat(type(), selectProperties, filters, null, 0)));
        return rows;
    }

    public DynamicObject queryOriginalOne(String selectProperties, Object pk) {
        DynamicObject[] rows = Orm.queryFlat(type(), selectProperties, new QFilter[] {new QFilter("id", "=", pk)}, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = Orm.queryFlat(type(), selectProperties, filters, null, 1);
        return rows.length == 0 ? null : rows[0];
    }

    /** Flat rows of the selected paths as a DataSet whose fields are named by the paths. */
    public DataSet queryDataSet(String algoKey, String selectProperties, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = Orm.queryFlat(type(), selectProperties, filters, orderBy, 0);
        List<IDataEntityProperty> props = new ArrayList<>();
        if (rows.length > 0) {
            props.addAll(rows[0].getDynamicObjectType().getProperties());
        } else {
            for (String f : selectProperties.split(",")) {
                if (!f.trim().isEmpty()) {
                    props.add(new kd.bos.entity.property.FieldProp(f.trim(), f.trim(), "text", String.class));
                }
            }
        }
        Field[] fields = new Field[props.size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new Field(props.get(i).getName(), Orm.dataType(props.get(i).getPropertyType()));
        }
        List<Object[]> data = new ArrayList<>();
        for (DynamicObject row : rows) {
            Object[] values = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                values[i] = row.get(fields[i].getAlias());
            }
            data.add(values);
        }
        return new DataSet(new RowMeta(fields), data);
    }

    public boolean isExists(QFilter filter) {
        return Orm.count(type(), new QFilter[] {filter}) > 0;
    }

    public boolean isExists(QFilter[] filters) {
        return Orm.count(type(), filters) > 0;
    }

    public Object[] save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            Orm.save(obj);
        }
        return objects;
    }

    public Object saveOne(DynamicObject object) {
        Orm.save(object);
        return object.getPkValue();
    }

    public void update(DynamicObject[] objects) {
        save(objects);
    }

    public void updateOne(DynamicObject object) {
        Orm.save(object);
    }

    public void updateDataOne(DynamicObject object) {
        Orm.save(object);
    }

    public void delete(Object[] pks) {
        Orm.deleteByIds(type(), Arrays.asList(pks));
    }

    public void deleteByFilter(QFilter[] filters) {
        Orm.delete(type(), filters);
    }
}
