/*
 * Fetches book data from the server API and keeps local copies of it in three places: files under
 * BOOK_PATH, preference entries written through the inherited savePref and getPref, and the
 * database behind BookHSQLDataMan. Each pull or query method builds an API URL and, for the signed
 * endpoints, appends a salt and token. It then hands the request to the inherited handle,
 * handleBackground or requestByUrl, together with a converter that parses the response text with
 * the shared Gson and often caches it. On disk each book has a flat directory BOOK_PATH/<bookId>/
 * holding the book JSON, the summary JSON, the related books and one file per chapter id.
 * Bookmarks, reading position, mall pages, category lists and hot words go to preferences as JSON.
 * Callers reach the single instance through getBookDataMan, which the background tasks and
 * converters in this package also use to write their caches.
 */
package com.tormevex.tbook.online.data;

import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tormevex.a.TokenUtil;
import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.DownloadResponse;
import com.tormevex.base.http.DownloadRunnableBackTask;
import com.tormevex.base.http.EToolLog;
import com.tormevex.base.http.HttpClient;
import com.tormevex.base.http.HttpHandleListener;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.HttpResponses;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.SwUrlGenerator;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.TTLog;
import com.tormevex.base.util.XiaoYouLog;
import com.tormevex.tbook.online.BookCategoryItem;
import com.tormevex.tbook.online.RelativeKeywords;
import com.tormevex.tbook.online.TxtBookPageParserUtils;
import com.tormevex.tbook.online.db.BookHSQLDataMan;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 书籍实体的管理类，用于获取书籍信息，书籍下载，书籍信息的本地化
 * <p/>
 * 方法命名：
 * 1、put开头的方法，表示将数据写入到本地缓存
 * 2、get开头的方法，表示将缓存数据读出
 * 3、pull开头的方法，表示从服务器获取数据
 */
public class BookDataMan extends SuperDataMan {
    /**
     * Root of the on-disk cache. Each book gets a directory named by its id, holding <id>_book,
     * <id>_book_summary, <id>_revbook and one file per chapter id, with no deeper levels.
     */
    public static final String BOOK_PATH = "/sdcard/tatatimes/txtbook/book";
    /**
     * The single shared instance, created lazily in getBookDataMan; the constructor is private, so
     * that method is the only way to get one.
     */
    private static BookDataMan bookDataMan;

    private BookDataMan() {
    }

    /**
     * 判断书籍目录下的文件是否存在
     **/
    public static boolean isExistFile(String name) {
        // Only existence is checked, so a directory with this name counts as well as a file; for a
        // book id this reports whether that book's cache directory exists.
        String pathStr = BOOK_PATH + "/" + name;
        File file = new File(pathStr);
        return file.exists();
    }

    public static String getFile(String name, String fileName) {
        // Builds the path with the platform separator: name "42" and fileName "7" give
        // BOOK_PATH/42/7, the path putCacheChapterContent uses for chapter 7 of book 42. Nothing
        // is created or checked.
        String pathStr = BOOK_PATH + File.separator + name + File.separator + fileName;
        return pathStr;
    }

    public static String getBookPath(String name) {
        // Only the path of one book's cache directory is built; callers create it with mkdirs when
        // they need it.
        String pathStr = BOOK_PATH + File.separator + name;
        return pathStr;
    }

    /**
     * 删除所有的缓存书籍列表数据
     **/
    public void deleteCache() {
        // Removes every cached book: the files inside each subdirectory, then the subdirectory
        // itself, then any loose files. Only one level of nesting is walked, which matches the
        // flat per-book layout, and BOOK_PATH itself is kept.
        File path = new File(BookDataMan.BOOK_PATH);
        if (!path.exists() || !path.isDirectory())
            return;

        File[] childs = path.listFiles();
        for (int i = 0; i < childs.length; i++) {
            if (childs[i].isDirectory()) {
                File[] childchilds = childs[i].listFiles();
                for (int j = 0; j < childchilds.length; j++) {
                    childchilds[j].delete();
                }
                // The directory is deleted after its files because File.delete does not remove a
                // non-empty directory.
                childs[i].delete();
            } else
                childs[i].delete();
        }
    }

    public void deleteCache(String bookId) {
        // Removes one book's whole cache directory: book JSON, summary, related books and chapter
        // files alike. A missing directory makes this a no-op.
        File path = new File(BookDataMan.BOOK_PATH, bookId);
        if (!path.exists())
            return;

        File[] childchilds = path.listFiles();
        for (int j = 0; j < childchilds.length; j++) {
            childchilds[j].delete();
        }
        // Deleted last, once emptied, for the same reason as in the no-argument deleteCache.
        path.delete();

    }


    /**
     * 将最新的书籍首页信息保存到配置
     *
     * @param ilist
     */
    public void putCacheLastIndexBook(BooksList ilist) {
        // Stored as JSON under config_book_index; getCacheLastIndexBook reads it back.
        savePref("config_book_index", ETMan.getMananger().getGson().toJson(ilist));
    }

    public void setFirstDefaultBookIndex(int v) {
        // Any value other than 0 makes isFirstDefaultBookIndex return false from then on.
        savePref("config_book_index_default", v);
    }

    public boolean isFirstDefaultBookIndex() {
        // 0 is passed as the default, so this is true until setFirstDefaultBookIndex stores a
        // value other than 0; storing 0 again makes it true again.
        return getPref("config_book_index_default", 0) == 0;
    }

    public BooksList getCacheLastIndexBook() {
        // With the "{}" default, a missing entry yields an empty BooksList with unset fields
        // rather than null.
        String content = getPref("config_book_index", "{}");
        return ETMan.getMananger().getGson().fromJson(content, BooksList.class);
    }

    /**
     * 获取书籍的自定义信息
     *
     * @param bookId
     * @return
     */
    public BookInfo getBookInfo(String bookId) {
        // Reads the entry that markBookPosition writes; with no entry, the "{}" default gives a
        // BookInfo with unset fields instead of null.
        String content = getPref("config_book_bookinfo_" + bookId, "{}");
        return ETMan.getMananger().getGson().fromJson(content, BookInfo.class);
    }

