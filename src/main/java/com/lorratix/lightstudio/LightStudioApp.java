/*
 * Keeps the app-wide device model (settings file, six device definitions, program, UI state,
 * packet builder) and the link to a BLE UART service, and runs device commands one at a time on a
 * worker HandlerThread. Create binds UartBleService and starts the worker; Resume, Pause and
 * Destroy follow the screen lifecycle. Callers queue a command with exe_Cmd, the RemoteThread loop
 * picks it up and cmdProcess sends it. Each send builds a packet in mPkg, and pkg_send waits on a
 * lock condition that onBleRx signals after copying the reply into ble_data_receive_buf. Results
 * go to a TransferListener, and progress for long writes goes to a Handler set through
 * set_bar1_handle.
 */
package com.lorratix.lightstudio;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lorratix.lightstudio.BLE.OnBleListener;
import com.lorratix.lightstudio.BLE.UartBleService;
import com.lorratix.lightstudio.Config.cImCfgFile;
import com.lorratix.lightstudio.Im.cImDateTime;
import com.lorratix.lightstudio.Im.cImDef;
import com.lorratix.lightstudio.Im.cImDevDef;
import com.lorratix.lightstudio.Im.cImDevLight;
import com.lorratix.lightstudio.Im.cImDevProg;
import com.lorratix.lightstudio.Im.cImDevWeather;
import com.lorratix.lightstudio.Im.cImInstantShow;
import com.lorratix.lightstudio.Im.cImPairInfo;
import com.lorratix.lightstudio.Im.cImPkg;
import com.lorratix.lightstudio.Im.cImRfd;
import com.lorratix.lightstudio.Im.cImRunMode;
import com.lorratix.lightstudio.Im.cImUi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * As an Application subclass, Android creates one instance per process before any activity, so
 * onCreate builds the device model and loads settings before screens run; activities reach the BLE
 * link and shared data through this instance.
 */
public class LightStudioApp extends Application {

    private final static String TAG = LightStudioApp.class.getSimpleName();
    /**
     * Set to true once onCreate has called LoadSetting, whether or not the settings file was read.
     */
    public static boolean mSettingLoaded = false;
    private Handler mHandler;
    /**
     * from BT: BLE
     */
    public UartBleService bleService;
    public String deviceName;
    public String deviceAddress;
    /**
     * Takes the return value of bleService.connect in onServiceConnected and is cleared by
     * Destroy; Create does nothing while it is true.
     */
    public boolean connected = false;
    /**
     * Guards Resume so the receiver is registered only once between Pause calls.
     */
    public boolean resume = false;

    /*
     * LightStudio: Device &Data
     */
    public cImCfgFile mCfg;

    public cImDevProg mProg;
    /**
     * One definition per device id 0 to 5; the same count of six bounds every per-device loop
     * below and mL0xExist.
     */
    public cImDevDef mImDevDef[] = new cImDevDef[6];
    public cImUi mUi;
    public cImPkg mPkg;
    public cImInstantShow mInstantShow;

    /*
     * LightStudio: regular routine
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mCfg = new cImCfgFile();

        mProg = new cImDevProg();
        mUi = new cImUi();

        for (int m = 0; m < 6; m++) {
            mImDevDef[m] = new cImDevDef();
        }

        mPkg = new cImPkg();
        mInstantShow = new cImInstantShow();

        // LoadSetting runs on the main thread during startup and may copy the default file and
        // show a Toast before mSettingLoaded is set.
        LoadSetting();
        mSettingLoaded = true;
    }

    /*
     * from BT: BLE
     */
    public void Create(String device_name, String address) {
        // Binding is asynchronous, so bleService stays null until onServiceConnected runs, and the
        // worker can start polling for commands before the link exists.
        if (!connected) {
            deviceName = device_name;
            deviceAddress = address;

            Intent gattServiceIntent = new Intent(this, UartBleService.class);
            bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            // The no-op listener lets proc_notify_Tx_result call mTransferListener before any
            // screen has registered one.
            mTransferListener = mTransferListener_Dummy;
            // Each semaphore holds one permit and works as a mutex; mSP_cmd_request guards
            // cmd_request, cmd_exe and cmd_param between exe_Cmd and the worker.
            mSP_cmd_exe = new Semaphore(1);
            mSP_cmd_request = new Semaphore(1);
            mLock = new ReentrantLock();
            // pkg_send waits on this condition and onBleRx signals it once per received
            // notification; both must hold mLock.
            mLock_data_receive = mLock.newCondition();

            /*
             * Create thread
             */
            mThreadExit = false;
            // A new HandlerThread is made on each Create; RemoteThread is posted once and then
            // loops inside that looper, so the looper handles no other messages while the loop
            // runs.
            mThread = new HandlerThread("RemoteThread");
            mThread.start();
            mThreadHandler = new Handler(mThread.getLooper());
            mThreadHandler.post(RemoteThread);
        }
    }

