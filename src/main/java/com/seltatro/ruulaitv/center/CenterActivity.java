/*
 * CenterActivity shows a splash layout, waits two seconds, and on first launch copies the bundled
 * game assets. It then starts and binds the remote game-packages service and switches to the
 * center layout, where side radio buttons each open one fragment. Callbacks from the bound service
 * are passed to Presenter, which calls back updateListener to refresh the device name, IP label
 * and QR code on the UI thread. A heartbeat thread checks the binding and rebinds on failure. Key
 * and touch events go first to registered fragment listeners; UP and DOWN switch tabs, and BACK
 * must be pressed twice to exit.
 */
package com.seltatro.ruulaitv.center;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatro.libruulaitv.RTVEntry;
import com.seltatro.rtvservice.SyntrolResource;
import com.seltatro.ruulaitv.BuildConfig;
import com.seltatro.ruulaitv.IConstant;
import com.seltatro.ruulaitv.R;
import com.seltatro.ruulaitv.center.fragment.BaseFragment;
import com.seltatro.ruulaitv.center.fragment.OnFragmentEventListener;
import com.seltatro.ruulaitv.center.fragment.ScreenShootFragment;
import com.seltatro.ruulaitv.center.fragment.SettingFragment;
import com.seltatro.ruulaitv.center.fragment.TutorialFragment;
import com.seltatro.ruulaitv.center.fragment.VideoFragment;
import com.seltatro.ruulaitv.service.IGamePackages;
import com.seltatro.ruulaitv.service.IGamePackagesListener;
import com.seltatro.utils.Constant;
import com.seltatro.utils.Util;
import com.seltatro.utils.logger.Logger;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.grantland.widget.AutofitHelper;

public class CenterActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, IConstant {
    private static final String TAG = CenterActivity.class.getSimpleName();
    /**
     * Read from the manifest meta-data in onCreate. Being static, it keeps its previous value if
     * that lookup fails, and onStart passes it to AnalyticsConfig as it is.
     */
    public static String UMENG_APP_KEY;
    public static String RUULAI_GAME_ID;
    /**
     * Static, so one entry is shared by all instances of this activity. onCreate creates it when
     * null and calls init each time; onDestroy releases it and sets it back to null.
     */
    public static RTVEntry RUULAI_ENTRY;

    RadioGroup radioGroup;
    /**
     * Fragments add and remove themselves here. onTouchEvent and dispatchKeyEvent walk this list
     * in the order the listeners were added.
     */
    List<OnFragmentEventListener> fragmentListeners = Collections.synchronizedList(new ArrayList<OnFragmentEventListener>());

    /**
     * The index in this array is the tab position. It lines up index for index with
     * CLASS_FRAGMENT, and both check and onCheckedChanged depend on that order.
     */
    private static final int[] BTN_RADIO_IDS = new int[]{R.id.radiobutton_center_start,
            R.id.radiobutton_center_tutorial, R.id.radiobutton_center_video,
            R.id.radiobutton_center_setting};
    /**
     * Every id in BTN_RADIO_IDS needs an entry, because callers dereference the result of get
     * without a null check.
     */
    private static final SparseArray<ResourceSelector> RADIO_RES_IDS = new SparseArray<ResourceSelector>() {{
        put(R.id.radiobutton_center_start,
                new ResourceSelector(R.drawable.btn_side_ks_normal, R.drawable.btn_side_ks_highlight));
        put(R.id.radiobutton_center_tutorial,
                new ResourceSelector(R.drawable.btn_side_jc_normal, R.drawable.btn_side_jc_highlight));
        put(R.id.radiobutton_center_video,
                new ResourceSelector(R.drawable.btn_side_video_normal, R.drawable.btn_side_video_highlight));
        put(R.id.radiobutton_center_setting,
                new ResourceSelector(R.drawable.btn_side_settings_normal, R.drawable.btn_side_settings_highlight));
    }};

    TextView deviceName;
    TextView ipaddrName;
    ImageView qrcodeView;
    /**
     * Counts BACK presses. Any other key resets it to 0.
     */
    private int count = 0;

    /**
     * Each class must be a BaseFragment with an accessible no-argument constructor, because
     * setCurrentItem creates it with newInstance and casts the result.
     */
    private static final Class[] CLASS_FRAGMENT = new Class[]
            {ScreenShootFragment.class, TutorialFragment.class, VideoFragment.class,
                    SettingFragment.class};
    /**
     * -1 means no tab has been shown yet, so the first setCurrentItem call passes the "already
     * current" test for any position.
     */
    private int mCurrentPosition = -1;

