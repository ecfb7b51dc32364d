/*
 * Shows the accounts recorded as deleted for the current game, so a user who forgot a username can
 * copy one, or shows a tip when there are none. The view hooks look up widgets by resource name
 * through XResourceUtil. processLogic fills the list from CommonUtil, and onClick handles the back
 * and contact-service taps. processLogic reads the views found in findViewById, so that hook must
 * run first.
 */
package com.sp.sdk.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.logic.HistoryAccountAdapter;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

public class ForgetAccountDialog extends BaseDialog {

	private TextView mTvContactService;
	private LinearLayout mLlAccountContent;
	private FixListView mLvHistoryAccount;
	private HistoryAccountAdapter mHistoryAccountAdapter;
	private Context mContext;
	private TextView mTvTitle;
	private TextView mTvHistoryTip;
	private ImageView mIvBack;

	public ForgetAccountDialog(Context context) {
		super(context, true);
		this.mContext = context;
	}

	@Override
	protected void findViewById() {
		mTvContactService = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_contact_service"));
		mLvHistoryAccount = (FixListView) findViewById(XResourceUtil.getId(getContext(), "lv_history_account"));
		mLlAccountContent = (LinearLayout) findViewById(XResourceUtil.getId(getContext(), "ll_account_content"));
		mTvTitle = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_title"));
		mTvHistoryTip = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_history_tip"));
		mIvBack = (ImageView) findViewById(XResourceUtil.getId(getContext(), "iv_back"));

		mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext, "forget_username")));

	}

	@Override
	protected void loadLayout() {
		setContentView("sp_forget_account");
	}

	@Override
	public void onClick(View view) {
		// Ids are resolved by name on every click rather than taken from constants, and a view
		// that matches neither id is ignored.
		if (view.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
			dismiss();
		} else if (view.getId() == XResourceUtil.getId(getContext(), "tv_contact_service")) {
			CustomerDialog customerDialog = new CustomerDialog(mContext);
			customerDialog.show();
		}
	}

	@Override
	protected void processLogic() {
		// The game id is stored as a string. It must be a decimal integer, or parseInt throws
		// NumberFormatException before any view is filled.
		int gameId = Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());
		List<Account> accounts = CommonUtil.getDeletedAccount(gameId);
		// A null list and an empty list are treated alike: both hide the account area and show the
		// not-logged-in tip instead.
		if (accounts != null && accounts.size() > 0) {
			mHistoryAccountAdapter = new HistoryAccountAdapter(mContext, accounts);
			mHistoryAccountAdapter.setOnClickAccountListener(new HistoryAccountAdapter.OnClickCopyAccountListener() {
				@Override
				public void onClickCopyAccount(String account, int position) {
					ToastUtils.toastShort(mContext, "账号已复制在剪切板中");
					// The copy uses the plain-text setText form of the clipboard, which replaces
					// the current clip with the account string.
					ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(account);
				}
			});
			mLvHistoryAccount.setAdapter(mHistoryAccountAdapter);
		} else {
			mLlAccountContent.setVisibility(View.GONE);
			mTvHistoryTip.setText(XResourceUtil.getStringId(mContext, "you_not_login_in_this_phone"));
		}
	}

	@Override
	protected void setListener() {
		// Only these two views go to onClick; list rows report copies through the adapter listener
		// set in processLogic instead.
		mIvBack.setOnClickListener(this);
		mTvContactService.setOnClickListener(this);
	}
}
