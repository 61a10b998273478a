/*
 * Lists the phone's bonded Bluetooth devices and, on a tap, opens an RFCOMM socket to the chosen
 * one on a worker thread. Once connected, it registers itself with BridgeService, starts a reader
 * thread and opens SettingBTConfigWifiActivity. Later screens build frames with BuildBTIpcMsg and
 * write them through sendBytes. Each frame the camera sends goes, on the main thread, to whatever
 * callback SetWiFiRespFromBluetoothSocketCallback last set; BridgeService.unbindSetNull clears
 * that callback. Closing the socket in onDestroy ends the reader thread.
 */
package com.soldara.BluetoothConfig;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.soldara.p2pclient.BridgeService;
import com.soldara.p2pclient.R;
import com.soldara.p2pclient.SettingBTConfigWifiActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import object.p2pipcam.bean.WiFiRespFromBluetoothSocketCallback;

/**
 * First step of the Wi-Fi setup over Bluetooth: lists the bonded Bluetooth devices and connects
 * to the chosen camera's serial port. Once connected it is BridgeService's Bluetooth socket
 * service agent and opens SettingBTConfigWifiActivity. Frames both ways are a 4-byte command, a
 * 4-byte length and that many bytes of UTF-8 JSON.
 */
public class BluetoothConfigActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final String TAG = "BluetoothConfigActivity";
    /**
     * The service record UUID that connect asks the remote device for when it creates the RFCOMM
     * socket.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Kept parallel to the adapter rows built in onCreate, so row i names mDevices.get(i) and
     * onItemClick can map a tapped position back to its device.
     */
    private List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
    /**
     * Set by connect on a worker thread and closed in onDestroy; closing it makes the reader
     * thread's blocking read throw, which ends that thread.
     */
    private BluetoothSocket mSocket = null;
    private OutputStream mOutputStream = null;
    /**
     * Read only inside runnables posted to the main thread; while it is null, incoming frames are
     * read and dropped.
     */
    private WiFiRespFromBluetoothSocketCallback mWiFiResp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_config);
        // From Android 12 the bonded devices are listed only with the user's leave.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !BridgeService.requestPermission(this, Manifest.permission.BLUETOOTH_CONNECT)) {
            // requestPermission has already asked the user, so the list is left empty here; a
            // grant reaches onRequestPermissionsResult, which rebuilds the screen.
            return;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            mDevices.add(device);
            adapter.add(device.getName());
        }
        ListView deviceList = findViewById(R.id.bt_device_list);
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because requestPermission asks for a single permission;
        // on denial the screen stays empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final BluetoothDevice device = mDevices.get(position);
        // connect blocks until the link is up or fails, so it must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect(device);
            }
        }).start();
    }

    private void connect(BluetoothDevice device) {
        try {
            mSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            mSocket.connect();
            mOutputStream = mSocket.getOutputStream();
            final DataInputStream in = new DataInputStream(mSocket.getInputStream());
            // Registered before the reader starts and the next screen opens, so that screen can
            // reach this agent through BridgeService to send frames and set its reply callback.
            BridgeService.mSelf.SetBluetoothSocketServiceAgent(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    readReplies(in);
                }
            }).start();
            // Copies this screen's intent, so extras such as cameraid and camera_name from
            // MainActivity carry on to SettingBTConfigWifiActivity.
            Intent intent = new Intent(getIntent());
            intent.setClass(this, SettingBTConfigWifiActivity.class);
            startActivity(intent);
        } catch (IOException e) {
            Log.e(TAG, "connect: " + e);
            // connect runs on a worker thread, so the toast is posted to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BluetoothConfigActivity.this, R.string.bt_connect_failed, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Hands each frame that the camera sends to the reply callback, on the main thread, until the
     * link closes.
     */
    private void readReplies(DataInputStream in) {
        try {
            while (true) {
                // readInt is big-endian, matching ByteBuffer's default order in BuildBTIpcMsg;
                // bytes 00 00 00 02 give cmd 2.
                final int cmd = in.readInt();
                byte[] body = new byte[in.readInt()];
                // Blocks until the whole body has arrived even when it comes in pieces; a link
                // that closes mid-frame throws EOFException, which ends the loop.
                in.readFully(body);
                final String json = new String(body, StandardCharsets.UTF_8);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is checked when the runnable runs, not when the frame was
                        // read, so a callback cleared in between drops the frame.
                        if (mWiFiResp != null) {
                            mWiFiResp.Resp(cmd, json);
                        }
                    }
                });
            }
        } catch (IOException e) {
            // Any read failure, including the one caused by onDestroy closing the socket, ends the
            // loop and the thread.
            Log.d(TAG, "Bluetooth link closed: " + e);
        }
    }

    public static byte[] BuildBTIpcMsg(int cmd, String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        // The length counts UTF-8 bytes, not characters; for example, cmd 3 with "{}" gives 10
        // bytes: 00 00 00 03, 00 00 00 02, then the two brace bytes.
        return ByteBuffer.allocate(8 + body.length).putInt(cmd).putInt(body.length).put(body).array();
    }

    /**
     * Write failures are only logged, and the caller gets no result.
     */
    public void sendBytes(byte[] frame) {
        try {
            mOutputStream.write(frame);
            mOutputStream.flush();
        } catch (IOException e) {
            Log.e(TAG, "send: " + e);
        }
    }

    public void SetWiFiRespFromBluetoothSocketCallback(WiFiRespFromBluetoothSocketCallback callback) {
        mWiFiResp = callback;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close: " + e);
            }
        }
    }
}
