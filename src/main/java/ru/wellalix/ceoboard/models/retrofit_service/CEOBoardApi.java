/*
 * Retrofit service interface for the CEOBoard backend, with one method per HTTP endpoint; every
 * method returns an RxJava Single that emits one parsed response or an error. The paths are
 * relative and are resolved against the base URL that Querys.createApi passes to Retrofit, which
 * also picks the converter that writes every @Body object and reads every response. Instances come
 * only from retrofit.create in Querys, so the signing headers and the account-change check set up
 * there apply to every call made through this interface.
 */
package ru.wellalix.ceoboard.models.retrofit_service;

import io.reactivex.Single;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

import ru.wellalix.ceoboard.models.entity.NotificationCreate;
import ru.wellalix.ceoboard.models.entity.monitor.Monitor;
import ru.wellalix.ceoboard.models.entity.panel.PanelDetailApiResponse;
import ru.wellalix.ceoboard.models.retrofit_service.body.CreateOrderParamsHolder;
import ru.wellalix.ceoboard.models.retrofit_service.body.DeleteNotificationsRequest;
import ru.wellalix.ceoboard.models.retrofit_service.body.GetShareListRequest;
import ru.wellalix.ceoboard.models.retrofit_service.body.NotificationRead;
import ru.wellalix.ceoboard.models.retrofit_service.body.PostFavorite;
import ru.wellalix.ceoboard.models.retrofit_service.body.Push;
import ru.wellalix.ceoboard.models.retrofit_service.body.PushTokenBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.PutOrderPeoplesBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.ReadReportBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.SignIn;
import ru.wellalix.ceoboard.models.retrofit_service.body.TaskCompleteBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.TaskCreateBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.TaskDeadlineChangeBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.TaskDelegateBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.TaskForwardBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.UpdateShareListRequest;
import ru.wellalix.ceoboard.models.retrofit_service.body.tasks.AccessOutput;
import ru.wellalix.ceoboard.models.retrofit_service.body.tasks.TaskNoteCreateBody;
import ru.wellalix.ceoboard.models.retrofit_service.body.tasks.TaskRead;
import ru.wellalix.ceoboard.models.retrofit_service.newresponses.GetContactDataResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.ActivatePromoCodeResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.CEOBoardResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.DashboardDetailApiResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.GetBuisnessProcessesResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.GetDictionariesResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.GetNotificationGroupsResponses;
import ru.wellalix.ceoboard.models.retrofit_service.responces.GetNotificationsResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.GetOrdersResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.GetTasksResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.KpiDetailApiResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.LinkedReportsResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.OrderCreateResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.OrderUpdateResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.PutOrderPeopleResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.RatingDetailApiResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.SignInResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.StatusResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.TeamListResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.TeamMemberListResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.TrendDetailApiResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.UploadAttachmentFileResponse;

/**
 * Интерфейс для retrofit
 */

public interface CEOBoardApi {

    /**
     * Both postPush overloads hit the same path; the body is written by its declared type, so
     * PushTokenBody and Push produce different JSON.
     */
    @POST("push")
    Single<CEOBoardResponse> postPush(@Body PushTokenBody pushTokenBody);

    @POST("push")
    Single<CEOBoardResponse> postPush(@Body Push pushBody);

    @POST("signin")
    Single<CEOBoardResponse> signInUser(@Body SignIn signInBody);

    /**
     * The String body goes through the JSON converter, so with Gson it is sent as a quoted JSON
     * string literal, not as raw text.
     */
    @POST("signout")
    Single<CEOBoardResponse> signOutInUser(@Body String signOutBody);

    /**
     * The version value is appended as a query parameter, for example version=42 gives
     * reports?version=42; the same pattern holds for the other list getters.
     */
    @GET("reports")
    Single<CEOBoardResponse> getReports(@Query("version") long version);

    @GET("orders")
    Single<GetOrdersResponse> getOrders(@Query("version") long version);

    @GET("tasks")
    Single<GetTasksResponse> getTasks(@Query("version") long version);

    @POST("task_complete")
    Single<CEOBoardResponse> taskComplete(@Body TaskCompleteBody taskCompeteBody);

