/*
 * Custom dialog that lists the reasons an ad can be dismissed, plugged into the ad SDK as its
 * dislike UI. The constructor flattens the ad's filter words into one list, and FilterAdapter
 * shows that list in the SDK's list view. A tap dismisses the dialog and hands the chosen word to
 * the listener from setListener, which BannerAdManager uses to clear the banner.
 */
package com.fenrivia.electrician.question.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.fenrivia.electrician.question.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 不感兴趣弹窗
 */

public class DislikeDialog extends TTDislikeDialogAbstract {

    final DislikeInfo dislikeInfo;
    final PersonalizationPrompt personalizationPrompt;
    final List<FilterWord> filterWords;
    /**
     * Optional; without it a tap only dismisses the dialog.
     */
    private OnFilterWordListener listener;

    public void setListener(OnFilterWordListener listener) {
        this.listener = listener;
    }

    /**
     * Recursive: a word with second-level options is replaced by those options and is not kept
     * itself, e.g. [A, B{B1, B2}] becomes [A, B1, B2]. A null list yields an empty one.
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> filterWords) {
        List<FilterWord> filterList = new ArrayList<>();
        if (filterWords != null) {
            for (FilterWord word : filterWords) {
                if (word.hasSecondOptions()) {
                    filterList.addAll(flattenFilterWords(word.getOptions()));
                } else {
                    filterList.add(word);
                }
            }
        }
        return filterList;
    }

    /**
     * dislikeInfo must be non-null, since its filter words are read here.
     */
    public DislikeDialog(@NonNull Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        filterWords = flattenFilterWords(dislikeInfo.getFilterWords());
        personalizationPrompt = dislikeInfo.getPersonalizationPrompt();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_dislike_dialog;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        // Tells the SDK which view in the layout is its dislike list.
        return new int[]{R.id.listView};//ListView的Id

    }

    @Override
    public android.view.ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TTDislikeListView listView = findViewById(R.id.listView);
        listView.setAdapter(new FilterAdapter());
        // Clicks go through onItemClick, so the dialog is dismissed before the listener runs.
        listView.setOnItemClickListener((parent, view, position, id) -> DislikeDialog.this.onItemClick(parent, view, position, id));
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (this.listener != null) {
            FilterWord filterWord = null;
            // A failed lookup or cast is swallowed, and the listener then receives null.
            try {
                filterWord = ((FilterWord) parent.getAdapter().getItem(position));
            } catch (Throwable unused) {
            }
            this.listener.onSelected(filterWord);
        }
    }

    /**
     * Adapter over the flattened list. getCount guards against a null list, so getItem and getView
     * are only reached with valid positions.
     */
    class FilterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterWord filterWord = (FilterWord) getItem(position);
            // A new TextView is built for every row and convertView is ignored; the padding is 40
            // px on all sides.
            TextView textView = new TextView(getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(filterWord.getName());
            return textView;
        }
    }

    public interface OnFilterWordListener {
        void onSelected(FilterWord filterWord);
    }
}
