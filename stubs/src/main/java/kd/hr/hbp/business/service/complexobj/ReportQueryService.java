/*
 * Stands in for the HR base layer's ReportQueryService: runs a complex query (HRComplexObjContext) as
 * one SQL query on the database. The main entity (table t0) is joined by each relation (t1, t2, ...;
 * left join unless "inner") on its conditions; a full path "<entity alias>.<property path>" walks the
 * schema, left-joining referenced tables and entry tables once per path prefix. Entity fields (type
 * "1") are columns, calculated fields (type "2") SQL expressions whose alias and path tokens are
 * replaced by their SQL, user-function fields (type "5") NULL; plug-in fields (type "4") are computed
 * afterwards by the PluginFieldService class their PluginFieldCommonBo names. The DataSet's columns
 * are the field aliases in the context's order, plug-in fields last.
 */
package kd.hr.hbp.business.service.complexobj;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Database;
import kd.bos.stub.FilterSql;
import kd.bos.stub.Metadata;
import kd.bos.stub.Orm;
import kd.hr.hbp.business.service.complexobj.plugin.PluginFieldService;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinCondition;
import kd.hr.hbp.common.model.complexobj.HRComplexObjJoinRelation;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hbp.common.model.complexobj.labelandreport.PluginFieldCommonBo;

public class ReportQueryService {
    /** A quoted literal, or an identifier that may be a field alias or a full path. */
    private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|[\\w.δ]+");

    /** The SQL of a field or path and its column type (null: as the database gives it). */
    private record Col(String sql, DataType type) {
    }

    private final HRComplexObjContext ctx;
    private final Map<String, DynamicObjectType> entities = new HashMap<>();
    private final Map<String, String> tables = new HashMap<>();
    private final List<String> from = new ArrayList<>();
    private final Map<String, String> pathJoins = new HashMap<>();
    private final Map<String, HRComplexObjFieldInfo> fieldsByAlias = new HashMap<>();
    private final Map<String, Col> fieldCols = new HashMap<>();
    private final List<Object> params = new ArrayList<>();
    /** The SQL columns c0, c1, ...: field alias and type (null: as the database gives it). */
    private final List<Field> fields = new ArrayList<>();
    private String selectSql;
    private String orderBy;

    public ReportQueryService(HRComplexObjContext ctx) {
        this.ctx = ctx;
    }

