/*
 * List adapter for the sort options of the error list. Each row shows one option string, in
 * new_blue when it equals the string selected at construction and black_shen otherwise. The
 * selection is fixed once built, and recycled rows get their text and color reset on every call.
 */
package com.nortator.patriarch.controller.adapter.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telreza.vschoolpatriarch.R;

import java.util.List;

/**
 * 错题列表的排序选项，当前选中的一项以蓝色显示
 */
public class ErrorBookSelectAdapter extends BaseAdapter {

    private List<String> list;
    private String selected;
    private Context context;

    public ErrorBookSelectAdapter(List<String> list, String selected, Context context) {
        this.list = list;
        this.selected = selected;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_error_book_select, null);
        }
        TextView tv_name = convertView.findViewById(R.id.tv_name);
        String item = list.get(position);
        tv_name.setText(item);
        // Color is set on every call, not only for the match, because a recycled row may still be
        // blue; a null selected highlights no row. For example, with options ["time", "count"] and
        // selected "count", row 1 is blue and row 0 black.
        tv_name.setTextColor(context.getResources().getColor(item.equals(selected) ? R.color.new_blue : R.color.black_shen));
        return convertView;
    }
}