    //用来组织本地的txt书籍信息，从配置中读取
    public BookInfo getlocalBookInfo(String bookId) {
        // Uses the same key and parsing as getBookInfo, so both return the same stored position.
        String content = getPref("config_book_bookinfo_" + bookId, "{}");
        return ETMan.getMananger().getGson().fromJson(content, BookInfo.class);
    }

    /**
     * 在子线程中记录书籍的阅读位置
     */
    public void markBookPosition(final String bookId, final int chapter, final int begin) {

        // Stored as BookInfo JSON under the key getlocalBookInfo reads. Each call
        // starts its own thread, so two quick calls are not ordered against each other.
        Thread t = new Thread() {
            @Override
            public void run() {
                // A fresh BookInfo replaces the whole stored entry, so only chapter and begin are
                // kept after each write.
                BookInfo info = new BookInfo();
                info.setChapterIndex(chapter);
                info.setBegin(begin);
                savePref("config_book_bookinfo_" + bookId, ETMan.getMananger().getGson().toJson(info));
            }
        };
        t.start();
    }

    public List<BookMark> getBookMarks(String bookId) {
        // All bookmarks of a book are kept as one JSON array under bookmarks_ids_<bookId>; an
        // absent or empty entry gives an empty, modifiable list.
        String marksIdsStr = getPref("bookmarks_ids_" + bookId, "");

        List<BookMark> marks = new ArrayList<>();
        if (!TextUtils.isEmpty(marksIdsStr)) {
            // Gson parses the array into a raw List of maps. The list is put under the key datas
            // so that fillMapByReflect is given a map, as the response converters below give it,
            // and builds BookMark objects from it.
            List ids = ETMan.getMananger().getGson().fromJson(marksIdsStr, List.class);

            Map<String, Object> rcontext = new HashMap<>();
            rcontext.put("datas",ids);

            marks = ReflectionUtil.fillMapByReflect(BookMark.class, rcontext);
        }
        return marks;
    }

    public boolean containBookMarks(String bookId, int chapter, int begin) {
        // A bookmark is identified by its chapter index and begin offset together; the label and
        // time play no part. Each call rereads and reparses the stored list.
        for (BookMark bookMark : getBookMarks(bookId)) {
            int schapter = bookMark.getChapterIndex();
            int sbegin = bookMark.getBegin();

            if (chapter == schapter && begin == sbegin)
                return true;
        }
        return false;
    }

    public void removeBookMarks(String bookId, int chapter, int begin) {
        List<BookMark> marks = getBookMarks(bookId);
        // Only the first entry with the same chapter and begin is removed, and the loop stops
        // right after the removal.
        for (int i = 0; i < marks.size(); i++) {
            BookMark sm = marks.get(i);
            int schapter = sm.getChapterIndex();
            int sbegin = sm.getBegin();
            if (chapter == schapter && begin == sbegin) {
                marks.remove(sm);
                break;
            }
        }
        // The list is saved even when nothing matched, which just rewrites the same content.
        saveBookMarks(bookId, marks);
    }

    public void addBookMarks(String bookId, String label, int chapter, int begin) {
        // At most one bookmark is kept per chapter and begin pair: adding a pair that already
        // exists does nothing, and the new label is not stored.
        if (!containBookMarks(bookId, chapter, begin)) {
            List<BookMark> marks = getBookMarks(bookId);

            BookMark mark = new BookMark();
            mark.setChapterIndex(chapter);
            mark.setBegin(begin);
            mark.setLabel(label);
            // The time is the wall-clock milliseconds at which the bookmark was added.
            mark.setTime(System.currentTimeMillis());
            marks.add(mark);

            saveBookMarks(bookId, marks);
        }
    }

    private void saveBookMarks(String bookId, List<BookMark> marks) {
        // The whole list is written back and replaces what was stored; getBookMarks is the
        // matching reader.
        String marksIds = ETMan.getMananger().getGson().toJson(marks);
        savePref("bookmarks_ids_" + bookId, marksIds);
    }

    /**
     * @param bookId 对应http的id
     */
    public void pullBookByBookId(Long bookId, HttpModuleHandleListener listener) {
        // An empty Book goes to handle as the request argument; it is not filled here.
        Book book = new Book();

        String url = URLS.getApiUrl()
                + "h=BJDuShuQueryDetailBookWithCatalogTHandler&" + "id="
                + bookId;

        // The salt is the current time in milliseconds. The token is made from the id text and
        // this salt, and both go in the query string, so the id sent and the id passed to getToken
        // must stay the same.
        String salt = String.valueOf(System.currentTimeMillis());
        String token = TokenUtil.getToken(ETApplication.getInstance(), "", String.valueOf(bookId), salt);
        url = url + "&" + "salt=" + salt;
        url = url + "&" + "token=" + token;

        // The converter turns the response text into a Book and returns null when the text cannot
        // be parsed.
        handle(url, book, listener, new IHttpJsonConvert() {

            @Override
            public Object convert(String data) {
                Book result;
                try {
                    // The response is a BookData wrapper, and only its datas Book is returned. An
                    // empty body makes Gson return null, and the resulting NullPointerException is
                    // caught below.
                    result = ETMan.getMananger().getGson().fromJson(data, BookData.class).getDatas();
                    // The raw response text, not the parsed Book, is written to
                    // BOOK_PATH/<id>/<id>_book on a background thread. This line is reached only
                    // after a successful parse, so unparsable text never replaces a cached copy.
                    ThreadHelper.run(new BookCacheTask(bookId, data));
                } catch (Exception e) {
                    result = null;
                    // The exception is logged, and null is returned in place of a Book.
                    TTLog.handleException(e);
                }
                return result;
            }
        });
    }

