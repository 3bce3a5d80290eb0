/*
 * Part of the stand-in platform (not a platform class): reads and writes DynamicObjects in the H2
 * tables the schema names. A load reads whole rows with their entries and languages; a flat query
 * reads the selected paths ("number", "warnscene.id", "entry.field") as columns, one row per entry
 * row. save inserts or updates by id (a zero id gets a new one) and rewrites the entry rows.
 */
package kd.bos.stub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;

public final class Orm {

    private Orm() {
    }

    /** The DataSet type of values of a Java type (Long, Integer, BigDecimal, Boolean, Date; else text). */
    public static DataType dataType(Class<?> cls) {
        if (cls == Long.class) {
            return DataType.LongType;
        } else if (cls == Integer.class) {
            return DataType.IntegerType;
        } else if (cls == java.math.BigDecimal.class) {
            return DataType.BigDecimalType;
        } else if (cls == Boolean.class) {
            return DataType.BooleanType;
        } else if (cls == java.util.Date.class) {
            return DataType.TimestampType;
        }
        return DataType.StringType;
    }

    public static Class<?> pkType(String entity) {
        return "text".equals(Metadata.pkKind(entity)) ? String.class : Long.class;
    }

    // ------------------------------------------------------------------ filters

    /** Resolves property paths of an entity to columns of the table aliased a. */
    static FilterSql.Resolver resolver(DynamicObjectType type, String alias, Map<String, String> joinedEntries) {
        return property -> resolve(type, alias, property, joinedEntries, new int[] {0});
    }

