/*
 * Stand-in for CWAC MergeAdapter (com.commonsware.cwac.merge.MergeAdapter), which no registry
 * serves: one ListAdapter that shows several adapters and single views one after another.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    /** The pieces in display order: a ListAdapter, or a View shown as one row. */
    private final List<Object> pieces = new ArrayList<Object>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public MergeAdapter() {
    }

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public void addView(View view) {
        pieces.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Object piece : pieces) {
            count += piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (Object piece : pieces) {
            if (piece instanceof ListAdapter) {
                ListAdapter adapter = (ListAdapter) piece;
                if (position < adapter.getCount()) {
                    return adapter.getItem(position);
                }
                position -= adapter.getCount();
            } else {
                if (position == 0) {
                    return piece;
                }
                position--;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        for (Object piece : pieces) {
            if (piece instanceof ListAdapter) {
                ListAdapter adapter = (ListAdapter) piece;
                if (position < adapter.getCount()) {
                    return adapter.getItemId(position);
                }
                position -= adapter.getCount();
            } else {
                if (position == 0) {
                    return -1;
                }
                position--;
            }
        }
        return -1;
    }

    /** Each adapter's own view types, plus one for the single views. */
    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (Object piece : pieces) {
            if (piece instanceof ListAdapter) {
                total += ((ListAdapter) piece).getViewTypeCount();
            }
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 1;
        for (Object piece : pieces) {
            if (piece instanceof ListAdapter) {
                ListAdapter adapter = (ListAdapter) piece;
                if (position < adapter.getCount()) {
                    int type = adapter.getItemViewType(position);
                    return type < 0 ? type : typeOffset + type;
                }
                position -= adapter.getCount();
                typeOffset += adapter.getViewTypeCount();
            } else {
                if (position == 0) {
                    return IGNORE_ITEM_VIEW_TYPE;
                }
                position--;
            }
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Object piece : pieces) {
            if (piece instanceof ListAdapter) {
                ListAdapter adapter = (ListAdapter) piece;
                if (position < adapter.getCount()) {
                    return adapter.isEnabled(position);
                }
                position -= adapter.getCount();
            } else {
                if (position == 0) {
                    return false;
                }
                position--;
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Object piece : pieces) {
            if (piece instanceof ListAdapter) {
                ListAdapter adapter = (ListAdapter) piece;
                if (position < adapter.getCount()) {
                    return adapter.getView(position, convertView, parent);
                }
                position -= adapter.getCount();
            } else {
                if (position == 0) {
                    return (View) piece;
                }
                position--;
            }
        }
        return null;
    }
}
