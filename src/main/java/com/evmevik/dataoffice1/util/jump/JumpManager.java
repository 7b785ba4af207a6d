/*
 * Routes a string link key to a handler class and runs it: init fills a map from keys to
 * IFuncJumpService implementation classes, and jumpTo looks the key up, creates a new handler
 * instance by reflection, and passes it a fresh empty Intent along with the caller's context,
 * request code and parameters. One shared instance is reached through getInstance and is built by
 * an enum holder. init must run before any jump, because until then the map is empty and every
 * jumpTo returns null without doing anything.
 */
package com.evmevik.dataoffice1.util.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evmevik.dataoffice1.util.jump.impl.ActionListFuncJumpService;
import com.evmevik.dataoffice1.util.jump.impl.CertificateClaimFuncJumpService;
import com.evmevik.dataoffice1.util.jump.impl.CommunityNewsFuncJumpService;
import com.evmevik.dataoffice1.util.jump.impl.DepartmentNewsFuncJumpService;
import com.evmevik.dataoffice1.util.jump.impl.FaceRecognizeFuncJumpService;
import com.evmevik.dataoffice1.util.jump.impl.GRIDTASKFuncJumpService;
import com.evmevik.dataoffice1.util.jump.impl.GridManagementFuncJumpService;
import com.evmevik.dataoffice1.util.jump.impl.IncidentReportingFuncJumpService;
import com.evmevik.dataoffice1.util.jump.impl.MicroWishFuncJumpService;
import com.evmevik.dataoffice1.util.jump.impl.MoreAppFuncJumpService;
import com.evmevik.dataoffice1.util.jump.impl.NewsCenterFuncJumpService;
import com.evmevik.dataoffice1.util.jump.impl.PolicyCenterFuncJumpService;
import com.evmevik.dataoffice1.util.jump.impl.SupervisionAndManagementFuncJumpService;
import com.evmevik.dataoffice1.util.jump.impl.TemperatureReportFuncJumpService;
import com.evmevik.dataoffice1.util.jump.impl.ToDoCenterFuncJumpService;
import com.evmevik.dataoffice1.util.jump.impl.VolunteerServiceFuncJumpService;
import com.evmevik.dataoffice1.util.jump.impl.WorkAttendanceFuncJumpService;
import com.evmevik.dataoffice1.util.jump.inter.IFuncJumpService;

import java.util.HashMap;
import java.util.Map;

public class JumpManager {


  /**
   * Stores classes rather than instances, so every jump works on a new handler object and no
   * handler state carries over from one jump to the next.
   */
  private final Map<String, Class<? extends IFuncJumpService>> mFuncJumpServiceMap;

  private JumpManager() {
    mFuncJumpServiceMap = new HashMap<>();
  }

  /**
   * The enum constant is built when the enum class is first initialized, so the JVM creates
   * exactly one JumpManager, on the first call.
   */
  public static JumpManager getInstance() {
    return SingleInstanceEnum.INSTANCE.getInstance();
  }

  @SuppressWarnings("unchecked")
  public void init() {
    mFuncJumpServiceMap.put("SCAPP_001_001", ToDoCenterFuncJumpService.class);
    mFuncJumpServiceMap.put("SCAPP_001_002", IncidentReportingFuncJumpService.class);
    mFuncJumpServiceMap.put("SCAPP_001_003", CertificateClaimFuncJumpService.class);
    mFuncJumpServiceMap.put("SCAPP_001_005", WorkAttendanceFuncJumpService.class);
    mFuncJumpServiceMap.put("SCAPP_001_006", GridManagementFuncJumpService.class);
    mFuncJumpServiceMap.put("SCAPP_001_007", MicroWishFuncJumpService.class);
    mFuncJumpServiceMap.put("SCAPP_001_008", TemperatureReportFuncJumpService.class);
    mFuncJumpServiceMap.put("SCAPP_001_009", VolunteerServiceFuncJumpService.class);
    mFuncJumpServiceMap.put("SCAPP_001_010", SupervisionAndManagementFuncJumpService.class);
    mFuncJumpServiceMap.put("SCAPP_001_011", DepartmentNewsFuncJumpService.class);
    mFuncJumpServiceMap.put("SCAPP_001_012", PolicyCenterFuncJumpService.class);
    mFuncJumpServiceMap.put("SCAPP_001_013", CommunityNewsFuncJumpService.class);
    mFuncJumpServiceMap.put("SCAPP_001_014", NewsCenterFuncJumpService.class);
    //更多应用 占用消息通知位
    mFuncJumpServiceMap.put("SCAPP_001_999",MoreAppFuncJumpService.class);
    mFuncJumpServiceMap.put("SCAPP_001_015",GRIDTASKFuncJumpService.class);
    // These two keys are full activity class names instead of codes, so a caller can also jump by
    // passing such a name as appLink.
    mFuncJumpServiceMap.put("com.evmevik.dataoffice1.ui.facerecognize.FaceCameraActivity", FaceRecognizeFuncJumpService.class);
    mFuncJumpServiceMap.put("com.evmevik.dataoffice1.ui.home.ActionListActivity", ActionListFuncJumpService.class);
  }

  public Object jumpTo(@NonNull Context context,
      @NonNull String appLink,
      String linkParam,
      Object otherParam) {

    // Integer.MIN_VALUE fills the request code slot; none of the handlers shown here read the
    // request code.
    return jumpTo(context, appLink, Integer.MIN_VALUE, linkParam, otherParam);
  }


  @SuppressWarnings({"rawtypes", "unchecked"})
  public Object jumpTo(@NonNull Context context,
      @NonNull String appLink,
      int requestCode,
      String linkParam,
      Object otherParam) {
    if (context == null || TextUtils.isEmpty(appLink)) {
      return null;
    }
    // An unknown key, for example one that init never registered, gives null here, and the method
    // then returns null.
    Class targetJumpService = mFuncJumpServiceMap.get(appLink);
    if (targetJumpService == null || !IFuncJumpService.class
        .isAssignableFrom(targetJumpService)) {
      return null;
    }
    try {
      final Intent intent = new Intent();
      // newInstance needs an accessible no-argument constructor; each handler shown relies on the
      // implicit default one.
      final IFuncJumpService funcJumpService =
          (IFuncJumpService) targetJumpService.newInstance();
      return funcJumpService
          .handleFunction(context, intent, requestCode, linkParam, otherParam);
    } catch (IllegalAccessException | InstantiationException e) {
      return null;
    }
  }

  private enum SingleInstanceEnum {
    INSTANCE;

    private final JumpManager mInstance;

    private SingleInstanceEnum() {
      mInstance = new JumpManager();
    }

    public JumpManager getInstance() {
      return mInstance;
    }
  }
}
