/*
 * Binds a list of Account items to rows built from the sp_account_item_history layout, showing
 * each user name next to a copy control. Layouts and ids are resolved by name through
 * XResourceUtil. Clicks go to an optional OnClickCopyAccountListener with the name and the row
 * position.
 */
package com.sp.sdk.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sp.sdk.entity.Account;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

/**
 * 历史（已删除）账号列表，可复制账号
 */
public class HistoryAccountAdapter extends ArrayAdapter<Account> {
    private OnClickCopyAccountListener mListener;

    public HistoryAccountAdapter(Context context, List<Account> accounts) {
        // The resource id 0 is never used, because getView inflates its own layout.
        super(context, 0, accounts);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; only new rows are inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    XResourceUtil.getLayoutId(getContext(), "sp_account_item_history"), parent, false);
        }
        final Account account = getItem(position);
        TextView tvName = (TextView) convertView.findViewById(XResourceUtil.getId(getContext(), "account_history_name"));
        tvName.setText(account.getUserName());
        // The click listener is replaced on every bind, so a recycled row reports its current
        // account and position.
        convertView.findViewById(XResourceUtil.getId(getContext(), "account_history_copy"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, taps are ignored; the field is read at click time,
                        // so a listener set later still takes effect.
                        if (mListener != null) {
                            mListener.onClickCopyAccount(account.getUserName(), position);
                        }
                    }
                });
        return convertView;
    }

    public void setOnClickAccountListener(OnClickCopyAccountListener listener) {
        this.mListener = listener;
    }

    /**
     * Receives the user name and the row position of the tapped copy control.
     */
    public interface OnClickCopyAccountListener {
        void onClickCopyAccount(String account, int position);
    }
}