    /** The rows of the query, from start (-1: the first) and at most limit of them (-1: all). */
    public DataSet queryDataSet(int start, int limit) {
        build();
        List<Object> args = new ArrayList<>(params);
        StringBuilder sql = new StringBuilder(selectSql).append(orderBy);
        if (start > 0) {
            sql.append(" OFFSET ? ROWS");
            args.add(start);
        }
        if (limit >= 0) {
            sql.append(" FETCH FIRST ? ROWS ONLY");
            args.add(limit);
        }
        DataSet raw = Database.queryDataSet(sql.toString(), args.toArray());
        Field[] columns = new Field[fields.size()];
        for (int i = 0; i < columns.length; i++) {
            DataType type = fields.get(i).getDataType();
            columns[i] = new Field(fields.get(i).getAlias(), type != null ? type : raw.getRowMeta().getField(i).getDataType());
        }
        List<Object[]> rows = new ArrayList<>();
        for (Row row : raw) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = DynamicObject.convertSimple(columns[i].getDataType().getJavaType(), row.get(i));
            }
            rows.add(values);
        }
        DataSet ds = new DataSet(new RowMeta(columns), rows);
        for (HRComplexObjFieldInfo info : ctx.getComplexObjFieldInfoList()) {
            if ("4".equals(info.getFieldType())) {
                ds = ds.map(pluginFunction(info, ds.getRowMeta()));
            }
        }
        return ds;
    }

    /** The number of rows of the query, without paging. */
    public long queryDataCount(int start, int limit) {
        build();
        List<Object[]> rows = Database.queryRows("SELECT COUNT(*) FROM (" + selectSql + ") q", params.toArray());
        return ((Number) rows.get(0)[0]).longValue();
    }

    /** The plug-in field's PluginFieldCommonBo in the context (by field alias), or null. */
    public static PluginFieldCommonBo getPluginField(HRComplexObjContext ctx, String fieldAlias) {
        return ctx.getPluginFieldList().stream().filter(bo -> fieldAlias.equals(bo.getFieldAlias())).findFirst().orElse(null);
    }

    /** The DataSet column type of a field value type (string when null). */
    public static DataType toDataType(DataTypeEnum type) {
        if (type == null) {
            return DataType.StringType;
        }
        switch (type) {
            case LONG:
                return DataType.LongType;
            case INTEGER:
                return DataType.IntegerType;
            case BIGDECIMAL:
                return DataType.BigDecimalType;
            case BOOLEAN:
                return DataType.BooleanType;
            case DATE:
                return DataType.DateType;
            case DATETIME:
                return DataType.TimestampType;
            default:
                return DataType.StringType;
        }
    }

    private MapFunction pluginFunction(HRComplexObjFieldInfo info, RowMeta rowMeta) {
        PluginFieldCommonBo bo = getPluginField(ctx, info.getAlias());
        if (bo == null) {
            throw new IllegalArgumentException("插件字段没有配置: " + info.getAlias());
        }
        PluginFieldService service;
        try {
            service = (PluginFieldService) Class.forName(bo.getServicePath()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("无法创建插件字段服务: " + bo.getServicePath(), e);
        }
        return bo.getMService() ? service.getPluginFieldAlgoXFunction(ctx, rowMeta, info)
            : service.getPluginFieldAlgoFunction(ctx, rowMeta, info);
    }

    /** Builds the SELECT (without order and paging), its parameters and the ORDER BY, once. */
    private void build() {
        if (selectSql != null) {
            return;
        }
        MainEntityType main = Metadata.get(ctx.getEntityNumber());
        entities.put(ctx.getEntityNumber(), main);
        tables.put(ctx.getEntityNumber(), "t0");
        from.add(main.getAlias() + " t0");
        for (HRComplexObjJoinRelation rel : ctx.getJoinRelationList()) {
            String t = "t" + tables.size();
            MainEntityType type = Metadata.get(rel.getRelEntityNumber());
            entities.put(rel.getRelEntityAlias(), type);
            tables.put(rel.getRelEntityAlias(), t);
            String on = joinCondition(rel.getConditionList());
            from.add(("inner".equalsIgnoreCase(rel.getJoinType()) ? "INNER JOIN " : "LEFT JOIN ") + type.getAlias() + " " + t + " ON " + on);
        }
        for (HRComplexObjFieldInfo info : ctx.getComplexObjFieldInfoList()) {
            if (!"4".equals(info.getFieldType())) {
                fieldsByAlias.put(info.getAlias(), info);
            }
        }
        List<String> columns = new ArrayList<>();
        for (HRComplexObjFieldInfo info : ctx.getComplexObjFieldInfoList()) {
            if (!"4".equals(info.getFieldType())) {
                Col c = field(info.getAlias());
                columns.add(c.sql() + " AS c" + columns.size());
                fields.add(new Field(info.getAlias(), c.type()));
            }
        }
        List<QFilter> filters = new ArrayList<>();
        ctx.getQFilterList().forEach(f -> filters.add(f == null ? null : expandExprs(f)));
        String where = FilterSql.where(filters.toArray(new QFilter[0]), property -> {
            Col c = lookup(property);
            if (c == null) {
                throw new IllegalArgumentException("无法解析过滤字段: " + property);
            }
            return new FilterSql.Column(c.sql(), null, null, Orm.converter(c.type()));
        }, params);
        List<String> order = new ArrayList<>();
        List<SortFieldInfo> sorts = new ArrayList<>(ctx.getSortFieldInfoList());
        sorts.sort(Comparator.comparingInt(SortFieldInfo::getSeq));
        for (SortFieldInfo sort : sorts) {
            Col c = lookup(sort.getFieldAlias());
            if (c != null) {
                order.add(c.sql() + (SortFieldInfo.SORTORD_DESC.equalsIgnoreCase(sort.getSortord()) ? " DESC" : " ASC"));
            }
        }
        order.add("t0.fid");
        orderBy = " ORDER BY " + String.join(", ", order);
        selectSql = "SELECT " + (columns.isEmpty() ? "t0.fid" : String.join(", ", columns)) + " FROM " + String.join(" ", from)
            + " WHERE " + where;
    }

    /** The ON of a relation: each condition compares a path with a path or a value, joined by the logic of the one before. */
    private String joinCondition(List<HRComplexObjJoinCondition> conditions) {
        StringBuilder on = new StringBuilder();
        String logic = null;
        for (HRComplexObjJoinCondition c : conditions) {
            if (logic != null) {
                on.append("or".equalsIgnoreCase(logic) ? " OR " : " AND ");
            }
            Col left = path(c.getLeftField());
            String op = c.getCompareType() == null ? "=" : c.getCompareType().trim();
            if (!List.of("=", "!=", ">", ">=", "<", "<=").contains(op)) {
                throw new IllegalArgumentException("不支持的比较符: " + op);
            }
            on.append(left.sql()).append(' ').append("!=".equals(op) ? "<>" : op).append(' ');
            if ("value".equalsIgnoreCase(c.getRightType())) {
                on.append('?');
                params.add(Orm.converter(left.type()).apply(c.getRightValue()));
            } else {
                on.append(path(c.getRightField()).sql());
            }
            logic = c.getLogic() == null ? "and" : c.getLogic();
        }
        return on.length() == 0 ? "1=1" : on.toString();
    }

    /** A selected field (by alias) or else a full path, or null. */
    private Col lookup(String aliasOrPath) {
        return fieldsByAlias.containsKey(aliasOrPath) ? field(aliasOrPath) : resolve(aliasOrPath);
    }

    /** The SQL of a selected field. */
    private Col field(String alias) {
        Col c = fieldCols.get(alias);
        if (c == null) {
            HRComplexObjFieldInfo info = fieldsByAlias.get(alias);
            if ("2".equals(info.getFieldType())) {
                DataTypeEnum type = info.getDataType();
                c = new Col("(" + expand(info.getFullPath()) + ")", type == null ? null : toDataType(type));
            } else if ("5".equals(info.getFieldType())) {
                c = new Col("NULL", toDataType(info.getDataType()));
            } else {
                c = path(info.getFullPath());
            }
            fieldCols.put(alias, c);
        }
        return c;
    }

    /** Replaces each token of an expression that is a selected field's alias or a full path by its SQL. */
    private String expand(String expr) {
        Matcher m = TOKEN.matcher(expr);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String token = m.group();
            Col c = token.startsWith("'") ? null : lookup(token);
            m.appendReplacement(sb, Matcher.quoteReplacement(c == null ? token : c.sql()));
        }
        return m.appendTail(sb).toString();
    }

    /** The filter with its SQL expressions (QFilter.of) expanded, nests included. */
    private QFilter expandExprs(QFilter f) {
        QFilter r = f.getExpr() != null ? QFilter.of(expand(f.getExpr()), f.getExprParams()) : new QFilter(f.getProperty(), f.getCP(), f.getValue());
        for (Object[] nest : f.getNests()) {
            if ("OR".equals(nest[0])) {
                r.or(expandExprs((QFilter) nest[1]));
            } else {
                r.and(expandExprs((QFilter) nest[1]));
            }
        }
        return r;
    }

    private Col path(String fullPath) {
        Col c = resolve(fullPath);
        if (c == null) {
            throw new IllegalArgumentException("无法解析字段路径: " + fullPath);
        }
        return c;
    }

    /** The column of "<entity alias>.<property path>", or null when it is none. */
    private Col resolve(String fullPath) {
        int dot = fullPath.indexOf('.');
        DynamicObjectType type = dot < 0 ? null : entities.get(fullPath.substring(0, dot));
        return type == null ? null : walk(type, tables.get(fullPath.substring(0, dot)), fullPath.substring(0, dot), fullPath.substring(dot + 1));
    }

    private Col walk(DynamicObjectType type, String table, String key, String path) {
        DynamicProperty p = type.getProperty(path);
        if (p != null && !(p instanceof EntryProp)) {
            return new Col(table + "." + p.getAlias(), typeOf(p));
        }
        int dot = path.indexOf('.');
        DynamicProperty head = dot < 0 ? null : type.getProperty(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        DynamicObjectType next;
        String on;
        if (head instanceof BasedataProp) {
            if ("id".equalsIgnoreCase(rest)) {
                return new Col(table + "." + head.getAlias(), typeOf(head));
            }
            next = Metadata.get(((BasedataProp) head).getBaseEntityId());
            on = ".fid = " + table + "." + head.getAlias();
        } else if (head instanceof EntryProp) {
            next = ((EntryProp) head).getDynamicCollectionItemPropertyType();
            on = ".fid = " + table + ".fid";
        } else {
            return null;
        }
        String joinKey = key + "." + head.getName();
        String j = pathJoins.get(joinKey);
        if (j == null) {
            j = "j" + pathJoins.size();
            pathJoins.put(joinKey, j);
            from.add("LEFT JOIN " + next.getAlias() + " " + j + " ON " + j + on);
        }
        return walk(next, j, joinKey, rest);
    }

    private static DataType typeOf(DynamicProperty p) {
        Class<?> c = p instanceof BasedataProp ? Orm.pkType(((BasedataProp) p).getBaseEntityId()) : p.getPropertyType();
        return "date".equals(p.getKind()) ? DataType.DateType : Orm.dataType(c);
    }
}
