package shadows;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging's host part (Google's servers and the Play services app,
 * which no machine here has): the instance needs no FirebaseApp, the registration token is made on
 * this machine once per run, and {@link #deliver} hands a data message to the app's messaging
 * service as the host would.
 */
@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {
    private static FirebaseMessaging instance;
    private static final String TOKEN = "local-" + UUID.randomUUID();

    @Implementation
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            // Made without running a constructor (they all need a FirebaseApp), then given its shadow.
            try {
                Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
                unsafeField.setAccessible(true);
                Object unsafe = unsafeField.get(null);
                instance = (FirebaseMessaging) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, FirebaseMessaging.class);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            ReflectionHelpers.setField(instance, "__robo_data__", new ShadowFirebaseMessaging());
        }
        return instance;
    }

    @Implementation
    public Task<String> getToken() {
        return Tasks.forResult(TOKEN);
    }

    public static String token() {
        return TOKEN;
    }

    /** Delivers a data message to the app's messaging service, as the host would. */
    public static void deliver(FirebaseMessagingService service, Map<String, String> data) {
        service.onMessageReceived(new RemoteMessage.Builder(TOKEN).setData(data).build());
    }
}
