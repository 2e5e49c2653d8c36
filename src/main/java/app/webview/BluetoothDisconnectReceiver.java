/*
 * Handles Bluetooth link broadcasts for the main activity. Connect events are ignored. On a
 * disconnect it closes the printer connection, stops a running print thread and shows a dialog
 * asking the user to turn Bluetooth on and reconnect the printer.
 */
package app.webview;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvivia.store.MainActivity;

import java.io.IOException;

// 블루투스 연결이 끊어졌을때 수행할 콜백 정의 클래스
public class BluetoothDisconnectReceiver extends BroadcastReceiver {

    public final MainActivity activity;

    public BluetoothDisconnectReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
        }else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){


            try {
                // Disconnect is called only while the connection reports itself connected; its
                // exceptions are printed rather than rethrown, so the thread cleanup and dialog
                // still run.
                if (activity.printerConnection.connected) {
                    activity.printerConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (activity.printThread != null) {

                // Only a live thread is interrupted and cleared; a finished thread's reference
                // stays on the activity.
                if(activity.printThread.isAlive()){
                    activity.printThread.interrupt();
                    activity.printThread = null;
                }
            }

            new AlertDialog.Builder(activity).setTitle("블루트스 연결")
                    .setMessage("블루투스가 꺼져있습니다. 블루투스를 활성화 하고, 프린터를 연결해 주세요.")
                    .setPositiveButton("확인", new DismissClickListener(activity)).show();
        }
    }
}
