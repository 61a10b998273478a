/*
 * Shows remembered user names in a ListView backed by an ArrayAdapter inside a popup. addData
 * appends names, and a tapped row's position and text go to the AdapterItemClick given to the
 * constructor.
 */
package object.p2pipcam.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import object.p2pipcam.adapter.AdapterItemClick;

/**
 * Drop-down list of the remembered user names; a tap reports the name and its index.
 */
public class SpinnerPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private ArrayAdapter<String> mAdapter;
    private AdapterItemClick mItemClick;

    public SpinnerPopupWindow(Context context, AdapterItemClick itemClick) {
        super(context);
        mItemClick = itemClick;
        // The adapter starts empty; rows come from addData in the order added, and duplicates are
        // kept.
        mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(context);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focus plus the background drawable let the popup take touches and close on a touch
        // outside it.
        setFocusable(true);
    }

    public void addData(String name) {
        mAdapter.add(name);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header rows, so position indexes the adapter directly.
        mItemClick.itemClick(position, mAdapter.getItem(position));
    }
}
