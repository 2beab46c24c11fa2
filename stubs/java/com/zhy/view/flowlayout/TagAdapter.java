/*
 * Stand-in for the flow layout library's TagAdapter (com.zhy.view.flowlayout, not served by any
 * registry): holds the tag items, builds each tag's view and keeps which positions are selected.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {

    private List<T> items;
    private final HashSet<Integer> chosen = new HashSet<>();
    private TagFlowLayout host;

    public TagAdapter(List<T> datas) {
        items = datas;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Selects exactly the given positions; the host shows the change at once.
     */
    public void setSelectedList(Set<Integer> set) {
        chosen.clear();
        if (set != null) {
            chosen.addAll(set);
        }
        notifyDataChanged();
    }

    Set<Integer> chosen() {
        return chosen;
    }

    public void notifyDataChanged() {
        if (host != null) {
            host.rebuild();
        }
    }

    void setHost(TagFlowLayout host) {
        this.host = host;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void onSelected(int position, View view) {
    }

    public void unSelected(int position, View view) {
    }
}