    /**
     * If the service is not bound yet, the connect is skipped here and done in onServiceConnected
     * instead.
     */
    public void Resume() {
        if (!resume) {
            registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter());
            if (bleService != null) {
                final boolean result = bleService.connect(deviceAddress);
                Log.d(TAG, "Connect request result=" + result);
            }
            resume = true;
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * Pause must follow a Resume.
     */
    public void Pause() {
        unregisterReceiver(gattUpdateReceiver);
        resume = false;
    }

    /**
     * The worker loop stops through mThreadExit; removeCallbacks only drops RemoteThread if it has
     * not started yet, and quit ends the looper once the loop returns. Clearing connected lets a
     * later Create bind again.
     */
    public void Destroy() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        if (bleService != null) {
            bleService.removeOnBleListener();
        }
        if (mThreadHandler != null) {
            mThreadExit = true;
            mThreadHandler.removeCallbacks(RemoteThread);
        }
        if (mThread != null) {
            mThread.quit();
        }
        bleService = null;
        connected = false;
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder is the service's LocalBinder, so the service object is taken from it
            // directly in this process.
            bleService = ((UartBleService.LocalBinder) service).getService();
            // When initialize fails, no listener is attached, so no reply signals pkg_send and
            // every send waits out its timeouts.
            if (!bleService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            } else {
                // The listener is attached after connect is called, so notifications go to
                // mOnBleListener from then on.
                connected = bleService.connect(deviceAddress);
                bleService.setOnBleListener(mOnBleListener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the reference is cleared; connected keeps its last value.
            bleService = null;
        }
    };

    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (UartBleService.ACTION_GATT_CONNECTED.equals(action)) {
            } else if (UartBleService.ACTION_GATT_DISCONNECTED.equals(action)) {
            }
        }
    };

    /**
     * Holds only the latest notification; each new reply overwrites the one before, and the worker
     * reads it after the condition wakes it.
     */
    private byte ble_data_receive_buf[] = new byte[1024];
    private int ble_data_receive_len;
    OnBleListener mOnBleListener = new OnBleListener() {
        @Override
        public void onBleRx(int data_len, byte[] data_buf) {
            Log.d(TAG, "onBleRx : callback");
            // Replies are capped at 256 bytes: a 300-byte notification keeps bytes 0 to 255 and
            // sets ble_data_receive_len to 256.
            int len = data_len > 256 ? 256 : data_len;
            bleService.dumpRx(TAG, len, data_buf);

            // The copy is made before mLock is taken; signal wakes at most one waiting pkg_send,
            // and with no waiter the signal has no effect and the data just stays in the buffer.
            System.arraycopy(data_buf, 0, ble_data_receive_buf, 0, len);
            ble_data_receive_len = len;
            mLock.lock();
            mLock_data_receive.signal();
            mLock.unlock();
        }

        @Override
        public void OnBleTxTimeout() {
        }
    };

    /**
     * No-op listener set by Create and removeOnBleListener, so mTransferListener needs no null
     * check on the worker.
     */
    TransferListener mTransferListener_Dummy = new TransferListener() {
        @Override
        public void onBleRx(int len, byte[] buf) {
        }

        @Override
        public void OnBleError() {
        }
    };
    /**
     * Called from the worker thread, not the main thread; it is null until Create or
     * setOnBleListener runs.
     */
    public TransferListener mTransferListener;
    private Semaphore mSP_cmd_exe, mSP_cmd_request;
    private Lock mLock;
    private Condition mLock_data_receive;
    private HandlerThread mThread;
    private Handler mThreadHandler;
    /**
     * Set by Destroy to end the RemoteThread loop and cleared again by Create before the new
     * thread starts.
     */
    private boolean mThreadExit = false;

    /**
     * An interrupt ends the sleep early and is only printed; the caller goes on as if the full
     * delay passed.
     */
    public void delay(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the pairing map from the last pairing query; the caller's array needs at least six
     * entries or an ArrayIndexOutOfBoundsException is thrown.
     */
    public void getOnlineL0x(boolean[] online) {
        for (int m = 0; m < mL0xExist.length; m++) {
            online[m] = mL0xExist[m];
        }
    }

    /**
     * Same map as 1 for a paired device and 0 otherwise, for callers that hold ints.
     */
    public void getOnlineL0x(int[] online) {
        for (int m = 0; m < mL0xExist.length; m++) {
            online[m] = mL0xExist[m] ? 1 : 0;
        }
    }

    /*
     * from BT: BLE: UART service
     */
    public void UartSend(cImPkg pkg) {
        // When the service's characteristic flag is false, the packet is not sent at all, and
        // pkg_send then sees no reply and retries until its tries run out.
        if (bleService.ImUartAct_GattCharValid) {
            bleService.UartSend(pkg);
        }
    }

    /**
     * The receiver listens for the six service actions listed here.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UartBleService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(UartBleService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(UartBleService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(UartBleService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(UartBleService.ACTION_NOTIFY);
        intentFilter.addAction(UartBleService.ACTION_ON_WRITE);
        return intentFilter;
    }

    /*
     * for : progress dialog
     */
    public void set_bar1_handle(Handler handler)
    {
        mHandler = handler;
    }

    public void clr_bar1_handle()
    {
        mHandler = null;
    }

    /**
     * Uses the same message code as set_bar1; the handler tells a close from an update by a
     * nonzero stop value, and cmdProcess passes 1 for success and 2 for failure.
     */
    public void stop_progressDialog(int retv) {
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = 0xAA;

            Bundle bundle = new Bundle();
            bundle.putString("msg", "");
            bundle.putInt("total", 0);
            bundle.putInt("now", 0);
            bundle.putInt("stop", retv);

            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Messages are posted to the registered Handler, so the screen updates on that handler's
     * thread while the worker keeps sending; nothing is sent when no handler is set.
     */
    private void set_bar1(String str, int total, int now) {
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = 0xAA;

            Bundle bundle = new Bundle();
            bundle.putString("msg", str);
            bundle.putInt("total", total);
            bundle.putInt("now", now);
            bundle.putInt("stop", 0);

            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    /*
     * for : File operation
     */
    public boolean CreateDefaultCfgFile() {
        boolean success;
        String target_fileDirPath, target_fileName, target_filePath;
        File target_dir, targetFile;

        target_fileDirPath = Environment.getExternalStorageDirectory() + "/LightStudio";
        target_fileName = "LightStudio.cfg";
        target_filePath = target_fileDirPath + "/" + target_fileName;
        target_dir = new File(target_fileDirPath);

        byte buffer[] = new byte[1024 * 8];
        success = false;
        // The folder is created only when missing; if mkdirs fails, nothing is written and false
        // is returned.
        if (target_dir.exists() || target_dir.mkdirs()) {
            targetFile = new File(target_filePath);

            InputStream sourceInStream = this.getResources().openRawResource(R.raw.light_studio);
            try {
                FileOutputStream fos = new FileOutputStream(targetFile);
                int count = 0;
                // read returns -1 at end of stream, and the loop also stops on a read of 0 bytes.
                while ((count = sourceInStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                sourceInStream.close();
                success = true;
            } catch (Exception e) {
            }
        }
        return success;
    }

    /**
     * NumBmpInt_Get runs first so the saved definitions carry the current clock times; the result
     * of the save is not checked and true is always returned.
     */
    public boolean SaveSetting() {
        NumBmpInt_Get();
        mCfg.SaveSetting("/LightStudio/LightStudio.cfg", mImDevDef, mProg, mUi);
        return true;
    }

    public boolean LoadSetting() {
        boolean success = false;
        // Two tries: load, and on failure write the default file and load again. A missing file
        // fails the first load, the default is copied, and the second load returns true; if the
        // copy fails, the loop stops at once.
        for (int m = 0; m < 2; m++) {
            if (mCfg.LoadSetting("/LightStudio/LightStudio.cfg", mImDevDef, mProg, mUi)) {
                Toast.makeText(this, "LoadSetting Success !", Toast.LENGTH_SHORT).show();
                success = true;
                break;
            } else {
                if (CreateDefaultCfgFile() == false) {
                    break;
                }
            }
        }
        return success;
    }

    /**
     * The listener is called on the worker thread after each reply or failed send.
     */
    public void setOnBleListener(TransferListener listener) {
        mTransferListener = listener;
    }

    public void removeOnBleListener() {
        mTransferListener = mTransferListener_Dummy;
    }

    /**
     * Queues a forced pairing query; its raw reply reaches mTransferListener.onBleRx, or
     * OnBleError on failure.
     */
    public void getConnectInfo() {
        exe_Cmd(cImDef.IMHID_STATE_RF_READ_CONNECTION, null);
    }

    /**
     * Sends while mPkg reports a page index of zero or more, giving each page up to retry sends;
     * the whole send fails as soon as one page uses them all. Any notification within the timeout
     * counts as the answer, and its content is not checked here.
     */
    private boolean pkg_send(int timeout_ms, int retry) {
        boolean retb = false;

        while (mPkg.getTxPg() >= 0) {
            retb = false;
            for (int cnt = 0; cnt < retry; cnt++) {
                mLock.lock();
                UartSend(mPkg);

                try {
                    // The lock is taken before the send, so onBleRx cannot signal a reply before
                    // this thread is parked in await. With 2000 ms and 5 tries, one page can
                    // block the worker for up to 10 seconds.
                    if (mLock_data_receive.await(timeout_ms, TimeUnit.MILLISECONDS)) {
                        retb = true;
                    }
                } catch (InterruptedException e) {
                    retb = false;
                }
                mLock.unlock();

                if (retb) {
                    break;
                }
            }
            if (retb == false) {
                return retb;
            }
        }
        return true;
    }

    /*
     * for : Multi-thread
     */
    private byte[] cmd_param;

    /**
     * Returns true once the command is queued, not when it has run, and false only if interrupted
     * while waiting. param is kept by reference, so the caller must not change the array before
     * the worker reads it.
     */
    public boolean exe_Cmd(int cmd, byte param[]) {
        boolean success = true;

        try {
            // wait until no other command is pending
            boolean cmd_request_bf;

            // Waits until no command is pending, then claims the slot. It polls every 100 ms and
            // can block the caller indefinitely while the worker runs a long transfer. With
            // mSkipWait set, the wait is skipped and the fields are overwritten even if a
            // command is already pending.
            if (mSkipWait == false) {
                while (true) {
                    mSP_cmd_request.acquire();
                    cmd_request_bf = cmd_request;
                    if (cmd_request_bf == false) {
                        // The command is written with the claim, so the worker never runs a
                        // claimed slot whose command is not in yet.
                        cmd_request = true;
                        cmd_exe = cmd;
                        cmd_param = param;
                    }
                    mSP_cmd_request.release();
                    if (cmd_request_bf == false) {
                        break;
                    } else {
                        delay(100);
                    }
                }
            } else {
                mSP_cmd_request.acquire();
                cmd_request = true;
                cmd_exe = cmd;
                cmd_param = param;
                mSP_cmd_request.release();
            }
        } catch (InterruptedException e1) {
            success = false;
        }
        return success;
    }

    /**
     * True from the moment exe_Cmd claims the slot until the worker has finished cmdProcess; while
     * true, no other command can be claimed unless mSkipWait is set.
     */
    private boolean cmd_request = false;
    private int cmd_exe;
    /**
     * Checked between devices and programs by the long writes; each of them sets it back to false
     * at its start, so a stop set before a command begins has no effect.
     */
    public boolean mStopTransfer = false;
    /**
     * Progress counters shared by the write steps: total is the number of steps for the dialog,
     * and acc is raised by one before each device step.
     */
    private int mTransferCnt = 0, mTransferTotal = 0, mTransferAcc = 0;
    public boolean mSkipWait = false;

    /**
     * cmd and param are read once at the start; the write commands follow a successful write with
     * an automatic reset of every paired device before the progress dialog is closed.
     */
    private boolean cmdProcess() {
        boolean retb = false;
        int cmd = cmd_exe;
        byte param[] = cmd_param;

        switch (cmd) {
            case cImDef.IMHID_STATE_RF_READ_CONNECTION: {
                retb = proc_IMHID_STATE_RF_READ_CONNECTION();
                proc_notify_Tx_result(retb);
                Log.d(TAG, "end : IMHID_STATE_RF_READ_CONNECTION");
                break;
            }
            // The stop code is 1 on success and 2 on failure; here it follows the write result,
            // and the reset's own result is not used.
            case cImDef.IMHID_STATE_LMODE_DEVDEF_WR:
                retb = proc_IMHID_STATE_LMODE_DEVDEF_WR();
                if (retb) {
                    /* reset */
                    proc_IMHID_STATE_RESET_AUTO();
                }
                stop_progressDialog(retb ? 1 : 2);
                Log.d(TAG, "end : IMHID_STATE_LMODE_DEVDEF_WR");
                break;
            // param[0] is the program index; that one program is written to every paired device.
            case cImDef.IMHID_STATE_PROGRAM_WR:
                retb = proc_IMHID_STATE_PROGRAM_WR(param[0]);
                if (retb) {
                    /* reset */
                    proc_IMHID_STATE_RESET_AUTO();
                }
                stop_progressDialog(retb ? 1 : 2);
                Log.d(TAG, "end : IMHID_STATE_PROGRAM_WR");
                break;
            // No progress dialog is used here; the outcome reaches the listener through
            // proc_notify_Tx_result.
            case cImDef.IMHID_STATE_INSTANT: {
                retb = proc_IMHID_STATE_INSTANT();
                Log.d(TAG, "end : IMHID_STATE_INSTANT");
            }
            break;
            case cImDef.IMHID_STATE_SEND_RUN:
                retb = proc_IMHID_STATE_SEND_RUN();
                Log.d(TAG, "end : IMHID_STATE_SEND_RUN");
                break;
            // The dialog total is the number of paired devices, one step each: with devices 0, 2
            // and 3 paired the total is 3 and the bar moves through 1/3, 2/3 and 3/3.
            case cImDef.IMHID_STATE_DEV_DEF_WR: {
                rfGetPairInfo();
                int total = 0;
                for (int did = 0; did < 6; did++) {
                    if (mL0xExist[did]) {
                        total++;
                    }
                }
                mStopTransfer = false;
                mTransferTotal = total;
                mTransferAcc = 0;
                set_bar1("Weather Mode", mTransferTotal, 0);

                retb = proc_IMHID_STATE_DEV_DEF_WR();
                if (retb) {
                    /* reset */
                    retb = proc_IMHID_STATE_RESET_AUTO();
                }
                stop_progressDialog(retb ? 1 : 2);
                Log.d(TAG, "end : IMHID_STATE_DEV_DEF_WR");
                break;
            }
            // Sent only when the weather mode has the shifting-clouds bit set; otherwise nothing
            // is sent and the listener is not called.
            case cImDef.IMHID_STATE_CLOUD: {
                byte[] dat_out = new byte[8];
                byte[] dat_in = new byte[1];

                if ((mUi.Weather_Mode & cImDevWeather.WEATHER_SHIFTING_CLOUDS) != 0) {
                    dat_out[0] = param[0];
                    dat_out[1] = mUi.Weather_Cloud;
                    // The period goes high byte first: a CloudPeriod of 300 is sent as 0x01 then
                    // 0x2C.
                    dat_out[2] = (byte) ((mUi.Weather_CloudPeriod >> 8) & 0xff);
                    dat_out[3] = (byte) ((mUi.Weather_CloudPeriod >> 0) & 0xff);
                    IML_CmdDat(cImDef.IMLCMD_RF_CLOUD_LOOP, dat_out, 4, dat_in, 1, 100);
                }
                Log.d(TAG, "end : IMHID_STATE_CLOUD");
                break;
            }
            // Sets the clock, then writes the device definitions, then resets, stopping at the
            // first step that fails; a nonzero param[0] takes the time from the debug clock.
            case cImDef.IMHID_STATE_TIME_SYNC: {
                rfGetPairInfo();
                int total = 0;
                for (int did = 0; did < 6; did++) {
                    if (mL0xExist[did]) {
                        total++;
                    }
                }
                mStopTransfer = false;
                mTransferTotal = total;
                mTransferAcc = 0;
                set_bar1("Clock Setting", mTransferTotal, 0);

                retb = proc_IMHID_STATE_TIME_SYNC(param[0] != 0);
                if (retb) {
                    retb = proc_IMHID_STATE_DEV_DEF_WR();
                    if (retb) {
                        /* reset */
                        retb = proc_IMHID_STATE_RESET_AUTO();
                    }
                }
                stop_progressDialog(retb ? 1 : 2);
                Log.d(TAG, "end : IMHID_STATE_TIME_SYNC");
                break;
            }
            case cImDef.IMHID_STATE_LIGHTNING: {
                byte[] dat_out = new byte[8];
                byte[] dat_in = new byte[1];

                // Two caller bytes followed by two zero bytes make the four-byte payload.
                dat_out[0] = param[0];
                dat_out[1] = param[1];
                dat_out[2] = 0;
                dat_out[3] = 0;
                IML_CmdDat(cImDef.IMLCMD_RF_LIGHTNING, dat_out, 4, dat_in, 1, 100);
                Log.d(TAG, "end : IMHID_STATE_LIGHTNING");
                break;
            }
        }
        return false;
    }

    /*
     * from BT: BLE
     */
    private boolean proc_notify_Tx_result(boolean result) {
        if (result) {
            mTransferListener.onBleRx(ble_data_receive_len, ble_data_receive_buf);
        } else {
            mTransferListener.OnBleError();
        }
        return result;
    }

    /*
     * for : Multi-thread
     */
    private Runnable RemoteThread = new Runnable() {
        public void run() {
            // This loop holds the HandlerThread looper until mThreadExit is set or Create has
            // started another thread. It polls cmd_request every 20 ms and runs one command at a
            // time.
            while (!mThreadExit && Thread.currentThread() == mThread) {
                if (cmd_request == true) {
                    cmdProcess();

                    // notify the other command can execute from now
                    try {
                        // The slot is freed only after cmdProcess returns, so each command
                        // finishes before exe_Cmd can claim the next; the semaphore keeps this
                        // reset from mixing with a claim in progress.
                        mSP_cmd_request.acquire();
                        cmd_exe = -1;
                        cmd_request = false;
                        mSP_cmd_request.release();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
            }
        }
    };

    /*
     * LightStudio: Device &Data(Status + Dev)
     */
    boolean IML_CmdDat(int iml_cmd, byte[] pWrDat, int len_wr, byte[] pRdDat, int len_rd,
                       int wait_time) {
        boolean retb;

        // mPkg is shared by every builder in this class, so a packet must be sent before the next
        // one is built. wait_time is not used: the send always uses 2000 ms and five tries.
        mPkg.buildPkg(iml_cmd, pWrDat, len_wr);
        retb = pkg_send(2000, 5);

        if (retb) {
            // Reply data starts at DATA_OFFSET; len_rd bytes are copied. Every call also notifies
            // the listener, so each device step produces an onBleRx or OnBleError.
            System.arraycopy(ble_data_receive_buf, cImPkg.DATA_OFFSET, pRdDat, 0, len_rd);
        }
        proc_notify_Tx_result(retb);
        return retb;
    }

    /*
     * LightStudio: Dev buffer command: bypass
     */
    boolean rfBypassToDev(byte pid, int cmd, int wait_time, byte[] pDatOut, int lenOut,
                          byte[] pDatIn, int lenIn) {
        boolean success;
        final byte[] rfBuf = new byte[768];

        // Layout is device id, command high byte, command low byte, wait time in tens of ms, then
        // the payload: command 772 becomes 0x03 0x04 and 1000 ms becomes 100. The wait byte wraps
        // above 2550 ms, so 2560 ms is sent as 0.
        rfBuf[0] = pid;
        rfBuf[1] = (byte) ((cmd >> 8) & 0xff);
        rfBuf[2] = (byte) ((cmd >> 0) & 0xff);
        rfBuf[3] = (byte) (wait_time / 10);
        // lenOut must be at most 764 so the payload fits after the four header bytes.
        System.arraycopy(pDatOut, 0, rfBuf, 4, lenOut);

        success = IML_CmdDat(cImDef.IMLCMD_RF_BYPASS, rfBuf, lenOut + 4, pDatIn, lenIn, wait_time);
        return success;
    }

    /*
     * LightStudio: Dev buffer command: set buffer
     */
    public boolean devXBufWr(byte did, byte[] pDatOut, int len_in) {
        // Splits the data into chunks of up to 100 bytes, each preceded by its offset high byte
        // first, and needs a reply byte of 1 per chunk. A 250-byte write goes as offsets 0, 100
        // and 200 with 100, 100 and 50 bytes; a length of 0 sends one empty chunk.
        boolean success;
        final byte[] buf_wr = new byte[512];
        final byte[] dat = new byte[512];
        int dlen = 0, dst, len, size_tx = 100, retry;

        len = len_in;
        dst = 0;
        while (true) {
            success = false;
            // The retry loop runs once, so one failed chunk ends the whole write.
            for (retry = 0; retry < 1; retry++) {
                buf_wr[0] = (byte) ((dst >> 8) & 0xff);
                buf_wr[1] = (byte) ((dst >> 0) & 0xff);

                if (len > size_tx) {
                    dlen = size_tx;
                } else {
                    dlen = len;
                }

                System.arraycopy(pDatOut, dst, buf_wr, 2, dlen);
                // 1000 * 3 / 10 gives a 300 ms device wait for each chunk.
                success = rfBypassToDev(did, cImRfd.RFD_XFLASH_BUF_WR, 1000 * 3 / 10, buf_wr, dlen + 2
                        , dat, 1);
                if (success && dat[0] == 1) {
                    success = true;
                    break;
                } else {
                    success = false;
                    delay(100);
                }
            }
            if (success == false) {
                break;
            }

            dst += dlen;
            len -= dlen;
            if (len == 0) {
                break;
            }
        }
        return success;
    }

    /*
     * LightStudio: Dev buffer command
     */
    public boolean devCmdWr(byte did, int cmd, byte[] pDatOut, int len_out, byte[] pDatIn,
                            int len_in, int wait_time) {
        // Up to 10 tries 10 ms apart, each one a pkg_send of up to five 2000 ms waits, so one call
        // can block for about 100 seconds. Only the send's success is checked, not the device's
        // reply byte.
        int retry;
        boolean success = false;

        for (retry = 0; retry < 10; retry++) {
            success = rfBypassToDev(did, cmd, wait_time, pDatOut, len_out, pDatIn, len_in);
            if (success == true) {
                break;
            } else {
                delay(10);
            }
        }
        return success;
    }

    /*
     * LightStudio: Dev buffer command: write per structure type
     */
    public boolean devDevDefWr(byte did, cImDevDef devDefIn[]) {
        // Writes in two stages: the built definition goes to the device buffer, then the
        // DEV_DEF_WR command makes the device take it; the 100 ms pause follows either way.
        boolean success;
        byte buf[] = new byte[512];
        byte datA[] = new byte[512];
        byte datB[] = new byte[512];

        cImDevDef dev_def;
        int len;
        dev_def = devDefIn[did];
        len = dev_def.Build(0, buf);
        success = devXBufWr(did, buf, len);
        if (success == true) {
            datA[0] = 0;
            delay(10);
            success = devCmdWr(did, cImRfd.RFD_XFLASH_DEV_DEF_WR, datA, 1, datB, 1, 1000);
        }
        delay(100);
        return success;
    }

    /**
     * Sends one zero byte as the payload and pauses 100 ms whatever the result.
     */
    boolean devResetAuto(byte did) {
        boolean success;
        byte dat_out[] = new byte[1];
        byte dat_in[] = new byte[1];

        success = devCmdWr(did, cImRfd.RFD_CONTROL_RESET_AUTO, dat_out, 1, dat_in, 1, 300);
        delay(100);
        return success;
    }

    /**
     * Always queries the pairing map and updates mL0xExist, but does not mark the cache as filled.
     */
    boolean rfGetPairInfo_force() {
        boolean retb;
        mPkg.Build_GetPairInfo();
        retb = pkg_send(2000, 5);
        if (retb) {
            cImPairInfo.getL0xExist(cImPkg.DATA_OFFSET, ble_data_receive_buf, mL0xExist);
        }
        return retb;
    }

    /**
     * Queries only while mConnectInfoUpdated is false; after the first success the cached map is
     * reused, and nothing in this class sets the flag back to false.
     */
    boolean rfGetPairInfo() {
        boolean retb;

        if (mConnectInfoUpdated) {
            retb = true;
        } else {
            mPkg.Build_GetPairInfo();
            retb = pkg_send(2000, 5);
            if (retb) {
                cImPairInfo.getL0xExist(cImPkg.DATA_OFFSET, ble_data_receive_buf, mL0xExist);
                mConnectInfoUpdated = true;
            }
        }
        return retb;
    }

    /**
     * Same buffer-then-commit order as devDevDefWr, writing only the light section of the
     * definition.
     */
    boolean devDevLightWr(byte did, cImDevLight light) {
        boolean success;
        byte dat_out[] = new byte[1];
        byte dat_in[] = new byte[1];
        byte[] buf = new byte[512];

        int len;
        len = light.Build(0, buf);
        success = devXBufWr(did, buf, len);
        if (success == true) {
            dat_out[0] = 0;
            delay(10);
            success = devCmdWr(did, cImRfd.RFD_XFLASH_DEV_LIGHT_WR, dat_out, 1, dat_in, 1, 1000);
        }
        delay(100);
        return success;
    }

    /**
     * Like the other writes, stages the data in the device buffer first, then commits it under
     * prog_idx; no pause follows here.
     */
    boolean devProgWr(byte did, byte ir0_rf1, byte prog_idx, byte[] pProg, int len) {
        boolean success;
        int i;
        byte dat_out[] = new byte[1];
        byte dat_in[] = new byte[1];

        // 772: IR program, 774: RF program
        i = (ir0_rf1 == 0x00) ? cImRfd.RFD_XFLASH_PROG_IR_WR : cImRfd.RFD_XFLASH_PROG_RF_WR;
        success = devXBufWr(did, pProg, len);
        if (success == true) {
            delay(10);
            dat_out[0] = prog_idx;
            success = devCmdWr(did, i, dat_out, 1, dat_in, 1, 1000);
        }
        return success;
    }

    /**
     * The run mode is built straight into the command payload, so no buffer stage is needed.
     */
    boolean devInfoRunWr(byte did, cImRunMode run_mode) {
        boolean success;
        byte dat_out[] = new byte[512];
        byte dat_in[] = new byte[1];

        int len;
        len = run_mode.Build(0, dat_out);
        success = devCmdWr(did, cImRfd.RFD_CONTROL_SYS_RUN_STATE_WR, dat_out, len, dat_in, 1, 300);
        delay(100);
        return success;
    }

    /*
     * from BT: BLE + LightStudio: Device &Data(Status + Dev)
     */
    public void SetRunFastMode(int new_play_status, int old_play_status) {
        byte buf[] = new byte[1024 / 4];
        int len;

        if (new_play_status == cImUi.PDISPLAY_PLAY) {
            /*
             * run
             */
            byte mode;

            // The display mode picks the fast variant: current setting, all programs, or the plain
            // fast mode.
            if (mUi.ProgDisp_Mode == cImUi.PDISPLAY_CURRENT_SETTING) {
                mode = cImRunMode.RUN_MODE_FAST_CURRENT;
            } else if (mUi.ProgDisp_Mode == cImUi.PDISPLAY_ALL_IN) {
                mode = cImRunMode.RUN_MODE_FAST_ALL;
            } else {
                mode = cImRunMode.RUN_MODE_FAST;
            }

            mUi.RunFastMode.pid = mUi.ProgDisp_Prog;
            mUi.RunFastMode.hour = 0;
            mUi.RunFastMode.cnt = 0;
            mUi.RunFastMode.period = 1;
            len = mUi.RunFastMode.Build(0, buf);
            setDevRunMode((byte) cImRunMode.RUN_STATE_RF, mode, buf, len);
        } else if (new_play_status == cImUi.PDISPLAY_STOP) {
            if (old_play_status == cImUi.PDISPLAY_PLAY) {
                /*
                 * pause
                 */
                setDevRunMode((byte) cImRunMode.RUN_STATE_RF, (byte) cImRunMode.RUN_MODE_AUTO, null, 0);
            }
        } else if (new_play_status == cImUi.PDISPLAY_PAUSE) {
            /*
             * mix
             */
            len = mUi.RunFastMode.Build(0, buf);
            setDevRunMode((byte) cImRunMode.RUN_STATE_RF, (byte) cImRunMode.RUN_MODE_FAST_PAUSE, buf, len);
        }
    }

    /**
     * The run mode is written into all six definitions whether paired or not, then SEND_RUN is
     * queued; true is returned even if queuing was interrupted.
     */
    public boolean setDevRunMode(byte rf_mode, byte run_mode, byte param[], int len) {
        int did;

        for (did = 0; did < 6; did++) {
            mImDevDef[did].Info.Run.ir_rf = rf_mode;
            mImDevDef[did].Info.Run.mode = run_mode;
            if (param != null) {
                System.arraycopy(param, 0, mImDevDef[did].Info.Run.param, 0, len);
            }
        }
        exe_Cmd(cImDef.IMHID_STATE_SEND_RUN, null);
        return true;
    }

    /**
     * Sets the time of the first week slot of every definition: zero when the clock is synced by
     * the phone, or each device's own clock from mUi otherwise.
     */
    public void NumBmpInt_Get() {
        int lx;

        for (lx = 0; lx < 6; lx++) {
            if (mUi.Clock_Mode == cImUi.SYNC_BY_PC) {
                mImDevDef[lx].Light.SaWeek[0].time.hour = 0;
                mImDevDef[lx].Light.SaWeek[0].time.min = 0;
                mImDevDef[lx].Light.SaWeek[0].time.sec = 0;
            } else {
                mImDevDef[lx].Light.SaWeek[0].time.hour = (byte) mUi.Clock_timeL0x[lx][0];
                mImDevDef[lx].Light.SaWeek[0].time.min = (byte) mUi.Clock_timeL0x[lx][1];
                mImDevDef[lx].Light.SaWeek[0].time.sec = (byte) mUi.Clock_timeL0x[lx][2];
            }
        }
    }

    /*
     * LightStudio: Device &Data(Dev: run)
     */
    private boolean proc_IMHID_STATE_INSTANT() {
        byte valueA = mUi.InstantS_ChValue[mUi.InstantS_SelNo][0];
        byte valueB = mUi.InstantS_ChValue[mUi.InstantS_SelNo][1];
        byte valueC = mUi.InstantS_ChValue[mUi.InstantS_SelNo][2];

        if (mUi.InstantS_SelNo == 0) {
            mInstantShow.dev_mask = (1 << 6) - 1;
        } else {
            mInstantShow.dev_mask = (byte) (1 << (mUi.InstantS_SelNo - 1));
        }
        byte mask = mUi.InstantS_MaskModule[mUi.InstantS_SelNo];
        byte selected;

        // Only modules whose bit is set in the module mask are updated; the others keep their
        // earlier values in mInstantShow.
        for (byte module = 0; module < 6; module++) {
            selected = (byte) (((1 << module) & mask) != 0 ? 1 : 0);
            if (selected != 0) {
                mInstantShow.Set(module, selected, valueA, valueB, valueC);
            }
        }

        mPkg.Build(mInstantShow);

        boolean retb;

        retb = pkg_send(2000, 5);

        proc_notify_Tx_result(retb);
        return retb;
    }

    /*
     * LightStudio: Device &Data(Status + Dev)
     */
    private boolean proc_IMHID_STATE_RF_READ_CONNECTION() {
        boolean retb;

        retb = rfGetPairInfo_force();
        return retb;
    }

    /*
     * LightStudio: Device &Data(Status + Dev)
     */
    private boolean proc_IMHID_STATE_TIME_SYNC(boolean use_debug_time) {
        boolean success;
        Calendar c;
        long tm;
        cImDateTime dt;

        c = Calendar.getInstance();
        dt = new cImDateTime();

        tm = System.currentTimeMillis();
        c.setTimeInMillis(tm);
        dt.set(c);

        if (use_debug_time == false) {
            dt.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
            dt.min = (byte) c.get(Calendar.MINUTE);
            dt.sec = (byte) c.get(Calendar.SECOND);
        } else {
            dt.hour = (byte) mUi.Clock_DebugT[0];
            dt.min = (byte) mUi.Clock_DebugT[1];
            dt.sec = (byte) mUi.Clock_DebugT[2];
        }

        mPkg.Build_IMLCMD_RF_SET_DT(dt);

        success = pkg_send(2000, 5);

        success = proc_notify_Tx_result(success);
        return success;
    }

    /*
     * LightStudio: Device &Data(Device define)
     */
    public boolean[] mL0xExist = new boolean[6];

    /**
     * With the debug flag, the caller's calendar is changed to the debug time of day while its
     * date is kept.
     */
    public long tmGetMs(boolean use_debug_time, Calendar c) {
        long tm_ref = 0;

        if (use_debug_time) {
            c.set(Calendar.HOUR_OF_DAY, mUi.Clock_DebugT[0]);
            c.set(Calendar.MINUTE, mUi.Clock_DebugT[1]);
            c.set(Calendar.SECOND, mUi.Clock_DebugT[2]);
        }

        tm_ref = c.getTimeInMillis();
        return tm_ref;
    }

    public void tmSetOffset(Calendar c, long ms, int tm[]) {
        long tm_ref;
        long tm_offset;

        // Hours, minutes and seconds become milliseconds: {1, 30, 15} gives 5415 s, or 5,415,000
        // ms. The sum is computed in int before widening, so it is exact below about 596 hours.
        tm_offset = (tm[0] * 60 * 60 + tm[1] * 60 + tm[2] * 1) * 1000;

        tm_ref = ms + tm_offset;
        c.setTimeInMillis(tm_ref);
    }

    /**
     * The weather settings and the seven start times are copied into all six definitions first,
     * but only paired devices are written.
     */
    private boolean proc_IMHID_STATE_DEV_DEF_WR() {
        boolean retb;
        byte did;

        retb = rfGetPairInfo();
        if (retb) {
            /*
             * general set
             */
            for (did = 0; did < 6; did++) {
                System.arraycopy(mUi.Light_MsStartTime, 0, mImDevDef[did].Light.MsWeek, 0, 7);
                mImDevDef[did].Weather.Mode = mUi.Weather_Mode;
                mImDevDef[did].Weather.Cloud = mUi.Weather_Cloud;
                mImDevDef[did].Weather.Probability_Cloud = mUi.Weather_Probability_Cloud;
                mImDevDef[did].Weather.Probability_Lightning = mUi.Weather_Probability_Lightning;
                mImDevDef[did].Weather.CloudPeriod = mUi.Weather_CloudPeriod;
            }

            for (did = 0; did < 6; did++) {
                if (mL0xExist[did]) {
                    // A stop ends the loop with retb unchanged, so the caller still counts the
                    // write as successful and goes on to the reset.
                    if (mStopTransfer) {
                        break;
                    }
                    String str = String.format("Device define of device(%d)", (did + 1));
                    set_bar1(str, mTransferTotal, ++mTransferAcc);

                    retb = devDevDefWr(did, mImDevDef);
                    if (retb == false) {
                        break;
                    }
                    delay(100);
                }
            }
        }
        return retb;
    }

    /**
     * Stops at the first device that fails, so later paired devices are not reset.
     */
    private boolean proc_IMHID_STATE_RESET_AUTO() {
        boolean retb;
        byte did;

        retb = rfGetPairInfo();
        if (retb == true) {
            Log.d(TAG, "start : proc_IMHID_STATE_RESET_AUTO");
            for (did = 0; did < 6; did++) {
                if (mL0xExist[did]) {
                    retb = devResetAuto(did);

                    if (retb == false) {
                        break;
                    }
                }
            }
            Log.d(TAG, "end : proc_IMHID_STATE_RESET_AUTO");
        }
        return retb;
    }

    public boolean mConnectInfoUpdated = false;
    private boolean mL0xExistUpdated = false;

    /**
     * The progress total is the number of paired devices, one step each. A prog_id outside 0 to 7
     * matches no program, so nothing is written and the pairing result is returned.
     */
    boolean proc_IMHID_STATE_PROGRAM_WR(byte prog_id) {
        boolean success;
        byte pid, did, irf;
        byte[] buf = new byte[1024];
        int len;

        success = rfGetPairInfo();
        if (success) {
            mTransferTotal = 0;
            for (did = 0; did < 6; did++) {
                if (mL0xExist[did]) {
                    // One step per paired device: only the program prog_id is written to each.
                    final int rf_number = 1;

                    mTransferTotal += rf_number;
                }
            }
            mStopTransfer = false;
            mTransferAcc = 0;
            set_bar1("Program update", mTransferTotal, 0);

            for (did = 0; did < 6; did++) {
                if (mL0xExist[did]) {
                    if (mStopTransfer) {
                        break;
                    }
                    // irf only takes the value 1, so devProgWr always uses the RF program command.
                    for (irf = 1; irf <= 1; irf++) {
                        for (pid = 0; pid < 8; pid++) {
                            if (pid == prog_id) {
                                if (mStopTransfer) {
                                    break;
                                }
                                set_bar1(String.format("RF(%d) of device(%d)", (pid + 1), (did + 1))
                                        , mTransferTotal, ++mTransferAcc);
                                len = mProg.RF[pid].Build(0, buf);
                                success = devProgWr(did, irf, pid, buf, len);

                                Log.d(TAG, String.format("RF ( %d ) : %s", pid, (success == true)
                                        ? "true" : "false"));

                                if (success == false) {
                                    break;
                                }
                            }
                        }
                        if (success == false) {
                            break;
                        }
                    }
                    if (success == false) {
                        break;
                    }
                }
            }
            Log.d(TAG, String.format("proc_IMHID_STATE_PROGRAM_WR : %s", (success == true) ?
                    "true" : "false"));
        }
        return success;
    }

    /**
     * Relies on the caller to have set the progress counters and cleared mStopTransfer; the
     * weather fields are copied, but only the light section is written here.
     */
    boolean proc_IMHID_STATE_LIGHT_MODE_WR() {
        boolean success;
        byte did;

        success = rfGetPairInfo();
        if (success) {
            for (did = 0; did < 6; did++) {
                if (mL0xExist[did]) {
                    if (mStopTransfer) {
                        break;
                    }
                    String str = String.format("Light mode of device(%d)", (did + 1));
                    set_bar1(str, mTransferTotal, ++mTransferAcc);

                    mImDevDef[did].Light.Mode = mUi.Light_Mode;
                    System.arraycopy(mUi.Light_MsStartTime, 0, mImDevDef[did].Light.MsWeek, 0, 7);
                    mImDevDef[did].Weather.Cloud = mUi.Weather_Cloud;
                    mImDevDef[did].Weather.Probability_Cloud = mUi.Weather_Probability_Cloud;
                    mImDevDef[did].Weather.Probability_Lightning = mUi.Weather_Probability_Lightning;
                    mImDevDef[did].Weather.CloudPeriod = mUi.Weather_CloudPeriod;

                    success = devDevLightWr(did, mImDevDef[did].Light);
                    if (!success) {
                        break;
                    }
                    delay(100);
                }
            }
        }
        return success;
    }

    /**
     * Two steps per paired device, light mode then definition: with two devices paired the total
     * is 4, the light writes show 1 and 2, and the definition writes show 3 and 4.
     */
    boolean proc_IMHID_STATE_LMODE_DEVDEF_WR() {
        boolean success;
        byte did;
        {
            rfGetPairInfo();
            mTransferTotal = 0;
            for (did = 0; did < 6; did++) {
                if (mL0xExist[did]) {
                    final int rf_number = 2;
                    mTransferTotal += rf_number;
                }
            }
            mStopTransfer = false;
            mTransferAcc = 0;
            set_bar1("Light Mode", mTransferTotal, 0);
        }
        success = proc_IMHID_STATE_LIGHT_MODE_WR();
        if (success) {
            success = proc_IMHID_STATE_DEV_DEF_WR();
        }
        return success;
    }

    /**
     * Rebuilds each paired device's run parameters from RunFastMode before sending, replacing what
     * setDevRunMode copied in.
     */
    boolean proc_IMHID_STATE_SEND_RUN() {
        boolean success;
        byte did;

        success = rfGetPairInfo();
        if (success) {
            for (did = 0; did < 6; did++) {
                if (mL0xExist[did]) {
                    mUi.RunFastMode.Build(0, mImDevDef[did].Info.Run.param);
                    success = devInfoRunWr(did, mImDevDef[did].Info.Run);
                    if (!success) {
                        break;
                    }
                }
            }
        }
        return success;
    }

}
