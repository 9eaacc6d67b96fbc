/*
 * Stand-in for the Oracle server, on the test classpath only: takes jdbc:oracle:thin:@host:port:sid and
 * hands it on to H2 in Oracle mode, whose TCP server at host:port plays the Oracle server, database sid.
 */
package stub;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class driverOracle implements Driver {

    private static final String AWALAN = "jdbc:oracle:thin:@";

    static {
        try {
            DriverManager.registerDriver(new driverOracle());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String[] bagian = url.substring(AWALAN.length()).split(":", 3);
        // Unlike the Oracle driver, this opens H2 in Oracle mode at host:port, database sid.
        return DriverManager.getConnection("jdbc:h2:tcp://" + bagian[0] + ":" + bagian[1] + "/" + bagian[2] + ";MODE=Oracle", info);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url.startsWith(AWALAN);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
