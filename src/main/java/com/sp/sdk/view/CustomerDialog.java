/*
 * Builds a full-screen customer-service dialog that shows the support phone number, chat contact
 * and chat group from MasterAPI's config info, and opens the dialer, the chat app, a browser or an
 * in-SDK web view when the user taps them. processLogic fills each label and writes "暂无" (none
 * available) when a config value is empty, also disabling that row. The click listeners read the
 * config again at tap time rather than parsing the shown text. Every launch is wrapped so a
 * missing target app ends in a toast, not a crash.
 */
package com.sp.sdk.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.PermissionUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XResourceUtil;

//客服专用弹框 
public class CustomerDialog extends BaseDialog{
	/**
	 * View references are looked up by resource name through XResourceUtil. processLogic and
	 * setListener use them without null checks, so the layout must contain every id.
	 */
	private Button mButton_contact;
	private RelativeLayout mRelativeLayout_qq_group;
	private RelativeLayout mRelativeLayout_qq;
	private TextView mTextView_callphone;
	private TextView mTextView_weburl;
	private ImageView mImageView_Back;
	private TextView mTxtCustomerServiceQQGroup;
	private TextView mTxtCustomerServiceQQ;
	
	private TextView mTvTitle;
	
	/**
	 * Used for resources and for starting activities. callPhone casts it to Activity, so the
	 * dialog must be built with an Activity context.
	 */
	protected Context mContext;

