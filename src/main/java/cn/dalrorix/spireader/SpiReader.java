/*
 * Serves as the app-wide hub that builds shared services and keeps each book's files in a folder
 * under external storage, alongside its database rows. onCreate reads the version name and starts
 * AppInitTask. init then fills the public service fields and creates the folders. On the first run
 * only, it also copies preset books out of the assets and registers them in the database. A book
 * folder holds a JSON "data" file that mirrors the database, a cover image and UTF-16LE chapter
 * text files. Reading settings and the current book id live in the default SharedPreferences.
 */
package cn.dalrorix.spireader;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.dalrorix.downloads.DownloadManager;
import cn.dalrorix.downloads.DownloadRequest;
import cn.dalrorix.spireader.model.Chapter;
import cn.dalrorix.spireader.model.ChapterInfo;
import cn.dalrorix.spireader.model.Range;
import cn.dalrorix.spireader.a.ChangeListener;
import cn.dalrorix.spireader.util.BitmapLruCache;
import cn.dalrorix.spireader.util.ChineseConverter;
import cn.dalrorix.spireader.util.FileUtils;
import cn.dalrorix.spireader.util.LocalImageLoader;
import cn.dalrorix.spireader.util.MessageUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpiReader extends Application{
    public static final String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Every folder URI below derives from this one and is fixed at class load. Because
     * "appvendor/" keeps its trailing slash, bookUri.getPath() ends in a separator, so the path
     * helpers can append a book id directly.
     */
    public static final Uri dalrorixUri = Uri.withAppendedPath(Uri.fromFile(Environment.getExternalStorageDirectory()), "appvendor/");
    public static final Uri logUri = Uri.withAppendedPath(dalrorixUri, "log/");
    public static final Uri bookUri = Uri.withAppendedPath(dalrorixUri, "book/");
    public static final Uri cacheUri = Uri.withAppendedPath(dalrorixUri, "cache/");
    public static final Uri downloadUri = Uri.withAppendedPath(dalrorixUri, "download/");

    /**
     * These service fields are assigned only in init, so they are null until init has run.
     */
    public RequestQueue requestQueue;
    public SpiReaderDatabase bookDatabase;
    public ImageLoader imageLoader;
    public DownloadManager downloadManager;
    public ApiClient bookLoader;
    public LocalImageLoader imageCache;

    public String versionName;
    public String appId = "1";
    public String productId = "1002";
    public String platformId = "1";
    public String channelId = "1";
    /**
     * initDeviceInfo turns any null reply from TelephonyManager into "", so these fields hold
     * strings, never null.
     */
    public String deviceId = "";
    public String subscriberId = "";
    public String simOperatorName = "";
    public String simOperator = "";
    public String networkOperatorName = "";
    public String language = "zh";

    public int coverWidth = 102;
    public int coverHeight = 147;
    /**
     * coverSize spells the two numbers above as width_height, so a change to either must be made
     * here too.
     */
    public String coverSize = "102_147";

    /**
     * Volatile so that a thread reading isReady sees the latest value written by another thread.
     */
    volatile boolean ready = false;
    ChangeListener readerListener;

    /**
     * For book 5 this gives <storage>/appvendor/book/5/chapter/, the folder that saveBook creates.
     */
    public static String chapterDir(long bookId){
        return new StringBuilder().append(bookUri.getPath()).
                append(bookId).append("/chapter/").toString();
    }
    /**
     * For book 5, chapter 12 this gives .../book/5/chapter/12.txt, the UTF-16LE text that
     * openChapterReader reads.
     */
    public static String chapterPath(long bookId, long chapterId){
        return new StringBuilder().append(chapterDir(bookId)).
                append(chapterId).append(".txt").toString();
    }

    public static String bookPath(long bookId){
        return new StringBuilder().append(bookUri.getPath()).
                append(bookId).
                toString();
    }

    /**
     * The cover file is named plain "cover" with no extension; saveCover writes PNG data into it.
     */
    public static String coverPath(long bookId){
        return new StringBuilder().append(bookUri.getPath()).
                append(bookId).append(File.separatorChar).append("cover").toString();
    }

    /**
     * Set in init only when the default locale is traditional Chinese; null means chapter text is
     * shown unconverted.
     */
    private static ChineseConverter converter;
    /**
     * Returns s unchanged while no converter is loaded, so callers can use it in either locale.
     */
    public static String toTraditional(String s){
        if(converter != null){
            return converter.convert(s);
        }else{
            return s;
        }
    }
    /**
     * The traditional copy sits beside the source as 12.txt.cht, so deleting a book folder removes
     * both.
     */
    public static String chtPath(long bookId, long chapterId){
        return new StringBuilder().append(chapterPath(bookId, chapterId)).
                append(".cht").toString();
    }
    /**
     * One zip per book, at .../book/<id>/chapter.zip; deleteChapterZip removes it by the same book
     * id.
     */
    public static File chapterZipFile(long bookId){
        return new File(new StringBuilder().append(bookUri.getPath()).
                append(bookId).append(File.separatorChar).append("chapter.zip").toString());
    }

    public static File chapterFile(long bookId, long chapterId){
        return new File(chapterPath(bookId, chapterId));
    }
    public static Uri chapterZipUri(long bookId){
        return Uri.fromFile(chapterZipFile(bookId));
    }
    public static Uri chapterUri(long bookId, long chapterId){
        return Uri.fromFile(chapterFile(bookId, chapterId));
    }

    /**
     * On API 9 and later, requests go through HurlStack. Earlier versions wrap an
     * AndroidHttpClient instead. The result is handed to Volley in init.
     */
    public static HttpStack createHttpStack(){
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        HttpStack httpStack;
        if (sdkVersion >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            httpStack = new HurlStack();
        } else {
            httpStack = new HttpClientStack(AndroidHttpClient.newInstance("app.example"));
        }
        return httpStack;
    }
    /**
     * Order matters: the database must exist before loadPresetBooks saves into it, and the folders
     * must exist before preset files are copied in.
     */
    public void init(){
        initDeviceInfo();
        bookDatabase = new SpiReaderDatabase(this);
        requestQueue = Volley.newRequestQueue(this, createHttpStack());
        // maxMemory is in bytes, so maxMem is in KB. For example, a 64 MB heap gives 65536,
        // maxSize 2048 and 1024 for the local image cache.
        int maxMem = (int)(Runtime.getRuntime().maxMemory()/1024);
        final int maxSize = maxMem/32;
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(maxSize));
        imageCache = new LocalImageLoader(new BitmapLruCache(maxSize/2));
        downloadManager = new DownloadManager(getContentResolver(), getPackageName());
        bookLoader = new ApiClient(this, requestQueue, downloadManager);

        initDirs();
        // isFirstRun records the run as it answers, so the preset copy and load happen at most
        // once per install.
        if(isFirstRun()){
            copyPresetBooks();
            loadPresetBooks();
        }

        // Locale.equals needs an exact match with zh_TW; other Chinese locales keep a null
        // converter and read the simplified files.
        if(Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)){
            converter = ChineseConverter.INSTANCE;
            converter.loadDictionary(this);
        }
    }

    /**
     * mkdir makes only one level, so the appvendor folder is created before book and download. If
     * storage is not mounted, only a warning is logged and nothing is created.
     */
    private void initDirs(){
        if(isStorageMounted()){
            File file = new File(dalrorixUri.getPath());
            if(file.exists() == false){
                file.mkdir();
            }
            file = new File(bookUri.getPath());
            if(file.exists() == false){
                file.mkdir();
            }
            file = new File(downloadUri.getPath());
            if(file.exists() == false){
                file.mkdir();
            }
        }else{
            Log.w("SpiReader", "external storage cannot useful!");
        }
    }


    /**
     * Copies each asset folder book/<name>/ to bookUri/<name>/ file by file. Files that already
     * exist at the destination are kept, so a copy cut short earlier only fills the gaps.
     */
    private void copyPresetBooks(){
        AssetManager assetManager = getAssets();
        try {
            String[] books = assetManager.list("book");
            if(books == null || books.length == 0){
                Log.d("SpiReader", "no preset book.");
                return;
            }
            String bookDir = bookUri.getPath();
            BufferedInputStream in=null;
            FileOutputStream out=null;
            // One 8 KB buffer is allocated on the first book and reused for every file that
            // follows.
            byte[] buffer = null;
            for(String book: books){
                if(buffer == null){
                    buffer = new byte[1024 * 8];
                }
                File dirBook = new File(bookDir, book);
                if(dirBook.exists() == false){
                    dirBook.mkdir();
                }
                String assetsBookDir = "book" + File.separatorChar + book;
                String[] files = assetManager.list(assetsBookDir);
                if(files == null || files.length == 0){
                    Log.d("SpiReader", "no inner files, something is wrong.");
                    continue;
                }
                for(String file: files){
                    File dest = new File(dirBook, file);
                    if(dest.exists()){
                        continue;
                    }
                    try {
                        StringBuilder sb = new StringBuilder();
                        sb.append(assetsBookDir);
                        sb.append(File.separatorChar);
                        sb.append(file);
                        in = new BufferedInputStream(assetManager.open(sb.toString()));
                        out = new FileOutputStream(dest);
                        int read = 0;
                        while((read = in.read(buffer)) > 0){
                            out.write(buffer, 0, read);
                        }
                    }catch(Exception e){
                        Log.e("SpiReader", "failed to copy a book's data files!", e);
                    }finally{
                        // Both streams are reset to null so the finally of the next file does not
                        // close them a second time.
                        if(out != null){
                            out.close();
                            out = null;
                        }
                        if(in != null){
                            in.close();
                            in = null;
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from listing or from a close in the finally ends up here, which stops
            // the copy of all remaining books.
            Log.w("SpiReader", "failed to init preset books!", e);
        }
    }

    /**
     * Registers every folder found under bookUri, not only the folders just copied. Each folder
     * must hold a "data" file with a "book" object and a "chapters" array.
     */
    private void loadPresetBooks(){
        String bookDir = bookUri.getPath();
        File topDir = new File(bookDir);
        File[] files = topDir.listFiles();
        if(files == null || files.length == 0){
            Log.w("SpiReader", "no preset books!");
            return;
        }
        int bookCount = 0;
        // If exactly one book is saved, its id becomes the current book. With two or more, the
        // current book stays unset at -1.
        long lastBookId = -1;
        for(File dir: files){
            if(!dir.isDirectory()){
                Log.w("SpiReader", "not a book folder, ignore it.");
                continue;
            }

            File file = new File(dir, "data");
            if(!file.exists()){
                Log.w("SpiReader", "no data file, something is wrong!");
                continue;
            }

            String json = null;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined with no separator, which is harmless for JSON but would merge
                // words in a string that spans lines.
                while((line = reader.readLine()) != null){
                    sb.append(line);
                }
                json = sb.toString();
            } catch (Exception e) {
                Log.e("SpiReader", "failed to read data from file!", e);
            }finally{
                if(reader != null){
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
            if(json == null || json.length() == 0){
                Log.w("SpiReader", "no book info, something is wrong! ");
                continue;
            }

            try{
                JSONObject jsonMain = new JSONObject(json);
                JSONObject jsonBook = jsonMain.getJSONObject("book");
                if(jsonBook == null){
                    Log.w("SpiReader", "no book info, something is wrong!");
                    continue;
                }
                // saveBookData writes the name, author and summary back under the same keys.
                Chapter book = new Chapter();
                book.id = jsonBook.getInt("id");
                book.name = jsonBook.getString("name");
                book.author = jsonBook.getString("author");
                book.summary = jsonBook.getString("summary");
                // State 4 matches what checkDownloadStatus sets when a download reaches status 8,
                // so preset books count as fully present.
                book.downloadState = 4;

                List<ChapterInfo> chapters = null;
                JSONArray jsonChapters = jsonMain.getJSONArray("chapters");
                if(jsonChapters != null){
                    int length = jsonChapters.length();
                    if(length > 0){
                        chapters = new ArrayList<ChapterInfo>(length);
                        for(int i = 0; i < length; i++){
                            JSONObject jsonChapter = jsonChapters.getJSONObject(i);
                            ChapterInfo chapter = new ChapterInfo();
                            chapter.id = jsonChapter.getInt("id");
                            chapter.title = jsonChapter.getString("name");
                            chapter.sort = jsonChapter.getInt("sort");
                            chapters.add(chapter);
                        }
                    }
                }

                // A book with no chapters is not saved at all and does not add to bookCount.
                if(chapters == null || chapters.isEmpty()){
                    continue;
                }
                bookDatabase.saveBook(book, chapters);
                lastBookId = book.id;
                bookCount++;
            }catch(Exception e){
                Log.e("SpiReader", "failed to read book data!", e);
            }
        }
        if(bookCount == 1){
            setCurrentBookId(lastBookId);
        }

    }

    /**
     * Writes the same JSON shape that loadPresetBooks reads, replacing the whole file. The book
     * folder must already exist, which saveBook ensures before calling.
     */
    void saveBookData(Chapter book, List<ChapterInfo> chapters){
        Log.d("SpiReader", "to save or update data file of the book: "+book.id+"/"+book.name);
        try{
            JSONObject jsonBook = new JSONObject();
            jsonBook.put("id", book.id);
            jsonBook.put("name", book.name);
            jsonBook.put("author", book.author);
            jsonBook.put("summary", book.summary);
            JSONArray jsonChapters = new JSONArray();
            JSONObject jsonChapter;
            for(ChapterInfo chapter: chapters){
                jsonChapter = new JSONObject();
                jsonChapter.put("id", chapter.id);
                jsonChapter.put("name", chapter.title);
                jsonChapter.put("sort", chapter.sort);
                jsonChapters.put(jsonChapter);
            }
            JSONObject json = new JSONObject();
            json.put("book", jsonBook);
            json.put("chapters", jsonChapters);
            File file = new File(bookPath(book.id), "data");
            BufferedWriter out = null;
            try {
                out = new BufferedWriter(new FileWriter(file, false));
                out.write(json.toString());
            } catch (IOException e) {
                Log.e("SpiReader", "fail to write book data to file!", e);
            }finally{
                if(out != null){
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }catch(Exception e){
            // This outer catch takes the JSONException that a put can throw. Nothing is written in
            // that case.
            Log.e("SpiReader", "failed to save or update data file of the book!");
        }
    }

    /**
     * Reads identifiers from TelephonyManager once at init and replaces each null reply with "".
     */
    private void initDeviceInfo(){
        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = mTelephonyMgr.getDeviceId();
        if(deviceId == null) deviceId = "";
        subscriberId = mTelephonyMgr.getSubscriberId();
        if(subscriberId == null) subscriberId = "";
        simOperatorName = mTelephonyMgr.getSimOperatorName();
        if(simOperatorName == null) simOperatorName = "";
        simOperator = mTelephonyMgr.getSimOperator();
        if(simOperator == null) simOperator = "";
        networkOperatorName = mTelephonyMgr.getNetworkOperatorName();
        if(networkOperatorName == null) networkOperatorName = "";
    }

    /**
     * Returns "" if the package lookup fails. In that case the error is only logged.
     */
    private String readVersionName(){
        String versionName = "";
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SpiReader", e.getMessage(), e);
        }
        return versionName;
    }






    public void saveBookmark(long bookId, long chapterId, int pageMark){
        bookDatabase.insertBookmark(bookId, chapterId, pageMark);
    }

    /**
     * Only one listener is held, so a new call replaces the previous one. notifyReader calls it.
     */
    public void setReaderListener(ChangeListener listener){
        this.readerListener = listener;
    }

    /**
     * Checks the download manager for the book's tracked download and saves any change through
     * updateBook. Statuses other than 8 and 16 leave the book as it is.
     */
    public void checkDownloadStatus(Chapter book){
        // A download id of -1 means no download is tracked. Books at state 9 or above are not
        // checked.
        if(book.downloadState >= 9 || book.downloadId == -1){
            return;
        }
        DownloadRequest request = new DownloadRequest();
        request.setFilterById(book.downloadId);
        Cursor c = downloadManager.query(request);
        if(c != null && c.getCount() != 0){
            c.moveToFirst();
            int status = c.getInt(c.getColumnIndex("status"));
            // Status 8 is the same value that isDownloaded accepts; the book moves to state 4 and
            // keeps its download id.
            if(8 == status){
                book.downloadState = 4;
                updateBook(book);
            }else if(16 == status){
                downloadManager.remove(new long[]{book.downloadId});
                book.downloadId = -1;
                updateBook(book);
            }
        }else{
            book.downloadId = -1;
            updateBook(book);
        }
        if(c != null){
            c.close();
        }
    }

    /**
     * Creates the book folder if needed, then overwrites the cover file. An IOException is only
     * logged.
     */
    public void saveCover(Chapter book, Bitmap bitmap){
        File dir = new File(bookPath(book.id));
        if(dir.exists() == false){
            dir.mkdir();
        }
        BufferedOutputStream os = null;
        try{
            os = new BufferedOutputStream(new FileOutputStream(coverPath(book.id), false));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }catch (IOException e) {
            Log.w("SpiReader", "fail to save book cover bitmap!", e);
        }finally{
            if(os != null){
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Refuses a null book or an empty chapter list. Otherwise it saves to the database, then the
     * data file, then creates the chapter folder. The book folder is made first, because
     * saveBookData writes into it.
     */
    public void saveBook(Chapter book, List<ChapterInfo> chapters){
        if(book == null || chapters == null || chapters.isEmpty()){
            Log.w("SpiReader", "no book or chapters data, something is wrong!");
            return;
        }
        bookDatabase.saveBook(book, chapters);
        File dir = new File(bookPath(book.id));
        if(dir.exists() == false){
            dir.mkdir();
        }
        saveBookData(book, chapters);
        dir = new File(chapterDir(book.id));
        if(dir.exists() == false){
            dir.mkdir();
        }
    }

    /**
     * Returns true only when the first row has status 8. A null or empty cursor gives false, and
     * the finally closes the cursor on every path.
     */
    public boolean isDownloaded(long id){
        DownloadRequest request = new DownloadRequest();
        request.setFilterById(id);
        Cursor c = downloadManager.query(request);
        if(c == null){
            return false;
        }
        try{
            return c.moveToFirst() && 8 == c.getInt(c.getColumnIndex("status"));
        }finally{
            c.close();
        }
    }

    public ChapterInfo getPreviousChapter(ChapterInfo chapter){
        return bookDatabase.queryPreviousChapter(chapter);
    }

    public void deleteChapterZip(long id){
        File zipFile = chapterZipFile(id);
        if(zipFile.exists()){
            zipFile.delete();
        }
    }

    /**
     * Returns true on the first call of an install and stores "has_runned" at once, so every later
     * call returns false.
     */
    boolean isFirstRun(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean first = sp.getBoolean("has_runned", false);
        if(first == false){
            sp.edit().putBoolean("has_runned", true).commit();
        }
        return !first;
    }

    /**
     * Removes any tracked download, then the database rows, then the whole book folder with
     * chapters, cover and zip. It returns true whatever those steps do.
     */
    public boolean deleteBook(Chapter book){
        if(book.downloadId != -1){
            downloadManager.remove(new long[]{book.downloadId});
        }
        bookDatabase.deleteBook(book.id);
        File file = new File(bookPath(book.id));
        if(file.exists()){
            FileUtils.deleteRecursively(file);
        }
        return true;
    }
    public void updateBook(Chapter book){
        bookDatabase.updateDownloadStatus(book);
    }
    /**
     * Replaces the stored chapter list and then rewrites the data file.
     */
    public void saveBookWithChapters(Chapter book, List<ChapterInfo> chapters){
        // The current time is set so that updateLastUpdateTime can store it.
        book.lastUpdateTime = System.currentTimeMillis();
        updateLastUpdateTime(book);
        bookDatabase.replaceChapters(book.id, chapters);
        // The list is read back from the database so that the data file matches what was stored,
        // not the list passed in.
        List<ChapterInfo> datas = bookDatabase.getAllChapters(book.id);
        saveBookData(book, datas);
    }

    public boolean isReady(){
        return ready;
    }
    /**
     * Chapter files are UTF-16LE. With a converter set, the .cht copy is made on first open and
     * reused after that. The caller owns the Reader and must close it.
     */
    public Reader openChapterReader(long bookId, long chapterId) throws FileNotFoundException, UnsupportedEncodingException{
        File file = chapterFile(bookId, chapterId);
        if(converter == null){
            return new InputStreamReader(new FileInputStream(file), "UTF-16LE");
        }else{
            file = new File(chtPath(bookId, chapterId));
            if(!file.exists()){
                // If conversion fails, the .cht file is deleted, so the FileInputStream below
                // throws FileNotFoundException to the caller.
                convertChapterFile(chapterFile(bookId, chapterId), file);
            }
            return new InputStreamReader(new FileInputStream(file), "UTF-16LE");
        }
    }

    /**
     * Converts line by line, because readLine strips the line ends. newLine writes the platform
     * separator, so "\r\n" line ends come out as the platform separator.
     */
    private void convertChapterFile(File simpFile, File tradFile){
        BufferedReader in = null;
        BufferedWriter out = null;
        try{
            in = new BufferedReader(new InputStreamReader(new FileInputStream(simpFile), "UTF-16LE"));
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tradFile), "UTF-16LE"));
            boolean first = true;
            String line = null;
            while((line = in.readLine()) != null){
                // A separator goes before every line but the first, so "a\nb" becomes the two
                // converted lines with one break between them and none at the end.
                if(first){
                    first = false;
                }else{
                    out.newLine();
                }
                out.write(converter.convert(line));
            }
        }catch(Exception e){
            Log.e("SpiReader", "failed to convert chapter file to traditional!", e);
            // A part-written copy is dropped, so the next open converts the chapter again.
            tradFile.delete();
        }finally{
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if(out != null){
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void updateLastUpdateTime(Chapter book){
        bookDatabase.updateLastUpdateTime(book);
    }

    public boolean isStorageMounted(){
        String stat = Environment.getExternalStorageState();
        return stat.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Uses the current time as the cutoff, so every file in these folders last modified before the
     * call is deleted.
     */
    public void clearAppCache(){
        Log.d("SpiReader", "to clear app cache ...");
        long expiredTime = System.currentTimeMillis();
        deleteOldFiles(getFilesDir(), expiredTime);
        deleteOldFiles(getCacheDir(), expiredTime);
        // getExternalCacheDir needs API 8, so older versions skip the external cache.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
            deleteOldFiles(getExternalCacheDir(), expiredTime);
        }
    }
    /**
     * Returns the number of entries deleted, counting nested ones. A child folder is emptied
     * first, so its own delete can succeed; File.delete fails on a folder that is not empty.
     */
    private int deleteOldFiles(File dir, long expiredTime){
        int count = 0;

        if(dir == null || !dir.isDirectory()){
            return count;
        }
        try{
            File[] files = dir.listFiles();
            for(File file: files){
                // The time is read first, as emptying a subfolder sets its time to now.
                long modified = file.lastModified();
                if(file.isDirectory()){
                    count += deleteOldFiles(file, expiredTime);
                }
                if(modified < expiredTime){
                    if(file.delete()){
                        count++;
                    }
                }
            }
        }catch(Exception e){
            Log.e("SpiReader", "failed to clear cache folder: "+dir, e);
        }
        return count;
    }
    /**
     * A network that is still connecting counts as available.
     */
    public boolean isNetworkAvailable(){
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if(info != null && info.isConnectedOrConnecting()){
            return true;
        }else{
            return false;
        }
    }

    public Chapter getBook(long id){
        return bookDatabase.getBook(id);
    }

    /**
     * Shows a toast when no network is available, so callers only need to check the result.
     */
    public boolean checkNetwork(){
        if(!isNetworkAvailable()){
            MessageUtils.showToast(SpiReader.this, R.string.network_not_connected);
            return false;
        }
        return true;
    }

    public int getChapterCount(long id){
        return bookDatabase.getChapterCount(id);
    }
    public void notifyReader(){
        if(readerListener != null){
            readerListener.onChanged();
        }
    }

    public ChapterInfo getChapter(long id){
        return bookDatabase.getChapterById(id);
    }

    /**
     * Steps the size by 2 within 12 to 32 and saves it. For example, 20 with factor 1.1 gives 22,
     * and 32 with factor 1.1 stays 32. A factor of exactly 1 takes the shrinking branch.
     */
    public float changeTextSize(float curSize, float factor){
        if(factor > 1 && curSize >= 32){
            return curSize;
        }
        if(factor < 1 && curSize <= 12){
            return curSize;
        }
        float newSize = 0;
        if(factor > 1){
            newSize = curSize + 2;
        }else{
            newSize = curSize - 2;
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putFloat("text_size", newSize).commit();
        return newSize;
    }
    /**
     * Defaults to 20 until changeTextSize first saves a size.
     */
    public float getTextSize(){
        return PreferenceManager.getDefaultSharedPreferences(this).getFloat("text_size", 20);
    }

    /**
     * Returns -1 when no book has been chosen, for example after two or more preset books were
     * loaded.
     */
    public long getCurrentBookId(){
        return PreferenceManager.getDefaultSharedPreferences(this).getLong("current_book_id", -1);
    }
    public void setCurrentBookId(long value){
        PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("current_book_id", value).commit();
    }
    public ChapterInfo getFirstChapter(long id){
        return bookDatabase.getFirstChapter(id);
    }

    public long getLastChapterId(long id){
        return bookDatabase.getLastChapterId(id);
    }

    public ChapterInfo getNextChapter(ChapterInfo chapter){
        return bookDatabase.queryNextChapter(chapter);
    }
    public Range getReadingRecord(long bookId){
        return bookDatabase.getBookmark(bookId);
    }

    /**
     * The version name is read here on the main thread. The remaining start-up work goes to
     * AppInitTask.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        versionName = readVersionName();
        AppInitTask task = new AppInitTask(this);
        task.execute();
    }
}
