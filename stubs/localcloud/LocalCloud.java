// Stands in for the app's cloud (the S3 bucket and the API Gateway backend): a folder on this machine.
package localcloud;

import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The folder is named by the system property {@value #FOLDER_PROPERTY} (default: "photofolder-cloud"
 * in java.io.tmpdir, the app's cache folder on a device). S3 keys are paths inside it. The backend
 * keeps each user's image records in records/&lt;user&gt;.json and the last usage report in
 * users/&lt;user&gt;.json; uploads under uploads/image/&lt;user&gt;/ are filed to protected/image/&lt;user&gt;/
 * and recorded when the user's images are next listed, as the real backend's upload trigger does.
 */
public final class LocalCloud {
    public static final String FOLDER_PROPERTY = "photofolder.cloud.dir";
    /** The photobook editor page the book info sends the user to. */
    public static final String PHOTOBOOK_URL_PROPERTY = "photofolder.photobook.url";

    private LocalCloud() {
    }

    public static File root() {
        String dir = System.getProperty(FOLDER_PROPERTY);
        return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "photofolder-cloud");
    }

    public static File object(String key) {
        return new File(root(), key);
    }

    /** Answers one backend call with its JSON reply, or null for an unknown path. */
    public static synchronized String handle(String path, String body) {
        try {
            JSONObject request = new JSONObject(body);
            String user = request.optString("user_id");
            JSONObject reply = new JSONObject().put("statusCode", 200);
            if ("/v1/getUserImage".equals(path)) {
                reply.put("images", fileUploads(user));
            } else if ("/v1/deleteUserImage".equals(path)) {
                deleteImages(user, Arrays.asList(request.optString("images").split(",")));
            } else if ("/v1/getPhotoBookInfo".equals(path)) {
                JSONObject info = new JSONObject()
                        .put("url", System.getProperty(PHOTOBOOK_URL_PROPERTY, "http://localhost/photobook"))
                        .put("user_id", user)
                        .put("images", request.optString("images"));
                reply.put("body", info.toString());
            } else if ("/v1/updateUser".equals(path)) {
                write(new File(root(), "users/" + user + ".json"), request.toString());
            } else {
                return null;
            }
            return reply.toString();
        } catch (JSONException | IOException e) {
            return "{\"statusCode\":500}";
        }
    }

    private static File records(String user) {
        return new File(root(), "records/" + user + ".json");
    }

    private static JSONArray readRecords(String user) throws IOException, JSONException {
        File file = records(user);
        if (!file.exists()) {
            return new JSONArray();
        }
        return new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static JSONArray fileUploads(String user) throws IOException, JSONException {
        JSONArray records = readRecords(user);
        File[] uploads = new File(root(), "uploads/image/" + user).listFiles();
        if (uploads != null) {
            for (File upload : uploads) {
                File stored = object("protected/image/" + user + "/" + upload.getName());
                stored.getParentFile().mkdirs();
                Files.move(upload.toPath(), stored.toPath());
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(stored.getPath(), bounds);
                String name = upload.getName();
                records.put(new JSONObject()
                        .put("imageId", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name)
                        .put("imageName", name)
                        .put("width", Math.max(bounds.outWidth, 0))
                        .put("height", Math.max(bounds.outHeight, 0)));
            }
            write(records(user), records.toString());
        }
        return records;
    }

    private static void deleteImages(String user, List<String> imageIds) throws IOException, JSONException {
        JSONArray records = readRecords(user);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (imageIds.contains(record.getString("imageId"))) {
                object("protected/image/" + user + "/" + record.getString("imageName")).delete();
            } else {
                kept.put(record);
            }
        }
        write(records(user), kept.toString());
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
