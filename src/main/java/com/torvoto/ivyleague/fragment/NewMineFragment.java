/*
 * Drives a TV account screen: it shows the user's id or device id with the remaining VIP days,
 * loads purchasable products and the kefu_pic image from the server, and takes a chosen product
 * through one of four channel-specific payment routes. onViewCreated sets up the product list,
 * fills the data through initData and, for the "leiniao" channel, binds a user-centre service
 * whose listener later carries that route forward. A click needs a bound openid; then loadPayOrder
 * fetches the order and toPay picks the route from the channel string. The other three routes end
 * a successful payment in paySuccess, which calls the host's OnRefreshView, re-runs initData and
 * posts a PayEventBus; the toPayLeiniao route instead calls login to reload the user. Shared state
 * across these steps includes mProductModels, the pending mProductModel, the bound service
 * mIServiceCallback and the content string the listener writes.
 */
package com.torvoto.ivyleague.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.coocaa.ccapi.CcApi;
import com.coocaa.ccapi.OrderData;
import com.torvoto.ivyleague.R;
import com.torvoto.ivyleague.WXLoginActivity;
import com.torvoto.ivyleague.base.BaseFragment;
import com.torvoto.ivyleague.base.GlobalApplication;
import com.torvoto.ivyleague.data.PayResultModel;
import com.torvoto.ivyleague.event.LoginEventBus;
import com.torvoto.ivyleague.event.PayEventBus;
import com.torvoto.ivyleague.utils.DisplayAdaptive;
import com.torvoto.ivyleague.utils.ImageLoader;
import com.torvoto.ivyleague.utils.SharedPreferencesUtils;
import com.torvoto.ivyleague.utils.StringUtils;
import com.google.gson.Gson;
import com.owen.adapter.CommonRecyclerViewAdapter;
import com.owen.adapter.CommonRecyclerViewHolder;
import com.owen.tvrecyclerview.utils.Loger;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.ixdatia.datasdk.HashMapFilterNull;
import com.ixdatia.datasdk.model.ProductModel;
import com.ixdatia.datasdk.model.UserInfo;
import com.ixdatia.datasdk.model.VipkfModel;
import com.ixdatia.datasdk.rxutils.CallbackListener;
import com.ixdatia.datasdk.rxutils.RxCallback;
import com.ixdatia.datasdk.rxutils.RxHelper;
import com.tcl.usercenter.aidl.IUserCenterListener;
import com.tcl.usercenter.aidl.IUserCenterService;
import com.xiaomi.mitv.osspay.sdk.data.PayOrder;
import com.xiaomi.mitv.osspay.sdk.proxy.PayCallback;
import com.xiaomi.mitv.osspay.sdk.proxy.ThirdPayProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class NewMineFragment extends BaseFragment {

    private static final String TAG = NewMineFragment.class.getSimpleName();
    /**
     * Host callback, set through setOnRefreshView. paySuccess and refreshHome dereference it
     * without a check, so it must be set before a payment can succeed or a LoginEventBus can
     * arrive.
     */
    private OnRefreshView mOnRefreshView;
    /**
     * onActivityResult matches this code to pick up the result of the activity started by
     * toPayDamai.
     */
    private final int REQUEST_PAY_CASH_CODE = 6;//大麦支付返回码

    @BindView(R.id.tvGetVip)
    TextView tvGetVip;

    @BindView(R.id.list_vip)
    TvRecyclerView mListVipView;

    @BindView(R.id.tv_vip_nums)
    TextView tv_vip_nums;

    @BindView(R.id.iv_mine_ewm)
    ImageView iv_mine_ewm;

    /**
     * Loaded in onViewCreated and started on tvGetVip as it gains or loses focus.
     */
    private Animation mScaleSmallAnim;
    private Animation mScaleBigAnim;


    private ListOptsAdapter mListOptsAdapter;
    /**
     * Copied from GlobalApplication.umeng_channel when the view is created. toPay switches on it
     * to choose the payment route, and onDestroyView checks it to decide whether to unbind.
     */
    private String mCurrentChannel;

    /**
     * Products shown in the list. Item clicks index into it by adapter position, and initData
     * fills it from the server.
     */
    private ArrayList<ProductModel> mProductModels = new ArrayList<>();

    public String from = "";
    /**
     * This counter is only ever incremented, so it counts retries across every login call made
     * during the fragment's life.
     */
    private int retryTime = 0;//重试连接次数

    public static NewMineFragment newInstance() {
        return new NewMineFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_mine;
    }
    @Override
    public boolean isNeedScrollTop() {
        return false;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needed so refreshHome receives LoginEventBus posts; onDestroyView unregisters the
        // fragment.
        EventBus.getDefault().register(this);//注册订阅者

        mCurrentChannel = GlobalApplication.umeng_channel;



        //命名缩放动画执行
        mScaleBigAnim = AnimationUtils.loadAnimation(mActivity, R.anim.scale_big_anim);
        // Both animations must exist before initData runs, because the focus listener that
        // initData puts on tvGetVip starts them.
        mScaleSmallAnim = AnimationUtils.loadAnimation(mActivity, R.anim.scale_small_anim);
        // fillAfter keeps each animation's end scale, so the button stays enlarged while it has
        // focus and shrunk after it loses focus.
        mScaleBigAnim.setFillAfter(true);
        mScaleSmallAnim.setFillAfter(true);


        //列表初始化
        initRecommendListView();

        //初始化数据
        initData();

        //雷鸟事件绑定
        toBindLeiniao();

    }

    /**
     * 雷鸟事件绑定
     */
    private void toBindLeiniao() {
        // Only this channel binds the service. On other channels mIServiceCallback stays null.
        if (GlobalApplication.umeng_channel.equals("leiniao")) {

            Intent intent = new Intent();
            intent.setAction("com.tcl.usercenter.UserCenterService");//服务的action
            intent.setPackage("com.tcl.usercenter");//服务的包名

            // bindService only starts the binding. mIServiceCallback is set later in
            // onServiceConnected, so a payment attempted before then finds it null and does
            // nothing.
            boolean testResult = getActivity().bindService(intent, usercenterConnection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "testResult = " + testResult + ";mainthreadid =" + Thread.currentThread().getId());
        }

    }

    /**
     * 初始化列表
     */
    private void initRecommendListView() {

        // Applies a 50 px spacing between the product items.
        mListVipView.setSpacingWithMargins(0, 50);
        //当下线路列表
        mListOptsAdapter = new ListOptsAdapter(getContext(), mProductModels);
        mListVipView.setAdapter(mListOptsAdapter);
        // The shared focus border is shown while the list holds focus and hidden when focus leaves
        // it.
        mListVipView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mFocusBorder != null) {
                    mFocusBorder.setVisible(hasFocus);
                }
            }
        });
        mListVipView.setOnItemListener(new SimpleOnItemListener() {
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // 50 is a design-size radius; DisplayAdaptive converts it to device pixels before
                // the border is moved onto the item and scaled to 1.1 times its size.
                float roundRadius = DisplayAdaptive.getInstance().toLocalPx(50);
                onMoveFocusBorder(itemView, 1.1f, roundRadius);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                if (mProductModels != null && !mProductModels.isEmpty()) {
                    // Paying requires a bound openid. Without one, the click shows a toast, opens
                    // WXLoginActivity and stops there.
                    if (TextUtils.isEmpty(UserInfo.getInstance().openid)) {
                        showToast("请先绑定微信");

                        Intent intent = new Intent(getActivity(), WXLoginActivity.class);
                        startActivity(intent);
                        return;
                    }

                    // The clicked product is kept in mCurProductModel. Only its id is sent to the
                    // server, which answers with the order that toPay uses.
                    mCurProductModel = mProductModels.get(position);

                    //发起网络请求支付订单
                    loadPayOrder(mCurProductModel.id);
                }
            }
        });

    }



    private void initData() {
        String showId = "";
        // A user id that is empty or "0" counts as no account, so the locally stored device id is
        // shown instead. For example, id "42" gives "用户42".
        if (!isEmpty(UserInfo.getInstance().id) && !("0").equals(UserInfo.getInstance().id)) {
            showId = "用户" + UserInfo.getInstance().id;
        } else {
            //自定义设备id
            showId = SharedPreferencesUtils.loadDeviceId(mActivity);
        }

        String text = showId;
        // For a VIP user the remaining days are appended. With id "42" and 30 days left the text
        // becomes "用户42 会员还有30天".
        if (GlobalApplication.isVipUser()) {
            text += " 会员还有" + UserInfo.getInstance().remaindays + "天";
        }

        tv_vip_nums.setText(text);

        //马上领取
        tvGetVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tvGetVip.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (hasFocus) {
                        tvGetVip.setTextColor(getResources().getColor(R.color.colorOrange));
                        tvGetVip.startAnimation(mScaleBigAnim);
                    } else {
                        tvGetVip.setTextColor(getResources().getColor(R.color.c_333333));
                        tvGetVip.startAnimation(mScaleSmallAnim);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Puts focus on the product list when the screen opens or refreshes.
        mListVipView.requestFocus();

        // The request runs asynchronously through RxHelper. Its callback fills the list and the
        // image, and a failure is ignored.
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().getProductList("1"), new RxCallback<VipkfModel>() {
            @Override
            public void onSuccess(VipkfModel data, CallbackListener.EntityBody errorBody) {
                if (data != null) {
                    ArrayList<ProductModel> datas = data.product;
                    // The list is filled only while it is still empty. A later initData call,
                    // after a login or a payment, keeps the existing items but still refreshes the
                    // text and the image.
                    if (datas != null && !datas.isEmpty() && mProductModels.isEmpty()) {
                        mProductModels.clear();
                        mProductModels.addAll(datas);
                        mListOptsAdapter.notifyDataSetChanged();
                        if (datas != null && datas.size() > 0) {
                            // Selects the last item at once, then moves the selection to position
                            // 3 half a second later.
                            mListVipView.setSelection(datas.size() - 1);
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListVipView.setSelection(3);
                            }
                        }, 500);
                    }
                    // The image is loaded only when the response carries a kefu_pic URL. The
                    // bundled icon_ewm is used while it loads and if it fails.
                    if (!TextUtils.isEmpty(data.kefu_pic)) {
                        ImageLoader.getInstance().load(mActivity, data.kefu_pic, iv_mine_ewm,
                                new RequestOptions().placeholder(R.drawable.icon_ewm).error(R.drawable.icon_ewm));
                    }
                }
            }

            @Override
            public void onFailure(String e, int errorCode) {
            }
        });
    }


    /**
     * Binds each ProductModel to an item_new_mine row, showing the product picture.
     */
    private class ListOptsAdapter extends CommonRecyclerViewAdapter<ProductModel> {

        public ListOptsAdapter(Context context, List datas) {
            super(context, datas);
        }

        @Override
        public void onBindItemHolder(CommonRecyclerViewHolder helper, ProductModel item, int position) {
            //helper --> 对应Item布局的ViewHolder对象，不存在null对象，可以放心使用
            //item   --> 当前位置的item对象，不存在null对象，可以放心使用
            //position --> 当前位置Item的position

            ImageView ivVipItem = helper.getHolder().getConvertView().findViewById(R.id.ivVipItem);
            // The picture URL goes through StringUtils.addHttpUrl first. Using the application
            // context ties the Glide request to the app's lifecycle rather than the fragment's.
            Glide.with(GlobalApplication.getAppContext())
                    .load(StringUtils.addHttpUrl(item.pic))
                    .into(ivVipItem);

        }

        @Override
        public int getItemLayoutId(int viewType) {
            //返回Item布局ID
            return R.layout.item_new_mine;
        }

    }


    /**
     * Logs in again with the stored device id. On success it replaces the in-memory user, saves it
     * and its id to shared preferences, and re-runs initData so the VIP text updates. The
     * toPayLeiniao route calls this after a payment succeeds.
     */
    public void login(final boolean fromRetry) {
        HashMap<String, Object> params = HashMapFilterNull.getMap();
        params.put("diu", SharedPreferencesUtils.loadDeviceId(mActivity));
        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().login(params), new RxCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data, CallbackListener.EntityBody errorBody) {
                // A null user in the response changes nothing.
                if (data != null) {
                    //记录当前用户信息
                    UserInfo.cloneUser(data);
                    //保存用户信息
                    SharedPreferencesUtils.saveUserInfo(mActivity, UserInfo.toJson(data));
                    SharedPreferencesUtils.saveUID(mActivity, data.id);
                    initData();
                }
            }

            @Override
            public void onFailure(String e, int errorCode) {

                // A failure seen while the counter is 0 to 5 schedules another attempt 500 ms
                // later on mHandler. The counter rises after each resend, and once a failure sees
                // it above 5 the user gets a network-error toast.
                if (retryTime <= 5) {
                    //重新请求
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            login(false);
                            retryTime++;
                        }
                    }, 500);
                } else {
                    showToast("网络错误");
                    // Leaving the screen entirely: the host activity is finished.
                    getActivity().finish();
                }
            }
        });
    }


    /**
     * Asks the server to create an order for the product id, the current user id and the channel,
     * then passes the returned order model to toPay. A failure shows the server's message.
     */
    private void loadPayOrder(final String product_id) {

        // API level 18 is the floor for every payment route; older systems get a toast and no
        // request is made.
        if (Build.VERSION.SDK_INT < 18) {
            Toast.makeText(getActivity(), "检测到您的系统版本过低，请升级系统后重试", Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, Object> params = HashMapFilterNull.getMap();
        params.put("product_id", product_id);
        params.put("uid", UserInfo.getInstance().id);
        params.put("channel", GlobalApplication.umeng_channel);

        RxHelper.getInstance().enqueue(mActivity, RxHelper.apiService().getPayOrder(params), new RxCallback<ProductModel>() {
            @Override
            public void onSuccess(ProductModel data, CallbackListener.EntityBody errorBody) {
                // The product id is written onto the response so later steps, such as
                // creatTradeinfo's product_id and bi_product_id, carry the chosen product's id.
                data.id = product_id;
                toPay(data);
            }

            @Override
            public void onFailure(String e, int errorCode) {
                showToast(e);
            }
        });

    }

    private void toPay(ProductModel productModel) {

        // A null order is ignored before any state changes.
        if (productModel == null) return;

        // This flag is cleared before dispatching, even when the channel matches no route.
        GlobalApplication.isNewMainTask = false;

        int payType = -1;
        // Maps the channel string to a route number. Any other channel gets -1, which the next
        // switch ignores, so nothing is paid.
        switch (mCurrentChannel) {
            case "xiaomi":
                payType = 1;
                break;
            case "leiniao":
                payType = 2;
                break;
            case "damai":
                payType = 3;
                break;
            case "kukai":
                payType = 0;
                break;
            default:
                payType = -1;
        }
        // 0 goes to toPayKukai, 1 to toPayXiaomi, 2 to toPayLeiniao and 3 to toPayDamai.
        switch (payType) {
            case 0:
                toPayKukai(productModel);
                break;
            case 1:
                toPayXiaomi(productModel);
                break;
            case 2:
                toPayLeiniao(productModel);
                break;
            case 3:
                toPayDamai(productModel);
                break;
            default:
                break;
        }

    }

    /**
     * Created by toPayXiaomi on each payment.
     */
    private ThirdPayProxy thirdPayProxy;

    /**
     * Produces a one-field JSON text {"tduid": <user id>}. creatTradeinfo nests this text as a
     * string value, not as an object.
     */
    private String buildThirdUserParamsJason() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tduid", UserInfo.getInstance().id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String json = jsonObject.toString();
        Log.i(TAG, "buildThirdUserParamsJason   json=" + json);
        return json;
    }

    // 结算信息封装
    public String creatTradeinfo(ProductModel productModel, String productType, String productId) {

        // Builds the trade JSON text that userDetail passes to userPayAndLogin. The fields come
        // from the server order, and order_time is the current local time.
        Date date = new Date();
        // The pattern gives a 14-digit timestamp: year, month, day, hour, minute, second.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String order_time = simpleDateFormat.format(date);

        String tradeinfo = "";
        try {
            JSONObject json = new JSONObject();
            json.put("app_pkgname", getActivity().getPackageName());
            json.put("out_trade_no", productModel.tradeid);
            json.put("order_time", order_time);

            json.put("order_time_expire", "3");
            json.put("currency", "CNY");
            json.put("product_name", productModel.productname);
            json.put("product_id", productModel.id);
            json.put("product_desc", productModel.productsubname);
            // The amount is converted to whole cents with rounding. For example, 19.9 * 100
            // evaluates to about 1989.9999, and Math.round turns it into 1990.
            json.put("total_amount", Math.round(productModel.amount * 100));
            json.put("notify_url", productModel.pay_callback);

            json.put("merchant_code", "YOUR_MERCHANT_CODE");

            // Stored as a JSON string inside the outer object, so the receiver gets escaped text
            // rather than a nested object.
            json.put("Thirduser_params", buildThirdUserParamsJason());

            JSONObject bi_info_json = new JSONObject();
            bi_info_json.put("bi_product_type", productType);
            bi_info_json.put("bi_product_id", productModel.id);
            bi_info_json.put("bi_product_name", productModel.productname);
            // Also nested as a string. productType is the label the caller passes in.
            json.put("bi_info", bi_info_json.toString());
            tradeinfo = json.toString();
            Log.d(TAG, "creatTradeinfo  tradeinfo:" + tradeinfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tradeinfo;
    }

    /**
     * 大麦支付
     */
    private void toPayDamai(ProductModel productModel) {
        // The null guard repeats toPay's check, so the method is also safe to call directly.
        if (productModel == null) return;

        // All extras come from the server order, except packageName, which is this app's own
        // package.
        Intent intent = new Intent();
        intent.putExtra("cashAmt", productModel.cashAmt);
        intent.putExtra("productName", productModel.productName);
        intent.putExtra("chargingName", productModel.chargingName);
        intent.putExtra("chargingDuration", productModel.chargingDuration);
        intent.putExtra("appendAttr", productModel.appendAttr);
        intent.putExtra("partnerId", productModel.partnerId);
        intent.putExtra("packageName", mActivity.getPackageName());
        intent.putExtra("trade_no", productModel.trade_no);
        intent.putExtra("notifyUrl", productModel.notifyUrl);
        intent.putExtra("token", productModel.token);
        intent.setAction("com.hiveview.pay.cashpay");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Started from the fragment so the result comes back to this fragment's onActivityResult
        // with REQUEST_PAY_CASH_CODE.
        startActivityForResult(intent, REQUEST_PAY_CASH_CODE);
    }

    /**
     * The server order pending for the toPayLeiniao route. It is kept here because the payment
     * actually starts later, in myListener.userDetail.
     */
    private ProductModel mProductModel;
    /**
     * The product the user last clicked in the list.
     */
    ProductModel mCurProductModel;

    /**
     * 雷鸟支付
     *
     * @param productModel
     */
    private void toPayLeiniao(ProductModel productModel) {
        // Stored before the service call, because the chain that follows runs on the service's
        // callbacks: isUserLogin, then optionally onLoginSuccess, then userDetail, which reads it.
        mProductModel = productModel;
        try {
            // Before onServiceConnected has run, this is null and the tap does nothing.
            if (mIServiceCallback != null) {
                //参数为应用的id
                mIServiceCallback.getUserLoginStatus("YOUR_TCL_APP_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 小米支付
     *
     * @param productModel
     */
    private void toPayXiaomi(final ProductModel productModel) {
        thirdPayProxy = ThirdPayProxy.instance(mActivity);

        // Devices without the needed feature get a toast and no order is created.
        if (!thirdPayProxy.isSupportFeature()) {
            showToast("电视/系统版本不支持,请用旧版sdk或者升级系统");
            return;
        }
        thirdPayProxy.setUsePreview(false);

        // appid must be a decimal string, because Long.valueOf throws on anything else.
        thirdPayProxy.createOrderAndPay(Long.valueOf(productModel.appid), //小米渠道虚拟商品的appId
                productModel.custOrderId, //小米支付商品的订单id
                productModel.productName,
                productModel.price,
                productModel.orderDesc,
                productModel.productName,
                new PayCallback() {
                    @Override
                    public void onSuccess(PayOrder p) {
                        Loger.i("toPayXiaomionSuccess");

                        paySuccess();

                        showToast("支付成功");
                    }

                    @Override
                    public void onError(int error, String msg) {
                        Loger.i("toPayXiaomi code:" + error + ",message:" + msg);
                        // Any other error code is shown raw, with its code and message.
                        if (error == 40004) {//取消支付
                            showToast("取消支付");
                        } else {
                            showToast("code:" + error + ",message:" + msg);
                        }
                    }
                });

    }

    /**
     * 酷开支付
     *
     * @param productModel
     */
    private void toPayKukai(ProductModel productModel) {
        CcApi mCcApi;
        // A new CcApi is created for every purchase.
        mCcApi = new CcApi(mActivity);
        OrderData data = new OrderData();
        data.setappcode(productModel.appcode);
        data.setProductName(productModel.productname);
        data.setProductType(productModel.producttype);
        data.setSpecialType(productModel.specialtype);
        data.setTradeId(productModel.tradeid);
        data.setamount(productModel.amount);

        mCcApi.purchase(data, new CcApi.PurchaseCallBack() {   //调用支付接口。
            @Override
            public void pBack(int resultCode, String tradeId, String usertype, String returnInfo, double balance,
                              String payCode) {
                //参数说明: resultcode:0 交易成功   1 交易失败
                //tradeId:交易订单号   usertype:用户等级   balance:账户余额   payCode：支付方式
                //returnInfo:返回信息
                String res = null;
                // A result of 0 counts as paid and runs paySuccess. 1 is reported as failure, and
                // any other code is reported as an exception.
                if (resultCode == 0) {
                    paySuccess();
                    res = "成功";
                } else if (resultCode == 1) {
                    res = "失败";
                } else {
                    res = "异常";
                }
                Loger.d("支付：" + res + "\n订单号：" + tradeId + "\n返回信息：" + returnInfo + "\n用户等级：" + usertype +
                        "\n账户余额：" + balance + "\n支付方式：" + payCode);
                // The long toast shows the full payment result, including the order number and
                // balance.
                Toast.makeText(mActivity, "支付：" + res + "\n订单号：" + tradeId + "\n返回信息：" + returnInfo + "\n用户等级：" + usertype +
                        "\n账户余额：" + balance + "\n支付方式：" + payCode, Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * 支付成功刷新界面
     */
    private void paySuccess() {
        // The host is told at once. The fragment's own data reload and the PayEventBus post follow
        // 500 ms later on a new main-thread Handler.
        mOnRefreshView.refreshView(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();

                // Other EventBus subscribers receive PayEventBus(0) after each successful payment.
                EventBus.getDefault().post(new PayEventBus(0));
            }
        }, 500);
    }


    public void setOnRefreshView(OnRefreshView onRefreshView) {
        this.mOnRefreshView = onRefreshView;
    }

    /**
     * refreshView receives true after a payment and false after a LoginEventBus.
     */
    public interface OnRefreshView {
        void refreshView(boolean refresh);
    }

    /* EventBus的方法*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshHome(LoginEventBus loginEventBus) {
        // ThreadMode.MAIN delivers this on the UI thread, so views can be updated directly. The
        // host is told first, then initData reloads the data.
        Loger.i("登录成功刷新");
        mOnRefreshView.refreshView(false);

        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any exception from unbinding or unregistering is swallowed, so teardown does not throw.
        try {
            // Only the leiniao channel binds the user centre (toBindLeiniao).
            if (usercenterConnection != null && "leiniao".equals(mCurrentChannel)) {
                getActivity().unbindService(usercenterConnection);
            }
            EventBus.getDefault().unregister(this);
        }catch (Exception e){

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes are left to super.
        if (requestCode == REQUEST_PAY_CASH_CODE) {

            try {
                // The result arrives as a JSON string in the payCashResult extra. A missing intent
                // or unparsable JSON throws inside the try and is only printed.
                String payCashResult = data.getStringExtra("payCashResult");
                PayResultModel payResultModel = new Gson().fromJson(payCashResult, PayResultModel.class);
                Loger.d(payCashResult);
                showToast(payResultModel.message);
                // "N000000" is treated as a successful payment. The server's message is shown
                // either way.
                if (payResultModel.code.equals("N000000")) {
                    // The guard exists because paySuccess dereferences mOnRefreshView.
                    if (mOnRefreshView != null) {
                        paySuccess();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    //=====================雷鸟分割线================
    IUserCenterService mIServiceCallback;
    /**
     * Connection for the user-centre service bound in toBindLeiniao. Connecting sets
     * mIServiceCallback and registers a listener, and disconnecting only logs.
     */
    ServiceConnection usercenterConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            // asInterface wraps the binder in the service's AIDL proxy, or returns a local object
            // if the service runs in this process.
            mIServiceCallback = IUserCenterService.Stub.asInterface(service);
            if (mIServiceCallback != null) {
                try {
                    // Without this listener none of the myListener callbacks, including the
                    // payment results, would reach the fragment.
                    mIServiceCallback.addListener(new myListener(), "YOUR_TCL_APP_ID");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Receives the user-centre service's callbacks. These arrive on binder threads, so service
     * calls and toasts are sent to the UI thread with runOnUiThread. Most callbacks also write
     * content and send SHOW_TOAST to mHandler.
     */
    public class myListener extends IUserCenterListener.Stub {
        @Override
        public void isUserLogin(boolean isLogin) throws RemoteException {
            Log.d(TAG, "isUserLogin isLogin:" + isLogin);
            // content is a shared field, written here on a binder thread and read later by
            // onPayFail's UI runnable.
            content = "" + isLogin;
            mHandler.sendEmptyMessage(SHOW_TOAST);
            if (mIServiceCallback != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // A logged-in user goes straight to fetching details. Otherwise the
                            // login page is opened, and its success arrives in onLoginSuccess.
                            if (isLogin) {
                                mIServiceCallback.getUserDetailInfo("YOUR_TCL_APP_ID");
                            } else {
                                mIServiceCallback.userLogin("YOUR_TCL_APP_ID", getActivity().getPackageName(), true, "usertest_login");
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
            Log.d(TAG, "userDetail 1000 info:" + info);
            content = "userDetail =" + info;
            mHandler.sendEmptyMessage(SHOW_TOAST);

            // Details that come before any product was chosen start no payment.
            if (mIServiceCallback != null && mProductModel != null) {
                // Builds the trade text from the pending server order and asks the service to log
                // in and pay in one call. The payment outcome comes back through onPaySuccess or
                // onPayFail.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            String tradeinfo = creatTradeinfo(mProductModel, "usertest_loginandstartpaypage", info);
                            mIServiceCallback.userPayAndLogin("YOUR_TCL_APP_ID", tradeinfo, info, "userPayAndLogin");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });
            }
        }

        /**
         * The address, member-expiry, auto-login and logout callbacks do not continue the payment
         * chain. At most they record content and notify mHandler.
         */
        @Override
        public void onGetAddressSuccess(String list) throws RemoteException {
            Log.d(TAG, "onGetAddressSuccess...list:" + list);
            content = list;
            mHandler.sendEmptyMessage(SHOW_TOAST);

        }

        @Override
        public void onGetAddressFail(String reason) throws RemoteException {
            Log.d(TAG, "onGetAddressFail...reason:" + reason);
            content = reason;
            mHandler.sendEmptyMessage(SHOW_TOAST);
        }

        @Override
        public void onMemberExpires(String info) throws RemoteException {
        }

        @Override
        public void onEditAddressFinish() throws RemoteException {
            Log.d(TAG, "onEditAddressFinish...");
            content = "onEditAddressFinish";
            mHandler.sendEmptyMessage(SHOW_TOAST);
        }

        @Override
        public void onLoginSuccess() throws RemoteException {
            Log.d(TAG, "onLoginSuccess...");
            content = "onLoginSuccess";
            mHandler.sendEmptyMessage(SHOW_TOAST);
            // After an interactive login, the user details are requested, which continues into
            // userDetail and starts the payment.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mIServiceCallback.getUserDetailInfo("YOUR_TCL_APP_ID");//参数为应用的appid
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        @Override
        public void onLoginFail() throws RemoteException {
            Log.d(TAG, "onLoginFail...");
            content = "onLoginFail";
            mHandler.sendEmptyMessage(SHOW_TOAST);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Login failure ends the chain, and the user must tap the product again.
                    showToast("登录失败，请重试");
                }
            });
        }

        @Override
        public void onAutoLoginSuccess(String token) throws RemoteException {
            Log.d(TAG, "onAutoLoginSuccess  token:" + token);
            content = "token:" + token;
            mHandler.sendEmptyMessage(SHOW_TOAST);
        }

        @Override
        public void onAutoLoginFail() throws RemoteException {
            Log.d(TAG, "onAutoLoginFail...");
            content = "onAutoLoginFail";
            mHandler.sendEmptyMessage(SHOW_TOAST);
        }

        @Override
        public void onLogoutSuccess() throws RemoteException {
            Log.d(TAG, "onLogoutSuccess...");
            content = "onLogoutSuccess";
            mHandler.sendEmptyMessage(SHOW_TOAST);
        }

        @Override
        public void onLogoutFail() throws RemoteException {
            Log.d(TAG, "onLogoutFail...");
            content = "onLogoutFail";
            mHandler.sendEmptyMessage(SHOW_TOAST);
        }

        @Override
        public void onPayQRCodeSuccess(final String qrUrl, final String payType, final String tradeNum)
                throws RemoteException {
            content = "onPayQRCodeSuccess qrUrl:" + qrUrl + ";payType =" + payType + ";tradeNo=" + tradeNum;
            Log.d(TAG, "onPayQRCodeSuccess  content:" + content + ";thradid =" + Thread.currentThread().getId());
            mHandler.sendEmptyMessage(SHOW_TOAST);

        }

        @Override
        public void onPayQRCodeFail(String reason, String payType, String tradeNum)
                throws RemoteException {
            content = "onPayQRCodeFail reason:" + reason + ";payType =" + payType + ";tradeNo=" + tradeNum;
            Log.d(TAG, "onPayQRCodeFail  content:" + content);
            mHandler.sendEmptyMessage(SHOW_TOAST);
        }

        @Override
        public void onPaySuccess(String payType, String tradeNum)
                throws RemoteException {
            content = "onPaySuccess..payType =" + payType + ";tradeNo=" + tradeNum;
            Log.d(TAG, "onPaySuccess...content:" + content + ";thradid =" + Thread.currentThread().getId());
            mHandler.sendEmptyMessage(SHOW_TOAST);

            // The toast and the login request run on the UI thread. login's success re-runs
            // initData, so the VIP text reflects the new status.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("支付成功");

                    login(false);// 发请求校验vip状态
                }
            });
        }

        @Override
        public void onPayFail(String reason, String payType, String tradeNum)
                throws RemoteException {
            content = "onPayFail reason:" + reason + ";payType =" + payType + ";tradeNo=" + tradeNum;
            Log.d(TAG, "onPayFail  content:" + content);
            mHandler.sendEmptyMessage(SHOW_TOAST);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the content string built above, which includes the reason, pay type
                    // and trade number.
                    showToast("支付失败：" + content);
                }
            });
        }
    }

    /**
     * Message code the listener sends to mHandler after each recorded callback.
     */
    public final int SHOW_TOAST = 6001;
    /**
     * Last callback summary written by myListener, used for logging and for the payment-failure
     * toast.
     */
    String content;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the fragment. login uses it for delayed retries, and SHOW_TOAST messages sent to
     * it are only logged.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg = " + msg);
        }
    };

    //=====================雷鸟支付结束================

}
