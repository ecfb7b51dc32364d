/*
 * Drives the account registration dialog. The user enters a name and password, or they are
 * generated when the dialog is opened with type 1. register masks the listed words in the name and
 * checks the format. It then posts an encrypted request and decrypts the reply, which is a JSON
 * array holding the cipher text and the IV. When the status is 0, registerComplete stores the
 * account and posts a success message to mHandler; the handler returns to the login dialog and
 * sends a local broadcast. Toasts also go through mHandler. processLogic creates that handler, so
 * it must run before any register call or showToast.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.LoginResponse;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.SDKManagerUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XNetworkUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.ss.android.common.lib.EventUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏注册界面
 */
public class SPRegister extends BaseDialog {
    /**
     * Used for every resource-id lookup, for the dialogs and for the broadcast.
     */
    private Context mContext;
    private EditText mEtUserName;
    private EditText mEtPassword;
    private TextView mBtnRegister;
    private TextView mTxtBackLogin;
    private ImageView mBack;
    private TextView mAgreement;
    private CheckBox check_box;
    /**
     * Created in processLogic and bound to that thread's looper. showToast and registerComplete
     * post to it, so UI work runs on that thread whichever thread calls them.
     */
    private Handler mHandler;
    /**
     * The stored account is read back after saving so that its type can be changed and it can be
     * saved again under "cslogin".
     */
    private Account mLastRegisterAccount;
    /**
     * 0 for a normal open. 1 means generate the credentials, register at once and save a masked
     * password without a screenshot.
     */
    private int mIntoType = 0;
    private CheckBox mCbxJQProtocol;
    private boolean autoGenerateAcc;
    private TextView mCnLogoName;
    private TextView mEnLogoName;
    /**
     * True while the password is shown as plain text; it starts true to match the transformation
     * set in processLogic.
     */
    private boolean isChecked = true;
    /**
     * Message codes for mHandler: success starts the return to login, and error carries toast text
     * in msg.obj.
     */
    private final int success =1;
    private final int error=404;
    public SPRegister(Context context) {
        super(context, 1.0f);
        this.mContext = context;
    }

    public SPRegister(Context context, int type) {
        super(context, 1.0f);
        mIntoType = type;
        // Only type 1 turns on automatic account generation.
        autoGenerateAcc = type == 1;
        this.mContext = context;
    }

    /**
     * 切换到登陆界面
     *
     * @param isRegister 是否进行注册操作
     */
    private void backLogin(boolean isRegister) {
        // Dismisses this dialog first, then shows the login dialog held by MasterAPI if there is
        // one.
        this.dismiss();
        SPLogin spLogin = MasterAPI.getInstance().getLoginDialog();
        if (spLogin != null) {
            spLogin.show();
        }
    }


    /**
     * 头条注册事件上传
     */
    private void eventUpload(final String username, String plateform, boolean isSuccess) {
        if (MainSDK.getJrttType() == 1) {
            // Reports the register event only when getJrttType() is 1.
            EventUtils.setRegister(plateform, isSuccess);
        }
    }

