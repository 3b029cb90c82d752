/*
 * Declares the Retrofit endpoints of the back-end web service, one method per remote page, each
 * paired with a response model type. Every method is a POST whose arguments travel as URL query
 * parameters, with no request body. Each relative path resolves against the base address that
 * ApiUtils passes to RetrofitClient. Callers get a Call and choose whether to execute it or
 * enqueue it. Retrofit leaves out any query parameter whose argument is null.
 */
package com.quaralia.halipratik.service;

import com.quaralia.halipratik.models.BarcodeListResponse;
import com.quaralia.halipratik.models.CallerDetail;
import com.quaralia.halipratik.models.CallerHistoryReponse;
import com.quaralia.halipratik.models.CheckDeliveryResponse;
import com.quaralia.halipratik.models.CityResponse;
import com.quaralia.halipratik.models.CommentResponse;
import com.quaralia.halipratik.models.CompanyResponse;
import com.quaralia.halipratik.models.CreateCustomerResponse;
import com.quaralia.halipratik.models.CreateOrderResponse;
import com.quaralia.halipratik.models.CustomerSearchResponse;
import com.quaralia.halipratik.models.CustomerUpdateResponse;
import com.quaralia.halipratik.models.DailyReportResponse;
import com.quaralia.halipratik.models.DeliveryDetailCompleteRespone;
import com.quaralia.halipratik.models.DistrictResponse;
import com.quaralia.halipratik.models.GetOrderResponse;
import com.quaralia.halipratik.models.GpsResponse;
import com.quaralia.halipratik.models.ImageUpdateResponse;
import com.quaralia.halipratik.models.InvoceModel;
import com.quaralia.halipratik.models.LabelDetailTemp;
import com.quaralia.halipratik.models.OrderDragResponse;
import com.quaralia.halipratik.models.OrderList;
import com.quaralia.halipratik.models.OrderReceiveResponse;
import com.quaralia.halipratik.models.PosList;
import com.quaralia.halipratik.models.ProductsList;
import com.quaralia.halipratik.models.PushRespone;
import com.quaralia.halipratik.models.Terminals;
import com.quaralia.halipratik.models.UserData;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IService {
    // WEB SERVISLERI
    @POST("Android/Comment.aspx")
    Call<CommentResponse> comment(@Query("ver") String ver, @Query("userid") String userId, @Query("comment") String comment);
    /**
     * Company code, terminal user and password are sent as query parameters, so they appear in the
     * request URL; the reply maps to UserData.
     */
    @POST("Android/Login.aspx")
    Call<UserData> login(@Query("compCode") String Company, @Query("termUser") String TermUser, @Query("termPass") String TermPass);
    /**
     * Two overloads share the push page. This one sends the app version, and the next sends
     * isLogout instead; Java picks between them by the type of the third argument, String or
     * Integer.
     */
    @POST("Android/push.aspx")
    Call<PushRespone> push(@Query("terminalno") String terminalno, @Query("playerid") String playerid, @Query("ver") String ver);
    /**
     * The isLogout variant sends no ver parameter.
     */
    @POST("Android/push.aspx")
    Call<PushRespone> push(@Query("terminalno") String terminalno, @Query("playerid") String playerid, @Query("isLogout") Integer isLogout);
    /**
     * Both OrderList methods call the same page: this one adds dateX, and the next leaves it out
     * entirely.
     */
    @POST("Android/OrderList.aspx")
    Call<OrderList> orderListDate(@Query("dateX") String dateX, @Query("userid") String userID, @Query("status") Integer status, @Query("terminalid") String terminalid);
    @POST("Android/OrderList.aspx")
    Call<OrderList> orderListNoDate(@Query("userid") String userID, @Query("status") Integer status, @Query("terminalid") String terminalid);
    @POST("android/orderdetail.aspx")
    Call<InvoceModel> orderDetail(@Query("orderid") String orderid);
    /**
     * discount and prepay are Double, and Retrofit writes them into the query string as text; a
     * null value drops that parameter.
     */
    @POST("Android/OrderReceive.aspx")
    Call<OrderReceiveResponse> orderReceive(@Query("orderid") String orderid,@Query("package") String package_id
            , @Query("discount") Double discount, @Query("prepay") Double prepay
            , @Query("comment") String comment, @Query("DeliveryDate") String DeliveryDate
            , @Query("maplocation") String maplocation, @Query("ver") String ver,@Query("ip") String ip);
    /**
     * Reuses the OrderReceive page but sends only orderid, package and the isNewCarpet flag, so
     * the other OrderReceive keys are absent.
     */
    @POST("Android/OrderReceive.aspx")
    Call<OrderReceiveResponse> updateCarpet(@Query("orderid") String orderid,@Query("package") String package2
            , @Query("isNewCarpet") Integer isnewCarpet);
    /**
     * The key here is orderId with a capital I, unlike orderid elsewhere; keys are sent exactly as
     * written.
     */
    @POST("Android/OrderAddDescription.aspx")
    Call<OrderReceiveResponse> orderAddDescription(@Query("orderId") String orderid,@Query("desc") String desc);
    @POST("Android/todeliver2.aspx")
    Call<CheckDeliveryResponse> checkDelivery(@Query("userid") String userid,@Query("orderid") String orderid);
    /**
     * One page, two overloads: this one sends terminalno and a Double total and parses the reply
     * as DeliveryDetailCompleteRespone.
     */
    @POST("Android/DeliveryDetailComplete2.aspx")
    Call<DeliveryDetailCompleteRespone> deliveryDetailComplete(@Query("terminalno") String terminalno, @Query("orderid") String orderid
            , @Query("total") Double total, @Query("pType") Integer pType, @Query("appver") String appver);
    /**
     * This overload omits terminalno, takes total as a String and parses the reply as
     * CheckDeliveryResponse.
     */
    @POST("Android/DeliveryDetailComplete2.aspx")
    Call<CheckDeliveryResponse> deliveryDetailComplete( @Query("orderid") String orderid
            , @Query("total") String total, @Query("pType") Integer pType, @Query("appver") String appver);
    /**
     * goingCallerDetail calls the same page but adds the out value, which lets the server tell the
     * two lookups apart.
     */
    @POST("Android/CallerID.aspx")
    Call<CallerDetail> getCallerDetail(@Query("userid") String userid, @Query("tel") String tel);
    @POST("Android/CallerID.aspx")
    Call<CallerDetail> goingCallerDetail(@Query("userid") String userid, @Query("tel") String tel, @Query("out") Integer value);
    @POST("Android/CallerHistory.aspx")
    Call<CallerHistoryReponse> callerHistory(@Query("userid") String userid);
    /**
     * Key case differs between methods, for example UserID here and userid in most others.
     */
    @POST("Android/country.aspx")
    Call<CityResponse> getCity(@Query("UserID") String userid);
    /**
     * The Java parameter is cityid, but the key sent is CountryID.
     */
    @POST("Android/district.aspx")
    Call<DistrictResponse> getDistrict(@Query("CountryID") Integer cityid, @Query("UserID") String userid);
    /**
     * Sends only DistrictID, with no user id, and reuses DistrictResponse as the reply type.
     */
    @POST("Android/quarter.aspx")
    Call<DistrictResponse> getNeighboorhood(@Query("DistrictID") Integer districtid);
    /**
     * Some Java parameter names differ from the keys sent; for example, sirket goes out as FirmId.
     */
    @POST("Android/CustomerNew.aspx")
    Call<CreateCustomerResponse> createCustomer(@Query("userid") String userid, @Query("adi") String adi
            , @Query("tel") String tel, @Query("adres") String adres
            , @Query("il") Integer il, @Query("ilce") Integer ilce
            , @Query("mahalle") Integer mahalle, @Query("FirmId") Integer sirket);
    @POST("Android/searchcustomer.aspx")
    Call<CustomerSearchResponse> searchCustomer(@Query("userid") String userid, @Query("type") String type, @Query("value") String value);
    @POST("Android/neworder.aspx")
    Call<CreateOrderResponse> createNewOrder(@Query("userid") String userid, @Query("cusid") String cusid
            , @Query("alT") String alT, @Query("tesT") String tesT
            , @Query("descr") String descr, @Query("pos") String pos
            , @Query("appver") String appver);
    /**
     * isMusno and statustypeid travel as strings, not integers.
     */
    @POST("Android/ToDeliver.aspx")
    Call<CheckDeliveryResponse> checkForDelivery(@Query("userid") String userid, @Query("ticketID") String ticketID, @Query("statustypeid") String statustypeid, @Query("desc") String desc, @Query("isMusno") String isMusno);
    /**
     * Both the order id and the image id are plain strings.
     */
    @POST("Android/OrderImage.aspx")
    Call<ImageUpdateResponse> updateOrderImage(@Query("orderID") String orderid, @Query("imageID") String imageID);
    @POST("Android/BarcodeList.aspx")
    Call<BarcodeListResponse> barcodeList(@Query("userid") String userid);

    @POST("android/SubCompany.aspx")
    Call<CompanyResponse> getSubCompany(@Query("UserID") String subCompany);
    /**
     * The two customerUpdate overloads differ only in the type of mahalleID, Integer or String. A
     * call that passes a bare null for it matches both overloads and needs a cast to compile.
     */
    @POST("Android/CustomerUpdate.aspx")
    Call<CustomerUpdateResponse> customerUpdate(@Query("customerID") String customerID,@Query("tel") String tel,@Query("ilID") Integer ilID,@Query("ilceID") Integer ilceID,@Query("mahalleID") Integer mahalleID,@Query("adsoyad") String adsoyad,@Query("adres") String adres);
    @POST("Android/CustomerUpdate.aspx")
    Call<CustomerUpdateResponse> customerUpdate(@Query("customerID") String customerID,@Query("tel") String tel,@Query("ilID") Integer ilID,@Query("ilceID") Integer ilceID,@Query("mahalleID") String mahalleID,@Query("adsoyad") String adsoyad,@Query("adres") String adres);
    /**
     * poslist2 and poslist return different models, PosList and Terminals, and only postList also
     * sends kad.
     */
    @POST("Android/poslist2.aspx")
    Call<PosList> postList2(@Query("userid") String userid);
    @POST("Android/poslist.aspx")
    Call<Terminals> postList(@Query("userid") String userid, @Query("kad") String value);
    @POST("Android/CarpetList.aspx")
    Call<ProductsList> productsList(@Query("userid") String userid);
    @POST("android/BagLabel.aspx")
    Call<LabelDetailTemp> qrDetail(@Query("orderid") String orderid);
    @POST("Android/orderdrag.aspx")
    Call<OrderDragResponse> orderDrag(@Query("userid") String userid, @Query("list") String list);
    /**
     * Coordinates go as strings, so the caller decides their formatting; the key long carries the
     * longitude.
     */
    @POST("Android/GpsTracker.aspx")
    Call<GpsResponse> gpsTracker(@Query("terminalno") String terminalno,@Query("lat") String lat,@Query("long") String longitude);
    @POST("Android/GetOrders.aspx")
    Call<GetOrderResponse> getOldOrder(@Query("cusid") String cusid);
    @POST("Android/DailyReport.aspx")
    Call<DailyReportResponse> dailyReport(@Query("userid") String userid,@Query("terminalid") String terminalid,@Query("ver") String ver);

}
