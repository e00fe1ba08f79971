package module.service;

import static com.taldadex.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.taldadex.android.TestSupport;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import module.bin.UserDetail;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

    @Test
    public void logsInThenUploadsTheFcmToken() throws Exception {
        Portal portal = TestSupport.portal();
        Activity activity = Robolectric.setupActivity(Activity.class);
        AtomicReference<UserDetail> user = new AtomicReference<>();
        UserService.getInstance(activity).loginUser(credentials("resident@example.com", "resident123"),
                response -> user.set((UserDetail) response));
        waitUntil(() -> user.get() != null);
        assertEquals("U1", user.get()._id.$id);

        Map<String, String> token = new HashMap<>();
        token.put("user_id", user.get()._id.$id);
        token.put("fcm_token", "token-1");
        AtomicReference<Object> saved = new AtomicReference<>();
        UserService.getInstance(activity).updateFCMToken(token, saved::set);
        waitUntil(() -> saved.get() != null);
        assertEquals("token-1", portal.find("users", "U1").get("fcm_token").getAsString());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        TestSupport.portal();
        Activity activity = Robolectric.setupActivity(Activity.class);
        AtomicReference<Object> user = new AtomicReference<>();
        UserService.getInstance(activity).loginUser(credentials("resident@example.com", "wrong"), user::set);
        waitUntil(() -> "Invalid credentials".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(user.get());
    }

    private static Map<String, String> credentials(String email, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("account_type", "Guest");
        return params;
    }
}
