// Replacement for the list-ad library's adapter wrapper: shows the wrapped adapter's rows with ad
// rows mixed in, the first at firstAdIndex, then one after every noOfDataBetweenAds data rows, at
// most limitOfAds. Each ad row's view is built once by wrapAdView and kept for that row.
package com.clockbyte.admobadapter.expressads;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AdmobExpressAdapterWrapper extends BaseAdapter {
    private final List<ViewGroup> adViews = new ArrayList<>();
    private BaseAdapter adapter;
    private int firstAdIndex;
    private int noOfDataBetweenAds = 10;
    private int limitOfAds = 3;

    /** The test devices are the ad network's; the stand-in serves no network ads. */
    public AdmobExpressAdapterWrapper(Context context, String[] testDevicesIds) {
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
        notifyDataSetChanged();
    }

    public void setFirstAdIndex(int firstAdIndex) {
        this.firstAdIndex = firstAdIndex;
        notifyDataSetChanged();
    }

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        this.noOfDataBetweenAds = noOfDataBetweenAds;
        notifyDataSetChanged();
    }

    public void setLimitOfAds(int limitOfAds) {
        this.limitOfAds = limitOfAds;
        notifyDataSetChanged();
    }

    /** Builds the view of one ad row. */
    protected abstract ViewGroup wrapAdView(NativeExpressAdViewHolder adViewHolder, ViewGroup parent, int position);

    private int adCount() {
        int dataCount = adapter == null ? 0 : adapter.getCount();
        if (dataCount < firstAdIndex) {
            return 0;
        }
        return Math.min(limitOfAds, (dataCount - firstAdIndex) / noOfDataBetweenAds + 1);
    }

    /** The ad's index for an ad row, else -1. */
    private int adIndex(int position) {
        int offset = position - firstAdIndex;
        if (offset < 0 || offset % (noOfDataBetweenAds + 1) != 0) {
            return -1;
        }
        int index = offset / (noOfDataBetweenAds + 1);
        return index < adCount() ? index : -1;
    }

    private int dataIndex(int position) {
        int adsBefore = position < firstAdIndex ? 0 : (position - firstAdIndex) / (noOfDataBetweenAds + 1) + 1;
        return position - Math.min(adsBefore, adCount());
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount() + adCount();
    }

    @Override
    public Object getItem(int position) {
        return adIndex(position) >= 0 ? null : adapter.getItem(dataIndex(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return adIndex(position) >= 0 ? adapter.getViewTypeCount() : adapter.getItemViewType(dataIndex(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int adIndex = adIndex(position);
        if (adIndex < 0) {
            return adapter.getView(dataIndex(position), convertView, parent);
        }
        while (adViews.size() <= adIndex) {
            adViews.add(null);
        }
        if (adViews.get(adIndex) == null) {
            adViews.set(adIndex, wrapAdView(new NativeExpressAdViewHolder(), parent, position));
        }
        return adViews.get(adIndex);
    }
}
