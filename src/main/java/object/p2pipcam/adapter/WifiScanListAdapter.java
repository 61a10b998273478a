/*
 * Holds the camera's scanned Wi-Fi networks and turns each one into a row. Rows are inflated once
 * and then reused. Adding or clearing only changes the list, so the owner must call
 * notifyDataSetChanged before the ListView shows the change.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldara.p2pclient.R;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.bean.WifiScanBean;

/**
 * Rows of the camera's Wi-Fi scan: SSID, security and signal, with the connected one marked.
 */
public class WifiScanListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Row positions are indexes into this list, and getWifiScan uses the same position a click
     * reports.
     */
    private List<WifiScanBean> mWifiList = new ArrayList<WifiScanBean>();

    public WifiScanListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void addWifiScan(WifiScanBean bean) {
        mWifiList.add(bean);
    }

    public void clearWifi() {
        mWifiList.clear();
    }

    public WifiScanBean getWifiScan(int position) {
        return mWifiList.get(position);
    }

    @Override
    public int getCount() {
        return mWifiList.size();
    }

    @Override
    public Object getItem(int position) {
        return mWifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when the list is cleared and refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a reused row, so every field below is overwritten.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.wifi_scan_item, parent, false);
        }
        WifiScanBean bean = mWifiList.get(position);
        ((TextView) convertView.findViewById(R.id.wifi_ssid)).setText(bean.getSsid());
        ((TextView) convertView.findViewById(R.id.wifi_security)).setText(bean.getSecurity());
        ((TextView) convertView.findViewById(R.id.wifi_signal)).setText("" + bean.getDbm0());
        // Visibility is set in both cases because a reused row may still show the mark from a
        // connected network.
        convertView.findViewById(R.id.wifi_connected).setVisibility(bean.connected ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
