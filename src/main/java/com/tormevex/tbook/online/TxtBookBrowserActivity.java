/*
 * Shows the reading screen for an online text book. It takes a Book from its Intent, restores the
 * book's chapter list, hands the book to the TxtBookController singleton and opens it at the saved
 * chapter and offset. Static entry points find the book in the cache or pull it, then start this
 * activity. They park the chapter list in a static field so the Intent extra carries an empty
 * list, and initData puts the list back. Around the page widget it runs the top and bottom menu
 * (tracked by isShow), the chapter and bookmark drawer, day and night colours, immersive system
 * bars, the progress display and native ad slots chosen by the blank space left at the page
 * bottom; finish() clears the controller and the parked chapters.
 */
package com.tormevex.tbook.online;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormevex.base.AdMgr;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.DensityUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;
import com.tormevex.base.view.tuya.MyDrawerLayout;
import com.tormevex.sdk.nativeads.NativeResponse;
import com.tormevex.sdk.nativeads.TataNative;
import com.tormevex.stat.k;
import com.tormevex.tbook.R;
import com.tormevex.tbook.local.BaseActivity;
import com.tormevex.tbook.local.PageWidget;
import com.tormevex.tbook.local.a.BrightnessUtil;
import com.tormevex.tbook.local.PageModeDialog;
import com.tormevex.tbook.local.ReadSettingDialog;
import com.tormevex.tbook.local.data.Config;
import com.tormevex.tbook.online.data.Book;
import com.tormevex.tbook.online.data.BookChapter;
import com.tormevex.tbook.online.data.BookDataMan;
import com.tormevex.tbook.online.data.BookInfo;
import com.tormevex.tbook.online.data.BookMark;
import com.tormevex.tbook.online.data.SystemDataMan;
import com.tormevex.tbook.online.db.BookHSQLDataMan;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TxtBookBrowserActivity extends BaseActivity {
    /**
     * mHandler does not check msg.what, so this value and any other message trigger the same
     * progress refresh.
     */
    static final int MESSAGE_CHANGEPROGRESS = 1;
    private static final String EXTRA_BOOK = "bookList";
    private static final String TAG = TxtBookBrowserActivity.class.getSimpleName();

    PageWidget bookpage;

    /**
     * True while the top and bottom reading menus are shown. Page turns, the back key and onResume
     * check it to close the menu first or to leave the system bars visible.
     */
    Boolean isShow = false;
    RelativeLayout rl_progress;
    TextView tv_progress;
    TextView tv_pre;
    SeekBar sb_progress;
    TextView tv_next;
    TextView tv_directory;
    TextView tv_dayornight;
    TextView tv_pagemode;
    TextView tv_setting;
    LinearLayout bookpop_bottom;
    RelativeLayout rl_bottom;
    RelativeLayout rl_read_top;
    MyDrawerLayout drawer_layout;
    TextView mulu;
    TextView shuqian;
    private RelativeLayout pageSettings;

    /**
     * Each ad slot has an image, a close control and a container; the four slots are the first
     * banner, the second banner, slot 0 and the big slot.
     */
    ImageView adImageView;
    View adImageViewClose;
    RelativeLayout qqAdContainer;

    ImageView adImageView2;
    View adImageViewClose2;
    RelativeLayout qqAdContainer2;

    ImageView adImageViewBig;
    View adImageViewCloseBig;
    RelativeLayout qqAdContainerBig;

    ImageView adImageView0;
    View adImageViewClose0;
    RelativeLayout qqAdContainer0;

    View adContainer0;

    private Config config;
    private GestureDetector gd;

    /**
     * A null id does nothing. A cached book opens at once; otherwise the book is pulled by id and
     * opened from the callback.
     */
    public static void openByBookId(Long id, final Activity mActivity) {
        if (id != null) {
            // The cache is keyed by the id's decimal string.
            final Book book = BookDataMan.getBookDataMan().getCacheBook(String.valueOf(id));
            if (book != null) {
                openBookActivity(book, mActivity);
            } else {
                // The Handler is built on the calling thread, so the callback runs there. A what
                // of 1 carries the Book in obj; any other value carries a message whose text is
                // shown as a tip.
                BookDataMan.getBookDataMan().pullBookByBookId(id, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 1) {
                            Book book = (Book) msg.obj;
                            openBookActivity(book, mActivity);
                        } else {
                            ToastUtils.showTip(mActivity, msg.obj.toString());
                        }
                    }
                });
            }
        }
    }


    /**
     * Holds the chapters between openBookActivity and initData, outside the Intent; finish() sets
     * it back to null.
     */
    private static List<BookChapter> referBookChapters;

    public static void openBookActivity(final Book book, Activity mActivity) {
        // A null book shows an error tip and logs a stat event instead of starting the reader.
        if (book == null) {
            ToastUtils.showTip(mActivity, "书籍打开错误");
            k.a("openBookActivity", "book_null", new HashMap<String, String>());
            return;
        }

        if (book != null && book.getChapters() != null) {
            // Moving the chapters here and leaving an empty list means the serialized Book extra
            // carries no chapters; initData copies them back when the list it receives is empty.
            referBookChapters = book.getChapters();
            book.setChapters(new ArrayList<>());
        }

        Intent intent = new Intent(mActivity, TxtBookBrowserActivity.class);
        intent.putExtra("book", book);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivityForResult(intent, 0);
        mActivity.overridePendingTransition(R.anim.rbook_activity_open_in_anim, R.anim.rbook_activity_open_out_anim);
        // The history entry is written on a background thread after the activity has been started,
        // so the caller does not wait for the database.
        ThreadHelper.run(new Runnable() {
            @Override
            public void run() {
                BookHSQLDataMan.getDbDataManager().saveToHistoryHead(book);
            }
        });
    }

    private WindowManager.LayoutParams lp;
    private TextView headTitleRL1;
    private TextView headTitleRL2;

    @Override
    public void setStatusColor() {

    }

    /**
     * Inflates the chapter list header and keeps its title in headTitleRL1 for refreshDayOrNight,
     * which therefore must run after this.
     */
    public View getHeadView() {
        View headView = LayoutInflater.from(this).inflate(R.layout.rbook_chapter_header, navigationList, false);
        headTitleRL1 = (TextView) headView.findViewById(R.id.title);
        return headView;
    }

    /**
     * Same as getHeadView for the bookmark list, keeping the title in headTitleRL2.
     */
    public View getHeadView2() {
        View headView = LayoutInflater.from(this).inflate(R.layout.rbook_chapter_header, bookMarksList, false);
        headTitleRL2 = (TextView) headView.findViewById(R.id.title);
        return headView;
    }

    ListView navigationList;
    BookChapterNavigationAdapter<BookChapter> navigationAdapter;
    List<BookChapter> navigationItems = new ArrayList<>();

    ListView bookMarksList;
    BookMarksAdapter<BookMark> bookMarksAdapter;
    private List<BookMark> bookMarksItems = new ArrayList<BookMark>();

    private ImageView addBookMarkBtn;

    /**
     * Needs book and txtBookController already set, since it reads the book id and passes the
     * bookmark button to the controller.
     */
    private void initChaptertDrawer() {
        navigationList = (ListView) findViewById(R.id.navigationList);

        navigationList.addHeaderView(getHeadView());

        navigationAdapter = new BookChapterNavigationAdapter<>(this, navigationItems);
        navigationList.setAdapter(navigationAdapter);
        navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header view, so list positions are one past chapter indexes:
                // tapping the first chapter row gives position 1 and opens chapter 0 at offset 0.
                // Taps on the header or past the chapter list are ignored.
                if (position - 1 < 0 || position - 1 >= book.getChapters().size()) {
                    return;
                }
                txtBookController.openBookByChapterIndex(position - 1, 0);
                navigationAdapter.setSelectIndex(position - 1);
                drawer_layout.closeDrawers();

                // The system bars are shown 600 ms after the drawer starts closing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSystemUI();
                    }
                }, 600);

            }
        });
        navigationAdapter.setListView(navigationList);

        bookMarksList = (ListView) findViewById(R.id.bookMarksList);
        View headView2 = getHeadView2();
        bookMarksList.addHeaderView(headView2);

        TextView titls2 = (TextView) headView2.findViewById(R.id.title);
        titls2.setText("书签");

        bookMarksAdapter = new BookMarksAdapter<>(this, bookMarksItems);
        bookMarksAdapter.setBookId(String.valueOf(book.getId()));
        bookMarksList.setAdapter(bookMarksAdapter);
        bookMarksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position - 1 < 0 || position - 1 >= bookMarksItems.size()) {
                    return;
                }
                // Bookmarks use the same one-row header offset. The mark carries its own chapter
                // index, which then becomes the highlight in the chapter list.
                BookMark mark = bookMarksItems.get(position - 1);
                txtBookController.openBookByBookMark(mark);
                navigationAdapter.setSelectIndex(mark.getChapterIndex());
                drawer_layout.closeDrawers();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSystemUI();
                    }
                }, 600);

            }
        });

        addBookMarkBtn = (ImageView) findViewById(R.id.addBookMarkBtn);
        // The controller receives the button view. A click asks the controller to add or remove a
        // mark, then reloads the list so the drawer shows the change.
        txtBookController.setBookMarkBtn(addBookMarkBtn);
        addBookMarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtBookController.addOrRemoveBookMark();
                loadBookMarks();
            }
        });

        findViewById(R.id.bookDetailBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TxtBookBrowserActivity.this, BookDetailActivity.class);
                intent.putExtra("book", book);
                startActivity(intent);
            }
        });
    }

    /**
     * Refills navigationItems in place from the book's chapters and reloads the bookmarks. The
     * adapter was built on these list objects, so they are cleared and filled rather than
     * reassigned.
     */
    public void refreshDrawerData() {
        navigationItems.clear();
        navigationItems.addAll(book.getChapters());
        navigationAdapter.notifyDataSetChanged();
        loadBookMarks();
    }

    Handler handler = new Handler();
    Book book;

    /**
     * After 100 ms, on a Handler bound to the calling thread, finds the history entry whose id
     * matches this book's id. Ids are compared as strings, ignoring case. It stores the
     * controller's current chapter index and the chapter count, updates only the first match, and
     * does nothing when the history list is null.
     */
    private void updateHistoryRead() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<Book> books = BookDataMan.getBookDataMan().getHistoryBooks();
                if (books != null) {
                    for (int i = 0; i < books.size(); i++) {
                        if (books.get(i) != null && (books.get(i).getId() + "").equalsIgnoreCase(book.getId() + "")) {
                            books.get(i).setChapterAt(txtBookController.getCurrentChapterIndex());
                            books.get(i).setChapterNum(book.getChapterNum());
                            BookDataMan.getBookDataMan().updateHistoryBook(books.get(i));
                            break;
                        }
                    }
                }
            }
        }, 100);
    }

    /**
     * Copies the stored marks into bookMarksItems in reverse order, so marks returned as A, B, C
     * are listed as C, B, A.
     */
    final void loadBookMarks() {
        List<BookMark> items = BookDataMan.getBookDataMan().getBookMarks(String.valueOf(book.getId()));
        bookMarksItems.clear();
        for (int i = items.size() - 1; i >= 0; i--) {
            bookMarksItems.add(items.get(i));
        }
        bookMarksAdapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.txt_activity_read_browser;
    }

    private void initView() {
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
        tv_pre = (TextView) findViewById(R.id.tv_pre);
        sb_progress = (SeekBar) findViewById(R.id.sb_progress);
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_directory = (TextView) findViewById(R.id.tv_directory);
        tv_dayornight = (TextView) findViewById(R.id.tv_dayornight);
        tv_pagemode = (TextView) findViewById(R.id.tv_pagemode);
        tv_setting = (TextView) findViewById(R.id.tv_setting);
        bookpop_bottom = (LinearLayout) findViewById(R.id.bookpop_bottom);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        rl_read_top = (RelativeLayout) findViewById(R.id.rl_read_top);

        // Pushes the top menu bar down by the status bar height so it sits below that bar once
        // showSystemUI reveals it. If the system dimen is missing, getIdentifier returns 0, the
        // size lookup throws NotFoundException, and the 20 dp default stays.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_read_top.getLayoutParams();
        int height = DensityUtil.dip2px(this, 20);
        try {
            int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            height = getResources().getDimensionPixelSize(resourceId);
        } catch (Resources.NotFoundException e) {
        }
        layoutParams.topMargin = height;
        rl_read_top.setLayoutParams(layoutParams);
        bookpage = (PageWidget) findViewById(R.id.bookpage);
        adImageView = (ImageView) findViewById(R.id.adImageView);
        adImageViewClose = findViewById(R.id.adImageViewClose);
        qqAdContainer = (RelativeLayout) findViewById(R.id.qqAdContainer);
        adImageView.setOnClickListener(new AdImageClickListener(this));
        adImageViewClose.setOnClickListener(new QqAdContainerCloseListener(this));

        // Each ad container passes taps to its NativeResponse and does nothing while that field is
        // still null.
        qqAdContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad != null)
                    ad.onClicked(v);
            }
        });

        adImageView2 = (ImageView) findViewById(R.id.adImageView2);
        adImageViewClose2 = findViewById(R.id.adImageViewClose2);
        qqAdContainer2 = (RelativeLayout) findViewById(R.id.qqAdContainer2);
        adImageView2.setOnClickListener(new AdImage2ClickListener(this));
        adImageViewClose2.setOnClickListener(new QqAdContainer2CloseListener(this));

        qqAdContainer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad2 != null)
                    ad2.onClicked(v);
            }
        });

        adContainer0 = findViewById(R.id.adContainer0);
        adImageView0 = (ImageView) findViewById(R.id.adImageView0);
        adImageViewClose0 = findViewById(R.id.adImageViewClose0);
        qqAdContainer0 = (RelativeLayout) findViewById(R.id.qqAdContainer0);
        adImageView0.setOnClickListener(new AdImage0ClickListener(this));
        // Closing slot 0 hides its whole outer container, while closing the big slot hides only
        // its container and its close control.
        adImageViewClose0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adContainer0.setVisibility(View.GONE);
            }
        });

        qqAdContainer0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad0 != null)
                    ad0.onClicked(v);
            }
        });


        adImageViewBig = (ImageView) findViewById(R.id.adImageViewBig);
        adImageViewCloseBig = findViewById(R.id.adImageViewCloseBig);
        qqAdContainerBig = (RelativeLayout) findViewById(R.id.qqAdContainerBig);

        adImageViewBig.setOnClickListener(new AdImageBigClickListener(this));
        adImageViewCloseBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qqAdContainerBig.setVisibility(View.GONE);
                adImageViewCloseBig.setVisibility(View.GONE);
            }
        });

        qqAdContainerBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adBig != null)
                    adBig.onClicked(v);
            }
        });

        // findViewById returns null when the layout has no such view, so the listener is attached
        // only when the button is present.
        View zhuanmaBtn = findViewById(R.id.zhuanmaBtn);
        if (zhuanmaBtn != null) {
            zhuanmaBtn.setOnClickListener(new ConvertCodeClickListener(this));
        }
    }

    /**
     * Colours the navigation bar on API 21 and later; any exception from the call is swallowed and
     * the reader opens anyway.
     */
    @SuppressLint("NewApi")
    private void setBarColor() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getWindow().setNavigationBarColor(getResources().getColor(R.color.read_dialog_bg));
            }
        }catch (Exception e){
        }
    }

    /**
     * Whether the drawer is open. The drawer listener sets it and the back key reads it.
     */
    boolean isDrawLayout = false;

    @Override
    @SuppressLint("NewApi")
    protected void initData() {
        book = (Book) getIntent().getSerializableExtra("book");
        // The parked chapters are restored only when the received list is null or empty.
        if ((book.getChapters() == null || book.getChapters().size() == 0) && referBookChapters != null) {
            book.setChapters(referBookChapters);
        }
        // A reader restored after the process was killed has lost the parked list; the book's
        // cached copy, which openByBookId always leaves, still holds the chapters.
        if (book.getChapters() == null || book.getChapters().size() == 0) {
            Book cached = BookDataMan.getBookDataMan().getCacheBook(String.valueOf(book.getId()));
            if (cached != null) {
                book.setChapters(cached.getChapters());
            }
        }
        // The order below matters. Views must exist before the controller gets the page widget.
        // initChaptertDrawer sets headTitleRL1 and headTitleRL2, and initLeftDrawLayout sets mulu
        // and pageSettings, before refreshDayOrNight uses them. The controller must hold the
        // widget before openBook.
        setBarColor();
        initView();

        // On API 14 through 18 the page widget is drawn in software.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 19) {
            bookpage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Config and the controller are singletons: each is created first and then fetched with
        // getInstance. The controller is built with the book after its chapters were restored
        // above.
        Config.createConfig(this);
        TxtBookController.createPageController(this, book);

        config = Config.getInstance();
        txtBookController = TxtBookController.getInstance();

        // The receiver is registered here and unregistered in finish(), or in onDestroy when the
        // activity goes without finish(). No branch of onReceive does anything yet.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(myReceiver, intentFilter);

        // The dialogs are created here because initListener attaches listeners to them and the
        // back key checks whether they are showing.
        mSettingDialog = new ReadSettingDialog(this);
        mPageModeDialog = new PageModeDialog(this);
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideSystemUI();//隐藏SYSTEM_UI
        // 初始化亮度
        if (!config.isSystemLight()) {
            BrightnessUtil.setBrightness(this, config.getLight());
        }
        bookpage.setPageMode(config.getPageMode());
        txtBookController.setPageWidget(bookpage);
        initClick();
        initChaptertDrawer();
        initLeftDrawLayout();

        refreshDrawerData();
        refreshDayOrNight();

        updateHistoryRead();

        openBook();

        // The ad loaders are created last; showAd uses them, so it relies on initData having run.
        initAd();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Book newBook = (Book) intent.getSerializableExtra("book");
        if (newBook == null || ("" + newBook.getId()).equalsIgnoreCase("" + book.getId())) {
            openBook();
        } else {
            finish();
            openByBookId(newBook.getId(), TxtBookBrowserActivity.this);
        }
    }

    /**
     * Resumes from the saved BookInfo, or at chapter 0, offset 0 when there is none. A saved index
     * past the end is clamped: with 10 chapters, a saved index of 12 becomes chapter 9 at offset
     * 0. With no chapters, the saved values are passed on unchanged.
     */
    private void openBook() {
        BookInfo bookInfo = BookDataMan.getBookDataMan().getlocalBookInfo(String.valueOf(book.getId()));
        int chapterIndex = 0;
        int begin = 0;
        if (bookInfo != null) {
            chapterIndex = bookInfo.getChapterIndex();
            begin = bookInfo.getBegin();
            if (chapterIndex >= book.getChapters().size()) {
                if (book.getChapters().size() > 0) {
                    chapterIndex = book.getChapters().size() - 1;
                    begin = 0;
                }
            }
        }

        txtBookController.openBook(chapterIndex, begin);
    }

    /**
     * Sets up the drawer's two tabs, chapters and bookmarks; the selected tab's label is coloured
     * #ff757a and the other #666666.
     */
    private void initLeftDrawLayout() {
        drawer_layout = (MyDrawerLayout) findViewById(R.id.drawer_layout);
        pageSettings = (RelativeLayout) findViewById(R.id.pageSettings);
        mulu = (TextView) findViewById(R.id.mulu);
        shuqian = (TextView) findViewById(R.id.shuqian);

        mulu.setTextColor(Color.parseColor("#ff757a"));

        mulu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mulu.setTextColor(Color.parseColor("#ff757a"));
                shuqian.setTextColor(Color.parseColor("#666666"));
                // Only the bookmark tab sets setNoMoveWhenDraw(true); switching back to chapters
                // sets it to false.
                drawer_layout.setNoMoveWhenDraw(false);
                navigationList.setVisibility(View.VISIBLE);
                bookMarksList.setVisibility(View.GONE);
            }
        });
        shuqian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuqian.setTextColor(Color.parseColor("#ff757a"));
                mulu.setTextColor(Color.parseColor("#666666"));
                drawer_layout.setNoMoveWhenDraw(true);
                navigationList.setVisibility(View.GONE);
                bookMarksList.setVisibility(View.VISIBLE);
            }
        });

        // Both this listener and NavigationDrawerListener receive drawer events. This one tracks
        // isDrawLayout and positions the lists when the drawer opens.
        drawer_layout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                isDrawLayout = true;
                // On opening, scrolls the chapter list to the controller's current chapter index
                // and the bookmark list to its top.
                if (navigationItems != null && navigationItems.size() > 0)
                    navigationList.setSelection(txtBookController.getCurrentChapterIndex());
                if (bookMarksItems != null && bookMarksItems.size() > 0)
                    bookMarksList.setSelection(0);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                isDrawLayout = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        drawer_layout.addDrawerListener(new NavigationDrawerListener(this));
    }

    @Override
    protected void initListener() {
        sb_progress.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));

        mPageModeDialog.setOnCancelListener(new SystemUiRestoreListener(this));
        mPageModeDialog.setOnPageModeListener(new PageModeChangeListener(this));
        mSettingDialog.setOnCancelListener(new SystemUiRestoreListener(this));
        mSettingDialog.setOnSettingListener(new ReadSettingListener(this));

        txtBookController.setPageEvent(new ProgressPageEventListener(this));

        txtBookController.setAdEvent(new AdEventListener(this));

        bookpage.setTouchListener(new PageWidgetListener(this));

    }

    /**
     * Handles a forward page turn. If the menu is showing, the turn only closes it and returns
     * false. Otherwise the controller advances and the drawer highlight follows the current
     * chapter. The result is false when the controller reports the last page or a page with no
     * cached content, and true otherwise; any exception also gives true.
     */
    public Boolean _nextPage() {
        Boolean toNext;
        try {
            Log.e("setTouchListener", "nextPage");
            if (isShow) {
                hideReadSetting();
                toNext = false;
            } else {
                txtBookController.nextPage();
                navigationAdapter.setSelectIndex(txtBookController.getCurrentChapterIndex());
                if (txtBookController.islastPage() || txtBookController.isNoCachePage()) {
                    toNext = false;
                } else {
                    toNext = true;
                }
            }
        } catch (Exception e) {
            toNext = true;
        }
        return toNext;
    }

    /**
     * Mirror of _nextPage for going back, where the first page takes the place of the last.
     */
    public Boolean _prePage() {
        Boolean toPre;
        try {
            if (isShow) {
                hideReadSetting();
                toPre = false;
            } else {
                txtBookController.prePage();
                navigationAdapter.setSelectIndex(txtBookController.getCurrentChapterIndex());
                if (txtBookController.isfirstPage() || txtBookController.isNoCachePage()) {
                    toPre = false;
                } else {
                    toPre = true;
                }
            }
        } catch (Exception e) {
            toPre = true;
        }
        return toPre;
    }

    /**
     * One loader per ad slot. The fields ad, ad2, ad0 and adBig are the responses read by the
     * container click handlers.
     */
    private TataNative tataNative;
    private TataNative tataNative2;
    private TataNative tataNative0;
    private TataNative tataNativeBig;

    NativeResponse ad;
    NativeResponse ad2;
    NativeResponse ad0;
    NativeResponse adBig;

    private void initAd() {
        // The two small banner slots and slot 0 share the banner key, with "2" and "0" appended.
        tataNative = new TataNative(this, SlotConfig.BANNER_SLOT_KEY, new FirstNativeAdListener(this));
        tataNative2 = new TataNative(this, SlotConfig.BANNER_SLOT_KEY + "2", new SecondNativeAdListener(this));
        tataNative0 = new TataNative(this, SlotConfig.BANNER_SLOT_KEY + "0", new ThirdNativeAdListener(this));
        tataNativeBig = new TataNative(this, SlotConfig.BANNER_BIG_SLOT_KEY, new BigNativeAdListener(this));
    }

    /**
     * True when the blank space at the page bottom is at least the visible height minus 30 dp,
     * that is, when the page is nearly empty. At 3 px per dp, a visible height of 1800 px gives a
     * threshold of 1710 px, so 1710 px or more of blank space qualifies.
     */
    final boolean isBigSpaceAd() {
        int defH = DensityUtil.dip2px(this, 30);
        float newLineH = txtBookController.getVisibleHeight() - defH;
        float nextAdH = txtBookController.getBottomEmpty() - newLineH;
        if (nextAdH >= 0) {
            return true;
        }
        return false;
    }

    /**
     * True when the blank space is at least 85 dp and below 190 dp, the band where slot 0 fits but
     * slot 1 does not. At 2 px per dp that is 170 px up to, but not including, 380 px.
     */
    final boolean isSpaceOnlyAd0(){
        int defH = DensityUtil.dip2px(this, 85);
        int defH3 = DensityUtil.dip2px(this, 190);

        float nextAdH = txtBookController.getBottomEmpty();
        if (nextAdH >= defH && nextAdH < defH3) {
            return true;
        }
        return false;
    }

    /**
     * True from 190 dp of blank space upward, the point where isSpaceOnlyAd0 stops being true.
     */
    final boolean isSpaceAd1() {
        int defH = DensityUtil.dip2px(this, 190);
        float nextAdH = txtBookController.getBottomEmpty() - defH;
        if (nextAdH >= 0) {
            return true;
        }
        return false;
    }

    /**
     * True from 384 dp upward, which is 768 px at 2 px per dp. Whenever this holds, isSpaceAd1
     * holds too, so slot 2 is only ever requested together with slot 1.
     */
    final boolean isSpaceAd2() {
        int defH = DensityUtil.dip2px(this, 384);
        float nextAdH = txtBookController.getBottomEmpty() - defH;
        if (nextAdH >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Requests ads sized to the blank space the controller reports; the height argument is not
     * read. Nothing happens while the ad manager has no banners. A nearly empty page requests the
     * big ad and hides every small slot. Otherwise the big slot is hidden and each small slot
     * whose space test passes is requested. At 2 px per dp: 200 px requests slot 0 only, 500 px
     * slot 1 only, and 800 px slots 1 and 2.
     */
    public void showAd(float height) {
        if (AdMgr.getAdMgr().getBanner().size() > 0) {
            if (isBigSpaceAd()) {
                tataNativeBig.makeRequest();

                adImageViewClose.setVisibility(View.GONE);
                qqAdContainer.setVisibility(View.GONE);
                adImageView.setVisibility(View.GONE);

                adImageViewClose2.setVisibility(View.GONE);
                qqAdContainer2.setVisibility(View.GONE);
                adImageView2.setVisibility(View.GONE);

                adImageView0.setVisibility(View.GONE);
                qqAdContainer0.setVisibility(View.GONE);
                adImageViewClose0.setVisibility(View.GONE);
                adContainer0.setVisibility(View.GONE);
            } else {
                if(isSpaceOnlyAd0()){
                    tataNative0.makeRequest();
                }
                if (isSpaceAd1()) {
                    tataNative.makeRequest();
                }
                if (isSpaceAd2()) {
                    tataNative2.makeRequest();
                }
                adImageViewCloseBig.setVisibility(View.GONE);
                qqAdContainerBig.setVisibility(View.GONE);
                adImageViewBig.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onResume() {
        // Immersive mode is restored on return unless the menu is open, in which case the bars
        // stay as showReadSetting left them.
        super.onResume();
        if (!isShow) {
            hideSystemUI();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Cleans up after super.finish(): clears the controller, drops the page widget and the parked
     * chapters, and unregisters the receiver. Exceptions are swallowed, so a second call, whose
     * unregister throws, is silently ignored.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            txtBookController.clear();
            bookpage = null;
            referBookChapters = null;
            unregisterReceiver(myReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroy without finish(), such as a rotation, unregisters the receiver here.
        if (!isFinishing()) {
            unregisterReceiver(myReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isShow) {
                    hideReadSetting();
                    result = true;
                } else if (mSettingDialog.isShowing()) {
                    mSettingDialog.hide();
                    result = true;
                } else if (mPageModeDialog.isShowing()) {
                    mPageModeDialog.hide();
                    result = true;
                } else if (isDrawLayout) {
                    drawer_layout.closeDrawers();
                    isDrawLayout = false;
                    result = true;
                } else {
                    // On leaving, the add-to-shelf question is asked only when
                    // BookConfig.isSaveTip is on and the book is not stored yet. Cancel just
                    // finishes; the OK listener handles the rest.
                    boolean isExist = BookHSQLDataMan.getDbDataManager().isExistBook(book.getId());
                    if (!BookConfig.isSaveTip || isExist) {
                        finish();
                        result = super.onKeyDown(keyCode, event);
                    } else {
                        SwDialog dialog = new SwDialog(this, "加入书架", "需要加入到书架吗？");
                        dialog.setOkListener(new AddToShelfOkListener(this));
                        dialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        dialog.show();
                        result = true;
                    }
                }
                break;
            // Volume keys turn pages. bookpage is checked because finish() sets it to null.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (bookpage != null)
                    bookpage.nextPage();
                result = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (bookpage != null)
                    bookpage.prePage();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // Releases of the volume keys are consumed too, so neither half of the press reaches
            // the default key handling.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                result = true;
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Does nothing for a null book. Otherwise it starts this activity with the book under
     * EXTRA_BOOK and CLEAR_TOP, which brings an existing instance in the task forward and closes
     * the activities above it.
     */
    private static void openBook(Book book, Activity mActivity) {
        if (book != null) {
            Intent i = new Intent(mActivity, TxtBookBrowserActivity.class);
            i.putExtra(EXTRA_BOOK, book);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.overridePendingTransition(R.anim.txt_in_from_right, R.anim.txt_out_to_left);
            mActivity.startActivity(i);
        }
    }

    private int screenWidth;
    private int screenHeight;

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_TIME_CHANGED.equals(action)) {
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {

            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {

            }
        }
    };

    final void hideSystemUI() {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // hide status bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The window FULLSCREEN flag set here is cleared again by showSystemUI.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The message's obj is not read. The progress is read from the controller when the message is
     * handled, so only the latest position is shown.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Progress is a fraction: the seek bar gets it scaled by 10000 and the label gets it
            // as a percentage.
            setSeekBarProgress(txtBookController.getProgress());
            showProgress(txtBookController.getProgress());
        }
    };

    private void showSystemUI() {
        // Shows the system bars; the content stays laid out under them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Makes the progress label visible again after showReadSetting or hideProgress hid it, then
     * writes the percentage.
     */
    public void showProgress(float progress) {
        if (rl_progress.getVisibility() != View.VISIBLE) {
            rl_progress.setVisibility(View.VISIBLE);
        }
        setProgress(progress);
    }

    @Override
    public void hideProgress() {
        rl_progress.setVisibility(View.GONE);
    }


    /**
     * Mode 1 is night: dark backgrounds, and the button labelled and drawn for switching to day.
     * Any other value uses the light colours and the night button. Both tab labels are reset to
     * the chapter tab's colours, and both adapters are notified so their rows are redrawn.
     */
    public void refreshDayOrNight() {
        int dayOrnight = SystemDataMan.getSystemDataMan().getDayNight();
        View divider_drawLayout = findViewById(R.id.divider_drawLayout);
        if (dayOrnight == 1) {
            tv_dayornight.setText("日间");
            pageSettings.setBackgroundColor(0XFF2B2B2B);
            headTitleRL1.setBackgroundColor(0XFF2B2B2B);
            headTitleRL2.setBackgroundColor(0XFF2B2B2B);
            mulu.setTextColor(Color.parseColor("#ff757a"));
            shuqian.setTextColor(Color.parseColor("#666666"));
            divider_drawLayout.setBackgroundColor(0XFF2B2B2B);
            mulu.setBackgroundColor(0XFF2B2B2B);

            Drawable drawableTop = getResources().getDrawable(R.drawable.txtbook_rijian);
            tv_dayornight.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);

        } else {
            tv_dayornight.setText("夜间");
            pageSettings.setBackgroundColor(0XFFFFFFFF);
            headTitleRL1.setBackgroundColor(0XFFFFFFFF);
            headTitleRL2.setBackgroundColor(0XFFFFFFFF);
            mulu.setTextColor(Color.parseColor("#ff757a"));
            shuqian.setTextColor(Color.parseColor("#666666"));
            divider_drawLayout.setBackgroundColor(0XFFF1F1F1);
            mulu.setBackgroundColor(0XFFFFFFFF);

            Drawable drawableTop = getResources().getDrawable(R.drawable.txtbook_yejian);
            tv_dayornight.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
        }
        navigationAdapter.notifyDataSetChanged();
        bookMarksAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the stored mode between 0 and 1 and tells the controller, passing true for night;
     * any stored value other than 0 becomes 0.
     */
    public void changeDayOrNight() {
        int dayOrnight = SystemDataMan.getSystemDataMan().getDayNight();
        if (dayOrnight == 0) {
            SystemDataMan.getSystemDataMan().saveDayNight(1);
            txtBookController.setDayOrNight(true);
        } else {
            SystemDataMan.getSystemDataMan().saveDayNight(0);
            txtBookController.setDayOrNight(false);
        }
        refreshDayOrNight();
    }

    /**
     * Formats a 0 to 1 fraction as a percentage with at least two digits before the point and
     * exactly two after: 0.1234 shows 12.34% and 0.05 shows 05.00%.
     */
    private void setProgress(float progress) {
        DecimalFormat df = new DecimalFormat("00.00");
        String ps = df.format(progress * 100.0);
        tv_progress.setText(ps + "%");
    }

    /**
     * Scales the fraction by 10000 and truncates, so 0.12345 becomes 1234.
     */
    public void setSeekBarProgress(float seekBarProgress) {
        int sp = (int) (seekBarProgress * 10000);
        sb_progress.setProgress(sp);
    }


    /**
     * Opens the menu: hides the progress label, shows the system bars and slides in the bottom and
     * top panels.
     */
    final void showReadSetting() {
        isShow = true;
        rl_progress.setVisibility(View.GONE);
        showSystemUI();
        Animation enter_anim = AnimationUtils.loadAnimation(this,
                R.anim.txt_dialog_enter);// 加载淡入淡出动画
        Animation top_enter_anim = AnimationUtils.loadAnimation(this,
                R.anim.txt_dialog_top_enter);
        rl_bottom.startAnimation(enter_anim);
        rl_read_top.startAnimation(top_enter_anim);
        rl_bottom.setVisibility(View.VISIBLE);
        rl_read_top.setVisibility(View.VISIBLE);
    }

    final void hideReadSetting() {
        isShow = false;
        Animation exit_anim = AnimationUtils.loadAnimation(this,
                R.anim.txt_dialog_exit);// 加载淡入淡出动画
        Animation top_exit_anim = AnimationUtils.loadAnimation(this,
                R.anim.txt_dialog_top_exit);
        // Exit animations run only for panels that are visible, so closing a menu that is already
        // hidden does not replay them.
        if (rl_bottom.getVisibility() == View.VISIBLE) {
            rl_bottom.startAnimation(exit_anim);
        }
        if (rl_read_top.getVisibility() == View.VISIBLE) {
            rl_read_top.startAnimation(top_exit_anim);
        }
        rl_bottom.setVisibility(View.GONE);
        rl_read_top.setVisibility(View.GONE);
        hideSystemUI();
    }

    /**
     * Closes the menu without animation; the directory button uses it before the drawer opens 400
     * ms later.
     */
    private void hideJustReadSetting() {
        isShow = false;
        rl_bottom.setVisibility(View.GONE);
        rl_read_top.setVisibility(View.GONE);
        hideSystemUI();
    }

    /**
     * The chapter buttons move the controller a whole chapter and move the drawer highlight with
     * it. The page mode and settings buttons close the menu before showing their dialog.
     */
    private void initClick() {
        View preView = findViewById(R.id.tv_pre);
        preView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtBookController.prevChapter();
                navigationAdapter.setSelectIndex(txtBookController.getCurrentChapterIndex());
            }
        });
        View nextView = findViewById(R.id.tv_next);
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtBookController.nextChapter();
                navigationAdapter.setSelectIndex(txtBookController.getCurrentChapterIndex());
            }
        });
        View directoryView = findViewById(R.id.tv_directory);
        directoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideJustReadSetting();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawer_layout.openDrawer(Gravity.LEFT); // 打开左侧
                    }
                }, 400);
            }
        });
        View dayOrNightView = findViewById(R.id.tv_dayornight);
        dayOrNightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDayOrNight();
            }
        });
        View pageModeView = findViewById(R.id.tv_pagemode);
        pageModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideReadSetting();
                mPageModeDialog.show();
            }
        });
        View settingView = findViewById(R.id.tv_setting);
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideReadSetting();
                mSettingDialog.show();
            }
        });
    }

    private PageModeDialog mPageModeDialog;
    private ReadSettingDialog mSettingDialog;

    TxtBookController txtBookController;

    /**
     * Dispatches by view id to the same actions the listeners set in initClick perform.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.tv_pre) {
            txtBookController.prevChapter();
            navigationAdapter.setSelectIndex(txtBookController.getCurrentChapterIndex());
        } else if (v.getId() == R.id.tv_next) {
            txtBookController.nextChapter();
            navigationAdapter.setSelectIndex(txtBookController.getCurrentChapterIndex());
        } else if (v.getId() == R.id.tv_directory) {
            hideJustReadSetting();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawer_layout.openDrawer(Gravity.LEFT); // 打开左侧
                }
            }, 400);

        } else if (v.getId() == R.id.tv_dayornight) {
            changeDayOrNight();
        } else if (v.getId() == R.id.tv_pagemode) {
            hideReadSetting();
            mPageModeDialog.show();
        } else if (v.getId() == R.id.tv_setting) {
            hideReadSetting();
            mSettingDialog.show();
        }
    }
}
