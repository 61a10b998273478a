package com.soldara.p2pclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Shows one entry of a list. A tap lists the entries; the chosen one is shown and its position
 * handed to the ListViewItemClickListener.
 */
public class ComboBox extends TextView implements View.OnClickListener {

    public interface ListViewItemClickListener {
        void onItemClick(int position);
    }

    private String[] mData = new String[0];
    private ListViewItemClickListener mListener;

    public ComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setData(String[] data) {
        mData = data;
    }

    /**
     * Shows entry pos without telling the listener.
     */
    public void setCurPos(int pos) {
        setText(mData[pos]);
    }

    public void setListViewOnClickListener(ListViewItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(getContext()).setItems(mData, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setCurPos(which);
                mListener.onItemClick(which);
            }
        }).show();
    }
}
