/*
 * Feedback screen: the user types a title and a description, attaches photos, and submits
 * everything as one request. Each photo, from the gallery or the camera, is uploaded as soon as it
 * is chosen through uploadPhotoFile. The returned UploadFileBean, which carries the server URL,
 * joins uploadFileBeans. Submitting checks both texts and sends the collected URLs as one
 * comma-separated imgUrl. photoFile links takeCamera to onActivityResult, since the camera writes
 * into it before the result arrives.
 */
package com.evmevik.dataoffice1.ui.my.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.permissionx.guolindev.PermissionX;
import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.RemoteErrorCode;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.ui.ImageActivity;
import com.evmevik.dataoffice1.ui.my.adapter.UploadPhotoAdapter;
import com.evmevik.dataoffice1.ui.my.dialog.AvatarPopUpDialog;
import com.evmevik.dataoffice1.ui.my.model.bean.UploadFileBean;
import com.evmevik.dataoffice1.util.FileUtil;
import com.evmevik.dataoffice1.util.ImageUtil;
import com.evmevik.dataoffice1.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdviceActivity extends BaseActivity {

    ImageView mIvBack;
    EditText feedbackEt;
    TextView feedbackRemainWordsTv;
    GridView photoGv;
    Button submitBtn;
    EditText titleEt;
    ScrollView sv;
    /**
     * Starts with one empty UploadFileBean from initGv, which stays last. Uploaded entries are
     * inserted before it, and entries without a URL are skipped on submit.
     */
    private List<UploadFileBean> uploadFileBeans = new ArrayList<>();
    UploadPhotoAdapter uploadPhotoAdapter;

    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int REQUEST_CODE_ALBUM = 2;
    private static final int REQUEST_CODE_CAMERA = 3;
    /**
     * Kept in a field so that onActivityResult can upload the captured photo. The camera writes to
     * it through EXTRA_OUTPUT. It is saved with the instance state, so a screen recreated while the
     * camera is open still knows it.
     */
    private File photoFile;
    ApiService apiService = ServiceGenerator.getService(ApiService.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
        if (savedInstanceState != null) {
            photoFile = (File) savedInstanceState.getSerializable("photoFile");
        }
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the pending photo path survives recreation; a null value is
        // stored and restored as null.
        outState.putSerializable("photoFile", photoFile);
    }

    private void init() {
        ((TextView) findViewById(R.id.tv_title)).setText("意见反馈");
        mIvBack = findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        feedbackRemainWordsTv = findViewById(R.id.feedback_remain_words_tv);
        feedbackEt = findViewById(R.id.feedback_et);
        feedbackEt.setCustomSelectionActionModeCallback(null);
        titleEt = findViewById(R.id.title_et);
        titleEt.setCustomSelectionActionModeCallback(null);
        submitBtn = findViewById(R.id.submit_btn);
        photoGv = findViewById(R.id.photo_gv);
        sv = findViewById(R.id.sv);
        feedbackEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only displays the length, e.g. 37 characters reads 37/200; nothing here stops
                // input beyond 200.
                feedbackRemainWordsTv.setText(String.format(Locale.CHINA, "%d/200",s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedBack();
            }
        });
        initGv();
        sv.smoothScrollTo(0, 0);
    }

    private void initGv() {
        UploadFileBean uploadFileBean = new UploadFileBean();
        uploadFileBeans.add(uploadFileBean);
        uploadPhotoAdapter = new UploadPhotoAdapter(this, uploadFileBeans);
        uploadPhotoAdapter.setOnItemClickListener(new UploadPhotoAdapter.ItemClickListener() {
            @Override
            public void onItemDeleteClickListener(View view, int position) {
                uploadFileBeans.remove(position);
                uploadPhotoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemPhotoClickListener(View view, int position) {
                // Opens the full-size viewer with the uploaded image's server URL.
                displayImage(uploadFileBeans.get(position).getUrl());
            }

            @Override
            public void onItemUploadClickListener() {
                popUpAvatar();
            }
        });
        photoGv.setAdapter(uploadPhotoAdapter);
    }

    private void popUpAvatar() {
        AvatarPopUpDialog photoDialog = new AvatarPopUpDialog();
        // Either choice starts its picker and then closes the sheet; taps on any other view leave
        // it open.
        photoDialog.setImageSelect(v -> {
            if(v.getId() == R.id.tv_from_album){
                openAlbum();
                photoDialog.dismiss();
            }else if(v.getId() == R.id.tv_from_camera){
                takePhoto();
                photoDialog.dismiss();
            }
        });
        photoDialog.show(getSupportFragmentManager(), "photo dialog");
    }

    public void displayImage(String url) {
        Intent intent = new Intent(this, ImageActivity.class);
        intent.putExtra("imgUrl", url);
        startActivity(intent);
    }

    public void openAlbum() {
        // Asks the system picker for one image from external media; the result returns under
        // REQUEST_CODE_ALBUM.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    public void takePhoto() {
        // Storage and camera permissions are both requested, and the camera starts only when every
        // one is granted, so a partial grant does nothing. Permissions denied for good lead to a
        // dialog that points the user to the system settings.
        PermissionX.init(this).
                permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).
                onForwardToSettings((scope, deniedList) ->
                        scope.showForwardToSettingsDialog(deniedList, "您需要手动授予储存及相机权限", "确认", "取消")
                ).
                request((allGranted, grantedList, deniedList) ->
                {
                    if (allGranted)
                        takeCamera();
                });
    }

    private void takeCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            photoFile = FileUtil.createImageFile();
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match the FileProvider declared for this app: the package
                // name plus .fileProvider. The content URI lets the camera app write into the
                // file. If no camera app exists or the file cannot be created, nothing happens.
                Uri photoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileProvider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
            }
        }
    }


    /**
     * The checks look only for empty text, so a title or description made of spaces passes; each
     * failed check shows a toast and sends nothing.
     */
    private void submitFeedBack() {
        if(titleEt.getText().toString().length() == 0){
            ToastUtil.shortToast("请输入标题");
            return;
        }

        if(Objects.requireNonNull(feedbackEt.getText()).toString().length() == 0){
            ToastUtil.shortToast("请输入具体情况（不超过200字）");
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("appEnd", "com.evmevik.dataoffice");
        map.put("creatorId", MainApplication.getInstance().getmLoggedInUser().getUserId());//用户id
        map.put("description", feedbackEt.getText().toString());//反馈内容
        map.put("title", titleEt.getText().toString());//反馈标题
        // The score is sent as a fixed 5; this screen has no rating input.
        map.put("score", 5);
        //upload images
        StringBuilder sb = new StringBuilder();
        // Joins the non-empty URLs with commas and drops the trailing one: URLs a and b give a,b,
        // while no URLs leave imgUrl out of the request.
        if(uploadFileBeans != null && uploadFileBeans.size() > 0){
            for(UploadFileBean uploadFileBean : uploadFileBeans){
                if(!TextUtils.isEmpty(uploadFileBean.getUrl())){
                    sb.append(uploadFileBean.getUrl()).append(",");
                }
            }
            if(!TextUtils.isEmpty(sb.toString()) && sb.length() > 1){
                map.put("imgUrl", sb.substring(0, sb.length() - 1));
            }
        }

        apiService.submitFeedback(map).enqueue(new Callback<ApiCommonResult<Object>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<Object>> call, Response<ApiCommonResult<Object>> response) {
                // Success needs a body whose status equals SUCCESS, and only then does the screen
                // close. Any other reply keeps the form filled for another try.
                if(response.body() != null && response.body().getStatus() == RemoteErrorCode.SUCCESS.intValue()){
                    ToastUtil.shortToast("反馈成功");
                    finish();
                }else {
                    ToastUtil.shortToast("反馈失败");
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<Object>> call, Throwable t) {
                ToastUtil.shortToast("网络/服务器不太给力，请稍后重试！");
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed pickers are ignored, so nothing is uploaded.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_ALBUM) {
                if (data != null) {
                    Uri uri = data.getData();
                    // First tries to resolve the picked URI to a file directly, then through a
                    // file path. If both fail, the user is told the photo cannot be uploaded.
                    File imgFromUri = FileUtil.getFileFromUri(uri, this);
                    if (imgFromUri == null) {
                        String imgPathFromUri = FileUtil.getFilePathByUri(this, uri);
                        if (TextUtils.isEmpty(imgPathFromUri)) {
                            Toast.makeText(this, "不能上传该张照片", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            imgFromUri = new File(imgPathFromUri);
                        } catch (Exception e) {
                            Toast.makeText(this, "不能上传该张照片", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // Gallery images are passed with toDelete false, so the user's own file is
                    // never removed; camera captures pass true.
                    uploadPhotoFile(imgFromUri, false);
                }
            } else if (requestCode == REQUEST_CODE_CAMERA) {
                // The camera wrote to photoFile through EXTRA_OUTPUT, so data is not read here.
                uploadPhotoFile(photoFile, true);
            }
        }
    }

    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes, compared with the bytes produced by fitImageToUpload, not
     * with the file's size on disk.
     */
    private static final long MAX_PHOTO_SPACE = 5 * 1024 * 1024;

    private void uploadPhotoFile(File file, boolean toDelete) {
        showProgressDialog();
        byte[] bytes = new byte[0];
        try {
            // Opens the file twice, giving fitImageToUpload two independent streams of the same
            // image.
            bytes = ImageUtil.fitImageToUpload(new FileInputStream(file), new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            dismissProgressDialog();
            Toast.makeText(this, "不能上传该张照片", Toast.LENGTH_LONG).show();
            return;
        }
        if (bytes.length > MAX_PHOTO_SPACE) {
            dismissProgressDialog();
            Toast.makeText(this, "照片不能超过5MB",Toast.LENGTH_LONG).show();
            return;
        }
        // A multipart form with the file name, a key of img, and the processed bytes as the file
        // part.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MediaType.parse("multipart/form-data"))
                .addFormDataPart("name", file.getName())
                .addFormDataPart("key", "img")
                .addPart(
                        MultipartBody.Part.createFormData("file", file.getName(),
                                RequestBody.create(MediaType.parse("image/*"), bytes)
                        )
                );
        RequestBody imageBody = builder.build();
        // The progress dialog shown at the start is dismissed in both callbacks and in each early
        // return above.
        apiService.uploadFile(imageBody).enqueue(new Callback<ApiCommonResult<UploadFileBean>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<UploadFileBean>> call, Response<ApiCommonResult<UploadFileBean>> response) {
                dismissProgressDialog();
                if (response.body() != null) {
                    // The camera's temporary file is deleted once any body arrives, whatever its
                    // status. A null body or a network failure leaves it on disk, and a null body
                    // shows no message.
                    if(toDelete){
                        file.delete();
                    }
                    if (response.body().getStatus().intValue() == RemoteErrorCode.SUCCESS.intValue()) {
                        UploadFileBean uploadFileBean = response.body().getResult();
                        // Inserts before the trailing empty entry: [empty] becomes [b1, empty],
                        // then [b1, b2, empty] after a second upload.
                        uploadFileBeans.add(uploadFileBeans.size() - 1, uploadFileBean);
                        uploadPhotoAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.shortToast(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<UploadFileBean>> call, Throwable t) {
                ToastUtil.shortToast("网络/服务器不太给力，请稍后重试！");
                dismissProgressDialog();
            }
        });
    }

}
