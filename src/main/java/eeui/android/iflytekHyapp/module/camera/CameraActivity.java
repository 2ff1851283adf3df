/*
 * Starts the system camera to write a photo into the "path" extra. It first asks for the CAMERA
 * permission when the permission has not been granted. Every outcome goes through answer():
 * permission denied, no parent folder, or the camera result. answer() broadcasts the result inside
 * this app and finishes the activity.
 */
package eeui.android.iflytekHyapp.module.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;

import app.jaltero.framework.extend.provider.PictureFileProvider;
import app.jaltero.framework.message.MessageCreater;

import com.alibaba.fastjson.JSON;

import eeui.android.iflytekHyapp.module.web.prewebmodule.CameraWebModule;

import java.io.File;

/**
 * Takes a photo into the "path" extra with the system camera, then answers with the
 * CameraWebModule.ACTION_CAMERA broadcast: "result" holds the invoke message, the path on success.
 */
public class CameraActivity extends Activity {
    /**
     * The same request code is used for the permission request and for the camera activity.
     */
    private static final int REQUEST_CAMERA = 1;
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the early return, so a recreated activity still knows the target file
        // when onActivityResult arrives.
        mFile = new File(getIntent().getStringExtra("path"));
        if (savedInstanceState != null) {
            // On recreation the camera or permission request is already under way, so it is not
            // started a second time.
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    private void takePhoto() {
        // A bare file name with no parent folder fails at once, since there is no folder to
        // create.
        if (mFile.getParentFile() == null) {
            answer(false);
            return;
        }
        // The folder is created so the camera app has somewhere to write; mkdirs's result is not
        // checked.
        mFile.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The write grant lets the camera app write to the content URI handed to it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, PictureFileProvider.getUriForFile(this, getPackageName() + ".fileProvider", mFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, which happens when the request is interrupted, counts as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            answer(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. A length of 0 catches a camera that returns RESULT_OK
        // without writing the file.
        answer(resultCode == RESULT_OK && mFile.length() > 0);
    }

    private void answer(boolean taken) {
        String result = JSON.toJSONString(taken ? MessageCreater.createInvokeMessage("10001", "调用成功", mFile.getPath())
                : MessageCreater.createInvokeMessage("10002", "拍照失败", ""));
        // setPackage limits the broadcast to this app's own receivers. The activity then finishes,
        // whatever the outcome.
        sendBroadcast(new Intent(CameraWebModule.ACTION_CAMERA).setPackage(getPackageName()).putExtra("result", result));
        finish();
    }
}
