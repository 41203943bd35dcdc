/*
 * Abstract base over `BaseQuickAdapter` whose constructor passes 0 as the item layout id for every
 * subclass.
 */
package com.fenrivia.electrician.question.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    protected BaseCheckPositionAdapter() {
        super(0);
    }
}
