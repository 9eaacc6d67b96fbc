/*
 * Holds one MySQL connection and reads single values from it. getString1 runs a query and returns
 * the first column of its first row, and getInteger1 parses that text as an int. koneksiMysql must
 * run first, because both readers use the connection it opens.
 */
package testing1;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The local MySQL database that holds the query setup (masterquery, confkolom, detailquery).
 */
public class database {

    private Connection conn;

    public void koneksiMysql(String server, String database, String user, String password) throws SQLException {
        conn = DriverManager.getConnection("jdbc:mysql://" + server + "/" + database, user, password);
    }

    public int getInteger1(String sql) {
        String hasil = getString1(sql);
        // No row, a NULL value or a failed query all give null and so 0; text that is not a number
        // throws NumberFormatException.
        return hasil == null ? 0 : Integer.parseInt(hasil);
    }

    public String getString1(String sql) {
        // Try-with-resources closes the statement and result set on every path, but the shared
        // connection stays open.
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException ex) {
            Logger.getLogger(database.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
}
