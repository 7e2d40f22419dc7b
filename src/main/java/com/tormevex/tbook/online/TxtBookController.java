package com.tormevex.tbook.online;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.tbook.local.PageWidget;
import com.tormevex.tbook.local.data.Config;
import com.tormevex.tbook.online.data.Book;
import com.tormevex.tbook.online.data.BookChapter;
import com.tormevex.tbook.online.data.BookChapterData;
import com.tormevex.tbook.online.data.BookDataMan;
import com.tormevex.tbook.online.data.BookMark;
import com.tormevex.tbook.online.data.SystemDataMan;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's engine. It holds one chapter's text, from the cache or from the server, breaks it
 * into lines and pages for the widget's size and font, and draws the current page into the
 * widget's bitmap. A position is a chapter index and a character offset (begin) in its text;
 * each page shown is saved as the book's position.
 */
public class TxtBookController {

    public interface PageEvent {
        void changeProgress(float progress);
    }

    public interface AdEvent {
        void showAd(int type, float position);

        void hideAd();
    }

    private static TxtBookController instance;

    private final Context context;
    private final Book book;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private PageWidget widget;
    private PageEvent pageEvent;
    private AdEvent adEvent;
    private ImageView bookMarkBtn;
    private boolean night;
    private int bookBg;

    private int chapterIndex = -1;
    // The chapter's text; null while it loads or when loading failed.
    private String content;
    private boolean failed;
    private int begin;
    // A place in the chapter as a fraction of its pages, used once the chapter is paged; -1 if none.
    private float pendingFraction = -1;
    // Each line as {start, end} offsets in content, and the offset each page starts at.
    private List<int[]> lines;
    private List<Integer> pageStarts;
    private int linesPerPage;
    private int pageIndex;
    // The place before the last turn, for cancelPage.
    private int lastChapterIndex;
    private int lastBegin;

    private TxtBookController(Context context, Book book) {
        this.context = context;
        this.book = book;
        density = context.getResources().getDisplayMetrics().density;
        Config config = Config.getInstance();
        paint.setTextSize(config.getFontSize() * context.getResources().getDisplayMetrics().scaledDensity);
        bookBg = config.getBookBg();
        night = SystemDataMan.getSystemDataMan().getDayNight() == 1;
    }

    public static void createPageController(Context context, Book book) {
        instance = new TxtBookController(context, book);
    }

    public static TxtBookController getInstance() {
        return instance;
    }

