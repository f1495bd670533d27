/*
 * Part of the stand-in backend server: the tables of data.json held in memory. Rows are maps of
 * strings (nested objects and lists as the data gives them).
 */
package stubserver;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Db {

    private final File dataFile;
    private Map<String, List<Map<String, Object>>> tables;

    Db(File dataFile) {
        this.dataFile = dataFile;
    }

    void reset() throws IOException {
        tables = new ObjectMapper().readValue(dataFile,
                new TypeReference<LinkedHashMap<String, List<Map<String, Object>>>>() {
                });
    }

    /** The rows of a table; a table the data lacks starts empty. */
    public List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<Map<String, Object>>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row whose field equals value, or null. */
    public Map<String, Object> find(String table, String field, String value) {
        for (Map<String, Object> row : table(table)) {
            if (value != null && value.equals(String.valueOf(row.get(field)))) {
                return row;
            }
        }
        return null;
    }

    /** The rows whose field equals value. */
    public List<Map<String, Object>> where(String table, String field, String value) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : table(table)) {
            if (value != null && value.equals(String.valueOf(row.get(field)))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Adds row to the table with the next free numeric "id" and returns it. */
    public Map<String, Object> insert(String table, Map<String, Object> row) {
        int max = 0;
        for (Map<String, Object> other : table(table)) {
            try {
                max = Math.max(max, Integer.parseInt(String.valueOf(other.get("id"))));
            } catch (NumberFormatException e) {
                // ids that are not numbers do not count
            }
        }
        row.put("id", String.valueOf(max + 1));
        table(table).add(row);
        return row;
    }
}
