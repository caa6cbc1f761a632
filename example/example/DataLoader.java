/*
 * Reads a JSON data file and applies it in three steps: it sets the current user id from "user",
 * stores each row under "entities" as a DynamicObject in DataStore, then runs each SQL text under
 * "sql" on the database route named by its key. toRow and toValue turn JSON values into the Java
 * values that rows hold, and Main reuses toValue for task parameters and dates. A missing
 * "entities" or "sql" section yields no fields, so that step does nothing.
 */
package example;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.DataStore;

/**
 * Loads a data file into the platform stand-in: the current user, the rows of each entity, and SQL
 * run on each route's database after its schema. The format is in the README.
 */
public final class DataLoader {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private DataLoader() {
    }

    public static void loadFile(Path file) throws IOException {
        loadText(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /**
     * The sections are applied in a fixed order: the user first, then all entity rows, then SQL,
     * so every statement runs after all rows are stored. Within a section, keys and array items go
     * in document order.
     */
    public static void loadText(String json) throws IOException {
        JsonNode root = MAPPER.readTree(json);
        if (root.has("user")) {
            // asLong gives 0 for a value that is not a number.
            RequestContext.get().setCurrUserId(root.get("user").asLong());
        }
        Iterator<Map.Entry<String, JsonNode>> entities = root.path("entities").fields();
        while (entities.hasNext()) {
            Map.Entry<String, JsonNode> entity = entities.next();
            // Each entity key maps to an array of row objects, and the key becomes the entity type
            // of every row built from it.
            for (JsonNode row : entity.getValue()) {
                DataStore.put(toRow(entity.getKey(), row));
            }
        }
        Iterator<Map.Entry<String, JsonNode>> routes = root.path("sql").fields();
        while (routes.hasNext()) {
            Map.Entry<String, JsonNode> route = routes.next();
            for (JsonNode sql : route.getValue()) {
                // Each route's value is an array of statements, run one at a time in order.
                DB.execute(DBRoute.of(route.getKey()), sql.asText());
            }
        }
    }

    /**
     * Builds one row by converting each JSON field with its own name, so an array of objects in a
     * field "entries" becomes an entry collection named "entries".
     */
    private static DynamicObject toRow(String entityName, JsonNode node) {
        DynamicObject row = new DynamicObject(entityName);
        Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            row.getValues().put(field.getKey(), toValue(field.getKey(), field.getValue()));
        }
        return row;
    }

    /** Converts a JSON value as the README says: references, dates, entries, locale texts, numbers. */
    public static Object toValue(String name, JsonNode v) {
        // The checks run in this order and the first match wins: an object with both "entity" and
        // "id" is a reference even if it also has "date" or "locale". The id is converted again,
        // so a numeric id becomes a Long.
        if (v.isObject() && v.has("entity") && v.has("id")) {
            DynamicObject ref = new DynamicObject(v.get("entity").asText());
            ref.set("id", toValue("id", v.get("id")));
            return ref;
        }
        if (v.isObject() && v.has("date")) {
            String text = v.get("date").asText();
            try {
                // The pattern is picked by length: a 10-character yyyy-MM-dd text parses as
                // midnight of that day, and anything longer uses yyyy-MM-dd HH:mm:ss. A
                // ParseException is rethrown as IllegalArgumentException.
                return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
        if (v.isObject() && v.has("locale")) {
            OrmLocaleValue text = new OrmLocaleValue();
            v.get("locale").fields().forEachRemaining(e -> text.put(e.getKey(), e.getValue().asText()));
            return text;
        }
        // Only a non-empty array whose first element is an object becomes an entry collection; an
        // empty array falls through to a plain list.
        if (v.isArray() && v.size() > 0 && v.get(0).isObject()) {
            DynamicObjectCollection entry = new DynamicObjectCollection(name);
            v.forEach(row -> entry.add(toRow(name, row)));
            return entry;
        }
        if (v.isArray()) {
            List<Object> list = new ArrayList<>();
            v.forEach(item -> list.add(toValue(name, item)));
            return list;
        }
        // Any other object becomes an insertion-ordered map, with each value converted under its
        // own key.
        if (v.isObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            v.fields().forEachRemaining(e -> map.put(e.getKey(), toValue(e.getKey(), e.getValue())));
            return map;
        }
        if (v.isIntegralNumber()) {
            return v.asLong();
        }
        if (v.isNumber()) {
            // A non-integral number becomes a BigDecimal built from the node's text, so 2.5 yields
            // BigDecimal 2.5 rather than a Double.
            return new BigDecimal(v.asText());
        }
        // What remains: JSON null gives null, a boolean stays a Boolean, and anything else is
        // returned as its text.
        return v.isNull() ? null : v.isBoolean() ? (Object) v.asBoolean() : v.asText();
    }
}
