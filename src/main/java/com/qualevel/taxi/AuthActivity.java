/*
 * Signs the user in, either by skipping the form when a session is already stored or by taking the
 * typed email and password through two steps that must run in order. First a GCM device token is
 * fetched in the background. Then the email, token and password go to the server's login call. An
 * answer with api_status 1 replaces the local user row, marks the session signed in and opens
 * HomeActivity, and any other answer shows the server's message. The loading dialog is shown once
 * in register and dismissed once by whichever step ends the attempt.
 */
package com.qualevel.taxi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.qualevel.taxi.api.APIInterface;
import com.qualevel.taxi.api.RestClient;
import com.qualevel.taxi.db.SQLiteHandler;
import com.qualevel.taxi.db.SessionManager;
import com.qualevel.taxi.helper.Loading;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: a signed-in user goes straight to HomeActivity, anyone else gets the sign-in form.
 */
public class AuthActivity extends AppCompatActivity {

    /**
     * Opened only when the form is shown; the signed-in branch returns before this is set, so it
     * stays null there.
     */
    private SQLiteHandler db;
    private SessionManager session;
    private EditText inputEmail, inputPassword;
    /**
     * Built during field initialisation, before the activity has a window, which works because
     * Loading makes no dialog until showLoading.
     */
    private Loading loading = new Loading(AuthActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = new SessionManager(this);
        // Checked before setContentView so a signed-in user never sees the form; finish takes this
        // activity off the back stack, and return keeps the rest of onCreate from running on a
        // finishing activity.
        if (session.isLoggedIn()) {
            startActivity(new Intent(AuthActivity.this, HomeActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_auth);
        db = new SQLiteHandler(this);

        inputEmail = (EditText) findViewById(R.id.input_email);
        inputPassword = (EditText) findViewById(R.id.input_password);
        Button btnLogin = (Button) findViewById(R.id.btn_login);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed but the password is sent exactly as typed, so its spaces
                // count; an email of only spaces counts as empty.
                String email = inputEmail.getText().toString().trim();
                String password = inputPassword.getText().toString();
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(AuthActivity.this, "Please enter your email and password", Toast.LENGTH_SHORT).show();
                } else {
                    register(email, password);
                }
            }
        });
    }

    /**
     * GCM hands out the device token off the main thread; the sign-in follows with it.
     */
    private void register(final String email, final String password) {
        // Dismissed later by exactly one of three paths: a null token below, or onResponse or
        // onFailure in login.
        loading.showLoading("Signing in...");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Runs on the AsyncTask's background thread because the GCM register call
                    // blocks on the network; an IOException becomes a null token.
                    return GoogleCloudMessaging.getInstance(AuthActivity.this)
                            .register(getResources().getString(R.string.gcm_sender_id));
                } catch (IOException e) {
                    Log.d("TAKSI", "gcm: " + e.getLocalizedMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String token) {
                // onPostExecute runs on the main thread, so it may touch the dialog and show a
                // Toast.
                if (token == null) {
                    loading.dismissDialog();
                    Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
                } else {
                    login(email, token, password);
                }
            }
        }.execute();
    }

    private void login(final String email, String gcm_token, String password) {
        APIInterface service = RestClient.getClient();

        // The third argument is the fixed string "7", sent with every login.
        Call<ResponseBody> call = service.loginUser(email, gcm_token, "7", password);
        // Retrofit runs the call off the main thread and delivers onResponse or onFailure on the
        // main thread on Android, which the dialog and Toast calls rely on.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("TAKSI", "status code: " + response.code());
                // Dismissed before the answer is read, so even a parse error leaves no dialog up.
                loading.dismissDialog();

                // isSuccessful covers HTTP 2xx only; a refused sign-in arrives as 2xx with
                // api_status other than 1 and takes the else branch below.
                if (response.isSuccessful()) {
                    try {
                        String respon = response.body().string();
                        Log.d("TAKSI", "response: " + respon);

                        JSONObject json = new JSONObject(respon);
                        // A missing key makes getInt or getString throw JSONException, which skips
                        // to the catch with nothing stored and no message shown.
                        int api_status = json.getInt("api_status");
                        String api_message = json.getString("api_message");

                        if (api_status == 1) {
                            // addUser deletes any earlier user before inserting, so one row
                            // remains; ProfileActivity and LocationService later read the user id
                            // from it.
                            db.addUser(json.getInt("id"), json.getString("full_name"), json.getString("email"),
                                    json.getString("phone"), json.getString("photo"));
                            session.setLogin(true);
                            startActivity(new Intent(AuthActivity.this, HomeActivity.class));
                            finish();
                        } else {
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
                Log.d("TAKSI", "failure: " + t.getLocalizedMessage());
                loading.dismissDialog();
                Toast.makeText(getApplication(), getResources().getString(R.string.network_problem), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