    private static FilterSql.Column resolve(DynamicObjectType type, String alias, String path,
                                            Map<String, String> joinedEntries, int[] counter) {
        DynamicProperty p = type.getProperty(path);
        if (p != null && !"entry".equals(p.getKind())) {
            return new FilterSql.Column(alias + "." + p.getAlias(), null, null, converter(p));
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            throw new IllegalArgumentException("Entity " + type.getName() + " has no property " + path);
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        DynamicProperty first = type.getProperty(head);
        if (first instanceof BasedataProp) {
            MainEntityType refType = Metadata.get(((BasedataProp) first).getBaseEntityId());
            if ("id".equalsIgnoreCase(rest)) {
                return new FilterSql.Column(alias + "." + first.getAlias(), null, null, converter(refType.getProperty("id")));
            }
            String r = "r" + alias + (counter[0]++);
            FilterSql.Column inner = resolve(refType, r, rest, Collections.emptyMap(), counter);
            return new FilterSql.Column(inner.sql, alias + "." + first.getAlias() + " IN (SELECT " + r + ".fid FROM "
                + refType.getAlias() + " " + r + " WHERE " + inner.prefix, inner.suffix + ")", inner.converter);
        }
        if (first instanceof EntryProp) {
            DynamicObjectType entryType = ((EntryProp) first).getDynamicCollectionItemPropertyType();
            String joined = joinedEntries.get(first.getName());
            if (joined != null) {
                return resolve(entryType, joined, rest, Collections.emptyMap(), counter);
            }
            String e = "e" + alias + (counter[0]++);
            FilterSql.Column inner = resolve(entryType, e, rest, Collections.emptyMap(), counter);
            return new FilterSql.Column(inner.sql, alias + ".fid IN (SELECT " + e + ".fid FROM " + entryType.getAlias() + " "
                + e + " WHERE " + inner.prefix, inner.suffix + ")", inner.converter);
        }
        throw new IllegalArgumentException("Entity " + type.getName() + " has no property " + path);
    }

    private static java.util.function.Function<Object, Object> converter(DynamicProperty p) {
        return converter(dataType(p instanceof BasedataProp ? pkType(((BasedataProp) p).getBaseEntityId()) : p.getPropertyType()));
    }

    /** Filter values as they are stored: booleans as '1'/'0', entity rows as their ids. */
    public static java.util.function.Function<Object, Object> converter(DataType type) {
        if (type == DataType.BooleanType) {
            return v -> DynamicObject.convertSimple(String.class, DynamicObject.convertSimple(Boolean.class, v));
        }
        return v -> v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    static String orderBy(DynamicObjectType type, String alias, String orderBy, Map<String, String> joinedEntries) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        for (String item : orderBy.split(",")) {
            String[] words = item.trim().split("\\s+");
            FilterSql.Column c = resolve(type, alias, words[0], joinedEntries, new int[] {0});
            parts.add(c.sql + (words.length > 1 ? " " + words[1] : ""));
        }
        return " ORDER BY " + String.join(", ", parts);
    }

    // ------------------------------------------------------------------ loading

    public static List<Object> queryIds(MainEntityType type, QFilter[] filters, String orderBy, int offset, int limit) {
        List<Object> params = new ArrayList<>();
        String sql = "SELECT t.fid FROM " + type.getAlias() + " t WHERE "
            + FilterSql.where(filters, resolver(type, "t", Collections.emptyMap()), params)
            + orderBy(type, "t", orderBy, Collections.emptyMap());
        if (limit > 0) {
            sql += " LIMIT " + limit + " OFFSET " + Math.max(offset, 0);
        } else if (offset > 0) {
            sql += " OFFSET " + offset;
        }
        List<Object> ids = new ArrayList<>();
        for (Object[] row : Database.queryRows(sql, params.toArray())) {
            ids.add(row[0]);
        }
        return ids;
    }

    public static DynamicObject[] load(MainEntityType type, QFilter[] filters, String orderBy, int offset, int limit) {
        return loadByIds(type, queryIds(type, filters, orderBy, offset, limit)).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadRef(String entity, Object id) {
        if (id == null) {
            return null;
        }
        List<DynamicObject> list = loadByIds(Metadata.get(entity), Collections.singletonList(id));
        return list.isEmpty() ? null : list.get(0);
    }

    /** Whole rows for the ids, in the order of the ids (missing ids are left out). */
    public static List<DynamicObject> loadByIds(MainEntityType type, Collection<?> ids) {
        List<Object> keys = new ArrayList<>();
        for (Object id : ids) {
            Object key = DynamicObject.convertSimple(type.getPrimaryKey().getPropertyType(),
                id instanceof DynamicObject ? ((DynamicObject) id).getPkValue() : id);
            if (key != null && !keys.contains(key)) {
                keys.add(key);
            }
        }
        if (keys.isEmpty()) {
            return new ArrayList<>();
        }
        String in = placeholders(keys.size());
        Map<Object, DynamicObject> byId = new LinkedHashMap<>();
        for (Map<String, Object> row : rows("SELECT * FROM " + type.getAlias() + " WHERE fid IN (" + in + ")", keys)) {
            DynamicObject obj = new DynamicObject(type);
            fill(obj, type, row);
            byId.put(obj.getPkValue(), obj);
        }
        loadLocales(type, "fid", byId, keys);
        for (IDataEntityProperty ip : type.getProperties()) {
            if (ip instanceof EntryProp) {
                EntryType entryType = (EntryType) ((EntryProp) ip).getDynamicCollectionItemPropertyType();
                Map<Object, DynamicObject> entryRows = new LinkedHashMap<>();
                for (Map<String, Object> row : rows("SELECT * FROM " + entryType.getAlias() + " WHERE fid IN (" + in
                    + ") ORDER BY fid, fseq", keys)) {
                    DynamicObject parent = byId.get(DynamicObject.convertSimple(type.getPrimaryKey().getPropertyType(), row.get("fid")));
                    if (parent == null) {
                        continue;
                    }
                    DynamicObjectCollection collection = parent.getDynamicObjectCollection(ip.getName());
                    DynamicObject entryRow = new DynamicObject(entryType);
                    fill(entryRow, entryType, row);
                    collection.add(entryRow);
                    entryRows.put(entryRow.getPkValue(), entryRow);
                }
                if (!entryRows.isEmpty()) {
                    loadLocales(entryType, "fentryid", entryRows, new ArrayList<>(entryRows.keySet()));
                }
            }
        }
        List<DynamicObject> result = new ArrayList<>();
        for (Object key : keys) {
            if (byId.containsKey(key)) {
                result.add(byId.get(key));
            }
        }
        return result;
    }

    private static void fill(DynamicObject obj, DynamicObjectType type, Map<String, Object> row) {
        for (IDataEntityProperty ip : type.getProperties()) {
            DynamicProperty p = (DynamicProperty) ip;
            if (!"entry".equals(p.getKind()) && row.containsKey(p.getAlias().toLowerCase())) {
                Object v = row.get(p.getAlias().toLowerCase());
                obj.set(p.getName(), "multilang".equals(p.getKind()) ? new OrmLocaleValue() : v);
                if ("multilang".equals(p.getKind()) && v != null) {
                    obj.getLocaleString(p.getName()).put(LocaleString.currentLang(), v.toString());
                }
            }
        }
    }

    private static void loadLocales(DynamicObjectType type, String keyColumn, Map<Object, DynamicObject> objects, List<Object> keys) {
        List<DynamicProperty> multi = multiLangProps(type);
        if (multi.isEmpty()) {
            return;
        }
        Map<Object, Boolean> cleared = new HashMap<>();
        for (Map<String, Object> row : rows("SELECT * FROM " + type.getAlias() + "_l WHERE " + keyColumn + " IN ("
            + placeholders(keys.size()) + ")", keys)) {
            DynamicObject obj = objects.get(DynamicObject.convertSimple(type.getPrimaryKey().getPropertyType(), row.get(keyColumn)));
            if (obj == null) {
                continue;
            }
            for (DynamicProperty p : multi) {
                ILocaleString ls = obj.getLocaleString(p.getName());
                if (cleared.put(obj.getPkValue().toString() + p.getName(), Boolean.TRUE) == null) {
                    ls.clear();
                }
                Object v = row.get(p.getAlias().toLowerCase());
                if (v != null) {
                    ls.put(String.valueOf(row.get("flocaleid")), v.toString());
                }
            }
        }
    }

    /**
     * Flat rows of the selected paths, one per entry row when entry fields are selected. Each row
     * has the paths as its property names (a reference alone reads as its id).
     */
    public static DynamicObject[] queryFlat(MainEntityType type, String fields, QFilter[] filters, String orderBy, int limit) {
        Map<String, String> entryAliases = new LinkedHashMap<>();
        Map<String, String> refAliases = new LinkedHashMap<>();
        StringBuilder joins = new StringBuilder();
        DynamicObjectType rowType = new DynamicObjectType(type.getName(), type.getAlias());
        List<String> selects = new ArrayList<>();
        for (String raw : fields.split(",")) {
            String path = raw.trim();
            if (path.isEmpty()) {
                continue;
            }
            String[] target = new String[1];
            DynamicProperty p = selectPath(type, "t", path, "", entryAliases, refAliases, joins, target);
            selects.add(target[0]);
            String kind = p instanceof BasedataProp ? Metadata.pkKind(((BasedataProp) p).getBaseEntityId()) : p.getKind();
            Class<?> cls = p instanceof BasedataProp ? pkType(((BasedataProp) p).getBaseEntityId()) : p.getPropertyType();
            if ("multilang".equals(kind)) {
                kind = "text";
                cls = String.class;
            }
            rowType.addProperty(new FieldProp(path, p.getAlias(), kind, cls), "id".equals(path));
        }
        List<Object> params = new ArrayList<>();
        String sql = "SELECT " + String.join(", ", selects) + " FROM " + type.getAlias() + " t" + joins + " WHERE "
            + FilterSql.where(filters, resolver(type, "t", entryAliases), params) + orderBy(type, "t", orderBy, entryAliases);
        if (limit > 0) {
            sql += " LIMIT " + limit;
        }
        List<DynamicObject> result = new ArrayList<>();
        for (Object[] row : Database.queryRows(sql, params.toArray())) {
            DynamicObject obj = new DynamicObject(rowType);
            int i = 0;
            for (IDataEntityProperty ip : rowType.getProperties()) {
                obj.set(ip.getName(), row[i++]);
            }
            result.add(obj);
        }
        return result.toArray(new DynamicObject[0]);
    }

    private static DynamicProperty selectPath(DynamicObjectType type, String alias, String path, String prefix,
                                              Map<String, String> entryAliases, Map<String, String> refAliases,
                                              StringBuilder joins, String[] target) {
        DynamicProperty p = type.getProperty(path);
        if (p != null && !"entry".equals(p.getKind())) {
            target[0] = alias + "." + p.getAlias();
            return p;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            throw new IllegalArgumentException("Entity " + type.getName() + " has no property " + path);
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        DynamicProperty first = type.getProperty(head);
        if (first instanceof EntryProp) {
            DynamicObjectType entryType = ((EntryProp) first).getDynamicCollectionItemPropertyType();
            String e = entryAliases.get(first.getName());
            if (e == null) {
                e = "e" + entryAliases.size();
                entryAliases.put(first.getName(), e);
                joins.append(" LEFT JOIN ").append(entryType.getAlias()).append(' ').append(e)
                    .append(" ON ").append(e).append(".fid = ").append(alias).append(".fid");
            }
            return selectPath(entryType, e, rest, prefix + head + ".", entryAliases, refAliases, joins, target);
        }
        if (first instanceof BasedataProp) {
            MainEntityType refType = Metadata.get(((BasedataProp) first).getBaseEntityId());
            if ("id".equalsIgnoreCase(rest)) {
                target[0] = alias + "." + first.getAlias();
                return first;
            }
            String key = prefix + head;
            String r = refAliases.get(key);
            if (r == null) {
                r = "r" + refAliases.size();
                refAliases.put(key, r);
                joins.append(" LEFT JOIN ").append(refType.getAlias()).append(' ').append(r)
                    .append(" ON ").append(r).append(".fid = ").append(alias).append('.').append(first.getAlias());
            }
            return selectPath(refType, r, rest, key + ".", entryAliases, refAliases, joins, target);
        }
        throw new IllegalArgumentException("Entity " + type.getName() + " has no property " + path);
    }

    public static long count(MainEntityType type, QFilter[] filters) {
        List<Object> params = new ArrayList<>();
        String sql = "SELECT COUNT(*) FROM " + type.getAlias() + " t WHERE "
            + FilterSql.where(filters, resolver(type, "t", Collections.emptyMap()), params);
        return ((Number) Database.queryRows(sql, params.toArray()).get(0)[0]).longValue();
    }

    // ------------------------------------------------------------------ writing

    public static void save(DynamicObject obj) {
        MainEntityType type = (MainEntityType) obj.getDynamicObjectType();
        Object pk = obj.getPkValue();
        if (pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L) || pk.toString().trim().isEmpty()) {
            obj.set("id", type.getPrimaryKey().getPropertyType() == String.class ? String.valueOf(Database.nextId()) : Database.nextId());
            pk = obj.getPkValue();
        }
        writeRow(type, obj, "fid", pk, null, 0);
        for (IDataEntityProperty ip : type.getProperties()) {
            if (ip instanceof EntryProp) {
                EntryType entryType = (EntryType) ((EntryProp) ip).getDynamicCollectionItemPropertyType();
                if (!multiLangProps(entryType).isEmpty()) {
                    Database.update("DELETE FROM " + entryType.getAlias() + "_l WHERE fentryid IN (SELECT fentryid FROM "
                        + entryType.getAlias() + " WHERE fid = ?)", pk);
                }
                Database.update("DELETE FROM " + entryType.getAlias() + " WHERE fid = ?", pk);
                int seq = 1;
                for (DynamicObject row : obj.getDynamicObjectCollection(ip.getName())) {
                    Object rowId = row.getPkValue();
                    if (rowId == null || ((Number) rowId).longValue() == 0L) {
                        row.set("id", Database.nextId());
                    }
                    row.set("seq", seq);
                    writeRow(entryType, row, "fentryid", row.getPkValue(), pk, seq++);
                }
            }
        }
    }

    private static void writeRow(DynamicObjectType type, DynamicObject obj, String keyColumn, Object key, Object parentId, int seq) {
        List<String> cols = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        cols.add(keyColumn);
        values.add(key);
        if (parentId != null) {
            cols.add("fid");
            values.add(parentId);
            cols.add("fseq");
            values.add(seq);
        }
        for (IDataEntityProperty ip : type.getProperties()) {
            DynamicProperty p = (DynamicProperty) ip;
            if ("entry".equals(p.getKind()) || type.getPrimaryKey() == p || cols.contains(p.getAlias())) {
                continue;
            }
            Object v;
            if (p instanceof BasedataProp) {
                v = obj.getRefId(p.getName());
                if (v == null && pkType(((BasedataProp) p).getBaseEntityId()) == Long.class) {
                    v = 0L;
                } else if (v == null) {
                    v = " ";
                }
            } else if ("multilang".equals(p.getKind())) {
                ILocaleString ls = obj.getLocaleString(p.getName());
                v = ls == null ? null : ls.getLocaleValue();
            } else {
                v = obj.get(p.getName());
            }
            cols.add(p.getAlias());
            values.add(v);
        }
        Database.update("MERGE INTO " + type.getAlias() + " (" + String.join(", ", cols) + ") KEY (" + keyColumn + ") VALUES ("
            + placeholders(cols.size()) + ")", values.toArray());
        List<DynamicProperty> multi = multiLangProps(type);
        if (!multi.isEmpty()) {
            Database.update("DELETE FROM " + type.getAlias() + "_l WHERE " + keyColumn + " = ?", key);
            Map<String, Map<String, String>> byLang = new LinkedHashMap<>();
            for (DynamicProperty p : multi) {
                ILocaleString ls = obj.getLocaleString(p.getName());
                if (ls != null) {
                    ls.forEach((lang, text) -> byLang.computeIfAbsent(lang, k -> new HashMap<>()).put(p.getAlias(), text));
                }
            }
            for (Map.Entry<String, Map<String, String>> e : byLang.entrySet()) {
                List<String> lcols = new ArrayList<>(List.of("fpkid", keyColumn, "flocaleid"));
                List<Object> lvals = new ArrayList<>(List.of(key + "_" + e.getKey(), key, e.getKey()));
                for (DynamicProperty p : multi) {
                    lcols.add(p.getAlias());
                    lvals.add(e.getValue().get(p.getAlias()));
                }
                Database.update("INSERT INTO " + type.getAlias() + "_l (" + String.join(", ", lcols) + ") VALUES ("
                    + placeholders(lcols.size()) + ")", lvals.toArray());
            }
        }
    }

    public static int delete(MainEntityType type, QFilter[] filters) {
        List<Object> ids = queryIds(type, filters, null, 0, 0);
        return deleteByIds(type, ids);
    }

    public static int deleteByIds(MainEntityType type, Collection<?> ids) {
        if (ids.isEmpty()) {
            return 0;
        }
        List<Object> keys = new ArrayList<>(ids);
        String in = placeholders(keys.size());
        for (IDataEntityProperty ip : type.getProperties()) {
            if (ip instanceof EntryProp) {
                EntryType entryType = (EntryType) ((EntryProp) ip).getDynamicCollectionItemPropertyType();
                if (!multiLangProps(entryType).isEmpty()) {
                    Database.update("DELETE FROM " + entryType.getAlias() + "_l WHERE fentryid IN (SELECT fentryid FROM "
                        + entryType.getAlias() + " WHERE fid IN (" + in + "))", keys.toArray());
                }
                Database.update("DELETE FROM " + entryType.getAlias() + " WHERE fid IN (" + in + ")", keys.toArray());
            }
        }
        if (!multiLangProps(type).isEmpty()) {
            Database.update("DELETE FROM " + type.getAlias() + "_l WHERE fid IN (" + in + ")", keys.toArray());
        }
        return Database.update("DELETE FROM " + type.getAlias() + " WHERE fid IN (" + in + ")", keys.toArray());
    }

    // ------------------------------------------------------------------ helpers

    private static List<DynamicProperty> multiLangProps(DynamicObjectType type) {
        List<DynamicProperty> list = new ArrayList<>();
        for (IDataEntityProperty ip : type.getProperties()) {
            if ("multilang".equals(((DynamicProperty) ip).getKind())) {
                list.add((DynamicProperty) ip);
            }
        }
        return list;
    }

    static String placeholders(int n) {
        return String.join(",", Collections.nCopies(n, "?"));
    }

    private static List<Map<String, Object>> rows(String sql, List<Object> params) {
        return Database.run(sql, params.toArray(), rs -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= n; i++) {
                    row.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), Database.value(rs, i));
                }
                rows.add(row);
            }
            return rows;
        });
    }
}
