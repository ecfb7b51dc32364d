/*
 * Shows the locally stored accounts in a popup list and reports the account the user picks to a
 * listener. processLogic chooses which stored accounts to show from the SDK and game configuration
 * and binds them to the list. setListener wires the row clicks. Both methods use the ListView
 * found by findViewById, so that lookup must run first. Picking a row or deleting an account
 * passes one Account to the listener, if one is set, and then dismisses the popup.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.logic.MultiAccountAdapter;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

/**
 * 弹出框显示当前所有账号信息
 */
public class MultiAccountPopupWindow extends BasePopupWindow {
    /**
     * Set through setOnItemClickListener and may stay null; both click paths check it before
     * calling.
     */
    private OnItemClickListener mItemClickListener;
    private ListView mLvMultiAccount;
    private MultiAccountAdapter mAdapter;

    public MultiAccountPopupWindow(Context context, int width) {
        super(context, width);
    }

    @Override
    public void findViewById() {
        mLvMultiAccount = (ListView) findViewById(XResourceUtil.getId(mContext, "cs_lv_miltiaccount"));
    }



    @Override
    public void loadViewLayout() {
        setContentView(XResourceUtil.getLayoutId(mContext, "sp_popup_miltiaccount"));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void processLogic() {
        // 获取本地对应的账号
        List<Account> accounts;
        // When quick login is "NONE", the account source depends on the obtained status and the
        // channel. Otherwise it is always the effective accounts for the current game id.
        // Integer.parseInt throws if the game id is not numeric.
        if ("NONE".equals(MainSDK.getSdkBaseConfig().get("SDK_QUICK_LOGIN"))) {
            if (MasterAPI.getInstance().getObtainedStatus() == 1 && "1".equals(MainSDK.getGameConfig().get("SDK_CHANNEL"))) {
                accounts = CommonUtil.getEffectiveAccount(Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId()));
            } else {
                accounts = CommonUtil.getNotDeleteAccounts();
            }
        } else {
            accounts = CommonUtil.getEffectiveAccount(Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId()));
        }
        // With no accounts, no adapter is attached, so the list stays empty and no delete handler
        // exists.
        if (accounts.size() > 0) {
            mAdapter = new MultiAccountAdapter(mContext, accounts);
            mAdapter.setOnClickDeleteAccountListener(new MultiAccountAdapter.OnClickDeleteAccountListener() {
                @Override
                public void onClickDeleteAccount(String name, int position) {
                    // 从缓存中删除该账号
                    Account account = CommonUtil.deleteLoginAccount(name);
                    // 从列表中移除该账号
                    mAdapter.remove(mAdapter.getItem(position));
                    // The account is removed from the cache first and then from the adapter, so
                    // the list and the stored accounts agree before the listener runs.
                    mAdapter.notifyDataSetChanged();
                    // 如果还有有效账号，则切换为最后一个有效账号，否则切换为删除的账号
                    if (mItemClickListener != null) {
                        Account mLastLoginAccount = CommonUtil.getLastEffectiveAccount();
                        if (mLastLoginAccount != null) {
                            mItemClickListener.onItemClick(mLastLoginAccount);
                        } else {
                            mItemClickListener.onItemClick(account);
                        }
                    }
                    // Dismisses after every delete, even when no listener is set.
                    dismiss();
                }
            });
            mLvMultiAccount.setAdapter(mAdapter);
        }
    }

    @Override
    public void setListener() {
        mLvMultiAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row from the adapter bound in processLogic, so the item is always an
                // Account.
                Account account = (Account) parent.getAdapter().getItem(position);
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(account);
                }
                dismiss();
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Account account);
    }
}
