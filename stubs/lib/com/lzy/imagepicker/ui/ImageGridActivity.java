// Stand-in for the image picker library's ImageGridActivity: picks one image by handing on to the
// system camera (extra "TAKE" true) or the system image picker, and answers result code 1004 with
// "extra_result_items", an ArrayList<ImageItem> holding the image file's path.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageGridActivity extends Activity {

    public static final String EXTRAS_TAKE_PICKERS = "TAKE";
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final int RESULT_CODE_ITEMS = 1004;

    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_PICK = 1002;

    private File takeFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false)) {
            takeFile = new File(cacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri output = Uri.fromFile(takeFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            // Given as ClipData here, the framework keeps the file Uri as it is instead of having it
            // scanned into the media store (which it does for apps targeting below API 30).
            intent.setClipData(ClipData.newRawUri("", output));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= 24) {
                // A file:// output Uri is refused from API 24 unless the VM policy allows it.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            }
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            // Only one image comes back from the system picker, while the library shows its own
            // grid and returns as many items as its ImagePicker settings allow.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    private File cacheDir() {
        File dir = getExternalCacheDir();
        return dir != null ? dir : getCacheDir();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA && takeFile != null) {
                path = takeFile.getAbsolutePath();
            } else if (requestCode == REQUEST_PICK && data != null && data.getData() != null) {
                path = copyToCache(data.getData());
            }
        }
        if (path != null) {
            ImageItem item = new ImageItem();
            item.path = path;
            ArrayList<ImageItem> items = new ArrayList<ImageItem>();
            items.add(item);
            Intent result = new Intent();
            result.putExtra(EXTRA_RESULT_ITEMS, items);
            setResult(RESULT_CODE_ITEMS, result);
        }
        finish();
    }

    /** Copies the picked image into a cache file and returns that file's path (null if it can't be read). */
    private String copyToCache(Uri uri) {
        File out = new File(cacheDir(), "PICK_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream os = null;
        try {
            if ("file".equals(uri.getScheme())) {
                in = new FileInputStream(new File(uri.getPath()));
            } else {
                in = getContentResolver().openInputStream(uri);
            }
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
