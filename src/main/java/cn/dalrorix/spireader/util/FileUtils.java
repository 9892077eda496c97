/*
 * Static file helpers that format a byte count for display, delete a directory tree and extract a
 * zip archive into a folder. unzip walks the archive's entries in order and first checks, by
 * canonical path, that each target lies under the save folder. It then creates folders as needed
 * and copies file data in 8 KB chunks. A failure on any single entry, including a refused path, is
 * logged, and extraction goes on with the next entry. Only opening or closing the archive itself
 * throws to the caller.
 */
package cn.dalrorix.spireader.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    /**
     * 将字节数格式化为以B、KB、MB或G为单位的字符串
     * 
     * 注：1024=2^10，1048576=2^20，1073741824=2^30
     */
    public static String formatFileSize(long fileS) {// 传入的byte为单位
        // The pattern always shows two decimals and drops a zero integer part, so 0 bytes formats
        // as ".00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Example: 1536 is at least 1024 but under 1048576, so it becomes 1536/1024 = 1.5, printed
        // as "1.50KB".
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }
    
    /**
     * 采用递归删除目录及其中的文件
     */
    public static void deleteRecursively(File rm) { 
        SecurityManager checker = new SecurityManager(); 
         
        checker.checkDelete(rm.getPath()); 
     
        // rm must be a readable directory, because list() returns null otherwise and str.length
        // would then throw NullPointerException.
        String[] str = rm.list(); 
        for (int i = 0; i < str.length; i++) { 
            File rmFile = new File(rm, str[i]); 
            if (rmFile.isDirectory()) { 
                deleteRecursively(rmFile); 
            } 
            else { 
                // Children are removed before rm itself, because File.delete removes a directory
                // only when it is empty.
                rmFile.delete(); 
            } 
        } 
        rm.delete();
    }

    // 解压缩功能. 
    // 将file文件解压到saveFolder目录下. 
    public static void unzip(File file, File saveFolder) throws IOException {  
        ZipFile zFile = null;  
        try {  
            // An unreadable or invalid archive throws IOException here, straight to the caller.
            zFile = new ZipFile(file);
            
            ZipEntry ze = null;
            Enumeration zList = zFile.entries();
            while (zList.hasMoreElements()) {
                ze = (ZipEntry) zList.nextElement();
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                try {

                    // 读取压缩包中的条目
                    bis = new BufferedInputStream(zFile.getInputStream(ze));
                    // 解压到指定目录  
                    File f = new File(saveFolder, ze.getName()); 
                    // Canonical paths resolve ".." and links, so an entry named "../x" lands
                    // outside saveFolder and is refused. The exception is caught below, logged,
                    // and that entry is skipped.
                    if (!isInsideFolder(saveFolder, f)) {
                        throw new IOException("entry outside target folder: " + ze.getName());
                    }
                    // Folders, named by entries or by the paths of files, are made as they come.
                    if (ze.isDirectory()) {
                        f.mkdirs();
                        // continue still runs the finally block, which closes this entry's input
                        // stream.
                        continue;
                    }
                    // Parent folders are created even when no directory entry named them, because
                    // an archive may list only the files.
                    f.getParentFile().mkdirs();
                    bos = new BufferedOutputStream(
                            new FileOutputStream(f));
                    byte[] readContent = new byte[8 * 1024];
                    int readCount = -1;
                    // The copy ends when read reports the end of the entry with -1.
                    while ((readCount = bis.read(readContent)) > 0) {
                        bos.write(readContent, 0, readCount);
                    }
                } catch (Exception ex) {
                    // Only this entry is abandoned, and a partly written file may be left behind
                    // while the loop moves on to the rest of the archive.
                    Log.w("FileUtils", "failed to unzip file: " + ex.getLocalizedMessage());
                } finally {
                    try {
                        if (bis != null) {
                            bis.close();
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        if (bos != null) {
                            bos.close();
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        } finally {  
            if (zFile != null)  
                zFile.close();  
        }
    }

    /**
     * The trailing separator keeps a sibling such as "/data/out2" from passing as inside
     * "/data/out". The folder itself never matches, because its canonical path lacks that
     * separator.
     */
    private static boolean isInsideFolder(File folder, File f) throws IOException {
        String base = folder.getCanonicalPath();
        String target = f.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }
}
