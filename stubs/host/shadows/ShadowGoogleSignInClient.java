package shadows;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the Google sign-in client's host part (the Play services app, which no machine here
 * has). The sign-in Intent opens Play services' account chooser, whose answer is the chosen
 * account's name under AccountManager.KEY_ACCOUNT_NAME (see ShadowGoogleSignIn); signing out
 * forgets the signed-in account.
 */
@Implements(GoogleSignInClient.class)
public class ShadowGoogleSignInClient {
    static final String SIGN_IN_ACTIVITY = "com.google.android.gms.auth.api.signin.internal.SignInHubActivity";

    @RealObject
    private GoogleSignInClient client;

    @Implementation
    public Intent getSignInIntent() {
        GoogleSignInOptions options = client.getApiOptions();
        Scope[] scopes = options.getScopeArray();
        String[] requested = new String[scopes.length];
        for (int i = 0; i < scopes.length; i++)
            requested[i] = scopes[i].getScopeUri();
        ShadowGoogleSignIn.requested = scopes;
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .setClassName(client.getApplicationContext(), SIGN_IN_ACTIVITY)
                .putExtra("scopes", requested);
    }

    @Implementation
    public Task<Void> signOut() {
        ShadowGoogleSignIn.signedIn = null;
        return Tasks.forResult(null);
    }
}
