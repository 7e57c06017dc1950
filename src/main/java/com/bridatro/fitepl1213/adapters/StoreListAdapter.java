/*
 * Binds a list of StoreItem objects to rows of the store screen, inflating a row layout for each
 * new view and caching its three text views in a ViewHolderItem stored as the view tag. The price,
 * price per credit and credit count are not read from the item itself: each row passes the item's
 * product id to the StoreCreditsActivity given to the constructor, which supplies the text.
 */
package com.bridatro.fitepl1213.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridatro.fitepl1213.activity.R;
import com.bridatro.fitepl1213.activity.StoreCreditsActivity;
import com.bridatro.fitepl1213.model.StoreItem;

import java.util.List;

public class StoreListAdapter extends ArrayAdapter<StoreItem> {

    Context context;

    private List<StoreItem> mListObjects;
    private StoreCreditsActivity sca;

    public StoreListAdapter(Context context, List<StoreItem> objects, StoreCreditsActivity activity) {

        // The layout id passed here is not used for rows, since getView inflates its own row
        // layout.
        super(context, R.layout.l_store_credits, objects);

        this.context = context;
        this.mListObjects = objects;
        this.sca = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolderItem viewHolder;

        if (convertView == null) {

            // Casting the context to Activity means the adapter must be built with an Activity
            // context, or this cast fails on the first new row.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.l_store_row, null, true);

            viewHolder = new ViewHolderItem();
            viewHolder.price = (TextView) view.findViewById(R.id.txt_price);
            viewHolder.fitCredits = (TextView) view.findViewById(R.id.txt_fitcredits);
            viewHolder.pricePerCredit = (TextView) view.findViewById(R.id.txt_price_per_fit_credit);
            view.setTag(viewHolder);

        } else {

            view = convertView;
            viewHolder = (ViewHolderItem) view.getTag();

        }


        StoreItem currentStoreItem = this.mListObjects.get(position);
        // A null item skips binding, so the row keeps whatever text its view already holds.
        if (currentStoreItem != null) {

            viewHolder.price.setText(this.sca.priceForProduct(currentStoreItem.getProductId()));
            viewHolder.pricePerCredit.setText(this.sca.pricePerCreditForProduct(currentStoreItem.getProductId()));
            viewHolder.fitCredits.setText(String.valueOf(this.sca.numberOfCreditsForProduct(currentStoreItem.getProductId())));

        }

        return view;


    }

    static class ViewHolderItem {
        TextView price;
        TextView pricePerCredit;
        TextView fitCredits;
    }
}
