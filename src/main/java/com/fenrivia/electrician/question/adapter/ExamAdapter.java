/*
 * Binds exam questions into rows with a title, options, a result panel and an optional analysis.
 * Type 1 questions are multiple choice with three or four letter options stored as "A" to "D".
 * Other types are true/false with two options stored as "0" and "1". Clicking an option of an
 * unanswered question stores the answer on the model, reports correctness to the listener, passes
 * the model to `ExamDao`, and locks the options. After 200 ms it shows the result styling. A
 * question that already has an answer and a non-zero practice count goes straight to the locked,
 * revealed state.
 */
package com.fenrivia.electrician.question.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenrivia.electrician.question.R;
import com.fenrivia.electrician.question.entity.ExamModel;
import com.fenrivia.electrician.question.util.ExamDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

@SuppressLint("SetTextI18n")
public class ExamAdapter extends BaseQuickAdapter<ExamModel, BaseViewHolder>  {

    /**
     * Called once per submitted answer, with the item's index and whether the chosen answer equals
     * the stored answer, ignoring case.
     */
    public interface AnswerListener {
        void onAnswer(int position, boolean correct);
    }

    /**
     * These colours are used only by `showResult`, for the text of the right and wrong options.
     */
    private final int correctColor = Color.parseColor("#38BB23");
    private final int wrongColor = Color.parseColor("#FF5050");
    private ExamAdapter.AnswerListener answerListener;

    public ExamAdapter() {
        super(R.layout.item_exam);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ExamModel examModel) {
        TextView titleView = baseViewHolder.getView(R.id.tv_item_exam_title);
        TextView optionA = baseViewHolder.getView(R.id.tv_item_exam_selection_ri);
        TextView optionB = baseViewHolder.getView(R.id.tv_item_exam_selection_err);
        TextView optionC = baseViewHolder.getView(R.id.tv_item_exam_selection_three);
        TextView optionD = baseViewHolder.getView(R.id.tv_item_exam_selection_four);
        ConstraintLayout resultLayout = baseViewHolder.getView(R.id.cl_item_exam_result_wrap);
        TextView tvResultAns = baseViewHolder.getView(R.id.tv_item_exam_result_ans);
        TextView tvResultMyCor = baseViewHolder.getView(R.id.tv_item_exam_result_mycor);
        TextView tvResultAnalysisTitle = baseViewHolder.getView(R.id.tv_item_exam_analysis_title);
        TextView tvResultAnalysis = baseViewHolder.getView(R.id.tv_item_exam_analysis);

        // The int addition happens before the string join, so the item at index 4 is titled "5、"
        // followed by its text.
        titleView.setText(getItemPosition(examModel) + 1 + "、" + examModel.getTitle());

        // All options are reset to the letter icon and black text, because a recycled holder may
        // still show the right/wrong styling of another question. A reveal still pending for that
        // question is dropped.
        resultLayout.removeCallbacks((Runnable) resultLayout.getTag());
        applyResultStyle(optionA, R.mipmap.ic_selection_a, Color.BLACK);
        applyResultStyle(optionB, R.mipmap.ic_selection_b, Color.BLACK);
        applyResultStyle(optionC, R.mipmap.ic_selection_c, Color.BLACK);
        applyResultStyle(optionD, R.mipmap.ic_selection_d, Color.BLACK);

        // For type 1 the selection is parsed on each bind from a JSON string array such as
        // ["A.x","B.y","C.z"]. The "A." to "D." prefixes are stripped. Three entries hide option
        // D, and four entries show it.
        if (examModel.getType() == 1) {
            ArrayList<String> arrays = new Gson().fromJson(examModel.getSelection(), new TypeToken<ArrayList<String>>() {
            }.getType());
            if (arrays != null) {
                optionA.setText(arrays.get(0).replace("A.", ""));
                optionB.setText(arrays.get(1).replace("B.", ""));
                optionC.setText(arrays.get(2).replace("C.", ""));
                if (arrays.size() == 4) {
                    optionD.setText(arrays.get(3).replace("D.", ""));
                    optionD.setVisibility(View.VISIBLE);
                } else {
                    optionD.setVisibility(View.GONE);
                }
            } else {
                optionA.setText("???");
                optionB.setText("???");
                optionC.setText("???");
                optionD.setText("???");
                optionD.setVisibility(View.GONE);
            }
            // Option C is shown again because a recycled holder may last have bound a true/false
            // question, which hides it.
            optionC.setVisibility(View.VISIBLE);
            //正确答案
            tvResultAns.setText(examModel.getAnswer());
        } else {
            // For true/false questions, a stored answer of "0" displays as A ("正确"), and any other
            // value displays as B ("错误").
            optionA.setText("正确");
            optionB.setText("错误");
            optionC.setVisibility(View.GONE);
            optionD.setVisibility(View.GONE);
            tvResultAns.setText("0".equalsIgnoreCase(examModel.getAnswer()) ? "A" : "B");
        }


        // `TextUtils.isEmpty` treats null and "" alike, so both of them hide the analysis title
        // and the analysis body.
        if (TextUtils.isEmpty(examModel.getAnalysis())) {
            tvResultAnalysisTitle.setVisibility(View.GONE);
            tvResultAnalysis.setVisibility(View.GONE);
        } else {
            tvResultAnalysisTitle.setVisibility(View.VISIBLE);
            tvResultAnalysis.setVisibility(View.VISIBLE);
            tvResultAnalysis.setText(examModel.getAnalysis());
        }

        // Runs last because it decides, from the model's saved answer, whether to lock the options
        // or to re-enable them.
        setupOptions(optionA,optionB,optionC,optionD,resultLayout,tvResultMyCor,examModel);
    }

