/*
 * Runs the home screen, which finds the device's position, asks the server for nearby stores and
 * lists them under an ad banner. Every store load follows the same path. A click, a location
 * result or a filter choice clears the store_* lists, often shows a progress dialog and starts
 * MainListThread. That thread fills the lists off the main thread and posts to mainHandler, which
 * copies them into a new MainListAdapter. Three other background jobs fetch banner ads, the user
 * profile and the red-packet count, and each reports back through its own Handler. The error field
 * is shared: every thread writes it and whichever handler shows a toast reads it.
 */
package com.evritec.store.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.evritec.store.R;
import com.evritec.store.adapter.MainListAdapter;
import com.evritec.store.adapter.PopListAdapter;
import com.evritec.store.base.BaseActivity;
import com.evritec.store.base.Connection;
import com.evritec.store.custom.CustomProgressDialog;
import com.evritec.store.imagecycle.Constants;
import com.evritec.store.imagecycle.ImageCycleView;
import com.evritec.store.jpush.ExampleUtil;
import com.evritec.store.view.MainListView;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AMapLocationListener so the one-shot request made in network() delivers its fix to
 * onLocationChanged(AMapLocation), which starts the first store load.
 */
public class MainActivity extends BaseActivity implements AMapLocationListener {

    private Button btn_screen;
    private Button btn_location;
    private Button robButton;

    private Button againButton;
    private RadioGroup radioGroup;
    private RadioButton lowButton;
    private RadioButton nearButton;
    private RelativeLayout layout;
    private MainListView listView;

    /**
     * Written by ViewPagerThread: the latest banner JSON array, plus the last image and link it
     * read.
     */
    JSONArray array;
    String images;
    String hrefs;

    /**
     * Holds the last store object MainListThread parsed; written only from that background thread.
     */
    private JSONObject info;
    private Intent intent;
    private MainListAdapter mainListAdapter;
    private PopListAdapter popListAdapter;

    /**
     * Text for the next failure toast; set by each background thread before it posts a failure,
     * and also copied from a response's error field on success.
     */
    private String error;
    /**
     * Read once from the info preferences in findViewById; an empty value is still sent as-is in
     * the user and red-packet requests.
     */
    private String user_id;
    /**
     * Empty until a location fix or a LocationSelect result sets them; onLocationChanged will not
     * start a load while either is empty.
     */
    private String lat = "";
    private String lng = "";
    private String cityCode = "";// 地区编号
    private View footer;
    private TextView textView;
    /**
     * Filter popup labels, index-aligned with its rows; MainListThread maps the chosen label back
     * to a radius string, so editing a label here changes which radius is sent.
     */
    String[] text = {"智能筛选", "300m内", "500m内", "1km内", "2km内"};
    /**
     * Banner image URLs and link targets, filled in step so index i of one belongs with index i of
     * the other.
     */
    ArrayList<String> view_images = new ArrayList<>();
    ArrayList<String> view_hrefs = new ArrayList<>();
    /**
     * Seven parallel lists for the page MainListThread is filling, one entry per store at the same
     * index in each; clear() empties them before every new load.
     */
    ArrayList<String> store_img = new ArrayList<>();
    ArrayList<String> store_name = new ArrayList<>();
    ArrayList<String> store_location = new ArrayList<>();
    ArrayList<String> store_distance = new ArrayList<>();
    ArrayList<String> store_send = new ArrayList<>();
    ArrayList<String> store_id = new ArrayList<>();
    ArrayList<String> store_open = new ArrayList<>();
    /**
     * Snapshots taken by mainHandler that back row clicks, so they stay valid while store_id and
     * store_open are being cleared and refilled.
     */
    ArrayList<String> shown_id = new ArrayList<>();
    ArrayList<String> shown_open = new ArrayList<>();
    private View header;
    /**
     * Replaced with a new dialog on each load that shows one; mainHandler dismisses whichever
     * dialog this field holds when a result arrives.
     */
    private CustomProgressDialog progressDialog = null;
    private LocationManagerProxy mLocationManagerProxy;
    /**
     * Set only after banner data loads, which is why onDestroy checks it for null.
     */
    private ImageCycleView mAdView;

