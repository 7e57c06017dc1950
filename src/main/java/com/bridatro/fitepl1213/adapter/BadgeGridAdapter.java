/*
 * Supplies fixed-size square image cells for a badge grid. The first 72 positions show the
 * standard badges by position. Each later position shows a gold badge taken from the purchased
 * list, and every cell's tag holds its badge number.
 */
package com.bridatro.fitepl1213.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bridatro.fitepl1213.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class BadgeGridAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mPurchasedBadges;
    /**
     * 85 is converted by Utils.convertToDisplayMetrics and used as both width and height.
     */
    private int mBadgeSize;


    public BadgeGridAdapter(Context c, ArrayList<String> purchasedBadges) {
        mContext = c;
        mPurchasedBadges = purchasedBadges;
        mBadgeSize = Utils.convertToDisplayMetrics(85, mContext);
    }


    @Override
    public int getCount() {
        // For example, 3 purchased badges give 72 + 3 = 75 cells.
        return (72 + mPurchasedBadges.size());
    }

    @Override
    public Object getItem(int position) {
        // Items and ids carry no data, so callers read the badge number from the view tag instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView item;
        if (convertView == null) {
            item = new ImageView(mContext);
            item.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            item.setLayoutParams(new AbsListView.LayoutParams(mBadgeSize, mBadgeSize));
            item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.setPadding(8, 8, 8, 8);
        } else {
            item = (ImageView) convertView;
        }

        int tag = position;

        // The first 72 cells are the standard badges, the purchased gold badges follow
        if (position >= 72) {
            // Purchased entries are parsed as integers. Position 73 reads entry 1, and a
            // non-numeric entry throws NumberFormatException.
            tag = Integer.parseInt(mPurchasedBadges.get(position - 72));
            item.setImageResource(getGoldBadgeResource(tag));
        } else {
            item.setImageResource(getBadgeResource(tag));
        }

        item.setTag(tag);

        return item;
    }


    private int getGoldBadgeResource(int resId) {
        // 1000 is subtracted from the stored number, so 1005 maps to "teambadge_gold_5_large".
        return Utils.getResId(String.format(Locale.ENGLISH, "teambadge_gold_%d_large", resId - 1000));
    }

    private int getBadgeResource(int resId) {
        // Position 7 maps to "teambadge_7_50px". Locale.ENGLISH keeps the digits ASCII.
        return Utils.getResId(String.format(Locale.ENGLISH, "teambadge_%d_50px", resId));
    }

}
