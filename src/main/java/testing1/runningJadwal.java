/*
 * Builds the XML export files on a timer and uploads them over FTP. The constructor opens an
 * Oracle connection and a MySQL connection, and the MySQL settings come from setting.txt. On each
 * run, every file numbered in masterquery is processed in turn. For Oracle sources, the queries
 * listed in detailquery fill the shared dataXML grid. The grid is then written as XML, with tag
 * names taken from confkolom. After all files are written, every file in the year folder is
 * uploaded, and each successful upload is appended to log.txt.
 */
package testing1;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class runningJadwal extends TimerTask {

    private databaseOracle dbOra;
    private database dbMy;
    private runFtp ftp1;
    private int jenisDatabase;
    private String[] settingan = new String[5];
    private String serverLokal;
    private String databaseLokal;
    private String userLokal;
    private String passwordLokal;
    /**
     * Grid indexed from 1, with rows as detailquery order and columns as confkolom order. It is
     * shared between showDatabase5 and isCreateXML4, so it must be filled before the XML is
     * written.
     */
    private String[][] dataXML = new String[300][100];
    /**
     * Set in run just before isCreateXML4 and read there as the column count for each row.
     */
    private int jumKolom;
    private String path;
    private BufferedWriter out;
    private String ftpServer = null;
    private String ftpUser = null;
    private String ftpPassword = null;
    private String tahun = null;
    private String namaInstansi = null;

    public runningJadwal(int instansi, String namaInstansi, int jenis, String server, String database1, String user, String password, String sid, String port, String path, String ftpServer, String ftpUser, String ftpPassword, String tahun) throws SQLException, IOException {
        /*open database Oracle*/
        dbOra = new databaseOracle();
        dbOra.koneksiOracle(server, database1, user, password, sid, port);
        // Must run before koneksiMysql, because it fills serverLokal, databaseLokal, userLokal and
        // passwordLokal from setting.txt.
        bacaSetting();
        dbMy = new database();
        dbMy.koneksiMysql(serverLokal, databaseLokal, userLokal, passwordLokal);

        jenisDatabase = jenis;
        this.path = path;
        this.tahun = tahun;
        this.namaInstansi = namaInstansi;
        this.ftpServer = ftpServer;
        this.ftpUser = ftpUser;
        this.ftpPassword = ftpPassword;

    }

    @Override
    public void run() {

        System.out.println("running Jadwal");
        String sql = null;
        String namafile = null;

        // Output folder is path followed by tahun, so each year's files are kept apart and
        // uploaded together.
        String path1 = path + tahun + "/";
        File dir = new File(path1);
        if (!dir.exists()) {
            isPathDirectory(path1);//bikin directory kalo belum ada
        }

        /*proses sesuai jadwal*/
        sql = "select count(*) from masterquery";
        int jumlah = dbMy.getInteger1(sql);
        int i;
        // File numbers are taken as the contiguous values 1 to count(*) of masterquery, so a gap
        // in masterquery.no makes getString1 look up a missing row.
        for (i = 1; i <= jumlah; i++) {
            sql = "select namafile from masterquery where no=" + i;
            namafile = dbMy.getString1(sql);
            switch (jenisDatabase) {

                case 1: //untuk database Oracle
                    try {
                        // Resets the grid so cells from the previous file do not leak into this
                        // one. With any other jenis, the grid keeps its earlier contents.
                        dataXML = new String[300][100];
                        showDatabase5(i);
                    } catch (SQLException ex) {
                        Logger.getLogger(runningJadwal.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    break;
                default:
                    break;

            }
            sql = "select count(*) from confkolom where nofile=" + i;
            jumKolom = dbMy.getInteger1(sql);
            isCreateXML4(i, namafile);

        }
        i -= 1;
        //jika sudah selesai insert datanya ke file xml kemudian transfer
        try {
            tranferFile();
        } catch (Exception ex) {
            Logger.getLogger(runningJadwal.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Line k of setting.txt goes into settingan[k], starting at 1. A fifth line overflows the
     * five-slot array, and the exception is caught after the first four are stored. If the file is
     * missing, the four fields stay null.
     */
    private void bacaSetting() {
        try (FileInputStream fstream = new FileInputStream("setting.txt")) {

            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;
            int a = 1;
            while ((strLine = br.readLine()) != null) {
                System.out.println(strLine);
                settingan[a] = strLine;
                a++;
            }
            in.close();
        } catch (Exception e) {//Catch exception if any
            System.err.println("Error: " + e.getMessage());
        }
        serverLokal = settingan[1];
        databaseLokal = settingan[2];
        userLokal = settingan[3];
        passwordLokal = settingan[4];
    }

    //procedure baru dengan menggunakan variable global  dan untuk database oracle
    private void showDatabase5(int no) throws SQLException {
        String sql = null;
        ResultSet rs = null;
        //mendeteksi jumlah kolom form confkolom

        sql = "select count(*) from confkolom where nofile=" + no;
        int kolom = dbMy.getInteger1(sql);

        sql = "select count(*) from detailquery where noFile=" + no;
        int jumlah = dbMy.getInteger1(sql);
        for (int x1 = 1; x1 <= jumlah; x1++) {
            sql = "select queryku from detailquery where noFile=" + no + " and urut=" + x1;
            // The stored query text has tahun appended directly, so each queryku must end where
            // the year value belongs.
            String sql1 = dbMy.getString1(sql) + tahun;
            sql = "select count(*) from detailquery where noFile=" + no + " and urut=" + x1;
            rs = dbOra.getResult(sql1);

            int baris = 1;

            if (rs != null) {
                try {

                    // Every fetched row is written into grid row x1, so for each query only the
                    // last result row remains. Column 1 always holds tahun, and columns 2 to kolom
                    // copy the result columns at the same positions.
                    while (rs.next()) {
                        setDataXML(x1, 1, tahun);
                        for (int y = 2; y <= kolom; y++) {
                            setDataXML(x1, y, rs.getString(y));


                        }

                        baris += 1;
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(mainProgram.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

    }

    private boolean isPathDirectory(String pathDirectory) {
        //membuat path directory
        boolean hasil = false;
        try {
            File dir = new File(pathDirectory);
            dir.mkdirs();

        } catch (Exception e) {//Catch exception if any
            System.err.println("Error: " + e.getMessage());
        }
        return hasil;
    }

    private boolean isCreateXML4(int noFile1, String fileName1) {
        String sql = null;
        boolean hasil = true;
        PrintWriter fout = null;
        String path1 = path + tahun + "/";
        File file = new File(path1 + fileName1 + ".xml");
        try {
            //buat header
            //read matrix baris dibawah dari program utama

            fout = new PrintWriter(new FileWriter(file));

            // Rows 1 to 33 are always written whatever was fetched. An empty cell prints as the
            // text null through String.valueOf.
            fout.println("<?xml version='1.0' encoding='UTF-8'?>");
            fout.println("<data>");
            for (int a = 1; a <= 33; a++) { //jumlah baris query utama sebanyak 33 baris

                //panggil dari hasil query utama berdasarkan header dan id header KODEINDIKATOR
                fout.println("<row>");

                // jumKolom values of 100 or more would index past the grid's second dimension.
                // That exception is not an IOException, so it is not caught here.
                for (int b = 1; b <= jumKolom; b++) {

                    sql = "select kolom from confkolom where nofile=" + noFile1 + " and urut=" + b;
                    String judul = dbMy.getString1(sql);

                    // Tag names come straight from confkolom.kolom; values are escaped.
                    fout.println("<" + judul + ">"
                            + String.valueOf(getDataXML(a, b)).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                            + "</" + judul + ">");


                }
                fout.println("</row>");

            }
            fout.println("</data>");




            fout.close();

        } catch (IOException e) {
            if (fout != null) {
                fout.close();
            }
            hasil = false;
        }
        return hasil;
    }

    private void tranferFile() throws Exception {
        /*fungsi ini adalah membaca direktori yang akan ditransfer, memilih 
         * file-file untuk ditransfer*/
        String lokasi = path + tahun + "/";
        String namaFile = "";
        String dirServer = namaInstansi + "/" + tahun + "/";

        File folder = new File(lokasi);
        // listFiles returns null when the folder does not exist, and the next lines would then
        // fail. run creates the folder first to avoid this.
        File[] listOfFiles = folder.listFiles();
        boolean conn = true;
        int i = 0;
        int nilai = 0;
        int jumlahFile = listOfFiles.length;




        // A single connection is opened before the loop. upload1 still receives the credentials on
        // every call.
        ftp1 = new runFtp();
        ftp1.koneksi(ftpServer, ftpUser, ftpPassword);



        // Every regular file in the year folder is sent, including ones left from earlier runs.
        // Subfolders are only printed. conn stays true, so the loop always walks the whole
        // listing.
        while ((i < jumlahFile) && (conn)) {
            if (listOfFiles[i].isFile()) {
                namaFile = lokasi + listOfFiles[i].getName();


                // A return value of 1 counts as success. Only successful uploads are recorded in
                // log.txt.
                if (ftp1.upload1(ftpServer, ftpUser, ftpPassword, namaFile, dirServer) == 1) {//pakai variable global
                    System.out.println(namaFile + "transfer OK");
                    insertLog("transfer " + namaFile + " OK");
                } else {
                    System.out.println("gagal");
                }
            } else if (listOfFiles[i].isDirectory()) {
                System.out.println("Directory " + listOfFiles[i].getName());
            }
            i++;
        }
    }

    private void tulisLog(String fileName, int status) {

        switch (status) {
            default:
        }

    }

    public void setDataXML(int x, int y, String z) {
        dataXML[x][y] = z;
    }

    public String getDataXML(int x, int y) {
        return dataXML[x][y];
    }

    /**
     * Appends by copying log.txt line by line into a temporary file, adding one timestamped line,
     * then deleting the original and renaming the copy into its place.
     */
    public void insertLog(String keterangan) throws Exception {

        /*fungsi ini digunakan untuk menambahkan catatan log*/

        File outFile = new File("$$$$$$$$.tmp");


        File inFile = new File("log.txt");


        // Creates an empty log.txt on the first call, so that opening the input stream does not
        // fail.
        inFile.createNewFile();
        FileInputStream fis = new FileInputStream(inFile);

        BufferedReader in = new BufferedReader(new InputStreamReader(fis));


        FileOutputStream fos = new FileOutputStream(outFile);

        PrintWriter out = new PrintWriter(fos);

        Calendar cal = Calendar.getInstance();
        // Date.toString yields the default form, such as day name, month, day, time, zone and
        // year, and it becomes the prefix before the arrow.
        String tanggal = cal.getTime().toString();



        String thisLine = null;
        int i = 1;
        while ((thisLine = in.readLine()) != null) {
            out.println(thisLine);
            i += 1;
        }


        out.println(tanggal + "->" + keterangan);
        // Flushing and closing before the delete and rename ensures the temporary file holds every
        // line when it replaces log.txt.
        out.flush();
        out.close();
        in.close();
        inFile.delete();
        outFile.renameTo(inFile);

    }
}
