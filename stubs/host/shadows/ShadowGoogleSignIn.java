// Stand-in for Google sign-in's host part (the Play services app and Google's servers, which no
// machine here has): the account chooser answers with the chosen account's name under
// AccountManager.KEY_ACCOUNT_NAME, and that signs in when the name is a Google account
// ("com.google") of this device's AccountManager (a run adds one through Robolectric's
// ShadowAccountManager). The signed-in account is the one ShadowGoogleAuthUtil gives tokens for.
package shadows;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GoogleSignIn.class)
public class ShadowGoogleSignIn {
    static String signedIn;

    @Implementation
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        for (Account account : AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.google")) {
            if (account.name.equals(name)) {
                signedIn = account.name;
                return Tasks.forResult(GoogleSignInAccount.fromAccount(account));
            }
        }
        return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_FAILED)));
    }

    @Resetter
    public static void reset() {
        signedIn = null;
    }
}
