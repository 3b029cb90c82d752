// Stand-in for the Google sign-in client's host part (the Play services app, which no machine here
// has): the sign-in Intent opens Play services' account chooser, whose answer ShadowGoogleSignIn
// reads; signing out forgets the signed-in account.
package shadows;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(GoogleSignInClient.class)
public class ShadowGoogleSignInClient {
    static final String SIGN_IN_ACTIVITY = "com.google.android.gms.auth.api.signin.internal.SignInHubActivity";

    @RealObject
    private GoogleSignInClient client;

    @Implementation
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .setClassName(client.getApplicationContext(), SIGN_IN_ACTIVITY);
    }

    @Implementation
    public Task<Void> signOut() {
        ShadowGoogleSignIn.signedIn = null;
        return Tasks.forResult(null);
    }
}
