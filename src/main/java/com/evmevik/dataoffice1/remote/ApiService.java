/*
 * Declares the app's Retrofit endpoints against one backend. Each method returns an unexecuted
 * Call: the caller must execute or enqueue it, and a Call runs only once, so use clone to repeat
 * it. Gson writes the map or request object given as @Body to JSON. Gson reads the reply into
 * ApiCommonResult holding a typed payload, except for getCloudWords, which decodes straight into
 * HighFreqWordsResponse. Payloads typed Object come back as whatever Gson makes of the JSON: maps,
 * lists, strings or numbers. Paths start with a slash, so Retrofit resolves them against the host
 * root of the base URL and drops any path the base URL carries.
 */
package com.evmevik.dataoffice1.remote;

import com.evmevik.dataoffice1.data.model.ApiCommonResult;
import com.evmevik.dataoffice1.data.model.HomeBannerResponse;
import com.evmevik.dataoffice1.data.model.LoggedInUser;
import com.evmevik.dataoffice1.data.model.contacts.ContactsGridModel;
import com.evmevik.dataoffice1.data.model.contacts.ContactsSearchModel;
import com.evmevik.dataoffice1.data.model.login.LoginModel;
import com.evmevik.dataoffice1.remote.request.ClickLogReq;
import com.evmevik.dataoffice1.remote.request.DeviceRegisterRequest;
import com.evmevik.dataoffice1.remote.request.HallDetailInfoRequest;
import com.evmevik.dataoffice1.remote.request.HallMemberListRequest;
import com.evmevik.dataoffice1.remote.request.ImRegisterReq;
import com.evmevik.dataoffice1.remote.request.OpenHallRequest;
import com.evmevik.dataoffice1.remote.request.ReadMessageRequest;
import com.evmevik.dataoffice1.remote.request.TicketListRequest;
import com.evmevik.dataoffice1.remote.request.UploadTrackRequest;
import com.evmevik.dataoffice1.remote.response.ActionCaseDetail;
import com.evmevik.dataoffice1.remote.response.ActionListResponse;
import com.evmevik.dataoffice1.remote.response.CallRoomResponse;
import com.evmevik.dataoffice1.remote.response.CheckMeetingResponse;
import com.evmevik.dataoffice1.remote.response.CheckNewVerResponse;
import com.evmevik.dataoffice1.remote.response.GovernanceFactorsStatisticItem;
import com.evmevik.dataoffice1.remote.response.HallDetailInfoResponse;
import com.evmevik.dataoffice1.remote.response.HallMemberListRespone;
import com.evmevik.dataoffice1.remote.response.HighFreqWordsResponse;
import com.evmevik.dataoffice1.remote.response.MeetingResponse;
import com.evmevik.dataoffice1.remote.response.NewsResponse;
import com.evmevik.dataoffice1.remote.response.NoticeResponse;
import com.evmevik.dataoffice1.remote.response.OpenHallResponse;
import com.evmevik.dataoffice1.remote.response.PetitionDailyReportResponse;
import com.evmevik.dataoffice1.remote.response.SysMessageRespone;
import com.evmevik.dataoffice1.remote.response.TicketListResponse;
import com.evmevik.dataoffice1.remote.response.TicketStatisticsResponse;
import com.evmevik.dataoffice1.remote.response.UserResponse;
import com.evmevik.dataoffice1.remote.response.VideoRoomResponse;
import com.evmevik.dataoffice1.remote.response.WeatherResponse;
import com.evmevik.dataoffice1.ui.message.entity.MailInboxListResponse;
import com.evmevik.dataoffice1.ui.message.entity.MailOutboxListResponse;
import com.evmevik.dataoffice1.ui.my.model.bean.ModifyAvatarResultBean;
import com.evmevik.dataoffice1.ui.my.model.bean.UploadFileBean;
import com.evmevik.dataoffice1.ui.workbench.bean.SubmitCommonAppDataBean;
import com.evmevik.dataoffice1.ui.workbench.bean.WorkbenchItemBean;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * The query string is part of the annotation, so every login sends the same three fixed
     * parameters. The map becomes a flat JSON object whose values are all strings.
     */
    @POST("/public/user/auth/login?tenantId=1&appId=YH-SMART-CITY&isSingleLogin=true")
    Call<ApiCommonResult<LoginModel>> login(@Body Map<String, String> param);

    /**
     * The caller supplies the sign header for each call. If sign is null, Retrofit leaves the
     * header out instead of sending an empty one.
     */
    @POST("/public/user/auth/login/security?tenantId=1&appId=YH-SMART-CITY&isSingleLogin=true")
    Call<ApiCommonResult<LoginModel>> loginSecurity(@Body Map<String, String> param, @Header("sign") String sign);

    /**
     * Sends no body, and its fixed query carries tenantId and appId but not the isSingleLogin flag
     * used by the two login calls.
     */
    @POST("/public/user/auth/logout?tenantId=1&appId=YH-SMART-CITY")
    Call<ApiCommonResult<Boolean>> logout();

    /**
     * Only the five conference calls that follow carry the static header urlname:frontHost. No
     * other method in this interface adds a fixed header.
     */
    @POST("/api/video/conference/conference/enter/room")
    @Headers({"urlname:frontHost"})
    Call<ApiCommonResult<Object>> enterMeetingRoom(@Body Map<String, Object> param);

    @POST("/api/video/conference/conference/leave/room")
    @Headers({"urlname:frontHost"})
    Call<ApiCommonResult<Object>> leaveMeetingRoom(@Body Map<String, Object> param);

    @POST("/api/video/conference/conference/dismiss/room")
    @Headers({"urlname:frontHost"})
    Call<ApiCommonResult<Object>> dismissMeetingRoom(@Body Map<String, Object> param);

    /**
     * This is the one frontHost call with a typed payload, CheckMeetingResponse. The other four
     * return an untyped Object payload.
     */
    @POST("/api/video/conference/conference/verify/auth")
    @Headers({"urlname:frontHost"})
    Call<ApiCommonResult<CheckMeetingResponse>> checkMeetingCode(@Body Map<String, Object> param);

    @POST("/api/video/conference/conference/record/room/presenter")
    @Headers({"urlname:frontHost"})
    Call<ApiCommonResult<Object>> recordMeetingPresenter(@Body Map<String, Object> param);

    @POST("/mobile/api/system/banner/queryPage")
    Call<ApiCommonResult<HomeBannerResponse>> queryBanner(@Body Map<String, Object> param);

    // ------------------ 通知公告 ----------------------
    // 公告列表
    @POST("/mobile/api/system/notice/queryPage")
    Call<ApiCommonResult<NoticeResponse>> getNoticeList(@Body Map<String, Object> param);
    // ------------------ 通知公告 ----------------------


    // ------------------ 热点简报 ----------------------
    // 新闻列表
    @POST("/mobile/api/cms/queryArticle")
    Call<ApiCommonResult<NewsResponse>> getNewsList(@Body Map<String, Object> param);
    // ------------------ 热点简报 ----------------------

    @POST("/mobile/api/ticket/task/list")
    Call<ApiCommonResult<TicketListResponse>> taskList(@Body Map<String, Object> param);

    /**
     * Its sibling taskList posts a free-form map, while this call posts a typed TicketListRequest.
     * Both decode into TicketListResponse.
     */
    @POST("/mobile/api/ticket/list")
    Call<ApiCommonResult<TicketListResponse>> ticketList(@Body TicketListRequest param);

    /**
     * A GET with neither parameters nor body.
     */
    @GET("/mobile/api/ticket/statistic")
    Call<ApiCommonResult<TicketStatisticsResponse>> getTicketStatistic();

    // 获取高频词云
    @POST("/mobile/api/hot/word/cloud/query")
    Call<HighFreqWordsResponse> getCloudWords();

    @POST("/mobile/api/grid/member/search")
    Call<ApiCommonResult<ContactsSearchModel>> getContactMember(@Body Map<String, Object> param);

    @POST("/mobile/api/grid/conference/isConferenceMember")
    Call<ApiCommonResult<MeetingResponse>> queryIsMeetings(@Body Map<String, Object> param);

    @POST("/mobile/api/petition/daily/list/owner")
    Call<ApiCommonResult<PetitionDailyReportResponse>> getDailyPetitionReport(@Body Map<String, Object> param);

    @POST("/mobile/api/grid/conference/signIn")
    Call<ApiCommonResult<Object>> meetingSignIn(@Body Map<String, Object> param);

    /**
     * The payload is a JSON array decoded into a List. An empty array gives an empty list, not
     * null.
     */
    @POST("/mobile/api/governance/factors/statistic")
    Call<ApiCommonResult<List<GovernanceFactorsStatisticItem>>> governanceFactorsStatistic();

    /**
     * Registration sends a DeviceRegisterRequest, but the matching unregister call below takes no
     * arguments at all.
     */
    @POST("/mobile/api/notice/push/device/register")
    Call<ApiCommonResult<Object>> deviceRegister(@Body DeviceRegisterRequest param);

    @POST("/mobile/api/notice/push/device/unregister")
    Call<ApiCommonResult<Object>> deviceUnregister();

    @POST("/mobile/api/notice/conference/room/invite")
    Call<ApiCommonResult<Object>> inviteVideoRoom(@Body Map<String, Object> param);

    @POST("/mobile/api/notice/conference/room/dissolve")
    Call<ApiCommonResult<Object>> dissolveVideoRoom(@Body Map<String, Object> param);

    @POST("/mobile/api/notice/conference/room/update")
    Call<ApiCommonResult<Object>> updateVideoRoom(@Body Map<String, Object> param);

    /**
     * Only this into/check call returns a typed CallRoomResponse. Every other room notice call
     * under /notice/conference/room returns an untyped payload.
     */
    @POST("/mobile/api/notice/conference/room/into/check")
    Call<ApiCommonResult<CallRoomResponse>> checkVideoRoomAvailable(@Body Map<String, Object> param);

    @POST("/mobile/api/notice/conference/room/into/confirm")
    Call<ApiCommonResult<Object>> confirmVideoRoomEnter(@Body Map<String, Object> param);

    @POST("/mobile/api/notice/conference/room/out/active")
    Call<ApiCommonResult<Object>> exitVideoRoom(@Body Map<String, Object> param);

    @POST("/mobile/api/notice/conference/room/reject")
    Call<ApiCommonResult<Object>> rejectVideoRoom(@Body Map<String, Object> param);

    /**
     * Bodies typed Map<String,String> accept only strings, so numbers or flags must be turned into
     * text before they go in.
     */
    @POST("/mobile/api/notice/sms/verify/code/send")
    Call<ApiCommonResult<Object>> sendSMSCode(@Body Map<String, String> param);

    @POST("/mobile/api/user/password/change/logout")
    Call<ApiCommonResult<Object>> modifyPwdViaSMSNoLogin(@Body Map<String, String> param);

    @POST(" /mobile/api/user/email/verify/code/send")
    Call<ApiCommonResult<Object>> sendEmail(@Body Map<String, String> param);

    /**
     * A GET with the id spliced into the path; Retrofit URL-encodes the value. A null id throws
     * when the request is built instead of sending anything.
     */
    @GET("/api/organization/user/{userId}")
    Call<ApiCommonResult<UserResponse>> getUserByUserId(@Path("userId") String userId);

    @POST("/mobile/api/user/phone/update")
    Call<ApiCommonResult<Object>> updatePhone(@Body Map<String, String> param);

    @POST("/mobile/api/user/password/change")
    Call<ApiCommonResult<Object>> modifyPwdViaPwd(@Body Map<String, String> param);

    @POST("/mobile/api/user/email/update")
    Call<ApiCommonResult<Object>> updateEmail(@Body Map<String, String> param);

    @POST("/mobile/api/system/feedback/add")
    Call<ApiCommonResult<Object>> submitFeedback(@Body Map<String, Object> param);

    /**
     * Lives under /public/user/auth like login and logout, not under /mobile/api.
     */
    @POST("/public/user/auth/delete")
    Call<ApiCommonResult<Object>> closeAccount(@Body Map<String, Object> param);

    /**
     * 获取首页消息列表
     */
    @POST("/mobile/api/notice/system/mail/query")
    Call<ApiCommonResult<SysMessageRespone>> getSysMessageList(@Body Map<String, Integer> param);

    /**
     * 消息已读
     */
    @POST("/mobile/api/notice/system/mail/read")
    Call<ApiCommonResult<Object>> readMessage(@Body ReadMessageRequest readMessageRequest);


    /**
     * The annotation has no path, so the caller passes the target in url on each call. A relative
     * url resolves against the base URL, while an absolute one replaces it.
     */
    @POST
    Call<ApiCommonResult<Object>> getImportantCount(@Url String url, @Body Map<String, Object> param);

    @POST("/mobile/api/user/head/pic/update")
    Call<ApiCommonResult<ModifyAvatarResultBean>> uploadAvatar(@Body Map<String, String> map);

    /**
     * 获取通讯录
     */
    @POST("/mobile/api/grid/list")
    Call<ApiCommonResult<List<ContactsGridModel>>> getContact(@Body Map<String, String> map);


    /**
     * 校验app版本
     */
    @POST("/mobile/api/workbench/app/version")
    Call<ApiCommonResult<CheckNewVerResponse>> checkNewVer(@Body Map<String, Object> param);

    /**
     * 提交常用应用
     */
    @POST("/mobile/api/workbench/common/manage")
    Call<ApiCommonResult<Object>> submitCommonAppData(@Body SubmitCommonAppDataBean param);

    /**
     * 查询所有应用
     */
    @POST("/mobile/api/workbench/role/query")
    Call<ApiCommonResult<WorkbenchItemBean>> getCommonWorkbenchQuery(@Body Map<String, Object> param);

    /**
     * Same payload type as getCommonWorkbenchQuery, but posted to workbench/query instead of
     * workbench/role/query.
     */
    @POST("/mobile/api/workbench/query")
    Call<ApiCommonResult<WorkbenchItemBean>> getWorkbenchQuery(@Body Map<String, Object> param);

    /**
     * 获取会议使用的roomId
     */
    @POST("/mobile/api/notice/conference/room/string")
    Call<ApiCommonResult<VideoRoomResponse>> getRoomId();

    /**
     * The trailing slash is part of the path that gets sent.
     */
    @POST("/mobile/api/weather/")
    Call<ApiCommonResult<WeatherResponse>> weather();

    @POST("/mobile/api/hall/add/get")
    Call<ApiCommonResult<OpenHallResponse>> openHall(@Body OpenHallRequest request);

    @POST("/mobile/api/hall/member/register")
    Call<ApiCommonResult<Object>> imRegister(@Body ImRegisterReq request);

    @POST("/mobile/api/hall/member/list")
    Call<ApiCommonResult<List<HallMemberListRespone>>> getHallMemberList(@Body HallMemberListRequest request);

    @POST("/mobile/api/hall/detail")
    Call<ApiCommonResult<HallDetailInfoResponse>> getHallDetailInfo(@Body HallDetailInfoRequest request);

    @POST("/mobile/api/dbp/clickLog/add")
    Call<ApiCommonResult<Object>> clickLog(@Body ClickLogReq clickLogReq);

    /**
     * Takes the same HallMemberListRequest type that getHallMemberList sends, so one request
     * object can serve both calls.
     */
    @POST("/mobile/api/hall/delete")
    Call<ApiCommonResult<Object>> deletseHall(@Body HallMemberListRequest request);

    @POST("/mobile/api/petition/warning/create")
    Call<ApiCommonResult<Object>> petitionWarningCreate(@Body Map<String, Object> param);

    @POST("/mobile/api/petition/petition/repetitive/matters/home/list")
    Call<ApiCommonResult<ActionListResponse>> getActionList(@Body Map<String, Object> param);

    @POST("/mobile/api/petition/petition/repetitive/matters/detail/{type}/{id}")
    Call<ApiCommonResult<ActionCaseDetail>> getActionCaseDetail(
            @Path("type") String type, @Path("id") String id);

    @POST("/mobile/api/system/third/token/baidu/ocr")
    Call<ApiCommonResult<Object>> baiduOcr();

    /**
     * The caller passes the token as an explicit token header instead of leaving it to the client.
     */
    @POST("/mobile/api/user/login/detail/get")
    Call<ApiCommonResult<LoggedInUser>> getUserId(@Header("token") String token);

    @POST("/mobile/api/system/cts/saveUserPosition")
    Call<ApiCommonResult<Object>> uploadTrack(@Body UploadTrackRequest param);

    /**
     * Retrofit passes a RequestBody through without Gson, so the caller must build the whole body,
     * multipart parts and content type included.
     */
    @POST("/mobile/api/annex/upload")
    Call<ApiCommonResult<UploadFileBean>> uploadFile(@Body RequestBody body);

    // 获取邮箱收件箱数据
    @POST("/mobile/api/petition/mail/receiving/list")
    Call<ApiCommonResult<MailInboxListResponse>> getMailInboxList(@Body Map<String, Object> param);

    // 获取邮箱发件箱数据
    @POST("/mobile/api/petition/mail/list")
    Call<ApiCommonResult<MailOutboxListResponse>> getMailOutboxList(@Body Map<String, Object> param);

    // 更新收件箱邮件
    @POST("/mobile/api/petition/mail/receiving/update")
    Call<ApiCommonResult<Object>> mailCallbackById(@Body Map<String, Object> param);

    // 删除邮箱箱数据的接口
    @POST("/mobile/api/petition/mail/receiving/bulkDelete")
    Call<ApiCommonResult<Object>> mailDeleteByIds(@Body List<String> ids);

    // 忽略响应结果的回调
    Callback ignoreRespCallBack = new Callback() {
        // An interface field is implicitly public static final, so this one raw-typed instance is
        // shared by every caller. Enqueueing with it throws away every response, error statuses
        // included.
        @Override
        public void onResponse(Call call, Response response) {

        }

        // Timeouts and lost connections vanish here too. A caller that needs the outcome must pass
        // its own Callback.
        @Override
        public void onFailure(Call call, Throwable t) {

        }
    };

}
