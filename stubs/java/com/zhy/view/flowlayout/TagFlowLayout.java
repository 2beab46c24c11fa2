/*
 * Stand-in for the flow layout library's TagFlowLayout (com.zhy.view.flowlayout, not served by any
 * registry): a FlowLayout filled from a TagAdapter; a click toggles a tag's selection (any number
 * selected), reports it to the adapter's onSelected/unSelected and to the OnTagClickListener.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {

    private TagAdapter adapter;
    private final Set<Integer> selected = new HashSet<>();
    private OnTagClickListener clickListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        // The library's max_select attribute is not read here, so clicks never refuse a selection
        // and any number of tags can be selected; the library can cap the count, and a value of 1
        // makes it single choice.
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        clickListener = onTagClickListener;
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.setHost(this);
        selected.clear();
        rebuild();
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        removeAllViews();
        selected.clear();
        Set<Integer> chosen = adapter.chosen();
        for (int i = 0; i < adapter.getCount(); i++) {
            final View tagView = adapter.getView(this, i, adapter.getItem(i));
            final int position = i;
            tagView.setClickable(true);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(tagView, position);
                    if (clickListener != null) {
                        clickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tagView);
            if (chosen.contains(i)) {
                mark(i, tagView, true);
            }
        }
    }

    private void toggle(View view, int position) {
        mark(position, view, !selected.contains(position));
    }

    private void mark(int position, View view, boolean checked) {
        view.setSelected(checked);
        if (checked) {
            selected.add(position);
            adapter.onSelected(position, view);
        } else {
            selected.remove(position);
            adapter.unSelected(position, view);
        }
    }
}