    @PUT("task_read")
    Single<CEOBoardResponse> taskRead(@Body TaskRead task);

    @POST("task_forward")
    Single<CEOBoardResponse> taskForward(@Body TaskForwardBody taskForwardBody);

    @POST("task_delegate")
    Single<CEOBoardResponse> taskDelegate(@Body TaskDelegateBody taskDelegateBody);

    @GET("people/favorites")
    Single<CEOBoardResponse> getListFavorites();

    @POST("people/favorite")
    Single<CEOBoardResponse> setFavorite(@Body PostFavorite body);

    /**
     * Same AccessOutput body as postAccess, but sent to the task-specific path.
     */
    @POST("task_access")
    Single<CEOBoardResponse> taskAccess(@Body AccessOutput accessOutput);

    @POST("access")
    Single<CEOBoardResponse> postAccess(@Body AccessOutput accessOutput);

    @GET("access")
    Single<AccessOutput> getAccess(@Query("id") String id, @Query("type") String type);

    @PUT("task_deadline_change")
    Single<CEOBoardResponse> taskDeadlineChane(@Body TaskDeadlineChangeBody taskDeadlineChangeBody);

    @GET("company")
    Single<GetContactDataResponse> getListUser(@Query("version") long version);

    @PUT("notification_read")
    Single<CEOBoardResponse> notificationRead(@Body NotificationRead read);

    @PUT("report_read")
    Single<CEOBoardResponse> readReport(@Body ReadReportBody readReport);

    @POST("notification")
    Single<CEOBoardResponse> createNotification(@Body NotificationCreate notificationCreate);

    @GET("notifications")
    Single<GetNotificationsResponse> getNotifications(@Query("version") long version);

    @GET("notifications_groups")
    Single<GetNotificationGroupsResponses> getNotificationGroups(@Query("version") long version);

    /**
     * The server reply is read only as the generic CEOBoardResponse, not as a task-specific type.
     */
    @POST("task")
    Single<CEOBoardResponse> createTask(@Body TaskCreateBody taskCreateBody);

    /**
     * Unlike the other create calls, this one parses a dedicated OrderCreateResponse.
     */
    @POST("order")
    Single<OrderCreateResponse> createOrder(@Body CreateOrderParamsHolder body);

    // Object, not OrderUpdateBody: Gson writes a body by the declared type, which would drop the
    // subclass's assignee / auditor field and turn a one-person update into one for all.
    @PUT("order_update")
    Single<OrderUpdateResponse> updateOrder(@Body Object body);

    /**
     * Writes the people lists of an order in one PUT.
     */
    @PUT("order/people")
    Single<PutOrderPeopleResponse> saveOrderPeople(@Body PutOrderPeoplesBody body);

    @GET("business_processes")
    Single<GetBuisnessProcessesResponse> getBuisnessProcesses();

    /**
     * Sends exactly the same GET as getBuisnessProcesses; whether it runs synchronously depends
     * only on how the caller subscribes to the Single.
     */
    @GET("business_processes")
    Single<GetBuisnessProcessesResponse> getBuisnessProcessesSync();

    @HTTP(method = "DELETE", path = "notifications", hasBody = true)
    Single<DeleteNotificationsRequest.DeleteNotificationsResponse> deleteNotifications(
            @Body DeleteNotificationsRequest body);

    @POST("task/notes")
    Single<CEOBoardResponse> createTaskNote(@Body TaskNoteCreateBody note);

    @Multipart
    @POST("feedback")
    Single<StatusResponse> sendFeedback(
            @Query("type") String feedbackType,
            @Query("email") String email,
            @Query("text") String text,
            @Part("description") RequestBody fileDescription,
            @Part List<MultipartBody.Part> files
    );

    /**
     * Reads the current share list of one report by its id.
     */
    @GET("reports/share")
    Single<GetShareListRequest.Response> getShareList(@Query("id") String docId);
    /**
     * Sends the changed share list; the reply type is nested in the request class.
     */
    @POST("reports/share")
    Single<UpdateShareListRequest.Response> updateShareList(@Body UpdateShareListRequest request);

