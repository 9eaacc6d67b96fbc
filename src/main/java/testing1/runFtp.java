/*
 * Keeps one FTP client across calls and uploads local files with it. upload1 logs in only when the
 * client is not already connected, then creates each folder of the target path in turn and stores
 * the file in binary mode. Failures are logged, not thrown, and the caller sees them only as a 0
 * return.
 */
package testing1;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Uploads the exported files by FTP (port 21).
 */
public class runFtp {

    private FTPClient ftp = new FTPClient();

    public void koneksi(String server, String user, String password) throws IOException {
        ftp.connect(server, 21);
        ftp.login(user, password);
    }

    /**
     * Stores localFile under its own name in dirServer, making the missing folders; 1 when stored, else 0.
     */
    public int upload1(String server, String user, String password, String localFile, String dirServer) {
        File file = new File(localFile);
        // The local file is opened first, so a missing file fails before any connection is made.
        try (InputStream in = new FileInputStream(file)) {
            if (!ftp.isConnected()) {
                koneksi(server, user, password);
            }
            String folder = "";
            // For "dinas/2024/" this creates "dinas/" and then "dinas/2024/"; the results are
            // ignored, so folders that already exist do not stop the upload.
            for (String bagian : dirServer.split("/")) {
                folder += bagian + "/";
                ftp.makeDirectory(folder);
            }
            // Binary mode sends the bytes unchanged, instead of converting line endings as ASCII
            // mode would.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            // dirServer is joined straight to the file name, so it must end with "/":
            // "dinas/2024/" with satu.xml gives "dinas/2024/satu.xml".
            if (ftp.storeFile(dirServer + file.getName(), in)) {
                return 1;
            }
            Logger.getLogger(runFtp.class.getName()).log(Level.SEVERE, "upload {0} gagal: {1}", new Object[]{localFile, ftp.getReplyString()});
        } catch (IOException ex) {
            Logger.getLogger(runFtp.class.getName()).log(Level.SEVERE, null, ex);
        }
        return 0;
    }
}
