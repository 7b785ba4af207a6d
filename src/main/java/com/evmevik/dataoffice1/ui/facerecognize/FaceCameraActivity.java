/*
 * Runs a shoot-then-upload loop. takeCamera creates a target file and hands its content URI to the
 * system camera. onActivityResult checks that the camera wrote the file, previews it and calls
 * uploadPhoto, which posts the photo together with every launch extra as one multipart form.
 * mPhotoFile is the state shared between these steps, and each new attempt replaces it. The screen
 * closes only after the server reports success; otherwise it stays open so the user can tap the
 * button and shoot again.
 */
package com.evmevik.dataoffice1.ui.facerecognize;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.RemoteErrorCode;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.ui.my.model.bean.UploadFileBean;
import com.evmevik.dataoffice1.util.FileUtil;
import com.evmevik.dataoffice1.util.ToastUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 人脸识别拍照：用系统相机拍照（经 FileProvider 写入文件），再通过附件上传接口上传照片。
 * 由 FaceRecognizeFuncJumpService 打开，linkParam 的各字段以 String extra 传入，随照片一起提交。
 */
public class FaceCameraActivity extends BaseActivity {

    /**
     * Identifies the camera result in onActivityResult; results carrying any other request code
     * are ignored.
     */
    private static final int REQUEST_CODE_CAMERA = 3;

    private ImageView mIvFace;
    /**
     * Target of the latest capture request. It is set before the camera starts so the result
     * handler can read what the camera wrote into it.
     */
    private File mPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_camera);
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_title)).setText(TextUtils.isEmpty(title) ? "人脸识别" : title);
        mIvFace = findViewById(R.id.iv_face);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_take_photo).setOnClickListener(v -> takeCamera());
        // The camera opens by itself only on first creation; a recreated activity waits for the
        // button.
        if (savedInstanceState == null) {
            takeCamera();
        }
    }

    private void takeCamera() {
        mPhotoFile = FileUtil.createImageFile();
        // Without a file the camera has nothing to write into, so it is not started at all.
        if (mPhotoFile == null) {
            ToastUtil.shortToast("无法创建照片文件");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes through our FileProvider URI, so write permission must travel with
        // the intent. getUriForFile throws unless the authority, package name plus
        // ".fileProvider", matches a registered provider.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", mPhotoFile));
        try {
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (ActivityNotFoundException e) {
            ToastUtil.shortToast("未找到相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shot arrives with another result code and is ignored; the length check also
        // skips an empty file, so nothing is previewed or uploaded unless bytes were written.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK && mPhotoFile != null && mPhotoFile.length() > 0) {
            Glide.with(this).load(mPhotoFile).into(mIvFace);
            uploadPhoto(mPhotoFile);
        }
    }

    private void uploadPhoto(File file) {
        showProgressDialog();
        // Fixed parts come first: the file name, the key "img", and the JPEG itself under "file",
        // sent as image/jpeg from the file on disk.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("name", file.getName())
                .addFormDataPart("key", "img")
                .addPart(MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file)));
        // Every extra the activity was started with, title included, becomes one text part via
        // String.valueOf, so a null value goes out as the text "null".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                builder.addFormDataPart(key, String.valueOf(extras.get(key)));
            }
        }
        ServiceGenerator.getService(ApiService.class).uploadFile(builder.build()).enqueue(new Callback<ApiCommonResult<UploadFileBean>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<UploadFileBean>> call, Response<ApiCommonResult<UploadFileBean>> response) {
                dismissProgressDialog();
                ApiCommonResult<UploadFileBean> body = response.body();
                // Success needs both a parsed body and the SUCCESS status. An HTTP error leaves
                // body null and falls to the generic network message.
                if (body != null && RemoteErrorCode.SUCCESS.equals(body.getStatus())) {
                    ToastUtil.shortToast("上传成功");
                    finish();
                } else {
                    ToastUtil.shortToast(body != null ? body.getMessage() : "网络/服务器不太给力，请稍后重试！");
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<UploadFileBean>> call, Throwable t) {
                dismissProgressDialog();
                ToastUtil.shortToast("网络/服务器不太给力，请稍后重试！");
            }
        });
    }
}