    /**
     * Undoes a lock left from an earlier bind of this holder and hides any result panel it
     * revealed.
     */
    private void resetOptions(TextView optionA, TextView optionB, TextView optionC, TextView optionD, ConstraintLayout resultLayout) {
        optionA.setEnabled(true);
        optionB.setEnabled(true);
        optionC.setEnabled(true);
        optionD.setEnabled(true);
        resultLayout.setVisibility(View.GONE);
    }

    /**
     * Options are disabled first, so no second answer can be submitted. The result appears 200 ms
     * later through the view's message queue; the pending reveal is kept as the layout's tag.
     */
    private void lockOptionsAndReveal(TextView optionA, TextView optionB, TextView optionC, TextView optionD,
            ConstraintLayout resultLayout, TextView tvResultMyCor, ExamModel model) {
        optionA.setEnabled(false);
        optionB.setEnabled(false);
        optionC.setEnabled(false);
        optionD.setEnabled(false);
        Runnable reveal = () -> showResult(resultLayout, model, tvResultMyCor,
                optionA, optionB, optionC, optionD);
        // Keeping the Runnable lets `convert` cancel it when the holder is rebound. Without that,
        // the delayed reveal could style the row for a different question.
        resultLayout.setTag(reveal);
        resultLayout.postDelayed(reveal, 200);
    }

    private void setupOptions(TextView optionA, TextView optionB, TextView optionC, TextView optionD,
            ConstraintLayout resultLayout, TextView tvResultMyCor, ExamModel model) {
        // Both conditions must hold for the question to count as answered. Listeners from an
        // earlier bind remain attached, but disabled views do not deliver clicks.
        if (!TextUtils.isEmpty(model.getMyAnswer()) && model.getPracticeTimes() != 0) {
            lockOptionsAndReveal(optionA, optionB, optionC, optionD, resultLayout, tvResultMyCor, model);
            return;
        }

        // Listeners are reattached on each bind because the lambdas capture this bind's model and
        // views.
        resetOptions(optionA, optionB, optionC, optionD, resultLayout);
        optionA.setOnClickListener(v -> onOptionAClick(optionA, optionB, optionC, optionD,
                resultLayout, tvResultMyCor, model, v));
        optionB.setOnClickListener(v -> onOptionBClick(optionA, optionB, optionC, optionD,
                resultLayout, tvResultMyCor, model, v));
        optionC.setOnClickListener(v -> onOptionCClick(optionA, optionB, optionC, optionD,
                resultLayout, tvResultMyCor, model, v));
        optionD.setOnClickListener(v -> onOptionDClick(optionA, optionB, optionC, optionD,
                resultLayout, tvResultMyCor, model, v));
    }

    private void submitAnswer(TextView optionA, TextView optionB, TextView optionC, TextView optionD,
            ConstraintLayout resultLayout, TextView tvResultMyCor, ExamModel model, String answer) {
        // The answer is set first, so that both the correctness check passed to the listener and
        // the model handed to `ExamDao` already carry it.
        model.setMyAnswer(answer);
        if (answerListener != null) {
            answerListener.onAnswer(getItemPosition(model),
                    model.getMyAnswer().equalsIgnoreCase(model.getAnswer()));
        }
        ExamDao.recordAnswer(model);
        lockOptionsAndReveal(optionA, optionB, optionC, optionD, resultLayout, tvResultMyCor, model);
    }