    /**
     * For a Handler: msg.what 1 with the Book as obj, or 0 with the failure text as obj.
     */
    public void pullBookByBookId(Long bookId, final Handler handler) {
        pullBookByBookId(bookId, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object requestArgument, Object result) {
                handler.sendMessage(handler.obtainMessage(1, result));
            }

            @Override
            public void onFail(Object requestArgument, String message) {
                // The failure message from the request is dropped; the handler always gets the
                // same fixed text.
                handler.sendMessage(handler.obtainMessage(0, "书籍加载失败"));
            }
        });
    }

    public List<Book> getHistoryBooks() {
        // Reading history is kept in the database, not in the file cache.
        return BookHSQLDataMan.getDbDataManager().listHistoryBooks();
    }

    public void updateHistoryBook(Book book) {
        BookHSQLDataMan.getDbDataManager().updateHistoryBook(book);
    }

    public void pullSummaryBookByBookId(Long bookId, HttpModuleHandleListener listener) {
        Book book = new Book();

        // Same signed request and parsing as pullBookByBookId, but against the summary endpoint;
        // SummaryCacheTask stores the raw text as <id>_book_summary instead of <id>_book.
        String url = URLS.getApiUrl()
                + "h=BJDuShuQueryDetailBookSummaryHandler&" + "id="
                + bookId;

        String salt = String.valueOf(System.currentTimeMillis());
        String token = TokenUtil.getToken(ETApplication.getInstance(), "", String.valueOf(bookId), salt);
        url = url + "&" + "salt=" + salt;
        url = url + "&" + "token=" + token;

        handle(url, book, listener, new IHttpJsonConvert() {

            @Override
            public Object convert(final String dataStr) {
                Book result;
                try {
                    result = ETMan.getMananger().getGson().fromJson(dataStr, BookData.class).getDatas();
                    // Reached only after the parse succeeds, as in pullBookByBookId.
                    ThreadHelper.run(new SummaryCacheTask(bookId, dataStr));
                } catch (Exception e) {
                    result = null;
                    TTLog.handleException(e);
                }
                return result;
            }
        });
    }

    private void checkCacheBase() {
        // Creates BOOK_PATH and any missing parents; every per-book path is built under it.
        File cashPath = new File(BookDataMan.BOOK_PATH);
        if (!cashPath.exists()) {
            cashPath.mkdirs();
        }
    }

    public void putCacheBook(String bookId, String jsonBookStr) {
        // A null id would lead to a directory and file named null, so nothing is written.
        if (bookId == null) {
            return;
        }
        checkCacheBase();
        // For bookId "42" the text lands in BOOK_PATH/42/42_book; getCacheBook and existCacheBook
        // use the same name.
        File path = new File(BookDataMan.getBookPath(bookId));
        if (!path.exists()) {
            path.mkdirs();
        }
        File cashPath = new File(path, bookId + "_book");
        FileUtil.writeFileString(jsonBookStr, cashPath.getAbsolutePath());
    }

    public Book getCacheBook(String bookId) {
        checkCacheBase();
        File path = new File(BookDataMan.getBookPath(bookId));
        File cashPath = new File(path, bookId + "_book");
        // The stored text is the whole server response, so it is parsed as BookData and unwrapped
        // just as a fresh response is.
        String content = FileUtil.getStrByFile(cashPath.getAbsolutePath());
        Book row = null;
        try {
            // Gson returns null for null or empty text. The exception from calling getDatas on
            // that null is caught, so content without a BookData reads as null.
            BookData data = ETMan.getMananger().getGson().fromJson(content, BookData.class);
            return data.getDatas();
        } catch (Exception e) {
            row = null;
        }
        return row;
    }

    public void putCacheBookSummary(String bookId, String jsonBookStr) {
        if (bookId == null) {
            return;
        }
        checkCacheBase();
        File path = new File(BookDataMan.getBookPath(bookId));
        if (!path.exists()) {
            path.mkdirs();
        }
        // The summary sits beside the full book JSON in the same directory, under
        // <id>_book_summary.
        File cashPath = new File(path, bookId + "_book_summary");
        FileUtil.writeFileString(jsonBookStr, cashPath.getAbsolutePath());
    }

    public Book getCacheBookSummary(String bookId) {
        checkCacheBase();
        File path = new File(BookDataMan.getBookPath(bookId));
        File cashPath = new File(path, bookId + "_book_summary");
        String content = FileUtil.getStrByFile(cashPath.getAbsolutePath());
        Book row = null;
        try {
            // Parsed like getCacheBook, with the same null result for absent or unparsable
            // content.
            BookData data = ETMan.getMananger().getGson().fromJson(content, BookData.class);
            row = data.getDatas();
        } catch (Exception e) {
            row = null;
        }
        return row;
    }

    public boolean existCacheBook(String bookId) {
        checkCacheBase();
        File path = new File(BookDataMan.getBookPath(bookId));
        // Only the full book file is checked; a cached summary alone does not count.
        File cashPath = new File(path, bookId + "_book");
        return cashPath.exists();
    }

    /**
     * @param category 小说类别
     * @param page     加载的页数
     * @param listener 回调函数
     */
    public void queryBooksByCategory(String category, int page, HttpModuleHandleListener listener) {

        Book book = new Book();
        String url;
        try {
            // The category is URL-encoded into the query string after page: page 2 and category x
            // give a query ending in page=2&k=x.
            url = URLS.getApiUrl()
                    + "h=DuShuQueryBookByCategoryHandler&"
                    + "page="
                    + page
                    + "&"
                    + "k="
                    + URLEncoder.encode(category, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            // Every Java platform must support UTF-8, so this path is not expected. If it is
            // taken, the listener gets onFail with null arguments and no request is sent.
            listener.onFail(null, null);
            return;
        }

        handle(url, book, listener, new IHttpJsonConvert() {

            @Override
            public Object convert(String data) {
                BooksList result = null;
                try {
                    // Only malformed JSON is caught here. An empty body makes Gson return null,
                    // and that null is returned as is.
                    result = ETMan.getMananger().getGson().fromJson(data, BooksList.class);
                } catch (JsonSyntaxException e) {
                    result = null;
                }
                return result;
            }
        });

    }

    /**
     * @param category 小说类别
     * @param page     加载的页数
     * @param listener 回调函数
     */
    public void queryBooksByType(String category, int page, HttpModuleHandleListener listener) {

        Book book = new Book();
        String url;
        // Here the category goes into the name-value pair list passed to handle instead of the
        // URL; only the handler name and page are in the query.
        List<NameValuePair> posturls = new ArrayList<NameValuePair>();
        try {
            url = URLS.getApiUrl()
                    + "h=DuShuQueryBookByTypeHandler&"
                    + "page=" + page;

            posturls.add(new BasicNameValuePair("k", URLEncoder.encode(category, "utf-8")));
        } catch (UnsupportedEncodingException e1) {
            listener.onFail(null, null);
            return;
        }

        handle(url, posturls, listener, new IHttpJsonConvert() {

            @Override
            public Object convert(String data) {
                BooksList result = null;
                try {
                    result = ETMan.getMananger().getGson().fromJson(data, BooksList.class);
                } catch (JsonSyntaxException e) {
                    result = null;
                }
                return result;
            }
        });

    }

    /**
     * @param category 小说类别
     * @param page     加载的页数
     * @param listener 回调函数
     */
    public void queryBooksBySpecialType(String category, int page, HttpModuleHandleListener listener) {

        Book book = new Book();
        String url;
        List<NameValuePair> posturls = new ArrayList<NameValuePair>();
        try {
            url = URLS.getApiUrl()
                    + "h=DuShuQueryBookByTypeBookHandler&"
                    + "page=" + page;

            // Same request shape as queryBooksByType against another handler, with the value sent
            // under code instead of k.
            posturls.add(new BasicNameValuePair("code", URLEncoder.encode(category, "utf-8")));
        } catch (UnsupportedEncodingException e1) {
            listener.onFail(null, null);
            return;
        }

        handle(url, posturls, listener, new IHttpJsonConvert() {

            @Override
            public Object convert(String data) {
                BooksList result = null;
                try {
                    result = ETMan.getMananger().getGson().fromJson(data, BooksList.class);
                } catch (JsonSyntaxException e) {
                    result = null;
                }
                return result;
            }
        });

    }

    /**
     * @param listener 回调函数
     */
    public void queryRandomBooks(HttpModuleHandleListener listener) {

        Book book = new Book();
        String url;
        // No parameters are needed, but an empty pair list is still passed, so the same handle
        // overload as the other list-based queries is used.
        List posturls = new ArrayList();

        url = URLS.getApiUrl()
                + "h=DuShuTxtRandomBookHandler";

        handle(url, posturls, listener, new IHttpJsonConvert() {

            @Override
            public Object convert(String data) {
                BooksList result = null;
                try {
                    result = ETMan.getMananger().getGson().fromJson(data, BooksList.class);
                } catch (JsonSyntaxException e) {
                    result = null;
                }
                return result;
            }
        });

    }

    public void queryBook(String keyword, int page, HttpModuleHandleListener listener) {

        String url = URLS.getApiUrl()
                + "h=BJDuShuQueryBookByKeywordTHandler";
        // The keyword and page go as name-value pairs. If encoding failed, the list would stay
        // partial and the request would still be sent.
        List posturls = new ArrayList();
        try {
            posturls.add(new BasicNameValuePair("k", URLEncoder.encode(keyword, "utf-8")));
            posturls.add(new BasicNameValuePair("page", String.valueOf(page)));
        } catch (UnsupportedEncodingException e1) {
        }

        String salt = String.valueOf(System.currentTimeMillis());
        // The token is computed over the raw keyword, before URL encoding, while the salt and
        // token go into the URL.
        String token = TokenUtil.getToken(ETApplication.getInstance(), "", keyword, salt);
        url = url + "&" + "salt=" + salt;
        url = url + "&" + "token=" + token;

        handle(url, posturls, listener, new IHttpJsonConvert() {

            @Override
            public Object convert(String data) {
                BooksList result = null;
                try {
                    result = ETMan.getMananger().getGson().fromJson(data, BooksList.class);
                } catch (JsonSyntaxException e) {
                    result = null;
                }
                return result;
            }
        });

    }

    // ////////////////////////////小说内容的获取，文件存储//////////////
    public void putCacheChapterContent(String bookId, Long id,
                                       String content) {
        // Runs before the empty check, so BOOK_PATH is created even when nothing is written.
        checkCacheBase();

        // Null or empty content is never written, so an existing chapter file is left untouched.
        if (TextUtils.isEmpty(content)
                && TextUtils.isEmpty(content)) {
            return;
        }

        File cashPath = new File(BookDataMan.getBookPath(bookId));
        if (!cashPath.exists()) {
            cashPath.mkdirs();
        }
        // The file name is the chapter id as text: bookId "42" and id 7 give BOOK_PATH/42/7.
        String newFileName = id + "";

        File realFile = new File(cashPath, newFileName);

        FileUtil.writeFileString(content, realFile.getAbsolutePath());
    }

    public boolean isExistBookChapterCache(String bookId, Long id) {

        // Uses the same directory and file naming as putCacheChapterContent, so it tells whether
        // that write happened. As a side effect it creates the book directory when it is missing.
        File cashPath = new File(BookDataMan.getBookPath(bookId));
        if (!cashPath.exists()) {
            cashPath.mkdirs();
        }
        String newFileName = id + "";
        File realFile = new File(cashPath, newFileName);
        return realFile.exists();
    }

    public boolean existCacheChapterContentFile(String bookId, BookChapter chapter) {
        // The file is looked up by the text of chapter.getChapter(), so it is found only when that
        // value equals the id passed to putCacheChapterContent. No directories are created here.
        String newFileName = chapter.getChapter() + "";

        File realFile = new File(BookDataMan.getBookPath(bookId), newFileName);

        return realFile.exists();
    }

    public String getCacheChapterContent(String bookId, BookChapter chapter) {
        String newFileName = chapter.getChapter() + "";

        File realFile = new File(BookDataMan.getBookPath(bookId), newFileName);

        // The file text is returned as read. The chapter object is updated only when that text is
        // non-empty, so an empty read leaves any content it already had.
        String sb = FileUtil.getStrByFile(realFile.getAbsolutePath());

        if (!TextUtils.isEmpty(sb)) {
            chapter.setContent(sb);
        }
        return sb;
    }

    public void pullDefaultIndexBooks(HttpModuleHandleListener listener) {
        Book book = new Book();

        String url = URLS.getApiUrl() + "h=DuShuQueryDefaultBooksHandler";

        this.handle(url, book, listener, new IHttpJsonConvert() {

            @Override
            public Object convert(String data) {
                List<Book> result;
                try {
                    // The response is parsed into a map, and fillMapByReflect builds the Book list
                    // from it. Any exception, including one from a null map after an empty body,
                    // gives null.
                    result = ReflectionUtil.fillMapByReflect(Book.class, ETMan.getMananger().getGson().fromJson(data, HashMap.class));
                } catch (Exception e) {
                    result = null;
                }
                return result;
            }
        });
    }

    public void pullNovelReaderDefaultIndexBooks(HttpModuleHandleListener listener) {
        Book book = new Book();

        // Same parsing as pullDefaultIndexBooks, against another handler.
        String url = URLS.getApiUrl() + "h=DuShuQueryDefaultBooksNovelReaderHandler";

        this.handle(url, book, listener, new IHttpJsonConvert() {

            @Override
            public Object convert(String data) {
                List<Book> result;
                try {
                    result = ReflectionUtil.fillMapByReflect(Book.class, ETMan.getMananger().getGson().fromJson(data, HashMap.class));
                } catch (Exception e) {
                    result = null;
                }
                return result;
            }
        });
    }

    public void pullQueryRelativeWord(String keyword, HttpModuleHandleListener listener) {
        String url = URLS.getApiUrl()
                + "h=DuShuQueryRelevantKeywordsHandler";
        List posturls = new ArrayList();

        // With an empty keyword no pair is added, and the request still goes out without one; an
        // encoding exception is likewise swallowed.
        if (!TextUtils.isEmpty(keyword)) {
            try {
                posturls.add(new BasicNameValuePair("keyword", URLEncoder.encode(keyword, "utf-8")));
            } catch (Exception e) {
            }
        }
        handle(url, posturls, listener, new IHttpJsonConvert() {

            @Override
            public Object convert(String data) {
                RelativeKeywords result = null;
                try {
                    // Any exception, not only malformed JSON, yields null.
                    result = ETMan.getMananger().getGson().fromJson(data, RelativeKeywords.class);
                } catch (Exception e) {
                    result = null;
                }
                return result;
            }
        });

    }

    public void pullRelevantBookByBookId(Long bookId, HttpModuleHandleListener listener) {
        Book book = new Book();

        // Signed with the book id, as in pullBookByBookId. The related books are only parsed here;
        // putCacheRelevantBook is what stores them.
        String url = URLS.getApiUrl()
                + "h=BJDuShuQueryRelevantBookTHandler&" + "id="
                + bookId;

        String salt = String.valueOf(System.currentTimeMillis());
        String token = TokenUtil.getToken(ETApplication.getInstance(), "", String.valueOf(bookId), salt);
        url = url + "&" + "salt=" + salt;
        url = url + "&" + "token=" + token;

        this.handle(url, book, listener, new IHttpJsonConvert() {

            @Override
            public Object convert(String data) {
                List<Book> result;
                try {
                    result = ReflectionUtil.fillMapByReflect(Book.class, ETMan.getMananger().getGson().fromJson(data, HashMap.class));
                } catch (Exception e) {
                    result = null;
                    // Parse failures here are logged before null is returned.
                    TTLog.handleException(e);
                }
                return result;
            }
        });
    }

    /**
     * 需要请求网络
     * listener传入的不是json
     *
     * @param listener
     */
    public void pullBookIndex(HttpModuleHandleListener listener) {
        Book book = new Book();
        // Same handler as pullBookMall, but without a type parameter, and parsed as a BooksList
        // instead of a BookMall.
        String url = URLS.getApiUrl() + "h=DuShuQueryBookIndexHandler";

        this.handle(url, book, listener, new IHttpJsonConvert() {

            @Override
            public Object convert(String data) {
                BooksList result = null;
                try {
                    result = ETMan.getMananger().getGson().fromJson(data, BooksList.class);
                } catch (Exception e) {
                    result = null;
                }
                return result;
            }
        });
    }

    public void pullBookMall(String category, HttpModuleHandleListener listener) {
        Book book = new Book();
        // Declares url and type in one statement. The category is appended as given, so category x
        // gives a request ending in &type=x.
        String url = URLS.getApiUrl() + "h=DuShuQueryBookIndexHandler&", type = "type=" + category;

        this.handle(url + type, book, listener, new IHttpJsonConvert() {

            @Override
            public BookMall convert(String data) {
                BookMall result = null;
                try {
                    result = ETMan.getMananger().getGson().fromJson(data, BookMall.class);
                } catch (Exception e) {
                    result = null;
                }
                return result;
            }
        });
    }

    public void pullNovelReaderBookMall(String category, HttpModuleHandleListener listener) {
        Book book = new Book();
        // Same as pullBookMall, but against another handler.
        String url = URLS.getApiUrl() + "h=DuShuQueryNovelReaderBookIndexHandler&", type = "type=" + category;
        this.handle(url + type, book, listener, new IHttpJsonConvert() {

            @Override
            public BookMall convert(String data) {
                BookMall result = null;
                try {
                    result = ETMan.getMananger().getGson().fromJson(data, BookMall.class);
                } catch (Exception e) {
                    result = null;
                }
                return result;
            }
        });
    }

    public void putCacheBookMall(String category, BookMall bm) {
        // There is one preference entry per category, so each mall page is cached on its own and
        // replaced by the next put for that category.
        savePref("cache_book_mall_" + category, ETMan.getMananger().getGson().toJson(bm));

    }

    public BookMall getCacheBookMall(String category) {
        String content = getPref("cache_book_mall_" + category, "");
        // Returns null when nothing is cached, whereas getCacheLastIndexBook's "{}" default yields
        // an empty object.
        return TextUtils.isEmpty(content) ? null : ETMan.getMananger().getGson().fromJson(content, BookMall.class);
    }

    public void putCacheRelevantBook(List<Book> books, Book book) {
        // Nothing is stored unless the owning book has at least one chapter and the related list
        // is non-empty.
        if (book == null || book.getChapters() == null
                || book.getChapters().size() < 1 || books.isEmpty()) {
            return;
        }
        checkCacheBase();
        File path = new File(BookDataMan.getBookPath(String.valueOf(book
                .getId())));
        // Written as BOOK_PATH/<bookId>/<bookId>_revbook, the name getCacheRelevantBook reads.
        File cashPath = new File(path, book.getId() + "_revbook");

        // The Book objects are serialised here, not the raw response, so the stored shape is
        // Gson's own output for a list of Book.
        String result = ETMan.getMananger().getGson().toJson(books);

        FileUtil.writeFileString(result, cashPath.getAbsolutePath());

    }

    public List<Book> getCacheRelevantBook(String bookId) {
        checkCacheBase();
        File path = new File(BookDataMan.getBookPath(String
                .valueOf(bookId)));
        if (!path.exists()) {
            path.mkdirs();
        }
        File cashPath = new File(path, bookId + "_revbook");
        String content = FileUtil.getStrByFile(cashPath.getAbsolutePath());
        List<Book> books = null;
        try {
            // TypeToken supplies List<Book>, so Gson builds Book elements instead of maps. Null or
            // empty content makes Gson return null, which is returned as is.
            books = ETMan.getMananger().getGson().fromJson(content, TypeToken.getParameterized(List.class, Book.class).getType());
        } catch (JsonSyntaxException e) {
            books = null;
        }

        return books;
    }

    public void queryIndexBooksByCategory(String code, int page, HttpModuleHandleListener listener) {
        Book book = new Book();
        String url;

        try {
            // The code is URL-encoded into the query; an encoding failure is handled as in
            // queryBooksByCategory.
            url = URLS
                    .getApiUrl()
                    + "h=DuShuQueryBookIndexByCategoryHandler" + "&code="
                    + URLEncoder.encode(code, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            listener.onFail(null, null);
            return;
        }

        handle(url, book, listener, new IHttpJsonConvert() {

            @Override
            public Object convert(String data) {
                BooksList result = null;
                try {
                    result = ETMan.getMananger().getGson().fromJson(data, BooksList.class);
                } catch (JsonSyntaxException e) {
                    result = null;
                }
                return result;
            }
        });
    }

    public List<Book> loadCacheBooks(String category) {
        // Reads what saveBooks stores under dushu_book_by_category_<category>; an empty entry
        // gives an empty list, never null.
        String content = getPref("dushu_book_by_category_" + category, "");
        List<Book> row = new ArrayList<Book>();
        if (!TextUtils.isEmpty(content)) {
            Map<String, Object> rcontext = new HashMap<>();
            // Parsed to a raw list and wrapped under datas for fillMapByReflect, as in
            // getBookMarks.
            rcontext.put("datas",ETMan.getMananger().getGson().fromJson(content, List.class));

            row = ReflectionUtil.fillMapByReflect(Book.class, rcontext);
        }
        return row;
    }

    public void saveBooks(String category, List<Book> dataList) {
        // Replaces the category's stored list with the given one.
        savePref("dushu_book_by_category_" + category, ETMan.getMananger().getGson().toJson(dataList));

    }

    public void pullMultiBookByIds(String ids, HttpModuleHandleListener listener) {
        Book book = new Book();
        // ids is sent as given, and the token is computed over that same text, so the two must
        // stay identical.
        String url = URLS.getApiUrl()
                + "h=BJDuShuQueryMultiDetailBookTHandler&" + "ids=" + ids;

        String salt = String.valueOf(System.currentTimeMillis());
        String token = TokenUtil.getToken(ETApplication.getInstance(), "", String.valueOf(ids), salt);
        url = url + "&" + "salt=" + salt;
        url = url + "&" + "token=" + token;

        this.handle(url, book, listener, new IHttpJsonConvert() {

            @Override
            public Object convert(String data) {
                List<Book> result;
                try {
                    // Each parsed book is written to the database as soon as the list is built. If
                    // a write throws partway through, the earlier books stay written and null is
                    // returned.
                    result = ReflectionUtil.fillMapByReflect(Book.class, ETMan.getMananger().getGson().fromJson(data, HashMap.class));
                    for (Book b : result) {
                        BookHSQLDataMan.getDbDataManager().updateBookContent(b);
                    }
                } catch (Exception e) {
                    result = null;
                }
                return result;
            }
        });
    }

    public void pullMultiBookByIds2(String ids, HttpModuleHandleListener listener) {
        Book book = new Book();
        // Same request as pullMultiBookByIds, against another handler. The converter also compares
        // each book with the stored favourites to choose its update flag.
        String url = URLS.getApiUrl()
                + "h=DuShuQueryMultiDetailBookHandler&" + "ids=" + ids;

        String salt = String.valueOf(System.currentTimeMillis());
        String token = TokenUtil.getToken(ETApplication.getInstance(), "", String.valueOf(ids), salt);
        url = url + "&" + "salt=" + salt;
        url = url + "&" + "token=" + token;

        this.handle(url, book, listener, new IHttpJsonConvert() {

            @Override
            public Object convert(String data) {
                List<Book> result;
                try {
                    result = ReflectionUtil.fillMapByReflect(Book.class, ETMan.getMananger().getGson().fromJson(data, HashMap.class));
                    List<Book> localBooks = BookHSQLDataMan.getDbDataManager()
                            .listFavoriteSimpleBook();

                    // Favourites are indexed by id so each server book needs one lookup; if ids
                    // repeat, the last entry wins.
                    Map<Long, Book> bookMap = new HashMap<Long, Book>();

                    for (Book b : localBooks) {
                        bookMap.put(b.getId(), b);
                    }

                    for (Book b : result) {
                        // Flag rules: a book that is not a favourite gets 0. A favourite keeps its
                        // stored flag, and if that flag is 0 and the server's updateTime is newer,
                        // the flag becomes 1. Any favourite with a newer server time also has its
                        // full book reloaded in the background.
                        int msgType = 0;
                        Book tBook = bookMap.get(b.getId());
                        if (tBook != null) {
                            msgType = tBook.getNewMsgType();

                            if (tBook.getNewMsgType() == 0) {

                                // Any exception from the comparison or from starting the reload is
                                // swallowed, so this book keeps the flag chosen so far and the
                                // loop goes on. For example, a stored updateTime of 100 and a
                                // server value of 200 give msgType 1 and a call to backLoadUpdate.
                                try {
                                    if (tBook.getUpdateTime() < b
                                            .getUpdateTime()) {
                                        msgType = 1;

                                        backLoadUpdate(b);
                                    }
                                } catch (Exception e) {

                                }
                            } else {
                                try {
                                    // The flag is already set and is left as is, but a newer
                                    // server version is still reloaded.
                                    if (tBook.getUpdateTime() < b
                                            .getUpdateTime()) {
                                        backLoadUpdate(b);
                                    }
                                } catch (Exception e) {

                                }
                            }

                        }

                        // Every returned book is written with its chosen flag, overwriting the
                        // database copy; a favourite whose flag was 0 and that has a newer version
                        // is stored as 1 here.
                        b.setNewMsgType(msgType);
                        BookHSQLDataMan.getDbDataManager().updateBookContent(b);
                    }
                } catch (Exception e) {
                    result = null;
                }
                return result;
            }
        });
    }

    /**
     * Fetches the full book through pullBookByBookIdWithBackground, whose converter also rewrites
     * the book's <id>_book file. On success the book is flagged 1 and saved to the database;
     * failures are ignored, leaving the flag set by pullMultiBookByIds2.
     */
    final void backLoadUpdate(Book book) {
        BookDataMan.getBookDataMan()
                .pullBookByBookIdWithBackground(
                        book.getId(),
                        new HttpModuleHandleListener() {

                            @Override
                            public void onComplete(
                                    Object requestArgument,
                                    Object result) {
                                // Anything other than a Book, null included, is ignored.
                                if (result instanceof Book) {
                                    Book book = (Book) result;
                                    book.setNewMsgType(1);
                                    BookHSQLDataMan
                                            .getDbDataManager()
                                            .updateBookContent(
                                                    book);
                                }

                            }

                            @Override
                            public void onFail(
                                    Object requestArgument,
                                    String message) {

                            }
                        });
    }

    public void pullBookByBookIdWithBackground(Long bookId, HttpModuleHandleListener listener) {
        Book book = new Book();

        String url = URLS.getApiUrl()
                + "h=BJDuShuQueryDetailBookWithCatalogTHandler&" + "id="
                + bookId;

        String salt = String.valueOf(System.currentTimeMillis());
        String token = TokenUtil.getToken(ETApplication.getInstance(), "", String.valueOf(bookId), salt);
        url = url + "&" + "salt=" + salt;
        url = url + "&" + "token=" + token;

        // Same signed request as pullBookByBookId, sent through handleBackground. The cache file
        // is written directly inside the converter instead of being handed to another thread.
        this.handleBackground(url, book, listener, new IHttpJsonConvert() {

            @Override
            public Object convert(String data) {
                Book result;
                try {
                    result = ETMan.getMananger().getGson().fromJson(data, BookData.class).getDatas();
                    // Reached only after a successful parse, so text that fails to parse is not
                    // cached.
                    putCacheBook(String.valueOf(bookId), data);
                } catch (Exception e) {
                    result = null;
                    TTLog.handleException(e);
                }
                return result;
            }
        });
    }

    public Object pullBookByBookIdWithBlock(Long bookId) {

        Book book = new Book();

        String url = URLS.getApiUrl()
                + "h=BJDuShuQueryDetailBookWithCatalogTHandler&" + "id="
                + bookId;

        String salt = String.valueOf(System.currentTimeMillis());
        String token = TokenUtil.getToken(ETApplication.getInstance(), "", String.valueOf(bookId), salt);
        url = url + "&" + "salt=" + salt;
        url = url + "&" + "token=" + token;

        // Returns whatever requestByUrl returns, with no listener involved; the converter writes
        // the <id>_book file before it returns.
        return requestByUrl(url, book, new IHttpJsonConvert() {

            @Override
            public Object convert(String data) {
                Book result;
                try {
                    result = ETMan.getMananger().getGson().fromJson(data, BookData.class).getDatas();
                    putCacheBook(String.valueOf(bookId), data);
                } catch (Exception e) {
                    result = null;
                    TTLog.handleException(e);
                }
                return result;
            }
        });
    }

    public void pullBookChapterByBlock(final Long bookId, final Long id, HttpModuleHandleListener listener) {
        Book book = new Book();

        // Signed with the chapter id, not the book id; bookId is used only to place the cache file
        // and to record the download.
        String url = URLS.getApiUrl()
                + "h=DuShuNewDetailBookChapterTHandler&" + "id=" + id;

        String salt = String.valueOf(System.currentTimeMillis());
        String token = TokenUtil.getToken(ETApplication.getInstance(), "", String.valueOf(id), salt);
        url = url + "&" + "salt=" + salt;
        url = url + "&" + "token=" + token;

        Object ret = requestByUrl(url, book, new IHttpJsonConvert() {

            @Override
            public Object convert(String data) {
                BookChapterData result;
                try {
                    // This endpoint returns the chapter itself, so it is wrapped into a
                    // BookChapterData here; an empty body leaves datas null and fails below.
                    result = new BookChapterData();
                    result.setDatas(ETMan.getMananger().getGson().fromJson(data, BookChapter.class));
                    if (result != null) {
                        BookChapter bc = result.getDatas();
                        // Chapters fetched from this endpoint are marked and cleaned, as the other
                        // forms clean them, before their content is cached.
                        bc.setNewUrl(true);
                        bc.setContent(TxtBookPageParserUtils.cleanBookContent(bc.getContent()));
                        putCacheChapterContent(String.valueOf(bookId),
                                id, bc.getContent());
                    }
                    // The download is recorded only when nothing before it threw, so a failed
                    // parse leaves no record.
                    BookHSQLDataMan.getDbDataManager().insertBookDownload(
                            bookId, id);
                } catch (Exception e) {
                    result = null;
                }
                return result;
            }
        });
        // The listener is called directly, before this method returns, with the URL as the request
        // argument; a null result becomes onFail with the text no result.
        if (ret == null)
            listener.onFail(url, "no result");
        else
            listener.onComplete(url, ret);
    }


    public void pullBookChapterByNewUrlBackground(final Long bookId, final Long id,
                                                  HttpModuleHandleListener listener) {
        Book book = new Book();

        String url = URLS.getApiUrl()
                + "h=DuShuNewDetailBookChapterTHandler&" + "id=" + id;


        String salt = String.valueOf(System.currentTimeMillis());
        String token = TokenUtil.getToken(ETApplication.getInstance(), "", String.valueOf(id), salt);
        url = url + "&" + "salt=" + salt;
        url = url + "&" + "token=" + token;

        // Background counterpart of pullBookChapterByNewUrl; NewUrlChapterConvert does the same
        // parsing and caching.
        this.handleBackground(url, book, listener, new NewUrlChapterConvert(bookId, id));
    }

    public void pullBookChapterByNewUrl(final Long bookId, final Long id,
                                        HttpModuleHandleListener listener) {
        Book book = new Book();

        // Same endpoint and signing as pullBookChapterByBlock, but asynchronous through handle.
        String url = URLS.getApiUrl()
                + "h=DuShuNewDetailBookChapterTHandler&" + "id=" + id;

        String salt = String.valueOf(System.currentTimeMillis());
        String token = TokenUtil.getToken(ETApplication.getInstance(), "", String.valueOf(id), salt);
        url = url + "&" + "salt=" + salt;
        url = url + "&" + "token=" + token;

        this.handle(url, book, listener, new IHttpJsonConvert() {

            @Override
            public Object convert(String data) {
                BookChapterData result;
                try {
                    result = new BookChapterData();
                    result.setDatas(ETMan.getMananger().getGson().fromJson(data, BookChapter.class));
                    // This endpoint returns a bare BookChapter, which is wrapped here into
                    // BookChapterData. An empty body leaves datas null, and the exception that
                    // follows gives null.
                    String content = result.getDatas().getContent();
                    // Empty content is still returned, but it is not cleaned or cached and no
                    // download is recorded.
                    if (!TextUtils.isEmpty(content)) {
                        content = TxtBookPageParserUtils
                                .cleanBookContent(content);
                        result.getDatas().setContent(content);
                        // A final copy is needed for the anonymous task. The file write and the
                        // download record run on another thread, so they may finish after the
                        // result is delivered.
                        final BookChapterData fresult = result;
                        ThreadHelper.run(new ThreadHelper.BackThreadListener() {

                            @Override
                            public void background() {
                                putCacheChapterContent(String.valueOf(bookId),
                                        id, fresult.getDatas().getContent());
                                BookHSQLDataMan.getDbDataManager().insertBookDownload(
                                        bookId, id);
                            }
                        });

                    }
                } catch (Exception e) {
                    result = null;
                }
                return result;
            }
        });
    }

    public void _pullBookChapterByUrl(final Long bookId, final Long id,
                                      HttpModuleHandleListener listener) {
        Book book = new Book();
        // Unsigned endpoint whose response is a BookChapterData wrapper with encoded, encrypted
        // content.
        String url = URLS.getApiUrl()
                + "h=DuShuQueryEncryptDetailBookChapterHandler&" + "id=" + id;
        handle(url, book, listener, new IHttpJsonConvert() {

            @Override
            public Object convert(String data) {
                BookChapterData result;
                try {
                    result = ETMan.getMananger().getGson().fromJson(data, BookChapterData.class);
                    String content = result.getDatas().getContent();
                    if (!TextUtils.isEmpty(content)) {
                        // Order matters: the text is Base64-decoded, then decrypted, then cleaned,
                        // so cleaning works on the plain text.
                        content = EncryptUtil.decrypt(EncryptUtil
                                .decodeBase64(content));
                        content = TxtBookPageParserUtils
                                .cleanBookContent(content);
                        result.getDatas().setContent(content);
                        final BookChapterData fresult = result;
                        ThreadHelper.run(new ThreadHelper.BackThreadListener() {

                            @Override
                            public void background() {
                                putCacheChapterContent(String.valueOf(bookId),
                                        id, fresult.getDatas().getContent());
                                BookHSQLDataMan.getDbDataManager().insertBookDownload(
                                        bookId, id);
                            }
                        });

                    }
                } catch (Exception e) {
                    result = null;
                }
                return result;
            }
        });
    }

    public void _pullBookChapterByUrlBackground(final Long bookId, final Long id,
                                                HttpModuleHandleListener listener) {
        Book book = new Book();
        String url = URLS.getApiUrl()
                + "h=DuShuQueryEncryptDetailBookChapterHandler&" + "id=" + id;
        // EncryptChapterConvert performs the same decoding, decryption and caching as
        // _pullBookChapterByUrl.
        this.handleBackground(url, book, listener, new EncryptChapterConvert(bookId, id));
    }

    /**
     * Lazily creates the single instance; it is synchronized so that concurrent first calls from
     * the background tasks cannot create two.
     */
    public static synchronized BookDataMan getBookDataMan() {
        if (bookDataMan == null)
            bookDataMan = new BookDataMan();
        return bookDataMan;
    }

    public void listHotwords(HttpModuleHandleListener listener) {
        Map postData = new HashMap();
        // The handler name follows &h= here, and an empty map is passed as the data, so the map
        // overload of handle is used.
        this.handle(URLS.getApiUrl() + "&h=DhuShuQueryBookHotWordHandler",
                postData, listener, new IHttpJsonConvert() {
                    @Override
                    public List<BookCategoryItem> convert(final String cachesStr) {
                        List<BookCategoryItem> row;
                        try {
                            // The response map is turned into BookCategoryItem objects by
                            // fillMapByReflect.
                            row = ReflectionUtil.fillMapByReflect(BookCategoryItem.class, ETMan.getMananger().getGson().fromJson(cachesStr, HashMap.class));

                            // The raw response text is saved under novelbook_hotwords on a
                            // background thread, and only after the parse has succeeded.
                            ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                                @Override
                                public void background() {
                                    savePref("novelbook_hotwords", cachesStr);
                                }
                            });

                        } catch (Exception e) {
                            // A failure yields an empty list instead of null, so this converter
                            // always returns a list.
                            row = new ArrayList();
                        }
                        return row;
                    }
                });
    }
}