    /**
     * Null until onServiceConnected runs. It is set back to null on disconnect and when a
     * heartbeat call throws.
     */
    private IGamePackages gamePackages;
    /**
     * Written on the UI thread by the delayed start runnable and read and cleared by
     * onUpdateSearch on a binder thread.
     */
    private boolean isFirstRunning = false;
    private File mFilePath;
    /**
     * Assigned only after the zip copy has finished, so a non-null value means both asset reads
     * succeeded. If any step throws, it stays null and the offline install never runs.
     */
    private volatile String mGameData;

    Boolean mConnectHolder = false;
    /**
     * Holds the result of bindService, so onDestroy only unbinds a connection that was actually
     * bound.
     */
    private volatile boolean mBound = false;
    /**
     * Created on the main thread, so the delayed start runnable runs on the UI thread and may call
     * setContentView.
     */
    private final Handler mHandler = new Handler();
    private Thread mHeartbeatThread;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            android.util.Log.d(TAG, "onServiceDisconnected");
            gamePackages = null;
            mConnectHolder = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            android.util.Log.d(TAG, "onServiceConnected");
            gamePackages = IGamePackages.Stub.asInterface(service);
            if (gamePackages != null) {
                try {
                    // Registers the listener so the service can push reset and search callbacks.
                    // If registration fails, the connection is unbound and mBound cleared, so
                    // onDestroy does not unbind it a second time.
                    gamePackages.init(listener);
                } catch (RemoteException e) {
                    android.util.Log.e(TAG, "init GamePackages listener failed!");
                    unbindService(serviceConnection);
                    mBound = false;
                }
            }
            // Cleared whether or not init succeeded, so a later failed heartbeat can bind again.
            mConnectHolder = false;
        }
    };
    /**
     * The service calls these methods on binder threads. onReset and onUpdateSearch pass the IP
     * address to Presenter; the other callbacks only log.
     */
    private IGamePackagesListener.Stub listener = new IGamePackagesListener.Stub() {
        @Override
        public void onReset(String ipAddress) throws RemoteException {
            Presenter.getInstance().onReset(ipAddress);
        }

        @Override
        public void onJoin() throws RemoteException {
            android.util.Log.d(TAG, "onJoin");
        }

        @Override
        public void onLeave() throws RemoteException {
            android.util.Log.d(TAG, "onLeave");
        }

        @Override
        public void beforeSearch() throws RemoteException {
            android.util.Log.d(TAG, "showdialog");
        }

        @Override
        public void onUpdateSearch(String ipAddress) throws RemoteException {
            // The offline install runs at most once per first launch: on the first search update
            // after both asset copies have set their fields, only for game flavors (not "ruulaitv"
            // or "emulator"). This callback runs on a binder thread, maybe while the copy runs.
            if (isFirstRunning && null != mGameData) {
                // Cleared before the install call, so later search updates skip this block.
                isFirstRunning = false;
                if (null != gamePackages &&
                        !"ruulaitv".equals(BuildConfig.FLAVOR_game)
                        && !"emulator".equals(BuildConfig.FLAVOR_game)
                        && null != mFilePath && null != mGameData) {
                    // Passes the path of the zip copied into the cache directory and the first
                    // line read from game.data.
                    gamePackages.installOffline(mFilePath.getAbsolutePath(), mGameData);
                }
            }
            // Runs on every search update, whether or not the install ran.
            Presenter.getInstance().onUpdate(ipAddress);
        }

        @Override
        public void afterSearch() throws RemoteException {
            android.util.Log.d(TAG, "closedialog");
        }
    };

    /**
     * If no service is bound, the call throws, or it returns false, the result stays false and a
     * rebind is attempted. Setting gamePackages to null on RemoteException stops the dead proxy
     * from being used again.
     */
    private HeartBeat heartbeat = new HeartBeat() {
        @Override
        public void onHeartBeating() {
            boolean result = false;
            if (null != gamePackages) {
                try {
                    result = gamePackages.heartbeat();
                } catch (RemoteException e) {
                    Logger.e(e);
                    gamePackages = null;
                }
            }
            if (!result) {
                connectBindToSyntrol();
            }
        }
    };

    private OnUpdateListener updateListener = new OnUpdateListener() {

        @Override
        public void onReset() {
            // Views may only be touched on the UI thread. The null checks cover a reset that
            // arrives before initView has looked up the views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(Presenter.getInstance().getDeviceName()) && null != deviceName) {
                        // For example, the device name "Box" becomes "设备名 : Box", and in debug
                        // mode "-DEBUG" is appended.
                        String noticeInfo = String.format("设备名 : %s", Presenter.getInstance().getDeviceName());
                        if (Presenter.getInstance().isDebug()) {
                            noticeInfo += "-DEBUG";
                        }
                        deviceName.setText(noticeInfo);
                    }
                    if (!TextUtils.isEmpty(Presenter.getInstance().getIpAddress()) && null != ipaddrName && null != qrcodeView) {
                        // Builds a 220 by 220 QR code with margin 4 that holds the IP address,
                        // then scales it by the screen ratio; a ratio of 1.5 gives 330 by 330
                        // pixels.
                        Bitmap bitmap = Util.createQRCode(String.format("http://connect.example?c=%s",
                                Presenter.getInstance().getIpAddress()), 220, 220, 4);
                        ipaddrName.setText(Html.fromHtml(String.format("IP地址 : <font color=\"#ffff00\">%s</font>",
                                Presenter.getInstance().getIpAddress())));
                        qrcodeView.setImageBitmap(SyntrolResource.resizeBitmap(bitmap,
                                (int) (220 * Constant.getRatio()), (int) (220 * Constant.getRatio())));
                    }
                }
            });
        }

        @Override
        public void onUpdate() {

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any Constant.getRatio call that sizes the views.
        Constant.init(getApplicationContext());
        // The splash layout stays up until the delayed runnable below switches to activity_center.
        setContentView(R.layout.activity_splash);
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // If the application has no meta-data, bundle is null and getString throws the
            // NullPointerException caught below.
            UMENG_APP_KEY = bundle.getString("UMENG_APP_KEY");
            RUULAI_GAME_ID = bundle.getString("RUULAI_GAME_ID");
        } catch (PackageManager.NameNotFoundException ex) {
            MobclickAgent.reportError(this, ex);
            android.util.Log.e(TAG, "Failed to load meta-data, NameNotFound: " + ex.getMessage());
        } catch (NullPointerException ex) {
            MobclickAgent.reportError(this, ex);
            android.util.Log.e(TAG, "Failed to load meta-data, NullPointer: " + ex.getMessage());
        }
        // Runs on the UI thread 2000 ms later. onDestroy removes it if the activity is destroyed
        // first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputStream input = null;
                SharedPreferences pref = getSharedPreferences(BuildConfig.FLAVOR_game, MODE_PRIVATE);
                // A missing "first" key counts as a first launch. It is written as false right
                // away, before the copy, so a failed copy is not retried on a later launch.
                isFirstRunning = pref.getBoolean("first", true);
                android.util.Log.d(TAG, "is first running:" + isFirstRunning);
                if (isFirstRunning) {
                    pref.edit().putBoolean("first", false).apply();
                    BufferedReader reader = null;
                    try {
                        // Copies the bundled zip to cache/game.zip, then reads only the first line
                        // of game.data. Any exception ends the block and leaves mGameData null.
                        input = getAssets().open("game/game.zip");
                        mFilePath = new File(getCacheDir(), "game.zip");
                        Util.inputstreamtofile(input, mFilePath);
                        // Closed here so the same variable can hold the game.data stream. The
                        // finally block closes that second stream.
                        input.close();
                        input = getAssets().open("game/game.data");
                        reader = new BufferedReader(new InputStreamReader(input));
                        mGameData = reader.readLine();
                    } catch (Exception ex) {
                    } finally {
                        if (null != reader) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                android.util.Log.e(TAG, e.getMessage(), e);
                            }
                        }
                        if (null != input) {
                            try {
                                input.close();
                            } catch (IOException e) {
                                android.util.Log.e(TAG, e.getMessage(), e);
                            }
                        }
                    }
                }
                // Starts the boot service in whichever package resolves this action. A
                // NullPointerException from a failed resolution is logged, and startup continues.
                Intent startIntent = new Intent("com.seltatro.rtvservice.syntrol.ACTION_BOOT");
                try {
                    ResolveInfo ri = Util.resolveService(getApplicationContext(), startIntent);
                    startIntent.setPackage(ri.serviceInfo.packageName);
                    startService(startIntent);
                } catch (NullPointerException e) {
                    android.util.Log.e(TAG, e.getMessage(), e);
                }
                // The listener is registered before binding, so a reset sent by the newly bound
                // service reaches updateListener.
                Presenter.getInstance().addOnUpdateListener(updateListener);
                connectBindToSyntrol();
                // The views that initView looks up exist only in this layout, so it must be set
                // before initView runs.
                setContentView(R.layout.activity_center);
                initView();
            }
        }, 2000L);

        // The heartbeat thread starts at once and may try to bind before the delayed runnable
        // does. mConnectHolder stops the two from binding at the same time.
        mHeartbeatThread = new Thread(heartbeat);
        mHeartbeatThread.start();
        if (null == RUULAI_ENTRY) {
            RUULAI_ENTRY = new RTVEntry();
        }
        RUULAI_ENTRY.init(getApplicationContext());
    }

    @Override
    protected void onStart() {
        android.util.Log.d(TAG, "onStart");
        super.onStart();
        // Uses the key loaded in onCreate and the build flavor as the analytics channel.
        AnalyticsConfig.setAppkey(this, UMENG_APP_KEY);
        AnalyticsConfig.setChannel(BuildConfig.FLAVOR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // onStop cancels this request using the same tag.
        Presenter.getInstance().request(this, "TAG_UPDATE_VIDEO");
    }

    @Override
    protected void onStop() {
        android.util.Log.d(TAG, "onStop");
        Presenter.getInstance().cancelRequest("TAG_UPDATE_VIDEO");
        super.onStop();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("RTVCenter");
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("RTVCenter");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != RUULAI_ENTRY) {
            RUULAI_ENTRY.release(getApplicationContext());
            RUULAI_ENTRY = null;
        }
        // Drops the pending start runnable so it cannot run on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        mHeartbeatThread.interrupt();
        Presenter.getInstance().removeOnUpdateListener(updateListener);
        // Only a connection that bindService accepted is unbound; unbinding one that is not bound
        // makes Android throw IllegalArgumentException.
        if (mBound) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every listener sees every touch event. Their return values are ignored, and the default
        // handling always runs.
        for (OnFragmentEventListener listener : fragmentListeners) {
            listener.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        for (OnFragmentEventListener listener : fragmentListeners) {
            // dispatchKeyEvent gets both down and up events, so listeners receive both through
            // onKeyDown. The first listener that returns true consumes the event, and later
            // listeners and the default dispatch are skipped.
            if (listener.onKeyDown(event.getKeyCode(), event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second BACK kills the process. Any key other than BACK in between resets count, so
            // the two presses must come one right after the other.
            if (count > 0) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } else {
                count++;
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
                        .show();
                // Consuming the first BACK keeps the activity from finishing.
                return true;
            }
        } else {
            count = 0;
            switch (keyCode) {
                // UP and DOWN move between tabs. next() stops at index 3 and previous() stops at
                // index 0, or at 1 in the flavor that hides the start button.
                case KeyEvent.KEYCODE_DPAD_UP:
                    previous();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    next();
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void addFragmentEventListener(OnFragmentEventListener listener) {
        android.util.Log.d(TAG, "addFragmentEventListener");
        fragmentListeners.add(listener);
    }

    public void removeFragmentEventListener(OnFragmentEventListener listener) {
        android.util.Log.d(TAG, "removeFragmentEventListener");
        fragmentListeners.remove(listener);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Highlights the checked button and opens its tab; the other buttons get their normal
        // background. A checkedId that is not in the array only resets every button to normal.
        for (int i = 0; i < BTN_RADIO_IDS.length; i++) {
            int radioBtnId = BTN_RADIO_IDS[i];
            View view = radioGroup.findViewById(radioBtnId);
            if (radioBtnId == checkedId) {
                setCurrentItem(i, true);
                view.setBackgroundResource(RADIO_RES_IDS.get(radioBtnId).resHighlightId);
            } else {
                view.setBackgroundResource(RADIO_RES_IDS.get(radioBtnId).resNormalId);
            }
        }
    }

    /**
     * Called once, from the delayed start runnable, after activity_center is set. The hard-coded
     * sizes are scaled by the screen ratio; for example, 140 at ratio 1.5 gives a 210-pixel title
     * height.
     */
    private void initView() {
        View title = findViewById(R.id.imageview_center_title);
        SyntrolResource.resize(title, ViewGroup.LayoutParams.WRAP_CONTENT, (int) (140 * Constant.getRatio()));
        View qrCodeLayout = findViewById(R.id.linearlayout_center_qrcodeframe);
        SyntrolResource.resize(qrCodeLayout, (int) (340 * Constant.getRatio()), ViewGroup.LayoutParams.MATCH_PARENT);
        // init topMsg
        ImageView topNotice = (ImageView) findViewById(R.id.imageview_center_scan_to_connect);
        Bitmap backgroundMsg = SyntrolResource.getBitmapFromResource(this, R.drawable.scan_code_to_connect, (int) (261 * Constant.getRatio()), (int) (32 * Constant.getRatio()));
        topNotice.setImageBitmap(backgroundMsg);
        ImageView bottomNotice = (ImageView) findViewById(R.id.imageview_center_scan_to_wechat);
        backgroundMsg = SyntrolResource.getBitmapFromResource(this, R.drawable.scan_code_to_wechat, (int) (228 * Constant.getRatio()), (int) (32 * Constant.getRatio()));
        bottomNotice.setImageBitmap(backgroundMsg);
        // RadioButtons
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup_center_switcher);
        radioGroup.setOnCheckedChangeListener(this);
        for (int viewId : BTN_RADIO_IDS) {
            View radioBtn = findViewById(viewId);
            SyntrolResource.resize(radioBtn, (int) (164 * Constant.getRatio()), (int) (124 * Constant.getRatio()));
        }
        TextView emulatorNotice = (TextView) findViewById(R.id.textView_center_emulator_notice);
        // Text shrinks to fit its view, between 1 and 30 times the ratio in raw pixels (unit 0).
        AutofitHelper.create(emulatorNotice).setMinTextSize(1.0f).setMaxTextSize(0, 30 * Constant.getRatio());
        TextView emulatorNoticeUrl = (TextView) findViewById(R.id.textView_center_emulator_url);
        AutofitHelper.create(emulatorNoticeUrl).setMinTextSize(1.0f).setMaxTextSize(0, 22 * Constant.getRatio());
        // bottom text
        deviceName = (TextView) findViewById(R.id.textView_center_devicename);
        ipaddrName = (TextView) findViewById(R.id.textView_center_ipaddress);
        AutofitHelper.create(deviceName).setMinTextSize(1.0f).setMaxTextSize(0, 22 * Constant.getRatio());
        AutofitHelper.create(ipaddrName).setMinTextSize(1.0f).setMaxTextSize(0, 22 * Constant.getRatio());
        TextView wxName = (TextView) findViewById(R.id.textView_center_wechat);
        AutofitHelper.create(wxName).setMinTextSize(1.0f).setMaxTextSize(0, 22 * Constant.getRatio());
        TextView qqGroup = (TextView) findViewById(R.id.textView_center_qqgroup);
        AutofitHelper.create(qqGroup).setMinTextSize(1.0f).setMaxTextSize(0, 22 * Constant.getRatio());
        qrcodeView = (ImageView) findViewById(R.id.imageView_center_connect_qrcode);
        if (!TextUtils.isEmpty(Presenter.getInstance().getDeviceName()) && null != deviceName) {
            String noticeInfo = String.format("设备名 : %s", Presenter.getInstance().getDeviceName());
            if (Presenter.getInstance().isDebug()) {
                noticeInfo += "-DEBUG";
            }
            deviceName.setText(noticeInfo);
        }
        if (!TextUtils.isEmpty(Presenter.getInstance().getIpAddress()) && null != ipaddrName && null != qrcodeView) {
            Bitmap bitmap = Util.createQRCode(String.format("http://connect.example?c=%s",
                    Presenter.getInstance().getIpAddress()), 220, 220, 4);
            ipaddrName.setText(Html.fromHtml(String.format("IP地址 : <font color=\"#ffff00\">%s</font>",
                    Presenter.getInstance().getIpAddress())));
            qrcodeView.setImageBitmap(SyntrolResource.resizeBitmap(bitmap,
                    (int) (220 * Constant.getRatio()), (int) (220 * Constant.getRatio())));
        }
        // for emulator
        if ("emulator".equals(BuildConfig.FLAVOR_game)) {
            findViewById(R.id.imageview_center_scan_to_connect).setVisibility(View.GONE);
            emulatorNotice.setVisibility(View.VISIBLE);
            emulatorNoticeUrl.setVisibility(View.VISIBLE);
            deviceName.setVisibility(View.GONE);
            ipaddrName.setVisibility(View.GONE);
            qrcodeView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.imageview_center_scan_to_connect).setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
            emulatorNotice.setVisibility(View.GONE);
            emulatorNoticeUrl.setVisibility(View.GONE);
            deviceName.setVisibility(View.VISIBLE);
            ipaddrName.setVisibility(View.VISIBLE);
            qrcodeView.setVisibility(View.VISIBLE);
            if ("ruulaitv".equals(BuildConfig.FLAVOR_game) || "emulator".equals(BuildConfig.FLAVOR_game)) {
                // This flavor hides the start button and opens tab 2. Other flavors load the
                // screenshots from assets and open tab 0.
                findViewById(R.id.radiobutton_center_start).setVisibility(View.GONE);
                setCurrentItem(2, true);
            } else {
                Presenter.getInstance().loadScreenShootFromAssets(getApplicationContext());
                setCurrentItem(0, true);
            }
        }
    }

    private void next() {
        // For example, from -1 it goes to 0, and from 3 it stays at 3, which setCurrentItem then
        // ignores as already current.
        setCurrentItem(Math.min(mCurrentPosition + 1, CLASS_FRAGMENT.length - 1), true);
    }

    private void previous() {
        // For example, in the ruulaitv flavor at position 1, max(1, 0) gives 1, so nothing
        // changes.
        setCurrentItem(Math.max("ruulaitv".equals(BuildConfig.FLAVOR_game) ? 1 : 0, mCurrentPosition - 1), true);
    }

    /**
     * Selecting the tab that is already current, or any tab before initView, does nothing.
     * Otherwise a new fragment instance replaces the container, tagged with its class's canonical
     * name.
     */
    private void setCurrentItem(int position, boolean scroll) {
        if (null != radioGroup && (position >= 0 || position < CLASS_FRAGMENT.length) &&
                (mCurrentPosition != position)) {
            // Updated before the fragment is built, so if newInstance fails the position still
            // changes, but the backgrounds and container stay as they were.
            mCurrentPosition = position;

            BaseFragment f = null;
            Class c = CLASS_FRAGMENT[position];

            try {
                f = (BaseFragment) c.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            if (null != f) {
                // Changes only the button backgrounds. The RadioGroup's checked state is left
                // alone, so onCheckedChanged does not fire again.
                check(position);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // replace removes whatever fragment is in the container. The canonical class name
                // as tag lets the fragment be found later with findFragmentByTag.
                transaction.replace(R.id.center_container, f, c.getCanonicalName());
                // commit does not run the transaction at once; the fragment manager runs it later
                // on the main thread.
                transaction.commit();
            }
        }
    }

    /**
     * Highlights the button at the given index and resets all the others. The indexes match
     * BTN_RADIO_IDS.
     */
    private void check(int position) {
        for (int i = 0; i < BTN_RADIO_IDS.length; i++) {
            int radioBtnId = BTN_RADIO_IDS[i];
            View view = radioGroup.findViewById(radioBtnId);
            if (i == position) {
                view.setBackgroundResource(RADIO_RES_IDS.get(radioBtnId).resHighlightId);
            } else {
                view.setBackgroundResource(RADIO_RES_IDS.get(radioBtnId).resNormalId);
            }
        }
    }

    /**
     * Connecting to SyntrolService
     */
    private void connectBindToSyntrol() {
        // Both the heartbeat thread and the delayed start runnable call this method. The flag
        // makes a second call return while a bind is still pending. onServiceConnected,
        // onServiceDisconnected and a failed bind clear the flag, so a later failed heartbeat can
        // bind again.
        synchronized (mConnectHolder) {
            if (mConnectHolder) {
                return;
            }
            mConnectHolder = true;
        }
        // The action is the interface's fully qualified name. It is resolved to an explicit
        // package before starting and binding.
        Intent intent = new Intent(IGamePackages.class.getName());
        try {
            ResolveInfo ri = Util.resolveService(this.getApplication(), intent);
            intent.setPackage(ri.serviceInfo.packageName);
            startService(intent);
            // BIND_AUTO_CREATE creates the service if needed. A false result clears the guard so a
            // later heartbeat can try again.
            mBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            if (!mBound) {
                mConnectHolder = false;
            }
        } catch (NullPointerException e) {
            android.util.Log.e(TAG, e.getMessage(), e);
            // If the service cannot be resolved, the activity finishes.
            finish();
        }
    }

    /**
     * Holds the two background drawables of one side button. The selected button gets
     * resHighlightId; the other buttons get resNormalId.
     */
    static final class ResourceSelector {
        int resNormalId;
        int resHighlightId;

        public ResourceSelector(int normal, int highlight) {
            resNormalId = normal;
            resHighlightId = highlight;
        }
    }

}
