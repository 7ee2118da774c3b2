/*
 * Starts a paid purchase for the product id given to initPayMiddle. It checks that the user has an
 * openid and a usable id, asks the backend for order parameters, and hands them to the payment
 * route chosen by GlobalApplication.umeng_channel. There are four routes: an implicit intent
 * started for result, ThirdPayProxy, CcApi, and a bound IUserCenterService whose listener walks
 * through login status, user detail and payment one step at a time. The ThirdPayProxy and CcApi
 * routes end in paySuccess, and so does the service route after login reloads the user. mActivity,
 * mProductModel, mIServiceCallback and content are shared across these asynchronous callbacks, so
 * initPayMiddle must run before anything else.
 */
package com.torvoto.ivyleague;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.coocaa.ccapi.CcApi;
import com.coocaa.ccapi.OrderData;
import com.torvoto.ivyleague.base.BaseActivity;
import com.torvoto.ivyleague.base.GlobalApplication;
import com.torvoto.ivyleague.event.PayEventBus;
import com.torvoto.ivyleague.utils.SharedPreferencesUtils;
import com.owen.tvrecyclerview.utils.Loger;
import com.ixdatia.datasdk.HashMapFilterNull;
import com.ixdatia.datasdk.model.ProductModel;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.rxutils.CallbackListener;
import com.ixdatia.datasdk.rxutils.RxCallback;
import com.ixdatia.datasdk.rxutils.RxHelper;
import com.tcl.usercenter.aidl.IUserCenterListener;
import com.tcl.usercenter.aidl.IUserCenterService;
import com.xiaomi.mitv.osspay.sdk.data.PayOrder;
import com.xiaomi.mitv.osspay.sdk.proxy.PayCallback;
import com.xiaomi.mitv.osspay.sdk.proxy.ThirdPayProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PayMiddleUtils {
    /**
     * Product id sent to the backend as "rid"; initPayMiddle treats -1 as a failed earlier lookup
     * and stops there.
     */
    private int mRid;
    private BaseActivity mActivity;
    /** 请求购买（现金）的回调码 */
    public static final int REQUEST_PAY_CASH_CODE = 6;
    /**
     * Obtained again on every toPayXiaomi call rather than in the constructor.
     */
    private ThirdPayProxy thirdPayProxy;
    private String mCurrentChannel;
    /**
     * Held so that userDetail, which arrives later on the listener, can still build the trade info
     * for the order loaded earlier.
     */
    private ProductModel mProductModel;
    /**
     * Counts failed login attempts after a service payment; it starts at 0 and is compared against
     * 5 in login's failure branch.
     */
    private int retryTime;
    /**
     * The "what" code of every message the listener sends to mHandler, whose handleMessage only
     * logs it.
     */
    public final int SHOW_TOAST = 6001;

    public PayMiddleUtils(){

    }

    /**
     * Sets the activity and product id used by every later step, then chooses one outcome: a
     * missing openid opens WXLoginActivity, an id of -1 shows a failure toast, and anything else
     * loads the order.
     */
    public void initPayMiddle(BaseActivity mActivity, int mRid) {
        this.mActivity = mActivity;
        this.mRid = mRid;
        if (TextUtils.isEmpty(UserInfo.getInstance().openid)) {
            this.mActivity.showToast("请先绑定微信");
            Intent intent = new Intent(this.mActivity, WXLoginActivity.class);
            this.mActivity.startActivity(intent);
        } else if (this.mRid == -1) {
            this.mActivity.showToast("支付失败，请重试！");
        } else {
            // The bind is asynchronous, so it is issued before loadPayOrder to give
            // onServiceConnected a chance to set mIServiceCallback before toPayLeiniao needs it.
            if (GlobalApplication.umeng_channel.equals("leiniao")) {
                //雷鸟用户中心绑定
                Intent service = new Intent("com.tcl.usercenter.UserCenterService");
                service.setPackage("com.tcl.usercenter");
                // BIND_AUTO_CREATE starts the user center service if it is not already running.
                this.mActivity.bindService(service, usercenterConnection, Context.BIND_AUTO_CREATE);
            }
            loadPayOrder(this.mRid);
        }
    }

    /**
     * 去支付(获取支付参数)
     */
    private void loadPayOrder(final int mRid) {
        // Below API 18 the user only gets an upgrade toast and no order request is sent.
        if (Build.VERSION.SDK_INT < 18) {
            mActivity.showToast( "检测到您的系统版本过低，请升级系统后重试");
            return;
        }
        final HashMap<String, Object> map = HashMapFilterNull.getMap();
        map.put("rid", mRid);
        map.put("uid", UserInfo.getInstance().id);
        map.put("channel",GlobalApplication.umeng_channel);
        // On success the backend's ProductModel goes straight to toPay; on failure the server's
        // own message is shown as a toast.
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().getPayOrder(map), new RxCallback<ProductModel>() {

            @Override
            public void onSuccess(ProductModel data, CallbackListener.EntityBody entityBody) {
                toPay(data);
            }

            @Override
            public void onFailure(String msg, int code) {
                mActivity.showToast(msg);
            }
        });
    }

    /**根据当前渠道启动支付
     * @param data*/
    private void toPay(ProductModel data) {

        // Only the channel string is switched on; a value matching none of the four cases starts
        // no payment, although isNewMainTask has already been cleared.
        mCurrentChannel = GlobalApplication.umeng_channel;
        // Cleared before any route starts, whichever branch the switch takes.
        GlobalApplication.isNewMainTask = false;
        switch (mCurrentChannel){
            case "kukai":
                toPayKukai(data);
                break;
            case "xiaomi":
                toPayXiaomi(data);
                break;
            case "damai":
                toPayDamai(data);
                break;
            case "leiniao":
                toPayLeiniao(data);
                break;


        }
    }
    /**
     * 大麦支付调用（请求购买）
     *
     * @param data
     */
    private void toPayDamai(ProductModel data) {
        // A null order returns quietly, with no toast and no intent.
        if (data == null)
            return;
        Intent intent = new Intent();
        intent.putExtra("cashAmt", data.cashAmt); // 产品价格
        intent.putExtra("productName", data.productName); // 充值名称
        intent.putExtra("chargingName", data.chargingName); // 活动名称
        intent.putExtra("chargingDuration", data.chargingDuration); // 活动时长
        intent.putExtra("appendAttr", data.appendAttr); // 附加字段
        intent.putExtra("partnerId", data.partnerId); // 合作商id
        intent.putExtra("packageName", mActivity.getPackageName()); // 包名
        intent.putExtra("trade_no", data.trade_no); // 合作商订单id
        intent.putExtra("notifyUrl", data.notifyUrl); // 合作商服务器的支付回调
        intent.putExtra("token", data.token); // 授权 Token
        // An implicit action plus the DEFAULT category is needed for the system to resolve the
        // cashier activity. Its result comes back to mActivity.onActivityResult under
        // REQUEST_PAY_CASH_CODE (6), and nothing in this class handles it.
        intent.setAction("com.hiveview.pay.cashpay");
        intent.addCategory("android.intent.category.DEFAULT");
        mActivity.startActivityForResult(intent, REQUEST_PAY_CASH_CODE);
    }
    /**
     * 小米支付调用
     *
     * @param data
     */
    private void toPayXiaomi(ProductModel data) {
        thirdPayProxy = ThirdPayProxy.instance(mActivity);

        // On unsupported devices no order is created and the user is asked to upgrade.
        if (!thirdPayProxy.isSupportFeature()) {
            mActivity.showToast("电视/系统版本不支持,请用旧版sdk或者升级系统");
            return;
        }
        thirdPayProxy.setUsePreview(false);
        // Long.valueOf throws NumberFormatException if data.appid is not a decimal number.
        // data.productName is passed in two argument positions.
        thirdPayProxy.createOrderAndPay(Long.valueOf(data.appid), data.custOrderId, data.productName, data.price, data.orderDesc, data.productName, new PayCallback() {
            @Override
            public void onSuccess(PayOrder payOrder) {
                paySuccess(); //支付成功
            }

            @Override
            public void onError(int code, String message) {
                Loger.i("toPayXiaomi code:" + code + ",message:" + message);
                // Error code 40004 is shown as a cancellation; every other code is shown with its
                // raw message.
                if (code == 40004) {
                    mActivity.showToast("取消支付");
                } else {
                    mActivity.showToast("code:" + code + ",message:" + message);
                }
            }
        });
    }

    /**
     * 酷开支付调用
     *
     * @param data
     */
    private void toPayKukai(ProductModel data) {
        // This route reads the lower-case ProductModel fields (appcode, productname, tradeid,
        // amount), not the camel-case ones used by toPayDamai.
        CcApi api = new CcApi(mActivity);
        OrderData orderdata = new OrderData();
        orderdata.setappcode(data.appcode);
        orderdata.setProductName(data.productname);
        orderdata.setProductType(data.producttype);
        orderdata.setSpecialType(data.specialtype);
        orderdata.setTradeId(data.tradeid);
        orderdata.setamount(data.amount);

        api.purchase(orderdata, new CcApi.PurchaseCallBack() {

            @Override
            public void pBack(int status,String orderId, String userLever, String info, double amount, String type) {
                String statu = "";
                // Status 0 counts as success and fires paySuccess, 1 is a failure, and any other
                // value is reported as an exception; only status 0 continues the flow.
                if (status == 0) {
                    statu = "成功";
                    paySuccess();
                } else if (status == 1) {
                    statu = "失败";
                } else {
                    statu = "异常";
                }
                Loger.d("支付：" + statu + "\n订单号：" + orderId + "\n返回信息：" + info +
                        "\n用户等级：" + userLever + "\n账户余额：" + amount + "\n支付方式：" + type);
                // A long toast with every returned field is shown for every status, including
                // after a success.
                Toast.makeText(mActivity, "支付：" + statu + "\n订单号：" + orderId + "\n返回信息：" + info +
                        "\n用户等级：" + userLever + "\n账户余额：" + amount + "\n支付方式：" + type, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Null until onServiceConnected converts the binder; every service call below checks for null
     * or assumes the connection is already up.
     */
    IUserCenterService mIServiceCallback;
    /**
     * 雷鸟支付调用
     *
     * @param data
     */
    private void toPayLeiniao(ProductModel data) {
        // The order is stored first because the payment call happens later, in userDetail, not
        // here.
        mProductModel = data;
        try {
            // If the binding has not connected yet, no status request is sent and the flow goes no
            // further.
            if (mIServiceCallback != null) {
                mIServiceCallback.getUserLoginStatus("YOUR_CLIENT_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    ServiceConnection usercenterConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Loger.d("onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Loger.d("onServiceConnected");
            // asInterface turns the raw IBinder into a typed IUserCenterService proxy.
            mIServiceCallback = IUserCenterService.Stub
                    .asInterface(service);
            if (mIServiceCallback != null) {
                try {
                    // A fresh myListener is registered on each connection, and every later step of
                    // the service payment is driven from its callbacks.
                    mIServiceCallback.addListener(new myListener(), "YOUR_CLIENT_ID");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    };

    /**
     * Binder callbacks arrive on binder threads, so each step that calls the service again or
     * shows a toast is posted through mActivity.runOnUiThread.
     */
    public class myListener extends IUserCenterListener.Stub {

        @Override
        public void isUserLogin(boolean isLogin) throws RemoteException {
            Loger.d("isUserLogin isLogin:" + isLogin);
            // Each callback stores a description in content and signals mHandler, but that handler
            // only logs the message.
            content = isLogin + "";
            mHandler.sendEmptyMessage(SHOW_TOAST);
            if (mIServiceCallback != null) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // A logged-in user goes straight to getUserDetailInfo. Otherwise the
                            // service login screen is opened, and onLoginSuccess later rejoins
                            // this path.
                            if (isLogin) {
                                mIServiceCallback.getUserDetailInfo("YOUR_CLIENT_ID"); // 如果之前登录直接拉起支付界面
                            } else {
                                mIServiceCallback.userLogin("YOUR_CLIENT_ID", mActivity.getPackageName(), true, "usertest_login"); //如果之前没有登录 调用账户中心登录界面
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

        }

        @Override
        public void userDetail(final String info) throws RemoteException {
            Loger.d("userDetail 1000 info:" + info);
            content = "userDetail =" + info;
            mHandler.sendEmptyMessage(SHOW_TOAST);
            if (mIServiceCallback != null) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The payment call takes the trade info built from mProductModel plus
                            // the user detail string, which is passed twice: once inside
                            // creatTradeinfo and once directly.
                            mIServiceCallback.userPayAndLogin("YOUR_CLIENT_ID",
                                    creatTradeinfo(mProductModel,
                                            "usertest_loginandstartpaypage", info), info,
                                    "userPayAndLogin");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

        }

        @Override
        public void onGetAddressSuccess(String list) throws RemoteException {
            Loger.d("onGetAddressSuccess...list:" + list);
            content = list;
            mHandler.sendEmptyMessage(SHOW_TOAST);
        }

        @Override
        public void onGetAddressFail(String result) throws RemoteException {
            Loger.d("onGetAddressFail...reason:" + result);
            content = result;
            mHandler.sendEmptyMessage(SHOW_TOAST);
        }

        @Override
        public void onEditAddressFinish() throws RemoteException {
            Loger.d("onEditAddressFinish...");
            content = "onEditAddressFinish";
            mHandler.sendEmptyMessage(SHOW_TOAST);
        }

        @Override
        public void onLoginSuccess() throws RemoteException {
            Loger.d("onLoginSuccess...");
            content = "onLoginSuccess";
            mHandler.sendEmptyMessage(SHOW_TOAST);
            // After a successful login, user detail is requested again so that userDetail can
            // start the payment.
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        mIServiceCallback.getUserDetailInfo("YOUR_CLIENT_ID"); // 获取用户信息后拉起支付界面
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
        @Override
        public void onLoginFail() throws RemoteException {
            Loger.d("onLoginFail...");
            content = "onLoginFail";
            mHandler.sendEmptyMessage(SHOW_TOAST);
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mActivity.showToast("登录失败，请重试");
                }
            });
        }

        @Override
        public void onAutoLoginSuccess(String token) throws RemoteException {
            Loger.d("onAutoLoginSuccess");
            content = "token:" + token;
            mHandler.sendEmptyMessage(SHOW_TOAST);
        }

        @Override
        public void onAutoLoginFail() throws RemoteException {
            Loger.d("onAutoLoginFail...");
            content = "onAutoLoginFail";
            mHandler.sendEmptyMessage(SHOW_TOAST);
        }

        @Override
        public void onLogoutSuccess() throws RemoteException {
            Loger.d("onLogoutSuccess...");
            content = "onLogoutSuccess";
            mHandler.sendEmptyMessage(SHOW_TOAST);
        }

        @Override
        public void onLogoutFail() throws RemoteException {
            Loger.d("onLogoutFail...");
            content = "onLogoutFail";
            mHandler.sendEmptyMessage(SHOW_TOAST);
        }

        @Override
        public void onPayQRCodeSuccess(String qrUrl, String payType, String tradeNo)
                throws RemoteException {
            content = "onPayQRCodeSuccess qrUrl:" + qrUrl + ";payType =" + payType + ";tradeNo=" + tradeNo;
            Loger.d("onPayQRCodeSuccess  content:" + content + ";thradid =" + Thread.currentThread().getId());
            mHandler.sendEmptyMessage(SHOW_TOAST);
        }

        @Override
        public void onPayQRCodeFail(String reason, String payType, String tradeNo)
                throws RemoteException {
            content = "onPayQRCodeFail reason:" + reason + ";payType =" + payType + ";tradeNo=" + tradeNo;
            Loger.d("onPayQRCodeFail  content:" + content);
            mHandler.sendEmptyMessage(SHOW_TOAST);
        }

        @Override
        public void onPaySuccess(String payType, String tradeNo) throws RemoteException {
            content = "onPaySuccess..payType =" + payType + ";tradeNo=" + tradeNo;
            Loger.d("onPaySuccess...content:" + content + ";thradid =" + Thread.currentThread().getId());
            mHandler.sendEmptyMessage(SHOW_TOAST);
            // After the service reports payment, the user record is reloaded through login, and
            // only that reload calls paySuccess.
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mActivity.showToast("支付成功");
                    login();
                }
            });
        }

        @Override
        public void onPayFail(String reason, String payType, String tradeNo)
                throws RemoteException {
            content = "onPayFail reason:" + reason + ";payType =" + payType + ";tradeNo=" + tradeNo;
            Loger.d("onPayFail  content:" + content);
            mHandler.sendEmptyMessage(SHOW_TOAST);
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // content is read when the runnable runs, not when it is posted, so it shows
                    // whatever the latest callback stored at that moment.
                    mActivity.showToast("支付失败：" + content);
                }
            });
        }

        @Override
        public void onMemberExpires(String string) throws RemoteException {

        }

    }

    /**
     * Produces a one-field JSON string such as {"tduid":"123"} from the current user id. A put
     * failure is logged and the possibly empty object is still returned.
     */
    private String buildThirdUserParamsJason() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("tduid", UserInfo.getInstance().id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Loger.d("buildThirdUserParamsJason   json=" + obj.toString());
        return obj.toString();

    }

    /**
     * Builds the order JSON the user center expects, using the current local time as order_time.
     * On any JSON error it returns an empty string, which is then passed on to the service as the
     * trade info.
     */
    public String creatTradeinfo(ProductModel data, String bi_product_type, String userInfo) {
        Date curTime = new Date();
        // Gives a 14-digit local timestamp, from year down to seconds, with no separators.
        SimpleDateFormat dateFormate = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = dateFormate.format(curTime);
        try {
            JSONObject obj = new JSONObject();
            obj.put("app_pkgname", mActivity.getPackageName());
            obj.put("out_trade_no", data.tradeid);
            obj.put("order_time", dateString);  //订单创建时间，当前时间
            obj.put("order_time_expire", "3");
            obj.put("currency", "CNY");
            obj.put("product_name", data.productname);
            obj.put("product_id", data.id);
            obj.put("product_desc", data.productsubname); //描述
            // Converts yuan to fen, rounding to the nearest unit: 9.99 * 100 is 998.999… in double
            // arithmetic and rounds to 999, and 12.5 becomes 1250.
            obj.put("total_amount", Math.round(data.amount * 100));   //元转成分
            obj.put("notify_url", data.pay_callback);
            obj.put("merchant_code", "YOUR_MERCHANT_CODE");
            // Both this value and bi_info are nested JSON serialised as strings, not as JSON
            // objects.
            obj.put("Thirduser_params", buildThirdUserParamsJason());
            JSONObject biobj = new JSONObject();
            biobj.put("bi_product_type", bi_product_type);
            biobj.put("bi_product_id", data.id);
            biobj.put("bi_product_name", data.productname);
            obj.put("bi_info", biobj.toString());
            String tradeinfo = obj.toString();
            Loger.d("creatTradeinfo  tradeinfo:" + tradeinfo);
            return tradeinfo;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Logs in again with the stored device id to refresh the user after a service payment. The
     * refreshed user is copied into the UserInfo singleton and saved before paySuccess fires.
     */
    private void login() {
        HashMap<String, Object> map = HashMapFilterNull.getMap();
        map.put("diu", SharedPreferencesUtils.loadDeviceId(mActivity));
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().login(map), new RxCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data, CallbackListener.EntityBody entityBody) {
                // A successful response with null data does nothing, so paySuccess is not called.
                if (data != null) {
                    UserInfo.cloneUser(data);
                    SharedPreferencesUtils.saveUserInfo(mActivity, UserInfo.toJson(data));

                    SharedPreferencesUtils.saveUID(mActivity, data.id);
                    paySuccess();
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                // Retries every 500 ms. retryTime is incremented only after each retried call, so
                // with a start of 0 the checks see 0 through 5 and schedule six retries; the
                // seventh failure shows "network error".
                if (retryTime <= 5) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            login();
                            retryTime++;

                        }
                    }, 500);

                } else {
                    mActivity.showToast("网络错误");
                }
            }
        });
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built this object. It carries the SHOW_TOAST messages and the delayed login retries.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Loger.i("handleMessage msg = " + msg);

        }
    };
    /**
     * Written from binder callback threads and read later in UI runnables; it holds the
     * description from the most recent callback.
     */
    String content;
    private void paySuccess() {
        Loger.d("购买成功");
        // Completion is signalled only by posting PayEventBus(0) to the default EventBus; this
        // class does nothing further after a purchase.
        EventBus.getDefault().post(new PayEventBus(0));

    }
}
