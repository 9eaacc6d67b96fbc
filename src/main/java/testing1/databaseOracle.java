/*
 * Opens a connection from an Oracle thin URL built as server:port:sid and runs queries on it. A
 * query that fails is logged and returns null. koneksiOracle must run before getResult.
 */
package testing1;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Oracle database that the detail queries run against.
 */
public class databaseOracle {

    private Connection conn;

    public void koneksiOracle(String server, String database1, String user, String password, String sid, String port) throws SQLException {
        conn = DriverManager.getConnection("jdbc:oracle:thin:@" + server + ":" + port + ":" + sid, user, password);
    }

    public ResultSet getResult(String sql) {
        try {
            // The statement is not closed here, because closing it would also close the returned
            // ResultSet; the caller owns both.
            return conn.createStatement().executeQuery(sql);
        } catch (SQLException ex) {
            Logger.getLogger(databaseOracle.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
}
