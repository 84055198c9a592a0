import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Build step: packs every file of one folder into the resource pack that
 * GameCanvas.loadResources reads. Layout: int entry count, int table length (32 bytes an entry),
 * per entry a 24-byte name padded with spaces, int offset and int size, then the files' bytes in
 * table order.
 *
 * Usage: java Pack.java FOLDER PACKFILE
 */
public class Pack {
    public static void main(String[] args) throws IOException {
        File[] files = new File(args[0]).listFiles();
        // listFiles returns null when FOLDER is not a directory, and the sort then throws. Sorting
        // by path keeps the table order the same from run to run.
        Arrays.sort(files);
        File pack = new File(args[1]);
        pack.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(
                new BufferedOutputStream(new FileOutputStream(pack)))) {
            out.writeInt(files.length);
            out.writeInt(files.length * 32);
            // The first file's bytes follow the 8-byte header and the table. With 3 files that is
            // 8 + 96 = 104.
            int offset = 8 + files.length * 32;
            for (File file : files) {
                byte[] name = file.getName().getBytes("US-ASCII");
                // The name field is fixed at 24 bytes, so a longer name stops the build instead of
                // shifting every later field.
                if (name.length > 24)
                    throw new IOException("name longer than 24 bytes: " + file.getName());
                byte[] padded = new byte[24];
                Arrays.fill(padded, (byte) ' ');
                System.arraycopy(name, 0, padded, 0, name.length);
                out.write(padded);
                out.writeInt(offset);
                out.writeInt((int) file.length());
                offset += (int) file.length();
            }
            // The bytes must be written in the table's order, or the offsets written above would
            // point at the wrong files.
            for (File file : files)
                out.write(Files.readAllBytes(file.toPath()));
        }
    }
}
