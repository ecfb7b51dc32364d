/*
 * Renders each Account as a row that shows its user name and has a delete control. Tapping delete
 * reports the name and row position to an optional listener; the adapter itself changes no data.
 * The layout and view ids are looked up by name through XResourceUtil at run time.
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
 * 本地账号列表（可删除）
 */
public class MultiAccountAdapter extends ArrayAdapter<Account> {
    private OnClickDeleteAccountListener mListener;

    public MultiAccountAdapter(Context context, List<Account> accounts) {
        // Resource id 0 is passed because getView inflates its own layout rather than using
        // ArrayAdapter's default view.
        super(context, 0, accounts);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and only new rows are inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    XResourceUtil.getLayoutId(getContext(), "sp_account_item"), parent, false);
        }
        final Account account = getItem(position);
        TextView tvName = (TextView) convertView.findViewById(XResourceUtil.getId(getContext(), "account_item_name"));
        tvName.setText(account.getUserName());
        // The click listener is set again on every bind so that a recycled row reports its current
        // account and position, not those of the row it was first built for.
        convertView.findViewById(XResourceUtil.getId(getContext(), "account_item_delete"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, taps on delete are ignored.
                        if (mListener != null) {
                            mListener.onClickDeleteAccount(account.getUserName(), position);
                        }
                    }
                });
        return convertView;
    }

    public void setOnClickDeleteAccountListener(OnClickDeleteAccountListener listener) {
        this.mListener = listener;
    }

    public interface OnClickDeleteAccountListener {
        void onClickDeleteAccount(String name, int position);
    }
}