    private void showResult(ConstraintLayout resultLayout, ExamModel model, TextView tvResultMyCor,
            TextView optionA, TextView optionB, TextView optionC, TextView optionD) {
        resultLayout.setVisibility(View.VISIBLE);
        // The displayed answer maps "0" to A and "1" to B. Letter answers are shown as stored.
        if (model.getMyAnswer().equalsIgnoreCase("0")) {
            tvResultMyCor.setText("A");
        } else if (model.getMyAnswer().equalsIgnoreCase("1")) {
            tvResultMyCor.setText("B");
        } else {
            tvResultMyCor.setText(model.getMyAnswer());
        }

        // Letters and true/false codes share options A and B. Any value other than A, B, 0, 1 or C
        // falls through to option D.
        TextView selectedOption;
        if ("A".equalsIgnoreCase(model.getMyAnswer()) || "0".equalsIgnoreCase(model.getMyAnswer())) {
            selectedOption = optionA;
        } else if ("B".equalsIgnoreCase(model.getMyAnswer()) || "1".equalsIgnoreCase(model.getMyAnswer())) {
            selectedOption = optionB;
        } else if ("C".equalsIgnoreCase(model.getMyAnswer())) {
            selectedOption = optionC;
        } else {
            selectedOption = optionD;
        }

        // Correctness here comes from the model's `getWrong()` flag, not from comparing strings. A
        // right answer marks only the chosen option.
        if (model.getWrong() == 0) {
            applyResultStyle(selectedOption, R.mipmap.ic_exam_right, correctColor);
            return;
        }

        // On a wrong answer both options are marked. For example, with answer "C" and choice "A",
        // option A gets the wrong icon in red and option C gets the right icon in green.
        applyResultStyle(selectedOption, R.mipmap.ic_exam_wrong, wrongColor);

        TextView correctOption;
        if ("A".equalsIgnoreCase(model.getAnswer()) || "0".equalsIgnoreCase(model.getAnswer())) {
            correctOption = optionA;
        } else if ("B".equalsIgnoreCase(model.getAnswer()) || "1".equalsIgnoreCase(model.getAnswer())) {
            correctOption = optionB;
        } else if ("C".equalsIgnoreCase(model.getAnswer())) {
            correctOption = optionC;
        } else {
            correctOption = optionD;
        }
        applyResultStyle(correctOption, R.mipmap.ic_exam_right, correctColor);
    }

    private void onOptionAClick(TextView optionA, TextView optionB, TextView optionC, TextView optionD,
            ConstraintLayout resultLayout, TextView tvResultMyCor, ExamModel model, View v) {
        // Option A is stored as "A" for multiple choice and as "0" for true/false. Option B
        // follows the same pattern with "B" and "1".
        submitAnswer(optionA, optionB, optionC, optionD, resultLayout, tvResultMyCor, model,
                model.getType() == 1 ? "A" : "0");
    }

    private void onOptionBClick(TextView optionA, TextView optionB, TextView optionC, TextView optionD,
            ConstraintLayout resultLayout, TextView tvResultMyCor, ExamModel model, View v) {
        submitAnswer(optionA, optionB, optionC, optionD, resultLayout, tvResultMyCor, model,
                model.getType() == 1 ? "B" : "1");
    }

    private void onOptionCClick(TextView optionA, TextView optionB, TextView optionC, TextView optionD,
            ConstraintLayout resultLayout, TextView tvResultMyCor, ExamModel model, View v) {
        // Options C and D are visible only for multiple choice, so they are stored as letters
        // directly.
        submitAnswer(optionA, optionB, optionC, optionD, resultLayout, tvResultMyCor, model, "C");
    }

    private void onOptionDClick(TextView optionA, TextView optionB, TextView optionC, TextView optionD,
            ConstraintLayout resultLayout, TextView tvResultMyCor, ExamModel model, View v) {
        submitAnswer(optionA, optionB, optionC, optionD, resultLayout, tvResultMyCor, model, "D");
    }

    /**
     * The colour is always applied. If the drawable cannot be loaded, the previous icon stays.
     * `setCompoundDrawables` uses the drawable's bounds, so they are set to its minimum size and
     * the icon sits to the left of the text.
     */
    private void applyResultStyle(TextView textView, int iconRes, int textColor) {
        textView.setTextColor(textColor);
        Drawable drawable = ContextCompat.getDrawable(getContext(), iconRes);
        if (drawable == null) return;
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Returns the adapter, so the call can be chained after construction.
     */
    public ExamAdapter setAnswerListener(AnswerListener answerListener) {
        this.answerListener = answerListener;
        return this;
    }
}
