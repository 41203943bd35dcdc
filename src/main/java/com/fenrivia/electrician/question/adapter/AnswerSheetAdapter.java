/*
 * Renders the numbered cells of an answer sheet, colouring each cell's text by whether its
 * question was answered correctly or wrongly, and using a grey scheme when it was neither. One
 * cell, `checkedPosition`, gets a "stroke" variant of its oval background. That cell starts at
 * index 0. `selectPosition` moves it and asks only the old and new rows to rebind, so `convert`
 * redraws both with the new state.
 */
package com.fenrivia.electrician.question.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenrivia.electrician.question.R;
import com.fenrivia.electrician.question.entity.AnswerSheetModel;

public class AnswerSheetAdapter extends BaseQuickAdapter<AnswerSheetModel, BaseViewHolder> {

    private final int correctColor;
    private final int wrongColor;
    private final int currentColor;
    private final int defaultColor;

    private int checkedPosition = 0;

    public AnswerSheetAdapter() {
        super(R.layout.item_answer_sheet);
        correctColor = Color.parseColor("#38BB23");
        wrongColor = Color.parseColor("#FF6666");
        currentColor = Color.parseColor("#686868");
        defaultColor = Color.parseColor("#D3D3D3");
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, AnswerSheetModel answerSheetModel) {
        TextView tvPosition = baseViewHolder.getView(R.id.tv_position);
        tvPosition.setText(answerSheetModel.getPosition());
        // The item's index in the data is looked up on every bind so it can be compared with
        // `checkedPosition`. The layout position of the holder is not used.
        int position = getItemPosition(answerSheetModel);
        if (answerSheetModel.getType() == AnswerSheetModel.TYPE_CORRECT) {
            tvPosition.setTextColor(correctColor);
            if (position == checkedPosition)
                tvPosition.setBackgroundResource(R.mipmap.oval_8c_border_stroke);
            else
                tvPosition.setBackgroundResource(R.mipmap.oval_8c_border);
        } else if (answerSheetModel.getType() == AnswerSheetModel.TYPE_WRONG) {
            tvPosition.setTextColor(wrongColor);
            if (position == checkedPosition)
                tvPosition.setBackgroundResource(R.mipmap.oval_fe_border_stroke);
            else
                tvPosition.setBackgroundResource(R.mipmap.oval_fe_border);
        } else {
            // Unanswered cells change both text colour and background when checked, while answered
            // cells keep their result colour and change only the background.
            if (position == checkedPosition) {
                tvPosition.setTextColor(currentColor);
                tvPosition.setBackgroundResource(R.mipmap.oval_68_border_stroke);
            } else {
                tvPosition.setTextColor(defaultColor);
                tvPosition.setBackgroundResource(R.mipmap.oval_d3_border);
            }
        }
    }

    /**
     * Returns false when nothing changes. For example, with 10 items, position 10 is rejected
     * because 10 > 9, and reselecting the current cell is rejected too.
     */
    public boolean selectPosition(int position) {
        if (checkedPosition == position) return false;
        if (position > this.getItemCount() - 1) return false;
        // The old index is saved before it is overwritten, so that both the previously checked
        // cell and the newly checked cell are redrawn.
        int tempCheckPosition = checkedPosition;
        checkedPosition = position;
        notifyItemChanged(tempCheckPosition);
        notifyItemChanged(checkedPosition);
        return true;
    }

}
