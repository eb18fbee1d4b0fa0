/*
 * Shows a titled dialog listing school periods in a three-column grid and reports the tapped
 * position to the caller. A RecyclerView built in code is the dialog's only view. A tap marks just
 * that entry checked in the caller's list, moves the adapter's selection, closes the dialog and
 * then calls the listener.
 */
package com.telreza.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.nortator.patriarch.controller.adapter.home.NewGradeAdapter;
import com.nortator.patriarch.model.bean.NewBookPeriodBean;

import java.util.List;

/**
 * Picks one school period from tags; the current one (isChecked) is shown selected.
 */
public class ListDialog {

    public interface OnSelectListener {
        void onSelect(int position);
    }

    public static void showGradeDlg(Context context, final List<NewBookPeriodBean> list, String title,
                                    final OnSelectListener listener) {
        RecyclerView recyclerView = new RecyclerView(context);
        int pad = DensityUtils.dip2px(context, 15);
        recyclerView.setPadding(pad, pad, pad, pad);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        final NewGradeAdapter adapter = new NewGradeAdapter(context);
        adapter.addAll(list);
        recyclerView.setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(recyclerView).show();
        adapter.setOnItemClickListener(position -> {
            for (int i = 0; i < list.size(); i++) {
                // The caller's list objects are changed in place, so the checked flag stays set if
                // the same list is shown again.
                list.get(i).setChecked(i == position);
            }
            adapter.setSelectedPosition(position);
            dialog.dismiss();
            listener.onSelect(position);
        });
    }
}