    /**
     * 点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves all six buttons bound in findViewById and dispatches on the view
            // id.
            switch (v.getId()) {
                case R.id.main_rob_button:// 抢到最多红包按钮
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, RobRedPacket.class);
                    startActivity(intent);
                    // Hides the red-packet button once used; only a later onCreate, through
                    // MainRobThread, can show it again.
                    robButton.setVisibility(View.GONE);
                    break;
                case R.id.location_button:
                    // Both this button and the empty-page button open the same picker with request
                    // code 0, and both results are handled in onActivityResult.
                    MainActivity.this.intent = new Intent();
                    MainActivity.this.intent.setClass(MainActivity.this, LocationSelect.class);
                    startActivityForResult(MainActivity.this.intent, 0);
                    break;
                case R.id.shop_none_button:
                    startActivityForResult(new Intent(MainActivity.this, LocationSelect.class), 0);
                    break;
                case R.id.screen:
                    filterPopWindow();
                    break;
                // The two sort tabs run the same load; MainListThread reads which radio button is
                // checked to choose seek, and a RadioButton is checked before its click listener
                // runs.
                case R.id.nearest:
                    // Emptying the lists first keeps the new page from being appended to the
                    // previous one.
                    clear();
                    Connection connection = new Connection();
                    if (connection.isNetworkAvailable(MainActivity.this)) {
                        progressDialog = CustomProgressDialog.createDialog(MainActivity.this);
                        progressDialog.setMessage("正在加载中...");
                        progressDialog.show();
                        Thread mainThread = new Thread(new MainListThread());
                        mainThread.start();
                    } else {
                        Toast.makeText(getApplicationContext(), "网络加载失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.lowest:
                    clear();
                    Connection connection2 = new Connection();
                    if (connection2.isNetworkAvailable(MainActivity.this)) {
                        progressDialog = CustomProgressDialog.createDialog(MainActivity.this);
                        progressDialog.setMessage("正在加载中...");
                        progressDialog.show();
                        Thread lowThread = new Thread(new MainListThread());
                        lowThread.start();
                    } else {
                        Toast.makeText(getApplicationContext(), "网络加载失败", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    /**
     * Order matters here: findViewById reads user_id and binds the buttons that netWorks and its
     * threads use, and init creates the list that mainHandler fills, so both must run before
     * netWorks starts any request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_list);
        findViewById();
        UmengUpdateAgent.update(this);       //友盟自动更新

        init();
        netWorks();
        jpushInit();
        //初始化消息接收
        registerMessageReceiver();
        JPushInterface.init(getApplicationContext());
    }

    /**
     * Sets up the store list with a footer and routes row taps to the Shop page.
     */
    private void init() {
        listView = (MainListView) findViewById(R.id.main_listview);

        footer = LayoutInflater.from(this).inflate(R.layout.main_footer_view, null);
        footer.setEnabled(false);
        textView = (TextView) footer.findViewById(R.id.main_foot_text);
        // The false argument makes the footer unselectable, so taps on it never reach the item
        // listener and never index past the end of the shown lists.
        listView.addFooterView(footer, null, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                intent.setClass(MainActivity.this, Shop.class);
                // position also counts header rows, so the banner header is subtracted. With one
                // header, tapping position 3 opens shown_id index 2. shown_* is used rather than
                // store_* because the latter may be in the middle of a reload.
                intent.putExtra("store_open", shown_open.get(position - listView.getHeaderViewsCount()));
                intent.putExtra("id", shown_id.get(position - listView.getHeaderViewsCount()));
                startActivity(intent);

            }
        });
    }

    @Override
    protected void findViewById() {
        layout = (RelativeLayout) this.findViewById(R.id.shop_none_rll);
        btn_location = (Button) this.findViewById(R.id.location_button);
        btn_screen = (Button) this.findViewById(R.id.screen);
        robButton = (Button) this.findViewById(R.id.main_rob_button);
        againButton = (Button) this.findViewById(R.id.shop_none_button);
        lowButton = (RadioButton) this.findViewById(R.id.lowest);
        nearButton = (RadioButton) this.findViewById(R.id.nearest);

        btn_location.setOnClickListener(clickListener);
        btn_screen.setOnClickListener(clickListener);
        robButton.setOnClickListener(clickListener);
        lowButton.setOnClickListener(clickListener);
        nearButton.setOnClickListener(clickListener);
        againButton.setOnClickListener(clickListener);
        radioGroup = (RadioGroup) this.findViewById(R.id.main_radio_group);

        SharedPreferences mySharedPreferences = getSharedPreferences("info", Activity.MODE_PRIVATE);
        user_id = mySharedPreferences.getString("userId", "");
        if (user_id.length() == 0) {
            robButton.setVisibility(View.GONE);
        } else {
            robButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 极光推送初始化
     */
    public void jpushInit() {
        JPushInterface.init(getApplicationContext());
    }

    /**
     * Only result code 0 that carries data is handled. The button shows the chosen place, and the
     * list reloads for the new lat and lng. cityCode is not part of this result, so the request
     * keeps the code from the last successful fix, or an empty one if no fix has arrived.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 0 && data != null) {
            btn_location.setText(data.getStringExtra("location"));
            lat = data.getStringExtra("lat");
            lng = data.getStringExtra("lng");

            clear();
            Connection connection = new Connection();
            if (connection.isNetworkAvailable(MainActivity.this)) {
                progressDialog = CustomProgressDialog.createDialog(MainActivity.this);
                progressDialog.setMessage("正在加载中...");
                progressDialog.show();
                Thread mainListThread = new Thread(new MainListThread());
                mainListThread.start();
            } else {
                Toast.makeText(getApplicationContext(), "网络加载失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 联网加载数据
     */
    public void netWorks() {


        // 联网加载数据
        Connection connection = new Connection();
        // When online, this starts the one-shot location request and three independent fetches.
        // The store list itself waits for onLocationChanged because it needs coordinates. Offline,
        // nothing starts and the location button shows the failure text.
        if (connection.isNetworkAvailable(MainActivity.this)) {
            network();

            // The user and red-packet requests run even when user_id is empty.
            Thread userThread = new Thread(new UserThread());// 用户信息
            userThread.start();

            Thread robThread = new Thread(new MainRobThread());//红包个数
            robThread.start();

            Thread viewPagerThread = new Thread(new ViewPagerThread());
            viewPagerThread.start();
        } else {
            btn_location.setText("定位失败");
            Toast.makeText(getApplicationContext(), "网络加载失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 定位
     */
    private void network() {
        // 初始化定位，只采用网络定位
        mLocationManagerProxy = LocationManagerProxy.getInstance(MainActivity.this);
        mLocationManagerProxy.setGpsEnable(false);

        // 间隔时间为-1，则定位只定一次
        mLocationManagerProxy.requestLocationData("lbs", -1, 15, MainActivity.this);

    }

    /**
     * 设置filter过滤
     */
    private void filterPopWindow() {
        // Builds the distance filter popup anew on each tap, with a fresh PopListAdapter over
        // text, and anchors it below the sort tabs.
        LayoutInflater mLayoutInflater = LayoutInflater.from(getApplicationContext());
        final View contentView = mLayoutInflater.inflate(R.layout.filter_popwindow, null);
        // The view passed here is replaced by setContentView on the next line, and MATCH_PARENT on
        // both sides makes the popup full size.
        final PopupWindow popupWindow = new PopupWindow(findViewById(R.id.main_layout), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(contentView);

        ListView listView = (ListView) contentView.findViewById(R.id.filter_listView);
        popListAdapter = new PopListAdapter(getApplicationContext(), text);
        listView.setAdapter(popListAdapter);

        popupWindow.setFocusable(true);
        // PopupWindow reacts to outside touches and the back key only when it has a background, so
        // an empty BitmapDrawable is set for that purpose.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.showAsDropDown(radioGroup);

        // Outside touch is enabled after the popup is shown, so update() is called to apply it to
        // the window already on screen.
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the chosen row in the adapter; a new adapter is made each time the popup
                // opens, so the record does not persist between openings.
                popListAdapter.setSelectedPosition(position);

                Connection connection = new Connection();
                if (connection.isNetworkAvailable(MainActivity.this)) {
                    // The thread is created before the switch but started only inside a case, and
                    // all five cases take the same steps. The label is set before start because
                    // MainListThread reads btn_screen's text to pick the radius: row 3 sets 1km内,
                    // which is sent as 1000m. This path creates no progress dialog.
                    Thread mainThread = new Thread(new MainListThread());
                    switch (position) {
                        case 0:
                            popupWindow.dismiss();
                            btn_screen.setText(text[position]);
                            clear();
                            mainThread.start();
                            break;
                        case 1:
                            popupWindow.dismiss();
                            btn_screen.setText(text[position]);
                            clear();
                            mainThread.start();
                            break;
                        case 2:
                            popupWindow.dismiss();
                            btn_screen.setText(text[position]);
                            clear();
                            mainThread.start();
                            break;
                        case 3:
                            popupWindow.dismiss();
                            btn_screen.setText(text[position]);
                            clear();
                            mainThread.start();
                            break;
                        case 4:
                            popupWindow.dismiss();
                            btn_screen.setText(text[position]);
                            clear();
                            mainThread.start();
                            break;
                    }

                } else {
                    Toast.makeText(MainActivity.this, "网络加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button button = (Button) contentView.findViewById(R.id.filter_back_btn);
        Drawable drawable = button.getBackground();
        // An alpha of 150 out of 255 makes the back button's background about 59% opaque.
        drawable.setAlpha(150);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    /**
     * 实现位置监听函数
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * These callbacks are required by the listener interface and do nothing; only the AMapLocation
     * overload acts on a fix.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * 使用高德地图sdk
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 marks a successful fix, which stores the coordinates, city code, and
        // district and road label. On failure the previous values stay, so the check below blocks
        // a load only while no fix or picker result has set them, and a later failure reloads at
        // the old position.
        if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
            lat = String.valueOf(amapLocation.getLatitude());
            lng = String.valueOf(amapLocation.getLongitude());
            cityCode = amapLocation.getAdCode();
            btn_location.setText(amapLocation.getDistrict() + " " + amapLocation.getRoad());
        } else {
            Log.e("AmapErr", "Location ERR:" + (amapLocation == null ? "null" : amapLocation.getAMapException().getErrorCode()));
        }
        // All three values are needed; cityCode is only set by a successful fix, so this path
        // toasts until one has arrived, even if the picker already supplied lat and lng.
        if (lat.length() == 0 || lng.length() == 0 || cityCode.length() == 0) {
            Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
        } else {

            progressDialog = CustomProgressDialog.createDialog(MainActivity.this);
            progressDialog.setMessage("正在加载中...");
            progressDialog.show();
            Thread mainThread = new Thread(new MainListThread());
            mainThread.start();
        }
    }

    /**
     * 获取附近商家
     */
    class MainListThread implements Runnable {
        @Override
        public void run() {
            // Builds the query from UI state: the checked sort tab gives seek, the filter label
            // gives juli_m, and the page size is fixed at 10.
            String seek;
            String juli_m;
            String limitNum;
            // With neither tab checked, seek falls back to 0.
            if (nearButton.isChecked()) { // 距离（近-远）
                seek = "2";
            } else if (lowButton.isChecked()) { // 价格（低-高）
                seek = "1";
            } else { // 智能推荐
                seek = "0";
            }
            // Matches the exact labels in text. Anything else, including the first label 智能筛选,
            // sends 3000m; for example, 2km内 becomes 2000m.
            if (btn_screen.getText().toString().equals("300m内")) {// 筛选（300m内-3km）
                juli_m = "300m";
            } else if (btn_screen.getText().toString().equals("500m内")) {
                juli_m = "500m";
            } else if (btn_screen.getText().toString().equals("1km内")) {
                juli_m = "1000m";
            } else if (btn_screen.getText().toString().equals("2km内")) {
                juli_m = "2000m";
            } else {
                juli_m = "3000m";
            }
            limitNum = "10";// 一次查询数量
            // 服务器的user_lat取经度，user_lng取纬度

            String serverURL = "http://api1.store.example/port/user_rim_market.php?" + "user_lat=" + lng + "&" + "user_lng=" + lat + "&" + "cityCode=" + cityCode + "&" + "seek=" + seek + "&" + "juli_m=" + juli_m + "&" + "limitNum=" + limitNum;
            HttpGet httpGet = new HttpGet(serverURL);
            HttpResponse httpResponse = null;
            try {
                // A transport failure leaves httpResponse null, which the checks below turn into a
                // failure message.
                httpResponse = new DefaultHttpClient().execute(httpGet);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (httpResponse != null) {
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    try {
                        String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                        Message message = mainHandler.obtainMessage();
                        JSONObject object = new JSONObject(result);
                        JSONArray array = object.getJSONArray("data");
                        // Each store's seven fields go into the parallel lists at the same index.
                        // A missing key throws JSONException partway through, leaving the earlier
                        // stores in the lists until the next clear().
                        for (int i = 0; i < array.length(); i++) {
                            info = array.getJSONObject(i);
                            String images = info.getString("store_img");
                            String name = info.getString("store_name");
                            String location = info.getString("store_location");
                            String distance = info.getString("distance");
                            String send = info.getString("store_qs");
                            String id = info.getString("market_id");
                            String open = info.getString("open");
                            store_name.add(name);
                            store_img.add(images);
                            store_location.add(location);
                            store_distance.add(distance);
                            store_send.add(send);
                            store_id.add(id);
                            store_open.add(open);
                        }
                        // The data array is read before code is checked, so a reply without data
                        // fails as a JSON error even when code is nonzero.
                        error = object.getString("error");
                        int code = object.getInt("code");
                        // what 0 tells mainHandler to show the lists; 1 tells it to toast error.
                        if (code == 0) {
                            message.what = 0;
                            mainHandler.sendMessage(message);
                        } else {
                            message.what = 1;
                            mainHandler.sendMessage(message);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // Every failure path sets error before posting 1, so the toast always has
                        // text; JSON failures get a different message from transport failures.
                        error = "网络加载失败";
                        mainHandler.sendEmptyMessage(1);
                    } catch (IOException e) {
                        e.printStackTrace();
                        error = "网络加载失败";
                        mainHandler.sendEmptyMessage(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        error = "加载失败";
                        mainHandler.sendEmptyMessage(1);
                    }
                } else {
                    error = "网络加载失败";
                    mainHandler.sendEmptyMessage(1);
                }
            } else {
                error = "网络加载失败";
                mainHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * 显示商家列表，无商家时显示空页面
     */
    private Handler mainHandler = new Handler() {
        // Bound to the thread that created the activity, so it may touch views. A success with no
        // stores shows the empty page and its picker button instead of the list.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (store_name.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.GONE);
                    // 适配器和点击用一份副本：重新加载时清空、后台添加都不动正在显示的数据
                    shown_id = new ArrayList<>(store_id);
                    shown_open = new ArrayList<>(store_open);
                    // The adapter gets copies of the display lists, and it shares shown_open with
                    // the click listener so both see the same rows.
                    mainListAdapter = new MainListAdapter(getApplicationContext(), new ArrayList<>(store_name), new ArrayList<>(store_img),
                            new ArrayList<>(store_location), new ArrayList<>(store_distance), new ArrayList<>(store_send), shown_open);
                    listView.setAdapter(mainListAdapter);
                    mainListAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(MainActivity.this, error, Toast.LENGTH_SHORT).show();
            }
            // The dialog is dismissed on both outcomes; the null check covers loads that run
            // before any dialog has been created.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * 加载viewpager
     */
    class ViewPagerThread implements Runnable {
        /**
         * Fetches banner images and links into view_images and view_hrefs. Parse and transport
         * errors are only printed, and a missing or non-200 response posts nothing, so those
         * failures show no toast.
         */
        @Override
        public void run() {
            String serverURL = "http://api1.store.example/port/home_ad.php";
            HttpGet httpGet = new HttpGet(serverURL);
            HttpResponse httpResponse = null;
            try {
                httpResponse = new DefaultHttpClient().execute(httpGet);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (httpResponse != null) {
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    try {
                        String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                        Message message = viewPagerHandler.obtainMessage();
                        JSONObject object = new JSONObject(result);
                        array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object2 = array.getJSONObject(i);
                            // The images and hrefs fields keep only the last item read; the lists
                            // hold all of them.
                            images = object2.getString("homImg");
                            hrefs = object2.getString("homHref");
                            view_images.add(images);
                            view_hrefs.add(hrefs);
                        }
                        error = object.getString("error");
                        int code = object.getInt("code");
                        if (code == 0) {
                            message.what = 0;
                            viewPagerHandler.sendMessage(message);
                        } else {
                            message.what = 1;
                            viewPagerHandler.sendMessage(message);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * viewPagerThread线程加载的图片url存入list，并放入listview头部
     */
    private Handler viewPagerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On success, inflates the banner header and adds it to the list before looking up
            // ad_view, then gives the banner the image URLs and the click listener. The header
            // shifts row positions by one, which the row click handler allows for.
            if (msg.what == 0) {
                header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.main_header_view, null);
                listView.addHeaderView(header);
                mAdView = (ImageCycleView) findViewById(R.id.ad_view);
                mAdView.setImageResources(view_images, mAdCycleViewListener);
            } else {
                Toast.makeText(MainActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * position indexes view_hrefs, which is filled in step with view_images, so a tapped image
     * opens its own link in Popularize.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(int position, View imageView) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, Popularize.class);
            intent.putExtra("href", view_hrefs.get(position));
            startActivity(intent);
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            ImageLoader.getInstance().displayImage(imageURL, imageView, Constants.IM_MAIN_ADD);
        }
    };

    /**
     * 将用户信息存入SharedPreferences
     */
    class UserThread implements Runnable {
        @Override
        public void run() {
            // Caches the profile in the same info preferences that hold userId. The server key
            // hphone is saved as phone and point is saved as integral, so code reading these
            // values must use the local key names.
            String serverURL = "http://api1.store.example/port/myMessage.php?user_id=" + user_id;
            HttpGet httpGet = new HttpGet(serverURL);
            HttpResponse httpResponse = null;
            try {
                httpResponse = new DefaultHttpClient().execute(httpGet);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (httpResponse != null) {
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    try {
                        String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                        Message message = userHandler.obtainMessage();
                        JSONObject object = new JSONObject(result);
                        error = object.getString("error");
                        int code = object.getInt("code");
                        if (code == 0) {
                            JSONObject object2 = object.getJSONObject("data");
                            SharedPreferences mySharedPreferences = getSharedPreferences("info", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mySharedPreferences.edit();
                            editor.putString("redpacket_count", object2.getString("redpacket_count"));
                            editor.putString("add_time", object2.getString("add_time"));
                            editor.putString("phone", object2.getString("hphone"));
                            editor.putString("integral", object2.getString("point"));
                            editor.putString("myMoney", object2.getString("myMoney"));
                            editor.putString("gender", object2.getString("gender"));
                            // commit blocks until the data is written; that wait happens on this
                            // background thread, not the UI thread.
                            editor.commit();
                            message.what = 0;
                            userHandler.sendMessage(message);
                        } else {
                            message.what = 1;
                            userHandler.sendMessage(message);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private Handler userHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

            } else {
            }
        }
    };

    /**
     * 查询红包数量，决定是否显示抢红包按钮
     */
    class MainRobThread implements Runnable {
        @Override
        public void run() {
            // A code of 0 from the count request shows the red-packet button and any other code
            // hides it, overriding the userId-based choice in findViewById; transport or parse
            // failures leave the button as it is.
            String serverURL = "http://api1.store.example/port/robHongbao_count.php?user_id=" + user_id;
            HttpGet httpGet = new HttpGet(serverURL);
            HttpResponse httpResponse = null;
            try {
                httpResponse = new DefaultHttpClient().execute(httpGet);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (httpResponse != null) {
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    try {
                        String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                        Message message = RobHandler.obtainMessage();
                        JSONObject object = new JSONObject(result);
                        error = object.getString("error");
                        int code = object.getInt("code");
                        if (code == 0) {
                            message.what = 0;
                            RobHandler.sendMessage(message);
                        } else {
                            message.what = 1;
                            RobHandler.sendMessage(message);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private Handler RobHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                robButton.setVisibility(View.VISIBLE);
            } else {
                robButton.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Static so it can be read without an instance; true only between onResume and onPause.
     */
    public static boolean isForeground = false;


    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    public static final String KEY_TITLE = "title";

    /**
     * Action this receiver listens for; a broadcast must use this string and the KEY_MESSAGE and
     * KEY_EXTRAS extras to be shown.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.evritec.store.jpush.MESSAGE_RECEIVED_ACTION";

    private MessageReceiver mMessageReceiver;

    /**
     * Called once from onCreate and paired with unregisterReceiver in onDestroy. The high priority
     * only affects order among receivers of an ordered broadcast.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Builds the dialog text from the message extra, and adds the extras line only when
            // ExampleUtil.isEmpty reports it has content.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
                setCostomMsg(showMsg.toString());
            }
        }
    }

    private void setCostomMsg(String msg) {
        // The dialog belongs to this activity, and its OK button has no listener, so it only
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The receiver was registered against this activity and is released here; pushImageCycle
        // is called only when the banner was created.
        super.onDestroy();
        unregisterReceiver(mMessageReceiver);
        if (mAdView != null) {
            mAdView.pushImageCycle();
        }
    }

    /**
     * 点击筛选时清空各种List
     */
    public void clear() {
        // Empties only the store_* lists that MainListThread fills and leaves shown_*, so the
        // visible rows and their clicks keep working until mainHandler swaps in the new page.
        store_name.clear();
        store_img.clear();
        store_location.clear();
        store_distance.clear();
        store_send.clear();
        store_id.clear();
        store_open.clear();
    }

    /**
     * Static flag for the double-back exit; the timer task resets it 2000 ms after the first
     * press.
     */
    private static Boolean isExit = false;

    /**
     * Runs the reset task on its own thread, separate from the UI thread.
     */
    Timer tExit = new Timer();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press arms isExit and shows a hint, and a second press within 2 s
        // finishes and ends the process. Presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s
        // just show the hint twice. Back is consumed either way, and other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                tExit.schedule(new TimerTask() {
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
