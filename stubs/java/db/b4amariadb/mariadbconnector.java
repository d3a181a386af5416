// Stand-in for the B4A database connector library: runs SQL through the JDBC driver from Maven
// (org.mariadb.jdbc) on one worker thread, then raises on the main looper, on the caller's BA:
// <prefix>_update(Map row) per row and <prefix>_complete(True) for a query,
// <prefix>_complete(Integer rows changed, or the new id for an INSERT that generates one) for a non-query,
// or <prefix>_error(String message).
package db.b4amariadb;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class mariadbconnector {
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "mariadbconnector");
        t.setDaemon(true);
        return t;
    });
    private Driver driver;
    private String url;
    private final Properties login = new Properties();
    private Connection connection;

    /** The driver class is loaded by name (blank: the served driver); useConnector is not needed here. */
    public void Initialize(String driverClass, String url, String user, String password, String useConnector)
            throws Exception {
        String name = driverClass == null || driverClass.isEmpty() ? "org.mariadb.jdbc.Driver" : driverClass;
        Driver d = (Driver) Class.forName(name).getDeclaredConstructor().newInstance();
        String u = url.startsWith("jdbc:mysql:") ? "jdbc:mariadb:" + url.substring(11)
                : url.startsWith("jdbc:") ? url : "jdbc:mariadb://" + url;
        worker.execute(() -> {
            close();
            driver = d;
            this.url = u;
            login.setProperty("user", user == null ? "" : user);
            login.setProperty("password", password == null ? "" : password);
        });
    }

    public void ExecQuery(final BA ba, final String prefix, final String sql) {
        worker.execute(() -> {
            ArrayList<java.util.Map<String, Object>> rows = new ArrayList<>();
            try (Statement st = connect().createStatement(); ResultSet rs = st.executeQuery(sql)) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    java.util.Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.put(md.getColumnLabel(i), value(rs, md.getColumnType(i), i));
                    }
                    rows.add(row);
                }
            } catch (Exception e) {
                fail(ba, prefix, e);
                return;
            }
            BA.handler.post(() -> {
                for (java.util.Map<String, Object> row : rows) {
                    ba.raiseEvent(this, prefix + "_update", AbsObjectWrapper.ConvertToWrapper(new Map(), row));
                }
                ba.raiseEvent(this, prefix + "_complete", true);
            });
        });
    }

    public void ExecNonQuery(final BA ba, final String prefix, final String sql) {
        worker.execute(() -> {
            try (Statement st = connect().createStatement()) {
                int changed = st.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
                long id = 0;
                try (ResultSet keys = st.getGeneratedKeys()) {
                    id = keys.next() ? keys.getLong(1) : 0;
                }
                Object result = id > 0 ? (Object) (int) id : changed;
                BA.handler.post(() -> ba.raiseEvent(this, prefix + "_complete", result));
            } catch (Exception e) {
                fail(ba, prefix, e);
            }
        });
    }

    /** Dates and times come as their SQL text ("yyyy-MM-dd HH:mm:ss"), as the callers parse them. */
    private static Object value(ResultSet rs, int type, int i) throws SQLException {
        return type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP ? rs.getString(i) : rs.getObject(i);
    }

    private Connection connect() throws SQLException {
        if (driver == null) {
            throw new SQLException("Initialize was not called");
        }
        if (connection == null || !connection.isValid(5)) {
            close();
            connection = driver.connect(url, login);
            if (connection == null) {
                throw new SQLException("The driver does not accept " + url);
            }
        }
        return connection;
    }

    private void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException ignored) {
            // a broken connection is dropped anyway
        }
        connection = null;
    }

    /** The message names the exception and its causes, e.g. java.net.UnknownHostException. */
    private void fail(BA ba, String prefix, Exception e) {
        StringBuilder message = new StringBuilder(e.toString());
        for (Throwable c = e.getCause(); c != null; c = c.getCause()) {
            message.append("; caused by ").append(c);
        }
        BA.handler.post(() -> ba.raiseEvent(this, prefix + "_error", message.toString()));
    }
}
