/*
 * Edits the stored user's profile, starting the form from the local user row. Saving sends the
 * typed name, email, phone and password, together with the stored user id, to the server. Only an
 * answer with api_status 1 copies the server's returned name, email and phone into the local row
 * and clears the password field, so a refused save leaves the local copy as it was. The server's
 * api_message is shown in both cases.
 */
package com.qualevel.taxi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.qualevel.taxi.api.APIInterface;
import com.qualevel.taxi.api.RestClient;
import com.qualevel.taxi.db.SQLiteHandler;
import com.qualevel.taxi.helper.Loading;
import com.qualevel.taxi.obj.User;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The signed-in user's name, email and phone, saved to the server and then to the local copy.
 */
public class ProfileActivity extends AppCompatActivity {

    private SQLiteHandler db;
    private EditText inputName, inputEmail, inputPhone, inputPassword;
    /**
     * Built before the activity has a window; the dialog itself is made only in showLoading.
     */
    private Loading loading = new Loading(ProfileActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        db = new SQLiteHandler(this);

        inputName = (EditText) findViewById(R.id.input_full_name);
        inputEmail = (EditText) findViewById(R.id.input_email);
        inputPhone = (EditText) findViewById(R.id.input_phone);
        inputPassword = (EditText) findViewById(R.id.input_password);
        Button btnSave = (Button) findViewById(R.id.btn_save);

        // With no stored user this gives id 0 and empty strings, so the form opens blank instead
        // of failing.
        User user = db.getUserDetails();
        inputName.setText(user.getFullName());
        inputEmail.setText(user.getEmail());
        inputPhone.setText(user.getPhone());

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required; an empty email, phone or password field is sent as an
                // empty string, and the password is sent untrimmed.
                String name = inputName.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(ProfileActivity.this, "Please enter your name", Toast.LENGTH_SHORT).show();
                } else {
                    updateProfile(name, inputEmail.getText().toString().trim(),
                            inputPhone.getText().toString().trim(), inputPassword.getText().toString());
                }
            }
        });
    }

    private void updateProfile(String full_name, String email, String phone, String password) {
        loading.showLoading("Saving...");
        APIInterface service = RestClient.getClient();

        // The id is read from the database again at save time; with no stored user it is 0.
        Call<ResponseBody> call = service.updateProfile(db.getUserID(), full_name, email, phone, password);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d("TAKSI", "status code: " + response.code());
                // Dismissed first so that every answer, including one that fails to parse, closes
                // the dialog.
                loading.dismissDialog();

                if (response.isSuccessful()) {
                    try {
                        String respon = response.body().string();
                        Log.d("TAKSI", "response: " + respon);

                        JSONObject json = new JSONObject(respon);
                        if (json.getInt("api_status") == 1) {
                            // Stores the values from the answer rather than the typed ones.
                            // updateUser has no WHERE clause, so it rewrites every row, which is
                            // the single user row that addUser keeps.
                            db.updateUser(json.getString("full_name"), json.getString("email"), json.getString("phone"));
                            // Cleared only on success, so a refused save keeps the typed password
                            // for another try.
                            inputPassword.setText("");
                        }
                        // Reached for both success and refusal; a missing api_message key throws
                        // after a successful local update has already been written, so no message
                        // appears.
                        Toast.makeText(getApplication(), json.getString("api_message"), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("TAKSI", "error");
                    // A non-2xx status shows the generic network message, not the server's text.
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