    /**
     * The page is paged and drawn again whenever the widget's size changes.
     */
    public void setPageWidget(PageWidget pageWidget) {
        widget = pageWidget;
        widget.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    lines = null;
                    showPage();
                }
            }
        });
    }

    public void setPageEvent(PageEvent pageEvent) {
        this.pageEvent = pageEvent;
    }

    public void setAdEvent(AdEvent adEvent) {
        this.adEvent = adEvent;
    }

    public void setBookMarkBtn(ImageView btn) {
        bookMarkBtn = btn;
    }

    public void openBook(int chapterIndex, int begin) {
        load(chapterIndex, begin, -1);
    }

    public void openBookByChapterIndex(int chapterIndex, int begin) {
        load(chapterIndex, begin, -1);
    }

    public void openBookByBookMark(BookMark mark) {
        load(mark.getChapterIndex(), mark.getBegin(), -1);
    }

    /**
     * Opens the place at this fraction of the whole book: the chapter, then the page in it.
     */
    public void changeProgress(float progress) {
        int count = book.getChapters().size();
        float place = progress * count;
        int index = Math.min((int) place, count - 1);
        load(index, 0, Math.min(1, place - index));
    }

    /**
     * (chapter index + pages read in the chapter / its pages) / chapters: 1 on the book's last page.
     */
    public float getProgress() {
        int count = book.getChapters().size();
        if (count == 0) {
            return 0;
        }
        float inChapter = content == null || pageStarts == null ? 0 : (pageIndex + 1f) / pageStarts.size();
        return (chapterIndex + inChapter) / count;
    }

    public void nextPage() {
        lastChapterIndex = chapterIndex;
        lastBegin = begin;
        if (content == null) {
            load(chapterIndex, begin, -1);
        } else if (pageStarts != null && pageIndex < pageStarts.size() - 1) {
            begin = pageStarts.get(pageIndex + 1);
            showPage();
        } else {
            nextChapter();
        }
    }

    public void prePage() {
        lastChapterIndex = chapterIndex;
        lastBegin = begin;
        if (content == null) {
            load(chapterIndex, begin, -1);
        } else if (pageStarts != null && pageIndex > 0) {
            begin = pageStarts.get(pageIndex - 1);
            showPage();
        } else {
            // The previous chapter opens at its last page.
            load(chapterIndex - 1, Integer.MAX_VALUE, -1);
        }
    }

    /**
     * Takes back the last turn.
     */
    public void cancelPage() {
        load(lastChapterIndex, lastBegin, -1);
    }

    public boolean islastPage() {
        return pageStarts != null && chapterIndex == book.getChapters().size() - 1
                && pageIndex == pageStarts.size() - 1;
    }

    public boolean isfirstPage() {
        return pageStarts != null && chapterIndex == 0 && pageIndex == 0;
    }

    public boolean isNoCachePage() {
        return content == null;
    }

    public void nextChapter() {
        load(chapterIndex + 1, 0, -1);
    }

    public void prevChapter() {
        load(chapterIndex - 1, 0, -1);
    }

    public int getCurrentChapterIndex() {
        return chapterIndex;
    }

    /**
     * A bookmark is the shown page's chapter and begin; its label is the page's first 20 characters.
     */
    public void addOrRemoveBookMark() {
        String bookId = String.valueOf(book.getId());
        if (BookDataMan.getBookDataMan().containBookMarks(bookId, chapterIndex, begin)) {
            BookDataMan.getBookDataMan().removeBookMarks(bookId, chapterIndex, begin);
        } else {
            String label = content == null ? "" : content.substring(begin, Math.min(begin + 20, content.length()));
            BookDataMan.getBookDataMan().addBookMarks(bookId, label, chapterIndex, begin);
        }
        showBookMark();
    }

    /**
     * The height of the text area of a page, in px.
     */
    public int getVisibleHeight() {
        return widget == null ? 0 : widget.getHeight() - 2 * margin();
    }

    /**
     * The px left under the text of the shown page; 0 while no text is shown.
     */
    public int getBottomEmpty() {
        if (content == null || pageStarts == null) {
            return 0;
        }
        int shown = Math.min(linesPerPage, lines.size() - pageIndex * linesPerPage);
        return getVisibleHeight() - shown * lineHeight();
    }

    public void changeFontSize(int fontSize) {
        paint.setTextSize(fontSize * context.getResources().getDisplayMetrics().scaledDensity);
        lines = null;
        showPage();
    }

    public void changeBookBg(int color) {
        bookBg = color;
        showPage();
    }

    public void setDayOrNight(boolean night) {
        this.night = night;
        showPage();
    }

    public void clear() {
        widget = null;
        pageEvent = null;
        adEvent = null;
        bookMarkBtn = null;
    }

    private int margin() {
        return (int) (16 * density);
    }

    private int lineHeight() {
        return (int) (paint.getTextSize() * 1.5f);
    }

    /**
     * Opens the chapter at this begin (or fraction). A chapter already held is paged again only;
     * otherwise it comes from the cache, or from the server while a loading page shows.
     */
    private void load(final int index, int begin, float fraction) {
        if (index < 0 || index >= book.getChapters().size()) {
            return;
        }
        this.begin = begin;
        pendingFraction = fraction;
        if (index != chapterIndex || content == null) {
            chapterIndex = index;
            content = null;
            lines = null;
            failed = false;
            String bookId = String.valueOf(book.getId());
            BookChapter chapter = book.getChapters().get(index);
            if (BookDataMan.getBookDataMan().existCacheChapterContentFile(bookId, chapter)) {
                String text = BookDataMan.getBookDataMan().getCacheChapterContent(bookId, chapter);
                content = text == null ? "" : text;
            } else {
                BookDataMan.getBookDataMan().pullBookChapterByNewUrl(book.getId(), chapter.getChapter(),
                        new HttpModuleHandleListener() {
                            @Override
                            public void onComplete(Object requestArgument, Object result) {
                                BookChapterData data = (BookChapterData) result;
                                if (data == null || data.getDatas() == null) {
                                    onFail(requestArgument, null);
                                } else if (index == chapterIndex && content == null) {
                                    String text = data.getDatas().getContent();
                                    content = text == null ? "" : text;
                                    showPage();
                                }
                            }

                            @Override
                            public void onFail(Object requestArgument, String message) {
                                if (index == chapterIndex && content == null) {
                                    failed = true;
                                    showPage();
                                }
                            }
                        });
            }
        }
        showPage();
    }

    private void paginate() {
        lines = new ArrayList<>();
        pageStarts = new ArrayList<>();
        float width = widget.getWidth() - 2 * margin();
        int start = 0;
        while (start < content.length()) {
            int end = content.indexOf('\n', start);
            if (end < 0) {
                end = content.length();
            }
            if (end > start) {
                // The longest run from start that fits the width, found by halving; at least one character.
                int low = 1;
                int high = end - start;
                while (low < high) {
                    int mid = (low + high + 1) / 2;
                    if (paint.measureText(content, start, start + mid) <= width) {
                        low = mid;
                    } else {
                        high = mid - 1;
                    }
                }
                lines.add(new int[]{start, start + low});
                start += low;
            }
            if (start == end) {
                start++;
            }
        }
        linesPerPage = Math.max(1, getVisibleHeight() / lineHeight());
        for (int i = 0; i < lines.size(); i += linesPerPage) {
            pageStarts.add(lines.get(i)[0]);
        }
        if (pageStarts.isEmpty()) {
            pageStarts.add(0);
        }
    }

    /**
     * Pages the chapter if needed, finds the page that holds begin, saves the position, draws the
     * page and tells the listeners.
     */
    private void showPage() {
        if (widget == null || widget.getPageBitmap() == null) {
            return;
        }
        if (content != null) {
            if (lines == null) {
                paginate();
            }
            pageIndex = 0;
            if (pendingFraction >= 0) {
                pageIndex = Math.min((int) (pendingFraction * pageStarts.size()), pageStarts.size() - 1);
                pendingFraction = -1;
            } else {
                while (pageIndex < pageStarts.size() - 1 && pageStarts.get(pageIndex + 1) <= begin) {
                    pageIndex++;
                }
            }
            begin = pageStarts.get(pageIndex);
            BookDataMan.getBookDataMan().markBookPosition(String.valueOf(book.getId()), chapterIndex, begin);
        }
        draw();
        showBookMark();
        if (pageEvent != null) {
            pageEvent.changeProgress(getProgress());
        }
        if (adEvent != null) {
            adEvent.hideAd();
            if (getBottomEmpty() >= lineHeight()) {
                adEvent.showAd(0, getBottomEmpty());
            }
        }
    }

    private void draw() {
        Bitmap bitmap = widget.getPageBitmap();
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(night ? 0xFF1C1C1C : bookBg);
        paint.setColor(night ? 0xFF6F6F6F : 0xFF333333);
        StringBuilder text = new StringBuilder();
        if (content == null) {
            text.append(failed ? "加载失败，翻页重试" : "正在加载...");
            canvas.drawText(text.toString(), margin(), margin() + paint.getTextSize(), paint);
        } else {
            int first = pageIndex * linesPerPage;
            for (int i = first; i < Math.min(first + linesPerPage, lines.size()); i++) {
                String line = content.substring(lines.get(i)[0], lines.get(i)[1]);
                canvas.drawText(line, margin(), margin() + (i - first) * lineHeight() + paint.getTextSize(), paint);
                text.append(line).append('\n');
            }
        }
        // The page is a picture; its text goes to accessibility as the description.
        widget.setContentDescription(text);
        widget.invalidate();
    }

    private void showBookMark() {
        if (bookMarkBtn != null) {
            bookMarkBtn.setSelected(BookDataMan.getBookDataMan().containBookMarks(String.valueOf(book.getId()), chapterIndex, begin));
        }
    }
}
