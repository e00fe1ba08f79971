package module.service;

import static com.taldadex.android.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.taldadex.android.TestSupport;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import module.blu.ServerHelper;
import module.http.ResponseData;
import portal.Portal;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void aFileSentAsMultipartIsStoredAndServedBack() throws Exception {
        Portal portal = TestSupport.portal();
        Activity activity = Robolectric.setupActivity(Activity.class);
        byte[] photo = new byte[3000];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) (i * 7);
        }
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), photo);
        HashMap<String, File> files = new HashMap<>();
        files.put("image", file);

        AtomicReference<ResponseData> answer = new AtomicReference<>();
        OtherService.getInstance(activity).getStringFileObject("U1?name=Asha Rao", files, ServerHelper.UPDATE_PROFILE,
                response -> answer.set((ResponseData) response));
        waitUntil(() -> answer.get() != null);

        assertEquals("success", answer.get().getResult());
        assertEquals("Asha Rao", portal.find("users", "U1").get("name").getAsString());
        String image = portal.find("users", "U1").get("image").getAsString();
        try (InputStream in = new URL(ServerHelper.PHOTO_FOLDER_URI_USER + image).openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }
}
