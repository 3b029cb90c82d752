// Stand-in for the OAuth token service of Google Play services (the Play services app and Google's
// servers, which no machine here has): the account signed in through ShadowGoogleSignIn gets a
// token made on this machine, which the stub backend's Drive part accepts as Bearer; any other
// account is refused, as the host refuses an account that has not signed in.
package shadows;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {

    @Implementation
    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null || !accountName.equals(ShadowGoogleSignIn.signedIn))
            throw new GoogleAuthException("BadAuthentication");
        return "ya29.local." + Base64.getUrlEncoder().withoutPadding().encodeToString((accountName + " " + scope).getBytes(StandardCharsets.UTF_8));
    }
}
