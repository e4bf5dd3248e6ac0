/*
 * Home screen for a logged-in passenger: it shows the map centred on the device location stored in
 * the local database, adds markers for nearby drivers fetched from the API, and lets the user send
 * a ride request from an order dialog. After a request succeeds, hitungMundur runs an 11-second
 * countdown. When it runs out, the order is re-sent twice through retryingOrder and then aborted,
 * with tryAgain counting the attempts. StateManager holds the order id, the waiting flag and the
 * remaining time, so onResume can restart a countdown that onPause cancelled. Broadcast receivers,
 * registered only between onResume and onPause, deliver driver assignment, connection status and
 * location updates. getMyLoc draws on googleMap, so the map must be ready before it does any
 * drawing.
 */
package com.qualevel.taxi;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevel.taxi.adapter.DrawerAdapter;
import com.qualevel.taxi.api.APIInterface;
import com.qualevel.taxi.api.RestClient;
import com.qualevel.taxi.db.SQLiteHandler;
import com.qualevel.taxi.db.SessionManager;
import com.qualevel.taxi.db.StateManager;
import com.qualevel.taxi.helper.Loading;
import com.qualevel.taxi.obj.DeviceLocation;
import com.qualevel.taxi.obj.DrawerItem;
import com.qualevel.taxi.obj.Driver;
import com.qualevel.taxi.obj.DriverData;
import com.qualevel.taxi.service.LocationService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity implements
        OnMapReadyCallback {

    private SQLiteHandler db;
    private SessionManager session;
    private StateManager state;
    private CircleImageView user_avatar;
    private TextView user_nama;

    private GoogleMap googleMap;
    private DrawerAdapter adapter_drawer;

    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle drawerToggle;
    private ListView mDrawerList;
    private Toolbar toolbar;


    private DilatingDotsProgressBar progressWait;
    private RelativeLayout frameWaiting;
    private TextView txtCountdown, txtAlamat, txtKota;
    private ImageView btnGo;
    private Button btnPickup;
    private View vStatus;

    private EditText inputMyLoc;


    private ArrayList<DrawerItem> drawerMenus = new ArrayList<>();
    private SupportMapFragment mapFragment;
    private LocationManager locationManager;
    private DeviceLocation deviceLocation;
    private Location myLocation;
    private String provider;
    /**
     * fromGps marks that the GPS settings screen was opened from showDialogEnableGPS, so the next
     * onResume re-reads the location. avatarReady becomes true only once the drawer header views
     * are bound, and displayPhoto needs those views.
     */
    private Boolean fromGps = false, avatarReady = false;
    private Loading loading = new Loading(HomeActivity.this);

    private CountDownTimer timerWait;
    /**
     * Number of retries already sent for the current order; hitungMundur allows two retries before
     * it aborts, and stopWaiting and the abort path reset it to 0.
     */
    private int tryAgain = 0;

    /**
     * True only while the order dialog is showing; locationReceiver writes into inputMyLoc only
     * when it is true.
     */
    private Boolean isPickup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        db = new SQLiteHandler(this);
        session = new SessionManager(this);
        state = new StateManager(this);

        // finish() does not end onCreate, so the rest of the setup still runs; the location
        // service is started only when the session is logged in.
        if (!session.isLoggedIn()) {
            finish();
        }
        if (session.isLoggedIn()) startService(new Intent(this, LocationService.class));

        // When a trip is already under way, RideActivity is opened on top of this screen, and this
        // screen still finishes its own setup underneath.
        if (state.isOtwActive()) {
            startActivity(new Intent(HomeActivity.this, RideActivity.class));
        }


        progressWait = (DilatingDotsProgressBar) findViewById(R.id.progress_wait);
        frameWaiting = (RelativeLayout) findViewById(R.id.frame_wait);

        txtCountdown = (TextView) findViewById(R.id.countdown);
        txtAlamat = (TextView) findViewById(R.id.txt_alamat);
        txtKota = (TextView) findViewById(R.id.txt_kota);
        btnGo = (ImageView) findViewById(R.id.icon_go);
        btnPickup = (Button) findViewById(R.id.btn_pickup);

        btnPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order();
            }
        });

        vStatus = findViewById(R.id.status);
        // Fades the status dot from opaque to transparent over one second and then reverses,
        // forever, so it blinks; mStatusReceiver chooses its colour.
        Animation mAnimation = new AlphaAnimation(1, 0);
        mAnimation.setDuration(1000);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        vStatus.startAnimation(mAnimation);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        LayoutInflater mInflater = getLayoutInflater();
        View viewActionBar = mInflater.inflate(R.layout.toolbar_layout, null);
        // The inflated toolbar_layout replaces the default title, wrapped in width, full height
        // and centred.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        // The order of these items matters: the click handler below maps list position 1 to
        // profile and 2 to logout, because the header takes position 0.
        drawerMenus.add(new DrawerItem(R.drawable.ic_profil_48dp, getResources().getString(R.string.m_profile)));
        drawerMenus.add(new DrawerItem(R.drawable.ic_logout_48dp, getResources().getString(R.string.m_logout)));

        adapter_drawer = new DrawerAdapter(this, drawerMenus);

        getSupportActionBar().setCustomView(viewActionBar, params);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        LayoutInflater inflater = getLayoutInflater();
        View header = inflater.inflate(R.layout.header_navigation, mDrawerList, false);
        // The header is added as not selectable, so tapping it never reaches the item click
        // handler as position 0.
        mDrawerList.addHeaderView(header, null, false);

        user_avatar = (CircleImageView) header.findViewById(R.id.avatar);
        user_nama = (TextView) header.findViewById(R.id.nama);

        // Shows the stored user's name at once; displayPhoto refreshes it on every resume, so
        // changes made on the profile screen appear.
        user_nama.setText(db.getUserDetails().getFullName());

        user_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
                if (mDrawer.isDrawerOpen(Gravity.LEFT))
                    mDrawer.closeDrawer(Gravity.LEFT);
            }
        });

        // Set only after user_avatar and user_nama are bound, because displayPhoto writes to both.
        avatarReady = true;

        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_drawer);
        ab.setDisplayHomeAsUpEnabled(true);

        mDrawerList.setAdapter(adapter_drawer);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the drawer header
                switch (position) {
                    case 1:
                        openProfile();
                        break;
                    // Logout clears the stored user rows and the session flag before switching to
                    // AuthActivity, so a later onCreate finishes straight away.
                    case 2:

                        db.deleteUsers();
                        session.setLogin(false);
                        finish();
                        startActivity(new Intent(HomeActivity.this, AuthActivity.class));
                        break;
                }

                // Every drawer choice also closes the drawer if it is open.
                if (mDrawer.isDrawerOpen(Gravity.LEFT))
                    mDrawer.closeDrawer(Gravity.LEFT);
            }
        });


        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously; onMapReady runs later, and only then are location drawing
        // and the refresh button wired up.
        mapFragment.getMapAsync(this);

    }

    /**
     * Builds and shows the pickup dialog. The pickup field is filled from the stored device
     * location, and the destination typed by the user is what requestOrder receives as the order
     * detail. Cancel and Order both clear isPickup.
     */
    private void order() {
        final Dialog dialog = new Dialog(this, R.style.PickOrder);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order);
        dialog.setCancelable(false);

        final TextView btnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
        final TextView btnOrder = (TextView) dialog.findViewById(R.id.btn_order);
        final EditText inputDestination = (EditText) dialog.findViewById(R.id.input_destination);
        // Kept as a field rather than a local so that locationReceiver can rewrite the pickup text
        // while the dialog is open.
        inputMyLoc = (EditText) dialog.findViewById(R.id.input_myloc);

        deviceLocation = db.getDeviceLocation();
        // With no stored location, getDeviceLocation's result makes the concatenation throw, and
        // the field falls back to a prompt text instead.
        try {
            inputMyLoc.setText(deviceLocation.getJalan() + ", " +
                    deviceLocation.getKecamatan() + ", " +
                    deviceLocation.getKabupaten() + ", " +
                    deviceLocation.getProvinsi() + ", " +
                    deviceLocation.getNegara());
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            inputMyLoc.setText("Input your location detail");
        }


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPickup = false;
                dialog.dismiss();
            }
        });

        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input_ = inputDestination.getText().toString().trim();

                // Rejects a destination that is empty or whitespace only; trim() has already
                // removed surrounding spaces, so both checks match the same case.
                if (input_.isEmpty() && input_.equalsIgnoreCase("")) {
                    Toast.makeText(HomeActivity.this, "You need set your location detail", Toast.LENGTH_SHORT).show();
                } else if (db.getDeviceLocation() == null) {
                    Toast.makeText(HomeActivity.this, "Waiting your location...", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    isPickup = false;
                    // The pickup coordinates come from the database at the moment of the tap, not
                    // from when the dialog opened; the destination text is passed untrimmed.
                    requestOrder(
                            db.getDeviceLocation().getLat(),
                            db.getDeviceLocation().getLng(),
                            inputDestination.getText().toString()
                    );
                }
            }
        });
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The dialog is made 30 pixels narrower than the screen, for example 1050 px wide on a
        // 1080 px display.
        int width = size.x - 30;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = width;
        dialog.getWindow().setAttributes(lp);

        dialog.show();

        // Set after show(), so the flag is true only while the dialog is actually visible.
        isPickup = true;
    }

    private void openProfile() {
        startActivity(new Intent(HomeActivity.this, ProfileActivity.class));
    }

    /**
     * Not cancelable, so the user can leave it only through OK, which opens the system location
     * settings; fromGps makes onResume refresh the map on return.
     */
    private void showDialogEnableGPS(){
        AlertDialog dialog = new AlertDialog.Builder(HomeActivity.this)
                .setMessage(getResources().getString(R.string.dialog_gps_mess))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        fromGps = true;
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();

        dialog.show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The map's own my-location button is hidden; btnGo below takes its place and re-runs
        // getMyLoc.
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        getMyLoc();

        Toast.makeText(HomeActivity.this, "Waiting your location...", Toast.LENGTH_SHORT).show();
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMyLoc();
                Toast.makeText(HomeActivity.this, "Refreshing your location...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Redraws the map from the last location stored in the database, not from a live fix. With
     * both providers off it only prompts and still goes on to draw the stored location. With no
     * stored row it does nothing. Otherwise it clears every marker, places the user marker,
     * animates the camera to zoom 15 in 100 ms, updates the address labels and reloads the
     * drivers.
     */
    public void getMyLoc() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Boolean statusgps1 = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Boolean statusgps2 = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!statusgps1 && !statusgps2) {
            showDialogEnableGPS();
        }

        if (db.getDeviceLocationCount() > 0) {
            deviceLocation = db.getDeviceLocation();

            // clear() also removes the driver markers from earlier calls; listDriver at the end
            // adds a fresh set, so markers do not pile up.
            googleMap.clear();

            googleMap.addMarker(new MarkerOptions()
                    .title(getResources().getString(R.string.your_location))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_locationi_48dp))
                    .position(new LatLng(Double.parseDouble(deviceLocation.getLat()),
                            Double.parseDouble(deviceLocation.getLng()))));

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(Double.parseDouble(deviceLocation.getLat()),
                            Double.parseDouble(deviceLocation.getLng()))).zoom(15).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),
                    100, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });

            // Any null address part makes the concatenation throw. It is caught so that the driver
            // list below still loads.
            try {
                txtAlamat.setText(deviceLocation.getJalan() + ", " + deviceLocation.getKecamatan());
                txtKota.setText(deviceLocation.getKabupaten() + ", " + deviceLocation.getProvinsi());
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }

            listDriver();
        }
    }

    /**
     * Asks the API for drivers near the stored location and adds a taxi marker for each one. The
     * reply is JSON with api_status, api_message and items. Status 1 draws the markers, status 0
     * shows the server message, and any other status is ignored.
     */
    private void listDriver() {
        deviceLocation = db.getDeviceLocation();
        APIInterface service = RestClient.getClient();

        final Gson gson = new Gson();


        Call<ResponseBody> call = service.listDriver(deviceLocation.getLat(), deviceLocation.getLng(), "7");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("TAKSI", "status code: " + response.code());

                if (response.isSuccessful()){

                    try {
                        // The body is read once as a string so that it can be logged and then
                        // parsed; a missing key makes the JSON getters throw, which the catch
                        // below only logs.
                        String respon = response.body().string();
                        Log.d("TAKSI", "response: " + respon);

                        final JSONObject json = new JSONObject(respon);

                        int api_status = json.getInt("api_status");
                        String api_message = json.getString("api_message");

                        if(api_status==1){
                            JSONArray items = json.getJSONArray("items");
                            for (int i=0; i < items.length(); i++){
                                JSONObject driverJson = items.getJSONObject(i);
                                Driver driver = gson.fromJson(driverJson.toString(), Driver.class);
                                // The distance always has exactly two decimals; for example, 1.5
                                // km becomes "1.50 Km from you", with the decimal separator taken
                                // from the device locale.
                                NumberFormat nf = NumberFormat.getInstance();
                                nf.setMaximumFractionDigits(2);
                                nf.setMinimumFractionDigits(2);
                                String jarak = nf.format(driver.getDistanceInKm())+" Km from you";
                                googleMap.addMarker(new MarkerOptions()
                                        .title(driver.getFullName())
                                        .snippet(jarak)
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_taxi_48dp))
                                        .position(new LatLng(Double.parseDouble(driver.getLatitude()),
                                                Double.parseDouble(driver.getLongitude()))));
                            }
                        }else if(api_status==0){
                            Toast.makeText(getApplication(), api_message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("TAKSI", "error");
                    Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("TAKSI", "failure: "+t.getLocalizedMessage());
                Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The pickup coordinates and detail are saved in state before the network call, so they are
     * stored even if the request fails. The loading dialog is dismissed on every path. On status 1
     * the returned id_orders is stored and the waiting countdown starts; status 0 shows only the
     * server message.
     */
    private void requestOrder(String lat, String lng, String detail) {
        state.setReData(lat, lng, detail);

        loading.showLoading("Requesting...");

        APIInterface service = RestClient.getClient();

        Call<ResponseBody> call = service.requestOrder(db.getUserID(), "7", lat, lng, detail);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("TAKSI", "status code: " + response.code());

                if (response.isSuccessful()) {
                    loading.dismissDialog();


                    try {
                        String respon = response.body().string();
                        Log.d("TAKSI", "response: " + respon);

                        final JSONObject json = new JSONObject(respon);

                        int api_status = json.getInt("api_status");
                        String api_message = json.getString("api_message");

                        if (api_status == 1) {
                            Toast.makeText(getApplication(), api_message, Toast.LENGTH_SHORT).show();

                            // The order id is saved because retryingOrder, abortOrder and the
                            // countdown read it back from state rather than from a field.
                            String id_orders = json.getString("id_orders");

                            state.setIdOrder(id_orders);
                            state.setWaitDriver(true);


                            // 11000 ms gives one waiting window, and hitungMundur runs it again
                            // for each retry.
                            hitungMundur(11000);

                        } else if (api_status == 0) {
                            Toast.makeText(getApplication(), api_message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                    }


                } else {
                    Log.d("TAKSI", "error");
                    Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                    loading.dismissDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("TAKSI", "failure: " + t.getLocalizedMessage());
                Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                loading.dismissDialog();
            }
        });
    }

    /**
     * Re-sends the stored order id. Status 1 restarts the 11-second window, and status 0 or a
     * network failure ends the waiting through stopWaiting. It is called from the countdown's
     * onFinish, which increments tryAgain right after this call, before the reply arrives.
     */
    private void retryingOrder() {
        txtCountdown.setText("Retrying...");

        Log.e("TAKSI", "retrying id: "+state.getIdOrder());
        APIInterface service = RestClient.getClient();

        Call<ResponseBody> call = service.reOrder(state.getIdOrder());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("TAKSI", "status code: " + response.code());

                if (response.isSuccessful()) {

                    try {
                        String respon = response.body().string();
                        Log.d("TAKSI", "response: " + respon);

                        final JSONObject json = new JSONObject(respon);

                        int api_status = json.getInt("api_status");
                        String api_message = json.getString("api_message");

                        if (api_status == 1) {
                            Toast.makeText(getApplication(), api_message, Toast.LENGTH_SHORT).show();

                            state.setWaitDriver(true);

                            hitungMundur(11000);

                        } else if (api_status == 0) {
                            Toast.makeText(getApplication(), api_message, Toast.LENGTH_SHORT).show();
                            stopWaiting();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    Log.d("TAKSI", "error");
                    Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                    loading.dismissDialog();
                    stopWaiting();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("TAKSI", "failure: " + t.getLocalizedMessage());
                Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                loading.dismissDialog();
                stopWaiting();
            }
        });
    }

    /**
     * Sends the abort for the given order id. The hitungMundur caller has already hidden the
     * waiting views and cleared the waiting flag, so the reply is only logged, and only an HTTP
     * error or failure shows a message.
     */
    private void abortOrder(String id_order) {
        APIInterface service = RestClient.getClient();

        Call<ResponseBody> call = service.abortOrder(id_order);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("TAKSI", "status code: " + response.code());

                if (response.isSuccessful()) {


                    try {
                        String respon = response.body().string();
                        Log.d("TAKSI", "response: " + respon);

                        final JSONObject json = new JSONObject(respon);

                        int api_status = json.getInt("api_status");
                        String api_message = json.getString("api_message");

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    Log.d("TAKSI", "error");
                    Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("TAKSI", "failure: " + t.getLocalizedMessage());
                Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Shows the waiting overlay and counts down from time milliseconds in one-second ticks. Any
     * earlier timer is cancelled first, so only one countdown runs at a time. The drawer stays
     * locked closed until the waiting ends.
     */
    public void hitungMundur(long time) {
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        frameWaiting.setVisibility(View.VISIBLE);
        progressWait.showNow();

        if (timerWait != null) timerWait.cancel();
        timerWait = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining time is saved on every tick so that onResume can restart the
                // countdown from about where onPause stopped it.
                state.setWaitDriverTime(millisUntilFinished);
                // One is subtracted from the whole seconds left; for example, with 10500 ms left
                // it shows "9 Second".
                txtCountdown.setText(millisUntilFinished / 1000 - 1 + " Second");

            }

            @Override
            public void onFinish() {


                // With tryAgain at 0 and then 1, two retries are sent, so the passenger waits
                // through three windows of about 11 seconds each before the order is aborted.
                if (tryAgain < 2) {
                    retryingOrder();
                    tryAgain++;
                } else {
                    txtCountdown.setText("Sorry, try again");

                    frameWaiting.setVisibility(View.GONE);
                    progressWait.hideNow();

                    // The abort reads the order id from state before the waiting flag is cleared
                    // and the drawer is unlocked.
                    abortOrder(state.getIdOrder());

                    state.setWaitDriver(false);

                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                    tryAgain = 0;

                    dialogTryAgain();
                }
            }
        }.start();
    }

    /**
     * Ends the waiting state without aborting the order. It hides the overlay, clears the stored
     * flag so that onResume does not restart the countdown, unlocks the drawer and resets the
     * retry count.
     */
    private void stopWaiting() {
        frameWaiting.setVisibility(View.GONE);
        progressWait.hideNow();
        state.setWaitDriver(false);
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        tryAgain = 0;
    }

    public void dialogTryAgain() {
        AlertDialog dialog = new AlertDialog.Builder(HomeActivity.this)
                .setMessage(getResources().getString(R.string.dialog_try))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setCancelable(true)
                .create();

        dialog.show();
    }

    /**
     * Runs only once the header views exist. It reloads the name each time and loads the stored
     * photo URL with Picasso over the default avatar; an empty URL leaves the placeholder image as
     * it is.
     */
    public void displayPhoto() {
        if (avatarReady) {

            user_nama.setText(db.getUserDetails().getFullName());

            String urlPhoto = db.getUserDetails().getPhoto();
            if (!urlPhoto.isEmpty()) {
                Picasso.with(this)
                        .load(urlPhoto)
                        .placeholder(R.drawable.default_avatar_circle)
                        .into(user_avatar, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
            }
        }
    }


    /**
     * Handles the "taksichome" broadcast that carries the assigned driver. It stores the driver's
     * details and marks the trip active, so a later onCreate goes straight to RideActivity. It
     * also ends the waiting and stops the countdown before opening the ride screen.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String full_name = intent.getStringExtra("full_name");
            String car_number = intent.getStringExtra("car_number");
            String latitude = intent.getStringExtra("latitude");
            String longitude = intent.getStringExtra("longitude");
            String id_orders = intent.getStringExtra("id_orders");
            String id_driver = intent.getStringExtra("id_driver");
            String phone = intent.getStringExtra("phone");

            state.setDataDriver(new DriverData(full_name, car_number, latitude, longitude, id_orders, id_driver, phone));

            state.setOtwActive(true);

            frameWaiting.setVisibility(View.GONE);
            progressWait.hideNow();

            state.setWaitDriver(false);

            // The countdown must stop here, or its onFinish would still retry or abort an order
            // that already has a driver.
            timerWait.cancel();

            startActivity(new Intent(HomeActivity.this, RideActivity.class));
        }
    };

    /**
     * Handles "locationhome" when a new location has been stored. It refreshes the pickup field
     * only while the order dialog is open, then the address labels and the map. The catch also
     * covers a NullPointerException thrown from getMyLoc, for example while googleMap is still
     * unset.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("update", "loaction on pickup");

            deviceLocation = db.getDeviceLocation();

            try {
                if(isPickup)
                    inputMyLoc.setText(deviceLocation.getJalan() + ", " +
                    deviceLocation.getKecamatan() + ", " +
                    deviceLocation.getKabupaten() + ", " +
                    deviceLocation.getProvinsi() + ", " +
                    deviceLocation.getNegara());

                txtAlamat.setText(deviceLocation.getJalan() + ", " + deviceLocation.getKecamatan());
                txtKota.setText(deviceLocation.getKabupaten() + ", " + deviceLocation.getProvinsi());
                getMyLoc();
            }catch (NullPointerException npe){
                npe.printStackTrace();
            }
        }
    };

    private BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false, so a broadcast without it turns the dot red.
            Boolean connected = intent.getBooleanExtra("connected", false);
            if (connected) {
                vStatus.setBackgroundResource(R.drawable.circle_green);
            } else {
                vStatus.setBackgroundResource(R.drawable.circle_red);
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        Log.e("TAKSI", "RESUME");

        // Coming back from the location settings opened by showDialogEnableGPS, the map is redrawn
        // once and the flag is cleared.
        if (fromGps) {
            Log.e("TAKSI", "RESUME FROM GPS");
            getMyLoc();
            fromGps = false;
        }

        // The three receivers are registered here and unregistered in onPause, so they run only
        // while this screen is in the foreground.
        registerReceiver(mMessageReceiver, new IntentFilter("taksichome"));
        registerReceiver(mStatusReceiver, new IntentFilter("statusconn"));
        registerReceiver(locationReceiver, new IntentFilter("locationhome"));
        // Records in state that the home screen is in the foreground; onPause sets it back to
        // false.
        state.setHomeActive(true);

        // A wait that onPause interrupted resumes with the saved remaining time; the retry count
        // in tryAgain keeps its value only while this same activity instance lives.
        if(state.isWaitDriver()){
            hitungMundur(state.getWaitDriverTime());
        }

        displayPhoto();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
        unregisterReceiver(mStatusReceiver);
        unregisterReceiver(locationReceiver);
        state.setHomeActive(false);
        // Stops the countdown so that its onFinish cannot retry or abort while the screen is
        // paused; the remaining time was already saved by onTick.
        if (timerWait != null) timerWait.cancel();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home icon opens the drawer only when no driver wait is in progress, which
                // matches the drawer lock that hitungMundur sets.
                if (!state.isWaitDriver())
                    mDrawer.openDrawer(Gravity.LEFT);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. While the app waits for a driver, back is ignored, so
        // the screen cannot be left in the middle of an order.
        if (mDrawer.isDrawerOpen(Gravity.LEFT)) {
            mDrawer.closeDrawer(Gravity.LEFT);
            Log.e("TAKSI", "BACK DRAWER");
        } else if (!state.isWaitDriver()) {
            super.onBackPressed();
            Log.e("TAKSI", "BACK NORMAL");

        }
    }

}
