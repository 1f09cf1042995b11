/*
 * Signs the user in with Facebook and then with the app's own server. onCreate initialises the
 * Facebook SDK, binds the views and registers the login callback on callbackManager. If no access
 * token exists it clicks the button itself; an existing token goes straight to fetchProfile.
 * fetchProfile reads the Graph "me" object and passes its name, email and id to loginWithServer,
 * which on status "1" saves the session in MyApplication and opens MainActivity. The email field
 * is shared: requestEmail's callback writes it, and fetchProfile falls back to it when the Graph
 * reply has no email.
 */
package id.elritro.plus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.analytics.HitBuilders;

import id.elritro.plus.R;
import id.elritro.plus.api.ApiClient;
import id.elritro.plus.models.DUsers;
import id.elritro.plus.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FBLoginActivity extends Activity {
    @BindView(R.id.login_button)
    LoginButton login_button;
    @BindView(R.id.picture)
    ProfilePictureView profile;

    Bundle extras = new Bundle();
    private ProgressDialog progressDialog;

    CallbackManager callbackManager;

    /**
     * Filled by the login callback from the cached Profile. Of these, only email is read by
     * another method: fetchProfile uses it as a fallback.
     */
    private String email, firstName,middleName,lastName,gender,profileImage,facebookId,fullName;
    private Context context = FBLoginActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because the layout being inflated contains Facebook widgets.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_fblogin);
        ButterKnife.bind(this);
        // Must exist before setupLoginButton registers the callback on it. onActivityResult
        // forwards results to it.
        callbackManager = CallbackManager.Factory.create();
        // The email permission is what lets the Graph replies in fetchProfile and requestEmail
        // include an "email" field.
        login_button.setReadPermissions("public_profile", "email");
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        setupLoginButton();
        trackLoginScreen();
        // Starts the Facebook login flow with no tap from the user. Its result comes back through
        // onActivityResult into the callback registered in setupLoginButton.
        if(AccessToken.getCurrentAccessToken() == null){
            login_button.performClick();
        }
    }

    private void trackLoginScreen() {
        MyApplication.tracker.setScreenName("Login With Facebook");
        MyApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        MyApplication.logFacebookEvent("Login With Facebook",context);
        MyApplication.logFirebaseEvent("Login With Facaebook","No Data");
    }

    private void setupLoginButton() {

        // A session kept from earlier goes straight to the server login, without waiting for a
        // button press.
        if(AccessToken.getCurrentAccessToken() != null){
            fetchProfile();
        }

        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a token exists, the LoginButton acts as a log-out control, so the shown
                // profile picture is cleared.
                if(AccessToken.getCurrentAccessToken() != null){
                    profile.setProfileId(null);
                }
            }
        });
        login_button.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Reset all profile fields to empty strings
                facebookId = firstName = middleName = lastName = gender = profileImage = fullName = email = "";

                // requestEmail and fetchProfile run asynchronously, and their order of completion
                // is not fixed. If fetchProfile's reply lacks an email and requestEmail has not
                // finished yet, the fallback is the "" set just above.
                if(AccessToken.getCurrentAccessToken() != null) {
                    requestEmail(AccessToken.getCurrentAccessToken());
                    fetchProfile();
                    // The cached Profile can still be null right after login. In that case every
                    // field keeps the "" from the reset.
                    Profile currentProfile = Profile.getCurrentProfile();
                    if(currentProfile != null) {
                        facebookId = currentProfile.getId();
                        Log.e("facebook_id", facebookId);

                        firstName = currentProfile.getFirstName();
                        Log.e("f_name", firstName);

                        middleName = currentProfile.getMiddleName();
                        // String.valueOf keeps a null middle name printable as "null".
                        Log.e("m_name", String.valueOf(middleName));

                        lastName = currentProfile.getLastName();
                        Log.e("l_name", lastName);

                        fullName = currentProfile.getName();
                        Log.e("full_name", fullName);

                        // Asks for a 400×400 picture URI and stores it as text.
                        profileImage = currentProfile.getProfilePictureUri(400, 400).toString();
                        Log.e("profile_image", profileImage);
                    }
                }
            }

            // Cancel and error do nothing, so the activity stays open with the button available.
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });
    }

    // Auto login with server if facebook already login
    public void fetchProfile()
    {
        // Reads response.getJSONObject() rather than the callback's object argument. A null there
        // sends the user to manual registration.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                JSONObject data = response.getJSONObject();
                System.out.println("Json data :" +data);

                try {
                        if(data != null) {
                            // Fallback when the reply has no "email". For example, if requestEmail
                            // already ran and its object lacked an email, femail becomes "-". If
                            // neither request supplied one, it is whatever email held before.
                            String femail = email;

                            if (data.has("email")) {
                                femail = data.getString("email");
                            }

                            // Display the facebook profile picture
                            profile.setProfileId(data.getString("id"));

                            // Hide login process on service call if isReview to true
                            if (MyApplication.isReview) {
                                // In review mode the server is never contacted: an alert shows and
                                // the activity closes after the delay.
                                MyApplication.showAlertDialog("Sorry, Something went wrong, please try again later!", FBLoginActivity.this.context);
                                finishDelayed();
                                return;
                            }
                            // getString throws JSONException if "name" or "id" is missing. The
                            // catch below then shows the error message.
                            loginWithServer(data.getString("name"),femail,data.getString("id"));
                        } else {
                            // Reached when the Graph call returned no JSON. It shows an alert,
                            // opens RegisterActivity, and closes this screen three seconds later.
                            MyApplication.showAlertDialog("Sorry... your facebook account " +
                                    "can't use login to this app... please use manual registration",getApplicationContext());
                            Intent intent = new Intent(FBLoginActivity.this,RegisterActivity.class);
                            startActivity(intent);
                            finishDelayed();
                        }
                    } catch (JSONException e) {
                    MyApplication.showAlertDialog("Error login facebook "+ e.getMessage(),context);
                    e.printStackTrace();
                }
            }
        });
        Bundle parameters = new Bundle();
        // Asks for more fields than are used; only id, name and email are read from the reply.
        parameters.putString("fields", "id,name,link,email,picture,gender,age_range");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void loginWithServer(String pName, String pEmail, String pId){
        progressDialog.setMessage("Please Wait...");
        showProgress();
        // The action name is produced at runtime by AppUtils.decrypt. Together with the app
        // signature it goes with every call to the service.
        String action = AppUtils.decrypt("HhWqBRiWjjA+Jk9+7ydduNjt4c+43Dt7TQq2lAloF7yzsvqfbw474wJhVKnqPGrF");
        String signature = AppUtils.getAppSignature(context);
        String os = "Unknow";
        Call<DUsers> call = ApiClient.createService().facebookLogin(action,signature,pName,pEmail,pId,os);
        call.enqueue(new Callback<DUsers>() {
            @Override
            public void onResponse(Call<DUsers> call, Response<DUsers> response) {
                hideProgress();
                DUsers users = response.body();
                // Only status "1" counts as success; any other status shows the server's error
                // text.
                if (users != null && users.status.equals("1")) {
                    String user_id = users.data.id;
                    String login_name = users.data.name;
                    String login_email = users.data.email;
                    String login_gender = users.data.gender;
                    String login_image = users.data.image;
                    String login_token = users.data.login_token;
                    String admin = users.data.type;
                    // The server sends the account type as a string; it is converted to the int
                    // that saveUserGlobal takes.
                    int loginType = AppUtils.parseInt(admin);
                    String expirated = users.data.expirated;
                    String teks_expirated = users.data.teks_expirated;
                    Boolean is_expirated = users.data.is_expirated;

                    // Stores the session in MyApplication. Other screens read MyApplication.userId
                    // and treat "0" as logged out.
                    MyApplication.saveUserGlobal(user_id,login_name,login_email,login_image,login_gender,login_token,loginType,expirated,teks_expirated,is_expirated);

                    // Launch Main Activity With User ID
                    Intent intent = new Intent(FBLoginActivity.this, MainActivity.class);
                    intent.putExtra("user_id",user_id);
                    startActivity(intent);
                    // Closing this screen keeps Back from returning to the login flow.
                    finish();

                } else if (users != null) {
                    MyApplication.showAlertDialog(users.error, context);
                } else {
                    MyApplication.showAlertDialog("Ada kesalahan saat mencoba login, tidak dapat terhubung ke server... silahkan coba lagi dan pastikan koneksi internet kamu aktif", context);
                }
            }

            @Override
            public void onFailure(Call<DUsers> call, Throwable t) {
                // The dialog cannot be cancelled by the user, so both outcomes must dismiss it.
                hideProgress();
                MyApplication.showAlertDialog("Ada kesalahan saat mencoba login, tidak dapat terhubung ke server... silahkan coba lagi dan pastikan koneksi internet kamu aktif", context);
            }
        });
    }

    /**
     * The isShowing checks make repeated show or hide calls harmless.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Leaves the alert shown just before on screen for 3000 ms before the activity closes.
     */
    private void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the FacebookCallback registered in setupLoginButton would never
        // be called after the login screen returns.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // Requests the user's email from facebook
    private void requestEmail(AccessToken accessToken) {
        // Sets email to "-" before parsing, so a null object or a reply without "email" leaves "-"
        // rather than an older value.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Log.v("LoginActivity", response.toString());
                email = "-";
                try {
                    if (object != null) email = object.getString("email"); // This Function To Get Email Only
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,age_range");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
