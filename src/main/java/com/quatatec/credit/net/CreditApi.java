/*
 * Declares the credit service's HTTP endpoints as annotated interface methods. Each @Get or @Post
 * path is appended to CreditRequest.BASE_URL by transformUrl. Each @CreditField parameter becomes
 * one key in the JSON object that CreditRequest.buildBody posts. Every method returns a
 * CreditRequest, which the caller runs with execute or enqueue. The reply is parsed by
 * CreditConverterFactory into a BaseResponse that wraps the declared data type, or a downloaded
 * File for downloadFile.
 */
package com.quatatec.credit.net;

import http.Get;
import http.Post;
import http.Url;

import com.quatatec.credit.info.AdInfo;
import com.quatatec.credit.info.CheckVersionInfo;
import com.quatatec.credit.info.CreateCreditQueryInfo;
import com.quatatec.credit.info.CreatePayOrderInfo;
import com.quatatec.credit.info.HomeInfo;
import com.quatatec.credit.info.OrderItem;
import com.quatatec.credit.info.ReportInfo;
import com.quatatec.location.dto.ProductList;
import com.quatatec.location.dto.UserState;

import java.io.File;
import java.util.ArrayList;

public interface CreditApi {
    /**
     * 获取首页业务数据
     */
    @Get(value = "/api/credit/getHomeInfo")
    CreditRequest<BaseResponse<HomeInfo>> getHomeInfo();

    /**
     * 下载文件
     */
    @Get(value = "downFile")
    CreditRequest<BaseResponse<File>> downloadFile(@Url String url);

    /**
     * 创建支付订单
     */
    @Post(value = "/api/credit/createPayOrder")
    CreditRequest<BaseResponse<CreatePayOrderInfo>> createPayOrder(
            @CreditField(name = "sdkVersion") String sdkVersion
            , @CreditField(name = "payType") int payType
            , @CreditField(name = "orderId") String orderId
            , @CreditField(name = "userId") String userId);

    /**
     * 创建个人征信订单
     */
    @Post(value = "/api/credit/createCreditReport")
    CreditRequest<BaseResponse<ReportInfo>> createCreditReport(
            @CreditField(name = "token") String token,
            @CreditField(name = "orderId") String orderId);

    /**
     * 创建征信风险核查订单
     */
    @Post(value = "/api/credit/createCreditQuery")
    CreditRequest<BaseResponse<CreateCreditQueryInfo>> createCreditQuery(
            @CreditField(name = "token") String token,
            @CreditField(name = "queryName") String queryName,
            @CreditField(name = "queryIdCard") String queryIdCard,
            @CreditField(name = "queryPhone") String queryPhone);

    /**
     * 获取广告信息
     */
    @Post(value = "getAdInfo")
    CreditRequest<BaseResponse<AdInfo>> getAdInfo();

    /**
     * 获取个人征信订单列表
     */
    @Post(value = "/api/credit/getCreditReportList")
    CreditRequest<BaseResponse<ArrayList<OrderItem>>> getCreditReportList(@CreditField(name = "token") String token);

    /**
     * 获取个人征信详情
     */
    @Post(value = "/api/credit/getCreditReportDetail")
    CreditRequest<BaseResponse<ReportInfo>> getCreditReportDetail(
            @CreditField(name = "token") String token,
            @CreditField(name = "orderId") String orderId);

    /**
     * 检查版本更新
     */
    @Post(value = "/common/versionInfo")
    CreditRequest<BaseResponse<CheckVersionInfo>> getVersionInfo();


    /**
     * 获取验证码
     */
    @Post(value = "/api/credit/getCode")
    CreditRequest<BaseResponse> getCode(
            @CreditField(name = "phone") String phone);

    /**
     * 意见反馈
     */
    @Post(value = "/common/feedback")
    CreditRequest<BaseResponse> submitFeedback(
            @CreditField(name = "phone") String phone,
            @CreditField(name = "content") String content);

    /**
     * Takes no parameters, so the body holds only the common fields that buildBody adds; the
     * reply's data is parsed as UserState.
     */
    @Post(value ="api/vl/checkUser")
    CreditRequest<BaseResponse<UserState>> checkUser();

    /**
     * Sends phone and code as two JSON body fields; on success the data is a plain String read by
     * Gson.
     */
    @Post(value ="/api/credit/login")
    CreditRequest<BaseResponse<String>> login(@CreditField(name = "phone") String phone,
                                              @CreditField(name = "code") String code);

    /**
     * Takes no caller fields; the product list comes back as ProductList inside the BaseResponse.
     */
    @Post(value = "api/vl/getProductList")
    CreditRequest<BaseResponse<ProductList>> getProductList();

    /**
     * Unlike createPayOrder, payType is a String here, so it is sent as a JSON string rather than
     * a number. A null payType or productId is left out of the body by CreditFieldConverter.apply.
     */
    @Post(value = "api/vl/createOrder")
    CreditRequest<BaseResponse<CreatePayOrderInfo>> createOrder(@CreditField(name = "payType") String payType,
                                                              @CreditField(name = "productId") String productId);
}
