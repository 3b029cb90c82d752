package shadows;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for Google sign-in's host part (the Play services app and Google's servers, which no
 * machine here has). The account chooser answers with the chosen account's name under
 * AccountManager.KEY_ACCOUNT_NAME; it signs in when that name is a Google account ("com.google")
 * of this device's AccountManager (a run adds one through Robolectric's ShadowAccountManager),
 * with the scopes the sign-in Intent asked for. The signed-in account is what ShadowGoogleAuthUtil
 * gives tokens for.
 */
@Implements(GoogleSignIn.class)
public class ShadowGoogleSignIn {
    static String signedIn;
    static Scope[] requested = new Scope[0];

    @Implementation
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        for (Account account : AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.google")) {
            if (account.name.equals(name)) {
                signedIn = account.name;
                return Tasks.forResult(GoogleSignInAccount.fromAccount(account).requestExtraScopes(requested));
            }
        }
        return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_FAILED)));
    }

    /** The name of the signed-in account, or null. */
    public static String signedIn() {
        return signedIn;
    }

    @Resetter
    public static void reset() {
        signedIn = null;
        requested = new Scope[0];
    }
}