	public CustomerDialog(Context context) {
		super(context, true);
		this.mContext = context;
	}

	
    /**
     * 拨打客服电话
     * @param phone
     */
    public void callPhone(String phone){
        // Returns without dialing when the check fails. The request it may raise uses request code
        // 103.
        if (!PermissionUtils.cheackPermissionAndRequest((Activity)mContext, Manifest.permission.CALL_PHONE,  103)){
        	return;
        }
        
        // ACTION_CALL places the call directly instead of opening the dialer. A missing handler or
        // a refused call is caught and shown as a "cannot call customer service" toast.
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data=Uri.parse("tel:"+phone); 
            intent.setData(data); 
            mContext.startActivity(intent); 
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.toastLong(mContext, "您的手机暂时无法拨打客服电话");
        }
    }

	@Override
	protected void findViewById() {
		mRelativeLayout_qq = (RelativeLayout)findViewById(XResourceUtil.getId(mContext, "rlayout_qq"));
		mRelativeLayout_qq_group = (RelativeLayout)findViewById(XResourceUtil.getId(mContext, "rlayout_qq_group"));
		mTextView_callphone = (TextView)findViewById(XResourceUtil.getId(mContext, "txt_callPhone"));
		mTextView_weburl = (TextView)findViewById(XResourceUtil.getId(mContext, "txt_web_url"));
		mImageView_Back = (ImageView)findViewById(XResourceUtil.getId(mContext, "iv_back"));
		mTvTitle = (TextView)findViewById(XResourceUtil.getId(mContext, "tv_title"));
		mButton_contact = (Button)findViewById(XResourceUtil.getId(mContext, "btn_contact"));
		mTxtCustomerServiceQQ = (TextView)findViewById(XResourceUtil.getId(mContext, "txt_customer_service_qq"));
		mTxtCustomerServiceQQGroup = (TextView)findViewById(XResourceUtil.getId(mContext, "txt_customer_service_qq_group"));
	}


	/**
	 * 加入QQ  打开Ｑ窗口
	 * @param qq
	 */
	public void joinQQ(String qq) {
		try {
			// The number is appended as the uin parameter of the mqqwpa chat scheme. If no app
			// handles the scheme, startActivity throws and the user is told to check the chat app
			// is installed.
			String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
			mContext.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.toastLong(mContext, "请检查是否安装QQ");
		}
	}
	
	/**
	 * 加入QQ群
	 */
	public void joinQQGroup(String qqGroupKey){
		// An empty or null key skips the launch and asks the user to use the contact button
		// instead.
		if(!TextUtils.isEmpty(qqGroupKey)){
			Intent intent = new Intent();
			// The key is appended raw after an already percent-encoded URL, so it must not itself
			// need encoding.
			intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"+qqGroupKey));
			try {
				mContext.startActivity(intent);
			} catch (Exception e) {
				ToastUtils.toastLong(mContext,"未安装手Q或安装的版本不支持");
			}
		}else{
			ToastUtils.toastLong(mContext, "暂时无法打开QQ群,请点击'联系客服'");
		}
	}

	@Override
	protected void loadLayout() {
		// Back can close the dialog, but a touch outside it cannot.
		setContentView("sp_customer_service");
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full-screen is set on the dialog's own window so it hides the status bar over the host
		// activity.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void processLogic() {
		mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext, "sp_customer_service")));
		
		//客服电话
		String sPhone = MasterAPI.getInstance().getConfigInfo().getGm_phone();
		// With no phone number the row shows the placeholder and is disabled. A disabled view does
		// not deliver clicks, so callPhone is never reached with an empty value.
		if(TextUtils.isEmpty(sPhone)){
			sPhone = "暂无";
			mTextView_callphone.setEnabled(false);
		}
		String strPhone = mContext.getString(XResourceUtil.getStringId(mContext, "sp_phone_number"))
				+" :"+sPhone;	
		mTextView_callphone.setText(strPhone);
		
		//客服QQ号码
		String qqNumber =MasterAPI.getInstance().getConfigInfo().getGm_qq();
		if(TextUtils.isEmpty(qqNumber)){
			qqNumber = "暂无";
			mRelativeLayout_qq.setEnabled(false);
		}
		// The label is the "txt_server" string followed by "QQ :" and the number or placeholder.
		// For example, a config value of 12345 shows as that label plus "QQ :12345".
		qqNumber = mContext.getString(XResourceUtil.getStringId(mContext, "txt_server"))
				+"QQ :"+qqNumber;
		mTxtCustomerServiceQQ.setText(qqNumber);
		
		//客服QQ群号码
		String qqGroup =MasterAPI.getInstance().getConfigInfo().getGm_qq_group();
		if(TextUtils.isEmpty(qqGroup)){
			qqGroup = "暂无";
			mRelativeLayout_qq_group.setEnabled(false);
		}
		qqGroup = mContext.getString(XResourceUtil.getStringId(mContext, "txt_server"))
				+"QQ群 :"+qqGroup;
		mTxtCustomerServiceQQGroup.setText(qqGroup);
	}

	@Override
	protected void setListener() {
		mTextView_callphone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-reads the config, so the "暂无" placeholder in the label is never dialed.
				callPhone(MasterAPI.getInstance().getConfigInfo().getGm_phone());
			}
		});
		mRelativeLayout_qq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				joinQQ(MasterAPI.getInstance().getConfigInfo().getGm_qq());
			}
		});
		mRelativeLayout_qq_group.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the group key, a separate config value from the group number shown in the
				// label. Only the key is needed to build the join link.
				joinQQGroup(MasterAPI.getInstance().getConfigInfo().getGm_qq_group_key());
			}
		});
		//客服网页链接
		mTextView_weburl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Opens a fixed web form in whatever browser handles ACTION_VIEW. Without one,
					// a short toast tells the user to contact support instead.
					Uri uri = Uri.parse("http://m.feedback-portal.example/form/###");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.toastShort(mContext, "您未安装浏览器,无法打开网页,请'联系客服'进行解决");
				}
			}
		});
		mImageView_Back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mButton_contact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The URL comes from the SDK base config map under "USER_SERVICE_URL". It is
				// passed unchecked to the web view activity, with the "sp_txt_appeal" string as
				// the page title.
				String serviceUrl = MainSDK.getSdkBaseConfig().get("USER_SERVICE_URL");
				
				XCommUtil.startWebViewActivity(mContext, mContext.getString(XResourceUtil.getStringId(mContext, "sp_txt_appeal")), 
						serviceUrl, null);
			}
		});
	}
	
	
}
