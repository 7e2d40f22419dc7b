package com.tormevex.tbook.online;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.tbook.online.data.BookChapter;
import com.tormevex.tbook.online.data.SystemDataMan;

import java.util.List;

/**
 * The chapter titles of the reader's drawer; the selected chapter is highlighted. Colours follow
 * the day/night choice (1 = night).
 */
public class BookChapterNavigationAdapter<T extends BookChapter> extends BaseAdapter {
    private final Context context;
    private final List<T> items;
    private int selectIndex = 0;
    private ListView listView;

    public BookChapterNavigationAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        notifyDataSetChanged();
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /** Scrolls the list so the selected chapter is at its top (below the list's headers). */
    public void refreshTop() {
        listView.setSelection(selectIndex + listView.getHeaderViewsCount());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(context, convertView, parent, items.get(position).getTitle(), position == selectIndex);
    }

    /** A list row in the day or night colours; a selected row in the highlight colour. */
    static TextView row(Context context, View convertView, ViewGroup parent, String text, boolean selected) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        boolean night = SystemDataMan.getSystemDataMan().getDayNight() == 1;
        view.setText(text);
        view.setBackgroundColor(night ? 0XFF2B2B2B : 0XFFFFFFFF);
        view.setTextColor(selected ? Color.parseColor("#ff757a") : night ? 0XFF999999 : 0XFF333333);
        return view;
    }
}