    /**
     * 判断是否为纯数字
     *
     * @param str
     * @return
     */
    public static boolean isNumeric(String str) {
        // matches() needs the whole string to fit, so "123" gives true and "12a" gives false. The
        // empty string matches "[0-9]*" and gives true. A null argument throws when the matcher is
        // built.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }


    /**
     * 注册账号
     */
    private void register() {
        String name = mEtUserName.getText().toString().trim();
        // Each String.replace swaps every exact, case-sensitive occurrence, and the calls run in
        // order, so later patterns see the output of earlier ones. The masks do not always match
        // the pattern length. Example: "sbox" reaches the "sb" rule and becomes "**ox".
        String filteredName = name.replace("fuck","****")
                .replace("AIDS","****")
                .replace("aids","****")
                .replace("Aids","****")
                .replace("DICK","****")
                .replace("dick","****")
                .replace("Dick","****")
                .replace("penis","****")
                .replace("sex","***")
                .replace("SM","**")
                .replace("urban","*****")
                .replace("cao","***")
                .replace("TMD","***")
                .replace("urban-rivals","****")
                .replace("rivals","****")
                .replace("UR","**")
                .replace("ur","**")
                .replace("bt","**")
                .replace("butthead","****")
                .replace("butthole","****")
                .replace("cctv","****")
                .replace("CCTV","****")
                .replace("@sshole","****")
                .replace("a$$hole","****")
                .replace("a$shole","****")
                .replace("Admin","****")
                .replace("as$hole","****")
                .replace("ASS","**")
                .replace("asshole","****")
                .replace("bastard","****")
                .replace("bbscity","****")
                .replace("beijingspring","****")
                .replace("bignews","****")
                .replace("bitch","****")
                .replace("Bitch","****")
                .replace("bjzc","****")
                .replace("boxun","****")
                .replace("chengmingmag","****")
                .replace("chinesenewsweek","****")
                .replace("cunt","****")
                .replace("dajiyuan","****")
                .replace("damm","****")
                .replace("damn","****")
                .replace("dick","****")
                .replace("Dick","****")
                .replace("DICK","****")
                .replace("epochtimes","****")
                .replace("F.L.G","***")
                .replace("falun","****")
                .replace("fawanghuihui","****")
                .replace("fgmtv","****")
                .replace("flg","***")
                .replace("FLG","***")
                .replace("fofg","****")
                .replace("fosaon","****")
                .replace("fu(","***")
                .replace("fuc","***")
                .replace("Fuck","****")
                .replace("FUCK","****")
                .replace("FUCKYOU","****")
                .replace("fuckyou","****")
                .replace("fuk","***")
                .replace(",fv(","**")
                .replace("fvc","***")
                .replace("gamemaster","****")
                .replace("GAMEMASTER","****")
                .replace("gameMASTER","****")
                .replace("GAMEmaster","****")
                .replace("ＧＡＭＥ　ｍａｓｔｅｒ","****")
                .replace("ｇａｍｅ　ＭＡＳＴＥＲ","****")
                .replace("ＧＡＭＥ　ＭＡＳＴＥＲ","****")
                .replace("ｇａｍｅ　ｍａｓｔｅｒ","****")
                .replace("GameMaste","****")
                .replace("GameMaster","****")
                .replace("GAMEMASTER","****")
                .replace("gc365","****")
                .replace("globalrescue","****")
                .replace("Gm","**")
                .replace("gM","**")
                .replace("gm","**")
                .replace("minghui","****")
                .replace("mingpaonews","****")
                .replace("minhui","****")
                .replace("NMD","**")
                .replace("NND","***")
                .replace("nnd","***")
                .replace("on9","***")
                .replace("ON9","***")
                .replace("orgasmus","****")
                .replace("T.M.D","****")
                .replace("JB","**")
                .replace("jb","**")
                .replace("peacehall","****")
                .replace("penis","****")
                .replace("phuc","****")
                .replace("piss","****")
                .replace("PUSSY","****")
                .replace("pussy","****")
                .replace("renminbao","****")
                .replace("ri","**")
                .replace("SB","**")
                .replace("sb","**")
                .replace("screw","****")
                .replace("secretchina","****")
                .replace("sega","****")
                .replace("sex","****")
                .replace("sf","****")
                .replace("sh!t","****")
                .replace("shengda","****")
                .replace("SHIT","****")
                .replace("shit","****")
                .replace("shyt","****")
                .replace("SM","**")
                .replace("snatch","****")
                .replace("soundofhope","****")
                .replace("SUCK","****")
                .replace("suck","****")
                .replace("Suck","****")
                .replace("TMD","****")
                .replace("tmd","***")
                .replace("TNND","****")
                .replace("tnnd","****")
                .replace("WG","**")
                .replace("wg","**")
                .replace("WG","**")
                .replace("Wg","**")
                .replace("wG","**")
                .replace("wg","**")
                .replace("xinguangming","****")
                .replace("xinsheng","****")
                .replace("yuanming","****")
                .replace("zhengjian","****")
                .replace("zhengqing","****")
                .replace("zhengwunet","****")
                .replace("zhongguohun","****")
                .replace("j8","**")
                .replace("NPC","***");
        System.out.println(filteredName);
        // Writes the masked name back into the field so the user sees what was changed.
        mEtUserName.setText(filteredName);
        String password = mEtPassword.getText().toString().trim();
        XDeviceManager.getInstance().getImei(mContext);
        String phoneType = Build.MODEL; // 手机型号
        String phoneSys = "Android " + Build.VERSION.RELEASE; // 手机系统版本
        XNetworkUtil.getNetworkType(mContext);
        MasterAPI.getInstance().getGameParams().getReferer();
        MasterAPI.getInstance().getGameParams().getAd_param();
        SDKManagerUtils.getMetaValues(mContext, "app_id");
        // The request is sent only when CommonUtil.checkFormat accepts the masked name and the
        // password; otherwise nothing else happens here.
        if (CommonUtil.checkFormat(mContext, filteredName, password)) {
            ParamsGenerate paramsGenerate = new ParamsGenerate(mContext);
            paramsGenerate.put("username", name);
            paramsGenerate.put("password", password);
            // The generated data string for the REGISTER action is sent as the single form field
            // "data".
            String params = paramsGenerate.getHttpParams(Constant.REGISTER, 1);
            OkHttpParams keys = new OkHttpParams();
            keys.put("data", params);
            String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
            OkHttp.getInstance(mContext).post(url, keys, new OKHttpCallback() {
                @Override
                public void onSuccess(String response, Object id) {
                    boolean isSuccess = false;
                    try {
                        // The reply is a JSON array: element 0 is the cipher text and element 1 is
                        // the IV, and they are decrypted with the shared key into an object with
                        // "status" and "msg". Any parse or decrypt failure is caught and only
                        // printed, so no toast and no event are produced.
                        JSONArray jsonArray = new JSONArray(response);
                        String cipherText = jsonArray.optString(0);
                        String iv = jsonArray.optString(1);
                        String decrypt = AESEncryptor.decrypt(ParamsGenerate.getEncryptKey(), iv, cipherText);
                        JSONObject jsonObject = new JSONObject(decrypt);
                        String msg = jsonObject.optString("msg");
                        int status = jsonObject.optInt("status");
                        // Status 0 counts as success; any other status shows the server's message
                        // through the handler.
                        if(status==0){
                            registerComplete(null, name, password);
                            isSuccess = true;
                        }else {
                            showToast(msg);
                        }
                        // Reported for both outcomes, but only when the reply could be parsed.
                        eventUpload(name, "mobile", isSuccess);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // Network failures are only printed; the user gets no message.
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * 注册成功后的操作
     */
    private void registerComplete(LoginResponse loginResponse, String name, String password) {
        // Type 1 stores a row of asterisks instead of the generated password and takes no
        // screenshot. Other types store the real password and save a screenshot of the form.
        if (mIntoType == 1) {
            CommonUtil.saveLoginAccount(mContext, name, "*******", "csregister");
        } else {
            CommonUtil.saveLoginAccount(mContext, name, password, "csregister");
            saveAccountPic(name);
        }
        mLastRegisterAccount = CommonUtil.getLoginAccount(name);
        // If the saved account can be read back, its type is set to JQ_LOGIN and it is saved again
        // under "cslogin".
        if (mLastRegisterAccount != null) {
            mLastRegisterAccount.setType(Account.JQ_LOGIN);
            CommonUtil.saveLoginAccount(mLastRegisterAccount, "cslogin");
        }
        // Navigation runs through the handler, which calls backLogin and sends the
        // "com.sp.loginpage" broadcast with Native=register.
        mHandler.sendEmptyMessage(success);
    }


    /**
     * Draws the "register_root" view into a bitmap the size of the display and writes it as a PNG
     * named sp_<username>_<yyyyMMddHHmmss>.png in the root of external storage. The outcome is
     * reported by a toast.
     */
    private void saveAccountPic(String username) {
        // 屏幕宽度（像素）
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // 屏幕高度（像素）
        int height = wm.getDefaultDisplay().getHeight();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String time = sdf.format(curDate);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sp_" + username + "_" + time + ".png";

        View root = findViewById(XResourceUtil.getId(mContext,"register_root"));
        // The bitmap uses the display size, not the view's size, so any area the view does not
        // cover stays transparent.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        root.draw(c);
        File file = new File(path);
        FileOutputStream fos;
        try {
            // FileNotFoundException is thrown when the file cannot be created, for example when
            // the storage is missing or cannot be written. The method then shows a toast and
            // stops.
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showToast("保存失败！无法找到该路径,请确认手机中是否有插入SD卡!");
            return;
        }
        // PNG is lossless, so the quality value of 100 is ignored. compress returns false on
        // failure, which leads to the toast about storage permission.
        boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (saved) {
            showToast("注册成功！帐号信息截图已保存到相册中，帐号丢失可以查看截图找回，请妥善保管!");
        } else {
            showToast("保存失败！请在设置里面检查是否允许本游戏获取存储权限!");
        }
    }

    /**
     * 显示toast
     *
     * @param msg
     */
    private void showToast(String msg) {
        // Routes the text through mHandler so the toast is shown on the handler's thread, even
        // when this is called from a request callback.
        Message message = new Message();
        message.obj = msg;
        message.what = error;
        mHandler.sendMessage(message);
    }

    /**
     * 初始化控件
     */
    @Override
    protected void findViewById() {
        // Views are found by resource name at run time. The back-to-login field uses
        // "txt_login_phone" and the back icon uses "txt_register_back_login".
        mEtUserName = (EditText) findViewById(XResourceUtil.getId(mContext,"et_register_username"));
        mEtPassword = (EditText) findViewById(XResourceUtil.getId(mContext,"et_register_password"));
        mBtnRegister = (TextView) findViewById(XResourceUtil.getId(mContext,"btn_register_register"));
        mTxtBackLogin = (TextView) findViewById(XResourceUtil.getId(mContext,"txt_login_phone"));
        mBack = (ImageView) findViewById(XResourceUtil.getId(mContext,"txt_register_back_login"));
        mAgreement = (TextView) findViewById(XResourceUtil.getId(mContext,"txt_user_agreement"));
        check_box = (CheckBox) findViewById(XResourceUtil.getId(mContext,"check_box"));
        mCnLogoName = (TextView) findViewById(XResourceUtil.getId(mContext,"cn_logo_name"));
        mEnLogoName = (TextView) findViewById(XResourceUtil.getId(mContext,"en_logo_name"));
    }

    /**
     * 加载sp_register布局
     */
    @Override
    protected void loadLayout() {
        setContentView(XResourceUtil.getLayoutId(mContext,"sp_register"));
    }

    @Override
    public void onBackPressed() {
        // Shows the login dialog before the default back handling closes this dialog.
        backLogin(false);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click and compared with the clicked view's id.
        if (v.getId() == XResourceUtil.getId(mContext,"btn_register_register")) {
            register();
        } else if (v.getId() == XResourceUtil.getId(mContext,"txt_login_phone")) {
            // 不做处理
        } else if (v.getId() == XResourceUtil.getId(mContext,"txt_register_back_login")) {
            backLogin(false);
        } else if (v.getId() == XResourceUtil.getId(mContext,"txt_user_agreement")) {// 跳转用户协议界面
            XCommUtil.startWebViewActivity(mContext, "", Constant.CUSTOMER_AGREEMENT, "spsdk", false, null);
        } else if (v.getId() == XResourceUtil.getId(mContext,"check_box")) {// 切换密码显示与隐藏
            // When the password is hidden, one tap shows it. When it is shown, a confirm dialog
            // warns that a hidden password will not appear in the saved screenshot. Confirming
            // hides it and sets isChecked to false; cancelling keeps it visible.
            if (!isChecked) {
                mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isChecked = true;
            } else if (isChecked) {
                final MainDialog dialog = new MainDialog(mContext);
                dialog.setCancelIsGone(true);
                dialog.setConfimText("确定");
                dialog.setCancelText("取消");
                dialog.setOtherText("取消");
                dialog.setTipText("隐藏密码将会无法保存您的账户信息到图片中,是否继续?");
                dialog.setOnCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The tap has already unchecked the box, so cancelling sets it back to
                        // match the still-visible password.
                        check_box.setChecked(true);
                    }
                });
                dialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        isChecked = false;
                    }
                });
                dialog.setOnOhterListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        check_box.setChecked(true);
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    protected void processLogic() {
        // Must exist before register can run, because the type 1 path calls register later in this
        // method.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case success:
                        backLogin(false);
                        Intent intent = new Intent();
                        intent.setAction("com.sp.loginpage");
                        intent.putExtra("Native", "register");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        break;
                    case error:
                        ToastUtils.toastLong(mContext, (String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
        // 自动生成账号
        if (autoGenerateAcc) {
            // 无IMEI时生成随机账号密码，否则使用IMEI
            String imei = XDeviceManager.getInstance().getImei(mContext, "");
            // With no IMEI, the username is a random int from 0 to 999999999 and the password is
            // 100000 + [0, 899999], always six digits. With an IMEI, the IMEI is the username and
            // its second half is the password: for 15 characters, substring(7) keeps the last 8.
            if (TextUtils.isEmpty(imei)) {
                int username = (int) (Math.random() * 1000000000);
                mEtUserName.setText(username + "");
                int password = 100000 + new SecureRandom().nextInt(900000);
                mEtPassword.setText(password + "");
            } else {
                mEtUserName.setText(imei);
                mEtPassword.setText(imei.substring(imei.length() / 2));
            }

        }

        // Starts with the password visible and the box checked, matching isChecked being true.
        mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        check_box.setChecked(true);
        // Type 1 registers right away with the generated credentials, without waiting for a tap.
        if (mIntoType == 1) {//注册
            register();
        }
        // The switch value is the constant 3, so only case 3 runs: both logo texts are cleared and
        // the "eula_user" agreement text is set.
        switch (3) {
            case 1:
                mCnLogoName.setText(XResourceUtil.getStringId(mContext,"qr_game"));
                mEnLogoName.setText(XResourceUtil.getStringId(mContext,"qr1024_games"));
                mAgreement.setText(XResourceUtil.getStringId(mContext,"eula_qr"));
                break;
            case 2:
                mCnLogoName.setText("");
                mEnLogoName.setText("");
                mAgreement.setText(XResourceUtil.getStringId(mContext,"eula_user"));
                break;
            case 3:
                mCnLogoName.setText("");
                mEnLogoName.setText("");
                mAgreement.setText(XResourceUtil.getStringId(mContext,"eula_user"));
                break;
        }
    }

    @Override
    protected void setListener() {
        mBtnRegister.setOnClickListener(this);
        mTxtBackLogin.setOnClickListener(this);
        check_box.setOnClickListener(this);
        mAgreement.setOnClickListener(this);
        mBack.setOnClickListener(this);
        // The Send and Done IME actions, or an Enter key-down, trigger register. Returning false
        // leaves the event unconsumed, so default handling still runs.
        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Checking ACTION_DOWN means one Enter press registers once, not again on key up.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    register();
                }
                return false;
            }
        });
    }
}
