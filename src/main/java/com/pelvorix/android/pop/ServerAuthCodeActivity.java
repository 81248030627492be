package com.pelvorix.android.pop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.file.android.filemanaget.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

/**
 * Signs in with Google and shows the server auth code returned for the account.
 */
public class ServerAuthCodeActivity extends Activity implements View.OnClickListener {

    /**
     * Log tag shared by the sign-in failure and client ID warnings.
     */
    private static final String TAG = "ServerAuthCodeActivity";

    /**
     * Request code that ties onActivityResult back to the sign-in launch; results carrying any
     * other code are passed to super and otherwise ignored.
     */
    private static final int RC_GET_AUTH_CODE = 9003;

    private GoogleSignInClient signInClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_code);

        // Web client ID of the backend server.
        String webClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

        // Warn if the server client ID does not look like a web client ID
        validateServerClientId(webClientId);

        // Configure sign-in with the Drive app data scope and the web client ID.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"))
                .requestServerAuthCode(webClientId)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        signInClient = GoogleSignIn.getClient(this, gso);

        // Sign-in starts as soon as the activity is created, so opening this screen is enough to
        // trigger the Google account prompt.
        startSignIn();

    }

    private void startSignIn() {
        // Launch the Google sign-in flow.
        startActivityForResult(signInClient.getSignInIntent(), RC_GET_AUTH_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of our own sign-in request is handled here.
        if (requestCode == RC_GET_AUTH_CODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws ApiException when sign-in fails or is cancelled; the failure is
                // only logged and the code view keeps whatever text it had.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String authCode = account.getServerAuthCode();
                ((TextView) findViewById(R.id.code)).setText(authCode);
            } catch (ApiException e) {
                Log.w(TAG, "Sign-in failed", e);
            }
        }
    }



    /**
     * Checks only the suffix after trimming whitespace. A mismatch warns through the log and a
     * toast but does not stop sign-in, which continues in onCreate.
     */
    private void validateServerClientId(String serverClientId) {
        String serverClientIdTrimmed = serverClientId.trim();
        if (!serverClientIdTrimmed.endsWith(".apps.googleusercontent.com")) {
            String errorMessage = "Invalid server client ID in strings.xml, must end with " +
                    ".apps.googleusercontent.com";
            Log.w(TAG, errorMessage);
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
    }
}
