/*
 * Part of the stand-in platform (not a platform class): the entity schema. Every metadata/*.json on
 * the class path holds entities, one object each:
 *   "entity": {"table": "...", "name": "display name", "pk": "text" (else long), "views": [...],
 *              "fields": {"field": "type" | {"type", "column", "name", "items", "precision", ...}},
 *              "entries": {"entry": {"table": "...", "fields": {...}}}}
 * Types: text, longtext, int, long, decimal, boolean, date, datetime, multilang, combo, or an entity
 * number (a reference). Columns are "f" + field ("f" + field + "id" for a reference); entry tables
 * have fentryid, fid, fseq; multi-language texts also go to <table>_l (fpkid, fid or fentryid,
 * flocaleid, f<field>). Every metadata/*.sql on the class path (preset data, statements ending
 * with ";" at a line end) is run once the tables exist.
 */
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.exception.KDBizException;

/**
 * Entities load lazily on the first all(), and keys are lower-cased, so when two files define the
 * same entity the later file wins. get() and find() trim and lower-case the number; get() throws
 * KDBizException for an unknown number where find() returns null, while pkKind() lower-cases
 * without trimming. PK_KINDS is filled for every entity before any is built, so sqlType() can give
 * a reference column the key type of its target. A field whose type names no known entity fails
 * the load with IllegalStateException. schemaDdl() merges column lists by table name and column
 * name, so entities sharing a table get a single CREATE TABLE holding the first definition of each
 * column. createSchema() runs that DDL on a raw connection, then the .sql scripts.
 */
public final class Metadata {
    private static Map<String, MainEntityType> entities;
    private static final Map<String, String> PK_KINDS = new LinkedHashMap<>();

    private Metadata() {
    }

    public static synchronized Map<String, MainEntityType> all() {
        if (entities == null) {
            entities = load();
        }
        return entities;
    }

    public static MainEntityType get(String number) {
        MainEntityType t = number == null ? null : all().get(number.trim().toLowerCase());
        if (t == null) {
            throw new KDBizException("No entity metadata for \"" + number + "\".");
        }
        return t;
    }

    public static MainEntityType find(String number) {
        return number == null ? null : all().get(number.trim().toLowerCase());
    }

    /** The kind of an entity's primary key: "long" or "text". */
    public static String pkKind(String number) {
        all();
        String kind = PK_KINDS.get(number.toLowerCase());
        if (kind == null) {
            throw new KDBizException("No entity metadata for \"" + number + "\".");
        }
        return kind;
    }

    private static Map<String, MainEntityType> load() {
        Map<String, JSONObject> specs = new LinkedHashMap<>();
        for (String text : readFiles(".json")) {
            JSONObject json = JSON.parseObject(text, Feature.OrderedField);
            for (String key : json.keySet()) {
                specs.put(key.toLowerCase(), json.getJSONObject(key));
            }
        }
        specs.forEach((k, v) -> PK_KINDS.put(k, "text".equals(v.getString("pk")) ? "text" : "long"));
        Map<String, MainEntityType> result = new LinkedHashMap<>();
        specs.forEach((number, spec) -> result.put(number, build(number, spec, specs)));
        return result;
    }

