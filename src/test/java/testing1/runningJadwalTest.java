/*
 * Integration tests for runningJadwal. A one-time setup starts H2 as a TCP server, fills the MySQL
 * setup tables and the harga table, and starts an embedded FTP server with one user. The tests run
 * the job through mainProgram or directly, then check the XML it writes, the uploaded copies and
 * log.txt. log.txt sits in the working directory and is shared by every test, and some tests
 * delete it, so the tests depend on this shared state.
 */
package testing1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.h2.tools.Server;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the job against MariaDB (set up by .ci/run), H2 behind the Oracle stand-in on port 1521 and
 * an FTP server on port 21.
 */
class runningJadwalTest {

    /**
     * Relative path, so it resolves against the working directory of the test run.
     */
    static final Path LOG = Paths.get("log.txt");
    @TempDir
    static Path ftpHome;
    @TempDir
    static Path ekspor;

    @BeforeAll
    static void siapkan() throws Exception {
        // -ifNotExists lets the first connection to database xe create it under target/oracle.
        Server.createTcpServer("-tcpPort", "1521", "-ifNotExists", "-baseDir", Paths.get("target/oracle").toAbsolutePath().toString()).start();
        // kode 1 has rows for 2010 and 2024, so a query ending in tahun=2024 selects only beras
        // with nilai 7.
        jalankan("jdbc:oracle:thin:@localhost:1521:xe", "sa", "drop table if exists harga",
                "create table harga (kode number, tahun number, nama varchar2(20), nilai number)",
                "insert into harga values (1, 2010, 'beras', 5), (1, 2024, 'beras', 7), (2, 2024, 'gula', 9)");
        // masterquery 1 'satu' and 2 'dua' become satu.xml and dua.xml; confkolom gives their
        // column names in order; the last detailquery reads a missing table, so one query fails.
        jalankan("jdbc:mysql://localhost/jadwal", "jadwal", "delete from masterquery", "delete from confkolom",
                "delete from detailquery", "insert into masterquery values (1, 'satu'), (2, 'dua')",
                "insert into confkolom values (1, 1, 'tahun'), (1, 2, 'nama'), (2, 1, 'tahun'), (2, 2, 'nama'), (2, 3, 'nilai')",
                "insert into detailquery values (1, 1, 'select kode, nama from harga where kode=1 and tahun='),"
                + " (1, 2, 'select kode, nama from harga where kode=2 and tahun='),"
                + " (1, 3, 'select kode, nama from harga where kode=1 and tahun='),"
                + " (2, 1, 'select kode, nama, nilai from harga where kode=1 and tahun='),"
                + " (2, 2, 'select kode, nama, nilai from tidakada where tahun=')");

        FtpServerFactory ftpd = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(21);
        ftpd.addListener("default", listener.createListener());
        UserManager pengguna = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("ftp1");
        user.setPassword("rahasia");
        user.setHomeDirectory(ftpHome.toString());
        // Write permission is needed for the job's makeDirectory and storeFile calls to succeed.
        user.setAuthorities(List.of(new WritePermission()));
        pengguna.save(user);
        ftpd.setUserManager(pengguna);
        ftpd.createServer().start();
    }

    static void jalankan(String url, String user, String... perintah) throws Exception {
        // The same string serves as both user name and password.
        try (Connection conn = DriverManager.getConnection(url, user, user); Statement st = conn.createStatement()) {
            for (String sql : perintah) {
                st.execute(sql);
            }
        }
    }

    /**
     * A missing log gives an empty list, so polling and before/after comparisons work before
     * anything has been written.
     */
    static List<String> log() {
        try {
            return Files.readAllLines(LOG);
        } catch (IOException e) {
            return List.of();
        }
    }

    /**
     * Arguments follow mainProgram's order; the export path ends in "/", so files land under
     * ekspor/2024/.
     */
    static runningJadwal jadwal(String namaInstansi, String ftpPassword) throws Exception {
        return new runningJadwal(1, namaInstansi, 1, "localhost", "xe", "sa", "sa", "xe", "1521", ekspor + "/", "localhost", "ftp1", ftpPassword, "2024");
    }

    @Test
    void mulaiMenulisXmlMengunggahDanMencatat() throws Exception {
        PrintStream asli = System.out;
        ByteArrayOutputStream keluar = new ByteArrayOutputStream();
        System.setOut(new PrintStream(keluar));
        try {
            // Two arguments instead of 14 make main print the usage line and return without
            // scheduling.
            mainProgram.main(new String[]{"1", "dinas"});
        } finally {
            System.setOut(asli);
        }
        assertTrue(keluar.toString().contains("instansi namaInstansi jenis server database1 user password sid port path ftpServer ftpUser ftpPassword tahun"));

        // Deleting the log first means only this run's lines are counted.
        Files.deleteIfExists(LOG);
        mainProgram.main(new String[]{"1", "dinas", "1", "localhost", "xe", "sa", "sa", "xe", "1521", ekspor + "/", "localhost", "ftp1", "rahasia", "2024"});
        // The Timer runs the job on its own thread, so this waits up to 200 × 50 ms = 10 s for the
        // two log lines.
        for (int tunggu = 0; tunggu < 200 && log().size() < 2; tunggu++) {
            Thread.sleep(50);
        }
        List<String> baris = log();
        assertEquals(2, baris.size());
        assertTrue(baris.stream().anyMatch(b -> b.endsWith("->transfer " + ekspor + "/2024/satu.xml OK")));
        assertTrue(baris.stream().anyMatch(b -> b.endsWith("->transfer " + ekspor + "/2024/dua.xml OK")));

        // dua: the year of the setting, a failing query's row and the rows without a query stay null
        String kosong = "<row>\n<tahun>null</tahun>\n<nama>null</nama>\n<nilai>null</nilai>\n</row>\n";
        // dua.xml must hold the filled 2024 row followed by 32 rows whose values are all null.
        assertEquals("<?xml version='1.0' encoding='UTF-8'?>\n<data>\n"
                + "<row>\n<tahun>2024</tahun>\n<nama>beras</nama>\n<nilai>7</nilai>\n</row>\n"
                + kosong.repeat(32) + "</data>\n", Files.readString(ekspor.resolve("2024/dua.xml")));
        for (String nama : List.of("satu.xml", "dua.xml")) {
            // Each uploaded copy sits under the FTP home at namaInstansi, then the year, and must
            // match the local file byte for byte.
            assertEquals(Files.readString(ekspor.resolve("2024/" + nama)), Files.readString(ftpHome.resolve("dinas/2024/" + nama)));
        }
    }

    @Test
    void ftpPasswordSalahTidakMengunggah() throws Exception {
        List<String> sebelum = log();
        // run() is called directly, so the job finishes before the asserts; the wrong FTP password
        // must leave no folder and no new log line.
        jadwal("salah", "keliru").run();
        assertFalse(Files.exists(ftpHome.resolve("salah")));
        assertEquals(sebelum, log());
    }

    @Test
    void logBaruMenyimpanSemuaBaris() throws Exception {
        Files.deleteIfExists(LOG);
        runningJadwal jadwal = jadwal("dinas", "rahasia");
        // Two calls must leave two lines in order, so insertLog appends rather than overwriting.
        jadwal.insertLog("pertama");
        jadwal.insertLog("kedua");
        List<String> baris = log();
        assertEquals(2, baris.size());
        assertTrue(baris.get(0).endsWith("->pertama") && baris.get(1).endsWith("->kedua"));
    }
}
