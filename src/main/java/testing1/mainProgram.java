package testing1;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Timer;

/**
 * The start: creates runningJadwal from the 14 arguments and runs it at once, then every 24 hours.
 */
public class mainProgram {

    public static void main(String[] args) throws SQLException, IOException {
        if (args.length != 14) {
            System.out.println("argumen: instansi namaInstansi jenis server database1 user password sid port path ftpServer ftpUser ftpPassword tahun");
            return;
        }
        // The argument order must match runningJadwal's constructor; args 0 and 2 must be integers
        // or parseInt throws.
        runningJadwal jadwal = new runningJadwal(Integer.parseInt(args[0]), args[1], Integer.parseInt(args[2]), args[3], args[4], args[5], args[6], args[7], args[8], args[9], args[10], args[11], args[12], args[13]);
        // The first run is immediate; the period is 24*60*60*1000 = 86,400,000 ms. The Timer
        // thread is not a daemon, so the JVM keeps running.
        new Timer().schedule(jadwal, 0, 24L * 60 * 60 * 1000);
    }
}
