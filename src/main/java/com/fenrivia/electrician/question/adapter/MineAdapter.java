/*
 * Shows a list of icons whose items are drawable resource ids. Only the item equal to
 * `R.mipmap.ic_bell` can show a badge, and the badge shows `badgeCount`. `setBadgeCount` stores
 * the new count and rebinds just that item, so `convert` redraws the badge.
 */
package com.fenrivia.electrician.question.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenrivia.electrician.question.R;

import java.util.List;

public class MineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    private int badgeCount = 0;

    public MineAdapter(List<Integer> data) {
        super(R.layout.item_mine, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, Integer res) {
        helper.setImageResource(R.id.iv_layout, res);

        TextView tvBadge = helper.getView(R.id.tv_position);
        // `res` is an `Integer` unboxed for the comparison, so a null item would throw here.
        if (res == R.mipmap.ic_bell) {
            if (badgeCount > 0) {
                tvBadge.setVisibility(View.VISIBLE);
                // Counts above 99 are capped in the label. For example, 150 shows "99+" and 7
                // shows "7". A count of 0 or less hides the badge.
                tvBadge.setText(badgeCount > 99 ? "99+" : badgeCount + "");
            } else {
                tvBadge.setVisibility(View.GONE);
            }
        } else {
            // The badge is hidden explicitly on other items because their holders may have been
            // recycled from the bell's row.
            tvBadge.setVisibility(View.GONE);
        }
    }

    public void setBadgeCount(int count) {
        // An unchanged count returns early, so no rebind is triggered.
        if (badgeCount == count) return;
        badgeCount = count;
        // 仅刷新带角标的那一项
        notifyItemChanged(getItemPosition(R.mipmap.ic_bell));
    }
}
