/*
 * Tests FileUtils' size formatting and zip extraction, and ChapterListRequest's parsing of a
 * Volley NetworkResponse, on data built inside each test. The unzip test writes its own archive
 * under the cache folder and reads the files back.
 */
package cn.dalrorix.spireader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.dalrorix.spireader.AppTestCase;
import cn.dalrorix.spireader.model.ChapterInfo;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileAndListParsingTest extends AppTestCase {

    @Test
    public void formatFileSizePicksTheUnit() {
        // 1536 is 1.5 × 1024, giving "1.50KB". 2L << 30 is 2 GiB, which needs a long because 2 <<
        // 30 as an int overflows to a negative value. The largest unit is written "G".
        assertEquals("512.00B 1.50KB 1.00MB 2.00G", FileUtils.formatFileSize(512) + " " + FileUtils.formatFileSize(1536)
                + " " + FileUtils.formatFileSize(1 << 20) + " " + FileUtils.formatFileSize(2L << 30));
    }

    @Test
    public void unzipMakesSubfoldersAndSkipsAnEntryPointingOutsideItsFolder() throws Exception {
        File out = new File(app.getCacheDir(), "z/out");
        out.mkdirs();
        File zip = new File(out.getParentFile(), "t.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            // Each entry's bytes are its own name, so reading a file back shows which entry landed
            // there. "d/e/b.txt" has no entries for its folders, and "d/f/" is a directory entry.
            for (String name : new String[]{"../x.txt", "a.txt", "d/e/b.txt", "d/f/"}) {
                z.putNextEntry(new ZipEntry(name));
                z.write(name.getBytes());
            }
        }
        FileUtils.unzip(zip, out);
        assertEquals("a.txt", new String(Files.readAllBytes(new File(out, "a.txt").toPath())));
        // If "../x.txt" had been extracted, x.txt would sit in out's parent folder.
        assertFalse(new File(out.getParentFile(), "x.txt").exists());
        assertEquals("d/e/b.txt", new String(Files.readAllBytes(new File(out, "d/e/b.txt").toPath())));
        assertTrue(new File(out, "d/f").isDirectory());
    }

    @Test
    public void chapterListRequestParsesChaptersAndFailsOnBadJson() {
        ChapterListRequest request = new ChapterListRequest("http://x/", null, null);
        // c.id + c.title + c.sort joins the three fields into one string, so a single assert
        // checks id 3002, name "B" and sort 2.
        ChapterInfo c = ((List<ChapterInfo>) request.parseNetworkResponse(new NetworkResponse(
                "{\"chapters\":[{\"id\":3002,\"name\":\"B\",\"sort\":2}]}".getBytes())).result).get(0);
        assertEquals("3002B2", c.id + c.title + c.sort);
        // An empty chapters array gives a null result, not an empty list.
        assertNull(request.parseNetworkResponse(new NetworkResponse("{\"chapters\":[]}".getBytes())).result);
        assertTrue(request.parseNetworkResponse(new NetworkResponse("{\"chapters\":[".getBytes())).error instanceof ParseError);
    }
}
