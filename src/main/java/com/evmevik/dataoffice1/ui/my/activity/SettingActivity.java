/*
 * Shows the logged-in user's profile settings and lets them replace their avatar. Profile fields
 * are refilled on every resume from the user held by MainApplication, and a server lookup may fill
 * in an ID number still shown as "--". An avatar change runs as a chain: a dialog picks album or
 * camera after permission checks, the chosen or captured image goes to the system crop activity,
 * the cropped file is uploaded through SettingViewModel, and the returned annex id is passed to
 * modifyAvatar. The two LiveData observers registered in setListener drive the last two steps, and
 * the camera and crop target Uris are kept in fields between startActivityForResult and
 * onActivityResult.
 */
package com.evmevik.dataoffice1.ui.my.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.config.IdCardType;
import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.data.model.LoggedInUser;
import com.evmevik.dataoffice1.remote.ApiService;
import com.evmevik.dataoffice1.remote.ServiceGenerator;
import com.evmevik.dataoffice1.remote.response.UserResponse;
import com.evmevik.dataoffice1.ui.my.dialog.AvatarPopUpDialog;
import com.evmevik.dataoffice1.ui.my.viewmodel.SettingViewModel;
import com.evmevik.dataoffice1.ui.my.widget.CircleImageView;
import com.evmevik.dataoffice1.util.FileUtil;
import com.evmevik.dataoffice1.util.ToastUtil;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends BaseActivity {
    private static final String TAG = "hello";

    private MainApplication mMainApplication;
    private LoggedInUser mUser;
    private SettingViewModel mSettingViewModel;

    private ImageView mIvBack;
    private TextView mTvTitle;
    private CircleImageView mCivAvatar;
    private TextView mTvUserName;
    private TextView mTvPost;
    private TextView mTvIdType;
    private TextView mTvIdNumber;

    /**
     * Request codes for startActivityForResult (1, 2, 5) and for permission requests (3, 4);
     * onActivityResult and onRequestPermissionsResult tell the flows apart only by these values.
     */
    private static final int PICK_FROM_ALBUM = 1;
    private static final int PICK_FROM_CAMERA = 2;
    private static final int CROP_FROM_SYSTEM = 5;
    private static final int REQUEST_CAMERA_PERMISSION_CODE = 3;
    private static final int REQUEST_STORAGE_PERMISSION_CODE = 4;

    private static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    private static final String PERMISSION_WRITE_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PERMISSION_READ_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * Null until the first camera or crop launch; onActivityResult checks mImageUri before using
     * mImageFile.
     */
    private Uri mImageUri;
    private File mImageFile;
    private Uri mCropImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Must exist before setListener, which attaches the observers; ViewModelProvider returns
        // the same instance across configuration changes.
        mSettingViewModel = new ViewModelProvider(this).get(SettingViewModel.class);

        // initView must run first because setListener uses the view fields it assigns.
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume rather than once, so the profile is redrawn on each return to this
        // screen, and each resume also triggers a getUserInfo request.
        initData();
    }

    private void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);

        mCivAvatar = findViewById(R.id.civ_avatar);
        mTvUserName = findViewById(R.id.tv_user_name);
        mTvPost = findViewById(R.id.tv_post);
        mTvIdType = findViewById(R.id.tv_id_type);
        mTvIdNumber = findViewById(R.id.tv_id_number);
        mTvTitle.setText("个人设置");
    }

    /**
     * Each field is written only when its value is non-null (job description: non-empty), so
     * otherwise the layout's own text stays. mUser and mMainApplication set here are also used by
     * the avatar observers.
     */
    private void initData() {
        mMainApplication = MainApplication.getInstance();
        mUser = mMainApplication.getmLoggedInUser();
        // Leaves mUser null, which the upload observer checks before calling modifyAvatar.
        if (mUser == null) {
            return;
        }
        String headPicUrl = mUser.getAvatar();
        if (headPicUrl != null) {
            setAvatar(headPicUrl, this);
        }

        String realName = mUser.getRealName();
        if (realName != null) {
            mTvUserName.setText(realName);
        }

        String jobDesc = mUser.getJobDesc();
        if (!TextUtils.isEmpty(jobDesc)){
            mTvPost.setText(jobDesc);
        }

        String cardType = mUser.getCardType();
        if (cardType != null){
            // An unknown type code gives null here and leaves the type text as it was.
            String cardName = IdCardType.getCardNameByType(cardType);
            if (cardName != null) {
                mTvIdType.setText(cardName);
            }
        }

        String cardNo = mUser.getCardNum();
        if (cardNo != null) {
            mTvIdNumber.setText(cardNo);
        }
        String userId = mUser.getUserId();
        getUserInfo(userId);
    }

    /**
     * Asynchronous Retrofit call; the callback runs after initData has already filled the views,
     * so it can see what initData wrote.
     */
    private void getUserInfo(String userId){
        ApiService service = ServiceGenerator.getService(ApiService.class);
        Call<ApiCommonResult<UserResponse>> call = service.getUserByUserId(userId);
        call.enqueue(new Callback<ApiCommonResult<UserResponse>>() {
            @Override
            public void onResponse(Call<ApiCommonResult<UserResponse>> call, Response<ApiCommonResult<UserResponse>> response) {
                ApiCommonResult<UserResponse> body = response.body();
                if (body == null) {
                    return;
                }
                UserResponse user = body.getResult();
                if (user != null && !TextUtils.isEmpty(user.getIdCardNo())) {
                    String idnumber = mTvIdNumber.getText().toString();
                    // Only while the field still reads "--"; any other text, such as a number set
                    // from the local user in initData, is kept, and the type is then set to the
                    // fixed ID-card label.
                    if ("--".equals(idnumber)) {
                        mTvIdNumber.setText(user.getIdCardNo());
                        mTvIdType.setText("身份证");
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiCommonResult<UserResponse>> call, Throwable t) {

            }
        });
    }

    private void setListener() {
        mIvBack.setOnClickListener(v -> super.onBackPressed());

        findViewById(R.id.rl_avatar).setOnClickListener(view -> popUpAvatar());

        // Second step of the avatar change. A non-empty headPicUrl means success. The URL is
        // written back into MainApplication so the next onResume and other screens show the new
        // avatar.
        mSettingViewModel.getModifyResultMutableLiveData().observe(this, bean -> {
            if (bean == null) {
                return;
            }
            String headPicUrl = bean.getHeadPicUrl();
            if (!TextUtils.isEmpty(headPicUrl)) {
                setAvatar(headPicUrl, this);
                ToastUtil.shortToast("设置成功");
                mUser.setAvatar(headPicUrl);
                mMainApplication.setmLoggedInUser(mUser);
            } else {
                String msg = bean.getMsg();
                if (msg != null) {
                    ToastUtil.shortToast(msg);
                }
            }
        });

        // First step of the avatar change: a non-empty annex id from the upload is passed with the
        // user id to modifyAvatar, whose result arrives through the observer above. An empty annex
        // id, or a null user id, ends the chain with the server's result message.
        mSettingViewModel.getUploadResultMutableLiveData().observe(this, bean -> {
            if (!TextUtils.isEmpty(bean.getAnnexId())) {
                if (mUser == null) return;
                String userId = mUser.getUserId();
                if (userId != null) {
                    mSettingViewModel.modifyAvatar(userId, bean.getAnnexId());
                } else {
                    ToastUtil.shortToast(bean.getResultMsg());
                }
            } else {
                ToastUtil.shortToast(bean.getResultMsg());
            }
        });
    }

    /**
     * Album needs only write storage; camera needs write storage and camera. If a permission is
     * missing it is requested, and the pick resumes in onRequestPermissionsResult. The dialog is
     * dismissed on both paths.
     */
    private void popUpAvatar() {
        AvatarPopUpDialog dialog = new AvatarPopUpDialog();
        dialog.setImageSelect(view -> {
            if (view.getId() == R.id.tv_from_album) {
                if (checkPermissions(PERMISSION_WRITE_STORAGE)) {
                    pickFromAlbum();
                } else {
                    requestPermission(REQUEST_STORAGE_PERMISSION_CODE, PERMISSION_WRITE_STORAGE);
                }
                dialog.dismiss();
            } else if (view.getId() == R.id.tv_from_camera) {
                if (checkPermissions(PERMISSION_WRITE_STORAGE, PERMISSION_CAMERA)) {
                    pickFromCamera();
                } else {
                    requestPermission(REQUEST_CAMERA_PERMISSION_CODE, PERMISSION_WRITE_STORAGE, PERMISSION_CAMERA);
                }
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "avatar dialog");
    }

    /**
     * Returns true only when every listed permission is granted; with no arguments it returns
     * true.
     */
    private boolean checkPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestPermission(int permissionRequestCode, String... permissions) {
        requestPermissions(permissions, permissionRequestCode);
    }

    /**
     * The camera request counts an empty result array, as from an interrupted request, as a denial
     * and needs every entry granted; the storage request asked for one permission, so only the
     * first entry is read. Other codes go straight to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION_CODE) {
            if (grantResults.length == 0) {
                ToastUtil.shortToast("请授予相机和存储权限");
                return;
            }
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.shortToast("请授予相机和存储权限");
                    return;
                }
            }
            pickFromCamera();
        } else if (requestCode == REQUEST_STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickFromAlbum();
            } else {
                ToastUtil.shortToast("请授予存储权限");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The picker returns a content Uri, which cropImage forwards with a read grant from N on.
     */
    private void pickFromAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_FROM_ALBUM);
    }

    /**
     * The camera returns no Uri in its result when EXTRA_OUTPUT is set, so the target is kept in
     * mImageUri for onActivityResult, and its file in mImageFile for the media scanner.
     */
    private void pickFromCamera() {
        File newFile = FileUtil.createImageFile();
        mImageFile = newFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws if no FileProvider with this authority is declared or the file
            // lies outside its configured paths.
            mImageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileProvider", newFile);
        } else {
            mImageUri = Uri.fromFile(newFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    /**
     * The crop output is a 1:1 image scaled to 300x300 pixels. Its Uri, a FileProvider Uri from N
     * on as for the camera, is kept in mCropImageUri because the result is read from that file, not
     * from the returned intent.
     */
    private void cropImage(Uri data) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the crop app read a content Uri from the FileProvider or the document picker, and
            // write the output Uri, which the clip data carries so that the grant covers it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        File cropFile = FileUtil.createImageFile();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mCropImageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileProvider", cropFile);
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, mCropImageUri));
        } else {
            mCropImageUri = Uri.fromFile(cropFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropImageUri);
        startActivityForResult(intent, CROP_FROM_SYSTEM);
    }

    /**
     * Each step starts the next: album result to crop, camera result to crop, crop result to
     * upload. Any result other than RESULT_OK ends the chain without a message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_FROM_ALBUM:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    cropImage(data.getData());
                }
                break;
            case PICK_FROM_CAMERA:
                // The camera returns the photo in mImageUri, so data is not read here.
                if (resultCode == RESULT_OK) {
                    if (mImageUri != null) {
                        galleryAddPic(Uri.fromFile(mImageFile));
                        cropImage(mImageUri);
                    }
                }
                break;
            case CROP_FROM_SYSTEM:
                if (resultCode == RESULT_OK) {
                    uploadAvatar(mCropImageUri);
                }
                break;
            default:
        }
    }

    /**
     * Asks the media scanner to index the new photo so it appears in the gallery. The scanner takes
     * a file Uri, not a FileProvider one.
     */
    private void galleryAddPic(Uri contentUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * The upload result arrives through the upload LiveData observed in setListener; if the Uri
     * cannot be turned into a File, the exception is only printed and nothing is uploaded or
     * shown.
     */
    private void uploadAvatar(Uri data) {
        try {
            File file = FileUtil.getFileFromUri(data, getApplicationContext());
            mSettingViewModel.upload(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Glide loads the URL as a bitmap, caches the downloaded source data on disk, skips the
     * fade-in and centre-crops into the circular avatar view.
     */
    private void setAvatar(String url, Activity activity) {
        Glide.with(activity)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .centerCrop()
                .into(mCivAvatar);
    }
}
