package archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipArchiveTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void await(ArchiveEntry archive) throws InterruptedException {
        for (int i = 0; i < 200 && archive.getProgress() < 100; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void plainZipExtractsEveryEntryByteForByte() throws Exception {
        byte[] big = new byte[300000];
        new Random(1).nextBytes(big);
        File zip = tmp.newFile("plain.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("dir/"));
            out.putNextEntry(new ZipEntry("dir/a.txt"));
            out.write("hello".getBytes());
            out.putNextEntry(new ZipEntry("b.bin"));
            out.write(big);
        }
        ZipArchive archive = new ZipArchive(zip.getPath());
        assertTrue(archive.isEncrypted());
        assertFalse(archive.requiresPassword());
        File dest = new File(tmp.getRoot(), "plain");
        archive.extract(dest.getPath());
        await(archive);
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(new File(dest, "dir/a.txt").toPath()));
        assertArrayEquals(big, Files.readAllBytes(new File(dest, "b.bin").toPath()));
    }

    @Test
    public void encryptedZipRefusesWrongPasswordAndOpensWithRightOne() throws Exception {
        File src = tmp.newFile("secret.txt");
        Files.write(src.toPath(), "top secret".getBytes());
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        File zip = new File(tmp.getRoot(), "locked.zip");
        new ZipFile(zip, "right".toCharArray()).addFile(src, params);

        ZipArchive archive = new ZipArchive(zip.getPath());
        assertTrue(archive.requiresPassword());
        File dest = new File(tmp.getRoot(), "locked");
        archive.setPassword("wrong");
        try {
            archive.extract(dest.getPath());
            fail("wrong password accepted");
        } catch (ArchiveException expected) {
        }
        assertFalse(new File(dest, "secret.txt").exists());

        archive = new ZipArchive(zip.getPath());
        archive.setPassword("right");
        archive.extract(dest.getPath());
        await(archive);
        assertArrayEquals("top secret".getBytes(), Files.readAllBytes(new File(dest, "secret.txt").toPath()));
    }

    @Test
    public void damagedZipIsNotValid() throws Exception {
        File zip = tmp.newFile("broken.zip");
        Files.write(zip.toPath(), "PK\u0003\u0004 not really a zip".getBytes());
        assertFalse(new ZipArchive(zip.getPath()).isEncrypted());
    }
}
