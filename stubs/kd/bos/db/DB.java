// Stand-in of the platform: SQL on H2, one database per route, and id generation.
package kd.bos.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;

public final class DB {

    /** The JDBC URL of a route's database; "%s" is the route key. */
    public static final String URL_PROPERTY = "kd.bos.db.url";
    private static final String DEFAULT_URL = "jdbc:h2:mem:%s;DB_CLOSE_DELAY=-1;MODE=MySQL";

    private static final AtomicLong IDS = new AtomicLong(1_000_000_000_000L);
    private static final Map<String, Connection> CONNECTIONS = new HashMap<>();

    private DB() {
    }

    /**
     * Ignores the table and draws from one counter in this JVM, so ids start again from the same
     * value after a restart, unlike the platform's generator, whose ids stay unique across
     * restarts.
     */
    public static long genLongId(String table) {
        return IDS.incrementAndGet();
    }

    public static String[] genStringIds(String table, int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Long.toString(genLongId(table), 36).toUpperCase();
        }
        return ids;
    }

    /** Opens the route's database, running the schema file db/ROUTE.sql of the main code the first time. */
    public static synchronized Connection connection(DBRoute route) throws SQLException {
        Connection c = CONNECTIONS.get(route.getRouteKey());
        if (c == null) {
            String url = String.format(System.getProperty(URL_PROPERTY, DEFAULT_URL), route.getRouteKey());
            c = DriverManager.getConnection(url, "sa", "");
            CONNECTIONS.put(route.getRouteKey(), c);
            try (InputStream in = DB.class.getClassLoader().getResourceAsStream("db/" + route.getRouteKey() + ".sql");
                 Statement st = c.createStatement()) {
                if (in != null) {
                    for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                        if (!sql.trim().isEmpty()) {
                            st.execute(sql);
                        }
                    }
                }
            } catch (java.io.IOException e) {
                throw new SQLException(e);
            }
        }
        return c;
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, new Object[0]);
    }

    /**
     * Ignores algoKey and reads every row into memory before returning, while the platform's
     * DataSet reads its rows lazily as they are iterated.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = connection(route).prepareStatement(sql)) {
            for (int i = 0; params != null && i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                String[] names = new String[md.getColumnCount()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = md.getColumnLabel(i + 1).toLowerCase();
                }
                List<Object[]> rows = new ArrayList<>();
                while (rs.next()) {
                    Object[] r = new Object[names.length];
                    for (int i = 0; i < names.length; i++) {
                        r[i] = rs.getObject(i + 1);
                    }
                    rows.add(r);
                }
                return new DataSet(names, rows);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static boolean execute(DBRoute route, String sql, Object... params) {
        try (PreparedStatement ps = connection(route).prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Drops every route's database (stand-in helper for DataStore.reset). */
    public static synchronized void reset() {
        for (Connection c : CONNECTIONS.values()) {
            try (Statement st = c.createStatement()) {
                st.execute("DROP ALL OBJECTS");
                c.close();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        CONNECTIONS.clear();
    }
}
