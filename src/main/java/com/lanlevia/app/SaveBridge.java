package com.lanlevia.app;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

// The page's "LanleviaSave" interface: saves a file that the page made itself (blob: or data: URL)
public class SaveBridge {
    private static final String TAG = SaveBridge.class.getSimpleName();
    private final Activity activity;

    public SaveBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void saveBase64(String base64, String fileName) {
        String message;
        try {
            // A whole data: URL carries its content after the first comma
            byte[] bytes = Base64.getDecoder().decode(base64.substring(base64.indexOf(',') + 1));
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
                out.write(bytes);
            }
            message = "Saved " + fileName;
        } catch (Exception e) {
            Log.e(TAG, "saveBase64 failed", e);
            message = "Saving failed";
        }
        final String toast = message;
        activity.runOnUiThread(() -> Toast.makeText(activity, toast, Toast.LENGTH_LONG).show());
    }
}
