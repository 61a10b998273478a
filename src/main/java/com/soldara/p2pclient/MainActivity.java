/*
 * Lists the cameras that the last login stored in BridgeService.mCameraList. A tap opens a dialog
 * of screen names from the camera_screens resource, and the chosen index picks the activity class
 * to start. The camera's did and name go along as intent extras.
 */
package com.soldara.p2pclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soldara.BluetoothConfig.BluetoothConfigActivity;

import object.p2pipcam.bean.CameraParamsBean;

/**
 * The cameras of the logged-in account. A tap offers the camera's screens, in the order of the
 * camera_screens array.
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * The dialog's chosen index is used directly here, so this array must have the same length and
     * order as the camera_screens resource array.
     */
    private static final Class<?>[] CAMERA_SCREENS = {SettingImgSettingActivity.class,
            SettingImgEncodeActivity.class, BluetoothConfigActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        // The list is built once in onCreate, so a later login does not refresh it until the
        // screen is created again.
        for (CameraParamsBean bean : BridgeService.mCameraList) {
            adapter.add(bean.getName());
        }
        ListView cameraList = findViewById(R.id.camera_list);
        cameraList.setAdapter(adapter);
        cameraList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows were added in mCameraList order, so the tapped position is also that camera's index
        // in the list.
        final CameraParamsBean bean = BridgeService.mCameraList.get(position);
        new AlertDialog.Builder(this).setTitle(bean.getName())
                .setItems(R.array.camera_screens, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MainActivity.this, CAMERA_SCREENS[which]);
                        // The target screens read these extras; BluetoothConfigActivity passes
                        // them on to SettingBTConfigWifiActivity.
                        intent.putExtra("cameraid", bean.getDid());
                        intent.putExtra("camera_name", bean.getName());
                        startActivity(intent);
                    }
                }).show();
    }
}
