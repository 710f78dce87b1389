/*
 * A Runnable that calls AudioUtils.startBluetoothSco with the stored context each time it runs,
 * without checking any state first.
 */
package recorder;

import android.content.Context;

import com.evbeto.android.cinema.utils.AudioUtils;

/**
 * With Bluetooth as the audio source and its audio link down, starts the link again.
 */
public class BluetoothRetryTask implements Runnable {

    public final Context context;

    public BluetoothRetryTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        AudioUtils.startBluetoothSco(context);
    }
}