    /**
     * The trailing slash is part of the relative path, and the code is sent in the query string of
     * a PUT that has no body.
     */
    @PUT("promo/activate/")
    Single<ActivatePromoCodeResponse> activatePromoCode(@Query("code")String code);

    @GET("teams")
    Single<TeamListResponse> getTeams();

    @POST("team/invite")
    @FormUrlEncoded
    Single<StatusResponse> inviteUserToTeam(@Field("team")String team, @Field("email") String email);

    /**
     * Also form-encoded; the user field selects which member is removed from the team.
     */
    @POST("team/delete")
    @FormUrlEncoded
    Single<StatusResponse> leaveTeam(@Field("team")String team, @Field("user") String user);

    /**
     * All arguments travel in the query string; because PUT needs a body, Retrofit sends an empty
     * one.
     */
    @PUT("teams/members")
    Single<StatusResponse> updateTeamMemberRole(@Query("team") String team,
                                                @Query("user") String user,
                                                @Query("role") String role);

    /**
     * The file bytes are passed as a ready RequestBody, so the converter does not touch them; the
     * name, MIME type and modification time go in the query string.
     */
    @Headers("Cache-Control: no-cache")
    @POST("attachments/upload")
    Single<UploadAttachmentFileResponse> uploadAttachmentFile(@Query("name")String fileName,
                                                              @Query("type") String mime,
                                                              @Query("modified") long modify,
                                                              @Body RequestBody fileBytes);
    /**
     * The dashboard, rating, kpi and panel detail calls all key the report by repid.
     */
    @GET("reports/dashboard")
    Single<DashboardDetailApiResponse> getDashboardDetailApiResponse(@Query("repid") String reportId);

    @GET("reports/rating")
    Single<RatingDetailApiResponse> getRatingReportDetail(@Query("repid") String reportId);

    @GET("reports/kpi")
    Single<KpiDetailApiResponse> getKpiReportDetail(@Query("repid") String reportId);

    @GET("report_details")
    Single<PanelDetailApiResponse> getPanelReportDetail(@Query("repid") String reportId);

    /**
     * Unlike the other report detail calls, this one sends the report id as id, not repid.
     */
    @GET("reports/trend")
    Single<TrendDetailApiResponse> getTrendDetailReport(@Query("id") String reportId);
    /**
     * Takes no parameters and returns the whole dictionaries payload.
     */
    @GET("dictionaries")
    Single<GetDictionariesResponse> getDictionaries();
    @GET
    @Headers("Cache-Control: no-cache")
    Single<ResponseBody> getAttachmentFile(@Url String fileUrl);

    /**
     * The team's members are fetched by the team query parameter.
     */
    @GET("team")
    Single<TeamMemberListResponse> getTeamMembers(@Query("team")String teamId);

    /**
     * Takes the report id under repid, like the detail calls.
     */
    @GET("linked_reports")
    Single<LinkedReportsResponse> getLinkedReports(@Query("repid") String reportId);

    /**
     * Returns the Monitor entity directly, not a wrapper.
     */
    @GET("monitor")
    Single<Monitor> getMonitor(@Query("id") String monitorId);

    /**
     * Sends the login and password as form fields and parses the result as SignInResponse.
     */
    @FormUrlEncoded
    @POST("auth")
    Single<SignInResponse> signInSmbUser(@Field("login") String login, @Field("password") String password);
    /**
     * Registration is form-encoded like auth, but the reply is only a StatusResponse.
     */
    @FormUrlEncoded
    @POST("signup")
    Single<StatusResponse> signUpSmbUser(@Field("name")String name, @Field("email")String email, @Field("password")String password);
    /**
     * A GET whose only parameter is the email, passed in the query string.
     */
    @GET("auth/passwordrestore")
    Single<StatusResponse> restorePasswordSmbUser(@Query("email")String email);
    /**
     * Same teams/members path as updateTeamMemberRole, but a form-encoded POST carrying the answer
     * to an invite.
     */
    @FormUrlEncoded
    @POST("teams/members")
    Single<StatusResponse> actionOnInvite(@Field("team")String teamId, @Field("result")String result);
}