    private static MainEntityType build(String number, JSONObject spec, Map<String, JSONObject> specs) {
        MainEntityType type = new MainEntityType(number, spec.getString("table"));
        if (spec.containsKey("name")) {
            type.setDisplayName(new LocaleString(spec.getString("name")));
        }
        boolean textPk = "text".equals(spec.getString("pk"));
        type.addProperty(new FieldProp("id", "fid", textPk ? "text" : "long", textPk ? String.class : Long.class), true);
        addFields(type, spec.getJSONObject("fields"), specs);
        JSONArray views = spec.getJSONArray("views");
        if (views != null) {
            views.forEach(v -> type.getViews().add(v.toString()));
        }
        JSONObject entries = spec.getJSONObject("entries");
        if (entries != null) {
            for (String entryName : entries.keySet()) {
                JSONObject entrySpec = entries.getJSONObject(entryName);
                EntryType entryType = new EntryType(entryName, entrySpec.getString("table"), type);
                entryType.addProperty(new FieldProp("id", "fentryid", "long", Long.class), true);
                entryType.addProperty(new FieldProp("seq", "fseq", "int", Integer.class), false);
                addFields(entryType, entrySpec.getJSONObject("fields"), specs);
                type.addProperty(new EntryProp(entryName, entryType), false);
                type.getAllEntities().put(entryName, entryType);
            }
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields, Map<String, JSONObject> specs) {
        if (fields == null) {
            return;
        }
        for (String name : fields.keySet()) {
            Object f = fields.get(name);
            JSONObject fs = f instanceof JSONObject ? (JSONObject) f : new JSONObject();
            String kind = f instanceof JSONObject ? fs.getString("type") : f.toString();
            String column = fs.getString("column");
            DynamicProperty p;
            switch (kind) {
                case "text":
                case "longtext":
                    p = new FieldProp(name, col(column, name), kind, String.class);
                    break;
                case "int":
                    p = new FieldProp(name, col(column, name), kind, Integer.class);
                    break;
                case "long":
                    p = new FieldProp(name, col(column, name), kind, Long.class);
                    break;
                case "decimal":
                    p = new DecimalProp(name, col(column, name), fs.getIntValue("precision") == 0 ? 23 : fs.getIntValue("precision"),
                        fs.containsKey("scale") ? fs.getIntValue("scale") : 10, fs.getBooleanValue("zeroShow"));
                    break;
                case "boolean":
                    p = new FieldProp(name, col(column, name), kind, Boolean.class);
                    break;
                case "date":
                case "datetime":
                    p = new FieldProp(name, col(column, name), kind, Date.class);
                    break;
                case "multilang":
                    p = new MuliLangTextProp(name, col(column, name));
                    break;
                case "combo": {
                    ComboProp combo = new ComboProp(name, col(column, name));
                    JSONObject items = fs.getJSONObject("items");
                    if (items != null) {
                        items.forEach((v, n) -> combo.getComboItems().add(new ValueMapItem(v, new LocaleString(String.valueOf(n)))));
                    }
                    p = combo;
                    break;
                }
                default:
                    if (!specs.containsKey(kind.toLowerCase())) {
                        throw new IllegalStateException("Field " + type.getName() + "." + name + " refers to unknown entity " + kind);
                    }
                    p = new BasedataProp(name, column == null ? "f" + name.toLowerCase() + "id" : column, kind.toLowerCase());
            }
            if (fs.containsKey("name")) {
                p.setDisplayName(new LocaleString(fs.getString("name")));
            }
            fs.forEach((k, v) -> p.getAttributes().put(k, v));
            type.addProperty(p, false);
        }
    }

    private static String col(String column, String name) {
        return column == null ? "f" + name.toLowerCase() : column;
    }

    private static List<String> readFiles(String suffix) {
        List<String> texts = new ArrayList<>();
        try {
            Enumeration<URL> dirs = Metadata.class.getClassLoader().getResources("metadata");
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (JarEntry e : java.util.Collections.list(jar.entries())) {
                        if (e.getName().startsWith("metadata/") && e.getName().endsWith(suffix)) {
                            try (InputStream in = jar.getInputStream(e)) {
                                texts.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                            }
                        }
                    }
                } else {
                    Path dir = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.list(dir)) {
                        for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                            if (p.toString().endsWith(suffix)) {
                                texts.add(Files.readString(p, StandardCharsets.UTF_8));
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot read the entity metadata", e);
        }
        return texts;
    }

    /** The SQL column type of a property. */
    static String sqlType(DynamicProperty p) {
        switch (p.getKind()) {
            case "int":
                return "INT DEFAULT 0";
            case "long":
                return "BIGINT DEFAULT 0";
            case "decimal":
                return "DECIMAL(23,10) DEFAULT 0";
            case "boolean":
                return "CHAR(1) DEFAULT '0'";
            case "date":
            case "datetime":
                return "TIMESTAMP";
            case "ref":
                return "text".equals(pkKind(((BasedataProp) p).getBaseEntityId())) ? "VARCHAR(255)" : "BIGINT DEFAULT 0";
            default:
                return "VARCHAR";
        }
    }

    /**
     * Creates every table, multi-language table and view that is missing, then runs every
     * metadata/*.sql on the class path (preset data) (called once, by Database).
     */
    static void createSchema() {
        try (Connection con = Database.rawConnection(); Statement st = con.createStatement()) {
            for (String sql : schemaDdl()) {
                st.execute(sql);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot create the schema: " + e.getMessage(), e);
        }
        readFiles(".sql").forEach(Database::runScript);
    }

    /** The statements that create the id sequence, every table, multi-language table and view. */
    public static List<String> schemaDdl() {
        List<String> ddl = new ArrayList<>();
        ddl.add("CREATE SEQUENCE IF NOT EXISTS kd_id_seq START WITH 1000001");
        Collection<MainEntityType> types = all().values();
        Map<String, List<String>> tables = new LinkedHashMap<>();
        for (MainEntityType t : types) {
            boolean textPk = t.getPrimaryKey().getPropertyType() == String.class;
            columns(tables, t.getAlias(), "fid " + (textPk ? "VARCHAR(255)" : "BIGINT") + " PRIMARY KEY");
            addColumns(tables, t, t.getAlias(), "fid " + (textPk ? "VARCHAR(255)" : "BIGINT"));
            for (EntityType e : t.getAllEntities().values()) {
                if (e instanceof EntryType) {
                    columns(tables, e.getAlias(), "fentryid BIGINT PRIMARY KEY", "fid " + (textPk ? "VARCHAR(255)" : "BIGINT"), "fseq INT DEFAULT 0");
                    addColumns(tables, e, e.getAlias(), "fentryid BIGINT");
                }
            }
        }
        tables.forEach((table, cols) -> ddl.add("CREATE TABLE IF NOT EXISTS " + table + " (" + String.join(", ", cols) + ")"));
        for (MainEntityType t : types) {
            for (String view : t.getViews()) {
                ddl.add("CREATE OR REPLACE VIEW " + view + " AS SELECT * FROM " + t.getAlias());
            }
        }
        return ddl;
    }

    private static void columns(Map<String, List<String>> tables, String table, String... cols) {
        List<String> list = tables.computeIfAbsent(table.toLowerCase(), k -> new ArrayList<>());
        for (String c : cols) {
            String name = c.split(" ")[0];
            if (list.stream().noneMatch(x -> x.split(" ")[0].equalsIgnoreCase(name))) {
                list.add(c);
            }
        }
    }

    private static void addColumns(Map<String, List<String>> tables, DynamicObjectType t, String table, String localeKey) {
        for (IDataEntityProperty ip : t.getProperties()) {
            DynamicProperty p = (DynamicProperty) ip;
            if ("entry".equals(p.getKind()) || t.getPrimaryKey() == p || "fseq".equals(p.getAlias())) {
                continue;
            }
            columns(tables, table, p.getAlias() + " " + sqlType(p));
            if ("multilang".equals(p.getKind())) {
                columns(tables, table + "_l", "fpkid VARCHAR(64) PRIMARY KEY", localeKey, "flocaleid VARCHAR(20)", p.getAlias() + " VARCHAR");
            }
        }
    }
}
